/*
 * Runs a calculator screen for the parallelogram relation area = base × side × sin(angle), where
 * one of the four quantities is the unknown and the other three are typed in, each with its own
 * unit. The host is stored in onAttach, views are looked up in onCreateView and filled and wired
 * in onViewCreated, and onActivityCreated builds the SegmentSineCalc, applies the current
 * formulaType and clears the inputs. formulaType is the shared state that decides which row is
 * hidden, which unit list the answer spinner offers and which branch calculate takes. calculate
 * reads the visible fields, converts areas and lengths to unit position 3 and angles to position
 * 1, computes the unknown and converts it back to the unit picked in spn_answer before showResult
 * displays it. Typing, the IME done action, spinner changes and button presses each lead either to
 * calculate or to putting the '-' placeholder back in the answer.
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
import app.geometry.formulas.SegmentSineCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * Acts as its own click, editor, spinner and text listener for all of its views, so each callback
 * tells its source apart by view id or by comparing Editable instances; as an IndexCallback it
 * also accepts a new formula position through onIndexSelected.
 */
public class ParallelogramAreaFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    // The context and the formula choice listener
    public Context context;
    /**
     * Both are set in onAttach from the same host object; onActivityCreated and showResult cast
     * context to FormulaActivity without a check, so the host must be that type as well as an
     * ItemsCallback.
     */
    public ItemsCallback formulaListener;

    // The formula option
    public int formulaType = 0;

    // The calculator instance
    public SegmentSineCalc geometryCalculator;

    // The views
    public ImageButton imb_equation, imb_copy;
    public TextView txv_unknown, txv_answer;
    public TextView txv_area, txv_length_base, txv_angle, txv_length_side;
    /**
     * Each row holds one quantity; configureFormulaType hides the unknown's row with GONE and
     * shows the other three, and calculate reads only the fields of the visible rows.
     */
    public LinearLayout lnl_area, lnl_length_base, lnl_angle, lnl_length_side;
    public TextInputEditText tie_area, tie_length_base, tie_angle, tie_length_side;
    public TextInputLayout til_area, til_length_base, til_angle, til_length_side;
    public Spinner spn_area, spn_length_base, spn_angle, spn_answer, spn_length_side;
    public Button btn_calc;

    // The input values
    public Double areaValue, baseValue, angleValue, sideValue;
    /**
     * Last computed answer, already in the unit picked in spn_answer; it is read when the copy
     * button is pressed, set to 0.0 by resetFields and when a cleared input wipes a shown answer,
     * and it keeps its old value when calculate stops on an error.
     */
    public Double resultValue;

    // The answer symbol
    public String unknownSymbol;

    // The ids for the unit arrays
    public final int[] unitArrayIds = {
            R.array.units_area,      // 0
            R.array.units_length,    // 1
            R.array.units_length,    // 2
            R.array.units_angle      // 3
    };
    /**
     * Built by configureFormulaType from unitArrayIds[formulaType] and given only to spn_answer,
     * so the answer unit list follows the kind of the unknown; unitArrayIds, imageIds, labelIds
     * and symbolIds all share the index order area, base, side, angle.
     */
    public SpinnerAdapter unitAdapter;

    // The ids for the Image Resource
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_parallelogram_area_by_angle_a,
            R.drawable.img_f2d_calc_parallelogram_area_by_angle_b,
            R.drawable.img_f2d_calc_parallelogram_area_by_angle_l,
            R.drawable.img_f2d_calc_parallelogram_area_by_angle_alpha
    };

    // The ids for the input labels
    public final int[] labelIds = {
            R.string.var_area,     // 0
            R.string.var_length_base, // 1
            R.string.var_length_side, // 2
            R.string.var_angle_alpha     // 3
    };

    // The string ids for the unknown symbols
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,     // 0
            R.string.var_length_symbol_b_small,     // 1
            R.string.var_length_symbol_l_big,     // 2
            R.string.var_angle_symbol_alpha     // 3
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks views up here; labels, hints, adapters and listeners are applied in
        // onViewCreated once the hierarchy exists.
        View v = inflater.inflate(R.layout.fragment_f2d_parallelogram_area_by_angle, container, false);

        // Set the views
        imb_equation = v.findViewById(R.id.imb_equation);
        imb_copy = v.findViewById(R.id.imb_copy);

        txv_unknown = v.findViewById(R.id.txv_unknown);
        txv_answer = v.findViewById(R.id.txv_answer);

        txv_area = v.findViewById(R.id.txv_area_1);
        // The generic layout ids map the base to the _1 length views and the side to the _2 ones;
        // swapping them would swap which label, unit spinner and field belong to which quantity.
        txv_length_base = v.findViewById(R.id.txv_length_1);
        txv_length_side = v.findViewById(R.id.txv_length_2);
        txv_angle = v.findViewById(R.id.txv_angle_1);

        lnl_area = v.findViewById(R.id.lnl_area_1);
        lnl_length_base = v.findViewById(R.id.lnl_length_1);
        lnl_length_side = v.findViewById(R.id.lnl_length_2);
        lnl_angle = v.findViewById(R.id.lnl_angle_1);

        tie_area = v.findViewById(R.id.tie_area_1);
        tie_length_base = v.findViewById(R.id.tie_length_1);
        tie_length_side = v.findViewById(R.id.tie_length_2);
        tie_angle = v.findViewById(R.id.tie_angle_1);

        til_area = v.findViewById(R.id.til_area_1);
        til_length_base = v.findViewById(R.id.til_length_1);
        til_length_side = v.findViewById(R.id.til_length_2);
        til_angle = v.findViewById(R.id.til_angle_1);

        spn_area = v.findViewById(R.id.spn_area_1);
        spn_length_base = v.findViewById(R.id.spn_length_1);
        spn_length_side = v.findViewById(R.id.spn_length_2);
        spn_angle = v.findViewById(R.id.spn_angle_1);
        spn_answer = v.findViewById(R.id.spn_answer);

        btn_calc = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set the views content
        ViewUtils.setText(getResources(), symbolIds[0], txv_area);
        // Symbols go on the row labels and the long names become the input hints, both taken from
        // the same index as the field's quantity.
        ViewUtils.setText(getResources(), symbolIds[1], txv_length_base);
        ViewUtils.setText(getResources(), symbolIds[2], txv_length_side);
        ViewUtils.setText(getResources(), symbolIds[3], txv_angle);

        ViewUtils.setHint(getResources(), labelIds[0], til_area);
        ViewUtils.setHint(getResources(), labelIds[1], til_length_base);
        ViewUtils.setHint(getResources(), labelIds[2], til_length_side);
        ViewUtils.setHint(getResources(), labelIds[3], til_angle);

        // Each input spinner gets its own adapter from createUnitAdapter, so choosing a unit on
        // one row does not affect another; spn_answer gets its adapter later in
        // configureFormulaType.
        spn_area.setAdapter(createUnitAdapter(unitArrayIds[0]));
        spn_length_base.setAdapter(createUnitAdapter(unitArrayIds[1]));
        spn_length_side.setAdapter(createUnitAdapter(unitArrayIds[2]));
        spn_angle.setAdapter(createUnitAdapter(unitArrayIds[3]));

        // Set the listeners
        imb_equation.setOnClickListener(this);
        imb_copy.setOnClickListener(this);

        // The editor listener reacts only to IME_ACTION_DONE, which configureFormulaType places on
        // the last field of the NEXT chain.
        tie_area.setOnEditorActionListener(this);
        tie_length_base.setOnEditorActionListener(this);
        tie_angle.setOnEditorActionListener(this);
        tie_length_side.setOnEditorActionListener(this);

        // The watchers run afterTextChanged on every edit, which clears errors, flags over-long
        // input or wipes a shown answer when a field becomes empty.
        tie_area.addTextChangedListener(this);
        tie_length_base.addTextChangedListener(this);
        tie_angle.addTextChangedListener(this);
        tie_length_side.addTextChangedListener(this);

        // spn_answer is included, so switching the answer unit recalculates when the inputs allow
        // it, just like switching an input unit.
        spn_area.setOnItemSelectedListener(this);
        spn_length_base.setOnItemSelectedListener(this);
        spn_angle.setOnItemSelectedListener(this);
        spn_length_side.setOnItemSelectedListener(this);
        spn_answer.setOnItemSelectedListener(this);

        btn_calc.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update the header
        String headerTitle = getResources().getString(R.string.geometry_parallelogram);
        ((FormulaActivity) context).collapsingToolbar.setTitle(headerTitle);
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f2d_parallelogram_area_by_angle_a);

        // Needs the context stored in onAttach, which runs before this method;
        // configureFormulaType then runs before resetFields because it replaces the answer
        // spinner's adapter and resetFields picks the default answer unit in that new list.
        geometryCalculator = new SegmentSineCalc(context);

        // Populate the controls correctly
        configureFormulaType();

        // Reset all the fields
        resetFields();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Validate if the interface was implemented
        if (!(context instanceof ItemsCallback)) {
            // Fails fast when the host lacks ItemsCallback, since the equation button hands its
            // list of formulas to formulaListener.
            throw new RuntimeException(ViewUtils.buildMessage(context,
                    new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }

        // Get the context
        this.context = context;

        // Set the interface
        formulaListener = (ItemsCallback) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared formula menu; only its action_erase item is handled below,
        // everything else returns false.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all possible action
        if (item.getItemId() == R.id.action_erase) {
            // Erasing keeps formulaType and the hidden row; only values, units, texts, errors and
            // the answer are reset.
            resetFields();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The position is stored as formulaType with no range check; configureFormulaType reads 0 as
     * area, 1 as base, 2 as side and 3 as angle, and a value outside 0 to 3 matches no case there,
     * so the previous rows, symbol and answer adapter stay as they were.
     */
    @Override
    public void onIndexSelected(int position) {
        // Set the selected item
        formulaType = position;

        // Populate the controls correctly!
        configureFormulaType();

        // Reset all the fields
        resetFields();
    }

    @Override
    public void onClick(View v) {
        View view = null;
        AnimatorListenerAdapter animListener;

        // Each action runs in onAnimationEnd of the listener handed to ViewEffects.press, not directly in this
        // method. An unknown id leaves view null, so ViewEffects.press is skipped.
        switch (v.getId()) {
            case R.id.imb_copy:
                view = imb_copy;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Passes the shown answer text and resultValue, which is 0.0 right after a
                        // reset or after a cleared input wiped the answer.
                        copyResultIfValid(context, txv_answer, resultValue);
                    }
                };
                break;

            case R.id.imb_equation:
                view = imb_equation;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Get the necessary data
                        final int[] iDs = imageIds;
                        final int[] lDs = labelIds;

                        // Populate the array with all possibilities
                        Resources resources = context.getResources();
                        final ArrayList<Tag> items = new ArrayList<>();
                        // One Tag per formula is built in index order, pairing its image with its
                        // label, so position N in the list describes the same formula as
                        // formulaType N.
                        for (int index = 0; index < iDs.length; index++) {
                            items.add(new Tag(iDs[index], resources.getString(lDs[index])));
                        }

                        // Call the dialog
                        formulaListener.onItemsChanged(items);
                    }
                };
                break;

            case R.id.btn_calc:
                view = btn_calc;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Runs the same calculation as the IME done action on the last input
                        // field.
                        calculate();
                    }
                };
                break;

            default:
                animListener = null;
        }

        if (view != null) {
            ViewEffects.press(view, animListener);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action computes; other actions, such as NEXT, are not consumed here, since
        // false is returned for them.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The array holds all four fields, including the hidden unknown that resetFields left
        // empty; calculate only runs when isAllButOneFilled accepts them.
        if (isAllButOneFilled(new EditText[]{tie_length_base, tie_angle, tie_length_side, tie_area})) {
            calculate();
        } else {
            // Otherwise the answer shows '-', while resultValue keeps whatever it held before.
            showResult(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clear errors and erase...
        if (s.length() <= 0) {
            // Try to get the correct view
            if (s == tie_area.getEditableText()) {
                // It's calc_area
                til_area.requestFocus();

            } else if (s == tie_length_base.getEditableText()) {
                // It's calc_length_base
                til_length_base.requestFocus();

            } else if (s == tie_angle.getEditableText()) {
                // It's calc_angle
                til_angle.requestFocus();

            } else if (s == tie_length_side.getEditableText()) {
                // It's calc_length_side
                til_length_side.requestFocus();
            }

            // Clear any previous error state
            clearInputErrors();
            // Only an answer actually on screen is reset, so clearing several fields in a row does
            // not repeat the reset once '-' is showing.
            if (!ViewUtils.isEmpty(txv_answer) && !txv_answer.getText().equals("-")) {
                // Zeroed so resultValue stops holding the answer of inputs that were just cleared.
                resultValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            // The numeric usual format
            TextInputLayout layout;

            // Try to get the correct view
            if (s == tie_area.getEditableText()) {
                // It's calc_area
                layout = til_area;

            } else if (s == tie_length_base.getEditableText()) {
                // It's calc_length_base
                layout = til_length_base;

            } else if (s == tie_angle.getEditableText()) {
                // It's calc_angle
                layout = til_angle;

            } else if (s == tie_length_side.getEditableText()) {
                // It's calc_length_side
                layout = til_length_side;

            } else {
                // Not one of the input fields
                return;
            }

            // Show the error message as needed
            layout.setError(getErrorMessage(2));
        } else {
            // Everything seems to be in order
            clearInputErrors();
        }
    }

    // Control the visibility of each row for a formula
    private void configureFormulaType() {
        // Set the visibility on all lines
        Resources resources = context.getResources();

        // Each case takes index formulaType from the id arrays for the equation image, the
        // unknown's label and symbol and the answer units, hides that quantity's row, and sets IME
        // actions so visible fields step with NEXT and the angle field, or the side field when the
        // angle is the unknown, ends with DONE.
        switch (formulaType) {
            case 0:
                // calc_area
                imb_equation.setImageResource(imageIds[0]);
                txv_unknown.setText(resources.getString(labelIds[0]));
                unknownSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                lnl_area.setVisibility(View.GONE);
                lnl_length_base.setVisibility(View.VISIBLE);
                lnl_angle.setVisibility(View.VISIBLE);
                lnl_length_side.setVisibility(View.VISIBLE);
                tie_area.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tie_length_base.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_side.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_angle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // The area row is hidden in this case, so focus starts at the base field;
                // resetFields follows the same rule.
                tie_length_base.requestFocus();
                break;

            case 1:
                // calc_length_base
                imb_equation.setImageResource(imageIds[1]);
                txv_unknown.setText(resources.getString(labelIds[1]));
                unknownSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                lnl_area.setVisibility(View.VISIBLE);
                lnl_length_base.setVisibility(View.GONE);
                lnl_angle.setVisibility(View.VISIBLE);
                lnl_length_side.setVisibility(View.VISIBLE);
                tie_area.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_side.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_angle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tie_length_base.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tie_area.requestFocus();
                break;

            case 2:
                // calc_length_side
                imb_equation.setImageResource(imageIds[2]);
                txv_unknown.setText(resources.getString(labelIds[2]));
                unknownSymbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                lnl_area.setVisibility(View.VISIBLE);
                lnl_length_base.setVisibility(View.VISIBLE);
                lnl_angle.setVisibility(View.VISIBLE);
                lnl_length_side.setVisibility(View.GONE);
                tie_area.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_base.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_side.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tie_angle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tie_area.requestFocus();
                break;

            case 3:
                // calc_angle
                imb_equation.setImageResource(imageIds[3]);
                txv_unknown.setText(resources.getString(labelIds[3]));
                unknownSymbol = resources.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                lnl_area.setVisibility(View.VISIBLE);
                lnl_length_base.setVisibility(View.VISIBLE);
                lnl_angle.setVisibility(View.GONE);
                lnl_length_side.setVisibility(View.VISIBLE);
                tie_area.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_base.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tie_length_side.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tie_angle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tie_area.requestFocus();
        }

        // Populate the answer control correctly
        spn_answer.setAdapter(unitAdapter);

        // The equation image spins after every switch as visual feedback; no listener is passed
        // because nothing has to run when the animation ends.
        ViewEffects.spin(imb_equation, null);
    }

    // Clear the input fields, and set the focus accordingly
    private void resetFields() {
        // Clear the data
        areaValue = baseValue = angleValue = sideValue = 0.0;
        // Working values are set to 0.0 so they hold numbers rather than null after a reset.
        resultValue = 0.0;

        // Set the unit selection
        spn_area.setSelection(3);
        // Position 3 is the default unit for areas and lengths, the same position calculate uses
        // as its working unit, while the angle input defaults to position 0.
        spn_length_base.setSelection(3);
        spn_length_side.setSelection(3);
        spn_angle.setSelection(0);
        // When the angle is unknown the answer list holds angle units, so it defaults to position
        // 0 like the angle input; otherwise it holds area or length units and defaults to position
        // 3.
        if (formulaType == 3) {
            spn_answer.setSelection(0);
        } else {
            spn_answer.setSelection(3);
        }

        // Clear the text fields
        tie_area.setText("");
        // Each setText("") fires afterTextChanged with empty text, which moves focus to that
        // field's layout and clears errors, so the focus request at the end of this method has to
        // come last.
        tie_length_base.setText("");
        tie_angle.setText("");
        tie_length_side.setText("");
        // Puts the '-' placeholder back even when afterTextChanged did not reset the answer.
        showResult(null);
        clearInputErrors();

        // Set the initial focus on the first text field
        if (formulaType == 0) {
            // Matches the first visible field picked in configureFormulaType: base when the area
            // is the unknown, area in every other case.
            tie_length_base.requestFocus();
        } else {
            tie_area.requestFocus();
        }
    }

    // Clear all input fields from error state
    private void clearInputErrors() {
        // Message and enabled flag are reset for all four layouts, including the hidden one, so no
        // old error survives a change of formula.
        til_area.setError(null);
        til_length_base.setError(null);
        til_length_side.setError(null);
        til_angle.setError(null);
        til_area.setErrorEnabled(false);
        til_length_base.setErrorEnabled(false);
        til_length_side.setErrorEnabled(false);
        til_angle.setErrorEnabled(false);
    }

    // Show the error message on the specific text input layout, and set the focus on it too!
    private void showInputError(Context context, TextInputLayout layout, String msg) {
        // Show an error to the user, then stop the function
        layout.setError(msg);
        layout.requestFocus();
        showKeyboard(context, layout);
        // Focus and keyboard move to the failing field, and the answer is replaced by '-' so an
        // old result is not shown next to an error.
        showResult(null);
    }

    // Calculate the result based on the filled field
    private void calculate() {
        // Do the calculation
        switch (formulaType) {
            case 0:
                // calc_area is the unknown
                try {
                    // Each input is parsed and converted in its own try so the error lands on the
                    // exact field; the first failure returns, so with several bad inputs only the
                    // earliest in the order base, side, angle is flagged, and the exception's
                    // message becomes the error text.
                    baseValue = UnitConverter.parseInput(context, tie_length_base);
                    // Lengths are converted from the row's chosen unit to position 3, so both
                    // lengths share one unit before they are multiplied.
                    baseValue = UnitConverter.convertLength(baseValue,
                            spn_length_base.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_base, ex.getMessage());
                    return;
                }

                try {
                    sideValue = UnitConverter.parseInput(context, tie_length_side);
                    sideValue = UnitConverter.convertLength(sideValue,
                            spn_length_side.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_side, ex.getMessage());
                    return;
                }

                try {
                    angleValue = UnitConverter.parseInput(context, tie_angle);
                    // Angles are converted to position 1; the result is compared with Math.PI and
                    // passed to Math.sin below, so values at position 1 are used as radians.
                    angleValue = UnitConverter.convertAngle(angleValue,
                            spn_angle.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }

                // Only angles above π are refused here, with the message shown on the angle field;
                // an angle of exactly π passes the check.
                try {
                    // The angle can't be greater than pi radians
                    if (angleValue > Math.PI) {
                        throw new IllegalArgumentException(
                                geometryCalculator.getString(R.string.error_angle_180));
                    }
                    // Example: base 4 and side 5 in the working unit with an angle of π/6 give sin
                    // 0.5, so the area is 0.5 × 5 × 4 = 10 before it is converted to the answer
                    // unit.
                    areaValue = Math.sin(angleValue) * sideValue * baseValue;
                    // The area is converted from position 3 to the position picked in spn_answer,
                    // whose list holds area units in this case.
                    resultValue = UnitConverter.convertArea(areaValue, 3, spn_answer.getSelectedItemPosition());
                } catch (IllegalArgumentException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }
                break;

            case 1:
                // calc_length_base is the unknown
                try {
                    areaValue = UnitConverter.parseInput(context, tie_area);
                    // The area input is brought to position 3 of the area list, like the lengths
                    // are brought to position 3 of theirs.
                    areaValue = UnitConverter.convertArea(areaValue, spn_area.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_area, ex.getMessage());
                    return;
                }

                try {
                    sideValue = UnitConverter.parseInput(context, tie_length_side);
                    sideValue = UnitConverter.convertLength(sideValue,
                            spn_length_side.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_side, ex.getMessage());
                    return;
                }

                try {
                    angleValue = UnitConverter.parseInput(context, tie_angle);
                    angleValue = UnitConverter.convertAngle(angleValue,
                            spn_angle.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }

                try {
                    // quotientBySineAngle gets area, side and angle in working units and its
                    // result is stored as the base, then converted from length position 3 to the
                    // answer unit.
                    baseValue = geometryCalculator.quotientBySineAngle(areaValue, sideValue, angleValue);
                    resultValue = UnitConverter.convertLength(baseValue, 3, spn_answer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    // An ArithmeticException is put on the side field when the side is exactly 0.0
                    // and on the angle field otherwise; any other IllegalArgumentException from
                    // the calculator or converter goes to the angle field.
                    TextInputLayout v = (sideValue == 0.0) ? til_length_side : til_angle;
                    showInputError(context, v, ex.getMessage());
                    return;
                } catch (IllegalArgumentException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }
                break;

            case 2:
                // calc_length_side is the unknown
                try {
                    areaValue = UnitConverter.parseInput(context, tie_area);
                    areaValue = UnitConverter.convertArea(areaValue, spn_area.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_area, ex.getMessage());
                    return;
                }

                try {
                    baseValue = UnitConverter.parseInput(context, tie_length_base);
                    baseValue = UnitConverter.convertLength(baseValue,
                            spn_length_base.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_base, ex.getMessage());
                    return;
                }

                try {
                    angleValue = UnitConverter.parseInput(context, tie_angle);
                    angleValue = UnitConverter.convertAngle(angleValue,
                            spn_angle.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }

                try {
                    // Same flow as the base case with base and side swapped: reciprocalSineAlt
                    // receives area, base and angle, and its result is stored as the side before
                    // conversion to the answer unit.
                    sideValue = geometryCalculator.reciprocalSineAlt(areaValue, baseValue, angleValue);
                    resultValue = UnitConverter.convertLength(sideValue, 3, spn_answer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    // A base of exactly 0.0 takes the blame for an ArithmeticException; otherwise
                    // the angle field shows it.
                    TextInputLayout v = (baseValue == 0.0) ? til_length_base : til_angle;
                    showInputError(context, v, ex.getMessage());
                    return;
                } catch (IllegalArgumentException ex) {
                    showInputError(context, til_angle, ex.getMessage());
                    return;
                }
                break;

            case 3:
                // angle is the unknown
                try {
                    areaValue = UnitConverter.parseInput(context, tie_area);
                    areaValue = UnitConverter.convertArea(areaValue, spn_area.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_area, ex.getMessage());
                    return;
                }

                try {
                    baseValue = UnitConverter.parseInput(context, tie_length_base);
                    baseValue = UnitConverter.convertLength(baseValue,
                            spn_length_base.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_base, ex.getMessage());
                    return;
                }

                try {
                    sideValue = UnitConverter.parseInput(context, tie_length_side);
                    sideValue = UnitConverter.convertLength(sideValue,
                            spn_length_side.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showInputError(context, til_length_side, ex.getMessage());
                    return;
                }

                try {
                    // arcSineOfRatioPair receives area, base and side in working units; its result
                    // is treated as an angle at position 1 and converted to the answer unit, which
                    // here comes from the angle list.
                    angleValue = geometryCalculator.arcSineOfRatioPair(areaValue, baseValue, sideValue);
                    resultValue = UnitConverter.convertAngle(angleValue, 1, spn_answer.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    // A base of exactly 0.0 is blamed first; otherwise the side field shows the
                    // message.
                    TextInputLayout v = (baseValue == 0.0) ? til_length_base : til_length_side;
                    showInputError(context, v, ex.getMessage());
                    return;
                } catch (IllegalArgumentException ex) {
                    // All three inputs get the same message; each call moves focus and clears the
                    // answer, so focus ends on the side field.
                    showInputError(context, til_area, ex.getMessage());
                    showInputError(context, til_length_base, ex.getMessage());
                    showInputError(context, til_length_side, ex.getMessage());
                    return;
                }
                break;

            default:
                return;
        }
        // Reached only when a case finished without returning, so resultValue holds the answer
        // just computed; an unknown formulaType returns in the default branch with nothing shown.
        showResult(resultValue);
    }

    // Show the designated result ont top answer field
    private void showResult(Double result) {
        // Hide the keyboard
        if (result != null) {
            // saveFormulaResult returns the text shown as HTML, built from the unknown's symbol
            // set in configureFormulaType, the answer unit's text from spn_answer and the number.
            String txt = saveFormulaResult(unknownSymbol,
                    getSpinnerValue(spn_answer), result);
            txv_answer.setText(Html.fromHtml(txt));
            // Hides the keyboard, collapses the host's app bar and clears field errors; this
            // branch needs context to be a FormulaActivity.
            CalculatorFragment.hideKeyboard(context, tie_length_side);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearInputErrors();
        } else {
            // null is the only way to reset the answer text; resultValue itself is left untouched
            // here, so callers that need it zeroed do that themselves.
            txv_answer.setText("-");
        }
    }
}
