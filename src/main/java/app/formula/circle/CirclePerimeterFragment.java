/*
 * Computes a circle's circumference from its diameter, or its diameter from its circumference,
 * depending on mode. The lifecycle callbacks bind the views and register this fragment as the
 * listener for the buttons, inputs and spinners. Then applyMode and reset prepare the screen for
 * the current mode, and onIndexSelected repeats that pair whenever the mode changes. calculate
 * parses the one visible input and converts it to unit index 3. It multiplies or divides by the
 * calculator's pi, converts to the answer spinner's unit and passes the number to showResult. The
 * fields value1 (circumference), value2 (diameter), answerValue and mode carry state between these
 * steps.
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

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorK;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class CirclePerimeterFragment extends CalculatorFragment implements
    IndexCallback,
    View.OnClickListener,
    TextView.OnEditorActionListener,
    AdapterView.OnItemSelectedListener,
    TextWatcher
{
  /**
   * Set in onAttach only when the host implements ItemsCallback, so the casts to FormulaActivity
   * elsewhere also rely on the host being that activity.
   */
  public Context context;
  /**
   * Receives the list of equation choices built when the equation button's press animation ends.
   */
  public ItemsCallback listener;

  public TextView answerText,
      unknownLabel,
      length1Label,
      length2Label;

  public LinearLayout length1Layout,
      length2Layout;

  public TextInputEditText length1Input,
      length2Input;

  public TextInputLayout length1InputLayout,
      length2InputLayout;

  public Spinner length1Spinner,
      length2Spinner,
      answerSpinner;

  public Button calcButton;

  public ImageButton equationButton,
      copyButton;

  public SpinnerAdapter unitAdapter;
  public ExtraCalculatorK calculator;

  /**
   * After calculate, value1 holds the circumference and value2 the diameter, both in unit index 3;
   * answerValue is in the answer spinner's unit.
   */
  public Double value1, value2, answerValue;
  public String answerSymbol;

  /**
   * Selects the unknown: 0 solves for circumference from diameter, 1 solves for diameter from
   * circumference; it indexes the arrays below.
   */
  public int mode = 0;

  /**
   * Indexed by mode, so each array must keep one entry per mode in the same order.
   */
  public final int[] equationImages =
      new int[]{
          R.drawable.img_f1d_calc_circle_perimeter_by_diameter_c,
          R.drawable.img_f1d_calc_circle_perimeter_by_diameter_d
      };
  public final int[] unknownLabels =
      new int[]{
          R.string.var_length_circumference,
          R.string.var_length_diameter
      };

  public final int[] symbolArray =
      new int[]{
          R.string.var_length_symbol_c_big,
          R.string.var_length_symbol_d_small
      };
  /**
   * Both modes use the same length unit list, so the answer spinner and both input spinners share
   * one set of positions.
   */
  public final int[] unitsArray =
      new int[]{
          R.array.units_length,
          R.array.units_length
      };

  /**
   * On a parse failure the error is shown on the input's layout and the method returns before
   * changing answerValue.
   */
  public final void calculate()
  {
    // Common unit index for every computation: the input is converted from its spinner's unit to
    // this index, and the result from this index to the answer spinner's unit.
    int tunit = 3;
    Double answer;

    if (mode == 0) {
      try {
        // Mode 0 reads only the diameter field, because applyMode hides the circumference row in
        // this mode.
        value2 = UnitConverter.parseInput(context, length2Input);
        value2 =
            UnitConverter.convertLength(value2, length2Spinner.getSelectedItemPosition(), tunit);
      } catch (NullPointerException | NumberFormatException nfe) {
        // A NullPointerException or NumberFormatException from parsing or converting puts its
        // message on the diameter field, focuses it and shows the keyboard.
        length2InputLayout.setError(nfe.getMessage());
        length2InputLayout.requestFocus();
        showKeyboard(context, length2InputLayout);
        showResult(null);

        return;
      }

      // Circumference equals diameter times pi; if getPi returns about 3.1416, a diameter of 2
      // gives 6.2832 before conversion to the answer unit.
      value1 = value2 * calculator.getPi();
      answer = UnitConverter.convertLength(value1, tunit, answerSpinner.getSelectedItemPosition());
    } else if (mode == 1) {
      try {
        value1 = UnitConverter.parseInput(context, length1Input);
        value1 =
            UnitConverter.convertLength(value1, length1Spinner.getSelectedItemPosition(), tunit);
      } catch (NullPointerException | NumberFormatException nfe) {
        length1InputLayout.setError(nfe.getMessage());
        length1InputLayout.requestFocus();
        showKeyboard(context, length1InputLayout);
        showResult(null);

        return;
      }

      // Diameter equals circumference divided by pi; if getPi returns about 3.1416, a
      // circumference of 10 gives about 3.1831.
      value2 = value1 / calculator.getPi();
      answer = UnitConverter.convertLength(value2, tunit, answerSpinner.getSelectedItemPosition());
    } else {
      return;
    }

    // Stored so the copy button can later copy the last computed value.
    answerValue = answer;

    showResult(answerValue);
  }

  /**
   * Reconfigures the screen for the current mode: equation image, unknown label, answer symbol,
   * answer units, which input row is visible and which one gets the Done key.
   */
  public final void applyMode()
  {
    Resources res = context.getResources();

    if (mode == 0) {
      equationButton.setImageResource(equationImages[mode]);
      unknownLabel.setText(res.getString(unknownLabels[mode]));
      answerSymbol = res.getString(symbolArray[0]);

      // A fresh adapter is built because applyMode replaces whatever the answer spinner was
      // showing.
      unitAdapter = createUnitAdapter(unitsArray[0]);

      length1Layout.setVisibility(View.GONE);
      length2Layout.setVisibility(View.VISIBLE);

      // Only the visible field gets IME_ACTION_DONE, and that action is what onEditorAction turns
      // into calculate.
      length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
      length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

      length2Input.requestFocus();

    } else if (mode == 1) {
      equationButton.setImageResource(equationImages[mode]);
      unknownLabel.setText(res.getString(unknownLabels[mode]));
      answerSymbol = res.getString(symbolArray[1]);

      unitAdapter = createUnitAdapter(unitsArray[1]);

      length1Layout.setVisibility(View.VISIBLE);
      length2Layout.setVisibility(View.GONE);

      length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
      length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

      length1Input.requestFocus();
    }

    // Runs after both branches, so the answer spinner always gets the adapter chosen for the mode.
    answerSpinner.setAdapter(unitAdapter);

    ViewEffects.spin(equationButton, null);
  }

  /**
   * A null value only shows "-"; a number is formatted through saveFormulaResult with the answer
   * symbol and unit and rendered as HTML.
   */
  public final void showResult(Double answerValue)
  {
    if (answerValue != null) {
      String result = saveFormulaResult(answerSymbol,
          getSpinnerValue(answerSpinner),
          answerValue);

      answerText.setText(Html.fromHtml(result));
      // After a result, the keyboard is hidden, the app bar collapses and field errors are
      // removed.
      hideKeyboard(context, length2Input);
      ((FormulaActivity) context).appBar.setExpanded(false);
      clearErrors();
    } else {
      answerText.setText("-");
    }
  }

  /**
   * Returns the screen to its initial state: zeroed values, position 3 on every spinner, empty
   * inputs, "-" as the answer, and focus on the field the mode uses.
   */
  public final void reset()
  {
    value1 = value2 = answerValue = 0.0;

    // Position 3 matches tunit, so inputs and answer start in the same unit used for computing.
    length1Spinner.setSelection(3);
    length2Spinner.setSelection(3);
    answerSpinner.setSelection(3);
    length1Input.setText("");
    length2Input.setText("");
    // Clearing the texts also triggers afterTextChanged, so errors and the answer are reset by
    // more than one path.
    showResult(null);

    clearErrors();

    if (mode == 0) {
      length2Input.requestFocus();
    } else {
      length1Input.requestFocus();
    }
  }

  /**
   * Both the message and the enabled flag are cleared on both layouts, whichever field is visible.
   */
  public final void clearErrors()
  {
    length1InputLayout.setError(null);
    length2InputLayout.setError(null);
    length1InputLayout.setErrorEnabled(false);
    length2InputLayout.setErrorEnabled(false);
  }

  /**
   * Stores the context only when it implements ItemsCallback; any other host fails with a
   * RuntimeException at attach time.
   */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    if (context instanceof ItemsCallback) {
      listener = (ItemsCallback) context;
      this.context = context;
    } else {
      throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
    }
  }

  /**
   * Runs after the views exist, so it can set the activity header and prepare the mode.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    FormulaActivity activity = (FormulaActivity) context;
    String geometryTitle = getString(R.string.geometry_circle);
    activity.collapsingToolbar.setTitle(geometryTitle);
    activity.headerImage.setImageResource(R.drawable.img_f1d_circle_perimeter_by_diameter_c);

    // The calculator must exist before the first calculate, which the spinner selections in reset
    // can trigger.
    calculator = new ExtraCalculatorK(context);
    // applyMode comes first so the answer spinner has its adapter before reset selects position 3
    // on it.
    applyMode();
    reset();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set the custom option menu is present.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    // Binds every view to its field; listeners are attached later in onViewCreated.
    View rootView = inflater
        .inflate(R.layout.fragment_f1d_circle_perimeter_by_diameter, container, false);

    equationButton = rootView.findViewById(R.id.imb_equation);
    copyButton = rootView.findViewById(R.id.imb_copy);

    unknownLabel = rootView.findViewById(R.id.txv_unknown);
    answerText = rootView.findViewById(R.id.txv_answer);

    length1Label = rootView.findViewById(R.id.txv_length_1);
    length2Label = rootView.findViewById(R.id.txv_length_2);

    length1Layout = rootView.findViewById(R.id.lnl_length_1);
    length2Layout = rootView.findViewById(R.id.lnl_length_2);

    length1Input = rootView.findViewById(R.id.tie_length_1);
    length2Input = rootView.findViewById(R.id.tie_length_2);

    length1InputLayout = rootView.findViewById(R.id.til_length_1);
    length2InputLayout = rootView.findViewById(R.id.til_length_2);

    length1Spinner = rootView.findViewById(R.id.spn_length_1);
    length2Spinner = rootView.findViewById(R.id.spn_length_2);
    answerSpinner = rootView.findViewById(R.id.spn_answer);

    calcButton = rootView.findViewById(R.id.btn_calc);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // Labels and hints for both rows are fixed here, indexed as in the arrays: row 1 is
    // circumference and row 2 is diameter.
    length1Label.setText(getResources().getString(symbolArray[0]));
    length2Label.setText(getResources().getString(symbolArray[1]));

    length1InputLayout.setHint(getResources().getString(unknownLabels[0]));
    length2InputLayout.setHint(getResources().getString(unknownLabels[1]));

    // The input spinners get their adapters once, while the answer spinner's adapter is set per
    // mode in applyMode.
    length1Spinner.setAdapter(createUnitAdapter(unitsArray[0]));
    length2Spinner.setAdapter(createUnitAdapter(unitsArray[1]));

    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);
    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);
    length1Spinner.setOnItemSelectedListener(this);
    length2Spinner.setOnItemSelectedListener(this);
    answerSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.action_erase) {
      reset();

      return true;
    }

    return false;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Inflate the menu
    inflater.inflate(R.menu.menu_formula, menu);
  }

  /**
   * Called with the chosen equation index, which becomes the new mode; the screen is rebuilt and
   * cleared.
   */
  @Override
  public void onIndexSelected(int index)
  {
    mode = index;
    applyMode();
    reset();
  }

  /**
   * Each button first plays a press animation, and its action runs only when that animation ends.
   */
  @Override
  public void onClick(View v)
  {
    AnimatorListenerAdapter animationListener;
    View targetView;

    switch (v.getId()) {
      case R.id.imb_copy:
        targetView = copyButton;
        animationListener = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animator)
          {
            super.onAnimationEnd(animator);
            // Copies only when the inherited check accepts the displayed answer and answerValue.
            copyResultIfValid(context, answerText, answerValue);
          }
        };
        break;
      case R.id.imb_equation:
        targetView = equationButton;
        animationListener = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animator)
          {
            super.onAnimationEnd(animator);
            Resources res = context.getResources();
            ArrayList<Tag> items = new ArrayList<>();
            // Pairs each equation image with its unknown label, in mode order, so a chosen index
            // maps back to mode.
            for (int i = 0; i < equationImages.length; i++) {
              items.add(new Tag(equationImages[i], res.getString(unknownLabels[i])));
            }
            listener.onItemsChanged(items);
          }
        };

        break;
      case R.id.btn_calc:
        targetView = calcButton;
        animationListener = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animator)
          {
            super.onAnimationEnd(animator);
            calculate();
          }
        };

        break;
      default:
        return;
    }

    // Reached only for the three known buttons; any other view returns earlier.
    ViewEffects.press(targetView, animationListener);
  }

  /**
   * Only the Done action computes; returning false for other actions leaves them to the default
   * handling.
   */
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
  {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    }

    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
  {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
  {

  }

  /**
   * Identifies which input changed by comparing the Editable with each field's own Editable.
   */
  @Override
  public void afterTextChanged(Editable editable)
  {
    // When a field is emptied, errors are cleared and a shown answer is replaced by "-", with
    // answerValue set to 0.0 so it can no longer be copied.
    if (editable.length() <= 0) {
      if (editable == length1Input.getEditableText()) {
        length1InputLayout.requestFocus();
      } else if (editable == length2Input.getEditableText()) {
        length2InputLayout.requestFocus();
      }
      clearErrors();
      if (!answerText.getText().toString().isEmpty() &&
          !answerText.getText().equals("-")) {
        showResult(null);
        answerValue = 0.0;
      }
    } else if (editable.length() >= getTieMaxLength()) {
      // At or above the inherited maximum length, the field shows error message 2 but its text is
      // kept.
      if (editable == length1Input.getEditableText()) {
        length1InputLayout.setError(getErrorMessage(2));
      } else if (editable == length2Input.getEditableText()) {
        length2InputLayout.setError(getErrorMessage(2));
      } else {
        return;
      }
    } else {
      clearErrors();
    }
  }

  /**
   * Changing any unit spinner recomputes when the inherited isAllButOneFilled check passes for the
   * two inputs, and shows "-" otherwise.
   */
  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
  {
    if (isAllButOneFilled(new EditText[]{length2Input, length1Input})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView)
  {
  }
}
