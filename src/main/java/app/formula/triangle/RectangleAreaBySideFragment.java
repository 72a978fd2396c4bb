/*
 * Builds a rectangle calculator screen that solves for one of three quantities (an area and two
 * lengths) from the other two, with a unit spinner per input and one for the answer. formulaType
 * picks the unknown: updateInputs hides that input's row and sets the answer units, and calculate
 * reads the visible inputs. Those values are converted to the reference unit, combined, and
 * converted to the answer unit before showResult prints them. The host must implement
 * ItemsCallback and be a FormulaActivity. calculate runs from the button, the keyboard's done
 * action, or a spinner change.
 */
package app.formula.triangle;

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
import app.geometry.formulas.QuotientCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * onAttach throws if the host is not an ItemsCallback, and later steps cast hostContext to
 * FormulaActivity, so any other host fails with a ClassCastException.
 */
public class RectangleAreaBySideFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {

    public Context hostContext;
    public ItemsCallback formulaChoiceListener;

    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public TextView area1Label, answerView,
                     area1Text, length1Text, length2Text;
    public TextInputEditText area1Input, length1Input, length2Input;
    public TextInputLayout area1InputLayout, length1InputLayout, length2InputLayout;
    public Spinner area1Spinner, length1Spinner, length2Spinner, answerSpinner;
    public LinearLayout area1Layout, length1Layout, length2Layout;

    /**
     * Holds the units for the unknown quantity: area units when formulaType is 0, length units
     * otherwise. Only updateInputs reassigns it, and the answer spinner uses it.
     */
    public SpinnerAdapter unitsAdapter;
    /**
     * Created in onActivityCreated. calculate reads it for the divide-by-zero message and the case
     * 2 quotient, so it must exist before any calculation.
     */
    public QuotientCalc calculator;

    /**
     * Index of the unknown quantity, 0, 1 or 2, used with the four parallel arrays below. It
     * changes only through onIndexSelected.
     */
    public int formulaType = 0;
    /**
     * Symbol of the unknown quantity. showResult passes it with the answer unit and the value to
     * saveFormulaResult.
     */
    public String unitSymbol;
    /**
     * After a successful calculate, the three input values are in the reference unit and
     * resultValue is in the answer spinner's unit. resetInputs sets all four to 0.0.
     */
    public Double areaValue, length1Value, length2Value, resultValue;


    /**
     * The four arrays are parallel: index i describes quantity i, and the same index is the
     * formulaType that solves for it. They must keep the same length and order, because the
     * equation picker builds one Tag per figureImages entry from the matching variableNames entry.
     */
    public final int[] figureImages = new int[] {
            R.drawable.img_f2d_calc_rectangle_area_by_side_a,
            R.drawable.img_f2d_calc_rectangle_area_by_side_b,
            R.drawable.img_f2d_calc_rectangle_area_by_side_h
    };

    public final int[] variableNames = new int[] {
            R.string.var_area,
            R.string.var_length_base,
            R.string.var_length_height
    };

    public final int[] variableSymbols = new int[] {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small
    };

    /**
     * Index 0 uses area units and indexes 1 and 2 use length units. calculate therefore converts
     * area1Input with convertArea and both length inputs with convertLength.
     */
    public final int[] unitArrays = new int[] {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The listener receives the list of formula choices built when the equation button's press
        // animation ends.
        if (context instanceof ItemsCallback) formulaChoiceListener = (ItemsCallback) context;
        else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        this.hostContext = context;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only the erase item is handled here. Returning false for any other item lets other handlers
     * process it.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetInputs();
            return true;
        }
        return false;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are only looked up here, and listeners and adapters are attached in
        // onViewCreated. No other field is ready until onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_f2d_rectangle_area_by_side,
                container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        area1Label = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        area1Text = rootView.findViewById(R.id.txv_area_1);
        length1Text = rootView.findViewById(R.id.txv_length_1);
        length2Text = rootView.findViewById(R.id.txv_length_2);
        area1Layout = rootView.findViewById(R.id.lnl_area_1);
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        area1Input = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        area1InputLayout = rootView.findViewById(R.id.til_area_1);
        length1InputLayout = rootView.findViewById(R.id.til_length_1);
        length2InputLayout = rootView.findViewById(R.id.til_length_2);
        area1Spinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), variableSymbols[0], area1Text);
        ViewUtils.setText(getResources(), variableSymbols[1], length1Text);
        ViewUtils.setText(getResources(), variableSymbols[2], length2Text);
        ViewUtils.setHint(getResources(), variableNames[0], area1InputLayout);
        ViewUtils.setHint(getResources(), variableNames[1], length1InputLayout);
        ViewUtils.setHint(getResources(), variableNames[2], length2InputLayout);

        // Each input spinner gets its own adapter from its row's unit array, so later changes to
        // unitsAdapter for the answer spinner do not affect them.
        area1Spinner.setAdapter(createUnitAdapter(unitArrays[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrays[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrays[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        // One TextWatcher serves all three inputs. afterTextChanged compares the Editable with
        // each input's getEditableText to find which input changed.
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner shares the item listener, so changing the answer unit also
        // recalculates when the inputs allow it.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(
                getString(R.string.geometry_rectangle));
        ((FormulaActivity) hostContext).headerImage
                .setImageResource(R.drawable.img_f2d_rectangle_area_by_side_a);

        // The order matters here. updateInputs gives answerSpinner its adapter before resetInputs
        // calls setSelection(3) on it, and it also sets which input resetInputs focuses.
        calculator = new QuotientCalc(hostContext);
        updateInputs();
        resetInputs();
    }

    /**
     * Sets up the screen for formulaType. The unknown's row is hidden, its name becomes the answer
     * label, and the keyboard actions are set so the first visible input shows next, the last
     * shows done, and the hidden one has none. A formulaType outside 0 to 2 matches no case and
     * leaves every row as it was.
     */
    private void updateInputs() {
        Resources resources = hostContext.getResources();

        switch (formulaType) {
            case 0: equationButton.setImageResource(figureImages[0]);
                area1Label.setText(resources.getString(variableNames[0]));
                unitSymbol = resources.getString(variableSymbols[0]);
                unitsAdapter = createUnitAdapter(unitArrays[0]);
                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;

            case 1: equationButton.setImageResource(figureImages[1]);
                area1Label.setText(resources.getString(variableNames[1]));
                unitSymbol = resources.getString(variableSymbols[1]);
                unitsAdapter = createUnitAdapter(unitArrays[1]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                area1Input.requestFocus();
                break;

            case 2: equationButton.setImageResource(figureImages[2]);
                area1Label.setText(resources.getString(variableNames[2]));
                unitSymbol = resources.getString(variableSymbols[2]);
                unitsAdapter = createUnitAdapter(unitArrays[2]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                area1Input.requestFocus();
                break;
        }

        // Replacing the adapter changes the answer units, for example from area units to length
        // units when switching from type 0 to type 1.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    // Unit position 3 is the reference unit used for every conversion
    private void calculate() {
        // Each input step catches its own parse or conversion failure, shows the error on that
        // input's layout, and breaks out of the switch. Only the first bad input is reported, and
        // no result is computed.
        switch (formulaType) {
            case 0:
                try {
                    length1Value = UnitConverter.parseInput(hostContext, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, length1InputLayout, iaExc.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(hostContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, length2InputLayout, iaExc.getMessage());
                    break;
                }
                // Both lengths are in the reference unit, so their product is an area in the
                // reference area unit. For example, 3 and 4 give 12, which is then converted to
                // the answer spinner's unit.
                areaValue = length1Value * length2Value;
                resultValue = UnitConverter.convertArea(areaValue, 3,
                        answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;

            case 1:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, area1Input);
                    areaValue = UnitConverter.convertArea(areaValue,
                            area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, area1InputLayout, iaExc.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(hostContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, length2InputLayout, iaExc.getMessage());
                    break;
                }
                // A double division by zero yields Infinity or NaN rather than throwing, so the
                // zero check raises the ArithmeticException itself. The error shows on
                // length2InputLayout. For example, an area of 12 and a length of 4 give 3, while a
                // length of 0 shows the error.
                try {
                    double area = areaValue;
                    double length = length2Value;
                    if (length == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    length1Value = area / length;
                    resultValue = UnitConverter.convertLength(length1Value, 3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ariExc) {
                    showInputError(hostContext, length2InputLayout, ariExc.getMessage());
                    break;
                }
                showResult(resultValue);
                break;

            case 2:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, area1Input);
                    areaValue = UnitConverter.convertArea(areaValue,
                            area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, area1InputLayout, iaExc.getMessage());
                    break;
                }
                try {
                    length1Value = UnitConverter.parseInput(hostContext, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, length1InputLayout, iaExc.getMessage());
                    break;
                }
                try {
                    // The reference-unit area and first length go to QuotientCalc, and its return
                    // value is taken as the second length. Every failure from this step is shown
                    // on length1InputLayout, the divisor's input.
                    length2Value = calculator.plainQuotient(areaValue, length1Value);
                    resultValue = UnitConverter.convertLength(length2Value, 3,
                            answerSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException iaExc) {
                    showInputError(hostContext, length1InputLayout, iaExc.getMessage());
                    break;
                } catch (ArithmeticException ariExc) {
                    showInputError(hostContext, length1InputLayout, ariExc.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
        }
    }

    /**
     * A null value replaces the answer with "-" and leaves the errors and keyboard as they are. A
     * real value is formatted as HTML by saveFormulaResult, collapses the app bar, hides the
     * keyboard and clears all input errors.
     */
    private void showResult(Double value) {
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerSpinner), value.doubleValue())));
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else answerView.setText("-");
    }

    /**
     * Restores a blank state: stored numbers become 0.0, inputs are emptied, and the answer shows
     * "-". Focus goes to the first visible input, which is length1Input for type 0 and area1Input
     * otherwise.
     */
    private void resetInputs() {
        areaValue = 0.0;
        length1Value = 0.0;
        length2Value = 0.0;
        resultValue = 0.0;

        // Select the default unit in every spinner
        area1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        area1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        (formulaType == 0 ? length1Input : area1Input).requestFocus();
    }

    /**
     * Errors are cleared on all three layouts at once, so clearing after one input changes also
     * removes an error shown on another.
     */
    private void clearErrors() {
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        area1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Focuses the failing field and opens the keyboard so the user can correct it.
     * showResult(null) replaces any earlier answer with "-", so no stale result stays beside an
     * error.
     */
    private void showInputError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

    /**
     * Switching the unknown rebuilds the rows and answer units first, and then resetInputs clears
     * values that were entered for the previous layout.
     */
    @Override public void onIndexSelected(int index) {
        formulaType = index;
        updateInputs();
        resetInputs();
    }

    @Override public void onClick(View v) {
        // Each action runs in the press animation's onAnimationEnd, so it happens after the
        // animation rather than at the moment of the click. Unknown view ids return without doing
        // anything.
        switch (v.getId()) {
            default: return;

            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < figureImages.length; i++) {
                            // Tag i pairs the figure for quantity i with its name, so the position
                            // of a choice matches the formulaType index passed to onIndexSelected.
                            items.add(new Tag(figureImages[i], resources.getString(variableNames[i])));
                        }
                        formulaChoiceListener.onItemsChanged(items);
                    }
                });

                return;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The answer text and resultValue are both handed to copyResultIfValid,
                        // which decides whether anything is copied.
                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                });

                return;

            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                return;
        }
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // updateInputs gives the done action only to the last visible input, so only that field
        // triggers a calculation. Returning false for the next action keeps the keyboard's default
        // behaviour of moving focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override public void afterTextChanged(Editable s) {
        // Emptying an input focuses its layout, clears all errors, and withdraws a displayed
        // answer. The answer is withdrawn only when it is neither blank nor "-", and resultValue
        // is then set to 0.0.
        if (s.length() <= 0) {
            TextInputLayout thisLayout = null;

            if (s == area1Input.getEditableText()) thisLayout = area1InputLayout;
            else if (s == length1Input.getEditableText()) thisLayout = length1InputLayout;
            else if (s == length2Input.getEditableText()) thisLayout = length2InputLayout;
            if (thisLayout != null) thisLayout.requestFocus();

            clearErrors();
            if (!(ViewUtils.isEmpty(answerView) || answerView.getText().equals("-"))) {
                resultValue = 0.0;
                showResult(null);
            }

        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout thisLayout = null;
            if (s == area1Input.getEditableText()) thisLayout = area1InputLayout;
            else if (s == length1Input.getEditableText()) thisLayout = length1InputLayout;
            else if (s == length2Input.getEditableText()) thisLayout = length2InputLayout;
            if (thisLayout != null) thisLayout.setError(getErrorMessage(2));

        } else clearErrors();
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner changes recalculate only when isAllButOneFilled accepts the three inputs.
        // Otherwise the answer is replaced by "-".
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, area1Input})) { calculate();
        } else { showResult(null); }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) { }
}
