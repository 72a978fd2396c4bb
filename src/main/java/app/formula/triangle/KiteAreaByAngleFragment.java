/*
 * Drives a kite calculator screen that solves one of four quantities (area, side a, side b, angle
 * alpha) from the other three, with formulaMode choosing the unknown. updateForMode hides the
 * unknown's input row, sets keyboard actions so the last visible field ends with Done, and gives
 * the answer spinner the unknown's unit list; resetFields then clears all values and picks default
 * units. calculate parses each visible input, converts it into a common working unit, applies the
 * sine relation for the mode, converts the result into the answer unit and hands it to showResult.
 * A result is produced by the calculate button, by the keyboard Done action, and by any unit
 * change once isAllButOneFilled accepts the inputs, while text edits only manage errors and clear
 * a stale answer.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.SineLawCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Registered in onViewCreated as the listener for its own buttons, inputs and spinners, so each
 * callback below first works out which view or editable fired it.
 */
public class KiteAreaByAngleFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Host captured in onAttach; it is later cast to FormulaActivity for the toolbar, header image
     * and app bar, so the host has to be both an ItemsCallback and a FormulaActivity or a cast
     * fails.
     */
    public Context context;
    public TextView unknownLabel;
    public TextView answerLabel;
    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;
    public TextView angle1Label;
    /**
     * Created in onActivityCreated; supplies the inverse relations used in modes 1 to 3 and the
     * localized 180-degree error text used in mode 0.
     */
    public SineLawCalc calculator;
    /**
     * Symbol of the current unknown, set by updateForMode and passed to saveFormulaResult when the
     * answer is formatted.
     */
    public String unitSymbol;
    public ImageButton equationButton;
    public ImageButton copyButton;
    public Button calculateButton;
    public ItemsCallback formulaListener;
    /**
     * Unit list of the current unknown, rebuilt on every mode change and installed on
     * answerSpinner, so answer units match the quantity being solved.
     */
    public SpinnerAdapter unitAdapter;
    public LinearLayout area1Row;
    public LinearLayout length1Row;
    public LinearLayout length2Row;
    public LinearLayout angle1Row;
    public TextInputEditText area1Input;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputEditText angle1Input;
    public TextInputLayout area1Layout;
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;
    public TextInputLayout angle1Layout;
    public Spinner area1Spinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner angle1Spinner;
    public Spinner answerSpinner;
    /**
     * Working values in the common units calculate converts to: first is the area, second side a,
     * third side b, fourth the angle alpha in the unit checked against π; fifth is the supplement
     * of alpha, already in answer units, used only in mode 3.
     */
    public Double firstValue, fourthValue, fifthValue;
    /**
     * Last answer already converted to the answer spinner's unit; the copy button reads it.
     */
    public Double secondValue, thirdValue, resultValue;
    /**
     * Selected formula mode: which quantity is calculated
     */
    public int formulaMode = 0; // default

    /**
     * Entry i is paired with titleIds[i] when the equation list is built in onClick.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f2d_calc_kite_area_by_angle_a,
            R.drawable.img_f2d_calc_kite_area_by_angle_sa,
            R.drawable.img_f2d_calc_kite_area_by_angle_sb,
            R.drawable.img_f2d_calc_kite_area_by_angle_alpha
    };
    /**
     * All four arrays share one index order: 0 area, 1 side a, 2 side b, 3 angle; onViewCreated
     * labels the rows in that order and updateForMode uses the mode as the index.
     */
    public final int[] titleIds = new int[]{
            R.string.var_area,
            R.string.var_length_side_a,
            R.string.var_length_side_b,
            R.string.var_angle_alpha
    };
    public final int[] symbolIds = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_angle_symbol_alpha
    };
    /**
     * Side a and side b share the length unit list, so calculate converts both with convertLength
     * while area and angle use their own converters.
     */
    public final int[] unitArrayIds = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle
    };

    /**
     * Life cycle
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host receives the equation list, so failing here keeps formulaListener from being
        // null when the equation button is pressed.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called and the erase
        // action is not available.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; text, adapters and listeners come in onViewCreated, and
        // mode-dependent setup waits for onActivityCreated, when the calculator and host are in
        // place.
        View rootView = inflater.inflate(R.layout.fragment_f2d_kite_area_by_angle, container, false);
        /**
         * Bind views to code
         */
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerLabel = rootView.findViewById(R.id.txv_answer);
        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        angle1Label = rootView.findViewById(R.id.txv_angle_1);
        area1Row = rootView.findViewById(R.id.lnl_area_1);
        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);
        angle1Row = rootView.findViewById(R.id.lnl_angle_1);
        area1Input = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        angle1Input = rootView.findViewById(R.id.tie_angle_1);
        area1Layout = rootView.findViewById(R.id.til_area_1);
        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);
        angle1Layout = rootView.findViewById(R.id.til_angle_1);
        area1Spinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        angle1Spinner = rootView.findViewById(R.id.spn_angle_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calculateButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], area1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setText(getResources(), symbolIds[3], angle1Label);
        ViewUtils.setHint(getResources(), titleIds[0], area1Layout);
        ViewUtils.setHint(getResources(), titleIds[1], length1Layout);
        ViewUtils.setHint(getResources(), titleIds[2], length2Layout);
        ViewUtils.setHint(getResources(), titleIds[3], angle1Layout);
        // Input spinners get a fixed unit list per row; only answerSpinner's adapter changes with
        // the mode.
        area1Spinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        angle1Spinner.setAdapter(createUnitAdapter(unitArrayIds[3]));
        /**
         * Set listeners
         */
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // Editor actions only calculate on IME_ACTION_DONE, which updateForMode assigns to the
        // last visible field.
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        angle1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        angle1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        // answerSpinner is observed too, so switching the answer unit recomputes an existing
        // result.
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        angle1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calculateButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_kite));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_kite_area_by_angle_a);
        // updateForMode must run before resetFields, because it installs the answer adapter in
        // which resetFields then selects a default position.
        calculator = new SineLawCalc(context);
        updateForMode();
        resetFields();
    }

    /**
     * Interface implementation
     */
    @Override
    public void onIndexSelected(int index) {
        // Same order as at start-up: the new mode's answer adapter has to exist before resetFields
        // selects in it.
        formulaMode = index;
        updateForMode();
        resetFields();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imb_equation:
                // Each action runs in onAnimationEnd, after the press effect finishes, not at the
                // moment of the click.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> list = new ArrayList<>();
                        // One Tag per mode in mode order, so position i in the list corresponds to
                        // formulaMode i.
                        for (int i = 0; i < imageIds.length; i++) {
                            list.add(new Tag(imageIds[i], resources.getString(titleIds[i])));
                        }
                        formulaListener.onItemsChanged(list);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes both the displayed label and the raw value; copyResultIfValid
                        // decides from them whether anything is copied.
                        copyResultIfValid(context, answerLabel, resultValue);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calculateButton, new AnimatorListenerAdapter() {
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
        switch (actionId) {
            // Done runs calculate and consumes the event.
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        // Returning false for other actions leaves them to the system, so NEXT still moves focus
        // to the following field.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Recomputes when isAllButOneFilled accepts the four inputs, the hidden unknown's field
        // included; otherwise the answer becomes "-" so it is never shown in a unit it was not
        // computed for.
        if (isAllButOneFilled(new EditText[]{area1Input, length1Input, length2Input, angle1Input})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // Text Watcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing a field moves focus to its layout, drops errors and, if a result is on screen,
        // zeroes resultValue and shows "-", so the answer does not outlive its input.
        if (s.length() <= 0) {
            // One watcher serves all four inputs, so the editable is compared by identity with
            // each input's editable to find the field.
            if (s == area1Input.getEditableText())
                area1Layout.requestFocus();
            else if (s == length1Input.getEditableText())
                length1Layout.requestFocus();
            else if (s == angle1Input.getEditableText())
                angle1Layout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2Layout.requestFocus();
            clearErrors();
            if (!ViewUtils.isEmpty(answerLabel) && !answerLabel.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout layout = null;
            if (s == area1Input.getEditableText())
                layout = area1Layout;
            else if (s == length1Input.getEditableText())
                layout = length1Layout;
            else if (s == angle1Input.getEditableText())
                layout = angle1Layout;
            else if (s == length2Input.getEditableText())
                layout = length2Layout;
            else return;
            layout.setError(getErrorMessage(2));
        } else {
            // Any other edit clears the errors on all four fields, not only on the edited one.
            clearErrors();
        }
    }

    /**
     * Mode select
     */
    public final void updateForMode() {
        Resources r = context.getResources();
        // Each case hides the unknown's row, gives its input IME_ACTION_NONE, marks the last
        // visible field DONE and the others NEXT, then focuses the first visible field. Example:
        // mode 3 hides the angle row, so side b becomes the DONE field.
        switch (formulaMode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(r.getString(titleIds[0]));
                unitSymbol = r.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(r.getString(titleIds[1]));
                unitSymbol = r.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                area1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(r.getString(titleIds[2]));
                unitSymbol = r.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                angle1Row.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                area1Input.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(r.getString(titleIds[3]));
                unitSymbol = r.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.GONE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                area1Input.requestFocus();
                break;
        }
        // Installed after the switch so the answer spinner carries the unit list of whichever
        // unknown was just chosen.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each case parses the three visible inputs in screen order; the first that fails gets the
     * error and stops the run, so later inputs are not read. Lengths and areas are converted to
     * unit position 3 and angles to position 1 before the formula, and the result goes from there
     * to the answer spinner's position.
     */
    public final void calculate() {
        switch (formulaMode) {
            /*
             * 0: given side a, side b and the angle alpha, find the area.
             */
            case 0:
                try {
                    secondValue = UnitConverter.parseInput(context, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length1Layout, e.getMessage());
                    return;
                }
                try {
                    thirdValue = UnitConverter.parseInput(context, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length2Layout, e.getMessage());
                    return;
                }
                try {
                    fourthValue = UnitConverter.parseInput(context, angle1Input);
                    fourthValue = UnitConverter.convertAngle(fourthValue, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                // Only the upper bound is checked: an angle of 200 degrees is about 3.49 rad,
                // above π, and is rejected with the 180-degree message on the angle field.
                try {
                    // The angle (in radians) may not exceed 180 degrees
                    if (fourthValue > Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_180));
                    }
                    // Example: sides 3 and 4 with alpha of π/6 give sin(π/6) * (3 * 4) = 0.5 * 12
                    // = 6 in the working area unit, which is then converted to the answer unit.
                    firstValue = Math.sin(fourthValue) * (secondValue * thirdValue);
                    resultValue = UnitConverter.convertArea(firstValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            /*
             * 1: given the area, side b and the angle alpha, find side a.
             */
            case 1:
                try {
                    firstValue = UnitConverter.parseInput(context, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, area1Layout, e.getMessage());
                    return;
                }
                try {
                    thirdValue = UnitConverter.parseInput(context, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length2Layout, e.getMessage());
                    return;
                }
                try {
                    fourthValue = UnitConverter.parseInput(context, angle1Input);
                    fourthValue = UnitConverter.convertAngle(fourthValue, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                // quotientBySine gets the area, side b and the angle, and its result is stored as
                // side a; an ArithmeticException is shown on side b when side b is zero and on the
                // angle otherwise.
                try {
                    secondValue = calculator.quotientBySine(firstValue, thirdValue, fourthValue);
                    resultValue = UnitConverter.convertLength(secondValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    if (thirdValue == 0.0)
                        showInputError(context, length2Layout, e.getMessage());
                    else
                        showInputError(context, angle1Layout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            /*
             * 2: given the area, side a and the angle alpha, find side b.
             */
            case 2:
                try {
                    firstValue = UnitConverter.parseInput(context, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, area1Layout, e.getMessage());
                    return;
                }
                try {
                    secondValue = UnitConverter.parseInput(context, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length1Layout, e.getMessage());
                    return;
                }
                try {
                    fourthValue = UnitConverter.parseInput(context, angle1Input);
                    fourthValue = UnitConverter.convertAngle(fourthValue, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                // Mirror of mode 1 with side a known: the result is stored as side b, and a zero
                // side a takes the blame for an ArithmeticException.
                try {
                    thirdValue = calculator.quotientBySine(firstValue, secondValue, fourthValue);
                    resultValue = UnitConverter.convertLength(thirdValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    if (secondValue == 0.0)
                        showInputError(context, length1Layout, e.getMessage());
                    else
                        showInputError(context, angle1Layout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showInputError(context, angle1Layout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            /*
             * 3: given the area, side a and side b, find the angle alpha and its supplement.
             */
            case 3:
                try {
                    firstValue = UnitConverter.parseInput(context, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, area1Layout, e.getMessage());
                    return;
                }
                try {
                    secondValue = UnitConverter.parseInput(context, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length1Layout, e.getMessage());
                    return;
                }
                try {
                    thirdValue = UnitConverter.parseInput(context, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(context, length2Layout, e.getMessage());
                    return;
                }
                // A sine fixes an angle only up to its supplement, so the angle from
                // arcSineOfQuotient is paired with π minus it. Example: if it returns π/6, the
                // supplement is 5π/6, i.e. 30 and 150 degrees, and both give the same area for the
                // same sides.
                try {
                    fourthValue = calculator.arcSineOfQuotient(firstValue, secondValue, thirdValue);
                    resultValue = UnitConverter.convertAngle(fourthValue, 1, answerSpinner.getSelectedItemPosition());
                    // The supplement is taken in the working angle unit, where π applies, and only
                    // then converted to the answer unit.
                    fifthValue = Math.PI - fourthValue;
                    fifthValue = UnitConverter.convertAngle(fifthValue, 1, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    if (secondValue == 0.0)
                        showInputError(context, length1Layout, e.getMessage());
                    else
                        showInputError(context, length2Layout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showInputError(context, area1Layout, e.getMessage());
                    showInputError(context, length1Layout, e.getMessage());
                    showInputError(context, length2Layout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
        }
    }

    /**
     * Tools
     */
    public final void clearErrors() {
        // Errors are removed and disabled on all four layouts, the hidden row's layout included.
        area1Layout.setError(null);
        length1Layout.setError(null);
        angle1Layout.setError(null);
        length2Layout.setError(null);
        area1Layout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        angle1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Used for every failed input: shows the message, focuses the field, opens the keyboard on it
     * and replaces any earlier answer with "-".
     */
    public final void showInputError(Context c, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(c, layout);
        showResult(null);
    }

    public final void showResult(Double result) {
        if (result != null) {
            String output;
            // Mode 3 shows two lines, alpha and its supplement in the same unit, joined with an
            // HTML line break because the text goes through Html.fromHtml.
            if (formulaMode == 3) {
                output = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result);
                output += "<br/>" + saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), fifthValue);
            } else {
                output = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result);
            }
            answerLabel.setText(Html.fromHtml(output));
            // A successful result hides the keyboard, collapses the app bar so the answer is in
            // view, and clears any errors left from earlier attempts.
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            // null means there is no valid result; "-" is also the text afterTextChanged checks to
            // tell that no answer is shown.
            answerLabel.setText("-");
        }
    }

    public final void resetFields() {
        // Working values go back to 0.0 rather than null, so later reads such as the copy button
        // still see a number.
        firstValue = 0.0;
        secondValue = 0.0;
        thirdValue = 0.0;
        fourthValue = 0.0;
        fifthValue = 0.0;
        resultValue = 0.0;
        // Default unit positions: 3 for the area and length lists, 0 for the angle list; the
        // answer spinner follows the same rule by the unknown's kind, the angle being the unknown
        // in mode 3.
        area1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        angle1Spinner.setSelection(0);
        if (formulaMode == 3)
            answerSpinner.setSelection(0);
        else
            answerSpinner.setSelection(3);
        // Clearing the text goes through afterTextChanged, which moves focus to each layout in
        // turn, so focus is set again at the end of this method.
        area1Input.setText("");
        length1Input.setText("");
        angle1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        // Mode 0 has no area row, so side a is its first visible input; every other mode starts
        // with the area.
        if (formulaMode == 0)
            length1Input.requestFocus();
        else
            area1Input.requestFocus();
    }

    /**
     * Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Erase clears all inputs and units but keeps the current mode; any other item returns
        // false and is left to the host.
        if (item.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        } else {
            return false;
        }
    }

}
