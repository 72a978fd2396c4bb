/*
 * Implements a spherical-segment calculator screen that solves one of three quantities from the
 * other three: volume from both radii and height (formulaType 0), the bigger radius (1) or the
 * smaller radius (2) from volume, the other radius and height. Entered values are parsed,
 * converted from each row's selected unit into unit index 3, combined in that unit, and the answer
 * is converted from index 3 into the answer spinner's unit. Lifecycle callbacks attach the host,
 * build views, wire listeners, and finally run configureMode then reset, so calculate only runs
 * against fully prepared views. Button presses, keyboard Done and unit changes all route into
 * calculate, which reports through showResult or showError.
 */
package app.ui.sphere;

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
import app.geometry.solid.ApothemFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * One instance serves as the listener for every button, input and spinner on the screen, so each
 * callback first works out which view fired.
 */
public class SphereSegmentVolumeFragment extends CalculatorFragment implements IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
    TextWatcher
{
  // Variables
  private Context context;
  /**
   * Selects the unknown and indexes the four resource arrays below; configureMode and calculate
   * handle only 0, 1 and 2.
   */
  private int formulaType = 0;
  /**
   * Input fields hold values already converted to unit index 3; result holds the answer in the
   * answer spinner's unit and is what the copy button copies. reset sets all of them to 0.0.
   */
  private Double volume, radiusBigger, radiusSmaller, height, result;
  /**
   * Adapter for the answer spinner, rebuilt by configureMode from the unknown's unit array each
   * time the mode changes.
   */
  private SpinnerAdapter unitAdapter;
  /**
   * Symbol of the current unknown, passed to saveFormulaResult when the answer text is built.
   */
  private String unitSymbol;
  /**
   * The host activity, cast in onAttach; receives the list of formula choices when the equation
   * button is pressed.
   */
  private ItemsCallback formulaChoiceListener;

  // Calculators
  private ApothemFormulas calculator;

  // Resources
  private final int[] equationImageIds = {
      R.drawable.img_f3d_calc_sphere_segment_volume_by_radius_v,
      R.drawable.img_f3d_calc_sphere_segment_volume_by_radius_rb,
      R.drawable.img_f3d_calc_sphere_segment_volume_by_radius_rs};
  /**
   * equationImageIds, labelIds, symbolIds and unitArrayIds run in parallel: entry i describes the
   * unknown of mode i, so 0 is volume, 1 the bigger radius and 2 the smaller radius.
   */
  private final int[] labelIds = {R.string.var_volume, R.string.var_length_radius_bigger,
      R.string.var_length_radius_smaller};
  private final int[] symbolIds = {R.string.var_volume_symbol_v_big,
      R.string.var_length_symbol_r_big, R.string.var_length_symbol_r_small};
  /**
   * Unit list for the unknown of each mode: volume units for mode 0, length units for the two
   * radius modes.
   */
  private final int[] unitArrayIds = {R.array.units_volume, R.array.units_length,
      R.array.units_length};

  // UI Elements
  private LinearLayout volumeRow, length1Row, length2Row, length3Row;
  private TextView unknownLabelView, answerView, volumeSymbolView,
      length1SymbolView, length2SymbolView, length3SymbolView;
  private TextInputEditText volumeInput, length1Input, length2Input, length3Input;
  private TextInputLayout volumeLayout, length1Layout, length2Layout, length3Layout;
  private Spinner volumeUnitSpinner, length1UnitSpinner, length2UnitSpinner, length3UnitSpinner,
      answerUnitSpinner;
  private Button calcButton;
  private ImageButton equationButton, copyButton;

  // Overriding methods
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_sphere_segment));
    ((FormulaActivity) context).headerImage.setImageResource(
        R.drawable.img_f3d_sphere_segment_volume_by_radius_v);

    // The calculator must exist before configureMode and reset run, and reset runs after
    // configureMode so the answer spinner already has the current mode's adapter when its
    // selection is set.
    calculator = new ApothemFormulas(context);
    configureMode();
    reset();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement ItemsCallback or attaching fails with a RuntimeException; later code
    // also casts the same context to FormulaActivity.
    if (!(context instanceof ItemsCallback)) {
      throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    } else {
      formulaChoiceListener = (ItemsCallback) context;
    }
    // Kept for resource lookups, keyboard helpers and the FormulaActivity casts throughout the
    // fragment.
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true); //add menu options to this fragment
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_f3d_sphere_segment_volume_by_radius, container,
        false);
    equationButton = view.findViewById(R.id.imb_equation);
    copyButton = view.findViewById(R.id.imb_copy);

    unknownLabelView = view.findViewById(R.id.txv_unknown);
    answerView = view.findViewById(R.id.txv_answer);
    volumeSymbolView = view.findViewById(R.id.txv_volume_1);
    length1SymbolView = view.findViewById(R.id.txv_length_1);
    length2SymbolView = view.findViewById(R.id.txv_length_2);
    length3SymbolView = view.findViewById(R.id.txv_length_3);

    volumeRow = view.findViewById(R.id.lnl_volume_1);
    length1Row = view.findViewById(R.id.lnl_length_1);
    length2Row = view.findViewById(R.id.lnl_length_2);
    length3Row = view.findViewById(R.id.lnl_length_3);
    volumeInput = view.findViewById(R.id.tie_volume_1);
    length1Input = view.findViewById(R.id.tie_length_1);
    length2Input = view.findViewById(R.id.tie_length_2);
    length3Input = view.findViewById(R.id.tie_length_3);
    volumeLayout = view.findViewById(R.id.til_volume_1);
    length1Layout = view.findViewById(R.id.til_length_1);
    length2Layout = view.findViewById(R.id.til_length_2);
    length3Layout = view.findViewById(R.id.til_length_3);
    volumeUnitSpinner = view.findViewById(R.id.spn_volume_1);
    length1UnitSpinner = view.findViewById(R.id.spn_length_1);
    length2UnitSpinner = view.findViewById(R.id.spn_length_2);
    length3UnitSpinner = view.findViewById(R.id.spn_length_3);
    answerUnitSpinner = view.findViewById(R.id.spn_answer);
    calcButton = view.findViewById(R.id.btn_calc);
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The erase action clears every input and the answer but keeps the current mode.
    if (item.getItemId() == R.id.action_erase) {
      reset();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The volume, bigger-radius and smaller-radius rows reuse entries 0 to 2 of the mode arrays,
    // because those rows hold the same quantities that the modes solve for.
    ViewUtils.setText(getResources(), symbolIds[0], volumeSymbolView);
    ViewUtils.setText(getResources(), symbolIds[1], length1SymbolView);
    ViewUtils.setText(getResources(), symbolIds[2], length2SymbolView);
    // Height is never the unknown, so its symbol and hint come straight from their own strings,
    // not from the mode arrays.
    length3SymbolView.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_h_small)));
    ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
    ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
    ViewUtils.setHint(getResources(), labelIds[2], length2Layout);
    length3Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_height)));

    // Every input spinner gets a fresh adapter; the answer spinner's adapter is set separately in
    // configureMode.
    volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
    length1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
    length2UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
    length3UnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));

    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    volumeInput.setOnEditorActionListener(this);
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);
    length3Input.setOnEditorActionListener(this);
    volumeInput.addTextChangedListener(this);
    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);
    length3Input.addTextChangedListener(this);
    volumeUnitSpinner.setOnItemSelectedListener(this);
    length1UnitSpinner.setOnItemSelectedListener(this);
    length2UnitSpinner.setOnItemSelectedListener(this);
    length3UnitSpinner.setOnItemSelectedListener(this);
    answerUnitSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // One watcher serves all four inputs, and each branch finds the edited field by comparing
    // identity against each input's Editable.
    if (editable.length() <= 0) { //view is empty
      if (editable == volumeInput.getEditableText()) {
        volumeLayout.requestFocus();
      } else if (editable == length1Input.getEditableText()) {
        length1Layout.requestFocus();
      } else if (editable == length2Input.getEditableText()) {
        length2Layout.requestFocus();
      } else if (editable == length3Input.getEditableText()) {
        length3Layout.requestFocus();
      }
      clearErrors();
      // An emptied field makes any shown answer outdated, so result is zeroed and the answer falls
      // back to the "-" placeholder.
      if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
        result = 0.0;
        showResult(null);
      }
    } else if (editable.length() >= getTieMaxLength()) {
      if (editable == volumeInput.getEditableText()) {
        volumeLayout.setError(getErrorMessage(2));
      } else if (editable == length1Input.getEditableText()) {
        length1Layout.setError(getErrorMessage(2));
      } else if (editable == length2Input.getEditableText()) {
        length2Layout.setError(getErrorMessage(2));
      } else if (editable == length3Input.getEditableText()) {
        length3Layout.setError(getErrorMessage(2));
      } else {
        // An Editable that belongs to none of the four inputs is ignored.
        return;
      }
    } else {
      // A length between 1 and the limit clears the errors on all four layouts, not just the
      // edited one.
      clearErrors();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void onIndexSelected(int position) {
    // Position i picks mode i, in the same order as the list built by the equation button;
    // changing mode always clears the inputs and the answer.
    formulaType = position;
    configureMode();
    reset();
  }

  @Override
  public void onClick(View v) {
    // Each action runs in onAnimationEnd, so it happens only after ViewEffects.press finishes
    // animating the pressed button.
    switch (v.getId()) {
      case R.id.btn_calc:
        ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        });
        break;
      case R.id.imb_copy:
        ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Copies using the current result together with the displayed answer text.
            copyResultIfValid(context, answerView, result);
          }
        });
        break;
      case R.id.imb_equation:
        ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Resources res = context.getResources();
                ArrayList<Tag> items = new ArrayList<>();
                // Builds one Tag per mode in formulaType order, pairing the equation image with
                // the label of that mode's unknown, then hands the list to the host.
                for (int i = 0; i < equationImageIds.length; i++) {
                  items.add(new Tag(equationImageIds[i], res.getString(labelIds[i])));
                }
                formulaChoiceListener.onItemsChanged(items);
              }
            }
        );
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    // configureMode gives Done only to the height input, which is the last visible field in every
    // mode, so finishing it triggers a calculation.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
    // Any unit change on the five spinners recalculates once the all-but-one check passes over the
    // four inputs; reset empties every input when the mode changes, so the row hidden by
    // configureMode stays empty. Otherwise the answer shows "-".
    if (isAllButOneFilled(new EditText[] {length1Input, length2Input, length3Input, volumeInput})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  // Other Methods
  private void calculate() {
    // Each mode reads its three known inputs in order and stops at the first failure, putting the
    // error on that field. Fields read before the failure keep their new values.
    switch (formulaType) {
      case 0:
        try {
          // The inner assignment briefly stores the raw parsed value, and the outer one replaces
          // it with the value converted to unit index 3. If the conversion throws, the field keeps
          // the raw value.
          radiusBigger = UnitConverter.convertLength(
              radiusBigger = UnitConverter.parseInput(context, length1Input),
              length1UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          // A parse or conversion failure shows the exception's message on this field and ends the
          // calculation.
          showError(context, length1Layout, e.getMessage());
          return;
        }
        try {
          radiusSmaller = UnitConverter.convertLength(
              radiusSmaller = UnitConverter.parseInput(context, length2Input),
              length2UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length2Layout, e.getMessage());
          return;
        }
        try {
          height = UnitConverter.convertLength(
              height = UnitConverter.parseInput(context, length3Input),
              length3UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length3Layout, e.getMessage());
          return;
        }
        try {
          // Example: rb=3, rs=2, h=1 gives 1 + (12 + 27) = 40, times π·1, divided by 6, so about
          // 20.94 in unit index 3 if getPi() returns π. The result is then converted to the answer
          // unit.
          double rb = radiusBigger;
          double rs = radiusSmaller;
          double h = height;
          // Only the case where both radii are zero is refused here; a zero height gives volume 0.
          if (rb == 0.0 && rs == 0.0) {
            throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
          }
          // V = pi * h * (3 * rb^2 + 3 * rs^2 + h^2) / 6
          result = UnitConverter.convertVolume(
              volume = (h * h + (3.0 * rs * rs + rb * 3.0 * rb)) * (calculator.getPi() * h) / 6.0,
              3, answerUnitSpinner.getSelectedItemPosition());
        } catch (IllegalArgumentException iae) {
          // The message goes to both radius layouts, since the pair together caused it; the second
          // call leaves focus on the smaller radius.
          showError(context, length1Layout, iae.getMessage());
          showError(context, length2Layout, iae.getMessage());
          return;
        }
        showResult(result);
        break;
      case 1:
        try {
          volume = UnitConverter.convertVolume(
              volume = UnitConverter.parseInput(context, volumeInput),
              volumeUnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, volumeLayout, e.getMessage());
          return;
        }
        try {
          radiusSmaller = UnitConverter.convertLength(
              radiusSmaller = UnitConverter.parseInput(context, length2Input),
              length2UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length2Layout, e.getMessage());
          return;
        }
        try {
          height = UnitConverter.convertLength(
              height = UnitConverter.parseInput(context, length3Input),
              length3UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length3Layout, e.getMessage());
          return;
        }
        try {
          // computeApothemRadius gets the volume, the known smaller radius and the height, all in
          // unit index 3. Its return value is stored as radiusBigger and converted into the answer
          // unit.
          result = UnitConverter.convertLength(
              radiusBigger = calculator.computeApothemRadius(volume, radiusSmaller, height), 3,
              answerUnitSpinner.getSelectedItemPosition());
        } catch (ArithmeticException ae) {
          // An ArithmeticException from the solver is shown on the height field, and an
          // IllegalArgumentException on the smaller-radius field.
          showError(context, length3Layout, ae.getMessage());
          return;
        } catch (IllegalArgumentException iae) {
          showError(context, length2Layout, iae.getMessage());
          return;
        }
        showResult(result);
        break;
      // Mirrors mode 1, with the bigger radius as the known input and the smaller radius as the
      // value solved for; the same solver is used for both modes, with the two radii swapped.
      case 2:
        try {
          volume = UnitConverter.convertVolume(
              volume = UnitConverter.parseInput(context, volumeInput),
              volumeUnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, volumeLayout, e.getMessage());
          return;
        }
        try {
          radiusBigger = UnitConverter.convertLength(
              radiusBigger = UnitConverter.parseInput(context, length1Input),
              length1UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length1Layout, e.getMessage());
          return;
        }
        try {
          height = UnitConverter.convertLength(
              height = UnitConverter.parseInput(context, length3Input),
              length3UnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(context, length3Layout, e.getMessage());
          return;
        }
        try {
          result = UnitConverter.convertLength(
              radiusSmaller = calculator.computeApothemRadius(volume, radiusBigger, height), 3,
              answerUnitSpinner.getSelectedItemPosition());
        } catch (ArithmeticException ae) {
          showError(context, length3Layout, ae.getMessage());
          return;
        } catch (IllegalArgumentException iae) {
          showError(context, length1Layout, iae.getMessage());
          return;
        }
        showResult(result);
        break;
      default:
        break;
    }
  }

  private void configureMode() {
    Resources res = context.getResources();

    // Each case sets the equation image, the unknown's label and symbol and the answer unit list,
    // then hides the row of the quantity being solved for.
    switch (formulaType) {
      case 0:
        equationButton.setImageResource(equationImageIds[0]);
        unknownLabelView.setText(res.getString(labelIds[0]));
        unitSymbol = res.getString(symbolIds[0]);
        unitAdapter = createUnitAdapter(unitArrayIds[0]);
        volumeRow.setVisibility(View.GONE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.VISIBLE);
        length3Row.setVisibility(View.VISIBLE);

        //set IME options
        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // The hidden row gets no action, the visible rows get Next, and the height row gets Done
        // so the keyboard moves through the fields and then calculates.
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Focus starts on the first visible row: the bigger radius in mode 0, the volume
        // otherwise.
        length1Input.requestFocus();
        break;
      case 1:
        equationButton.setImageResource(equationImageIds[1]);
        unknownLabelView.setText(res.getString(labelIds[1]));
        unitSymbol = res.getString(symbolIds[1]);
        unitAdapter = createUnitAdapter(unitArrayIds[1]);
        volumeRow.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.GONE);
        length2Row.setVisibility(View.VISIBLE);
        length3Row.setVisibility(View.VISIBLE);

        //set IME options
        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeInput.requestFocus();
        break;
      case 2:
        equationButton.setImageResource(equationImageIds[2]);
        unknownLabelView.setText(res.getString(labelIds[2]));
        unitSymbol = res.getString(symbolIds[2]);
        unitAdapter = createUnitAdapter(unitArrayIds[2]);
        volumeRow.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.GONE);
        length3Row.setVisibility(View.VISIBLE);

        //set IME options
        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeInput.requestFocus();
        break;
      default:
        break;
    }

    // The adapter is replaced, so the answer unit is chosen again; reset then sets it to index 3.
    answerUnitSpinner.setAdapter(unitAdapter);

    // The spin animation marks the mode change on the equation button.
    ViewEffects.spin(equationButton, null);
  }

  private void reset() {
    // Zeroes the stored values so that nothing from the previous mode carries over.
    volume = radiusBigger = radiusSmaller = height = result = 0.0;

    // Index 3 is also the unit calculate converts every value through, so a fresh screen starts
    // with each spinner on that unit.
    volumeUnitSpinner.setSelection(3);
    length1UnitSpinner.setSelection(3);
    length2UnitSpinner.setSelection(3);
    length3UnitSpinner.setSelection(3);
    answerUnitSpinner.setSelection(3);

    // Each cleared input fires afterTextChanged with an empty Editable, which moves focus to that
    // field's layout and clears the errors.
    volumeInput.setText("");
    length1Input.setText("");
    length2Input.setText("");
    length3Input.setText("");

    showResult(null);
    // The closing requestFocus undoes the focus moves made by the watcher and returns focus to the
    // first visible input of the current mode.
    clearErrors();
    (formulaType == 0 ? length1Input : volumeInput).requestFocus();
  }

  private void clearErrors() {
    volumeLayout.setError(null);
    length1Layout.setError(null);
    length2Layout.setError(null);
    length3Layout.setError(null);

    // Disabling the error as well as nulling it removes the error state from each layout entirely.
    volumeLayout.setErrorEnabled(false);
    length1Layout.setErrorEnabled(false);
    length2Layout.setErrorEnabled(false);
    length3Layout.setErrorEnabled(false);
  }

  private void showResult(Double value) {
    // A value is formatted with the unknown's symbol and the chosen answer unit and rendered as
    // HTML; a null value shows "-".
    if (value != null) {
      answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
          getSpinnerValue(answerUnitSpinner), value)));
      // On success the keyboard is hidden through the height input, the app bar collapses to
      // reveal the answer, and any earlier field errors are cleared.
      hideKeyboard(context, length3Input);
      ((FormulaActivity) context).appBar.setExpanded(false);
      clearErrors();
    } else {
      // This "-" placeholder is the text afterTextChanged checks for before it clears the answer.
      answerView.setText("-");
    }
  }

  private void showError(Context context, TextInputLayout layout, String error) {
    // Focuses the failing field, opens the keyboard on it, and replaces the answer with "-";
    // errors on other fields are left as they are.
    layout.setError(error);
    layout.requestFocus();
    showKeyboard(context, layout);
    showResult(null);
  }
}
