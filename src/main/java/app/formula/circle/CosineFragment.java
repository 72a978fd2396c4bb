/*
 * Runs a cosine calculator that solves one of three quantities (an angle and two lengths) from the
 * other two. The value of mode picks the unknown. configureInputs hides that quantity's row,
 * chains keyboard actions across the visible fields and loads the answer units, then reset clears
 * everything. calculate parses both inputs, converts them to base units (angle unit index 1,
 * length unit index 3), solves with CosineCalculator or Math.cos, converts back to the answer
 * spinner's unit and hands the value to showResult. The host context must be both an ItemsCallback
 * and a FormulaActivity.
 */
package app.formula.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.CosineCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewUtils;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is the single listener for clicks, editor actions, text changes and spinner
 * selections. Each callback below tells its sources apart by view id or by comparing Editable
 * instances.
 */
public class CosineFragment extends CalculatorFragment
  implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
  /**
   * Created in onActivityCreated, so calculate must not run before that point.
   */
  public CosineCalculator calculator;
  /**
   * Stored in onAttach and later cast to FormulaActivity for the toolbar, header image and app
   * bar.
   */
  public Context hostContext;
  public ImageButton equationButton, copyButton;
  public ItemsCallback listener;
  public LinearLayout angleRow, length1Row, length2Row;
  public Spinner angleSpinner, length1Spinner, length2Spinner, answerSpinner;
  public TextInputEditText angleInput, length1Input, length2Input;
  public TextInputLayout angleLayout, length1Layout, length2Layout;
  public TextView unknownLabel, answerLabel, angle1Label, length1Label, length2Label;
  public Button calcButton;
  /**
   * Hold the last parsed or computed values in base units, while answerValue is in the answer
   * unit. reset sets all four to zero, and the copy button reads answerValue.
   */
  public Double angleValue, length1Value, length2Value, answerValue;
  /**
   * Answer-spinner adapter, rebuilt by configureInputs from the unit list of the current unknown.
   */
  public SpinnerAdapter unitAdapter;
  public String unknownSymbol;
  /**
   * 0 solves the angle from both lengths, 1 solves length1 from the angle and length2, and 2
   * solves length2 from the angle and length1. onIndexSelected changes it.
   */
  public int mode = 0;
  /**
   * The four arrays are parallel. Index i describes both the unknown of mode i and input i (0
   * angle, 1 length1, 2 length2), so their order must match the three input rows.
   */
  public final int[] imageIds = {
    R.drawable.img_f1d_calc_trigonometry_cosine_by_side_angle,
    R.drawable.img_f1d_calc_trigonometry_cosine_by_side_b,
    R.drawable.img_f1d_calc_trigonometry_cosine_by_side_c};
  public final int[] labelIds = {
    R.string.var_angle_alpha,
    R.string.var_length_side_b,
    R.string.var_length_hypotenuse};
  public final int[] symbolIds = {
    R.string.var_angle_symbol_alpha,
    R.string.var_length_symbol_b_small,
    R.string.var_length_symbol_c_small};
  public final int[] unitIds = {
    R.array.units_angle,
    R.array.units_length,
    R.array.units_length};

  /**
   * Fails fast when the host does not implement ItemsCallback, before hostContext is stored.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ItemsCallback) {
      listener = (ItemsCallback) context;
    } else {
      throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
        " Must implements OnFormulaChoiceListener()!"));
    }
    hostContext = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
    // this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
    final Bundle savedInstanceState) {

    // The false argument lets the framework attach the view to the container rather than doing it
    // here.
    final View rootView = inflater.inflate(R.layout.fragment_f1d_trigonometry_cosine, container, false);

    equationButton = rootView.findViewById(R.id.imb_equation);
    copyButton = rootView.findViewById(R.id.imb_copy);
    unknownLabel = rootView.findViewById(R.id.txv_unknown);
    answerLabel = rootView.findViewById(R.id.txv_answer);
    angle1Label = rootView.findViewById(R.id.txv_angle_1);
    length1Label = rootView.findViewById(R.id.txv_length_1);
    length2Label = rootView.findViewById(R.id.txv_length_2);
    angleRow = rootView.findViewById(R.id.lnl_angle_1);
    length1Row = rootView.findViewById(R.id.lnl_length_1);
    length2Row = rootView.findViewById(R.id.lnl_length_2);
    angleInput = rootView.findViewById(R.id.tie_angle_1);
    length1Input = rootView.findViewById(R.id.tie_length_1);
    length2Input = rootView.findViewById(R.id.tie_length_2);
    angleLayout = rootView.findViewById(R.id.til_angle_1);
    length1Layout = rootView.findViewById(R.id.til_length_1);
    length2Layout = rootView.findViewById(R.id.til_length_2);
    angleSpinner = rootView.findViewById(R.id.spn_angle_1);
    length1Spinner = rootView.findViewById(R.id.spn_length_1);
    length2Spinner = rootView.findViewById(R.id.spn_length_2);
    answerSpinner = rootView.findViewById(R.id.spn_answer);
    calcButton = rootView.findViewById(R.id.btn_calc);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A host that is not a FormulaActivity makes this cast throw a ClassCastException.
    final FormulaActivity activity = (FormulaActivity) hostContext;
    final String toolbarTitle = getResources().getString(R.string.geometry_trigonometry_cosine);
    activity.collapsingToolbar.setTitle(toolbarTitle);
    ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_trigonometry_cosine);

    // The order matters here. calculate needs the calculator, and reset selects a position on
    // answerSpinner, which needs the adapter that configureInputs installs. Listeners and input
    // adapters are already in place from onViewCreated, which runs before this method.
    calculator = new CosineCalculator(hostContext);
    configureInputs();
    reset();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Each input row is labelled with the array entry of its own index, independent of the current
    // mode.
    ViewUtils.setText(getResources(), symbolIds[0], angle1Label);
    ViewUtils.setText(getResources(), symbolIds[1], length1Label);
    ViewUtils.setText(getResources(), symbolIds[2], length2Label);
    ViewUtils.setHint(getResources(), labelIds[0], angleLayout);
    ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
    ViewUtils.setHint(getResources(), labelIds[2], length2Layout);

    // Each input spinner keeps its own adapter for the life of the view. Only the answer spinner's
    // adapter changes with the mode.
    angleSpinner.setAdapter(createUnitAdapter(unitIds[0]));
    length1Spinner.setAdapter(createUnitAdapter(unitIds[1]));
    length2Spinner.setAdapter(createUnitAdapter(unitIds[2]));

    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    angleInput.setOnEditorActionListener(this);
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);

    angleInput.addTextChangedListener(this);
    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);
    angleSpinner.setOnItemSelectedListener(this);
    length1Spinner.setOnItemSelectedListener(this);
    length2Spinner.setOnItemSelectedListener(this);
    answerSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem option) {
    int itemId = option.getItemId();
    // The erase action consumes the event; other items fall through to the default handling.
    if (itemId == R.id.action_erase) {
      reset();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onIndexSelected(int id) {
    // Reconfigure before resetting, so reset uses the new mode's default answer unit and focus
    // target.
    mode = id;
    configureInputs();
    reset();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imb_equation:
        // Each button's work runs in onAnimationEnd, so it starts only after the press animation
        // completes.
        ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            final Resources resources = hostContext.getResources();
            final ArrayList<Tag> items = new ArrayList<>();
            // Builds one Tag per mode, pairing that mode's equation image with the label of its
            // unknown, and passes the list to the host.
            for (int i = 0; i < imageIds.length; i++) {
              items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
            }
            listener.onItemsChanged(items);
          }
        });
        break;
      case R.id.imb_copy:
        ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Copies the result held in answerValue together with the answer label's text.
            copyResultIfValid(hostContext, answerLabel, answerValue);
          }
        });
        break;
      case R.id.btn_calc:
        ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        });
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Only DONE triggers a calculation, and configureInputs gives that action to the last visible
    // field. NEXT returns false so the default focus move still happens.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Clearing a field moves focus to its layout and removes errors. If a result is showing, it is
    // also zeroed and replaced by "-".
    if (editable.length() <= 0) {
      if (editable == angleInput.getEditableText()) {
        angleLayout.requestFocus();
      } else if (editable == length1Input.getEditableText()) {
        length1Layout.requestFocus();
      } else if (editable == length2Input.getEditableText()) {
        length2Layout.requestFocus();
      }
      clearErrors();

      // Skips the reset when the label is already empty or shows "-".
      if (!ViewUtils.isEmpty(answerLabel) && !answerLabel.getText().equals("-")) {
        answerValue = 0D;
        showResult(null);
      }
    } else if (editable.length() >= getTieMaxLength()) {
      final TextInputLayout layout;
      if (editable == angleInput.getEditableText()) {
        layout = angleLayout;
      } else if (editable == length1Input.getEditableText()) {
        layout = length1Layout;
      } else if (editable == length2Input.getEditableText()) {
        layout = length2Layout;
      } else {
        // An editable that belongs to none of the three fields is ignored.
        return;
      }
      layout.setError(getErrorMessage(2));
    } else {
      clearErrors();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Changing a unit recalculates at once when isAllButOneFilled accepts the three fields.
    // Otherwise the answer is blanked, so it cannot stay in a unit that no longer matches.
    if (isAllButOneFilled(new EditText[]{angleInput, length1Input, length2Input})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Each case parses its two inputs in order and stops at the first failure. showError puts the
   * message on the failing field, so later inputs are not read. Any mode other than 0 to 2 does
   * nothing.
   */
  public final void calculate() {
    switch (mode) {

      case 2:

        try {
          angleValue = UnitConverter.parseInput(hostContext, angleInput);
          angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, angleLayout, nfe.getMessage());
          return;
        }

        try {
          length1Value = UnitConverter.parseInput(hostContext, length1Input);
          length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, length1Layout, nfe.getMessage());
          return;
        }

        try {
          // Any ArithmeticException or IllegalArgumentException from the calculator is shown on
          // the angle field.
          length2Value = calculator.getSideFromCosine(length1Value, angleValue);
          answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException | IllegalArgumentException ae) {
          showError(hostContext, angleLayout, ae.getMessage());
          return;
        }

        showResult(answerValue);
        break;

      case 1:

        try {
          angleValue = UnitConverter.parseInput(hostContext, angleInput);
          angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, angleLayout, nfe.getMessage());
          return;
        }

        try {
          length2Value = UnitConverter.parseInput(hostContext, length2Input);
          length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, length2Layout, nfe.getMessage());
          return;
        }

        try {
          // Once the angle is converted, it is compared with PI/2 and passed to Math.cos, which
          // takes radians.
          final double hypotenuse = length2Value;
          final double angle = angleValue;
          // the angle may not exceed 90 degrees
          if (angle > Math.PI / 2) {
            // The same catch clause below handles this exception, so the message lands on the
            // angle field.
            throw new IllegalArgumentException(calculator.getString(R.string.error_angle_90));
          }
          // For example, an angle of PI/3 (about 1.0472) with length2 = 10 gives cos = 0.5 and
          // length1 = 5. An angle of 2.0 exceeds PI/2 (about 1.5708) and is rejected above.
          length1Value = Math.cos(angle) * hypotenuse;
          answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
        } catch (IllegalArgumentException iae) {
          showError(hostContext, angleLayout, iae.getMessage());
          return;
        }

        showResult(answerValue);
        break;

      case 0:

        try {
          length1Value = UnitConverter.parseInput(hostContext, length1Input);
          length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, length1Layout, nfe.getMessage());
          return;
        }

        try {
          length2Value = UnitConverter.parseInput(hostContext, length2Input);
          length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException nfe) {
          showError(hostContext, length2Layout, nfe.getMessage());
          return;
        }

        try {
          // length2 is passed first and length1 second. An ArithmeticException is reported on
          // length2, and any other IllegalArgumentException on length1.
          angleValue = calculator.getAngleFromCosine(length2Value, length1Value);
          answerValue = UnitConverter.convertAngle(angleValue, 1, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException ae) {
          showError(hostContext, length2Layout, ae.getMessage());
          return;
        } catch (IllegalArgumentException iae) {
          showError(hostContext, length1Layout, iae.getMessage());
          return;
        }

        showResult(answerValue);
        break;
    }
  }

  /**
   * For the current mode, this sets the equation image, unknown label, symbol and answer units. It
   * hides the unknown's row and chains NEXT then DONE across the two visible fields. For a mode
   * outside 0 to 2, the previous adapter and symbol stay in place.
   */
  public final void configureInputs() {
    final Resources rsc = hostContext.getResources();
    switch (mode) {

      case 0:
        equationButton.setImageResource(imageIds[0]);
        unknownLabel.setText(rsc.getString(labelIds[0]));
        unknownSymbol = rsc.getString(symbolIds[0]);
        unitAdapter = createUnitAdapter(unitIds[0]);

        // set proper visibility
        angleRow.setVisibility(View.GONE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.VISIBLE);

        // set proper focus cycle
        angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // focus the first editable
        length1Input.requestFocus();
        break;

      case 1:
        equationButton.setImageResource(imageIds[1]);
        unknownLabel.setText(rsc.getString(labelIds[1]));
        unknownSymbol = rsc.getString(symbolIds[1]);
        unitAdapter = createUnitAdapter(unitIds[1]);

        // set proper visibility
        angleRow.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.GONE);
        length2Row.setVisibility(View.VISIBLE);

        // set proper focus cycle
        angleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // focus the first editable
        angleInput.requestFocus();
        break;

      case 2:
        equationButton.setImageResource(imageIds[2]);
        unknownLabel.setText(rsc.getString(labelIds[2]));
        unknownSymbol = rsc.getString(symbolIds[2]);
        unitAdapter = createUnitAdapter(unitIds[2]);

        // set proper visibility
        angleRow.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.GONE);

        // set proper focus cycle
        angleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

        // focus the first editable
        angleInput.requestFocus();
        break;
    }
    // Installed after the switch so every case shares it. The spin animation then marks the mode
    // change on the equation button.
    answerSpinner.setAdapter(unitAdapter);
    ViewEffects.spin(equationButton, null);
  }

  /**
   * A non-null value is formatted with the unknown's symbol and the selected answer unit, then
   * rendered as HTML. The keyboard is hidden, the app bar collapsed and errors cleared. null only
   * shows "-".
   */
  public final void showResult(Double value) {
    if (value != null) {
      // The answer spinner must have a selection, because its current value is used as the unit
      // text.
      final String result = saveFormulaResult(unknownSymbol, getSpinnerValue(answerSpinner), value);
      answerLabel.setText(Html.fromHtml(result));
      hideKeyboard(hostContext, length2Input);
      ((FormulaActivity) hostContext).appBar.setExpanded(false);
      clearErrors();
    } else {
      answerLabel.setText("-");
    }
  }

  public final void reset() {
    // Zeroes the stored values so a copy after reset does not use an old answer.
    answerValue = angleValue = length1Value = length2Value = 0D;
    angleSpinner.setSelection(0);
    // Lengths default to unit index 3. The answer defaults to index 0 in mode 0, where it uses the
    // angle units, and to index 3 otherwise.
    length1Spinner.setSelection(3);
    length2Spinner.setSelection(3);
    answerSpinner.setSelection(mode == 0 ? 0 : 3);
    angleInput.setText("");
    length1Input.setText("");
    length2Input.setText("");
    // The answer is blanked before errors are cleared. Focus then goes to the first visible input
    // of the mode.
    showResult(null);
    clearErrors();
    (mode == 0 ? length1Input : angleInput).requestFocus();
  }

  /**
   * Clearing the text alone would leave the error space reserved, so error display is also
   * switched off for all three fields.
   */
  public final void clearErrors() {
    angleLayout.setError(null);
    length1Layout.setError(null);
    length2Layout.setError(null);
    angleLayout.setErrorEnabled(false);
    length1Layout.setErrorEnabled(false);
    length2Layout.setErrorEnabled(false);
  }

  /**
   * Shows the message on the given field, focuses it and opens the keyboard. It then blanks the
   * answer, so a stale result never sits next to an error.
   */
  public final void showError(Context context, TextInputLayout inputLayout, String error) {
    inputLayout.setError(error);
    inputLayout.requestFocus();
    showKeyboard(context, inputLayout);
    showResult(null);
  }
}
