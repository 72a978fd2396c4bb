/*
 * Runs a cylinder calculator screen that solves for one of volume, base diameter or height from
 * the other two, using V = π·d²·h/4. The mode field picks the unknown: updateMode hides that input
 * row and points the answer spinner at that quantity's units. calculate parses the visible inputs,
 * converts them to unit position 3, applies the formula, and converts the result into the answer
 * spinner's unit before showResult renders it. Recalculation is triggered by the calculate button,
 * the keyboard's Done action, and unit spinner changes. reset and clearErrors restore a blank
 * state after mode changes or the erase menu action.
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
import app.geometry.solid.PrismoidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Mode is pushed in through onIndexSelected, and the formula list is sent to the host activity
 * through the ItemsCallback captured in onAttach.
 */
public class CylinderVolumeByDiameterFragment
        extends CalculatorFragment
        implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Host activity saved in onAttach; later cast to FormulaActivity for the toolbar, header image
     * and app bar, so any other host fails with a ClassCastException.
     */
    public Context context;
    public ItemsCallback formulaListener;
    public PrismoidFormulas calculator;

    /**
     * Index of the unknown: 0 volume, 1 diameter, 2 height. It indexes the four parallel arrays
     * below, and updateMode and calculate switch on it.
     */
    public int mode = 0;
    /**
     * Each of these arrays is ordered volume, diameter, height, matching the mode values. Element
     * i of every array describes the same quantity.
     */
    public final int[] formulaImages = {
            R.drawable.img_f3d_calc_cylinder_volume_by_diameter_v,
            R.drawable.img_f3d_calc_cylinder_volume_by_diameter_d,
            R.drawable.img_f3d_calc_cylinder_volume_by_diameter_h
    };
    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_diameter_base,
            R.string.var_length_height
    };
    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_h_small
    };
    public final int[] unitIds = {
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length
    };
    /**
     * Adapter for the unknown's unit list, rebuilt by updateMode and set on answerSpinner.
     * unitSymbol is the matching symbol passed to the result formatter.
     */
    public SpinnerAdapter unitAdapter;
    public String unitSymbol;

    /**
     * Working values held in unit position 3 during calculate, except answerValue, which is in the
     * answer spinner's selected unit and is what the copy button uses.
     */
    public Double volumeValue;
    public Double length1Value;
    public Double length2Value;
    public Double answerValue;

    public ImageButton copyButton;
    public ImageButton equationButton;
    public TextView unitLabel;
    public TextView answerText;
    public TextView volumeText;
    public TextView length1Text;
    public TextView length2Text;

    public LinearLayout volumeRow;
    public LinearLayout length1Row;
    public LinearLayout length2Row;
    public TextInputEditText volumeInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputLayout volumeInputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;

    public Spinner volumeSpinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;

    public Button calcButton;


    ///////////////////////////
    // FRAGMENT LIFE CYCLES //
    /////////////////////////

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host must implement ItemsCallback, or attaching fails immediately instead of later
        // when the equation button is pressed.
        if (ctx instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) ctx;
        } else {
            throw new RuntimeException(
                    ctx.toString() + " Must implements OnFormulaChoiceListener()!"
            );
        }
        context = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without this call, onCreateOptionsMenu is not invoked and the erase action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(
                R.layout.fragment_f3d_cylinder_volume_by_diameter,
                container, false
        );
        // The view fields are only valid after this method runs. onViewCreated, updateMode and
        // reset all rely on them.
        equationButton = layout.findViewById(R.id.imb_equation);
        copyButton = layout.findViewById(R.id.imb_copy);
        unitLabel = layout.findViewById(R.id.txv_unknown);
        answerText = layout.findViewById(R.id.txv_answer);
        volumeText = layout.findViewById(R.id.txv_volume_1);
        length1Text = layout.findViewById(R.id.txv_length_1);
        length2Text = layout.findViewById(R.id.txv_length_2);

        volumeRow = layout.findViewById(R.id.lnl_volume_1);
        length1Row = layout.findViewById(R.id.lnl_length_1);
        length2Row = layout.findViewById(R.id.lnl_length_2);
        volumeInput = layout.findViewById(R.id.tie_volume_1);
        length1Input = layout.findViewById(R.id.tie_length_1);
        length2Input = layout.findViewById(R.id.tie_length_2);
        volumeInputLayout = layout.findViewById(R.id.til_volume_1);
        length1InputLayout = layout.findViewById(R.id.til_length_1);
        length2InputLayout = layout.findViewById(R.id.til_length_2);

        volumeSpinner = layout.findViewById(R.id.spn_volume_1);
        length1Spinner = layout.findViewById(R.id.spn_length_1);
        length2Spinner = layout.findViewById(R.id.spn_length_2);
        answerSpinner = layout.findViewById(R.id.spn_answer);

        calcButton = layout.findViewById(R.id.btn_calc);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater
    ) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled here; returning false for anything else lets the activity
        // process other items.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstance) {
        // Initial setup
        volumeText.setText(getResources().getString(symbolIds[0]));
        length1Text.setText(getResources().getString(symbolIds[1]));
        length2Text.setText(getResources().getString(symbolIds[2]));
        volumeInputLayout.setHint(getResources().getString(labelIds[0]));
        length1InputLayout.setHint(getResources().getString(labelIds[1]));
        length2InputLayout.setHint(getResources().getString(labelIds[2]));
        volumeSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitIds[2]));

        // One instance handles all clicks, editor actions, text changes and spinner selections;
        // each handler tells sources apart by view id or by Editable identity.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        // Runs after onViewCreated, so the views exist. updateMode must come before reset, because
        // reset moves focus based on the layout that updateMode sets up.
        super.onActivityCreated(savedInstance);

        // Fragment settings
        final String formulaTitle = getResources().getString(R.string.geometry_cylinder);
        ((FormulaActivity) context).collapsingToolbar.setTitle(formulaTitle);

        // Image load
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f3d_cylinder_volume_by_diameter_v
        );

        // Formula calculator
        calculator = new PrismoidFormulas(context);
        // Apply default calculation mode
        updateMode();

        // Initial value cleanup
        reset();
    }


    ////////////////////////
    // SPINNERS HANDLER //
    //////////////////////

    @Override
    public void onItemSelected(AdapterView<?> parent, View layout, int index, long id) {
        // A unit change on any spinner, including the answer spinner, recomputes the result in the
        // new unit when the base-class isAllButOneFilled check passes for the three inputs.
        // Otherwise "-" is shown.
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, volumeInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { /*Unused function*/ }


    ////////////////////
    // USER HANDLER //
    //////////////////

    @Override
    public void onIndexSelected(int selected) {
        // Switching the unknown also clears every input and result, so values typed for the
        // previous mode are not reused.
        mode = selected;
        updateMode();
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each button first plays the ViewEffects press animation, and its action runs only when
        // the animation ends.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Send the formula list to the listener
                        Resources r = context.getResources();
                        // Builds one Tag per mode, pairing formula image i with label i. The lists
                        // therefore need the same length.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < formulaImages.length; i++) {
                            items.add(new Tag(formulaImages[i], r.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }

                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hands over answerValue, which is zeroed by reset and by clearing an
                        // input, together with the displayed text, so the base class can decide
                        // whether there is anything to copy.
                        copyResultIfValid(context, answerText, answerValue);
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // updateMode gives Done only to the last visible input, so finishing that field runs the
        // calculation. Other actions return false and keep the default handling, such as moving to
        // the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }


    ///////////////////////////
    // TEXT CHANGE HANDLER //
    /////////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /*Unused function*/ }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { /*Unused function*/ }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field takes focus, and its error is cleared.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                volumeInputLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            }

            clearErrors();
            // If a result is on screen, it is replaced by "-" and answerValue is zeroed, so a
            // result that no longer matches the inputs cannot be copied.
            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                answerValue = 0d;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText()) {
                volumeInputLayout.setError(getErrorMessage(2));
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.setError(getErrorMessage(2));
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.setError(getErrorMessage(2));
            }
        } else {
            // Any other length means the text is back within range, so earlier errors on all three
            // layouts are removed.
            clearErrors();
        }
    }


    //////////////////////
    // CALCULATE BLOCK //
    ////////////////////

    /**
     * Update the equation image and the input fields for the selected calculation mode.
     */
    public final void updateMode() {
        Resources r = context.getResources();
        // Each case hides the unknown's row and sets the keyboard actions: the first visible input
        // gets Next and the second gets Done, which onEditorAction treats as a calculate request.
        // Modes outside 0–2 match no case and keep the previous adapter.
        switch (mode) {

            // Volume
            case 0:
                equationButton.setImageResource(formulaImages[mode]);
                unitLabel.setText(r.getString(labelIds[mode]));
                unitSymbol = r.getString(symbolIds[mode]);
                unitAdapter = createUnitAdapter(unitIds[mode]);
                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;

            // Length 1
            case 1:
                equationButton.setImageResource(formulaImages[mode]);
                unitLabel.setText(r.getString(labelIds[mode]));
                unitSymbol = r.getString(symbolIds[mode]);
                unitAdapter = createUnitAdapter(unitIds[mode]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;

            // Length 2
            case 2:
                equationButton.setImageResource(formulaImages[mode]);
                unitLabel.setText(r.getString(labelIds[mode]));
                unitSymbol = r.getString(symbolIds[mode]);
                unitAdapter = createUnitAdapter(unitIds[mode]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        // The answer unit list is replaced on every mode change, so its selection is not
        // meaningful until reset sets it to position 3.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Validate the data and run the selected calculation.
     */
    public final void calculate() {
        // Each case parses and converts the inputs in order and stops at the first failure,
        // showing that field's error. It computes only when all inputs are valid.
        switch (mode) {

            // Volume
            case 0:
                try {
                    // parseInput failures surface as NumberFormatException or
                    // NullPointerException. The exception message becomes the error text under
                    // this field.
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1InputLayout, e.getMessage());
                    return;
                }

                try {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2InputLayout, e.getMessage());
                    return;
                }

                // V = π·d²·h/4 on values already in unit position 3. Example: d = 2 and h = 3 give
                // π·4·3/4 = 3π ≈ 9.42, which is then converted into the answer spinner's volume
                // unit.
                volumeValue = calculator.getPi() * length1Value * length1Value * length2Value / 4.0;
                answerValue = UnitConverter.convertVolume(volumeValue, 3,
                        answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;

            // Diameter
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeInputLayout, e.getMessage());
                    return;
                }

                try {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2InputLayout, e.getMessage());
                    return;
                }

                try {
                    // The height is a divisor
                    if (length2Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // d = √(4V/(π·h)). Example: V = 3π and h = 3 give √(12π/3π) = √4 = 2.
                    length1Value = Math.sqrt(volumeValue * 4.0 / (calculator.getPi() * length2Value));
                    answerValue = UnitConverter.convertLength(length1Value, 3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, length2InputLayout, e.getMessage());
                    return;
                }
                showResult(answerValue);
                break;

            // Height
            case 2:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeInputLayout, e.getMessage());
                    return;
                }

                try {
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1InputLayout, e.getMessage());
                    return;
                }

                try {
                    // The diameter is a divisor
                    if (length1Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // h = 4V/(π·d²). Example: V = 3π and d = 2 give 12π/4π = 3.
                    length2Value = volumeValue * 4.0 / (calculator.getPi() * length1Value * length1Value);
                    answerValue = UnitConverter.convertLength(length2Value, 3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, length1InputLayout, e.getMessage());
                    return;
                }
                showResult(answerValue);
                break;

        }
    }

    /**
     * Show the final value, or "-" when there is none.
     *
     * @param answer Value to show.
     */
    public final void showResult(Double answer) {
        // A value is formatted by the base class with the unknown's symbol and the selected answer
        // unit text, then rendered as HTML.
        if (answer != null) {
            answerText.setText(Html.fromHtml(
                    saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), answer)
            ));
            // After a successful result the keyboard is hidden, the app bar collapses so the
            // answer is visible, and stale field errors are removed.
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            // "-" is the placeholder for "no result", which afterTextChanged compares against.
            answerText.setText("-");
        }
    }


    ///////////////////
    // OTHER BLOCK //
    /////////////////

    /**
     * Reset all values used in calculations.
     */
    public final void reset() {
        // Values return to zero and every spinner to position 3, the same unit position calculate
        // converts through.
        volumeValue = 0d;
        length1Value = 0d;
        length2Value = 0d;
        answerValue = 0d;
        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Clearing each input also fires afterTextChanged for that field, which focuses it and
        // clears errors. The focus call at the end therefore decides where focus finally lands.
        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();
        (mode == 0 ? length1Input : volumeInput).requestFocus();
    }

    /**
     * Clear all errors found.
     */
    public final void clearErrors() {
        volumeInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        // Turning error display off after clearing the text also removes the space the error line
        // occupied under each field.
        volumeInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Show an error message.
     *
     * @param ctx          Context for keyboard show.
     * @param errorLayout  View that show the error message.
     * @param errorMessage Error message to show.
     */
    public final void showError(Context ctx, TextInputLayout errorLayout, String errorMessage) {
        // The failing field gets focus and the keyboard so the user can correct it, and any
        // earlier result is replaced by "-".
        errorLayout.setError(errorMessage);
        errorLayout.requestFocus();
        showKeyboard(ctx, errorLayout);
        showResult(null);
    }

}
