/*
 * Runs a four-mode parallelogram calculator that relates the area, the bigger diagonal, the
 * smaller diagonal and the angle between the diagonals, solving for whichever one the current mode
 * marks as unknown. configureForMode hides the unknown's input row, chooses the answer units and
 * sets keyboard actions. calculate then parses the three visible inputs, converts each to a common
 * unit, solves directly (mode 0) or through DiagonalCalc (modes 1–3), and converts the result to
 * the answer spinner's unit. Text, spinner, editor and button events all feed back into calculate,
 * reset or error clearing. The mode-indexed arrays at the end supply the images, labels, symbols
 * and unit lists.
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
import app.geometry.formulas.DiagonalCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * One instance is the listener for every input, spinner and button, so each callback tells its
 * source apart by comparing the Editable or the view id.
 */
public class ParallelogramAreaFragment2 extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    // region Variables

    public Double area;
    /**
     * Bigger diagonal; after calculate it holds the value converted to length unit index 3, not
     * the value as typed.
     */
    public Double length1;
    public Double length2;
    public Double angle;
    /**
     * Last result in the answer spinner's unit; copied by the copy button and zeroed when an input
     * is emptied or on reset.
     */
    public Double answer;
    /**
     * Symbol string of the current unknown, set by configureForMode and passed to
     * saveFormulaResult to label the answer.
     */
    public String symbol;
    /**
     * Host activity as ItemsCallback, set in onAttach; receives the list of modes when the
     * equation button is pressed.
     */
    public ItemsCallback listener;

    // endregion

    // region Widgets

    public Context activityContext;

    /**
     * Unit list of the current unknown; configureForMode rebuilds it on each mode change and gives
     * it to answerUnitSpinner.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * Shows the name of the quantity being solved for in the current mode.
     */
    public TextView unknownLabel;
    public TextView answerView;

    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;
    public TextView angle1Label;

    /**
     * Inputs are matched to their layouts and rows by name; all four stay bound, but the one for
     * the unknown is hidden.
     */
    public TextInputEditText areaInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputEditText angleInput;

    public TextInputLayout areaLayout;
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;
    public TextInputLayout angleLayout;

    /**
     * Per-field unit spinners; their selected positions are the source unit indexes passed to
     * UnitConverter in calculate.
     */
    public Spinner areaUnitSpinner;
    public Spinner length1UnitSpinner;
    public Spinner length2UnitSpinner;
    public Spinner angleUnitSpinner;
    public Spinner answerUnitSpinner;

    /**
     * The row of the unknown is set to GONE by configureForMode; the other three are VISIBLE.
     */
    public LinearLayout area1Row;
    public LinearLayout length1Row;
    public LinearLayout length2Row;
    public LinearLayout angleRow;

    public Button calcButton;
    public ImageButton equationButton;
    public ImageButton copyButton;

    // endregion

    // region Text Changes

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * One watcher serves all four inputs, so the Editable is compared by identity with each
     * input's getEditableText() to find the field that changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // An emptied field drops any shown result, since it no longer matches the inputs.
        if (s.length() <= 0) {

            // Focus moves to the layout of the field that was just emptied.
            if ( s == areaInput.getEditableText()) areaLayout.requestFocus();
            else if ( s == length1Input.getEditableText()) length1Layout.requestFocus();
            else if ( s == angleInput.getEditableText()) angleLayout.requestFocus();
            else if ( s == length2Input.getEditableText()) length2Layout.requestFocus();

            clearErrors();

            // Only clears when an answer is actually displayed, i.e. the view holds text other
            // than the "-" placeholder; answer is zeroed so the copy button has nothing stale to
            // copy.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answer = 0d;
                showResult(null);
            }
        }
        else if (s.length() >= getTieMaxLength()) {

            //Here show the error message
            if ( s == areaInput.getEditableText()) areaLayout.setError(getErrorMessage(2));
            else if ( s == length1Input.getEditableText()) length1Layout.setError(getErrorMessage(2));
            else if ( s == angleInput.getEditableText()) angleLayout.setError(getErrorMessage(2));
            else if ( s == length2Input.getEditableText()) length2Layout.setError(getErrorMessage(2));
        }
        else {
            // Any length between 1 and getTieMaxLength() - 1 removes earlier errors, including a
            // too-long error once the user deletes characters.
            clearErrors();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // endregion

    // region Calculator

    public DiagonalCalc calculator;
    /**
     * Selected unknown, 0 = area, 1 = bigger diagonal, 2 = smaller diagonal, 3 = angle; it indexes
     * the four Images and Labels arrays, so it must stay in 0–3.
     */
    public int mode = 0;

    /**
     * Must run before reset, which depends on the answer spinner's new adapter and on mode. A mode
     * outside 0–3 matches no case, leaving the rows as they were.
     */
    public final void configureForMode() {
        final Resources resources = activityContext.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                symbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitIds[0]);

                // Mode 0 solves for the area, so the area row is hidden and the other three are
                // inputs.
                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);

                // The hidden field gets NONE and the last visible field gets DONE; onEditorAction
                // runs calculate only on DONE, so typing through the fields with NEXT ends in a
                // calculation.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                // Focus goes to the first visible field in each mode.
                length1Input.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                symbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitIds[1]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;

            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(resources.getString(labelIds[2]));
                symbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitIds[2]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;

            case 3:
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(resources.getString(labelIds[3]));
                symbol = resources.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitIds[3]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }

        // The answer spinner's unit list follows the unknown, e.g. angle units in mode 3 and
        // length units in modes 1 and 2.
        answerUnitSpinner.setAdapter(unitAdapter);
        // Spin animation on the equation image signals the mode change.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each mode reads its three inputs in screen order and stops at the first one that fails to
     * parse or convert, showing the message on that field. Inputs are normalised (lengths to index
     * 3, areas to index 3, angles to index 1) before solving, and the result is converted from
     * that base unit to the answer spinner's selection.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    length1 = UnitConverter.parseInput(activityContext, length1Input);
                    // The value is replaced in place by its conversion to length unit index 3, so
                    // the formula works on one common unit whatever each spinner shows.
                    length1 = UnitConverter.convertLength(length1, length1UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length1Layout, e.getMessage());
                    return;
                }

                try {
                    length2 = UnitConverter.parseInput(activityContext, length2Input);
                    length2 = UnitConverter.convertLength(length2, length2UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length2Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.parseInput(activityContext, angleInput);
                    // Converted to angle unit index 1; the result goes into Math.sin, which takes
                    // radians, and is compared with Math.PI, i.e. 180 degrees.
                    angle = UnitConverter.convertAngle(angle, angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, angleLayout, e.getMessage());
                    return;
                }

                // Worked example: bigger diagonal 4, smaller 3, angle π/2 gives sin = 1, so 1 × 12
                // / 2 = 6 in the base area unit.
                try {
                    // Area from both diagonals and the angle between them
                    if (length1 < length2) {
                        // The first input must be the bigger diagonal; equal diagonals pass.
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));
                    }
                    // An angle above π (180 degrees) is refused; exactly π passes and gives an
                    // area near zero.
                    if (angle > Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_180));
                    }
                    // Half the product of the diagonals times the sine of the angle between them.
                    area = Math.sin(angle) * (length1 * length2) / 2.0;
                    // The area is in area unit index 3 here and goes to the unit selected in the
                    // answer spinner.
                    answer = UnitConverter.convertArea(area, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // Both checks throw the same exception type, so they are tested again, in the
                    // same order, to choose which field shows the error.
                    showError(activityContext, angle > Math.PI && length1 >= length2 ? angleLayout : length1Layout, e.getMessage());
                    // Trace: diagonals 3 and 4 fail the first check and the condition is false, so
                    // the length1 field shows the error; diagonals 5 and 4 with angle 4 rad fail
                    // only the angle check, so the angle field shows it.
                    return;
                }
                showResult(answer);
                break;

            case 1:
                try {
                    area = UnitConverter.parseInput(activityContext, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, areaLayout, e.getMessage());
                    return;
                }

                try {
                    length2 = UnitConverter.parseInput(activityContext, length2Input);
                    length2 = UnitConverter.convertLength(length2, length2UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length2Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.parseInput(activityContext, angleInput);
                    angle = UnitConverter.convertAngle(angle, angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, angleLayout, e.getMessage());
                    return;
                }

                try {
                    // DiagonalCalc solves for the bigger diagonal from area, smaller diagonal and
                    // angle, all in base units.
                    length1 = calculator.diagonalFromSine(area, length2, angle);
                    answer = UnitConverter.convertLength(length1, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // A zero smaller diagonal marks that field; any other ArithmeticException is
                    // shown on the angle field.
                    showError(activityContext, length2 == 0 ? length2Layout : angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException goes to the angle field when the angle exceeds
                    // π, otherwise to the area field.
                    showError(activityContext, angle > Math.PI ? angleLayout : areaLayout, e.getMessage());
                    return;
                }
                showResult(answer);
                break;

            case 2:
                try {
                    area = UnitConverter.parseInput(activityContext, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, areaLayout, e.getMessage());
                    return;
                }

                try {
                    length1 = UnitConverter.parseInput(activityContext, length1Input);
                    length1 = UnitConverter.convertLength(length1, length1UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length1Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.parseInput(activityContext, angleInput);
                    angle = UnitConverter.convertAngle(angle, angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, angleLayout, e.getMessage());
                    return;
                }

                try {
                    // DiagonalCalc solves for the smaller diagonal from area, bigger diagonal and
                    // angle.
                    length2 = calculator.diagonalLimit(area, length1, angle);
                    answer = UnitConverter.convertLength(length2, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // Zero bigger diagonal marks that field; otherwise the angle field shows the
                    // arithmetic error.
                    showError(activityContext, length1 == 0 ? length1Layout : angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(activityContext, angle > Math.PI ? angleLayout : areaLayout, e.getMessage());
                    return;
                }
                showResult(answer);
                break;

            case 3:
                try {
                    area = UnitConverter.parseInput(activityContext, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, areaLayout, e.getMessage());
                    return;
                }

                try {
                    length1 = UnitConverter.parseInput(activityContext, length1Input);
                    length1 = UnitConverter.convertLength(length1, length1UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length1Layout, e.getMessage());
                    return;
                }

                try {
                    length2 = UnitConverter.parseInput(activityContext, length2Input);
                    length2 = UnitConverter.convertLength(length2, length2UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, length2Layout, e.getMessage());
                    return;
                }

                try {
                    // DiagonalCalc returns the angle from area and both diagonals in angle unit
                    // index 1, the same unit the other modes convert angle inputs to.
                    angle = calculator.arcSineDiagonal(area, length1, length2);
                    // Converted from index 1 to the answer spinner's angle unit.
                    answer = UnitConverter.convertAngle(angle, 1, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // Zero bigger diagonal marks its field; otherwise the smaller diagonal field
                    // shows the error.
                    showError(activityContext, length1 == 0 ? length1Layout : length2Layout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    // Angle is the unknown here, so an IllegalArgumentException is shown on the
                    // area field.
                    showError(activityContext, areaLayout, e.getMessage());
                    return;
                }
                showResult(answer);
                break;
        }
    }

    /**
     * Restores defaults for the current mode, so it must follow configureForMode whenever the mode
     * changes.
     */
    public final void reset() {
        area = length1 = length2 = angle = answer = 0d;

        // Area and length spinners start at index 3 and the angle spinner at 0.
        areaUnitSpinner.setSelection(3);
        length1UnitSpinner.setSelection(3);
        length2UnitSpinner.setSelection(3);
        angleUnitSpinner.setSelection(0);
        // In mode 3 the answer spinner holds angle units, so it starts at 0 like the angle input;
        // in the other modes it holds area or length units and starts at 3.
        answerUnitSpinner.setSelection(mode == 3 ? 0 : 3);

        // Emptying each field triggers afterTextChanged, which moves focus to that field's layout;
        // the requestFocus at the end runs after these so the mode's first input wins.
        areaInput.setText("");
        length1Input.setText("");
        angleInput.setText("");
        length2Input.setText("");

        // Shows the "-" placeholder before clearing errors so no stale answer stays visible.
        showResult(null);
        clearErrors();
        (mode == 0 ? length1Input : areaInput).requestFocus();
    }

    /**
     * Clears the message and then disables the error area on all four layouts, so no red text or
     * reserved space remains.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        angleLayout.setError(null);
        length2Layout.setError(null);

        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Besides marking the field, it focuses it, opens the keyboard for correction and replaces any
     * old answer with "-".
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        CalculatorFragment.showKeyboard(context, layout);
        showResult(null);
    }

    /**
     * A non-null result is formatted by saveFormulaResult with the current symbol and the answer
     * spinner's unit and rendered as HTML; null shows the "-" placeholder.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(symbol,
                    getSpinnerValue(answerUnitSpinner), result)));
            // On success the keyboard is hidden and the app bar collapsed so the answer is in
            // view; the host must be a FormulaActivity for this cast.
            CalculatorFragment.hideKeyboard(activityContext, length2Input);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            // A successful result removes errors left from earlier attempts.
            clearErrors();
        }
        else
            answerView.setText("-");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change, including the answer unit, recalculates when isAllButOneFilled accepts
        // the four inputs; otherwise the answer shows "-" so it never shows a value for old units.
        if (isAllButOneFilled(new EditText[]{length1Input, angleInput, length2Input, areaInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // endregion

    // region Fragment Setup

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, which give the
        // erase action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback; the context is kept for resources, keyboard
        // handling and the FormulaActivity casts.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            activityContext = context;
        }
        else
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView and onViewCreated, so all widgets and spinner adapters exist
        // before the toolbar is set and the calculator and mode are configured.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) activityContext).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_parallelogram));
        ((FormulaActivity) activityContext).headerImage.setImageResource(
                R.drawable.img_f2d_parallelogram_area_by_diagonal_a);
        // DiagonalCalc also supplies the strings for the mode 0 error messages, so it must exist
        // before calculate runs.
        calculator = new DiagonalCalc(activityContext);
        // configureForMode comes before reset because reset selects an index in the answer spinner
        // adapter that configureForMode installs.
        configureForMode();
        reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every widget once; the fields stay valid for the life of this view.
        View rootView = inflater.inflate(R.layout.fragment_f2d_parallelogram_area_by_diagonal, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);

        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        angle1Label = rootView.findViewById(R.id.txv_angle_1);

        area1Row = rootView.findViewById(R.id.lnl_area_1);
        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);
        angleRow = rootView.findViewById(R.id.lnl_angle_1);

        areaInput = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        angleInput = rootView.findViewById(R.id.tie_angle_1);

        areaLayout = rootView.findViewById(R.id.til_area_1);
        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);
        angleLayout = rootView.findViewById(R.id.til_angle_1);

        areaUnitSpinner = rootView.findViewById(R.id.spn_area_1);
        length1UnitSpinner = rootView.findViewById(R.id.spn_length_1);
        length2UnitSpinner = rootView.findViewById(R.id.spn_length_2);
        angleUnitSpinner = rootView.findViewById(R.id.spn_angle_1);
        answerUnitSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows are labelled in field order, where index i is the same quantity as mode i: area,
        // bigger diagonal, smaller diagonal, angle.
        ViewUtils.setText(getResources(), symbolIds[0], area1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setText(getResources(), symbolIds[3], angle1Label);

        ViewUtils.setHint(getResources(), labelIds[0], areaLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
        ViewUtils.setHint(getResources(), labelIds[2], length2Layout);
        ViewUtils.setHint(getResources(), labelIds[3], angleLayout);

        // Input spinner adapters are fixed per field; only answerUnitSpinner changes adapter, in
        // configureForMode.
        areaUnitSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        length1UnitSpinner.setAdapter(createUnitAdapter(unitIds[1]));
        length2UnitSpinner.setAdapter(createUnitAdapter(unitIds[2]));
        angleUnitSpinner.setAdapter(createUnitAdapter(unitIds[3]));

        // This fragment receives every click, editor action, text change and spinner selection.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        // One TextWatcher serves all four inputs; afterTextChanged tells them apart by their
        // Editable.
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        areaUnitSpinner.setOnItemSelectedListener(this);
        length1UnitSpinner.setOnItemSelectedListener(this);
        angleUnitSpinner.setOnItemSelectedListener(this);
        length2UnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    // endregion

    // region Events

    @Override
    public void onIndexSelected(int index) {
        // Called with the chosen mode index, which must be 0–3; the form is reconfigured and
        // cleared because the earlier inputs no longer match the new unknown.
        mode = index;
        configureForMode();
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imb_equation:
                // Each button's action waits until its press animation ends.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = activityContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // One Tag per mode, pairing its image with its label; imageIds and
                        // labelIds must have the same length.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        // The host gets the mode list; the chosen index is expected to come back
                        // through onIndexSelected.
                        listener.onItemsChanged(items);
                    }
                });
                break;

            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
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
                        // copyResultIfValid receives the displayed text and the stored answer,
                        // which is zeroed when a field is emptied.
                        copyResultIfValid(activityContext, answerView, answer);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE, set on the last visible field, triggers a calculation; the event is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        // Returning false leaves NEXT and other actions to the default handling, which moves focus
        // to the next field.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The erase action clears inputs and result but keeps the current mode.
            case R.id.action_erase:
                reset();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    // endregion

    // region Images and Labels

    public final int imageIds[] = {
            R.drawable.img_f2d_calc_parallelogram_area_by_diagonal_a,
            R.drawable.img_f2d_calc_parallelogram_area_by_diagonal_d_big,
            R.drawable.img_f2d_calc_parallelogram_area_by_diagonal_d_small,
            R.drawable.img_f2d_calc_parallelogram_area_by_diagonal_angle
    };

    /**
     * Parallel arrays indexed by mode (and, in onViewCreated, by input field): 0 area, 1 bigger
     * diagonal, 2 smaller diagonal, 3 angle; all must keep four entries in this order.
     */
    public final int labelIds[] = {
            R.string.var_area,
            R.string.var_length_diagonal_bigger,
            R.string.var_length_diagonal_smaller,
            R.string.var_angle_alpha
    };

    /**
     * Symbols label the input rows and, for the unknown, the formatted answer.
     */
    public final int symbolIds[] = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_d_small,
            R.string.var_angle_symbol_alpha
    };

    /**
     * Both diagonals use length units, so indexes 1 and 2 share one array.
     */
    public final int unitIds[] = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle
    };

    // endregion
}
