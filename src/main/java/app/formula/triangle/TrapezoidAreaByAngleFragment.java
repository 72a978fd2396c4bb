/*
 * Lets the user find one of five trapezoid quantities (area, three lengths, angle) from the other
 * four; the area is computed here as sin(angle) times the lengths' average times length3, and the
 * other unknowns come from calculator methods. onAttach keeps the host, onCreateView looks up
 * views, onViewCreated fills labels, hints and input unit spinners and registers this fragment as
 * every listener, and onActivityCreated builds the calculator and runs setupFormula then reset.
 * selectedFormula is the shared index of the unknown: setupFormula hides its row and loads its
 * units into the answer spinner, calculate parses the other four and dispatches on it, and
 * showResult or showError updates the answer line. onIndexSelected changes the index and repeats
 * setupFormula followed by reset.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import util.ViewEffects;
import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.ArcSegmentCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import util.ViewUtils;

import static app.units.UnitConverter.convertAngle;
import static app.units.UnitConverter.convertArea;
import static app.units.UnitConverter.convertLength;
import static app.units.UnitConverter.parseInput;

/**
 * Implements all listener interfaces itself so one instance handles clicks, keyboard actions, text
 * edits and spinner selections for every view; the handlers tell sources apart by view id or by
 * comparing Editable instances.
 */
public class TrapezoidAreaByAngleFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * The host as an ItemsCallback, set in onAttach; it receives the list of formula choices built
     * when the equation button's press animation ends.
     */
    public ItemsCallback formulaListener;
    /**
     * Created in onActivityCreated, so calculate must not run before then; it supplies the solvers
     * for cases 1 to 4 and the angle error text used in case 0.
     */
    public ArcSegmentCalc calculator;
    /**
     * The host context from onAttach, used for resources, parsing and keyboard calls, and cast to
     * FormulaActivity for the app bar, toolbar title and header image.
     */
    public Context activityContext;

    /**
     * Index of the unknown, 0 to 4, matching the switch cases in calculate and setupFormula and
     * the positions in the four parallel arrays below; 0 makes the area the unknown.
     */
    public int selectedFormula = 0;

    /**
     * Inputs are held after conversion to common unit indices (3 for lengths and area, 1 for the
     * angle) so formulas mix them freely; resultValue instead holds the answer already converted
     * to the answer spinner's unit, which is what the copy button hands on.
     */
    public Double areaValue, length1Value, length2Value, length3Value, angleValue, resultValue;

    public ImageButton equationButton, copyButton;
    public TextView unknownTextView, answerTextView, area1TextView, length1TextView, length2TextView, length3TextView, angle1TextView;
    public LinearLayout area1Row, length1Row, length2Row, length3Row, angle1Row;
    public TextInputEditText areaInput, length1Input, length2Input, length3Input, angleInput;
    public TextInputLayout areaInputLayout, length1InputLayout, length2InputLayout, length3InputLayout, angleInputLayout;
    public Spinner areaSpinner, length1Spinner, length2Spinner, length3Spinner, angleSpinner, answerSpinner;
    public Button calcButton;

    public SpinnerAdapter unitAdapter;
    /**
     * The four int arrays are parallel: position 0 is the area, 1 to 3 the rows length1 to
     * length3, and 4 the angle, so one index yields a quantity's unit list, name, symbol and
     * image. Adding a quantity means extending every array and every switch.
     */
    public final int[] formulaUnitIds = new int[] {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle};
    /**
     * Symbol of the current unknown, set by setupFormula and passed to saveFormulaResult whenever
     * a value is shown.
     */
    public String unknownSymbol;
    public final int[] formulaNameIds = new int[] {
            R.string.var_area,
            R.string.var_length_base_bigger,
            R.string.var_length_base_smaller,
            R.string.var_length_side,
            R.string.var_angle_alpha};
    public final int[] formulaSymbolIds = new int[] {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_l_big,
            R.string.var_angle_symbol_alpha};
    /**
     * Entry i is shown on the equation button for formula i and is paired with name i in the
     * chooser list built in onClick.
     */
    public final int[] formulaImages = new int[] {
            R.drawable.img_f2d_calc_trapezoid_area_by_angle_a,
            R.drawable.img_f2d_calc_trapezoid_area_by_angle_b_long,
            R.drawable.img_f2d_calc_trapezoid_area_by_angle_b_short,
            R.drawable.img_f2d_calc_trapezoid_area_by_angle_l,
            R.drawable.img_f2d_calc_trapezoid_area_by_angle_alpha};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks views up; labels, adapters and listeners are attached in onViewCreated, and
        // everything that depends on selectedFormula in onActivityCreated.
        View layout = inflater.inflate(R.layout.fragment_f2d_trapezoid_area_by_angle, container, false);

        equationButton = layout.findViewById(R.id.imb_equation);
        copyButton = layout.findViewById(R.id.imb_copy);

        unknownTextView = layout.findViewById(R.id.txv_unknown);
        answerTextView = layout.findViewById(R.id.txv_answer);

        area1TextView = layout.findViewById(R.id.txv_area_1);
        length1TextView = layout.findViewById(R.id.txv_length_1);
        length2TextView = layout.findViewById(R.id.txv_length_2);
        length3TextView = layout.findViewById(R.id.txv_length_3);
        angle1TextView = layout.findViewById(R.id.txv_angle_1);

        area1Row = layout.findViewById(R.id.lnl_area_1);
        length1Row = layout.findViewById(R.id.lnl_length_1);
        length2Row = layout.findViewById(R.id.lnl_length_2);
        length3Row = layout.findViewById(R.id.lnl_length_3);
        angle1Row = layout.findViewById(R.id.lnl_angle_1);

        areaInput = layout.findViewById(R.id.tie_area_1);
        length1Input = layout.findViewById(R.id.tie_length_1);
        length2Input = layout.findViewById(R.id.tie_length_2);
        length3Input = layout.findViewById(R.id.tie_length_3);
        angleInput = layout.findViewById(R.id.tie_angle_1);

        areaInputLayout = layout.findViewById(R.id.til_area_1);
        length1InputLayout = layout.findViewById(R.id.til_length_1);
        length2InputLayout = layout.findViewById(R.id.til_length_2);
        length3InputLayout = layout.findViewById(R.id.til_length_3);
        angleInputLayout = layout.findViewById(R.id.til_angle_1);

        areaSpinner = layout.findViewById(R.id.spn_area_1);
        length1Spinner = layout.findViewById(R.id.spn_length_1);
        length2Spinner = layout.findViewById(R.id.spn_length_2);
        length3Spinner = layout.findViewById(R.id.spn_length_3);
        angleSpinner = layout.findViewById(R.id.spn_angle_1);
        // The answer spinner gets no adapter here because its unit list depends on the unknown;
        // setupFormula installs it.
        answerSpinner = layout.findViewById(R.id.spn_answer);

        calcButton = layout.findViewById(R.id.btn_calc);

        return layout;
    }

    /**
     * Reads the known fields in a fixed order, each in its own try block, so the first field whose
     * parse or conversion throws gets the error, focus and keyboard, and the method returns
     * without reading the rest. Every path that fails ends in showError, which also blanks the
     * answer to "-"; only a path that passes every step reaches showResult.
     */
    public final void calculate() {
        // Unboxed copy of angleValue used by the range checks on the angle.
        double angle;
        switch (selectedFormula) {
            // Area unknown: needs length1, length2, length3 and the angle, the area row being
            // hidden by setupFormula.
            case 0:
                try {
                    length1Value = convertLength(parseInput(activityContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length1InputLayout, ex.getMessage()); return;
                }
                try {
                    length2Value = convertLength(parseInput(activityContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length2InputLayout, ex.getMessage()); return;
                }
                try {
                    length3Value = convertLength(parseInput(activityContext, length3Input), length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length3InputLayout, ex.getMessage()); return;
                }
                try {
                    angleValue = convertAngle(parseInput(activityContext, angleInput), angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, angleInputLayout, ex.getMessage()); return;
                }
                try {
                    // Angles above π are rejected before the formula runs; the thrown message
                    // lands on the angle field through the catch below.
                    angle = angleValue;
                    if (angle > Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_180));
                    }
                    // For example length1 = 10, length2 = 6, length3 = 4 and an angle whose sine
                    // is 0.5 give 0.5 × (16 × 0.5 × 4) = 16 in area index 3, which the next line
                    // converts to the answer unit.
                    areaValue = Math.sin(angle) * ((length1Value + length2Value) * 0.5 * length3Value);
                    resultValue = convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    showError(activityContext, angleInputLayout, iae.getMessage()); return;
                }
                showResult(resultValue);
                break;
            // length1 unknown, from area, length2, length3 and the angle; the solver's exceptions
            // are mapped back onto one input field.
            case 1:
                try {
                    areaValue = convertArea(parseInput(activityContext, areaInput), areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, areaInputLayout, ex.getMessage()); return;
                }
                try {
                    length2Value = convertLength(parseInput(activityContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length2InputLayout, ex.getMessage()); return;
                }
                try {
                    length3Value = convertLength(parseInput(activityContext, length3Input), length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length3InputLayout, ex.getMessage()); return;
                }
                try {
                    angleValue = convertAngle(parseInput(activityContext, angleInput), angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, angleInputLayout, ex.getMessage()); return;
                }
                try {
                    length1Value = calculator.remainingSide(areaValue, length2Value, length3Value, angleValue);
                    resultValue = convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ae) {
                    // An arithmetic failure is charged to length3 when it is exactly zero,
                    // otherwise to the angle.
                    TextInputLayout inputLayout;
                    if (length3Value == 0.0) {
                        inputLayout = length3InputLayout;
                    } else {
                        inputLayout = angleInputLayout;
                    }
                    showError(activityContext, inputLayout, ae.getMessage()); return;
                } catch (IllegalArgumentException iae) {
                    // An invalid argument is charged to the angle when it exceeds π, otherwise to
                    // length2.
                    TextInputLayout inputLayout;
                    angle = angleValue;
                    if (angle > Math.PI) {
                        inputLayout = angleInputLayout;
                    } else {
                        inputLayout = length2InputLayout;
                    }
                    showError(activityContext, inputLayout, iae.getMessage()); return;
                }
                showResult(resultValue);
                break;
            // length2 unknown; the error mapping matches case 1, with length1 replacing length2 in
            // the non-angle branch.
            case 2:
                try {
                    areaValue = convertArea(parseInput(activityContext, areaInput), areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, areaInputLayout, ex.getMessage()); return;
                }
                try {
                    length1Value = convertLength(parseInput(activityContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length1InputLayout, ex.getMessage()); return;
                }
                try {
                    length3Value = convertLength(parseInput(activityContext, length3Input), length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length3InputLayout, ex.getMessage()); return;
                }
                try {
                    angleValue = convertAngle(parseInput(activityContext, angleInput), angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, angleInputLayout, ex.getMessage()); return;
                }
                try {
                    length2Value = calculator.residualSide(areaValue, length1Value, length3Value, angleValue);
                    resultValue = convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ae) {
                    TextInputLayout inputLayout;
                    if (length3Value == 0.0) {
                        inputLayout = length3InputLayout;
                    } else {
                        inputLayout = angleInputLayout;
                    }
                    showError(activityContext, inputLayout, ae.getMessage()); return;
                } catch (IllegalArgumentException iae) {
                    TextInputLayout inputLayout;
                    angle = angleValue;
                    if (angle > Math.PI) {
                        inputLayout = angleInputLayout;
                    } else {
                        inputLayout = length1InputLayout;
                    }
                    showError(activityContext, inputLayout, iae.getMessage()); return;
                }
                showResult(resultValue);
                break;
            // length3 unknown, from area, both other lengths and the angle.
            case 3:
                try {
                    areaValue = convertArea(parseInput(activityContext, areaInput), areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, areaInputLayout, ex.getMessage()); return;
                }
                try {
                    length1Value = convertLength(parseInput(activityContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length1InputLayout, ex.getMessage()); return;
                }
                try {
                    length2Value = convertLength(parseInput(activityContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, length2InputLayout, ex.getMessage()); return;
                }
                try {
                    angleValue = convertAngle(parseInput(activityContext, angleInput), angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(activityContext, angleInputLayout, ex.getMessage()); return;
                }
                try {
                    length3Value = calculator.angleRatioFromSum(areaValue, length1Value, length2Value, angleValue);
                    resultValue = convertLength(length3Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ae) {
                    TextInputLayout inputLayout;
                    // Both lengths being zero points at length1; any other arithmetic failure, and
                    // every invalid argument below, points at the angle.
                    if (length1Value == 0.0 && length2Value == 0.0) {
                        inputLayout = length1InputLayout;
                    } else {
                        inputLayout = angleInputLayout;
                    }
                    showError(activityContext, inputLayout, ae.getMessage()); return;
                } catch (IllegalArgumentException iae) {
                    showError(activityContext, angleInputLayout, iae.getMessage()); return;
                }
                showResult(resultValue);
                break;
            // Angle unknown; handled in its own method, which reads all four non-angle fields.
            case 4:
                calculateFromSides();
                break;
        }
    }

    /**
     * Solves for the angle from area and the three lengths; the angle field is hidden in this case
     * and never read. The solver's value is at angle index 1 and is converted into the answer
     * spinner's angle unit, which reset puts at position 0 for this formula.
     */
    public final void calculateFromSides() {
        try {
            areaValue = convertArea(parseInput(activityContext, areaInput), areaSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(activityContext, areaInputLayout, ex.getMessage()); return;
        }
        try {
            length1Value = convertLength(parseInput(activityContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(activityContext, length1InputLayout, ex.getMessage()); return;
        }
        try {
            length2Value = convertLength(parseInput(activityContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(activityContext, length2InputLayout, ex.getMessage()); return;
        }
        try {
            length3Value = convertLength(parseInput(activityContext, length3Input), length3Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
            showError(activityContext, length3InputLayout, ex.getMessage()); return;
        }
        try {
            angleValue = calculator.arcSineOfRatio(areaValue, length1Value, length2Value, length3Value);
            resultValue = convertAngle(angleValue, 1, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException ae) {
            // Arithmetic failures go to the first of length1 and length2 that is zero, and to
            // length3 when neither is; length3 itself is not tested.
            TextInputLayout inputLayout;
            if (length1Value == 0.0) {
                inputLayout = length1InputLayout;
            } else {
                if (length2Value == 0.0) {
                    inputLayout = length2InputLayout;
                } else {
                    inputLayout = length3InputLayout;
                }
            }
            showError(activityContext, inputLayout, ae.getMessage()); return;
        } catch (IllegalArgumentException iae) {
            // Any invalid argument from the solver is shown on the area field.
            showError(activityContext, areaInputLayout, iae.getMessage()); return;
        }
        showResult(resultValue);
    }

    /**
     * Reconfigures the screen for selectedFormula: equation image, unknown's name and symbol,
     * answer unit list and which four rows are visible. The hidden field gets IME_ACTION_NONE, the
     * last visible one IME_ACTION_DONE, which onEditorAction turns into calculate, the rest NEXT,
     * and focus moves to the first visible field. Inputs are not cleared here, so callers follow
     * with reset; an index outside 0 to 4 matches no case and leaves unitAdapter as it was.
     */
    public final void setupFormula() {
        Resources resource = activityContext.getResources();
        switch (selectedFormula) {
            case 0:
                equationButton.setImageResource(formulaImages[0]);
                unknownTextView.setText(resource.getString(formulaNameIds[0]));
                unknownSymbol = resource.getString(formulaSymbolIds[0]);
                unitAdapter = createUnitAdapter(formulaUnitIds[0]);
                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(formulaImages[1]);
                unknownTextView.setText(resource.getString(formulaNameIds[1]));
                unknownSymbol = resource.getString(formulaSymbolIds[1]);
                unitAdapter = createUnitAdapter(formulaUnitIds[1]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(formulaImages[2]);
                unknownTextView.setText(resource.getString(formulaNameIds[2]));
                unknownSymbol = resource.getString(formulaSymbolIds[2]);
                unitAdapter = createUnitAdapter(formulaUnitIds[2]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(formulaImages[3]);
                unknownTextView.setText(resource.getString(formulaNameIds[3]));
                unknownSymbol = resource.getString(formulaSymbolIds[3]);
                unitAdapter = createUnitAdapter(formulaUnitIds[3]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);
                angle1Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 4:
                equationButton.setImageResource(formulaImages[4]);
                unknownTextView.setText(resource.getString(formulaNameIds[4]));
                unknownSymbol = resource.getString(formulaSymbolIds[4]);
                unitAdapter = createUnitAdapter(formulaUnitIds[4]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                // With the angle row hidden, length3 takes the DONE action that the angle has in
                // the other cases.
                angle1Row.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }
        // The answer spinner now lists the unknown's units; reset then selects its position.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null argument only sets the answer to "-". A value is formatted by saveFormulaResult with
     * the unknown's symbol and the selected answer unit, rendered as HTML, then the keyboard is
     * hidden, the host's app bar collapsed and all field errors cleared; the host must be a
     * FormulaActivity for the cast.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerTextView.setText(Html.fromHtml(saveFormulaResult(unknownSymbol,
                    getSpinnerValue(answerSpinner), result)));
            // length3Input is passed for every formula, including the one where its row is hidden.
            hideKeyboard(activityContext, length3Input);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerTextView.setText("-");
        }
    }

    /**
     * Returns the current formula to its start state: values zero, input units at positions 3 for
     * lengths and area and 0 for the angle, inputs empty, answer "-" and no errors. The answer
     * position differs for formula 4 because its adapter holds the angle list while the others
     * hold area or length lists, so reset relies on setupFormula having installed the matching
     * adapter first.
     */
    public final void reset() {
        areaValue = 0.0;
        length1Value = 0.0;
        length2Value = 0.0;
        length3Value = 0.0;
        angleValue = 0.0;
        resultValue = 0.0;

        areaSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        length3Spinner.setSelection(3);
        angleSpinner.setSelection(0);

        if (selectedFormula == 4) {
            answerSpinner.setSelection(0);
        } else {
            answerSpinner.setSelection(3);
        }

        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");
        angleInput.setText("");

        // clearErrors is still needed after this because showResult clears errors only when it
        // shows a value.
        showResult(null);
        clearErrors();

        (selectedFormula == 0 ? length1Input : areaInput).requestFocus();
    }

    /**
     * Clears the message and disables the error area on all five layouts, hidden one included, so
     * no error text or reserved space is left on any field.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length3InputLayout.setError(null);
        angleInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
        length3InputLayout.setErrorEnabled(false);
        angleInputLayout.setErrorEnabled(false);
    }

    /**
     * Shared failure path: the message goes on the given layout, focus and keyboard move there,
     * and the answer is blanked so an earlier result does not stay beside an error. Errors already
     * on other fields are left in place.
     */
    public final void showError(Context context, TextInputLayout inputLayout, String errorMessage) {
        inputLayout.setError(errorMessage);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

    /**
     * A host that does not implement ItemsCallback makes attaching fail with a RuntimeException,
     * so formulaListener is always set once attached; the same object is kept as the context for
     * resources.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            activityContext = context;
        } else
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));
    }

    /**
     * Runs after onViewCreated, so views and input adapters exist. It builds the calculator, sets
     * the host's title and header image, then runs setupFormula before reset so reset's answer
     * position applies to the newly installed adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        calculator = new ArcSegmentCalc(activityContext);
        FormulaActivity activity = (FormulaActivity) activityContext;
        String title = getResources().getString(R.string.geometry_trapezoid);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) activityContext).headerImage.setImageResource(R.drawable.img_f2d_trapezoid_area_by_angle_a);
        setupFormula();
        reset();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Labels and hints are fixed by array position and do not depend on selectedFormula; later
        // changes only touch row visibility.
        TextView textView = area1TextView;
        ViewUtils.setText(getResources(), formulaSymbolIds[0], textView);
        textView = length1TextView;
        ViewUtils.setText(getResources(), formulaSymbolIds[1], textView);
        textView = length2TextView;
        ViewUtils.setText(getResources(), formulaSymbolIds[2], textView);
        textView = length3TextView;
        ViewUtils.setText(getResources(), formulaSymbolIds[3], textView);
        textView = angle1TextView;
        ViewUtils.setText(getResources(), formulaSymbolIds[4], textView);

        TextInputLayout textInput = areaInputLayout;
        ViewUtils.setHint(getResources(), formulaNameIds[0], textInput);
        textInput = length1InputLayout;
        ViewUtils.setHint(getResources(), formulaNameIds[1], textInput);
        textInput = length2InputLayout;
        ViewUtils.setHint(getResources(), formulaNameIds[2], textInput);
        textInput = length3InputLayout;
        ViewUtils.setHint(getResources(), formulaNameIds[3], textInput);
        textInput = angleInputLayout;
        ViewUtils.setHint(getResources(), formulaNameIds[4], textInput);

        areaSpinner.setAdapter(createUnitAdapter(formulaUnitIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(formulaUnitIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(formulaUnitIds[2]));
        length3Spinner.setAdapter(createUnitAdapter(formulaUnitIds[3]));
        angleSpinner.setAdapter(createUnitAdapter(formulaUnitIds[4]));

        // This fragment is the single listener for every view; the handlers below dispatch by view
        // id or Editable identity.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        // Listening on every spinner, the answer spinner included, lets a unit change recompute a
        // shown result.
        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        length3Spinner.setOnItemSelectedListener(this);
        angleSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run so the erase action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the erase action is handled; it resets and consumes the event, anything else
        // returns false for other handlers.
        int id = item.getItemId();
        if (id == R.id.action_erase) {
            reset(); return true;
        } else
            return false;
    }

    /**
     * Only afterTextChanged does work; this and onTextChanged exist because TextWatcher requires
     * them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Finds the edited field by comparing the Editable with each input's, since one watcher serves
     * all five. Text at or above getTieMaxLength marks that field with message 2; shorter
     * non-empty text clears errors on every field, not just this one. Emptying a field focuses its
     * layout, clears errors and, when an answer is showing, zeroes resultValue and blanks the
     * answer so it no longer outlives its inputs.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                } else if (s == length1Input.getEditableText()) {
                    length1InputLayout.setError(getErrorMessage(2));
                } else if (s == length2Input.getEditableText()) {
                    length2InputLayout.setError(getErrorMessage(2));
                } else if (s == length3Input.getEditableText()) {
                    length3InputLayout.setError(getErrorMessage(2));
                } else if (s == angleInput.getEditableText()) {
                    angleInputLayout.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
        } else {
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            } else if (s == length3Input.getEditableText()) {
                length3InputLayout.requestFocus();
            } else if (s == angleInput.getEditableText()) {
                angleInputLayout.requestFocus();
            }

            clearErrors();

            // Skipped when the answer is already empty or "-", so nothing is reset twice.
            if (!ViewUtils.isEmpty(answerTextView) && !answerTextView.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        }
    }

    /**
     * Called by the host when a formula is chosen; setupFormula must precede reset, as in
     * onActivityCreated.
     */
    @Override
    public void onIndexSelected(int index) {
        selectedFormula = index;
        setupFormula();
        reset();
    }

    /**
     * Each button first plays a press animation and its action runs in onAnimationEnd, so the
     * feedback completes before the screen changes; unknown ids return before any animation.
     */
    @Override
    public void onClick(View v) {
        View target;
        AnimatorListenerAdapter listener;
        switch (v.getId()) {
            case R.id.imb_equation:
                target = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = activityContext.getResources();
                        // One Tag per formulaImages entry, pairing image and name at the same
                        // index, so the host receives the five choices in formula-index order.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < formulaImages.length; i++) {
                            tags.add(new Tag(formulaImages[i], resources.getString(formulaNameIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // resultValue is already in the answer unit, so it is passed as is with
                        // the answer text.
                        copyResultIfValid(activityContext, answerTextView, resultValue);
                    }
                };
                break;
            case R.id.btn_calc:
                target = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Calculating only at the animation's end lets the press feedback show
                        // even when a result or error follows at once.
                        calculate();
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(target, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE, which setupFormula gives to the last visible field, calculates;
        // NEXT returns false so focus moves on as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate(); return true;
        }
        return false;
    }

    /**
     * Any spinner change, including the answer unit, recalculates once all but one of the listed
     * fields are filled. All five input fields, the angle included, are in this list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With more than one field empty the answer is blanked instead, so a unit change never
        // leaves a result shown in the wrong unit.
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, length3Input, areaInput, angleInput}))
            calculate();
        else
            showResult(null);
    }

    /**
     * Nothing to do when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
