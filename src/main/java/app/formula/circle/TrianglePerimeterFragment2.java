/*
 * Turns three points typed as six coordinates into a triangle's perimeter, its sides a, b and c,
 * and its angles alpha, beta and gama, all inside a formula screen. Views are found in
 * onCreateView, given labels, hints, adapters and listeners in onViewCreated, and prepared through
 * applyMode then reset in onActivityCreated. Text edits, spinner changes, the Done key and the
 * calculate button all lead to calculate, which parses and converts each coordinate, solves the
 * triangle, converts the results and hands them to showResults. The results array holds the shown
 * values, and the copy button reads it back.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.TriangleSolver;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * A formula calculator Fragment, this fragment is used to perform calculations using triangle formula.
 */

public class TrianglePerimeterFragment2 extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // The fragment context.
    public Context context;
    // The formula choice callback reference.
    public ItemsCallback choiceListener;

    /**
     * Tapping it publishes the equation list through choiceListener; applyMode sets its image from
     * equationImages[mode] and spins it.
     */
    public ImageButton equationButton;
    public ImageButton copyButton;

    /**
     * applyMode sets its text to the titleStrings entry for the current mode.
     */
    public TextView unknownLabel;
    /**
     * The six point labels map in alternating x, y order onto txv_length_signed_1 to 6, so px1 is
     * row 1, py1 row 2, px2 row 3, and so on.
     */
    public TextView px1Label;
    public TextView px2Label;
    public TextView px3Label;
    public TextView py1Label;
    public TextView py2Label;
    public TextView py3Label;
    /**
     * Shows either the HTML built by showResults or the placeholder "-", and afterTextChanged
     * tests for that placeholder.
     */
    public TextView answerView;

    // A linear layouts.
    public LinearLayout lengthRow1;
    /**
     * Rows 2 to 6 follow row 1, one row per coordinate; applyMode makes all six visible in mode 0.
     */
    public LinearLayout lengthRow2;
    public LinearLayout lengthRow3;
    public LinearLayout lengthRow4;
    public LinearLayout lengthRow5;
    public LinearLayout lengthRow6;

    /**
     * Hints and error messages go on these wrapping layouts, not on the inputs; afterTextChanged,
     * showError and clearErrors write the errors.
     */
    public TextInputLayout firstLengthLayout;
    public TextInputLayout secondLengthLayout;
    public TextInputLayout thirdLengthLayout;
    public TextInputLayout fourthLengthLayout;
    public TextInputLayout fifthLengthLayout;
    public TextInputLayout sixthLengthLayout;

    // A edit text used to collect the lengths values.
    public TextInputEditText lengthInput1;
    /**
     * Inputs 1 to 6 hold x1, y1, x2, y2, x3 and y3 in that order, which is also the order
     * calculate reads them in.
     */
    public TextInputEditText lengthInput2;
    public TextInputEditText lengthInput3;
    public TextInputEditText lengthInput4;
    public TextInputEditText lengthInput5;
    public TextInputEditText lengthInput6;

    /**
     * Its click runs calculate only after the press animation ends.
     */
    public Button calculateButton;

    // A spinner references to get the unit of values.
    public Spinner firstUnitSpinner;
    /**
     * Each input spinner gives the unit of the input in the same row; calculate converts from its
     * selected position to position 3.
     */
    public Spinner secondUnitSpinner;
    public Spinner thirdUnitSpinner;
    public Spinner fourthUnitSpinner;
    public Spinner fifthUnitSpinner;
    public Spinner sixthUnitSpinner;
    /**
     * Its adapter is set in applyMode, not onViewCreated; its position is the target unit for the
     * four lengths, and its selected text is the unit symbol shown for them.
     */
    public Spinner answerUnitSpinner;

    // The values used in calc.
    public Double[] results;
    /**
     * After reset these coordinates are 0.0; after a successful parse in calculate each holds its
     * input converted to unit position 3, and they are passed to the solver in the order x1, y1,
     * x2, y2, x3, y3.
     */
    public Double x1Value;
    public Double y1Value;
    public Double x2Value;
    public Double y2Value;
    public Double x3Value;
    public Double y3Value;

    // A solver used to calculate the triangle values.
    public TriangleSolver calculator;

    // A adapter to load the spinners values.
    public SpinnerAdapter unitAdapter;

    // The fragment operations mode.
    public int mode = 0;

    // Arrays with all images resources.
    public final int[] equationImages = {
            R.drawable.img_f1d_calc_triangle_perimeter_by_points_p
    };

    // Arrays with all titles Strings resources.
    public final int[] titleStrings = {
            R.string.var_length_perimeter
    };

    // Arrays with all unit arrays resources.
    public final int[] unitArrays = {
            R.array.units_length
    };


    /**
     * Asks for an options menu so onCreateOptionsMenu and onOptionsItemSelected get called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Only inflates the layout and looks up views; text, adapters and listeners come in
     * onViewCreated, and values that need the context come in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f1d_triangle_perimeter_by_points, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        px1Label = view.findViewById(R.id.txv_length_signed_1);
        py1Label = view.findViewById(R.id.txv_length_signed_2);
        px2Label = view.findViewById(R.id.txv_length_signed_3);
        py2Label = view.findViewById(R.id.txv_length_signed_4);
        px3Label = view.findViewById(R.id.txv_length_signed_5);
        py3Label = view.findViewById(R.id.txv_length_signed_6);

        lengthRow1 = view.findViewById(R.id.lnl_length_signed_1);
        lengthRow2 = view.findViewById(R.id.lnl_length_signed_2);
        lengthRow3 = view.findViewById(R.id.lnl_length_signed_3);
        lengthRow4 = view.findViewById(R.id.lnl_length_signed_4);
        lengthRow5 = view.findViewById(R.id.lnl_length_signed_5);
        lengthRow6 = view.findViewById(R.id.lnl_length_signed_6);

        lengthInput1 = view.findViewById(R.id.tie_length_signed_1);
        lengthInput2 = view.findViewById(R.id.tie_length_signed_2);
        lengthInput3 = view.findViewById(R.id.tie_length_signed_3);
        lengthInput4 = view.findViewById(R.id.tie_length_signed_4);
        lengthInput5 = view.findViewById(R.id.tie_length_signed_5);
        lengthInput6 = view.findViewById(R.id.tie_length_signed_6);

        firstLengthLayout = view.findViewById(R.id.til_length_signed_1);
        secondLengthLayout = view.findViewById(R.id.til_length_signed_2);
        thirdLengthLayout = view.findViewById(R.id.til_length_signed_3);
        fourthLengthLayout = view.findViewById(R.id.til_length_signed_4);
        fifthLengthLayout = view.findViewById(R.id.til_length_signed_5);
        sixthLengthLayout = view.findViewById(R.id.til_length_signed_6);

        firstUnitSpinner = view.findViewById(R.id.spn_length_signed_1);
        secondUnitSpinner = view.findViewById(R.id.spn_length_signed_2);
        thirdUnitSpinner = view.findViewById(R.id.spn_length_signed_3);
        fourthUnitSpinner = view.findViewById(R.id.spn_length_signed_4);
        fifthUnitSpinner = view.findViewById(R.id.spn_length_signed_5);
        sixthUnitSpinner = view.findViewById(R.id.spn_length_signed_6);
        answerUnitSpinner = view.findViewById(R.id.spn_answer);

        calculateButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    /**
     * The fragment itself is every listener it registers, so each handler tells sources apart by
     * view id or by which input owns the Editable.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Set the labels.
        px1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
        py1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
        px2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
        py2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));
        px3Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px3_small)));
        py3Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py3_small)));

        // Set the input hints.
        firstLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
        secondLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
        thirdLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
        fourthLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));
        fifthLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x3)));
        sixthLengthLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y3)));

        // Set the unit adapters.
        firstUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        secondUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        thirdUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        fourthUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        fifthUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        sixthUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);
        lengthInput4.setOnEditorActionListener(this);
        lengthInput5.setOnEditorActionListener(this);
        lengthInput6.setOnEditorActionListener(this);

        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);
        lengthInput4.addTextChangedListener(this);
        lengthInput5.addTextChangedListener(this);
        lengthInput6.addTextChangedListener(this);

        // The answer spinner is registered too, so picking another output unit recomputes or
        // resets the answer just like the input spinners do.
        firstUnitSpinner.setOnItemSelectedListener(this);
        secondUnitSpinner.setOnItemSelectedListener(this);
        thirdUnitSpinner.setOnItemSelectedListener(this);
        fourthUnitSpinner.setOnItemSelectedListener(this);
        fifthUnitSpinner.setOnItemSelectedListener(this);
        sixthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calculateButton.setOnClickListener(this);
    }

    /**
     * The host must implement ItemsCallback, otherwise attaching fails with a RuntimeException.
     * The stored context is later cast to FormulaActivity as well.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Trying to set the fragment listener.
        if (context instanceof ItemsCallback) {

            // Get the listener instance.
            choiceListener = (ItemsCallback) context;

            this.context = context;
        } else {

            // Throws exception.
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    /**
     * Casts context to FormulaActivity to set the toolbar title and header image, so any other
     * host raises ClassCastException here. The solver is created before any calculation can run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set activity title and icon.
        (((FormulaActivity) context)).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_triangle));
        (((FormulaActivity) context)).headerImage.setImageResource(R.drawable.img_f1d_triangle_perimeter_by_points_p);

        // Instantiate a new solver.
        calculator = new TriangleSolver(context);

        // applyMode must run before reset, because reset selects position 3 in answerUnitSpinner,
        // whose adapter applyMode sets.
        applyMode();

        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only the erase action is handled here; returning false for anything else leaves that item to
     * other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Get item ID.
        final int id = item.getItemId();

        if (id == R.id.action_erase) {

            // Reset everything.
            reset();

            return true;
        }

        return false;
    }

    /**
     * A new formula index becomes the mode, and the views and values are rebuilt and cleared for
     * it.
     */
    @Override
    public void onIndexSelected(int index) {

        mode = index;

        applyMode();

        reset();
    }

    /**
     * Each case only builds a listener and picks the view to press, and the real action sits in
     * the listener's onAnimationEnd. So calculate, publishing the tags, or copying runs when the
     * press animation handed to ViewEffects.press ends.
     */
    @Override
    public void onClick(View v) {

        AnimatorListenerAdapter listener;
        View viewToAnimate;

        switch (v.getId()) {
            case R.id.btn_calc:

                // Create a new listener to call calculate() on Animator ends.
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };

                viewToAnimate = calculateButton;

                break;
            case R.id.imb_equation:

                // Create a new listener to call onItemsChanged() on Animator ends.
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Build the equation tags from the images and titles.
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // equationImages and titleStrings are parallel, so index i pairs an image
                        // with a title; with one entry each, exactly one Tag is sent.
                        for (int i = 0; i < equationImages.length; i++) {
                            tags.add(new Tag(equationImages[i], resources.getString(titleStrings[i])));
                        }

                        choiceListener.onItemsChanged(tags);
                    }
                };

                viewToAnimate = equationButton;

                break;
            case R.id.imb_copy:

                // Create a new listener to call copyResultIfValid() on Animator ends.
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Slot 0 of results is the perimeter, already converted to the answer unit
                        // by calculate.
                        copyResultIfValid(context, answerView, results[0]);
                    }
                };

                viewToAnimate = copyButton;

                break;
            default:

                // Unknown ids return early; besides skipping the animation, this keeps listener
                // and viewToAnimate definitely assigned when the switch falls through to the press
                // call.
                return;
        }

        // Animate the required view.
        ViewEffects.press(viewToAnimate, listener);
    }

    /**
     * Only the Done action calculates and consumes the event. In mode 0 only lengthInput6 has
     * Done, so the other fields return false and keep the keyboard's Next behaviour.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Detect keyboard Done key.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // Call calculate().
            calculate();

            return true;
        }

        return false;
    }

    /**
     * Fires for any of the seven spinners. It recomputes only when all six inputs hold text;
     * otherwise it shows the placeholder without touching the stored coordinates.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Check if has all fields filled.
        if (areAllFilled(new EditText[]{lengthInput1, lengthInput2, lengthInput3, lengthInput4,
                lengthInput5, lengthInput6})) {

            // Call the calculate method.
            calculate();
        } else {

            // Showing the default result.
            showResults(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No code here.
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No code here.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No code here.
    }

    /**
     * Works out which input changed by comparing s with each input's Editable by identity. An
     * emptied field gets focus on its layout, all errors are cleared, and a shown answer drops
     * back to the placeholder. A field at or past getTieMaxLength gets the length error; any other
     * edit clears every field's error.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Check if Editable is empty.
        if (s.length() <= 0) {

            // Set focus on the required field.
            if (s == lengthInput1.getEditableText()) {

                firstLengthLayout.requestFocus();
            } else if (s == lengthInput2.getEditableText()) {

                secondLengthLayout.requestFocus();
            } else if (s == lengthInput3.getEditableText()) {

                thirdLengthLayout.requestFocus();
            } else if (s == lengthInput4.getEditableText()) {

                fourthLengthLayout.requestFocus();
            } else if (s == lengthInput5.getEditableText()) {

                fifthLengthLayout.requestFocus();
            } else if (s == lengthInput6.getEditableText()) {

                sixthLengthLayout.requestFocus();
            }

            // Clear fields errors
            clearErrors();

            // Check if is a valid result.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {

                // Showing the default result.
                results = new Double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

                // results was zeroed just above, so results[0] no longer holds the perimeter of
                // the answer being cleared.
                showResults(null);
            }
        } else {

            // Set the required layout error if has reached the EditText length limit.
            if (s.length() >= getTieMaxLength()) {

                // Set the required view error.
                if (s == lengthInput1.getEditableText()) {

                    // The same message, getErrorMessage(2), goes on whichever layout owns the
                    // over-long text; only that one layout gets it.
                    firstLengthLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput2.getEditableText()) {

                    secondLengthLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput3.getEditableText()) {

                    thirdLengthLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput4.getEditableText()) {

                    fourthLengthLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput5.getEditableText()) {

                    fifthLengthLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput6.getEditableText()) {

                    sixthLengthLayout.setError(getErrorMessage(2));
                }
            } else {

                // Clear fields errors
                clearErrors();
            }
        }
    }

    /**
     * Reset the fragment operations values.
     */
    public final void reset() {

        // Reset the calculator values.
        x1Value = 0.0;
        // Zeroes all six coordinates and resets results to seven zeros, the same slot layout that
        // showResults and the copy button read.
        x2Value = 0.0;
        x3Value = 0.0;

        y1Value = 0.0;
        y2Value = 0.0;
        y3Value = 0.0;

        results = new Double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

        // Reset the fragment views.
        firstUnitSpinner.setSelection(3);
        // Position 3 is also the common unit that calculate converts every coordinate into and
        // converts results out of.
        secondUnitSpinner.setSelection(3);
        thirdUnitSpinner.setSelection(3);
        fourthUnitSpinner.setSelection(3);
        fifthUnitSpinner.setSelection(3);
        sixthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Each setText("") fires afterTextChanged with an empty Editable, which moves focus to
        // that field's layout and clears errors.
        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");
        lengthInput4.setText("");
        lengthInput5.setText("");
        lengthInput6.setText("");

        // Puts the placeholder in the answer, whatever the text handlers did.
        showResults(null);

        clearErrors();

        // Runs last so focus ends on the first input after the focus requests that clearing the
        // six fields caused.
        lengthInput1.requestFocus();
    }

    /**
     * Applies the selected fragment mode layout view and images;
     */
    public final void applyMode() {

        // mode indexes equationImages, titleStrings and unitArrays, each of which holds one entry,
        // so 0 is the only mode with a case.
        Resources r = context.getResources();

        // Select the correct mode operation.
        switch (mode) {
            // Shows all six coordinate rows and sets the IME chain so Next moves through inputs 1
            // to 5.
            case 0:

                // Colocar a equação correta
                equationButton.setImageResource(equationImages[mode]);

                // Set the label title for unknown views.
                unknownLabel.setText(r.getString(titleStrings[mode]));

                // Set unit array.
                unitAdapter = createUnitAdapter(unitArrays[0]);

                // Set the distances fields visible.
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthRow5.setVisibility(View.VISIBLE);
                lengthRow6.setVisibility(View.VISIBLE);

                // Set the distance ime options.
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Only the last input gets Done, which is the action onEditorAction turns into a
                // calculation.
                lengthInput6.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Set the focus to first input.
                lengthInput1.requestFocus();
                break;
        }

        // Set answer unit.
        answerUnitSpinner.setAdapter(unitAdapter);

        // Spins the equation button without a completion listener to mark the mode change.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Clear the fields errors.
     */
    public final void clearErrors() {

        // Clear the required view errors and errors indicative.
        firstLengthLayout.setError(null);
        // Clears all six layouts at once, not just the field being edited, so an error on one
        // field is lost when another field is edited.
        secondLengthLayout.setError(null);
        thirdLengthLayout.setError(null);
        fourthLengthLayout.setError(null);
        fifthLengthLayout.setError(null);
        sixthLengthLayout.setError(null);

        // Just to disable the error container.
        firstLengthLayout.setErrorEnabled(false);
        // Turning errors off, not just setting them to null, also collapses the space the error
        // area takes.
        secondLengthLayout.setErrorEnabled(false);
        thirdLengthLayout.setErrorEnabled(false);
        fourthLengthLayout.setErrorEnabled(false);
        fifthLengthLayout.setErrorEnabled(false);
        sixthLengthLayout.setErrorEnabled(false);
    }

    /**
     * Set the specified message as error to the required TextInputLayout and showing the keyboard
     * an the required view and calls  showResults with the no results flag.
     *
     * @param context The fragment context.
     * @param viewLayout The required TextInputLayout.
     * @param message The error message.
     */
    public final void showError(Context context, TextInputLayout viewLayout, String message) {

        // Set error.
        viewLayout.setError(message);

        // Ask for focus.
        viewLayout.requestFocus();

        // Showing keyboard.
        showKeyboard(context, viewLayout);

        // Showing the default result.
        showResults(null);
    }

    /**
     * Showing the user the values.
     *
     * @param results The result Double Array: perimeter, sides a, b, c and angles alpha, beta, gama.
     *                Passing null to this parameter means that the user has inserted incomplete fields.
     */
    public final void showResults(Double[] results) {

        // Check if is must show a result or the error placeholder.
        if (results != null) {

            // The array must have at least seven slots in this order: perimeter, sides a, b and c,
            // then angles alpha, beta and gama.
            double lengthAnswer = results[0];
            double lengthA = results[1];
            double lengthB = results[2];
            double lengthC = results[3];
            double alpha = results[4];
            double beta = results[5];
            double gama = results[6];

            // Create the answer string.
            String formulaAnswer = "";

            String perimeter = getResources().getString(R.string.var_length_symbol_p_big);
            String a = getResources().getString(R.string.var_length_symbol_a_small);
            String b = getResources().getString(R.string.var_length_symbol_b_small);
            String c = getResources().getString(R.string.var_length_symbol_c_small);
            String angleAlpha = getResources().getString(R.string.var_angle_symbol_alpha);
            String angleBeta = getResources().getString(R.string.var_angle_symbol_beta);
            String angleGama = getResources().getString(R.string.var_angle_symbol_gama);

            // Get the unit symbols.
            String uSymbol = getSpinnerValue(answerUnitSpinner);
            // Angles are always labelled with the degree symbol, while lengths take the symbol of
            // the unit picked in answerUnitSpinner.
            String dSymbol = getResources().getString(R.string.spinner_unid_angle_degree);

            // Builds HTML: perimeter line, blank line, sides header with a, b and c, blank line,
            // angles header with alpha, beta and gama, joined with br tags.
            formulaAnswer += saveFormulaResult(perimeter, uSymbol, lengthAnswer) + "<br /><br />";

            formulaAnswer += getResources().getString(R.string.var_length_side) + "<br />";
            formulaAnswer += saveFormulaResult(a, uSymbol, lengthA) + "<br />";
            formulaAnswer += saveFormulaResult(b, uSymbol, lengthB) + "<br />";
            formulaAnswer += saveFormulaResult(c, uSymbol, lengthC) + "<br /><br />";

            formulaAnswer += getResources().getString(R.string.geometry_angle) + "<br />";
            formulaAnswer += saveFormulaResult(angleAlpha, dSymbol, alpha) + "<br />";
            formulaAnswer += saveFormulaResult(angleBeta, dSymbol, beta) + "<br />";
            formulaAnswer += saveFormulaResult(angleGama, dSymbol, gama);

            // Html.fromHtml turns the br tags into real line breaks in the answer view.
            answerView.setText(Html.fromHtml(formulaAnswer));

            // Hiding the keyboard.
            hideKeyboard(context, lengthInput6);

            // Collapsing the AppBar.
            (((FormulaActivity) context)).appBar.setExpanded(false);

            // A successful display hides the keyboard from the sixth input, collapses the app bar
            // and removes any errors still shown.
            clearErrors();
        } else {

            // A null array means input is incomplete or invalid, and the answer shows just "-".
            answerView.setText("-");
        }
    }

    /**
     * Read the point values, solve the triangle and show the converted results.
     */
    public final void calculate() {

        // Get all fields entries correctly.
        if (mode == 0) {

            // These locals hold converted values only until they are copied into inputValues.
            double lengthAnswer = 0;
            double lengthA = 0;
            double lengthB = 0;
            double lengthC = 0;
            double alpha = 0;
            double beta = 0;
            double gama = 0;

            // Seven slots, matching the layout showResults expects.
            Double[] inputValues = new Double[7];

            // Each coordinate has its own try so the first bad field stops the calculation and
            // gets the error; later fields are not read.
            try {

                // Get the x1 value.
                x1Value = UnitConverter.parseInput(context, lengthInput1);
                // Parses the text, then converts it from the unit at this row's spinner position
                // to position 3, so all six coordinates share one unit before solving.
                x1Value = UnitConverter.convertLength(x1Value, firstUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                // Puts the exception message on this field's layout, focuses it, opens the
                // keyboard and shows the placeholder.
                showError(context, firstLengthLayout, e.getMessage());

                // Returning here keeps the coordinates already read this round and leaves results
                // as before.
                return;
            }

            try {

                // Get the y1 value.
                y1Value = UnitConverter.parseInput(context, lengthInput2);
                y1Value = UnitConverter.convertLength(y1Value, secondUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                showError(context, secondLengthLayout, e.getMessage());

                return;
            }

            try {

                // Get the x2 value.
                x2Value = UnitConverter.parseInput(context, lengthInput3);
                x2Value = UnitConverter.convertLength(x2Value, thirdUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                showError(context, thirdLengthLayout, e.getMessage());

                return;
            }

            try {

                // Get the y2 value.
                y2Value = UnitConverter.parseInput(context, lengthInput4);
                y2Value = UnitConverter.convertLength(y2Value, fourthUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                showError(context, fourthLengthLayout, e.getMessage());

                return;
            }

            try {

                // Get the x3 value.
                x3Value = UnitConverter.parseInput(context, lengthInput5);
                x3Value = UnitConverter.convertLength(x3Value, fifthUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                showError(context, fifthLengthLayout, e.getMessage());

                return;
            }

            try {

                // Get the y3 value.
                y3Value = UnitConverter.parseInput(context, lengthInput6);
                y3Value = UnitConverter.convertLength(y3Value, sixthUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {

                showError(context, sixthLengthLayout, e.getMessage());

                return;
            }

            // Solving and converting share one try; IllegalArgumentException here also covers
            // NumberFormatException, which extends it.
            try {

                // For a moment results holds the solver's raw values in unit position 3, until the
                // converted array replaces it below.
                results = calculator.getTriangleSidesAndAngles(x1Value, y1Value, x2Value, y2Value, x3Value, y3Value);

                // The perimeter and sides go from position 3 to the answer spinner's position, so
                // changing that spinner rescales all four lengths.
                lengthAnswer = UnitConverter.convertLength(results[0], 3, answerUnitSpinner.getSelectedItemPosition());
                lengthA = UnitConverter.convertLength(results[1], 3, answerUnitSpinner.getSelectedItemPosition());
                lengthB = UnitConverter.convertLength(results[2], 3, answerUnitSpinner.getSelectedItemPosition());
                lengthC = UnitConverter.convertLength(results[3], 3, answerUnitSpinner.getSelectedItemPosition());
                // Angles are converted from angle unit index 1 to index 0, and showResults labels
                // the converted values with the degree symbol.
                alpha = UnitConverter.convertAngle(results[4], 1, 0);
                beta = UnitConverter.convertAngle(results[5], 1, 0);
                gama = UnitConverter.convertAngle(results[6], 1, 0);

                // Slots keep the solver's order, so inputValues[0] is the perimeter the copy
                // button later reads from results.
                inputValues[0] = lengthAnswer;
                inputValues[1] = lengthA;
                inputValues[2] = lengthB;
                inputValues[3] = lengthC;
                inputValues[4] = alpha;
                inputValues[5] = beta;
                inputValues[6] = gama;

                // Keep the converted values as the current results.
                results = inputValues;
            } catch (IllegalArgumentException e) {

                // A solver or conversion failure is shown on the first coordinate's layout, since
                // no single field is known to be at fault.
                showError(context, firstLengthLayout, e.getMessage());

                return;
            }

            // Display the correct values.
            showResults(inputValues);
        }
    }
}
