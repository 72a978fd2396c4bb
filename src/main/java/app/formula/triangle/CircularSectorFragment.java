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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.ArcAngleCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewUtils;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Calculator for a circular sector. mode selects the unknown: 0 area, 1 radius, 2 central angle.
 * The arrays drawableIds, labelIds, symbolIds and unitArrayIds run in parallel and are indexed by
 * mode.
 */
public class CircularSectorFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // Formula possibilities
    public final int[] drawableIds = {
            R.drawable.img_f2d_calc_circle_sector_area_by_radius_a,
            R.drawable.img_f2d_calc_circle_sector_area_by_radius_r,
            R.drawable.img_f2d_calc_circle_sector_area_by_radius_alpha};
    public final int[] labelIds = {
            R.string.var_area, R.string.var_length_radius, R.string.var_angle_central};
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big, R.string.var_length_symbol_r_small,
            R.string.var_angle_symbol_alpha};
    public final int[] unitArrayIds = {
            R.array.units_area, R.array.units_length, R.array.units_angle};



    public ArcAngleCalc calculator;
    public int mode = 0;
    /**
     * area, length and angle hold base-unit values: position 3 for area and length, position 1 for
     * angle. result holds the answer in the answer spinner's unit. reset() sets all four to 0.0.
     */
    public Double area, length, angle, result;

    // UI Useful References
    public Context context;
    public ItemsCallback listener;
    public SpinnerAdapter unitAdapter;
    public String symbol;

    // Views used or maybe can be used
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, areaText, lengthText, angleText, answerText;
    public LinearLayout areaRow, lengthRow, angleRow;
    public TextInputEditText areaInput, lengthInput, angleInput;
    public TextInputLayout areaLayout, lengthLayout, angleLayout;
    public Spinner areaUnitSpinner, lengthUnitSpinner, angleUnitSpinner, answerUnitSpinner;
    public Button calcButton;



    //--- Fragment methods ------------------------------------------------------------------------
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // The host must implement ItemsCallback or attaching fails. It must also be a
        // FormulaActivity, because onActivityCreated and showResult cast context to it.
        if (c instanceof ItemsCallback)
            listener = (ItemsCallback) c;
        else
            throw new RuntimeException(c + " Must implements OnFormulaChoiceListener()!");
        context = c;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tell the system that this fragment participates in option menu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f2d_circular_sector_area_by_radius,
                container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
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
        areaUnitSpinner = view.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = view.findViewById(R.id.spn_length_1);
        angleUnitSpinner = view.findViewById(R.id.spn_angle_1);
        answerUnitSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set texts by specific formula
        ViewUtils.setText(getResources(), symbolIds[0], areaText);
        ViewUtils.setText(getResources(), symbolIds[1], lengthText);
        ViewUtils.setText(getResources(), symbolIds[2], angleText);
        ViewUtils.setHint(getResources(), labelIds[0], areaLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthLayout);
        ViewUtils.setHint(getResources(), labelIds[2], angleLayout);

        // Set unit adapters
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        angleUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Set the listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        angleUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Controls in the collapsing view
        ((FormulaActivity)context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_circle_sector));
        ((FormulaActivity)context).headerImage.setImageResource(R.drawable.img_f2d_circle_sector_area_by_radius_a);

        // Create a calculator instance
        calculator = new ArcAngleCalc(context);

        // Prepare other things
        updateMode();
        // updateMode() must run before reset(). It installs the answer adapter and the symbol, and
        // reset() then picks the default answer unit on that adapter. calculator must also exist
        // before any calculate() call.
        reset();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_erase:
                reset();
                return true;
            default:
                return false;
        }
    }



    //--- Listener methods ------------------------------------------------------------------------
    /**
     * From the IndexCallback interface.
     * This will be called when the formula equation/image changes by the user.
     */
    @Override
    public void onIndexSelected(int i) {
        // There is no range check here. A value outside 0..2 leaves the previous mode's views in
        // place, and calculate() then does nothing.
        mode = i; // Set the new formula/equation/image type

        // Refresh the formula image/symbol, the visible inputs and the answer adapter
        updateMode();

        // Delete all the value holders and the UI inputs
        reset();
    }


    @Override
    public void onClick(View v) {
        AnimatorListenerAdapter adapter;

        switch (v.getId()) {
            case R.id.imb_equation:
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Offer every formula possibility (image and label)
                        Resources res = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < drawableIds.length; i++)
                            items.add(new Tag(drawableIds[i], res.getString(labelIds[i])));
                        listener.onItemsChanged(items);
                    }
                };
                // The formula list is sent to the listener only when the passed adapter's
                // onAnimationEnd runs, not on the click itself.
                ViewEffects.press(equationButton, adapter);
                break;

            case R.id.imb_copy:
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerText, result);
                    }
                };
                // The copy happens only when the animation ends. copyResultIfValid receives result
                // in answer units.
                ViewEffects.press(copyButton, adapter);
                break;

            case R.id.btn_calc:
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                ViewEffects.press(calcButton, adapter);
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // updateMode() gives IME_ACTION_DONE only to the last visible input, so pressing Done
        // there computes. Any other action is left to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else
            return false;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Unit Spinners.
        EditText[] editTexts = new EditText[] {lengthInput, angleInput, areaInput};
        // This fires for every unit spinner, including the answer spinner and selections made by
        // reset() or by a new adapter. It recalculates only when the inputs look complete.
        // Otherwise the answer is cleared rather than left in old units.
        if (isAllButOneFilled(editTexts))
            calculate();
        else
            showResult(null);
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing for here!
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) { // Has something in the input
            // Reaching getTieMaxLength() marks only the changed field with error 2 and keeps its
            // text. A shorter text clears the errors of every field.
            if (s.length() >= getTieMaxLength()) { // Text is too big
                if (s == areaInput.getEditableText())
                    areaLayout.setError(getErrorMessage(2));
                else if (s == lengthInput.getEditableText())
                    lengthLayout.setError(getErrorMessage(2));
                else if (s == angleInput.getEditableText())
                    angleLayout.setError(getErrorMessage(2));
            } else
                clearErrors();
        } else { // Clear any error message
            // An emptied field takes the focus, and any shown answer is dropped because it no
            // longer matches the inputs.
            if (s == areaInput.getEditableText())
                areaLayout.requestFocus(); // To jump to the correct input
            else if (s == lengthInput.getEditableText())
                lengthLayout.requestFocus();
            else if (s == angleInput.getEditableText())
                angleLayout.requestFocus();

            clearErrors();

            // Take any old result from the answer text
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) { // There is some value inside
                // result is reset too, so the copy button cannot copy a value that is no longer
                // shown.
                result = 0.0d;
                showResult(null);
            }
        }
    }
    //---------------------------------------------------------------------------------------------




    /** Verify the state of the input values, show errors, return the results,
     *  and show what is missing (if necessary). */
    public final void calculate() {

        // Each mode parses and converts its two known inputs in order and stops at the first
        // failure, putting the message on that field's layout. The input for the unknown is never
        // read.
        switch (mode) {
            // Area (by length radius and angle)
            case 0:
                // Make a pre-verification
                try {
                    length = UnitConverter.parseInput(context, lengthInput);
                    // Inputs are converted to a base unit before use. Lengths and areas use
                    // position 3 and angles use position 1, so the formula never sees the user's
                    // chosen units.
                    length = UnitConverter.convertLength(
                            length, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthLayout, e.getMessage());
                    return; // Get out from here
                }

                // Make a pre-verification
                try {
                    angle = UnitConverter.parseInput(context, angleInput);
                    angle = UnitConverter.convertAngle(
                            angle, angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, angleLayout, e.getMessage());
                    return; // Get out from here
                }

                // Calculation process
                try {
                    // The angle must be between 0 and 360 degrees
                    if (angle < 0.0 || angle > 2 * Math.PI)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
                    // The sector area A = ½·r²·θ holds only with θ in radians. Angle position 1
                    // must therefore be radians, both for this line and for the 2π bound above to
                    // mean 360 degrees. Example: r = 2 and θ = π/2 give 0.5·2·2·1.5708 ≈ 3.1416.
                    area = 0.5 * length * length * angle;
                    // The result goes from base position 3 into the unit the answer spinner shows.
                    // result is therefore in display units, while area, length and angle stay in
                    // base units.
                    result = UnitConverter.convertArea(
                            area, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    return; // Get out from here
                }

                // Show the got result
                showResult(result);

                break;

            // Radius (by area and angle)
            case 1:
                // Make a pre-verification
                try {
                    area = UnitConverter.parseInput(context, areaInput);
                    area = UnitConverter.convertArea(
                            area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, areaLayout, e.getMessage());
                    return; // Get out from here
                }

                // Make a pre-verification
                try {
                    angle = UnitConverter.parseInput(context, angleInput);
                    angle = UnitConverter.convertAngle(
                            angle, angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, angleLayout, e.getMessage());
                    return; // Get out from here
                }

                // Calculation process
                try {
                    length = calculator.radiusFromSector(area, angle);
                    result = UnitConverter.convertLength(
                            length, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException | IllegalArgumentException e) {
                    showError(context, angleLayout, e.getMessage());
                    return; // Get out from here
                }

                // Show the got result
                showResult(result);

                break;

            // Angle (by area and length radius)
            case 2:
                // Make a pre-verification
                try {
                    area = UnitConverter.parseInput(context, areaInput);
                    area = UnitConverter.convertArea(
                            area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, areaLayout, e.getMessage());
                    return; // Get out from here
                }

                // Make a pre-verification
                try {
                    length = UnitConverter.parseInput(context, lengthInput);
                    length = UnitConverter.convertLength(
                            length, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthLayout, e.getMessage());
                    return; // Get out from here
                }

                // Calculation process
                try {
                    angle = calculator.angleFromArea(area, length);
                    result = UnitConverter.convertAngle(
                            angle, 1, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, lengthLayout, e.getMessage());
                    return; // Get out from here
                } catch (IllegalArgumentException e) {
                    showError(context, areaLayout, e.getMessage());
                    showError(context, lengthLayout, e.getMessage());
                    return; // Get out from here
                }

                // Show the got result
                showResult(result);
                break;
        }
    }


    /** Refresh the formula image, labels, visible input groups and the answer adapter. */
    public final void updateMode() {
        Resources res = context.getResources();

        switch (mode) {
            // Area (by length radius and angle)
            case 0:
                equationButton.setImageResource(drawableIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                symbol = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                // Change the visibility of some groups
                areaRow.setVisibility(View.GONE);
                lengthRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);

                // Refresh the ENTER next focus
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Refresh the next focus view
                lengthInput.requestFocus();
                break;

            // Radius (by area and angle)
            case 1:
                equationButton.setImageResource(drawableIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                symbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                // Change the visibility of some groups
                areaRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);

                // Refresh the ENTER next focus
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Refresh the next focus view
                areaInput.requestFocus();
                break;

            // Angle (by area and length radius)
            case 2:
                equationButton.setImageResource(drawableIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                symbol = res.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);

                // Change the visibility of some groups
                areaRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.GONE);

                // Refresh the ENTER next focus
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                // Refresh the next focus view
                areaInput.requestFocus();
                break;
        }

        // Replacing the adapter resets the answer selection. This is why callers follow
        // updateMode() with reset(), which picks the default unit.
        answerUnitSpinner.setAdapter(unitAdapter);

        ViewEffects.spin(equationButton, null);
    }


    /** @param r the result to show, or null to clear it */
    public final void showResult(Double r) {
        if (r == null) {
            answerText.setText("-");
        } else {
            // symbol must already have been set by updateMode(). The text combines the symbol, the
            // answer unit name and the value.
            answerText.setText(Html.fromHtml(saveFormulaResult(symbol, getSpinnerValue(answerUnitSpinner), r)));

            // A shown result closes the keyboard, collapses the app bar and clears all errors.
            hideKeyboard(context, angleInput);
            ((FormulaActivity)context).appBar.setExpanded(false);

            // Make sure to clear messages!
            clearErrors();
        }
    }


    /** Clear the input and result views and set default units and modes. */
    public final void reset() {
        // Brings the default value to the value holders
        area = length = angle = result = 0.0d;

        // Brings the default (base/better for the case) units
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        angleUnitSpinner.setSelection(0);
        // The default answer unit depends on mode. Angle answers use position 0, while area and
        // length answers use position 3.
        if (mode == 2)
            answerUnitSpinner.setSelection(0);
        else
            answerUnitSpinner.setSelection(3);

        // Clear all input values
        areaInput.setText("");
        // Clearing each field fires afterTextChanged, which moves focus to that field's layout.
        // The focus request at the end must stay last so it takes effect.
        lengthInput.setText("");
        angleInput.setText("");

        // Clear the result
        showResult(null);

        // Make sure to clear messages!
        clearErrors();

        // Get the focus by the first EditText field
        if (mode == 0)
            lengthInput.requestFocus();
        else
            areaInput.requestFocus();
    }


    /** Clear all error messages and hide any error. */
    public final void clearErrors() {
        areaLayout.setError(null);
        lengthLayout.setError(null);
        angleLayout.setError(null);
        // setErrorEnabled(false) removes the space reserved for the message, not just its text.
        areaLayout.setErrorEnabled(false);
        lengthLayout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
    }


    /** @param ctx the current context
     *  @param focus the not null view to take focus
     *  @param msg the message */
    public final void showError(Context ctx, TextInputLayout focus, String msg) {
        // showResult(null) only blanks the answer and leaves errors alone, so the message set here
        // stays visible.
        focus.setError(msg);
        focus.requestFocus();
        showKeyboard(ctx, focus);

        // Clear the result
        showResult(null);
    }
}
