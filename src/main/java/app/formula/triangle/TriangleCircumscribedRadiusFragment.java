/*
 * Runs a calculator screen for a triangle and its circumscribed circle. One of five quantities is
 * the unknown, chosen by `variant`: the area, side a, b or c, or the radius. The other four are
 * typed into inputs, each with its own unit spinner. applyVariant sets the screen up for the
 * current unknown, and reset clears it; whenever the variant is set, applyVariant runs first and
 * reset second. calculate parses each visible input, converts it to unit position 3, hands the
 * values to TriangleRadiusCalc, converts the result to the answer spinner's unit and shows it. It
 * stops at the first failure and marks that field through showError. The Done key, the calc button
 * or a unit change with all but one input filled starts a calculation, and the host must be a
 * FormulaActivity that implements ItemsCallback.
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
import app.geometry.formulas.TriangleRadiusCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The fragment is its own listener for every button, input and spinner, so each callback below
 * must tell its sources apart, by view id or by comparing the Editable with each input's text.
 */
public class TriangleCircumscribedRadiusFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set in onAttach from the host activity; it receives the list of variants when the equation
     * button's press animation ends.
     */
    public ItemsCallback choiceListener;
    /**
     * The host captured in onAttach; it is also cast to FormulaActivity for the toolbar, header
     * image and app bar, so the host must be one.
     */
    public Context context;

    // Data - codes
    public final int[] variantImages = {
            R.drawable.img_f2d_calc_triangle_circumscribed_area_by_radius_a,
            R.drawable.img_f2d_calc_triangle_circumscribed_area_by_radius_sa,
            R.drawable.img_f2d_calc_triangle_circumscribed_area_by_radius_sb,
            R.drawable.img_f2d_calc_triangle_circumscribed_area_by_radius_sc,
            R.drawable.img_f2d_calc_triangle_circumscribed_area_by_radius_r
    };

    /**
     * The image, label, symbol and unit arrays share one order, indexed by variant: 0 area, 1 to 3
     * sides a, b and c, 4 radius. onClick pairs images with labels by index, so the arrays must
     * keep the same length and order.
     */
    public final int[] variantLabels = {
            R.string.var_area,
            R.string.var_length_side_a,
            R.string.var_length_side_b,
            R.string.var_length_side_c,
            R.string.var_length_radius
    };

    /**
     * Symbols serve twice: as the fixed labels beside the five inputs, and through variantSymbol
     * as the name of the unknown in the displayed result.
     */
    public final int[] variantSymbols = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_c_small,
            R.string.var_length_symbol_r_big
    };

    /**
     * Unit lists per quantity, area units for the area and length units for the rest; the input
     * spinners and the answer spinner are built from these.
     */
    public final int[] variantUnits = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length
    };

    // Formula
    public int variant = 0;
    /**
     * Created in onActivityCreated; calculate depends on it, so no calculation can run before that
     * point without a null reference.
     */
    public TriangleRadiusCalc calculator;
    /**
     * Input values are stored after conversion to unit position 3, the common unit the calculator
     * works in; resultValue holds the answer already converted to the unit chosen on
     * spinnerAnswer, and it is what the copy button uses.
     */
    public Double valueArea, valueLength1, valueLength2, valueLength3, valueLength4, resultValue;
    /**
     * Symbol of the current unknown, refreshed by applyVariant and used as the name in the
     * formatted result.
     */
    public String variantSymbol;
    /**
     * Adapter of the answer spinner, rebuilt on every variant change so the answer is offered in
     * area units for the area and in length units otherwise.
     */
    public SpinnerAdapter unitAdapter;

    // Views
    public ImageButton equationButton, copyButton;
    /**
     * Each input label shows its quantity's symbol; unknownLabel names the current unknown and
     * answerView shows the result or "-".
     */
    public TextView unknownLabel, answerView, area1Label, length1Label, length2Label, length3Label, length4Label;
    /**
     * One row per quantity; applyVariant hides the unknown's row and shows the other four.
     */
    public LinearLayout area1Row, length1Row, length2Row, length3Row, length4Row;
    public TextInputEditText areaInput, length1Input, length2Input, length3Input, length4Input;
    /**
     * The layouts carry the error messages and take focus when a field is marked.
     */
    public TextInputLayout areaLayout, length1Layout, length2Layout, length3Layout, length4Layout;
    /**
     * spinnerArea1 and spinnerLength1 to 4 pick the units of the inputs; spinnerAnswer picks the
     * unit of the result.
     */
    public Spinner spinnerArea1, spinnerLength1, spinnerLength2, spinnerLength3, spinnerLength4, spinnerAnswer;
    public Button calcButton;


    // Calculation and display
    // -------------------------------------------------------------------------------------------

    public final void calculate() {

        // Holds the text of a calculator exception before it is shown on a field.
        String message;

        // Each case reads the four known quantities in a fixed order, each parse and conversion in
        // its own try. The first field that fails gets the error, and the method returns without
        // computing anything. Each value is converted from the unit picked on that field's spinner
        // to position 3 before the calculator sees it.
        switch (variant) {
            case 0:
                // Area
                try {
                    // If parseInput or the conversion throws NumberFormatException or
                    // NullPointerException, the exception's own message is shown under
                    // length1Layout and the remaining fields are not read.
                    valueLength1 = UnitConverter.parseInput(context, length1Input);
                    valueLength1 = UnitConverter.convertLength(valueLength1, spinnerLength1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength2 = UnitConverter.parseInput(context, length2Input);
                    valueLength2 = UnitConverter.convertLength(valueLength2, spinnerLength2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength3 = UnitConverter.parseInput(context, length3Input);
                    valueLength3 = UnitConverter.convertLength(valueLength3, spinnerLength3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength4 = UnitConverter.parseInput(context, length4Input);
                    valueLength4 = UnitConverter.convertLength(valueLength4, spinnerLength4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length4Layout, ex.getMessage());
                    return;
                }
                try {
                    // Area from the three sides and the circumradius; both arithmetic and argument
                    // errors are marked on the radius input.
                    valueArea = calculator.areaFromCircumradius(valueLength1, valueLength2, valueLength3, valueLength4);
                    // The area comes back in unit position 3 and is converted to the unit on the
                    // answer spinner; convertArea is used because the unknown is an area.
                    resultValue = UnitConverter.convertArea(valueArea, 3, spinnerAnswer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    message = ex.getMessage();
                    showError(context, length4Layout, message);
                    return;
                } catch (IllegalArgumentException ex) {
                    message = ex.getMessage();
                    showError(context, length4Layout, message);
                    return;
                }
                // showResult also clears every field error, hides the keyboard and collapses the
                // app bar.
                showResult(resultValue);
                break;
            case 1:
                // Length 1
                try {
                    valueArea = UnitConverter.parseInput(context, areaInput);
                    valueArea = UnitConverter.convertArea(valueArea, spinnerArea1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }
                try {
                    valueLength2 = UnitConverter.parseInput(context, length2Input);
                    valueLength2 = UnitConverter.convertLength(valueLength2, spinnerLength2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength3 = UnitConverter.parseInput(context, length3Input);
                    valueLength3 = UnitConverter.convertLength(valueLength3, spinnerLength3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength4 = UnitConverter.parseInput(context, length4Input);
                    valueLength4 = UnitConverter.convertLength(valueLength4, spinnerLength4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length4Layout, ex.getMessage());
                    return;
                }
                try {
                    // Solves side a from the area, the other two sides and the radius; the result
                    // comes back in position 3 and leaves through convertLength.
                    valueLength1 = calculator.sideFromArea(valueArea, valueLength2, valueLength3, valueLength4);
                    resultValue = UnitConverter.convertLength(valueLength1, 3, spinnerAnswer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    message = ex.getMessage();
                    // Mark the first known side if it is zero, otherwise the second
                    showError(context, valueLength2 == 0.0 ? length2Layout : length3Layout, message);
                    return;
                } catch (IllegalArgumentException ex) {
                    // Argument errors from the calculator are always marked on the area input,
                    // whichever side is unknown.
                    message = ex.getMessage();
                    showError(context, areaLayout, message);
                    return;
                }
                showResult(resultValue);
                break;
            case 2:
                // Length 2
                try {
                    valueArea = UnitConverter.parseInput(context, areaInput);
                    valueArea = UnitConverter.convertArea(valueArea, spinnerArea1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }
                try {
                    valueLength1 = UnitConverter.parseInput(context, length1Input);
                    valueLength1 = UnitConverter.convertLength(valueLength1, spinnerLength1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength3 = UnitConverter.parseInput(context, length3Input);
                    valueLength3 = UnitConverter.convertLength(valueLength3, spinnerLength3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength4 = UnitConverter.parseInput(context, length4Input);
                    valueLength4 = UnitConverter.convertLength(valueLength4, spinnerLength4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length4Layout, ex.getMessage());
                    return;
                }
                try {
                    // Side b is solved the same way. On an arithmetic error, side a's field is
                    // marked if a is 0.0; otherwise side c's field is marked.
                    valueLength2 = calculator.sideFromArea(valueArea, valueLength1, valueLength3, valueLength4);
                    resultValue = UnitConverter.convertLength(valueLength2, 3, spinnerAnswer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    message = ex.getMessage();
                    // Example: a = 0.0 and c = 5.0 marks length1Layout; a = 3.0 marks
                    // length3Layout whatever c holds.
                    showError(context, valueLength1 == 0.0 ? length1Layout : length3Layout, message);
                    return;
                } catch (IllegalArgumentException ex) {
                    message = ex.getMessage();
                    showError(context, areaLayout, message);
                    return;
                }
                showResult(resultValue);
                break;
            case 3:
                // Length 3
                try {
                    valueArea = UnitConverter.parseInput(context, areaInput);
                    valueArea = UnitConverter.convertArea(valueArea, spinnerArea1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }
                try {
                    valueLength1 = UnitConverter.parseInput(context, length1Input);
                    valueLength1 = UnitConverter.convertLength(valueLength1, spinnerLength1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength2 = UnitConverter.parseInput(context, length2Input);
                    valueLength2 = UnitConverter.convertLength(valueLength2, spinnerLength2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }
                try {
                    valueLength4 = UnitConverter.parseInput(context, length4Input);
                    valueLength4 = UnitConverter.convertLength(valueLength4, spinnerLength4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length4Layout, ex.getMessage());
                    return;
                }
                try {
                    // Side c is solved the same way. On an arithmetic error, side a's field is
                    // marked if a is 0.0; otherwise side b's field is marked.
                    valueLength3 = calculator.sideFromArea(valueArea, valueLength1, valueLength2, valueLength4);
                    resultValue = UnitConverter.convertLength(valueLength3, 3, spinnerAnswer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    message = ex.getMessage();
                    showError(context, valueLength1 == 0.0 ? length1Layout : length2Layout, message);
                    return;
                } catch (IllegalArgumentException ex) {
                    message = ex.getMessage();
                    showError(context, areaLayout, message);
                    return;
                }
                showResult(resultValue);
                break;
            case 4:
                // Radius
                calculateRadius();
                break;
        }
    }

    /**
     * Sets the screen up for the current variant. It must run before reset, because reset selects
     * position 3 on spinnerAnswer and this method is where that spinner gets its adapter.
     */
    public final void applyVariant() {

        Resources r = context.getResources();

        // Apply image, text, distribution and setImeOptions
        switch (variant) {
            // In every case the unknown's row is hidden and its input gets IME_ACTION_NONE. The
            // visible inputs chain with NEXT, the last visible one gets DONE, which onEditorAction
            // turns into calculate, and focus goes to the first visible input.
            case 0:
                // Area

                equationButton.setImageResource(variantImages[0]);
                unknownLabel.setText(r.getString(variantLabels[0]));
                variantSymbol = r.getString(variantSymbols[0]);
                // The answer adapter uses area units here because the unknown is the area.
                unitAdapter = createUnitAdapter(variantUnits[0]);

                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                length4Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length4Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // With the area row hidden, side a is the first visible input.
                length1Input.requestFocus();
                break;
            case 1:
                // Length 1

                equationButton.setImageResource(variantImages[1]);
                unknownLabel.setText(r.getString(variantLabels[1]));
                variantSymbol = r.getString(variantSymbols[1]);
                // From this case on the unknown is a length, so the answer adapter lists length
                // units.
                unitAdapter = createUnitAdapter(variantUnits[1]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                length4Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length4Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 2:
                // Length 2

                equationButton.setImageResource(variantImages[2]);
                unknownLabel.setText(r.getString(variantLabels[2]));
                variantSymbol = r.getString(variantSymbols[2]);
                unitAdapter = createUnitAdapter(variantUnits[2]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);
                length4Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length4Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 3:
                // Length 3

                equationButton.setImageResource(variantImages[3]);
                unknownLabel.setText(r.getString(variantLabels[3]));
                variantSymbol = r.getString(variantSymbols[3]);
                unitAdapter = createUnitAdapter(variantUnits[3]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);
                length4Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length4Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 4:
                // Radius

                equationButton.setImageResource(variantImages[4]);
                unknownLabel.setText(r.getString(variantLabels[4]));
                variantSymbol = r.getString(variantSymbols[4]);
                unitAdapter = createUnitAdapter(variantUnits[4]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                length4Row.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With the radius row hidden, side c is the last visible input and takes DONE
                // instead of the radius input.
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length4Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }

        // Set the spinner adapter and animate the equationImage
        spinnerAnswer.setAdapter(unitAdapter);
        // Plays the spin effect on the equation image with no end callback.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Clears stored values and inputs, sets all six unit spinners to position 3, blanks the answer
     * and removes errors, then focuses the first visible input; the variant itself is kept.
     */
    public final void reset() {
        // resultValue goes back to 0.0 with the inputs, so an earlier answer is not kept for
        // copying.
        valueArea = valueLength1 = valueLength2 = valueLength3 = valueLength4 = resultValue = 0.0;

        spinnerArea1.setSelection(3);
        spinnerLength1.setSelection(3);
        spinnerLength2.setSelection(3);
        spinnerLength3.setSelection(3);
        spinnerLength4.setSelection(3);
        spinnerAnswer.setSelection(3);

        // Clearing an input runs afterTextChanged below on empty text, which focuses that field's
        // layout; the requestFocus at the end settles focus on the first visible input.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");
        length4Input.setText("");

        showResult(null);
        clearErrors();

        // Only variant 0 hides the area row, so its first visible input is side a; every other
        // variant shows the area input first.
        View v = (variant == 0) ? length1Input : areaInput;
        v.requestFocus();
    }

    /**
     * Removes the message and disables the error slot on all five layouts; disabling also drops
     * the space kept for the error text.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        length3Layout.setError(null);
        length4Layout.setError(null);
        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
        length3Layout.setErrorEnabled(false);
        length4Layout.setErrorEnabled(false);
    }

    /**
     * Marks one field: shows the message, focuses the layout, opens the keyboard and blanks the
     * answer to "-", so a failed run never leaves an earlier result on screen.
     */
    public final void showError(Context context, TextInputLayout layout, String error) {
        layout.setError(error);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    /**
     * A null value blanks the answer to "-". A value is formatted with the current symbol and the
     * answer spinner's selected unit text, then shown as HTML, and any errors are cleared.
     */
    public final void showResult(Double value) {

        if (value != null) {
            // Show result
            String s = getSpinnerValue(spinnerAnswer);
            // saveFormulaResult builds the result text from symbol, unit and value; it is treated
            // as markup and rendered through Html.fromHtml next.
            String result = saveFormulaResult(variantSymbol, s, value.doubleValue());

            // For HTML formatting.
            answerView.setText(Html.fromHtml(result));

            // Hide the keyboard
            hideKeyboard(context, length3Input);

            // Collapse the app bar
            ((FormulaActivity) context).appBar.setExpanded(false);

            // Reset layout's error
            clearErrors();

        } else answerView.setText("-");
    }

    /**
     * Solves the radius from the area and the three sides, in the same pattern as calculate: read,
     * convert to position 3, and stop at the first failing field.
     */
    public final void calculateRadius() {

        String message;

        try {
            valueArea = UnitConverter.parseInput(context, areaInput);
            valueArea = UnitConverter.convertArea(valueArea, spinnerArea1.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(context, areaLayout, ex.getMessage());
            return;
        }
        try {
            valueLength1 = UnitConverter.parseInput(context, length1Input);
            valueLength1 = UnitConverter.convertLength(valueLength1, spinnerLength1.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(context, length1Layout, ex.getMessage());
            return;
        }
        try {
            valueLength2 = UnitConverter.parseInput(context, length2Input);
            valueLength2 = UnitConverter.convertLength(valueLength2, spinnerLength2.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(context, length2Layout, ex.getMessage());
            return;
        }
        try {
            valueLength3 = UnitConverter.parseInput(context, length3Input);
            valueLength3 = UnitConverter.convertLength(valueLength3, spinnerLength3.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(context, length3Layout, ex.getMessage());
            return;
        }
        try {
            // Both exception types from the calculator are marked on the area input here.
            valueLength4 = calculator.circumradiusFromArea(valueArea, valueLength1, valueLength2, valueLength3);
            // The radius is a length, so it is converted with convertLength from position 3 to the
            // answer unit.
            resultValue = UnitConverter.convertLength(valueLength4, 3, spinnerAnswer.getSelectedItemPosition());
        } catch (ArithmeticException ex) {
            message = ex.getMessage();
            showError(context, areaLayout, message);
            return;
        } catch (IllegalArgumentException ex) {
            message = ex.getMessage();
            showError(context, areaLayout, message);
            return;
        }
        showResult(resultValue);
    }


    // Fragment lifecycle
    // -------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosting activity must implements ItemsCallback()
        if (!(context instanceof ItemsCallback)) {
            // Checked before the cast, so a host without ItemsCallback fails when the fragment is
            // attached rather than when the equation button is first pressed.
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
        choiceListener = (ItemsCallback) context;
        // Kept for the whole fragment's life; every resource lookup, keyboard call and activity
        // cast below goes through it.
        this.context = context;
    }

    /**
     * Runs after onCreateView has bound the views. It sets up everything that does not depend on
     * the variant: the symbol and hint of all five inputs, their unit lists and every listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Apply variant symbols to the input labels
        ViewUtils.setText(getResources(), variantSymbols[0], area1Label);
        ViewUtils.setText(getResources(), variantSymbols[1], length1Label);
        ViewUtils.setText(getResources(), variantSymbols[2], length2Label);
        ViewUtils.setText(getResources(), variantSymbols[3], length3Label);
        ViewUtils.setText(getResources(), variantSymbols[4], length4Label);

        // Apply styles for variant labels
        ViewUtils.setHint(getResources(), variantLabels[0], areaLayout);
        ViewUtils.setHint(getResources(), variantLabels[1], length1Layout);
        ViewUtils.setHint(getResources(), variantLabels[2], length2Layout);
        ViewUtils.setHint(getResources(), variantLabels[3], length3Layout);
        ViewUtils.setHint(getResources(), variantLabels[4], length4Layout);

        // Setup spinners adapter
        spinnerArea1.setAdapter(createUnitAdapter(variantUnits[0]));
        spinnerLength1.setAdapter(createUnitAdapter(variantUnits[1]));
        spinnerLength2.setAdapter(createUnitAdapter(variantUnits[2]));
        spinnerLength3.setAdapter(createUnitAdapter(variantUnits[3]));
        spinnerLength4.setAdapter(createUnitAdapter(variantUnits[4]));

        // Set listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // All five inputs share this fragment as editor-action and text watcher, which is why
        // afterTextChanged compares Editables.
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        length4Input.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        length4Input.addTextChangedListener(this);

        spinnerArea1.setOnItemSelectedListener(this);
        spinnerLength1.setOnItemSelectedListener(this);
        spinnerLength2.setOnItemSelectedListener(this);
        spinnerLength3.setOnItemSelectedListener(this);
        spinnerLength4.setOnItemSelectedListener(this);
        // The answer spinner also listens, so changing the result unit recomputes the answer in
        // the new unit.
        spinnerAnswer.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update or customize the Activity toolbar/actionbar
        String subtitle = getResources().getString(R.string.geometry_triangle_circumscribed);
        ((FormulaActivity) context).collapsingToolbar.setTitle(subtitle);
        ((FormulaActivity) context).headerImage
                .setImageResource(R.drawable.img_f2d_triangle_circle_extern_area_by_radius_a);

        // The calculator is built from the context before the first applyVariant and reset, which
        // set up the screen for variant 0 with all units at position 3.
        calculator = new TriangleRadiusCalc(context);
        applyVariant();
        reset();
    }


    // TextWatcher(), Spinner.OnItemSelectedListener, IndexCallback, OnEditorActionListener, OnClickListener
    // -------------------------------------------------------------------------------------------

    @Override
    public void onIndexSelected(int position) {
        // Receives a variant index, which must be 0 to 4 to match the arrays; any other value
        // matches no case in calculate or applyVariant.
        variant = position;
        applyVariant();
        reset();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done triggers calculate and consumes the event; for NEXT it returns false, so the
        // default move to the next input still happens.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change recalculates only when isAllButOneFilled accepts the five inputs, the
        // hidden unknown among them; otherwise the answer is blanked to "-".
        if (isAllButOneFilled(new EditText[]{areaInput, length1Input, length2Input, length3Input, length4Input})) {
            calculate();
        } else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(final View v) {

        // Each button's action runs only when its press animation ends; an unknown id returns
        // before any animation starts.
        View target;
        AnimatorListenerAdapter listener;

        switch (v.getId()) {
            case R.id.imb_equation: // equationButton
                target = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // List of Formula ref data
                        Resources resources = context.getResources();
                        ArrayList<Tag> tagList = new ArrayList<>();
                        // Tags pair image and label by the same index, so a list position equals a
                        // variant number; for example, position 4 carries the radius image and
                        // label.
                        for (int i = 0; i < variantImages.length; i++) {
                            tagList.add(new Tag(variantImages[i], resources.getString(variantLabels[i])));
                        }

                        // Hand the variants over to the hosting activity
                        choiceListener.onItemsChanged(tagList);
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies using resultValue, which is the answer in the selected unit, or
                        // 0.0 after reset or after an input is emptied.
                        copyResultIfValid(context, answerView, resultValue);
                    }
                };
                break;
            case R.id.btn_calc:
                target = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The calc button runs the same calculate as the Done key.
                        calculate();
                    }
                };
                break;
            default:
                return;
        }
        // ViewEffects.press animates the chosen view and calls the listener when the animation
        // ends.
        ViewEffects.press(target, listener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The Editable is matched to its input by identity against each field's getEditableText,
        // since one watcher serves all five inputs.
        if (s.length() <= 0) {

            if (s == areaInput.getEditableText()) {
                areaLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1Layout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2Layout.requestFocus();
            } else if (s == length3Input.getEditableText()) {
                length3Layout.requestFocus();
            } else if (s == length4Input.getEditableText()) {
                length4Layout.requestFocus();
            }

            // An emptied field removes all errors, not just its own.
            clearErrors();

            // A shown answer is blanked and resultValue zeroed once any input is emptied, so
            // neither the screen nor the copy button keeps a result that no longer matches the
            // inputs.
            if (!ViewUtils.isEmpty(answerView)){
                if (!answerView.getText().equals("-")) {
                    resultValue = 0.0;
                    showResult(null);
                }
            }

        } else if (s.length() >= getTieMaxLength()) {

            // Text at or beyond getTieMaxLength gets error message 2 on its own layout, but typing
            // is not blocked; any length between empty and that limit clears all errors.
            TextInputLayout layout;

            if (s == areaInput.getEditableText()) {
                layout = areaLayout;
            } else if (s == length1Input.getEditableText()) {
                layout = length1Layout;
            } else if (s == length2Input.getEditableText()) {
                layout = length2Layout;
            } else if (s == length3Input.getEditableText()) {
                layout = length3Layout;
            } else if (s == length4Input.getEditableText()){
                layout = length4Layout;
            } else return;

            layout.setError(getErrorMessage(2));

        } else clearErrors();
    }


    // Overrides from Fragment
    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not run and the erase item would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Only inflates the layout and binds views; texts, adapters and listeners are set in
     * onViewCreated, and the variant layout in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the xml layout
        View view = inflater.inflate(R.layout.fragment_f2d_triangle_area_circle_extern_by_radius, container, false);

        // Instantiate layouts
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        area1Label = view.findViewById(R.id.txv_area_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        length3Label = view.findViewById(R.id.txv_length_3);
        length4Label = view.findViewById(R.id.txv_length_4);
        area1Row = view.findViewById(R.id.lnl_area_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);
        length3Row = view.findViewById(R.id.lnl_length_3);
        length4Row = view.findViewById(R.id.lnl_length_4);
        areaInput = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length3Input = view.findViewById(R.id.tie_length_3);
        length4Input = view.findViewById(R.id.tie_length_4);
        areaLayout = view.findViewById(R.id.til_area_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);
        length3Layout = view.findViewById(R.id.til_length_3);
        length4Layout = view.findViewById(R.id.til_length_4);
        spinnerArea1 = view.findViewById(R.id.spn_area_1);
        spinnerLength1 = view.findViewById(R.id.spn_length_1);
        spinnerLength2 = view.findViewById(R.id.spn_length_2);
        spinnerLength3 = view.findViewById(R.id.spn_length_3);
        spinnerLength4 = view.findViewById(R.id.spn_length_4);
        spinnerAnswer = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_formula supplies the erase action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_formula, menu); // Inflate the menu
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Erase keeps the current variant and clears inputs, units and answer; any other item
        // returns false so other handlers may take it.
        if (id == R.id.action_erase) {
            reset(); // Going to reset selection
            return true;
        }
        return false;
    }
}
