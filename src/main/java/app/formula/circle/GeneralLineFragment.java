/*
 * Lets the user type two points, each coordinate with its own length unit, and computes the
 * coefficients a, b and c of the line ax + by + c = 0 through them. The coordinates are parsed and
 * converted to meters (unit index 3), identical points are rejected, and a and b are converted to
 * the unit chosen in the answer spinner while c is rebuilt from the raw coordinates converted
 * straight to that unit. Typing, the IME Done key, spinner changes and the calculate button all
 * lead into calculate(), which ends in showResult() or showInputError(). The host must implement
 * ItemsCallback and is also cast to FormulaActivity for the toolbar, header image and app bar.
 * Only one calc mode exists, and mode indexes the imageIds, labelIds and unitIds arrays.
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
import app.geometry.solver.ExtraCalculatorG;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * One instance serves as the click, editor-action, spinner-selection and text-change listener for
 * every widget it wires up, so each callback tells its sources apart by view id or by comparing
 * Editable references.
 */
public class GeneralLineFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // CALC MODE CONST
    private static final int MODE_COEFFICIENTS = 0;
    /**
     * imageIds, labelIds and unitIds are index-aligned and read with mode as the index; each holds
     * one entry, so only mode 0 is a valid index.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f1d_calc_ag_general_equation_line
                                            };

    public final int[] labelIds = new int[]{
            R.string.var_equation
                                            };

    public final int[] unitIds = new int[]{
            R.array.units_length
                                           };

    // UNIT SPINNERS
    public Spinner x1Units, y1Units, x2Units, y2Units;
    /**
     * Built in refreshLayout() and set only on answerUnits; the four coordinate spinners each get
     * their own adapter in onViewCreated().
     */
    public SpinnerAdapter unitAdapter;
    // INPUTS - EDITTEXT
    public TextInputEditText x1Input, y1Input, x2Input, y2Input;
    // INPUTS - VALUES
    public Double x1Value, y1Value, x2Value, y2Value;
    // INPUTS - ROWS LABEL
    public TextView px1Label, py1Label, px2Label, py2Label;
    public LinearLayout row1, row2, row3, row4;
    // INPUTS - LAYOUTS
    public TextInputLayout x1Layout, y1Layout, x2Layout, y2Layout;
    // RESULT - VALUES
    public Double[] coefficients;
    // GUI - BUTTONS
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    // GUI - ANSWER
    public TextView unknownLabel, answerText;
    /**
     * Its selected position is the target unit for all three coefficients and also supplies the
     * unit shown next to each of them in showResult().
     */
    public Spinner answerUnits;
    // Calculator
    public ExtraCalculatorG calculator;
    // LISTENER
    public ItemsCallback listener;
    // LOGIC
    public int mode = MODE_COEFFICIENTS;
    /**
     * Set in onAttach() and used both for resources and for the casts to FormulaActivity, so those
     * casts fail if the host is not a FormulaActivity.
     */
    public Context hostContext;
    /*
    Forces the initial layout for inputs
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView() and onViewCreated(), so every widget reference and listener is
        // already in place when refreshLayout() and resetFields() touch them.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_ag_general_equation_line));
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_ag_general_equation_line_equ);
        // Must exist before calculate() runs, because the identical-points error message is read
        // through it.
        calculator = new ExtraCalculatorG(hostContext);
        refreshLayout();
        // resetFields() follows refreshLayout() so the spinner selections it sets land on the
        // answer adapter that refreshLayout() has just installed.
        resetFields();
    }

    /*
    Requires the host to listen for formula choices
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept both as the ItemsCallback that receives equation tags and as the
        // Context used everywhere else.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else {
            // Failing fast here means later code can use listener and hostContext without null
            // checks.
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Report that this fragment would like to participate in populating the options menu by receiving a call to onCreateOptionsMenu() and related methods.
        setHasOptionsMenu(true);
    }

    /*
    Inflates the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the menu whose erase item is handled in onOptionsItemSelected().
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /*
    Called to set initial layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_f1d_ag_general_equation_line, container, false);
        // Set references for xml widgets in Java object
        // GUI - IMAGE BUTTONS
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        // GUI - TEXTVIEWS
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerText = rootView.findViewById(R.id.txv_answer);
        // INPUTS - TEXTVIEWS
        px1Label = rootView.findViewById(R.id.txv_length_signed_1);
        py1Label = rootView.findViewById(R.id.txv_length_signed_2);
        px2Label = rootView.findViewById(R.id.txv_length_signed_3);
        py2Label = rootView.findViewById(R.id.txv_length_signed_4);
        // LINEAR LAYOUT ROWS
        row1 = rootView.findViewById(R.id.lnl_length_signed_1);
        row2 = rootView.findViewById(R.id.lnl_length_signed_2);
        row3 = rootView.findViewById(R.id.lnl_length_signed_3);
        row4 = rootView.findViewById(R.id.lnl_length_signed_4);
        // GUI - INPUTS
        x1Input = rootView.findViewById(R.id.tie_length_signed_1);
        y1Input = rootView.findViewById(R.id.tie_length_signed_2);
        x2Input = rootView.findViewById(R.id.tie_length_signed_3);
        y2Input = rootView.findViewById(R.id.tie_length_signed_4);
        // INPUTS - LAYOUTS
        x1Layout = rootView.findViewById(R.id.til_length_signed_1);
        y1Layout = rootView.findViewById(R.id.til_length_signed_2);
        x2Layout = rootView.findViewById(R.id.til_length_signed_3);
        y2Layout = rootView.findViewById(R.id.til_length_signed_4);
        // UNITS SPINNER
        x1Units = rootView.findViewById(R.id.spn_length_signed_1);
        y1Units = rootView.findViewById(R.id.spn_length_signed_2);
        x2Units = rootView.findViewById(R.id.spn_length_signed_3);
        y2Units = rootView.findViewById(R.id.spn_length_signed_4);
        // answerUnits gets no adapter here; refreshLayout() installs one according to the mode.
        answerUnits = rootView.findViewById(R.id.spn_answer);
        // CALC BUTTON
        calcButton = rootView.findViewById(R.id.btn_calc);
        // Return properly referenced view
        return rootView;
    }

    /*
    Handles options menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Erase clears every input and the result; any other item returns false so that other
        // handlers can still process it.
        if (item.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }
        return false;
    }

    /*
    Add Listeners and Adapters
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // TEXTVIEW INPUT LABEL
        px1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
        py1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
        px2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
        py2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));
        // INPUTS - LAYOUT
        x1Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
        y1Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
        x2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
        y2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));
        // SPINNER ADAPTERS
        x1Units.setAdapter(createUnitAdapter(R.array.units_length));
        y1Units.setAdapter(createUnitAdapter(R.array.units_length));
        x2Units.setAdapter(createUnitAdapter(R.array.units_length));
        y2Units.setAdapter(createUnitAdapter(R.array.units_length));
        // BUTTONS LISTENERS
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // INPUTS LISTENERS
        x1Input.setOnEditorActionListener(this);
        y1Input.setOnEditorActionListener(this);
        x2Input.setOnEditorActionListener(this);
        y2Input.setOnEditorActionListener(this);
        // These text watchers drive afterTextChanged(), which validates as the user types but
        // never calculates.
        x1Input.addTextChangedListener(this);
        x2Input.addTextChangedListener(this);
        y1Input.addTextChangedListener(this);
        y2Input.addTextChangedListener(this);
        // SPINNER LISTENERS
        x1Units.setOnItemSelectedListener(this);
        y1Units.setOnItemSelectedListener(this);
        x2Units.setOnItemSelectedListener(this);
        y2Units.setOnItemSelectedListener(this);
        answerUnits.setOnItemSelectedListener(this);
        // BUTTONS LISTENERS
        calcButton.setOnClickListener(this);
    }
    /*
    Live validation of inputs.
    Designed to work along any EditText, therefore uses reference for proper TextInputLayout.
    String count = length of text inside EditText
     */
    @Override
    public void afterTextChanged(Editable s) {
        // EditText is EMPTY
        if (s.length() <= 0) {
            // Focus the corresponding layout
            if (s == x1Input.getEditableText()) {
                // The Editable is compared by reference with each field's own Editable to find
                // which TextInputLayout belongs to the emptied field.
                x1Layout.requestFocus();
            } else if (s == y1Input.getEditableText()) {
                y1Layout.requestFocus();
            } else if (s == x2Input.getEditableText()) {
                x2Layout.requestFocus();
            } else if (s == y2Input.getEditableText()) {
                y2Layout.requestFocus();
            }
            // Clear errors
            clearErrors();
            // Reset result
            if (!answerText.getText().toString().isEmpty()) {
                // A result is cleared only when the answer area holds something other than the "-"
                // placeholder. In that case coefficients become zeros and the area is set back to
                // "-" through showResult(null).
                if (!answerText.getText().equals("-")) {
                    // All coefficients will return "0"
                    coefficients = new Double[]{0.0, 0.0, 0.0};
                    showResult(null);
                }
            }

        } else if (s.length() >= getTieMaxLength()) {
            // EditText is full
            // Proceeds to error
            if (s == x1Input.getEditableText()) {
                // Reaching the length limit from getTieMaxLength() puts an error on that field
                // only; the errors on the other fields are left unchanged.
                x1Layout.setError(getErrorMessage(2));
            } else if (s == y1Input.getEditableText()) {
                y1Layout.setError(getErrorMessage(2));
            } else if (s == x2Input.getEditableText()) {
                x2Layout.setError(getErrorMessage(2));
            } else if (s == y2Input.getEditableText()) {
                y2Layout.setError(getErrorMessage(2));
            }

        } else {
            // EditText not empty/full
            // Clear errors
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /*
    Switches the calc mode
     */
    @Override
    public void onIndexSelected(int index) {
        // Changing the mode rebuilds the layout and then wipes all inputs, so values from the
        // previous mode never feed a calculation in the new one.
        mode = index;
        refreshLayout();
        resetFields();
    }

    /*
    Treats buttons presses and "image cards clicks"
     */
    @Override
    public void onClick(View v) {
        View target;
        AnimatorListenerAdapter animatorListener;

        // Each case only picks the pressed view and the action to run; the action starts in
        // onAnimationEnd, after ViewEffects.press finishes its animation.
        switch (v.getId()) {
            // ### CALC BUTTON ###
            case R.id.btn_calc:
                target = calcButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            // ### COPY BUTTON ###
            case R.id.imb_copy:
                target = copyButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only coefficient a is passed along with the answer text; what gets
                        // copied is decided by copyResultIfValid().
                        copyResultIfValid(hostContext, answerText, coefficients[0]);
                    }
                };
                break;
            // ### IMAGE BUTTON ###
            case R.id.imb_equation:
                target = equationButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Pairs each image with its label string by index, so labelIds must be at
                        // least as long as imageIds.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                };
                break;

            default:
                // Clicks from any other view return before any press animation starts.
                return;
        }
        // target and animatorListener are set by every case that reaches this call.
        ViewEffects.press(target, animatorListener);
    }

    /*
    Calculate when ENTER is pressed on a compatible EditText
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action calculates; refreshLayout() gives Done to y2Input alone, and
        // returning false for Next lets the system move focus to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    /*
     * Track all spinner events
     * Recalculates when all inputs are filled
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // A calculation is attempted only when all four coordinate fields have text, so a spinner
        // change on a half-filled form just clears the old result.
        if (areAllFilled(new EditText[]{x1Input, y1Input, x2Input, y2Input})) {
            calculate();
        } else {
            // Clear previous results;
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    // LOGIC ################################################################
    public final void calculate() {
        // coefficient = line equation coefficient, always in METERS
        // parameters = any value, coordinate, length, etc. In selected units and agnostic (sign)
        if (mode == MODE_COEFFICIENTS) {
            // Values as typed, in their selected units
            double x1Raw, y1Raw, x2Raw, y2Raw;

            // ★★★★★★★★★★★★★★★★★★★★★★★
            // ★★   COORDINATES IN (m)
            // ★★★★★★★★★★★★★★★★★★★★★★★
            // X1, Y1 ===================
            // Test if is a valid number
            try {
                // The typed value is kept in x1Raw in its own unit, and x1Value is then
                // overwritten with the same value in meters; y1, x2 and y2 below follow the same
                // pattern.
                x1Raw = x1Value = UnitConverter.parseInput(hostContext, x1Input);
                // Convert to meter (unit index 3)
                x1Value = UnitConverter.convertLength(x1Value, x1Units.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                String errorMessage = nfe.getMessage();
                showInputError(hostContext, x1Layout, errorMessage);
                // Stopping at the first bad field leaves later fields unchecked and the previous
                // coefficients untouched.
                return;
            }
            try {
                y1Raw = y1Value = UnitConverter.parseInput(hostContext, y1Input);
                // Convert to meter (unit index 3)
                y1Value = UnitConverter.convertLength(y1Value, y1Units.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                String errorMessage = nfe.getMessage();
                showInputError(hostContext, y1Layout, errorMessage);
                return;
            }
            // X2, Y2 ===================
            // Test if is a valid number
            try {
                x2Raw = x2Value = UnitConverter.parseInput(hostContext, x2Input);
                // Convert to meter (unit index 3)
                x2Value = UnitConverter.convertLength(x2Value, x2Units.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                String errorMessage = nfe.getMessage();
                showInputError(hostContext, x2Layout, errorMessage);
                return;
            }
            // Test if is a valid number
            try {
                y2Raw = y2Value = UnitConverter.parseInput(hostContext, y2Input);
                // Convert to meter (unit index 3)
                y2Value = UnitConverter.convertLength(y2Value, y2Units.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                String errorMessage = nfe.getMessage();
                showInputError(hostContext, y2Layout, errorMessage);
                return;
            }
            // ★★★★★★★★★★★★★★★★★★★★★★★
            // ★★   CALCS (with m)
            // ★★★★★★★★★★★★★★★★★★★★★★★
            try {
                // Solve equation for ALL COEFFICIENTS
                double x1 = x1Value;
                double y1 = y1Value;
                double x2 = x2Value;
                double y2 = y2Value;
                // Identical points are rejected here. The message goes under the x1
                // field through the catch below, and no coefficients are stored.
                if (x1 == x2 && y1 == y2) {
                    // The comparison uses meter values, so for example 100 cm and 1 m count as the
                    // same coordinate.
                    throw new IllegalArgumentException(calculator.getString(R.string.error_ag_line_non_exist));
                }
                // For points (0,0) and (1,2) in meters this gives a = 0 - 2 = -2, b = 1 - 0 = 1
                // and c = 0*2 - 1*0 = 0, which is -2x + y = 0, the line y = 2x.
                coefficients = new Double[]{y1 - y2, x2 - x1, x1 * y2 - x2 * y1};
                // Convert result to user requested UNITS
                double a, b, c;
                // Convert each coefficient independently
                a = UnitConverter.convertLength(coefficients[0], 3, answerUnits.getSelectedItemPosition());
                // a and b are coordinate differences, so each converts like a single length from
                // meters to the answer unit.
                b = UnitConverter.convertLength(coefficients[1], 3, answerUnits.getSelectedItemPosition());
                // Compute C
                double a1, a2, a3, a4;
                // c is a product of two lengths, so it is rebuilt from the raw coordinates, each
                // converted from its own unit straight to the answer unit, rather than by
                // converting the meter value of c. For example, with (100 cm, 0 m) and (0 m, 2 m)
                // and the answer in cm, a1 = 100, a4 = 200 and a2 = a3 = 0, so c = 20000, a = -200
                // and b = -100.
                a1 = UnitConverter.convertLength(x1Raw, x1Units.getSelectedItemPosition(), answerUnits.getSelectedItemPosition());
                a2 = UnitConverter.convertLength(y1Raw, y1Units.getSelectedItemPosition(), answerUnits.getSelectedItemPosition());
                a3 = UnitConverter.convertLength(x2Raw, x2Units.getSelectedItemPosition(), answerUnits.getSelectedItemPosition());
                a4 = UnitConverter.convertLength(y2Raw, y2Units.getSelectedItemPosition(), answerUnits.getSelectedItemPosition());
                c = ((a1 * a4) - (a3 * a2));
                // Replaces the meter-based array, so after a successful run coefficients holds the
                // values in the answer unit that are displayed and copied.
                coefficients = new Double[]{a, b, c};
                // Display result
                showResult(coefficients);
            } catch (IllegalArgumentException iae) {
                String errorMessage = iae.getMessage();
                // Every IllegalArgumentException from this block, including the identical-points
                // case, is shown under the x1 field.
                showInputError(hostContext, x1Layout, errorMessage);
            }
        }
    }

    public final void refreshLayout() {
        Resources res = hostContext.getResources();

        // Only mode 0 has a branch. Any other mode leaves the image, label, row visibility and IME
        // options as they were, and only sets answerUnits again with the current unitAdapter.
        if (mode == MODE_COEFFICIENTS) {
            // SET NEW IMAGE
            equationButton.setImageResource(imageIds[MODE_COEFFICIENTS]);
            // TEXTVIEWS
            unknownLabel.setText(res.getString(labelIds[MODE_COEFFICIENTS]));
            // INPUTS - SPINNER
            unitAdapter = createUnitAdapter(unitIds[MODE_COEFFICIENTS]);
            // VISIBILITY
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.VISIBLE);
            row4.setVisibility(View.VISIBLE);
            x1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            y1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            x2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Only the last field gets Done, so onEditorAction() calculates from y2Input while the
            // other fields move focus forward.
            y2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            x1Input.requestFocus();
        }
        // Resetting the adapter discards the answer spinner's earlier selection, which
        // resetFields() sets again afterwards.
        answerUnits.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Clearing the text fires afterTextChanged() for each field with empty text. The explicit
     * showResult(null) and clearErrors() calls below still leave the form in a known state
     * whatever those callbacks did.
     */
    public final void resetFields() {
        // Reset coeffs and result values
        x1Value = 0.0;
        y1Value = 0.0;
        x2Value = 0.0;
        y2Value = 0.0;
        coefficients = new Double[]{0.0, 0.0, 0.0};
        // Reset spinner to meters (unit index 3)
        for (Spinner sp : new Spinner[]{x1Units, y1Units, x2Units, y2Units, answerUnits}) {
            // Index 3 is meters in the length-unit array, the same index calculate() converts
            // through.
            sp.setSelection(3);
        }
        // Reset text
        for (EditText et : new EditText[]{x1Input, y1Input, x2Input, y2Input}) {
            et.setText("");
        }
        // Reset result Area
        showResult(null);
        // Clear Errors
        clearErrors();
        // Focus on Text 1
        x1Input.requestFocus();
    }

    /**
     * setError(null) clears the message and setErrorEnabled(false) also disables the error display
     * on each of the four layouts.
     */
    public final void clearErrors() {
        x1Layout.setError(null);
        y1Layout.setError(null);
        x2Layout.setError(null);
        y2Layout.setError(null);
        x1Layout.setErrorEnabled(false);
        y1Layout.setErrorEnabled(false);
        x2Layout.setErrorEnabled(false);
        y2Layout.setErrorEnabled(false);
    }

    /**
     * Besides marking the field, this clears the answer area so an old result is never shown next
     * to a new error.
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

    /**
     * A null argument resets the area to the "-" placeholder that afterTextChanged() checks.
     * Otherwise the three values are formatted with the answer spinner's unit.
     */
    public final void showResult(Double[] coefficients) {
        if (coefficients != null) {
            double a = coefficients[0];
            double b = coefficients[1];
            double c = coefficients[2];
            String fA = getResources().getString(R.string.var_coeff_symbol_a_small);
            String fB = getResources().getString(R.string.var_coeff_symbol_b_small);
            String fC = getResources().getString(R.string.var_coeff_symbol_c_small);
            // The text is HTML, so the lines are separated with br tags and the whole string goes
            // through Html.fromHtml.
            String res1 = "ax + by + c = 0<br /><br />";
            res1 += saveFormulaResult(fA, getSpinnerValue(answerUnits), a) + "<br />"
                    + saveFormulaResult(fB, getSpinnerValue(answerUnits), b) + "<br />"
                    + saveFormulaResult(fC, getSpinnerValue(answerUnits), c);
            // After a result is shown, the keyboard is hidden, the app bar is collapsed so the
            // answer is visible, and any field errors are cleared.
            answerText.setText(Html.fromHtml(res1));
            // Close keyboard;
            hideKeyboard(hostContext, y2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            // clear possible errors
            clearErrors();
        } else {
            // Reset result Area
            answerText.setText("-");
        }
    }
}
