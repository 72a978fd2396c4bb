/*
 * Solves the regular-polygon relation P = N·l for perimeter, side length or number of sides,
 * whichever the user picks as the unknown. The variant index selects the unknown: configureVariant
 * hides that quantity's input row, then resetFields clears the screen, and onIndexSelected runs
 * both in that order when the choice changes. calculate parses the two visible inputs, converts
 * lengths to unit index 3 as a common base, computes, converts the result to the answer spinner's
 * unit and passes it to showResult; parse and division-by-zero failures go to showInputError
 * instead. Button presses, the keyboard's Done key, spinner changes and text edits feed into
 * calculate or into clearing the result and errors. The lifecycle fills the shared fields in
 * order: onAttach sets hostContext, onCreateView binds views, onViewCreated wires labels, adapters
 * and listeners, and onActivityCreated builds the first variant.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.CircumcircleCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Rows map to quantities: length1 holds the perimeter P, length2 the side l and value1 the number
 * of sides N, matching indexes 0, 1 and 2 of the variant arrays below.
 */
public class PerimeterBySideFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
    TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

  /**
   * Set from the host in onAttach; it receives the list of variants when the equation button's
   * press animation ends.
   */
  public ItemsCallback choiceListener;

  public SpinnerAdapter unitAdapter;

  /**
   * Used in this class only to look up the division-by-zero message string.
   */
  public CircumcircleCalc calculator;

  public TextView length1View;
  public TextView length2View;
  public TextView value1View;
  public LinearLayout length1Row;
  public LinearLayout length2Row;
  public LinearLayout value1Row;

  /**
   * Working values, with lengths in unit index 3; calculate overwrites the ones its branch
   * touches, and resetFields sets all three to 0.
   */
  public Double length1Value;
  public Double length2Value;
  public Double value1Value;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((FormulaActivity) hostContext).collapsingToolbar.setTitle(
        getResources().getString(R.string.geometry_polygon_regular));
    ((FormulaActivity) hostContext).headerImage.setImageResource(
        R.drawable.img_f1d_polygon_perimeter_by_side_p);

    // Created after super so hostContext from onAttach is available; configureVariant runs before
    // resetFields so the answer spinner already has an adapter when resetFields selects position 3
    // on it.
    calculator = new CircumcircleCalc(hostContext);
    configureVariant();
    resetFields();
  }

  /**
   * Each branch reads only the two rows configureVariant leaves visible, stops at the first bad
   * input after marking that field, and shows a result only when every step succeeds.
   */
  private void calculate() {
    switch (variant) {
      case 1:
        //l = P/N
        try {
          // The perimeter is parsed, then converted from its spinner's unit to unit index 3, the
          // base shared by every length in this method.
          length1Value = UnitConverter.parseInput(hostContext, length1Input);
          length1Value = UnitConverter
              .convertLength(length1Value, length1Spinner.getSelectedItemPosition(),
                  3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, length1Layout, e.getMessage());
          return;
        }

        try {
          // N has no unit, so it is parsed without conversion.
          value1Value = UnitConverter.parseInput(hostContext, value1Input);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, value1Layout, e.getMessage());
          return;
        }

        try {
          // Checked explicitly because dividing a double by zero gives Infinity or NaN rather than
          // throwing.
          if (value1Value == 0.0) {
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }
          // Example: P = 30 and N = 6 in base units give l = 5, which is then converted from index
          // 3 to the answer spinner's unit.
          length2Value = length1Value / value1Value;
          answerValue = UnitConverter.convertLength(length2Value, 3,
              answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException e) {
          showInputError(hostContext, value1Layout, e.getMessage());
          return;
        }
        showResult(answerValue);
        break;
      case 2:
        //N = P/l
        try {
          length1Value = UnitConverter.parseInput(hostContext, length1Input);
          length1Value = UnitConverter
              .convertLength(length1Value, length1Spinner.getSelectedItemPosition(),
                  3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, length1Layout, e.getMessage());
          return;
        }

        try {
          length2Value = UnitConverter.parseInput(hostContext, length2Input);
          length2Value = UnitConverter
              .convertLength(length2Value, length2Spinner.getSelectedItemPosition(),
                  3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, length2Layout, e.getMessage());
          return;
        }

        try {
          if (length2Value == 0.0) {
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }
          // Example: P = 30 and l = 5, both in the base unit, give N = 6, since the units cancel.
          value1Value = length1Value / length2Value;
        } catch (ArithmeticException e) {
          showInputError(hostContext, length2Layout, e.getMessage());
          return;
        }
        // The count is stored as is, with no unit conversion, whatever unit the answer spinner
        // shows.
        answerValue = value1Value;
        showResult(answerValue);
        break;
      case 0:
        //P = N * l
        try {
          length2Value = UnitConverter.parseInput(hostContext, length2Input);
          length2Value = UnitConverter
              .convertLength(length2Value, length2Spinner.getSelectedItemPosition(),
                  3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, length2Layout, e.getMessage());
          return;
        }

        try {
          value1Value = UnitConverter.parseInput(hostContext, value1Input);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(hostContext, value1Layout, e.getMessage());
          return;
        }

        // Example: N = 6 and l = 5 give P = 30 in the base unit before conversion; multiplication
        // needs no zero check.
        length1Value = value1Value * length2Value;
        answerValue = UnitConverter.convertLength(length1Value, 3,
            answerSpinner.getSelectedItemPosition());
        showResult(answerValue);
        break;
      // Any other variant value computes nothing and leaves the displayed result as it was.
      default:
        break;
    }
  }

  /* Options Menu */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the erase action is handled here; returning false for any other item leaves it to other
    // handlers.
    switch (item.getItemId()) {
      case R.id.action_erase:
        resetFields();
        return true;
      default:
        return false;
    }
  }

  /**
   * Each case hides the unknown's row, gives NEXT to the first visible input and DONE to the last,
   * so the Done key reaches calculate through onEditorAction; the hidden input gets NONE.
   */
  private void configureVariant() {
    Resources resources = hostContext.getResources();
    EditText focusInput;
    switch (variant) {
      case 0:
        equationButton.setImageResource(variantImages[0]);
        unknownLabel.setText(resources.getString(variantNames[0]));
        variableSymbol = resources.getString(variantSymbols[0]);
        unitAdapter = createUnitAdapter(variantUnits[0]);
        length1Row.setVisibility(View.GONE);
        length2Row.setVisibility(View.VISIBLE);
        value1Row.setVisibility(View.VISIBLE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        value1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        focusInput = length2Input;
        focusInput.requestFocus();
        break;
      case 1:
        equationButton.setImageResource(variantImages[1]);
        unknownLabel.setText(resources.getString(variantNames[1]));
        variableSymbol = resources.getString(variantSymbols[1]);
        unitAdapter = createUnitAdapter(variantUnits[1]);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.GONE);
        value1Row.setVisibility(View.VISIBLE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        value1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        focusInput = length1Input;
        focusInput.requestFocus();
        break;
      case 2:
        equationButton.setImageResource(variantImages[2]);
        unknownLabel.setText(resources.getString(variantNames[2]));
        variableSymbol = resources.getString(variantSymbols[2]);
        unitAdapter = createUnitAdapter(variantUnits[2]);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.VISIBLE);
        value1Row.setVisibility(View.GONE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        value1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        focusInput = length1Input;
        focusInput.requestFocus();
        break;
      default:
        break;
    }

    // The answer spinner's unit list follows the variant's entry in variantUnits; replacing the
    // adapter resets its selection, which resetFields then sets to 3.
    answerSpinner.setAdapter(unitAdapter);
    ViewEffects.spin(equationButton, null);
  }

  /**
   * Zeroes the working values, returns every spinner to unit index 3 (the base unit calculate
   * converts through), empties the inputs, shows "-" and removes all errors.
   */
  private void resetFields() {
    length1Value = 0d;
    length2Value = 0d;
    value1Value = 0d;
    answerValue = 0d;

    length1Spinner.setSelection(3);
    length2Spinner.setSelection(3);
    value1Spinner.setSelection(3);
    answerSpinner.setSelection(3);

    length1Input.setText("");
    length2Input.setText("");
    value1Input.setText("");

    showResult(null);
    clearErrors();

    EditText focusInput;
    // Variant 0 hides the length1 row, so focus goes to length2; variants 1 and 2 start at
    // length1.
    if (variant != 0) {
      focusInput = length1Input;
    } else {
      focusInput = length2Input;
    }

    focusInput.requestFocus();
  }

  /**
   * A null answer shows "-" as the no-result marker, which afterTextChanged tests for.
   */
  private void showResult(Double answer) {
    if (answer != null) {
      // The text combines the variant's symbol, the selected answer unit's label and the value,
      // and is rendered as HTML.
      answerView.setText(Html.fromHtml(saveFormulaResult(variableSymbol,
          getSpinnerValue(answerSpinner), answer)));
      // Hides the keyboard and collapses the app bar so the result is in view.
      hideKeyboard(hostContext, length2Input);
      ((FormulaActivity) hostContext).appBar.setExpanded(false);
      clearErrors();
    } else {
      answerView.setText("-");
    }
  }

  /**
   * Per layout, setError(null) removes the message and setErrorEnabled(false) removes the space
   * reserved for it.
   */
  private void clearErrors() {
    length1Layout.setError(null);
    length2Layout.setError(null);
    value1Layout.setError(null);

    length1Layout.setErrorEnabled(false);
    length2Layout.setErrorEnabled(false);
    value1Layout.setErrorEnabled(false);
  }

  /**
   * The result is reset to "-" so an earlier answer is not left beside a rejected input;
   * answerValue itself is not changed here.
   */
  private void showInputError(Context context, TextInputLayout inputLayout, String message) {
    inputLayout.setError(message);
    inputLayout.requestFocus();
    showKeyboard(context, inputLayout);
    showResult(null);
  }

  /* OnEditorActionListener Implementation */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only Done calculates; returning false for NEXT lets the framework move focus to the next
    // field.
    switch (actionId) {
      case EditorInfo.IME_ACTION_DONE:
        calculate();
        return true;
      default:
        return false;
    }
  }

  /* TextWatcher Implementation */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {

    // Emptying a field focuses its layout, clears all errors and, if a result is on screen, sets
    // answerValue to 0 and shows "-".
    if (s.length() == 0) {
      TextInputLayout focusInput;
      if (s == length1Input.getEditableText()) {
        focusInput = length1Layout;
        focusInput.requestFocus();
      } else if (s == length2Input.getEditableText()) {
        focusInput = length2Layout;
        focusInput.requestFocus();
      } else if (s == value1Input.getEditableText()) {
        focusInput = value1Layout;
        focusInput.requestFocus();
      }
      clearErrors();

      // Blank text or "-" means no result is showing, so there is nothing to reset.
      if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
        answerValue = 0d;
        showResult(null);
      }
    } else if (s.length() >= getTieMaxLength()) {
      TextInputLayout errorLayout;
      if (s == length1Input.getEditableText()) {
        errorLayout = length1Layout;
      } else if (s == length2Input.getEditableText()) {
        errorLayout = length2Layout;
      } else if (s == value1Input.getEditableText()) {
        errorLayout = value1Layout;
      } else {
        return;
      }
      errorLayout.setError(getErrorMessage(2));
    } else {
      // A non-empty field under the limit clears errors on all three layouts, not only its own.
      clearErrors();
    }
  }

  /* IndexCallback Implementation */
  @Override
  public void onIndexSelected(int index) {
    // The index is taken as a variant number: 0 solves for P, 1 for l, 2 for N, the same order as
    // the tags built in onClick.
    variant = index;
    configureVariant();
    resetFields();
  }

  /* OnClickListener Implementation */
  @Override
  public void onClick(final View view) {
    // Each button's action runs from onAnimationEnd of the listener passed to ViewEffects.press, not
    // directly in this method. An unknown view id returns before ViewEffects.press is called.
    View animatedView;
    AnimatorListenerAdapter animListener;
    switch (view.getId()) {
      case R.id.imb_equation:
        animatedView = equationButton;
        animListener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Resources resources = hostContext.getResources();
            ArrayList<Tag> tags = new ArrayList<>();
            // Tags are built in variant index order, pairing each formula image with its quantity
            // name.
            for (int i = 0; i < variantImages.length; i++) {
              tags.add(new Tag(variantImages[i], resources.getString(variantNames[i])));
            }
            choiceListener.onItemsChanged(tags);
          }
        };
        break;
      case R.id.imb_copy:
        animatedView = copyButton;
        animListener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // copyResultIfValid receives both the displayed text and the stored answerValue.
            copyResultIfValid(hostContext, answerView, answerValue);
          }
        };
        break;
      case R.id.btn_calc:
        animatedView = calcButton;
        animListener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        };
        break;
      default:
        return;
    }
    ViewEffects.press(animatedView, animListener);
  }

  /* Spinner Selection Implementation */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // A unit change re-runs calculate when isAllButOneFilled accepts the three inputs, otherwise
    // the result resets to "-"; the hidden row's input is emptied by resetFields.
    if (isAllButOneFilled(new EditText[]{length1Input, length2Input, value1Input})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /* Fragment Interface Implementation */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // hostContext is set only here, and a host that is not an ItemsCallback stops with a
    // RuntimeException; other methods also cast hostContext to FormulaActivity.
    if (context instanceof ItemsCallback) {
      choiceListener = (ItemsCallback) context;
      hostContext = context;
    } else {
      throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu and the erase action are not invoked for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater
        .inflate(R.layout.fragment_f1d_polygon_perimeter_by_side, container, false);

    equationButton = view.findViewById(R.id.imb_equation);
    copyButton = view.findViewById(R.id.imb_copy);

    unknownLabel = view.findViewById(R.id.txv_unknown);
    answerView = view.findViewById(R.id.txv_answer);
    length1View = view.findViewById(R.id.txv_length_1);
    length2View = view.findViewById(R.id.txv_length_2);
    value1View = view.findViewById(R.id.txv_value_1);

    length1Row = view.findViewById(R.id.lnl_length_1);
    length2Row = view.findViewById(R.id.lnl_length_2);
    value1Row = view.findViewById(R.id.lnl_value_1);

    length1Input = view.findViewById(R.id.tie_length_1);
    length2Input = view.findViewById(R.id.tie_length_2);
    value1Input = view.findViewById(R.id.tie_value_1);

    length1Layout = view.findViewById(R.id.til_length_1);
    length2Layout = view.findViewById(R.id.til_length_2);
    value1Layout = view.findViewById(R.id.til_value_1);

    length1Spinner = view.findViewById(R.id.spn_length_1);
    length2Spinner = view.findViewById(R.id.spn_length_2);
    value1Spinner = view.findViewById(R.id.spn_value_1);

    answerSpinner = view.findViewById(R.id.spn_answer);

    calcButton = view.findViewById(R.id.btn_calc);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Row labels use indexes 0 to 2 of the variant arrays, so each row shows the symbol and name
    // of the variant that solves for it.
    length1View.setText(getResources().getString(variantSymbols[0]));
    length2View.setText(getResources().getString(variantSymbols[1]));
    value1View.setText(getResources().getString(variantSymbols[2]));

    length1Layout.setHint(getResources().getString(variantNames[0]));
    length2Layout.setHint(getResources().getString(variantNames[1]));
    value1Layout.setHint(getResources().getString(variantNames[2]));

    // Input unit spinners are set up once here; only the answer spinner's adapter changes with the
    // variant.
    length1Spinner.setAdapter(createUnitAdapter(variantUnits[0]));
    length2Spinner.setAdapter(createUnitAdapter(variantUnits[1]));
    value1Spinner.setAdapter(createUnitAdapter(variantUnits[2]));

    // This fragment is every listener; the callbacks tell their sources apart by view id or by
    // Editable identity.
    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);
    value1Input.setOnEditorActionListener(this);

    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);
    value1Input.addTextChangedListener(this);

    length1Spinner.setOnItemSelectedListener(this);
    length2Spinner.setOnItemSelectedListener(this);
    value1Spinner.setOnItemSelectedListener(this);
    answerSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  /**
   * Indexed by variant: 0 perimeter, 1 side, 2 number of sides.
   */
  public final int[] variantImages = {
      R.drawable.img_f1d_calc_polygon_perimeter_by_side_p,
      R.drawable.img_f1d_calc_polygon_perimeter_by_side_l,
      R.drawable.img_f1d_calc_polygon_perimeter_by_side_n
  };

  public final int[] variantNames = {
      R.string.var_length_perimeter,
      R.string.var_length_side,
      R.string.var_dimensionless_number_of_side
  };

  public final int[] variantSymbols = {
      R.string.var_length_symbol_p_big,
      R.string.var_length_symbol_l_big,
      R.string.var_dimensionless_symbol_n_small
  };

  /**
   * All three variants use the length unit list.
   */
  public final int[] variantUnits = {
      R.array.units_length,
      R.array.units_length,
      R.array.units_length
  };

  public ImageButton equationButton;
  public ImageButton copyButton;

  public TextView unknownLabel;
  public TextView answerView;

  public TextInputEditText length1Input;
  public TextInputEditText length2Input;
  public TextInputEditText value1Input;

  public TextInputLayout length1Layout;
  public TextInputLayout length2Layout;
  public TextInputLayout value1Layout;

  public Spinner length1Spinner;
  public Spinner length2Spinner;
  public Spinner value1Spinner;
  public Spinner answerSpinner;

  public Button calcButton;

  /**
   * Starts at 0, solving for the perimeter, until onIndexSelected changes it.
   */
  public int variant = 0;
  /**
   * Last result in the answer spinner's unit; 0 after a reset or after clearing a field while a
   * result is shown.
   */
  public Double answerValue;
  /**
   * Set by configureVariant and used by showResult to label the answer.
   */
  public String variableSymbol;

  /**
   * Host activity, set in onAttach and used for resources, input parsing and the keyboard.
   */
  public Context hostContext;
}
