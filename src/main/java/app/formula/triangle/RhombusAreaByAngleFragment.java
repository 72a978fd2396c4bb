/*
 * Builds a rhombus calculator screen with three modes: area from side and angle, side from area
 * and angle, or angle from area and side. The `mode` index picks the entry used from each resource
 * array, decides which input row is hidden as the unknown, and decides which branch of `calculate`
 * runs. The host must implement `ItemsCallback`, which gets the mode list. The mode comes back
 * through `onIndexSelected`, which calls `updateFields` and then `reset`. Inputs are converted to
 * fixed base units before the math, and the result is converted to the unit picked in the answer
 * spinner.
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
import app.geometry.base.BaseCalculator;
import app.geometry.formulas.InverseTrigFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Content fragment for FormulaActivity
 *
 * <p>This screen shows forms to calculate one value of a rhombus:
 *   <li>Area from side length and angle</li>
 *   <li>Side length from area and angle</li>
 *   <li>Angle from area and side length</li>
 * </p>
 *
 */
public class RhombusAreaByAngleFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher{

    /** Unit spinners of the given parameters */
    public Spinner areaSpinner;
    /**
     * The same spinners are reused in every mode, and their selected positions are passed straight
     * to `UnitConverter` as unit indexes.
     */
    public Spinner lengthSpinner;
    public Spinner angleSpinner;

    /**
     * Labels that show each quantity's symbol, set once in `onViewCreated`.
     */
    public TextView areaText;
    public TextView lengthText;
    public TextView angleText;

    /**
     * Wrappers that hold the hint and any error message for each input.
     */
    public TextInputLayout areaLayout;
    public TextInputLayout lengthLayout;
    public TextInputLayout angleLayout;

    /**
     * Whole input rows, and `updateFields` sets the row of the current unknown to GONE.
     */
    public LinearLayout areaRow;
    public LinearLayout lengthRow;
    public LinearLayout angleRow;

    /**
     * Raw user inputs, which `UnitConverter.parseInput` reads and this class watches for length
     * and IME actions.
     */
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputEditText angleInput;

    /**
     * Shows the formatted result, or "-" when there is no valid result.
     */
    public TextView answerText;

    public Button calcButton;
    /**
     * Its adapter is swapped by `updateFields` to the unit list of the unknown quantity.
     */
    public Spinner answerSpinner;
    public TextView unitLabel;
    public ImageButton equationButton;
    public ImageButton copyButton;

    /**
     * `areaValue`, `angleValue` and `lengthValue` are kept in base units (area and length at index
     * 3, angle at index 1), while `answerValue` is in the unit picked in `answerSpinner`.
     */
    public Double areaValue, angleValue, lengthValue, answerValue;
    public InverseTrigFormulas calculator;
    public Context context;
    public String unitSymbol;
    public ItemsCallback listener;
    public SpinnerAdapter unitAdapter;

    /**
     * Selects the unknown: 0 is area, 1 is side length and 2 is angle, and it indexes all four
     * resource arrays.
     */
    public int mode = 0;

    /** Collections of resources used for each case at the same index (mode value) */
    public final int[] imageIds = new int[] {
            R.drawable.img_f2d_calc_rhombus_area_by_angle_a,
            R.drawable.img_f2d_calc_rhombus_area_by_angle_l,
            R.drawable.img_f2d_calc_rhombus_area_by_angle_alpha
    };

    /**
     * Also used for the answer label in `updateFields` and for the captions of the mode list built
     * in `onClick`.
     */
    public final int[] labelIds = new int[] {
            R.string.var_area,
            R.string.var_length_side,
            R.string.var_angle_alpha,
    };

    public final int[] symbolIds = new int[] {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_l_big,
            R.string.var_angle_symbol_alpha,
    };

    /**
     * Unit arrays in the same order, used both for the input spinners and for the answer spinner
     * of the chosen mode.
     */
    public final int[] unitArrayIds = new int[] {
            R.array.units_area,
            R.array.units_length,
            R.array.units_angle,
    };

    public RhombusAreaByAngleFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and not earlier because it needs the context stored in `onAttach`, and this
        // runs after that.
        calculator = new InverseTrigFormulas(context);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_rhombus));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_rhombus_area_by_angle_a);
        // `updateFields` must come first because `reset` selects a position in `answerSpinner`,
        // whose adapter `updateFields` has just set.
        updateFields();
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host activity does not implement
        // `ItemsCallback`, because `onClick` later relies on `listener`.
        if (context instanceof ItemsCallback)
            listener = (ItemsCallback) context;
        else throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, `onCreateOptionsMenu` is not invoked and the erase action would never
        // show.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself, and every view field is bound from this layout.
        View view = inflater.inflate(R.layout.fragment_f2d_rhombus_area_by_angle, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unitLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        areaText = view.findViewById(R.id.txv_area_1);
        lengthText = view.findViewById(R.id.txv_length_1);
        angleText = view.findViewById(R.id.txv_angle_1);
        areaRow = view.findViewById(R.id.lnl_area_1);
        lengthRow = view.findViewById(R.id.lnl_length_1);
        angleRow = view.findViewById(R.id.lnl_angle_1);
        areaInput = view.findViewById(R.id.tie_area_1);
        lengthInput = view.findViewById(R.id.tie_length_1);
        angleInput = view.findViewById(R.id.tie_angle_1);
        areaLayout = view.findViewById(R.id.til_area_1);
        lengthLayout = view.findViewById(R.id.til_length_1);
        angleLayout = view.findViewById(R.id.til_angle_1);
        areaSpinner = view.findViewById(R.id.spn_area_1);
        lengthSpinner = view.findViewById(R.id.spn_length_1);
        angleSpinner = view.findViewById(R.id.spn_angle_1);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled, and returning false lets other handlers process any
        // other menu item.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The input rows always follow the fixed order area, length, angle, which matches indexes
        // 0, 1 and 2 of the resource arrays whatever the current mode is.
        areaText.setText(getResources().getString(symbolIds[0]));
        lengthText.setText(getResources().getString(symbolIds[1]));
        angleText.setText(getResources().getString(symbolIds[2]));
        areaLayout.setHint(getResources().getString(labelIds[0]));
        lengthLayout.setHint(getResources().getString(labelIds[1]));
        angleLayout.setHint(getResources().getString(labelIds[2]));
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        angleSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        //Setup button listeners for UI actions
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        angleSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * Reads the two known inputs for the current mode, converts them to base units, computes the
     * unknown and shows it converted to the answer unit. Any parse or math failure marks a field
     * through `showError` and leaves the answer as "-".
     */
    public final void calculate() {
        switch (mode) {
            case 0: {
                //By angle alpha and side length
                Double conv;
                try {
                    // Each input is parsed and converted in its own try block, so an error is
                    // shown on the exact field that failed and the later steps are skipped by the
                    // break.
                    conv = UnitConverter.parseInput(context, lengthInput);
                    lengthValue = UnitConverter.convertLength(
                            conv, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, lengthLayout, e1.getMessage());
                    break;
                }
                try {
                    conv = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(
                            conv, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, angleLayout, e1.getMessage());
                    break;
                }
                Double result;
                try {
                    BaseCalculator base = calculator;
                    double length = lengthValue;
                    double angle = angleValue;
                    //The angle must not exceed 180 degrees (pi radians)
                    if (angle > Math.PI) {
                        // The check against `Math.PI` means the base angle unit at index 1 is
                        // handled as radians.
                        throw new IllegalArgumentException(base.getString(R.string.error_angle_180));
                    }
                    // Area equals the side squared times the sine of the angle: for a side of 2
                    // and an angle of π/6, 0.5 × 4 gives 2, and for π/2 it gives 4, a square.
                    areaValue = Math.sin(angle) * (length * length);
                    // The base-unit area is kept in `areaValue`, and both `result` and
                    // `answerValue` receive the converted value.
                    result = answerValue = UnitConverter.convertArea(
                            areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            }
            case 1: {
                //By given area and angle
                Double conv;
                try {
                    conv = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(
                            conv, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, areaLayout, e1.getMessage());
                    break;
                }
                try {
                    conv = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(
                            conv, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, angleLayout, e1.getMessage());
                    break;
                }
                Double result;
                try {
                    // The side length comes from `calculator.radiusFromSine` with the base-unit
                    // area and angle, and any arithmetic or argument error from it is reported on
                    // the angle field.
                    lengthValue = calculator.radiusFromSine(areaValue, angleValue);
                    //Unit conversion
                    result = answerValue = UnitConverter.convertLength(
                            lengthValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException | IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            }
            case 2: {
                //By given area and side length
                Double conv;
                try {
                    conv = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(
                            conv, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, areaLayout, e1.getMessage());
                    break;
                }
                try {
                    conv = UnitConverter.parseInput(context, lengthInput);
                    lengthValue = UnitConverter.convertLength(
                            conv, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e1) {
                    showError(context, lengthLayout, e1.getMessage());
                    break;
                }
                Double result;
                try {
                    // The angle comes from `calculator.angleFromArcsin`. An ArithmeticException
                    // marks only the length field, while an IllegalArgumentException marks both
                    // the area and length fields.
                    angleValue = calculator.angleFromArcsin(areaValue, lengthValue);
                    result = answerValue = UnitConverter.convertAngle(
                            angleValue, 1, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, lengthLayout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(context, areaLayout, e.getMessage());
                    showError(context, lengthLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            }
        }
    }

    /**
     * Sets up the screen for the current mode: the equation image, the answer label and symbol,
     * and the answer unit list. It hides the unknown's row and focuses the first visible input.
     */
    public final void updateFields() {
        Resources resources = context.getResources();
        switch (mode) {
            case 0: {
                equationButton.setImageResource(imageIds[0]);
                unitLabel.setText(resources.getString(labelIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                areaRow.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.VISIBLE);
                // Within each case, the first visible input gets NEXT, the last gets DONE so that
                // `onEditorAction` calculates, and the hidden input gets NONE.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            }
            case 1: {
                equationButton.setImageResource(imageIds[1]);
                unitLabel.setText(resources.getString(labelIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            }
            case 2: {
                equationButton.setImageResource(imageIds[2]);
                unitLabel.setText(resources.getString(labelIds[2]));
                unitSymbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                areaRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.GONE);
                lengthRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
            }
        }
        // The adapter is always replaced, so the answer spinner's selection has to be set again
        // afterwards, which `reset` does.
        answerSpinner.setAdapter(unitAdapter);
        // The spin animation gives visual feedback that the equation image changed.
        ViewEffects.spin(equationButton, null);
    }

    public final void showResult(Double result) {
        // A non-null result is formatted through `saveFormulaResult` with the unknown's symbol and
        // the answer spinner's unit. The keyboard is hidden, the app bar collapses so the answer
        // is visible, and old errors are cleared.
        if (result != null) {
            answerText.setText(Html.fromHtml(
                    saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result)));
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else answerText.setText("-");
    }

    /* LISTENERS */
    /** IndexCallback */
    @Override
    public void onIndexSelected(int index) {
        // The order matters: the mode is set first so that `updateFields` and `reset` both use the
        // new value.
        mode = index;
        updateFields();
        reset();
    }

    /** TextWatcher */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        //Clear errors while the text is shorter than the maximum length
        if (editable.length() <= 0) {
            // When a field is emptied, focus moves to its wrapper layout, errors are cleared and a
            // shown answer is replaced with "-" so a stale result does not stay.
            if (editable == areaInput.getEditableText()) areaLayout.requestFocus();
            else if (editable == angleInput.getEditableText()) angleLayout.requestFocus();
            else if (editable == lengthInput.getEditableText()) lengthLayout.requestFocus();
            clearErrors();
            // `answerValue` is zeroed together with blanking the text, so the copy action sees no
            // result.
            if (!answerText.getText().toString().isEmpty()) {
                if (!answerText.getText().equals("-")) {
                    answerValue = 0.0;
                    showResult(null);
                }
            }
        }
        else if (editable.length() >= getTieMaxLength()) {
            // When the text reaches `getTieMaxLength()`, the error message with index 2 is shown
            // on the layout of the field being edited.
            if (editable == areaInput.getEditableText())
                areaLayout.setError(getErrorMessage(2));
            else if (editable == angleInput.getEditableText())
                angleLayout.setError(getErrorMessage(2));
            else if (editable == lengthInput.getEditableText())
                lengthLayout.setError(getErrorMessage(2));
        }
        else clearErrors();
    }

    /** Button Listener */
    @Override
    public void onClick(View view) {
        AnimatorListenerAdapter animatorListenerAdapter;
        View triggerView;
        // Each button first runs a press animation via `ViewEffects.press`, and its real action
        // runs only in `onAnimationEnd`.
        switch (view.getId()) {
            case R.id.imb_equation:
                triggerView = equationButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources res = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<Tag>();
                        // One `Tag` per mode is built in array order, so position i in the list
                        // pairs `imageIds[i]` with `labelIds[i]`, the same index `mode` uses.
                        for (int i = 0; i < imageIds.length; i++)
                            tags.add(new Tag(imageIds[i], res.getString(labelIds[i])));
                        listener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                triggerView = copyButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The copy is done by `copyResultIfValid`, which gets both the shown text
                        // and the stored `answerValue`.
                        copyResultIfValid(context, answerText, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                triggerView = calcButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default: return;
        }
        // Unknown view ids return early above, so `triggerView` and `animatorListenerAdapter` are
        // always assigned when this runs.
        ViewEffects.press(triggerView, animatorListenerAdapter);
    }

    /** OnEditorActionListener */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE, set on the last visible input, triggers a calculation. Returning false for
        // other actions such as NEXT leaves the default focus move in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /** AdapterView.OnItemSelectedListener */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change on any spinner recalculates when `isAllButOneFilled` accepts the three
        // inputs. The hidden unknown field stays empty, so this matches having both knowns filled.
        if (isAllButOneFilled(new EditText[] {angleInput, lengthInput, areaInput}))
            calculate();
        else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /* COMMON METHODS */
    public final void reset() {
        // Stored values go back to zero, and the answer text becomes "-" further down.
        areaValue = 0.0;
        angleValue = 0.0;
        lengthValue = 0.0;
        answerValue = 0.0;

        // Defaults: area and length at unit index 3 and angle at index 0. The answer spinner uses
        // the same default as the quantity it shows, which is index 0 only in mode 2, the angle.
        areaSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        angleSpinner.setSelection(0);
        if (mode == 2) answerSpinner.setSelection(0);
        else answerSpinner.setSelection(3);

        // Clearing each input runs `afterTextChanged` with empty text, which clears errors and
        // blanks the answer.
        areaInput.setText("");
        angleInput.setText("");
        lengthInput.setText("");

        // Errors are cleared again here, since the earlier steps can run listeners that change the
        // error state.
        showResult(null);
        clearErrors();

        // Focus goes to the first visible input of the mode: length in mode 0, area otherwise.
        if (mode == 0) lengthInput.requestFocus();
        else areaInput.requestFocus();
    }

    public final void clearErrors() {
        areaLayout.setError(null);
        angleLayout.setError(null);
        lengthLayout.setError(null);
        // Disabling the error after clearing its text removes the space that `TextInputLayout`
        // keeps for an error line.
        areaLayout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
        lengthLayout.setErrorEnabled(false);
    }

    /**
     * Shows the message on the given field, focuses it and opens the keyboard so it can be
     * corrected.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        // Any previous answer is replaced with "-" so a failed calculation never leaves an old
        // result on screen.
        showResult(null);
    }
}
