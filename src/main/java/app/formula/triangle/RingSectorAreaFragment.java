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
import app.geometry.formulas.CircularSegmentCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * Calculator for the area, radii and central angle of a circular ring sector.
 */
public class RingSectorAreaFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The listener associated with the currently hosting activity. Must implements OnFormulaChoiceListener.
     */
    public ItemsCallback formulaChoiceListener;

    /**
     * The {@link Context} of the currently hosting Fragment's activity.
     */
    public Context hostContext;

    /**
     * The ring sector calculator.
     */
    public CircularSegmentCalc calculator;

    /**
     * Refers to the currently selected formula type.
     */
    public int formulaType = 0;

    /**
     * The formula image resource indexes.
     */
    public final int[] formulaImages = {
        R.drawable.img_f2d_calc_circle_ring_sector_area_by_radius_a,
        R.drawable.img_f2d_calc_circle_ring_sector_area_by_radius_r_long,
        R.drawable.img_f2d_calc_circle_ring_sector_area_by_radius_r_short,
        R.drawable.img_f2d_calc_circle_ring_sector_area_by_radius_alpha,
    };

    /**
     * The variables name resource indexes.
     */
    public final int[] variableNames = {
            R.string.var_area,
            R.string.var_length_radius_bigger,
            R.string.var_length_radius_smaller,
            R.string.var_angle_central
    };

    /**
     * The variables symbol resource indexes.
     */
    public final int[] variableSymbols = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_big,
            R.string.var_length_symbol_r_small,
            R.string.var_angle_symbol_alpha
    };

    /**
     * The units array resource indexes.
     */
    public final int[] unitArrays = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle
    };

    /**
     * Formulas image.
     */
    public ImageButton equationButton;

    /**
     * Unknown variable label.
     */
    public TextView unknownLabel;

    /**
     * Symbol of the unknown variable.
     */
    public String resultSymbol;

    /**
     * The result of this calculation.
     */
    public Double resultValue;

    /**
     * Answer {@link TextView} label.
     */
    public TextView answerView;

    /**
     * Area TIL and TIE row.
     */
    public TextInputLayout areaLayout;
    public TextInputEditText areaInput;
    public TextView areaLabel;
    public Spinner areaSpinner;
    public LinearLayout areaRow;

    /**
     * Bigger radius r1 TIL and TIE row.
     */
    public TextInputLayout radiusBiggerLayout;
    public TextInputEditText radiusBiggerInput;
    public TextView radiusBiggerLabel;
    public Spinner radiusBiggerSpinner;
    public LinearLayout radiusBiggerRow;

    /**
     * Smaller radius r2 TIL and TIE row.
     */
    public TextInputLayout radiusSmallerLayout;
    public TextInputEditText radiusSmallerInput;
    public TextView radiusSmallerLabel;
    public Spinner radiusSmallerSpinner;
    public LinearLayout radiusSmallerRow;

    /**
     * Angle TIL and TIE row.
     */
    public TextInputLayout angleLayout;
    public TextInputEditText angleInput;
    public TextView angleLabel;
    public Spinner angleSpinner;
    public LinearLayout angleRow;

    /**
     * Answer unit spinner.
     */
    public Spinner answerSpinner;

    /**
     * Unit adapter for the answer spinner.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * The calculate button.
     */
    public Button calcButton;

    /**
     * The copy image button.
     */
    public ImageButton copyButton;

    /**
     * Outer radius value.
     */
    public Double radiusBiggerValue;

    /**
     * Inner radius value.
     */
    public Double radiusSmaller;

    /**
     * Area value
     */
    public Double areaValue;

    /**
     * Angle value
     */
    public Double centralAngle;

    /**
     * Checks that the hosting activity implements the formula choice listener
     * and keeps it together with its context.
     */
    @Override
    public void onAttach(Context context) {
        // The host must also be a FormulaActivity, because hostContext is cast to it in
        // onActivityCreated and showResult. Only the ItemsCallback part is checked here.
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(context instanceof ItemsCallback))
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));

        formulaChoiceListener = (ItemsCallback) context;
        hostContext = context;
    }

    /**
     * Fragment creation.
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     *                           or null if this is a freshly created Fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the erase
        // action never appears.
        setHasOptionsMenu(true);
    }

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                            from a previous saved state as given here.
     * @return The fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here; the framework adds the returned root to the
        // container.
        View root = inflater.inflate(R.layout.fragment_f2d_circular_ring_sector_area_by_radius, container, false);
        equationButton  = root.findViewById(R.id.imb_equation);
        copyButton      = root.findViewById(R.id.imb_copy);
        unknownLabel    = root.findViewById(R.id.txv_unknown);
        answerView      = root.findViewById(R.id.txv_answer);
        areaLabel       = root.findViewById(R.id.txv_area_1);
        radiusBiggerLabel  = root.findViewById(R.id.txv_length_1);
        radiusSmallerLabel  = root.findViewById(R.id.txv_length_2);
        angleLabel      = root.findViewById(R.id.txv_angle_1);
        areaRow         = root.findViewById(R.id.lnl_area_1);
        radiusBiggerRow    = root.findViewById(R.id.lnl_length_1);
        radiusSmallerRow    = root.findViewById(R.id.lnl_length_2);
        angleRow        = root.findViewById(R.id.lnl_angle_1);
        areaInput       = root.findViewById(R.id.tie_area_1);
        radiusBiggerInput  = root.findViewById(R.id.tie_length_1);
        radiusSmallerInput  = root.findViewById(R.id.tie_length_2);
        angleInput      = root.findViewById(R.id.tie_angle_1);
        areaLayout      = root.findViewById(R.id.til_area_1);
        radiusBiggerLayout = root.findViewById(R.id.til_length_1);
        radiusSmallerLayout = root.findViewById(R.id.til_length_2);
        angleLayout     = root.findViewById(R.id.til_angle_1);
        areaSpinner     = root.findViewById(R.id.spn_area_1);
        radiusBiggerSpinner= root.findViewById(R.id.spn_length_1);
        radiusSmallerSpinner= root.findViewById(R.id.spn_length_2);
        angleSpinner    = root.findViewById(R.id.spn_angle_1);
        answerSpinner   = root.findViewById(R.id.spn_answer);
        calcButton      = root.findViewById(R.id.btn_calc);
        return root;
    }

    /**
     * Handles the Fragment's initialization by setting up the active Toolbar, initializing
     * the default calculator and setting up the views.
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     *                           or null if this is a freshly created Fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults the toolbar for this Activity
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_circle_ring_sector));
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f2d_circle_ring_sector_area_by_radius_a);

        // The calculator must exist before any calculate call, because the area case reads its
        // error strings from it.
        calculator = new CircularSegmentCalc(hostContext);
        setupFormulaViews();
        // resetFields runs after setupFormulaViews so the default answer unit is applied to the
        // adapter that matches formulaType.
        resetFields();
    }

    /**
     * Reads appropriately the current values of the required object parameters, calculates and displays the result.
     */
    public final void calculate() {
        // Each case reads only the three known inputs, in the order of their rows. It stops at the
        // first one that fails to parse or convert and marks that field, so later inputs are not
        // read and nothing is computed.
        switch (formulaType) {
            case 0: // Area
                try {
                    radiusBiggerValue = UnitConverter.parseInput(hostContext, radiusBiggerInput);
                    // The length is converted from the unit chosen in its spinner to unit index 3,
                    // the same index resetFields selects by default. Every stored length is in
                    // that unit, so the formula and the answer conversion below stay consistent.
                    radiusBiggerValue = UnitConverter.convertLength(radiusBiggerValue, radiusBiggerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    return;
                }
                try {
                    radiusSmaller = UnitConverter.parseInput(hostContext, radiusSmallerInput);
                    radiusSmaller = UnitConverter.convertLength(radiusSmaller, radiusSmallerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusSmallerLayout, e.getMessage());
                    return;
                }
                try {
                    centralAngle = UnitConverter.parseInput(hostContext, angleInput);
                    // The angle is converted to unit index 1. The formula and the 2π bound below
                    // treat this converted value as radians, so changing the target index breaks
                    // both.
                    centralAngle = UnitConverter.convertAngle(centralAngle, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                }
                try {
                    double radiusOuter = radiusBiggerValue;
                    double radiusInner = radiusSmaller;
                    double angle = centralAngle;
                    // A = (R² - r²) * α / 2, with α in radians
                    double squaresDifference = radiusOuter * radiusOuter - radiusInner * radiusInner;
                    // A negative difference means the inner radius is larger than the outer one.
                    // Equal radii give zero and are accepted, which yields an area of 0.
                    if (squaresDifference < 0.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                    // Both bounds are inclusive, so 0 and a full turn of 2π are allowed. A
                    // negative or larger angle is rejected before anything is stored.
                    if (angle < 0.0 || angle > 2 * Math.PI)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
                    // For example, R = 3, r = 1 and α = π/2 give (9 - 1) * 0.5 * π/2 = 2π ≈ 6.283
                    // in squared index-3 length units.
                    areaValue = squaresDifference * 0.5 * angle;
                    // The area is converted from unit index 3 to the unit chosen in the answer
                    // spinner, so changing that spinner alone changes the displayed number.
                    resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // The exception does not say which check failed, so the radii are compared
                    // again. An inner radius above the outer one marks the outer field; any other
                    // failure is blamed on the angle.
                    if (radiusSmaller > radiusBiggerValue )
                        showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    else
                        showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            case 1: // Bigger radius
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, areaLayout, e.getMessage());
                    return;
                }
                try {
                    radiusSmaller = UnitConverter.parseInput(hostContext, radiusSmallerInput);
                    radiusSmaller = UnitConverter.convertLength(radiusSmaller, radiusSmallerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusSmallerLayout, e.getMessage());
                    return;
                }
                try {
                    centralAngle = UnitConverter.parseInput(hostContext, angleInput);
                    centralAngle = UnitConverter.convertAngle(centralAngle, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                }
                try {
                    // Arithmetic and argument failures from the calculator are both shown on the
                    // angle field in this case.
                    radiusBiggerValue = calculator.radiusFromAngle(areaValue, radiusSmaller, centralAngle);
                    resultValue = UnitConverter.convertLength(radiusBiggerValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            case 2: // Smaller radius
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, areaLayout, e.getMessage());
                    return;
                }
                try {
                    radiusBiggerValue = UnitConverter.parseInput(hostContext, radiusBiggerInput);
                    radiusBiggerValue = UnitConverter.convertLength(radiusBiggerValue, radiusBiggerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    return;
                }
                try {
                    centralAngle = UnitConverter.parseInput(hostContext, angleInput);
                    centralAngle = UnitConverter.convertAngle(centralAngle, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                }
                try {
                    // Arithmetic failures mark the angle field, while argument failures mark the
                    // area field.
                    radiusSmaller = calculator.chordRadius(areaValue, radiusBiggerValue, centralAngle);
                    resultValue = UnitConverter.convertLength(radiusSmaller, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(hostContext, angleLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showInputError(hostContext, areaLayout, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            case 3: // Central angle
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, areaLayout, e.getMessage());
                    return;
                }
                try {
                    radiusBiggerValue = UnitConverter.parseInput(hostContext, radiusBiggerInput);
                    radiusBiggerValue = UnitConverter.convertLength(radiusBiggerValue, radiusBiggerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    return;
                }
                try {
                    radiusSmaller = UnitConverter.parseInput(hostContext, radiusSmallerInput);
                    radiusSmaller = UnitConverter.convertLength(radiusSmaller, radiusSmallerSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, radiusSmallerLayout, e.getMessage());
                    return;
                }
                try {
                    // The result is kept in unit index 1 and converted to the answer unit only for
                    // display, which mirrors how the angle input is normalised.
                    centralAngle = this.calculator.angleFromRadii(areaValue, radiusBiggerValue, radiusSmaller);
                    resultValue = UnitConverter.convertAngle(centralAngle, 1, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    // When the radii are in order, the failure cannot be tied to one input, so all
                    // three fields are marked. Each showInputError call moves focus, so the inner
                    // radius field ends up focused.
                    if (radiusSmaller > radiusBiggerValue)
                        showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                    else {
                        showInputError(hostContext, areaLayout, e.getMessage());
                        showInputError(hostContext, radiusBiggerLayout, e.getMessage());
                        showInputError(hostContext, radiusSmallerLayout, e.getMessage());
                    }
                    return;
                }
                showResult(resultValue);
        }
    }

    /**
     * Fills each row with appropriate data according to the current formula type.
     */
    public final void setupFormulaViews() {
        Resources res = hostContext.getResources();
        switch (formulaType) {
            case 0:
                // Cases 0 to 3 must follow the order of formulaImages, variableNames,
                // variableSymbols and unitArrays, because the same index selects from all four. A
                // formulaType outside 0 to 3 matches no case and leaves the previous setup in
                // place.
                equationButton.setImageResource(formulaImages[0]);
                unknownLabel.setText(res.getString(variableNames[0]));
                resultSymbol = res.getString(variableSymbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);

                // The unknown's row is hidden and its IME action set to none. The last visible
                // input gets DONE, which is the only action that triggers calculate in
                // onEditorAction.
                areaRow.setVisibility(View.GONE);
                radiusBiggerRow.setVisibility(View.VISIBLE);
                radiusSmallerRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                radiusBiggerInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(formulaImages[1]);
                unknownLabel.setText(res.getString(variableNames[1]));
                resultSymbol = res.getString(variableSymbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);
                areaRow.setVisibility(View.VISIBLE);
                radiusBiggerRow.setVisibility(View.GONE);
                radiusSmallerRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(formulaImages[2]);
                unknownLabel.setText(res.getString(variableNames[2]));
                resultSymbol = res.getString(variableSymbols[2]);
                unitAdapter = createUnitAdapter(unitArrays[2]);
                areaRow.setVisibility(View.VISIBLE);
                radiusBiggerRow.setVisibility(View.VISIBLE);
                radiusSmallerRow.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(formulaImages[3]);
                unknownLabel.setText(res.getString(variableNames[3]));
                resultSymbol = res.getString(variableSymbols[3]);
                unitAdapter = createUnitAdapter(unitArrays[3]);
                areaRow.setVisibility(View.VISIBLE);
                radiusBiggerRow.setVisibility(View.VISIBLE);
                radiusSmallerRow.setVisibility(View.VISIBLE);
                // With the angle unknown, the inner radius is the last visible input and takes the
                // DONE action instead of the angle.
                angleRow.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
        }

        // The answer spinner gets a fresh adapter on every formula change. resetFields must run
        // after this so its answer selection applies to the new unit list.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Displays the formatted result, or "-" when there is none.
     *
     * @param result The calculation result.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // The symbol and unit shown come from the current formula and answer spinner, so they
            // match the conversion done in calculate.
            String text = saveFormulaResult(resultSymbol, getSpinnerValue(answerSpinner), result.doubleValue());
            answerView.setText(Html.fromHtml(text));
            // Hide the keyboard and collapse the app bar.
            hideKeyboard(hostContext, angleInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            // A successful result removes every error marker, including ones left by an earlier
            // failed attempt.
            clearErrors();
        } else answerView.setText("-");
    }

    /**
     * Handles setting up the toolbar menu.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The converter to inflate the Menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Handles toolbar's menu actions.
     *
     * @param item The selected item.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_erase:
                resetFields();
                return true;
        }
        return false;
    }

    /**
     * Sets up the variable name, unit, optional answer unit spinners and
     * data onClick listeners for the views managed by this fragment.
     *
     * @param view The fragment resource view.
     * @param savedInstanceState The last saved instance state of the Fragment,
     *            or null if this is a freshly created Fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The labels and hints use the same 0 to 3 order as the arrays, independent of
        // formulaType. Every row is labelled once, and setupFormulaViews only toggles which rows
        // are visible.
        ViewUtils.setText(getResources(), variableSymbols[0], areaLabel);
        ViewUtils.setText(getResources(), variableSymbols[1], radiusBiggerLabel);
        ViewUtils.setText(getResources(), variableSymbols[2], radiusSmallerLabel);
        ViewUtils.setText(getResources(), variableSymbols[3], angleLabel);

        ViewUtils.setHint(getResources(), variableNames[0], areaLayout);
        ViewUtils.setHint(getResources(), variableNames[1], radiusBiggerLayout);
        ViewUtils.setHint(getResources(), variableNames[2], radiusSmallerLayout);
        ViewUtils.setHint(getResources(), variableNames[3], angleLayout);

        // Each input spinner gets its own adapter built from the matching unit array. The radius
        // spinners list lengths and the angle spinner lists angles.
        areaSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        radiusBiggerSpinner.setAdapter(createUnitAdapter(unitArrays[1]));
        radiusSmallerSpinner.setAdapter(createUnitAdapter(unitArrays[2]));
        angleSpinner.setAdapter(createUnitAdapter(unitArrays[3]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        radiusBiggerInput.setOnEditorActionListener(this);
        radiusSmallerInput.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        radiusBiggerInput.addTextChangedListener(this);
        radiusSmallerInput.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        radiusBiggerSpinner.setOnItemSelectedListener(this);
        radiusSmallerSpinner.setOnItemSelectedListener(this);
        angleSpinner.setOnItemSelectedListener(this);
        // The answer spinner shares this listener, so changing the answer unit recalculates just
        // like changing an input unit.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    //<editor-fold defaultstate="collapsed" desc="TEXTWATCHER LISTENER IMPLEMENTATION">

    /**
     * Checks user inputs. If input length equals or exceeds the maximum accepted length,
     * it displays an error message. Otherwise it automatically clears errors.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is matched by identity against each input to find which field changed. An
        // emptied field takes focus, clears all errors and withdraws any displayed result.
        if (s.length() <= 0) {
            if (s == areaInput.getEditableText())
                areaLayout.requestFocus();
            else if (s == radiusBiggerInput.getEditableText())
                radiusBiggerLayout.requestFocus();
            else if (s == radiusSmallerInput.getEditableText())
                radiusSmallerLayout.requestFocus();
            else if (s == angleInput.getEditableText())
                angleLayout.requestFocus();
            clearErrors();
            // The result is withdrawn only when the answer view currently shows something other
            // than the "-" placeholder.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                // Reset
                resultValue = 0d;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == areaInput.getEditableText())
                areaLayout.setError(getErrorMessage(2));
            else if (s == radiusBiggerInput.getEditableText())
                radiusBiggerLayout.setError(getErrorMessage(2));
            else if (s == radiusSmallerInput.getEditableText())
                radiusSmallerLayout.setError(getErrorMessage(2));
            else if (s == angleInput.getEditableText())
                angleLayout.setError(getErrorMessage(2));
        } else clearErrors();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="CALLBACK LISTENER IMPLEMENTATION">

    /**
     * {@inheritDoc}
     */
    @Override
    public void onIndexSelected(int index) {
        // The index must be in 0 to 3 to match the cases of setupFormulaViews and calculate. The
        // views are rebuilt before the fields are reset.
        formulaType = index;
        setupFormulaViews();
        resetFields();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="ONCLICK LISTENER IMPLEMENTATION">

    /**
     * Handles button clicks in the fragment views.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calc:
                // The action runs when the press animation ends, not at the moment of the click. A
                // calculation therefore sees the inputs as they are after the animation.
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        calculate();
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        Resources res = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // The items follow the order of formulaImages and variableNames, so an
                        // item's position equals the formulaType value that selects it.
                        for (int i = 0; i < formulaImages.length; i++)
                            items.add(new Tag(formulaImages[i], res.getString(variableNames[i])));
                        formulaChoiceListener.onItemsChanged(items);
                    }
                });
                break;
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="ONEDITORACTION LISTENER IMPLEMENTATION">

    /**
     * Calculates when the "done" action of the keyboard is pressed.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only DONE triggers a calculation. NEXT returns false so the keyboard's default handling
        // moves focus to the next input.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="ONITEMSELECT LISTENER IMPLEMENTATION">

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change recalculates once isAllButOneFilled accepts the four inputs; otherwise
        // the shown result is withdrawn. Spinner selections set in resetFields also arrive here.
        if (isAllButOneFilled(new EditText[]{radiusBiggerInput, radiusSmallerInput, angleInput, areaInput}))
            calculate();
        else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //</editor-fold>

    /**
     * Focuses only the required text inputs and resets to default value the formula cached variables.
     * It also sets the default units depending to each predefined input.
     */
    public final void resetFields() {
        // The chained assignment stores the same boxed zero in all five values, so none of them is
        // null after a reset.
        areaValue = radiusBiggerValue = radiusSmaller = centralAngle = resultValue = 0D;

        // The default units are index 3 for area and lengths and 0 for the angle. These index
        // choices line up with the normalisation targets used in calculate for lengths and area.
        areaSpinner.setSelection(3);
        radiusBiggerSpinner.setSelection(3);
        radiusSmallerSpinner.setSelection(3);
        angleSpinner.setSelection(0);
        // An angle answer defaults to index 0 like the angle input, while every other answer
        // defaults to index 3 like the area and length inputs.
        if (formulaType == 3)
            answerSpinner.setSelection(0);
        else answerSpinner.setSelection(3);

        // Each cleared field fires afterTextChanged with empty text, which moves focus to its
        // layout and clears errors.
        areaInput.setText("");
        radiusBiggerInput.setText("");
        radiusSmallerInput.setText("");
        angleInput.setText("");
        showResult(null);
        clearErrors();
        // This focus request runs after the text watcher's requests from clearing the fields, so
        // the first visible input ends up focused.
        if (formulaType == 0) radiusBiggerInput.requestFocus();
        else areaInput.requestFocus();
    }

    /**
     * Clears and disables the errors of every text input layout of the fragment views.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        radiusBiggerLayout.setError(null);
        radiusSmallerLayout.setError(null);
        angleLayout.setError(null);
        areaLayout.setErrorEnabled(false);
        radiusBiggerLayout.setErrorEnabled(false);
        radiusSmallerLayout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
    }

    /**
     * Sets the message as the layout's error and focuses it.
     * Also, shows the keyboard and clears the result.
     *
     * @param context {@link Context} used to show the keyboard.
     * @param layout The {@link TextInputLayout} control where the focus will be set.
     * @param message The message to display.
     */
    public final void showInputError(Context context, TextInputLayout layout, String message) {
        // The error stays until clearErrors runs, either from a further edit, a reset or a
        // successful result.
        layout.setError(message);
        layout.requestFocus();  // Avoid any empty field from being focused!
        showKeyboard(context, layout);
        // A failed input always replaces the answer with the "-" placeholder, so a stale result is
        // never shown next to an error.
        showResult(null);
    }
}
