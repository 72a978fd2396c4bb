/*
 * Drives a calculator screen for a trapezoid's area, midsegment and height, which are tied by area
 * = midsegment × height; a mode from 0 to 2 picks which of the three is unknown. Android calls
 * onAttach, onCreateView and onViewCreated before onActivityCreated, so the host context and views
 * are bound before setupMode hides the unknown's input row and resetInputs clears state. Typing,
 * the keyboard's done action, spinner changes and the calculate button all lead to calculate(). It
 * converts each visible input to the unit at spinner position 3, solves for the unknown, converts
 * the answer to the answer spinner's unit and hands it to showResult.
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
import app.geometry.formulas.RatioCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The host must be a FormulaActivity that also implements ItemsCallback, because hostContext is
 * cast to FormulaActivity for the toolbar, header image and app bar. The fragment registers itself
 * as the listener for its own buttons, editors, text fields and spinners.
 */
public class TrapezoidMidsegmentFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // region Fields Declaration
    public Context hostContext;
    /**
     * Host captured in onAttach; it receives the list of formula diagrams when the equation button
     * is pressed.
     */
    public ItemsCallback modeListener;
    /**
     * Created in onActivityCreated; used in mode 1 only for an error string, and in mode 2 for the
     * division.
     */
    public RatioCalc calculator;
    /**
     * Unit adapter for the current unknown, rebuilt by setupMode and installed on answerSpinner.
     */
    public SpinnerAdapter unitAdapter;

    // Visual Elements
    public LinearLayout areaRow, length1Row, length2Row;
    public ImageButton equationButton, copyButton;
    public TextView
            unknownLabel, answerView,
            area1Label, length1Label, length2Label;
    public TextInputEditText
            areaInput, length1Input, length2Input;
    public TextInputLayout
            areaLayout, length1Layout, length2Layout;
    public Spinner
            areaSpinner, length1Spinner, length2Spinner, answerSpinner;
    public Button calcButton;

    // Formula Data
    public int mode = 0;
    /**
     * Values held in the unit at spinner position 3 after parsing, except resultValue, which is in
     * the answer spinner's unit; resetInputs sets all four to 0.
     */
    public Double
            areaValue, midsegmentValue, heightValue, resultValue;
    /**
     * The four arrays are parallel: index 0 is the area, 1 the midsegment and 2 the height, and
     * the same index is the mode value that makes that variable the unknown. unitArrays uses the
     * area unit list for index 0 and the length list for the others.
     */
    public final int[]
            diagramImages = {
            R.drawable.img_f2d_calc_trapezoid_area_by_midsegment_a,
            R.drawable.img_f2d_calc_trapezoid_area_by_midsegment_m,
            R.drawable.img_f2d_calc_trapezoid_area_by_midsegment_h,
    },
            variableLabels = {
                    R.string.var_area,
                    R.string.var_length_midsegment,
                    R.string.var_length_height,
            },
            variableSymbols = {
                    R.string.var_area_symbol_a_big,
                    R.string.var_length_symbol_m_small,
                    R.string.var_length_symbol_h_small,

            },
            unitArrays = {
                    R.array.units_area,
                    R.array.units_length,
                    R.array.units_length,
            };
    /**
     * Holds the unknown's symbol from variableSymbols, not a unit, and is passed to
     * saveFormulaResult when a result is shown.
     */
    public String unitSymbol;
    // endregion


    // region Fragment Actions Implementations
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the toolbar.
        FormulaActivity activity = (FormulaActivity) hostContext;
        String s = getString(R.string.geometry_trapezoid);
        activity.collapsingToolbar.setTitle(s);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f2d_trapezoid_area_by_midsegment_a);

        // Initialize a new RatioCalc object
        calculator = new RatioCalc(hostContext);
        // Setup the fragment.
        setupMode();
        // setupMode runs first so the answer spinner has the unknown's adapter before resetInputs
        // selects position 3 in it and clears the fields.
        resetInputs();
    }

    /**
     * Stores the host both as a Context and as the ItemsCallback, so a host without ItemsCallback
     * fails here with a RuntimeException rather than later on a button press.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
        modeListener = (ItemsCallback) context;
        hostContext = context;
    }

    /**
     * Enabling the options menu is what lets the erase action from menu_formula reach
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this add items to the action bar if it is present.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only inflates the layout and looks up views. Listeners and texts are attached in
     * onViewCreated, and mode setup happens in onActivityCreated, so nothing here depends on mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_f2d_trapezoid_area_by_midsegment, container, false);

        // SEARCH FOR VIEWS BY FIND VIEW BY ID
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        area1Label = view.findViewById(R.id.txv_area_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);

        areaRow = view.findViewById(R.id.lnl_area_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);

        areaInput = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);

        areaLayout = view.findViewById(R.id.til_area_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);

        areaSpinner = view.findViewById(R.id.spn_area_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    /**
     * Erase clears every input and the answer; other items return false so the activity or other
     * fragments can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetInputs();
            return true;
        }
        return false;
    }

    /**
     * Labels take symbols and hints take full names, both by fixed array index rather than by
     * mode, because all three rows always exist and only their visibility changes per mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Set UI strings
        ViewUtils.setText(getResources(), variableSymbols[0], area1Label);
        ViewUtils.setText(getResources(), variableSymbols[1], length1Label);
        ViewUtils.setText(getResources(), variableSymbols[2], length2Label);

        ViewUtils.setHint(getResources(), variableLabels[0], areaLayout);
        ViewUtils.setHint(getResources(), variableLabels[1], length1Layout);
        ViewUtils.setHint(getResources(), variableLabels[2], length2Layout);

        // SET SPINNER ADAPTERS
        areaSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrays[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrays[2]));

        // SET CLICK LISTENERS
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // END CLICK LISTENERS

        // SET EDIT TEXT ACTIONS LISTENERS
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // END EDIT TEXT ACTIONS LISTENERS

        // SET EDIT TEXT LISTENERS
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        // END EDIT TEXT LISTENERS

        // SET SPINNER ITEM LISTENERS
        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        // END SPINNER ITEM LISTENERS
        calcButton.setOnClickListener(this);
    }
    // endregion


    // region Edit Text Listeners Implementations
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Finds the edited field by comparing this Editable's identity with each input's editable
     * text. Text at or over getTieMaxLength puts error message 2 on that field only, while shorter
     * text clears errors on all three fields. Emptying a field moves focus to its layout, clears
     * errors and, if an answer is shown, blanks it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == areaInput.getEditableText()) {
                    areaLayout.setError(getErrorMessage(2));
                } else if (s == length1Input.getEditableText()) {
                    length1Layout.setError(getErrorMessage(2));
                } else if (s == length2Input.getEditableText()) {
                    length2Layout.setError(getErrorMessage(2));
                }
            } else clearErrors();
        } else {
            if (s == areaInput.getEditableText()) {
                areaLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1Layout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2Layout.requestFocus();
            }
            clearErrors();
            // The "-" check skips the reset when the answer already shows the placeholder that
            // showResult(null) sets.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                resultValue = 0d; // Prevents copying on erase.
                showResult(null);
            }
        }
    }// endregion


    // region Click Listeners Implementations
    @Override
    public void onClick(final View view) {
        // The following code uses Anonymous classes to listen for
        // the animation to finish and run the button's action
        // once it is complete.
        AnimatorListenerAdapter actionAfterAnimation;
        // Each action runs in onAnimationEnd of the listener handed to ViewEffects.press. The
        // copy, the formula list or the calculation therefore happens once the press animation
        // finishes, not at the tap itself.
        switch (view.getId()) {
            case R.id.imb_copy:
                actionAfterAnimation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // resultValue is read at animation end, so a value zeroed in the meantime
                        // by afterTextChanged or resetInputs is the one passed.
                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                };
                ViewEffects.press(copyButton, actionAfterAnimation);
                break;
            case R.id.imb_equation:
                actionAfterAnimation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Create a list of formulas drawables and titles.
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per formula, pairing diagramImages[i] with the name in
                        // variableLabels[i], so list positions line up with mode values 0 to 2.
                        for (int i = 0; i < diagramImages.length; i++) {
                            items.add(new Tag(diagramImages[i], resources.getString(variableLabels[i])));
                        }
                        // Send it to activity to be shown on a modal bottom sheet dialog.
                        modeListener.onItemsChanged(items);
                    }
                };
                ViewEffects.press(equationButton, actionAfterAnimation);
                break;
            case R.id.btn_calc:
                actionAfterAnimation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                ViewEffects.press(calcButton, actionAfterAnimation);
                break;
        }
    }
    // endregion


    // region Editor Action Listeners Implementations
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // setupMode gives IME_ACTION_DONE to the last visible field, so pressing done there
        // calculates. Other actions such as next return false and keep the default focus handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }
    // endregion


    // region Item Selected Listeners Implementations
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // resetInputs empties the hidden row's field on each mode change, and a gone view can't be
        // edited, so this holds when both visible fields have text. A unit change then
        // recalculates at once; otherwise the answer is blanked.
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, areaInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }// endregion


    // region Specific Methods
    @Override
    public void onIndexSelected(int index) {
        // The order matters: setupMode swaps the visible rows and the answer adapter, then
        // resetInputs clears the values left over from the previous mode.
        mode = index;
        setupMode();
        resetInputs();
    }

    /**
     * Case 0 hides the area row, case 1 the midsegment row and case 2 the height row. Each case
     * sets the diagram, unknown label, symbol and answer adapter, and chains the visible fields
     * with next then done so the keyboard's done action triggers calculate. A mode outside 0 to 2
     * changes none of these but still reinstalls the previous adapter.
     */
    public final void setupMode() {
        Resources res = hostContext.getResources();
        switch (mode) {
            case 0: // a
                equationButton.setImageResource(diagramImages[0]);
                unknownLabel.setText(res.getString(variableLabels[0]));
                unitSymbol = res.getString(variableSymbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);

                areaRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                // Set the keyboard actions; "done" on the last field calculates the formula.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
                break;
            case 1: // m
                equationButton.setImageResource(diagramImages[1]);
                unknownLabel.setText(res.getString(variableLabels[1]));
                unitSymbol = res.getString(variableSymbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);

                areaRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                // Set the keyboard actions; "done" on the last field calculates the formula.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 2: // h
                equationButton.setImageResource(diagramImages[2]);
                unknownLabel.setText(res.getString(variableLabels[2]));
                unitSymbol = res.getString(variableSymbols[2]);
                unitAdapter = createUnitAdapter(unitArrays[2]);

                areaRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                // Set the keyboard actions; "done" on the last field calculates the formula.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }
        // Needed because the unknown switches between an area and a length, which use different
        // unit lists.
        answerSpinner.setAdapter(unitAdapter); // Refreshes spinner with new content
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Position 3 is the same spinner position calculate converts through, so every spinner starts
     * on that unit. Each setText("") fires afterTextChanged, which moves focus and clears errors;
     * the final requestFocus then picks the first visible field for the mode.
     */
    public final void resetInputs() {
        areaValue = midsegmentValue = heightValue = resultValue = 0d;
        // Reset spinners position
        areaSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Reset text the fields and bottom Layout
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        // Reset all errors.
        clearErrors();
        // Requests focus depending on formula mode.
        if (mode == 0) length1Input.requestFocus();
        else areaInput.requestFocus();
    }

    /**
     * Each parse step converts its input to spinner position 3 before the formula runs, so the
     * multiply or divide works on one unit system; the answer is then converted from position 3 to
     * the answer spinner's unit. On a parse failure, showInputError marks that field and break
     * leaves the switch, skipping later fields and the result. Example in mode 1: area 20 and
     * height 4 give a midsegment of 20 / 4 = 5.
     */
    public final void calculate() {
        switch (mode) {
            case 0: // a
                try {
                    // Parse input and convert to the base unit
                    midsegmentValue = UnitConverter.parseInput(hostContext, length1Input);
                    midsegmentValue = UnitConverter.convertLength(midsegmentValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, length1Layout, n.getMessage());
                    break;
                }
                try {
                    // Parse input and convert to the base unit
                    heightValue = UnitConverter.parseInput(hostContext, length2Input);
                    heightValue = UnitConverter.convertLength(heightValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, length2Layout, n.getMessage());
                    break;
                }
                // Calculate area
                areaValue = midsegmentValue * heightValue;
                // Convert to wanted unit and show result
                resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            case 1: // m
                try {
                    // Parse input and convert to the base unit
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, areaLayout, n.getMessage());
                    break;
                }
                try {
                    // Parse input and convert to the base unit
                    heightValue = UnitConverter.parseInput(hostContext, length2Input);
                    heightValue = UnitConverter.convertLength(heightValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, length2Layout, n.getMessage());
                    break;
                }
                try {
                    // Calculate midsegment
                    if (heightValue == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    midsegmentValue = areaValue / heightValue;
                    // Convert to wanted unit
                    resultValue = UnitConverter.convertLength(midsegmentValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException n) {
                    showInputError(hostContext, length2Layout, n.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
            case 2: // h
                try {
                    // Parse input and convert to the base unit
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, areaLayout, n.getMessage());
                    break;
                }
                try {
                    // Parse input and convert to the base unit
                    midsegmentValue = UnitConverter.parseInput(hostContext, length1Input);
                    midsegmentValue = UnitConverter.convertLength(midsegmentValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException n) {
                    showInputError(hostContext, length1Layout, n.getMessage());
                    break;
                }
                try {
                    // Calculate height
                    heightValue = calculator.divideByValue(areaValue, midsegmentValue);
                    // Convert to wanted unit
                    resultValue = UnitConverter.convertLength(heightValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException n) {
                    showInputError(hostContext, length1Layout, n.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
        }
    }

    /**
     * A null result shows the "-" placeholder. Any other value is formatted by saveFormulaResult
     * with the unknown's symbol and the answer spinner's value and rendered as HTML; then the
     * keyboard is hidden, the app bar collapsed and all field errors cleared.
     */
    public final void showResult(Double result) {
        if (result != null) {
            String text = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result.doubleValue());
            answerView.setText(Html.fromHtml(text));
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Runs on all three layouts whatever the mode, so errors left on a hidden row are cleared too.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Marks one field, focuses it and opens the keyboard on it, then replaces any shown answer
     * with "-" so a stale result isn't left beside the error; resultValue itself is left
     * unchanged.
     */
    public final void showInputError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    // endregion
}
