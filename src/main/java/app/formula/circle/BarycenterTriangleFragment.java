/*
 * Computes the centroid of a triangle from six coordinate inputs, read in the order x1, y1, x2,
 * y2, x3, y3, each with its own length-unit spinner, and shows xg and yg in the unit chosen on the
 * answer spinner. onAttach stores the host context and callback; onCreateView binds the views;
 * onViewCreated sets labels, hints, adapters and listeners; onActivityCreated sets the title,
 * creates the CentroidCalculator, then calls setupInputs and reset in that order. A calculation
 * starts from the Done key, the calculate button, or any spinner change while all six fields are
 * filled. calculate converts each input to unit index 3, passes the values to the calculator,
 * converts both results to the answer unit and hands them to showResult. The fields mode,
 * lengthValue1 to lengthValue6 and resultValues hold the state that these methods share.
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

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.CentroidCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Barycenter (centroid) of a triangle, given the coordinates of its three vertices.
 */
public class BarycenterTriangleFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    // Graphical variables
    public LinearLayout lengthRow1, lengthRow2, lengthRow3, lengthRow4, lengthRow5, lengthRow6;
    /**
     * Index n of each group of fields belongs to the same row, and the rows follow the coordinate
     * order set by the hints in onViewCreated; the layouts carry the error messages from calculate
     * and afterTextChanged.
     */
    public TextInputLayout lengthLayout1, lengthLayout2, lengthLayout3, lengthLayout4, lengthLayout5, lengthLayout6;
    /**
     * calculate reads these inputs strictly from 1 to 6, and the sixth input is the one that
     * receives the Done action.
     */
    public TextInputEditText lengthInput1, lengthInput2, lengthInput3, lengthInput4, lengthInput5, lengthInput6;

    /**
     * The equation button sends the formula list to the host, and the copy button copies the
     * current xg; both act only after their press animation ends.
     */
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerLabel;
    public TextView symbolLabel1, symbolLabel2, symbolLabel3, symbolLabel4, symbolLabel5, symbolLabel6;
    /**
     * Positions in every spinner come from R.array.units_length, so the same position means the
     * same unit in the inputs and the answer; reset selects position 3 in all seven.
     */
    public Spinner unitSpinner1, unitSpinner2, unitSpinner3, unitSpinner4, unitSpinner5, unitSpinner6, answerUnitSpinner;
    /**
     * Triggers calculate through onClick, after its press animation ends.
     */
    public Button calcButton;

    // Domain objects and references
    public CentroidCalculator calculator;

    // Internal values
    public int mode = 0;

    // Resource arrays
    public final int[] imageIds = { R.drawable.img_f1d_calc_ag_barycenter_triangle_xg_yg };
    /**
     * imageIds and titleIds are read by the same index and hold one entry each, so the formula
     * list built in onClick has exactly one Tag.
     */
    public final int[] titleIds = { R.string.geometry_ag_barycenter_triangle };
    /**
     * setupInputs builds the answer spinner's adapter from unitIds[0], the same array used for the
     * six input spinners.
     */
    public final int[] unitIds = { R.array.units_length };

    // Input and result values
    public Double lengthValue1, lengthValue2, lengthValue3;
    /**
     * After a successful calculate, these fields hold the inputs converted to unit index 3; reset
     * sets all six to 0.
     */
    public Double lengthValue4, lengthValue5, lengthValue6;
    /**
     * Holds xg at index 0 and yg at index 1, already converted to the answer unit; reset and the
     * clearing of a field set it back to {0, 0}.
     */
    public Double[] resultValues;
    /**
     * Built in setupInputs and used only by answerUnitSpinner; each input spinner gets its own
     * adapter in onViewCreated.
     */
    public SpinnerAdapter unitsAdapter;

    // Host context
    public Context hostContext;

    // callback listener to Activity communication
    public ItemsCallback listener;

    /**
     * Casts hostContext to FormulaActivity, so the host must be that activity as well as an
     * ItemsCallback, or a ClassCastException is thrown here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set layout title
        FormulaActivity formulaActivity = (FormulaActivity) hostContext;
        // Uses the same string resource as titleIds[0], so the toolbar title and the label set by
        // setupInputs match.
        String formulaTitle = getResources().getString(R.string.geometry_ag_barycenter_triangle);

        formulaActivity.collapsingToolbar.setTitle(formulaTitle);

        // Set Formula image
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_ag_barycenter_triangle);

        // Initialize domain objects
        calculator = new CentroidCalculator(hostContext);

        // Set up initial state
        setupInputs();
        // setupInputs runs first so that answerUnitSpinner already has its adapter when reset
        // selects position 3 in it.
        reset();
    }

    /**
     * Parses the six fields in order and converts each from its spinner's unit to unit index 3.
     * The calculator's two results are then converted back to the answer unit. Only mode 0 does
     * anything. Only IllegalArgumentException and NullPointerException are caught; any other
     * exception propagates.
     */
    public final void calculate() {
        // Only the first mode is available
        if (mode == 0) {
            // Tracks the field being processed, so a caught exception is shown under that field.
            TextInputLayout layout = lengthLayout1;
            // Assigned only on the success path; the catch block returns, so showResult never
            // receives an unassigned value.
            Double[] values;

            try {
                // Parse the field value
                lengthValue1 = UnitConverter.parseInput(hostContext, this.lengthInput1);
                // Get the value converted
                lengthValue1 = UnitConverter.convertLength(
                        lengthValue1, unitSpinner1.getSelectedItemPosition(), 3);

                // The layout moves forward before each parse, so a failing parse or conversion of
                // the second field (y1) reports its error under lengthLayout2, not under the first
                // field.
                layout = lengthLayout2;
                // Parse the field value
                lengthValue2 = UnitConverter.parseInput(hostContext, this.lengthInput2);
                // Get the value converted
                lengthValue2 = UnitConverter.convertLength(
                        lengthValue2, unitSpinner2.getSelectedItemPosition(), 3);

                layout = lengthLayout3;
                // Parse the field value
                lengthValue3 = UnitConverter.parseInput(hostContext, this.lengthInput3);
                // Get the value converted
                lengthValue3 = UnitConverter.convertLength(
                        lengthValue3, unitSpinner3.getSelectedItemPosition(), 3);

                layout = lengthLayout4;
                // Parse the field value
                lengthValue4 = UnitConverter.parseInput(hostContext, this.lengthInput4);
                // Get the value converted
                lengthValue4 = UnitConverter.convertLength(
                        lengthValue4, unitSpinner4.getSelectedItemPosition(), 3);

                layout = lengthLayout5;
                // Parse the field value
                lengthValue5 = UnitConverter.parseInput(hostContext, this.lengthInput5);
                // Get the value converted
                lengthValue5 = UnitConverter.convertLength(
                        lengthValue5, unitSpinner5.getSelectedItemPosition(), 3);

                layout = lengthLayout6;
                // Parse the field value
                lengthValue6 = UnitConverter.parseInput(hostContext, this.lengthInput6);
                // Get the value converted
                lengthValue6 = UnitConverter.convertLength(
                        lengthValue6, unitSpinner6.getSelectedItemPosition(), 3);

                // Errors of the calculation itself are shown on the first field
                layout = lengthLayout1;

                // Delegate calculation to processor
                resultValues = this.calculator.getCentroid(
                        lengthValue1, lengthValue2, lengthValue3, lengthValue4, lengthValue5, lengthValue6);

                // Index 0 of the calculator output is treated as xg and index 1 as yg; both are
                // converted from unit index 3 to the position selected on the answer spinner.
                double xg = UnitConverter.convertLength(resultValues[0],
                        3, answerUnitSpinner.getSelectedItemPosition());

                double yg = UnitConverter.convertLength(resultValues[1],
                        3, answerUnitSpinner.getSelectedItemPosition());

                // Overwrites the raw calculator output with the converted pair, so copying uses
                // the same numbers that are displayed.
                values = resultValues = new Double[]{xg, yg};

            } catch (IllegalArgumentException | NullPointerException ex) {
                // The exception message is passed on as it is and may be null.
                String errorMessage = ex.getMessage();

                // showError also calls showResult(null), so after any caught failure the answer
                // shows "-".
                showError(hostContext, layout, errorMessage);
                return;
            }

            // Show result
            showResult(values);
        }
    }

    /**
     * Fills the form for the current mode. Only mode 0 has a branch here; the last two steps,
     * setting the answer adapter and the spin effect, run for every mode.
     */
    public final void setupInputs() {

        // Get base resources
        Context context = this.hostContext;
        // Resources are taken from hostContext, so this method needs onAttach to have run.
        Resources res = context.getResources();

        // Set up inputs based on selected formula
        if (mode == 0) {
            // Index 0 of the resource arrays belongs to mode 0.
            this.equationButton.setImageResource(this.imageIds[0]);
            this.unknownLabel.setText(res.getString(this.titleIds[0]));
            this.unitsAdapter = this.createUnitAdapter(this.unitIds[0]);

            // All six rows are needed for the three vertices, so none is hidden in this mode.
            this.lengthRow1.setVisibility(View.VISIBLE);
            this.lengthRow2.setVisibility(View.VISIBLE);
            this.lengthRow3.setVisibility(View.VISIBLE);
            this.lengthRow4.setVisibility(View.VISIBLE);
            this.lengthRow5.setVisibility(View.VISIBLE);
            this.lengthRow6.setVisibility(View.VISIBLE);

            // Chain the inputs, the last one finishes; then focus the first input
            this.lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Each of the first five inputs uses the Next action so the keyboard moves on to the
            // next input; only lengthInput6 gets Done, which onEditorAction turns into a
            // calculation.
            this.lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            this.lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            this.lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            this.lengthInput5.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            this.lengthInput6.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.lengthInput1.requestFocus();
        }

        // Only the answer spinner uses unitsAdapter; the input spinners keep the adapters given in
        // onViewCreated.
        this.answerUnitSpinner.setAdapter(unitsAdapter);
        // No listener is passed, so nothing runs when the spin ends.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null argument only puts "-" in the answer label. Otherwise values must hold at least two
     * elements, read as xg and yg. The answer is written as two HTML lines, then the keyboard is
     * hidden, the app bar is collapsed and all field errors are cleared.
     */
    public final void showResult(final Double[] values) {
        if (values != null) {
            double xg = values[0];
            double yg = values[1];
            String labelXgFormatted = "";
            String labelYgFormatted = "";

            String labelXgSymbol = getResources().getString(R.string.var_point_symbol_xg_small);
            String labelYgSymbol = getResources().getString(R.string.var_point_symbol_yg_small);

            // Both results are labelled with the unit currently selected on the answer spinner,
            // the same unit calculate converted them to.
            labelXgFormatted += saveFormulaResult(labelXgSymbol, getSpinnerValue(answerUnitSpinner), xg);
            labelYgFormatted += saveFormulaResult(labelYgSymbol, getSpinnerValue(answerUnitSpinner), yg);

            // The HTML break tag puts xg and yg on separate lines once Html.fromHtml renders the
            // string.
            String formattedResult = labelXgFormatted + "<br />" + labelYgFormatted;

            this.answerLabel.setText(Html.fromHtml(formattedResult));
            // lengthInput6 is the view passed to hideKeyboard, the last field in the input chain.
            this.hideKeyboard(hostContext, this.lengthInput6);
            ((FormulaActivity)this.hostContext).appBar.setExpanded(false);
            clearErrors();

        } else {
            // "-" is the empty-result marker that afterTextChanged checks before clearing a
            // result.
            this.answerLabel.setText("-");
        }
    }

    // ============================================================================================
    // Android components standard methods
    // ============================================================================================
    @Override
    public void onAttach(Context context) {
        // The host must implement ItemsCallback, or attaching fails with a RuntimeException.
        super.onAttach(context);

        if (context instanceof ItemsCallback) {
            this.listener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }

        // Every later method that reads hostContext depends on this assignment, so none of them
        // may run before the fragment is attached.
        this.hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The erase item in this menu is the one onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_f1d_ag_barycenter_triangle, container, false);

        // Set the ids to local objects
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerLabel = v.findViewById(R.id.txv_answer);

        // Labels
        symbolLabel1 = v.findViewById(R.id.txv_length_signed_1);
        symbolLabel2 = v.findViewById(R.id.txv_length_signed_2);
        symbolLabel3 = v.findViewById(R.id.txv_length_signed_3);
        symbolLabel4 = v.findViewById(R.id.txv_length_signed_4);
        symbolLabel5 = v.findViewById(R.id.txv_length_signed_5);
        symbolLabel6 = v.findViewById(R.id.txv_length_signed_6);

        // Rows
        lengthRow1 = v.findViewById(R.id.lnl_length_signed_1);
        lengthRow2 = v.findViewById(R.id.lnl_length_signed_2);
        lengthRow3 = v.findViewById(R.id.lnl_length_signed_3);
        lengthRow4 = v.findViewById(R.id.lnl_length_signed_4);
        lengthRow5 = v.findViewById(R.id.lnl_length_signed_5);
        lengthRow6 = v.findViewById(R.id.lnl_length_signed_6);

        // Layouts
        lengthLayout1 = v.findViewById(R.id.til_length_signed_1);
        lengthLayout2 = v.findViewById(R.id.til_length_signed_2);
        lengthLayout3 = v.findViewById(R.id.til_length_signed_3);
        lengthLayout4 = v.findViewById(R.id.til_length_signed_4);
        lengthLayout5 = v.findViewById(R.id.til_length_signed_5);
        lengthLayout6 = v.findViewById(R.id.til_length_signed_6);

        // Inputs
        lengthInput1 = v.findViewById(R.id.tie_length_signed_1);
        lengthInput2 = v.findViewById(R.id.tie_length_signed_2);
        lengthInput3 = v.findViewById(R.id.tie_length_signed_3);
        lengthInput4 = v.findViewById(R.id.tie_length_signed_4);
        lengthInput5 = v.findViewById(R.id.tie_length_signed_5);
        lengthInput6 = v.findViewById(R.id.tie_length_signed_6);

        // Units
        unitSpinner1 = v.findViewById(R.id.spn_length_signed_1);
        unitSpinner2 = v.findViewById(R.id.spn_length_signed_2);
        unitSpinner3 = v.findViewById(R.id.spn_length_signed_3);
        unitSpinner4 = v.findViewById(R.id.spn_length_signed_4);
        unitSpinner5 = v.findViewById(R.id.spn_length_signed_5);
        unitSpinner6 = v.findViewById(R.id.spn_length_signed_6);

        // The answer spinner has no row of its own; it sets the unit for both xg and yg.
        answerUnitSpinner = v.findViewById(R.id.spn_answer);

        // Button
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Erase clears all inputs and results through reset; true marks the item as handled.
        if (id == R.id.action_erase) {
            this.reset();

            return true;
        }

        // Other items return false so they can be handled elsewhere.
        return false;
    }

    /**
     * Runs before onActivityCreated, so all listeners are attached before reset runs; reset's
     * setText calls therefore reach afterTextChanged.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Set the point symbol labels and hints
        symbolLabel1.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
        // Html.fromHtml renders any markup in the symbol strings, such as sub- or superscripts.
        symbolLabel2.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
        symbolLabel3.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
        symbolLabel4.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));
        symbolLabel5.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px3_small)));
        symbolLabel6.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py3_small)));

        // The hints fix the coordinate order x1, y1, x2, y2, x3, y3 that calculate passes to
        // getCentroid.
        lengthLayout1.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
        lengthLayout2.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
        lengthLayout3.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
        lengthLayout4.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));
        lengthLayout5.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x3)));
        lengthLayout6.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y3)));

        // Each input spinner gets a separate adapter built from the same array, so its positions
        // line up with the indices calculate passes to convertLength.
        unitSpinner1.setAdapter(createUnitAdapter(R.array.units_length));
        unitSpinner2.setAdapter(createUnitAdapter(R.array.units_length));
        unitSpinner3.setAdapter(createUnitAdapter(R.array.units_length));
        unitSpinner4.setAdapter(createUnitAdapter(R.array.units_length));
        unitSpinner5.setAdapter(createUnitAdapter(R.array.units_length));
        unitSpinner6.setAdapter(createUnitAdapter(R.array.units_length));

        // Set actions to form elements
        this.equationButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);
        // A long click goes to copyListener, while a short click goes through onClick and its
        // animation.
        this.copyButton.setOnLongClickListener(copyListener);

        // All six inputs share this fragment as their editor listener, but only the Done action
        // triggers work.
        this.lengthInput1.setOnEditorActionListener(this);
        this.lengthInput2.setOnEditorActionListener(this);
        this.lengthInput3.setOnEditorActionListener(this);
        this.lengthInput4.setOnEditorActionListener(this);
        this.lengthInput5.setOnEditorActionListener(this);
        this.lengthInput6.setOnEditorActionListener(this);

        // A single watcher serves all six inputs; afterTextChanged finds the source field by
        // comparing Editable references.
        this.lengthInput1.addTextChangedListener(this);
        this.lengthInput2.addTextChangedListener(this);
        this.lengthInput3.addTextChangedListener(this);
        this.lengthInput4.addTextChangedListener(this);
        this.lengthInput5.addTextChangedListener(this);
        this.lengthInput6.addTextChangedListener(this);

        this.unitSpinner1.setOnItemSelectedListener(this);
        this.unitSpinner2.setOnItemSelectedListener(this);
        this.unitSpinner3.setOnItemSelectedListener(this);
        this.unitSpinner4.setOnItemSelectedListener(this);
        this.unitSpinner5.setOnItemSelectedListener(this);
        this.unitSpinner6.setOnItemSelectedListener(this);
        // The answer spinner is included, so changing the answer unit recalculates when all fields
        // are filled.
        this.answerUnitSpinner.setOnItemSelectedListener(this);

        this.calcButton.setOnClickListener(this);
    }

    // ============================================================================================
    // TextWatcher methods
    // ============================================================================================
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Not used; only afterTextChanged reacts to edits.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Non-empty text at or above getTieMaxLength() puts error 2 on that field; shorter non-empty
     * text clears every field's error. An empty field is focused, all errors are cleared, and a
     * shown result is replaced by "-". For example, if the limit were 10, typing a tenth character
     * into x2 sets the error on lengthLayout3.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Handle view errors and result label cleaning
        if (editable.length() > 0) {
            if (editable.length() >= this.getTieMaxLength()) {
                TextInputLayout layout = null;

                if (editable == this.lengthInput1.getEditableText()) {
                    layout = this.lengthLayout1;
                } else if (editable == this.lengthInput2.getEditableText()) {
                    layout = this.lengthLayout2;
                } else if (editable == this.lengthInput3.getEditableText()) {
                    layout = this.lengthLayout3;
                } else if (editable == this.lengthInput4.getEditableText()) {
                    layout = this.lengthLayout4;
                } else if (editable == this.lengthInput5.getEditableText()) {
                    layout = this.lengthLayout5;
                } else if (editable == this.lengthInput6.getEditableText()) {
                    layout = this.lengthLayout6;
                } else {
                    // An Editable that belongs to none of the six inputs gets no error.
                    return;
                }

                layout.setError(getErrorMessage(2));
            } else {
                // This clears the errors of all six layouts, not just the field being edited.
                this.clearErrors();
            }
        } else {
            // A field was cleared: focus its layout, clear the errors and any shown result
            if (editable == this.lengthInput1.getEditableText()) {
                this.lengthLayout1.requestFocus();
            } else if (editable == this.lengthInput2.getEditableText()) {
                this.lengthLayout2.requestFocus();
            } else if (editable == this.lengthInput3.getEditableText()) {
                this.lengthLayout3.requestFocus();
            } else if (editable == this.lengthInput4.getEditableText()) {
                this.lengthLayout4.requestFocus();
            } else if (editable == this.lengthInput5.getEditableText()) {
                this.lengthLayout5.requestFocus();
            } else if (editable == this.lengthInput6.getEditableText()) {
                this.lengthLayout6.requestFocus();
            }

            this.clearErrors();

            // The result is cleared only when the label shows something other than the "-" marker.
            if (!(ViewUtils.isEmpty(this.answerLabel)) && !(answerLabel.getText().equals("-"))) {
                // Zeroing resultValues means a later copy sees 0 rather than the stale xg.
                resultValues = new Double[]{0d, 0d};

                this.showResult(null);
            }
        }
    }

    // ============================================================================================
    // IndexCallback methods
    // ============================================================================================
    @Override
    public void onIndexSelected(int position) {
        // Any position other than 0 leaves setupInputs' mode branch and calculate doing nothing.
        this.mode = position;

        // Set up inputs after adjusting mode
        setupInputs();

        // Reset conditions
        this.reset();
    }

    // ============================================================================================
    // OnItemSelectedListener methods
    // ============================================================================================
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // If all fields are filled, make calculations
        if (this.areAllFilled(new EditText[]{this.lengthInput1, this.lengthInput2,
                this.lengthInput3, this.lengthInput4, this.lengthInput5, this.lengthInput6})) {
            // The calculation runs only when all six inputs are filled. Otherwise
            // any shown result is cleared.
            this.calculate();
        } else {
            // showResult(null) only changes the label; resultValues keeps its last values here.
            this.showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // ============================================================================================
    // OnEditorActionListener methods
    // ============================================================================================
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only lengthInput6 is given the Done action; Next returns false so the system moves focus
        // itself.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.calculate();
            return true;
        }

        return false;
    }

    // ============================================================================================
    // OnClickListener methods
    // ============================================================================================
    @Override
    public void onClick(View view) {
        // Each case assigns both variables and the default returns, so press always receives
        // assigned values.
        AnimatorListenerAdapter listenerAdapter;
        View v;

        // Each case only selects the view and the work to do. The work runs in onAnimationEnd of
        // the listener that is passed with v to ViewEffects.press.
        switch (view.getId()) {
            case R.id.imb_equation:
                v = equationButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources res = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();

                        // imageIds and titleIds are parallel arrays and must have the same length;
                        // each index becomes one Tag.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], res.getString(titleIds[i])));
                        }

                        // The host receives the formula list through the callback stored in
                        // onAttach.
                        BarycenterTriangleFragment.this.listener.onItemsChanged(items);
                    }
                };
                break;

            case R.id.imb_copy:
                v = copyButton;

                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies xg, index 0 of resultValues, which is 0 after reset or after a
                        // field is cleared.
                        copyResultIfValid(hostContext, answerLabel, resultValues[0]);
                    }
                };
                break;

            case R.id.btn_calc:
                v = calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs the same calculation as the Done key, but only once the press animation
                    // ends.
                    calculate();
                }
            };
            break;

            default:
                // Clicks on other views are ignored, and nothing is passed to ViewEffects.press.
                return;
        }

        // Starts the press animation on the chosen view; its listener does the real work at the
        // end.
        ViewEffects.press(v, listenerAdapter);
    }

    // ============================================================================================
    // Helper methods
    // ============================================================================================

    public final void reset() {
        // The chained assignment sets all six values to 0 at once.
        lengthValue1 = lengthValue2 = lengthValue3 = lengthValue4 = lengthValue5 = lengthValue6 = 0d;
        resultValues = new Double[]{0d, 0d};

        // Position 3 is the same index that calculate uses as its working unit, so every spinner
        // starts on that unit.
        this.unitSpinner1.setSelection(3);
        this.unitSpinner2.setSelection(3);
        this.unitSpinner3.setSelection(3);
        this.unitSpinner4.setSelection(3);
        this.unitSpinner5.setSelection(3);
        this.unitSpinner6.setSelection(3);

        this.answerUnitSpinner.setSelection(3);
        // Each setText("") reaches the empty branch of afterTextChanged, which focuses that
        // field's layout and clears errors.
        this.lengthInput1.setText("");
        this.lengthInput2.setText("");
        this.lengthInput3.setText("");
        this.lengthInput4.setText("");
        this.lengthInput5.setText("");
        this.lengthInput6.setText("");

        // Shows "-" and clears errors again after the text resets, so nothing stale remains.
        this.showResult(null);
        this.clearErrors();

        // Focus ends on the first input, after the text resets moved it from field to field.
        this.lengthInput1.requestFocus();
    }

    /**
     * Clears the message and disables the error area for all six layouts, whichever one held the
     * error.
     */
    public final void clearErrors() {
        this.lengthLayout1.setError(null);
        this.lengthLayout2.setError(null);
        this.lengthLayout3.setError(null);
        this.lengthLayout4.setError(null);
        this.lengthLayout5.setError(null);
        this.lengthLayout6.setError(null);
        this.lengthLayout1.setErrorEnabled(false);
        this.lengthLayout2.setErrorEnabled(false);
        this.lengthLayout3.setErrorEnabled(false);
        this.lengthLayout4.setErrorEnabled(false);
        this.lengthLayout5.setErrorEnabled(false);
        this.lengthLayout6.setErrorEnabled(false);
    }

    /**
     * Puts the message under the given field, focuses it, shows the keyboard and sets the answer
     * to "-"; calculate calls it on a caught failure.
     */
    public final void showError(Context context, TextInputLayout layout, String errorMessage) {
        layout.setError(errorMessage);
        layout.requestFocus();
        this.showKeyboard(context, layout);
        this.showResult(null);
    }
}
