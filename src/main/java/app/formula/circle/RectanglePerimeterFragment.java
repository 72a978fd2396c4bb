/*
 * Solves the rectangle perimeter relation p = 2(b + h) for the unknown the user picks: perimeter,
 * base or height. The other two values come from text inputs, each with its own unit spinner. The
 * host picks the unknown through onIndexSelected, which stores it in mode, reshapes the form with
 * updateInputs and clears it with reset. A calculation runs from the calculate button after its
 * press animation, from the keyboard's done action, or from a spinner change when
 * isAllButOneFilled accepts the inputs. Each known input is converted to the unit at spinner
 * position 3, combined there, and the answer is converted back to the answer spinner's unit;
 * showResult and showError then manage the label, focus, keyboard and app bar.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.InscribedCircleCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * Acts as its own listener for clicks, spinner selections, host index callbacks, editor actions
 * and text edits, so every view wired in onViewCreated routes back into this one instance and its
 * shared fields.
 */
public class RectanglePerimeterFragment extends CalculatorFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, IndexCallback,
        TextView.OnEditorActionListener, TextWatcher {

    /**
     * Created in onActivityCreated; in the code here it is used only to look up the error strings
     * for a negative base or height.
     */
    public InscribedCircleCalc calculator;

    // Calculation values (units)
    public Double length1Value;
    /**
     * Like length1Value, these hold base and height after conversion to the unit at spinner
     * position 3, so the formula always combines like units; answerValue alone is in the answer
     * spinner's unit.
     */
    public Double length2Value;
    public Double length3Value;
    public Double answerValue;

    // Listeners
    public Context context;
    /**
     * Set in onAttach from the host; it receives the list of formula tags built when the equation
     * button is pressed.
     */
    public ItemsCallback listener;

    /**
     * Rebuilt by updateInputs for the current mode and then installed on answerSpinner.
     */
    public SpinnerAdapter unitAdapter;

    // View objects
    public String answerSymbol;
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    public TextView length1Label;
    public TextView length2Label;
    public TextView length3Label;
    public LinearLayout row1;
    public LinearLayout row2;
    public LinearLayout row3;
    public TextInputEditText input1;
    public TextInputEditText input2;
    public TextInputEditText input3;
    public TextInputLayout layout1;
    public TextInputLayout layout2;
    public TextInputLayout layout3;
    public Spinner spinner1;
    public Spinner spinner2;
    public Spinner spinner3;
    public Spinner answerSpinner;
    public Button calcButton;

    // Selected unknown: 0 = perimeter, 1 = base, 2 = height
    public int mode = 0;

    /**
     * Based on: p, b, h
     */
    public final int[] formulaImages = new int[]{
            R.drawable.img_f1d_calc_rectangle_perimeter_by_side_p,
            R.drawable.img_f1d_calc_rectangle_perimeter_by_side_b,
            R.drawable.img_f1d_calc_rectangle_perimeter_by_side_h};

    /**
     * Based on: p, b, h
     */
    public final int[] lengthLabels = new int[]{
            R.string.var_length_perimeter,
            R.string.var_length_base,
            R.string.var_length_height};

    /**
     * Based on: p, b, h
     */
    public final int[] lengthSymbols = new int[]{
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small};

    /**
     * Based on: p, b, h
     */
    public final int[] unitArrays = new int[]{
            R.array.units_length,
            R.array.units_length,
            R.array.units_length
    };

    /**
     * Runs after onCreateView and onViewCreated, so every view field is set, and after onAttach,
     * so context is set. The host must be a FormulaActivity, or the casts for the toolbar title
     * and header image throw ClassCastException. updateInputs runs before reset so that the
     * position 3 selection lands on the answer adapter of the current mode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set header
        String header = getResources().getString(R.string.geometry_rectangle);
        ((FormulaActivity) context).collapsingToolbar.setTitle(header);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_rectangle_perimeter_by_side_p);

        // Set calculator
        calculator = new InscribedCircleCalc(context);

        updateInputs();
        reset();
    }

    /**
     * Attach listener and context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts implementing ItemsCallback are accepted, and listener and context are set
        // together; any other context fails at attach time with a RuntimeException.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(
                    context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the erase action handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks the views up; adapters and listeners are attached in onViewCreated, and
        // per-mode visibility is set in updateInputs.
        View view = inflater.inflate(R.layout.fragment_f1d_rectangle_perimeter, container, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        length3Label = view.findViewById(R.id.txv_length_3);
        row1 = view.findViewById(R.id.lnl_length_1);
        row2 = view.findViewById(R.id.lnl_length_2);
        row3 = view.findViewById(R.id.lnl_length_3);
        input1 = view.findViewById(R.id.tie_length_1);
        input2 = view.findViewById(R.id.tie_length_2);
        input3 = view.findViewById(R.id.tie_length_3);
        layout1 = view.findViewById(R.id.til_length_1);
        layout2 = view.findViewById(R.id.til_length_2);
        layout3 = view.findViewById(R.id.til_length_3);
        spinner1 = view.findViewById(R.id.spn_length_1);
        spinner2 = view.findViewById(R.id.spn_length_2);
        spinner3 = view.findViewById(R.id.spn_length_3);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears inputs, values and errors but keeps the current mode and form
        // layout.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Symbols and hints follow the p, b, h order of the arrays, so row 1 is always perimeter,
        // row 2 base and row 3 height; modes only hide one row.
        ViewUtils.setText(getResources(), lengthSymbols[0], length1Label);
        ViewUtils.setText(getResources(), lengthSymbols[1], length2Label);
        ViewUtils.setText(getResources(), lengthSymbols[2], length3Label);

        ViewUtils.setHint(getResources(), lengthLabels[0], layout1);
        ViewUtils.setHint(getResources(), lengthLabels[1], layout2);
        ViewUtils.setHint(getResources(), lengthLabels[2], layout3);

        // Units
        spinner1.setAdapter(createUnitAdapter(unitArrays[0]));
        // Each input spinner gets its own adapter, separate from unitAdapter, which belongs to the
        // answer spinner.
        spinner2.setAdapter(createUnitAdapter(unitArrays[1]));
        spinner3.setAdapter(createUnitAdapter(unitArrays[2]));

        // Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // The done action triggers calculate, and the text watchers drive error display and the
        // clearing of a stale answer.
        input1.setOnEditorActionListener(this);
        input2.setOnEditorActionListener(this);
        input3.setOnEditorActionListener(this);
        input1.addTextChangedListener(this);
        input2.addTextChangedListener(this);
        input3.addTextChangedListener(this);
        // All four spinners, the answer spinner included, share onItemSelected, so changing any
        // unit either recomputes or clears the answer.
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner3.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied input means the shown answer no longer matches the inputs, so focus moves to
        // its layout and the result is cleared.
        if (s.length() <= 0) {
            // Move focus to the layout of the emptied input
            if (s == input1.getEditableText()) layout1.requestFocus();
            else if (s == input2.getEditableText()) layout2.requestFocus();
            else if (s == input3.getEditableText()) layout3.requestFocus();

            // Clear errors on the input
            clearErrors();

            // Pass a null value to the answer label
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                // answerValue is zeroed along with the label so it stops holding the result of the
                // old inputs.
                answerValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout l;
            if (s == input1.getEditableText()) {
                l = layout1;
            } else if (s == input2.getEditableText()) {
                l = layout2;
            } else if (s == input3.getEditableText()) {
                l = layout3;
            } else {
                return;
            }
            l.setError(getErrorMessage(2));
        } else {
            // Any other length clears errors on all three layouts, not just the edited one.
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onIndexSelected(int index) {
        // Index 0 solves for perimeter, 1 for base, 2 for height; any other index matches no case
        // in updateInputs or calculate.
        this.mode = index;
        updateInputs();
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each action runs in onAnimationEnd, so it happens only after ViewEffects.press has
        // finished animating the pressed view.
        AnimatorListenerAdapter listener;

        View view = null;
        switch (v.getId()) {
            case R.id.imb_equation:
                view = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < formulaImages.length; i++) {
                            // One tag per mode, pairing each formula image with the label of its
                            // unknown, in the p, b, h order of the arrays.
                            tags.add(new Tag(formulaImages[i], resources.getString(lengthLabels[i])));
                        }
                        // Qualified with the outer class because the local variable listener
                        // shadows the ItemsCallback field.
                        RectanglePerimeterFragment.this.listener.onItemsChanged(tags);
                    }
                };
                break;

            case R.id.imb_copy:
                view = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Reads answerView and answerValue when the animation ends, so it acts on
                        // whatever result is shown at that moment.
                        copyResultIfValid(context, answerView, answerValue);
                    }
                };
                break;

            case R.id.btn_calc:
                view = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;

            default:
                // Clicks from any other view return without an animation or action.
                return;
        }
        ViewEffects.press(view, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action calculates. updateInputs gives next to the first visible input and
        // done to the second, so the keyboard walks through both known fields before calculating.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs for any of the four spinners. When isAllButOneFilled accepts the inputs, the answer
        // is recomputed in the new units; otherwise the label is reset to a dash.
        if (isAllButOneFilled(new EditText[]{input2, input3, input1})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void calculate() {
        // Each case parses its two known inputs and converts them to the unit at position 3,
        // stopping at the first bad one through showError. A break out of the switch skips
        // showResult, leaving the dash set by showError while answerValue keeps its previous
        // value.
        switch (mode) {
            case 0:      // answer: p, param: b, h
                try {
                    length2Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input2),
                            spinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout2, e.getMessage());
                    break;
                }
                try {
                    length3Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input3),
                            spinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout3, e.getMessage());
                    break;
                }

                // p = 2 * (b + h)
                length1Value = (length2Value + length3Value) * 2.0;
                answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1:      // answer: b, param: p, h
                try {
                    length1Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input1),
                            spinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout1, e.getMessage());
                    break;
                }
                try {
                    length3Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input3),
                            spinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout3, e.getMessage());
                    break;
                }

                try {
                    // b = p / 2 - h
                    double base = length1Value * 0.5 - length3Value;
                    if (base < 0.0) {
                        throw new IllegalArgumentException(
                                calculator.getString(R.string.error_rectangle_h_bigger));
                    }
                    length2Value = base;
                    answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // The negative-base error is placed on the height input, since the height
                    // exceeds half the perimeter.
                    showError(context, layout3, e.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
            case 2:      // answer: h, param: p, b
                try {
                    length1Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input1),
                            spinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout1, e.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.convertLength(UnitConverter.parseInput(context, input2),
                            spinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, layout2, e.getMessage());
                    break;
                }

                try {
                    // h = p / 2 - b
                    double height = length1Value * 0.5 - length2Value;
                    if (height < 0.0) {
                        throw new IllegalArgumentException(
                                calculator.getString(R.string.error_rectangle_b_bigger));
                    }
                    length3Value = height;
                    answerValue = UnitConverter.convertLength(length3Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, layout2, e.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
        }
    }

    public final void updateInputs() {
        // Each case hides the row of the unknown and shows the other two. It sets the formula
        // image, unknown label, answer symbol and answer adapter from the arrays at index mode,
        // then focuses the first visible input.
        Resources resources = context.getResources();
        switch (mode) {
            case 0:      // answer: p, param: b, h
                equationButton.setImageResource(formulaImages[0]);
                unknownLabel.setText(resources.getString(lengthLabels[0]));

                // Set answer symbol
                answerSymbol = resources.getString(lengthSymbols[0]);

                // Set answer spinner
                unitAdapter = createUnitAdapter(unitArrays[0]);

                // - Editors
                row1.setVisibility(View.GONE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                input1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                input2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input2.requestFocus();
                break;

            case 1:      // answer: b, param: p, h
                equationButton.setImageResource(formulaImages[1]);
                unknownLabel.setText(resources.getString(lengthLabels[1]));

                // Set answer symbol
                answerSymbol = resources.getString(lengthSymbols[1]);

                // Set answer spinner
                unitAdapter = createUnitAdapter(unitArrays[1]);

                // - Editors
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.GONE);
                row3.setVisibility(View.VISIBLE);
                input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                input2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input1.requestFocus();
                break;

            case 2:      // answer: h, param: p, b
                equationButton.setImageResource(formulaImages[2]);
                unknownLabel.setText(resources.getString(lengthLabels[2]));

                // Set answer symbol
                answerSymbol = resources.getString(lengthSymbols[2]);

                // Set answer spinner
                unitAdapter = createUnitAdapter(unitArrays[2]);

                // - Editors
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.GONE);
                input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                input2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                input1.requestFocus();
                break;
        }

        // Set answer spinner
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        length1Value = 0.0;
        length2Value = 0.0;
        length3Value = 0.0;
        answerValue = 0.0;

        // Position 3 is also the unit calculate converts through, so with the default selections
        // inputs and answer share that common unit.
        spinner1.setSelection(3);
        spinner2.setSelection(3);
        spinner3.setSelection(3);
        answerSpinner.setSelection(3);

        // Clearing the texts fires afterTextChanged for each input; the result and errors are
        // still reset explicitly below.
        input1.setText("");
        input2.setText("");
        input3.setText("");

        showResult(null);
        clearErrors();

        // Focus the first visible input
        (mode == 0 ? input2 : input1).requestFocus();
    }

    public final void showResult(@Nullable Double value) {
        // A non-null value is formatted as HTML by saveFormulaResult with the answer symbol and
        // the answer spinner's current unit, and the keyboard is hidden through input3 while the
        // app bar collapses.
        if (value != null) {
            answerView.setText(Html.fromHtml(
                    saveFormulaResult(answerSymbol, getSpinnerValue(answerSpinner), value)));

            // Hide keyboard
            hideKeyboard(context, input3);
            ((FormulaActivity) context).appBar.setExpanded(false);

            // Remove errors
            clearErrors();
        } else {
            // Null only resets the label to a dash; answerValue is left to the caller.
            answerView.setText("-");
        }
    }

    public final void clearErrors() {
        // Disabling error mode as well as clearing the text removes the error view, not just its
        // message, on all three layouts.
        layout1.setError(null);
        layout2.setError(null);
        layout3.setError(null);
        layout1.setErrorEnabled(false);
        layout2.setErrorEnabled(false);
        layout3.setErrorEnabled(false);
    }

    public final void showError(@NonNull Context context, @NonNull TextInputLayout layout,
                                String message) {
        // Focuses the failing field and raises the keyboard for correction, then clears the shown
        // result so no answer from older inputs sits beside the error.
        layout.setError(message);
        layout.requestFocus();
        CalculatorFragment.showKeyboard(context, layout);
        showResult(null);
    }
}
