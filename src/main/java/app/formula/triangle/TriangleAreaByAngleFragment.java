/*
 * Implements a calculator screen for a triangle whose area, base, side and included angle are
 * linked; mode 0 computes area as ½ · base · side · sin(angle), and the other modes solve for the
 * base, side or angle through ChordAngleCalc. setupFormula shows the three known input rows for
 * the current mode, hides the unknown's row and points the answer spinner at the unknown's unit
 * list; reset then clears the inputs and picks default units. calculate parses each visible input,
 * converts it to shared unit indices (3 for area and length, 1 for angle), computes the unknown
 * and converts it back to the answer unit. Text, spinner, editor and button listeners all route
 * into calculate, showResult or showError, which share the mode, symbol and result fields.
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
import app.geometry.formulas.ChordAngleCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, spinner selections, text changes and index
 * choices, so each handler tells its sources apart by view id or by comparing the Editable with
 * each input's own.
 */
public class TriangleAreaByAngleFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Host saved in onAttach; it is later cast to FormulaActivity to reach the toolbar, header
     * image and app bar, so the host must be that class.
     */
    public Context context;
    /**
     * The same host seen as ItemsCallback; it receives the equation tags when the equation button
     * is pressed.
     */
    public ItemsCallback formulaListener;
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    public TextView areaLabel;
    public TextView length1Label;
    public TextView length2Label;
    public TextView angleLabel;
    public Spinner areaUnit;
    public Spinner length1Unit;
    public Spinner length2Unit;
    public Spinner angleUnit;
    public Spinner answerUnit;
    public TextInputLayout areaLayout;
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;
    public TextInputLayout angleLayout;
    public TextInputEditText areaInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputEditText angleInput;
    public LinearLayout areaRow;
    public LinearLayout length1Row;
    public LinearLayout length2Row;
    public LinearLayout angleRow;
    public Button calcButton;
    /**
     * Created in onActivityCreated, so calculate and the angle-limit message depend on that
     * callback having run.
     */
    public ChordAngleCalc calculator;

    // Index of the unknown quantity: 0 area, 1 base, 2 side, 3 angle
    public int mode = 0;
    /**
     * Parallel to labelIds, symbolIds and unitIds: index i of each describes the quantity that
     * mode i solves for, so all four arrays must keep the same order and length.
     */
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_triangle_area_by_angle_a,
            R.drawable.img_f2d_calc_triangle_area_by_angle_b,
            R.drawable.img_f2d_calc_triangle_area_by_angle_l,
            R.drawable.img_f2d_calc_triangle_area_by_angle_alpha
    };

    /**
     * Used as the hint of each input, as the caption of the unknown, and paired with imageIds to
     * build the equation tags.
     */
    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_base,
            R.string.var_length_side,
            R.string.var_angle_alpha
    };

    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_l_big,
            R.string.var_angle_symbol_alpha
    };

    /**
     * Base and side both use the length unit array, so their spinners offer the same positions.
     */
    public final int[] unitIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle
    };

    /**
     * Adapter for the answer spinner, rebuilt in setupFormula from the unknown's unit array each
     * time the mode changes.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the current unknown, set in setupFormula and passed into the result text by
     * showResult.
     */
    public String symbol;
    /**
     * Working values: after a successful calculate each holds its quantity in the shared units
     * (index 3 for area and lengths, index 1 for angle); reset sets them back to 0.0.
     */
    public Double area;
    public Double baseLength;
    public Double sideLength;
    public Double angle;
    /**
     * Last answer in the answer spinner's unit; read by the copy button, and set to 0.0 by reset
     * and when an input is emptied while a value is shown.
     */
    public Double result;

    /**
     * Rejects any host that is not an ItemsCallback with a RuntimeException, so the listener field
     * is never left null after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(ViewUtils.buildMessage(context,
                    new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));
        } else {
            formulaListener = (ItemsCallback) context;
        }

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the erase action handled in
        // onOptionsItemSelected never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; labels, adapters and listeners are wired in onViewCreated, and
        // the answer spinner's adapter waits for setupFormula.
        View root = inflater.inflate(R.layout.fragment_f2d_triangle_area_by_angle, container, false);

        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);
        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerView = root.findViewById(R.id.txv_answer);
        areaLabel = root.findViewById(R.id.txv_area_1);
        length1Label = root.findViewById(R.id.txv_length_1);
        length2Label = root.findViewById(R.id.txv_length_2);
        angleLabel = root.findViewById(R.id.txv_angle_1);

        areaUnit = root.findViewById(R.id.spn_area_1);
        length1Unit = root.findViewById(R.id.spn_length_1);
        length2Unit = root.findViewById(R.id.spn_length_2);
        angleUnit = root.findViewById(R.id.spn_angle_1);
        answerUnit = root.findViewById(R.id.spn_answer);

        areaRow = root.findViewById(R.id.lnl_area_1);
        length1Row = root.findViewById(R.id.lnl_length_1);
        length2Row = root.findViewById(R.id.lnl_length_2);
        angleRow = root.findViewById(R.id.lnl_angle_1);

        areaInput = root.findViewById(R.id.tie_area_1);
        length1Input = root.findViewById(R.id.tie_length_1);
        length2Input = root.findViewById(R.id.tie_length_2);
        angleInput = root.findViewById(R.id.tie_angle_1);

        areaLayout = root.findViewById(R.id.til_area_1);
        length1Layout = root.findViewById(R.id.til_length_1);
        length2Layout = root.findViewById(R.id.til_length_2);
        angleLayout = root.findViewById(R.id.til_angle_1);

        calcButton = root.findViewById(R.id.btn_calc);

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle state) {
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setText(getResources(), symbolIds[3], angleLabel);

        ViewUtils.setHint(getResources(), labelIds[0], areaLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
        ViewUtils.setHint(getResources(), labelIds[2], length2Layout);
        ViewUtils.setHint(getResources(), labelIds[3], angleLayout);

        // Input spinners get fixed unit lists; answerUnit is given none here because its list
        // depends on the mode.
        areaUnit.setAdapter(createUnitAdapter(unitIds[0]));
        length1Unit.setAdapter(createUnitAdapter(unitIds[1]));
        length2Unit.setAdapter(createUnitAdapter(unitIds[2]));
        angleUnit.setAdapter(createUnitAdapter(unitIds[3]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Keyboard actions, text edits and unit changes on all four inputs feed the same handlers
        // below, whether or not their rows are visible.
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        areaUnit.setOnItemSelectedListener(this);
        length1Unit.setOnItemSelectedListener(this);
        angleUnit.setOnItemSelectedListener(this);
        length2Unit.setOnItemSelectedListener(this);
        answerUnit.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_triangle));

        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f2d_triangle_area_by_angle_a);

        // setupFormula must run before reset: reset selects positions on answerUnit, which only
        // has an adapter once setupFormula sets one.
        calculator = new ChordAngleCalc(context);

        setupFormula();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The erase action clears all inputs and the answer but keeps the current mode.
        if (item.getItemId() == R.id.action_erase) {
            reset();

            return true;
        }

        return false;
    }

    @Override
    public void onIndexSelected(int index) {
        // The chosen index becomes the mode; only 0 to 3 match a case in setupFormula, and any
        // other value leaves the previous rows and answer adapter in place while reset still runs.
        mode = index;
        setupFormula();
        reset();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // An emptied field gets focus on its layout and all errors are cleared; if the answer
        // shows a value, result drops to 0.0 and the answer returns to the dash placeholder.
        if (s.length() <= 0) {
            if (s == areaInput.getEditableText())
                areaLayout.requestFocus();
            else if (s == length1Input.getEditableText())
                length1Layout.requestFocus();
            else if (s == angleInput.getEditableText())
                angleLayout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2Layout.requestFocus();

            clearErrors();

            // Skipped when the answer is blank or already reads as the dash, so an answer that is
            // already cleared is not redrawn.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            // Reaching the length from getTieMaxLength marks only the field being edited, with
            // error message 2; errors on the other fields stay as they were.
            if (s == areaInput.getEditableText())
                areaLayout.setError(getErrorMessage(2));
            else if (s == length1Input.getEditableText())
                length1Layout.setError(getErrorMessage(2));
            else if (s == angleInput.getEditableText())
                angleLayout.setError(getErrorMessage(2));
            else if (s == length2Input.getEditableText())
                length2Layout.setError(getErrorMessage(2));
        } else {
            // Any other non-empty length clears the errors on all four layouts, not just the
            // edited one.
            clearErrors();
        }
    }

    @Override
    public void onClick(View v) {

        // Each button runs its action in onAnimationEnd, so the work happens after
        // ViewEffects.press finishes rather than at the moment of the click.
        AnimatorListenerAdapter anim;

        switch (v.getId()) {
            case R.id.imb_equation:
                anim = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();

                        // Builds one tag per mode, pairing each equation image with its label
                        // string, so the list order matches the mode indices.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }

                        formulaListener.onItemsChanged(tags);
                    }
                };

                ViewEffects.press(equationButton, anim);

                break;

            case R.id.imb_copy:

                anim = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Copies only if copyResultIfValid accepts the stored result together with
                        // the answer text.
                        copyResultIfValid(context, answerView, result);
                    }
                };

                ViewEffects.press(copyButton, anim);

                break;

            case R.id.btn_calc:

                anim = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };

                ViewEffects.press(calcButton, anim);

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the Done action calculates; setupFormula gives Done to the angle input in modes 0
        // to 2 and to the side input in mode 3, and Next or None to the others.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();

            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A unit change recalculates when isAllButOneFilled accepts the four inputs, so a shown
        // answer follows the new units; otherwise the answer is cleared to the dash.
        if (isAllButOneFilled(new EditText[]{length1Input, angleInput, length2Input, areaInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public final void reset() {
        area = baseLength = angle = sideLength = 0.0;

        result = 0.0;

        // Area and length spinners start at position 3, the same index calculate converts to, and
        // the angle spinner at position 0.
        areaUnit.setSelection(3);
        length1Unit.setSelection(3);
        length2Unit.setSelection(3);
        angleUnit.setSelection(0);

        // The answer spinner follows the unknown: position 0 of the angle list in mode 3,
        // otherwise position 3 of the area or length list.
        if (mode == 3)
            answerUnit.setSelection(0);
        else
            answerUnit.setSelection(3);

        // Setting empty text runs afterTextChanged on each input, which clears errors and may
        // reset result a second time.
        areaInput.setText("");
        length1Input.setText("");
        angleInput.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();

        (mode == 0 ? length1Input : areaInput).requestFocus();
    }

    /**
     * Each case shows the three known rows, hides the unknown's row, sets the equation image,
     * caption and symbol, and gives the hidden input IME_ACTION_NONE; the cases differ only in
     * which index they use.
     */
    public final void setupFormula() {

        Resources res = context.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                symbol = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitIds[0]);

                areaRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                length1Input.requestFocus();

                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                symbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitIds[1]);

                areaRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                areaInput.requestFocus();

                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                symbol = res.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitIds[2]);

                areaRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();

                break;
            case 3:
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(res.getString(labelIds[3]));
                symbol = res.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitIds[3]);

                areaRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();

                break;
        }

        // Installing a new adapter replaces the answer spinner's choices, so a default position
        // has to be selected afterwards, which reset does.
        answerUnit.setAdapter(unitAdapter);

        // Spins the equation image after every setup, as a visual cue that the formula changed.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each case reads the three known inputs in a fixed order and stops at the first that fails,
     * showing the error on that field; the nested assignment first stores the raw parsed value and
     * then overwrites it with the converted one.
     */
    public final void calculate() {

        switch (mode) {
            case 0:
                try {
                    // Lengths are converted from the chosen unit to index 3 and the angle to index
                    // 1, so every formula below sees one unit set whatever the spinners show.
                    baseLength = UnitConverter.convertLength(
                            baseLength = UnitConverter.parseInput(context, length1Input),
                            length1Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                try {
                    sideLength = UnitConverter.convertLength(
                            sideLength = UnitConverter.parseInput(context, length2Input),
                            length2Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.convertAngle(
                            angle = UnitConverter.parseInput(context, angleInput),
                            angleUnit.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                try {
                    // The angle must not exceed 180 degrees (in radians)
                    if (angle > Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_180));
                    }

                    // Example: base 4, side 5 and an angle of 0.5236 after conversion (Math.sin
                    // reads it as radians, about 30°): sin gives 0.5, so area = 0.5 × 4 × 0.5 × 5
                    // = 5 in area unit 3, then converted to the answer unit.
                    result = UnitConverter.convertArea(
                            area = Math.sin(angle) * (baseLength * 0.5 * sideLength),
                            3, answerUnit.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                showResult(result);

                break;
            case 1:
                try {
                    area = UnitConverter.convertArea(
                            area = UnitConverter.parseInput(context, areaInput),
                            areaUnit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, areaLayout, e.getMessage());
                    return;
                }

                try {
                    sideLength = UnitConverter.convertLength(
                            sideLength = UnitConverter.parseInput(context, length2Input),
                            length2Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.convertAngle(
                            angle = UnitConverter.parseInput(context, angleInput),
                            angleUnit.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                try {
                    // The multi-catch must come before the IllegalArgumentException handler
                    // because NumberFormatException is its subclass; these failures are shown on
                    // the side field when the side is zero, otherwise on the angle field.
                    result = UnitConverter.convertLength(
                            baseLength = calculator.reciprocalSine(area, sideLength, angle),
                            3, answerUnit.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {
                    showError(context, sideLength == 0.0 ? length2Layout : angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                showResult(result);

                break;
            case 2:
                try {
                    area = UnitConverter.convertArea(
                            area = UnitConverter.parseInput(context, areaInput),
                            areaUnit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, areaLayout, e.getMessage());
                    return;
                }

                try {
                    baseLength = UnitConverter.convertLength(
                            baseLength = UnitConverter.parseInput(context, length1Input),
                            length1Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                try {
                    angle = UnitConverter.convertAngle(
                            angle = UnitConverter.parseInput(context, angleInput),
                            angleUnit.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                try {
                    // Same split of exceptions as in mode 1, except that a zero base is shown on
                    // the base field.
                    result = UnitConverter.convertLength(
                            sideLength = calculator.sineRatio(area, baseLength, angle),
                            3, answerUnit.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {
                    showError(context, baseLength == 0.0 ? length1Layout : angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                showResult(result);

                break;
            case 3:
                try {
                    area = UnitConverter.convertArea(
                            area = UnitConverter.parseInput(context, areaInput),
                            areaUnit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, areaLayout, e.getMessage());
                    return;
                }

                try {
                    baseLength = UnitConverter.convertLength(
                            baseLength = UnitConverter.parseInput(context, length1Input),
                            length1Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                try {
                    sideLength = UnitConverter.convertLength(
                            sideLength = UnitConverter.parseInput(context, length2Input),
                            length2Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                try {
                    // The angle comes back in angle unit 1 and is converted to the answer unit;
                    // arithmetic and parse failures are shown on the base field when the base is
                    // zero, otherwise on the side field.
                    result = UnitConverter.convertAngle(angle =
                                    calculator.arcSineOfProduct(area, baseLength, sideLength),
                            1, answerUnit.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {
                    showError(context, baseLength == 0.0 ? length1Layout : length2Layout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    // Any other IllegalArgumentException marks all three inputs; since each
                    // showError call moves focus, the side field ends up focused, and each call
                    // clears the answer again.
                    showError(context, areaLayout, e.getMessage());
                    showError(context, length1Layout, e.getMessage());
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                showResult(result);

                break;
        }
    }

    public final void showResult(Double result) {

        // A non-null value is formatted as HTML by saveFormulaResult from the current symbol, the
        // answer unit's name and the value; null shows the dash placeholder that afterTextChanged
        // checks for.
        if (result != null) {
            answerView.setText(Html.fromHtml(
                    saveFormulaResult(
                            symbol, getSpinnerValue(answerUnit), result)));

            // Hides the keyboard and collapses the app bar so the answer is in view; errors from
            // earlier attempts are cleared only on this success path.
            hideKeyboard(context, length2Input);

            ((FormulaActivity) context).appBar.setExpanded(false);

            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Marks one field, focuses it and raises the keyboard, then clears the shown answer so no old
     * value sits beside an error; the result field itself is left unchanged.
     */
    public final void showError(Context context, TextInputLayout input, String message) {
        input.setError(message);
        input.requestFocus();
        showKeyboard(context, input);

        showResult(null);
    }

    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        angleLayout.setError(null);
        length2Layout.setError(null);

        // Turning errors off after clearing them also switches off each layout's error display,
        // not just its message.
        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }
}
