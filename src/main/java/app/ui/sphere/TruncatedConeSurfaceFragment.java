package app.ui.sphere;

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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.geometry.solid.OctahedronFormulas;
import app.model.Tag;
import app.units.UnitConverter;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * This {@code Fragment} subclass uses the given radiuses of the circle sections
 * of a truncated cone and its generatrix to find the surface area of the solid.<br><br>
 *
 * <b>How it Works:</b><br>
 * 1 - Checks if the {@code Context} implements {@link ItemsCallback} first.
 * 2 - Sets the OptionsMenu parameters and sets up the UI.
 * 3 - Calculates when requested then updates the results.<br><br>
 * 3.1 - Error Handling:<br>
 * Verifies if the input is valid.<br><br>
 *
 *
 * @see CalculatorFragment CalculatorFragment: used to provide common functionalities for the calculate formula methods.
 */

public class TruncatedConeSurfaceFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // Vars for the UI settings and information of the resources
    public ImageButton              equationButton, copyButton;
    public TextView                 unknownLabel, answerLabel;                         // The title label and the result label
    public TextView                 areaLabel, radiusBigLabel, radiusSmallLabel, generatrixLabel; // The text views for showing the symbol of each EditText field
    public LinearLayout             areaRow, radiusBigRow, radiusSmallRow, generatrixRow;          // The layouts of each EditText field
    public TextInputEditText        areaInput, radiusBigInput, radiusSmallInput, generatrixInput;  // EditTexts of the truncated cone formula variables
    public TextInputLayout          areaLayout, radiusBigLayout, radiusSmallLayout, generatrixLayout;
    public Button                   calcButton;
    public Spinner               areaSpinner, radiusBigSpinner, radiusSmallSpinner, generatrixSpinner, answerSpinner; // The spinners for the unit of measurement of the inputs and the answer
    /**
     * Replaced on every applyMode and then set on answerSpinner.
     */
    public SpinnerAdapter        unitsAdapter;                                      // Spinner adapter for the answer units of the current mode

    // Vars needed for calculating the resulting formula
    public int                    mode = 0;
    public OctahedronFormulas calculator;                                      // The shape calculator object
    /**
     * rawArea is in the normalized unit and area is in the unit selected on the answer spinner.
     */
    public Double         rawArea, area;

    /**
     * Stored after conversion to the normalized unit index 3, not as typed.
     */
    public Double radiusBig;
    public Double radiusSmall;
    public Double generatrix;


    // Messaging and UI vars
    public Context         context;
    /**
     * Receives the equation images when the equation button is clicked.
     */
    public ItemsCallback listener;

    /**
     * Symbol used in front of the answer. It is set by applyMode and read by showResult.
     */
    public String symbolText;

    // Define the equation images for each formula mode
    public final int[] imageIds = new int[]{
            R.drawable.img_f3d_calc_cone_truncated_surface_by_radius_s

    };

    // Define all the formula name descriptions
    public final int[] titleIds = new int[]{
            R.string.var_area_surface,

    };

    // Define the equation left variable display symbols
    public final int[] symbolIds = new int[]{
            R.string.var_area_surface_symbol_s_big

    };

    /**
     * Unit arrays for the answer of each mode, indexed like imageIds, titleIds and symbolIds.
     */
    public final int[] unitIds = new int[]{
            R.array.units_area

    };


    /**
     * Sets the activity title and image, creates the calculator and sets up the initial mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a FormulaActivity even though onAttach checks only for ItemsCallback.
        // Any other host fails here with a ClassCastException.
        FormulaActivity activity = (FormulaActivity) context;
        String title = getResources().getString(R.string.geometry_cone_truncated_parallel);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_cone_truncated_surface_by_radius_s);

        // Create the calculator before anything can call calculate. applyMode runs before reset so
        // the answer spinner already has its adapter when reset selects position 3.
        calculator = new OctahedronFormulas(context);
        applyMode();
        reset();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Register the context as the listener for the formula items
        if (context instanceof ItemsCallback) {
            // The context is kept only when it can receive formula items. Any other host stops the
            // fragment at attach time.
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }  // ::END:: Fragment Attach Setup


    /**
     * Setup the fragment if the context is used or other primary layout setup tasks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the erase action does not appear.
        setHasOptionsMenu(true);
    }


    /**
     * Setup the custom action bar according to the layout needs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }


    /**
     * Main Fragment UI and initial variables and data settings. Cannot initiate any elements requiring the view for this stage
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_f3d_cone_truncated_surface_by_radius, container, false);

        // Connect our vars with the xml inflated layout file
        equationButton       = v.findViewById(R.id.imb_equation);
        copyButton           = v.findViewById(R.id.imb_copy);
        unknownLabel         = v.findViewById(R.id.txv_unknown);
        answerLabel          = v.findViewById(R.id.txv_answer);


        // Element labels
        areaLabel            = v.findViewById(R.id.txv_area_1);
        radiusBigLabel       = v.findViewById(R.id.txv_length_1);
        radiusSmallLabel     = v.findViewById(R.id.txv_length_2);
        generatrixLabel      = v.findViewById(R.id.txv_length_3);


        // Element row layouts
        areaRow              = v.findViewById(R.id.lnl_area_1);
        radiusBigRow         = v.findViewById(R.id.lnl_length_1);
        radiusSmallRow       = v.findViewById(R.id.lnl_length_2);
        generatrixRow       = v.findViewById(R.id.lnl_length_3);

        // Element input
        areaInput            = v.findViewById(R.id.tie_area_1);
        radiusBigInput       = v.findViewById(R.id.tie_length_1);
        radiusSmallInput     = v.findViewById(R.id.tie_length_2);
        generatrixInput      = v.findViewById(R.id.tie_length_3);


        // Layout error catch for each TextInputEditText
        areaLayout           = v.findViewById(R.id.til_area_1);
        radiusBigLayout      = v.findViewById(R.id.til_length_1);
        radiusSmallLayout    = v.findViewById(R.id.til_length_2);
        generatrixLayout     = v.findViewById(R.id.til_length_3);


        // Unit spinners
        areaSpinner          = v.findViewById(R.id.spn_area_1);
        radiusBigSpinner     = v.findViewById(R.id.spn_length_1);
        radiusSmallSpinner   = v.findViewById(R.id.spn_length_2);
        generatrixSpinner    = v.findViewById(R.id.spn_length_3);

        answerSpinner        = v.findViewById(R.id.spn_answer);
        calcButton           = v.findViewById(R.id.btn_calc);

        return v;
    }  // ::END:: Fragment Layout Setup


    /**
     * Handle the menu events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_erase: {
                reset();
                return true;
            }

        }

        // Unhandled items return false so the activity can still process them.
        return false;
    }


    /**
     * After the main layout was created complete the view data and initial states.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels
        areaLabel.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
        radiusBigLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_r_big)));
        radiusSmallLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_r_small)));
        generatrixLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_g_small)));


        // Layout Hints
        areaLayout.setHint(Html.fromHtml(getResources().getString(titleIds[0])));
        radiusBigLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_radius_bigger)));
        radiusSmallLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_radius_smaller)));
        generatrixLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_generatrix)));


        // Set Unit Spinner Adapters
        areaSpinner.setAdapter(createUnitAdapter(unitIds[0])); // Single fixed spinner for AREA
        radiusBigSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        radiusSmallSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        generatrixSpinner.setAdapter(createUnitAdapter(R.array.units_length));


        // Set View Click Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);


        // Set Editor Listeners and on change watchers
        areaInput.setOnEditorActionListener(this);
        radiusBigInput.setOnEditorActionListener(this);
        radiusSmallInput.setOnEditorActionListener(this);
        generatrixInput.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        radiusBigInput.addTextChangedListener(this);
        radiusSmallInput.addTextChangedListener(this);
        generatrixInput.addTextChangedListener(this);


        // Set Spinners on change listeners to execute when a new measurement is selected
        areaSpinner.setOnItemSelectedListener(this);
        radiusBigSpinner.setOnItemSelectedListener(this);
        radiusSmallSpinner.setOnItemSelectedListener(this);
        generatrixSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);


        // Remaining Click Listeners
        calcButton.setOnClickListener(this);


    }  // ::END:: View Creation UI Setup


    /**
     * Callback to be fired when the text is about to be changed but not changed yet.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Not used
    }


    @Override
    public void onIndexSelected(int index) {
        // Only index 0 is handled by applyMode and calculate.
        mode = index;

        applyMode();
        // Reset after switching so values typed for the previous mode are not kept.
        reset();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imb_equation: {
                AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Pass the equation images with their titles to the listener
                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // imageIds and titleIds are read with the same index, so both arrays must
                        // have the same length.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(titleIds[i])));
                        }
                        listener.onItemsChanged(items);
                    }

                };

                ViewEffects.press(equationButton, listenerAdapter); // Animate the click, then run the listener
                break;
            }
            case R.id.imb_copy: {
                AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // After a field is emptied, area is 0.0, so the value passed here is 0.0
                        // rather than the last result.
                        copyResultIfValid(context, answerLabel, area);
                    }
                };

                ViewEffects.press(copyButton, listenerAdapter); // Animate the click, then run the listener
                break;
            }


            case R.id.btn_calc: {
                AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };

                // Animate the click, then run the listener
                ViewEffects.press(calcButton, listenerAdapter);
                break;
            }
        }
    }


    /**
     * Event Listener for EditText number entries and on complete events.
     *
     * @param v        The TextView on which the action happened
     * @param actionId The IME action identifier
     * @param event    The KeyEvent associated with the action, if any
     * @return Boolean true or false if the completion event was consumed or not
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When an entry is completed, execute the function formula
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }  // ::END:: Event Editor Click Listener


    /**
     * Event Listener for Spinner events when changing measurement units for each EditText entry.
     *
     * @param parent From which adapter the event come from
     * @param view   The view object from the Spinner object
     * @param pos    The position of the item selected from the spinner list
     * @param id     The row id of the item selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        EditText[] et;

        // The 4 entry fields of the formula
        et = new EditText[]{areaInput, radiusBigInput, radiusSmallInput, generatrixInput};


        // Check if the information was complete and valid to update the resulting change
        if (isAllButOneFilled(et)) {
            // A unit change, including the answer unit, recomputes right away so the shown result
            // follows the new unit.
            calculate();
        } else {
            // Uncomplete information do not attempt to make the conversion to prevent calculation errors with empty data
            showResult(null);
        }


    }  // ::END:: Event Editor Spinner Click Listener

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Callback to be fired each time the text is changed.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }


    /**
     * Callback to be fired after the text was changed.
     * <p>
     * Clears the result when a field is emptied and shows an error when a field reaches its max length.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // A field was emptied
        if (editable.length() <= 0) {
            // Editables are compared by identity to find which field was emptied.
            if (editable == areaInput.getEditableText()) {
                areaLayout.requestFocus();
            } else if (editable == radiusBigInput.getEditableText()) {
                radiusBigLayout.requestFocus();
            } else if (editable == radiusSmallInput.getEditableText()) {
                radiusSmallLayout.requestFocus();
            } else if (editable == generatrixInput.getEditableText()) {
                generatrixLayout.requestFocus();
            }

            clearErrors();


            // Clear the result only while one is shown. Resetting area also keeps the copy action
            // from reusing the old value.
            if (!answerLabel.getText().toString().isEmpty() && !answerLabel.getText().equals("-")) {
                area = 0.0;
                showResult(null);
            }
        }

        // If the max length is reached for the entry show an error result
        else if (editable.length() >= getTieMaxLength()) {
            // The error is shown once the length reaches the limit, not only beyond it.
            if (editable == areaInput.getEditableText()) {
                areaLayout.setError(getErrorMessage(2));
            } else if (editable == radiusBigInput.getEditableText()) {
                radiusBigLayout.setError(getErrorMessage(2));
            } else if (editable == radiusSmallInput.getEditableText()) {
                radiusSmallLayout.setError(getErrorMessage(2));
            } else if (editable == generatrixInput.getEditableText()) {
                generatrixLayout.setError(getErrorMessage(2));
            }
        }

        // All fields are valid clear the errors
        else {
            // Any edit below the limit also removes errors left by the last calculation.
            clearErrors();
        }
    }  // ::END:: Event TextChange Listener


    /**
     * 1. Set the equation image, the title and the result symbol of the selected mode. <br>
     * 2. Set the visible input rows and their IME actions. <br>
     * 3. Set the answer units for the selected mode.
     */
    public final void applyMode() {
        // The arrays are indexed by mode. Only index 0 has entries.
        Resources r = context.getResources(); // To have a faster access to the array resources

        if (mode == 0) {

            // Define the equation image
            equationButton.setImageResource(imageIds[0]);
            unknownLabel.setText(r.getString(titleIds[0]));     // Fragment Title
            symbolText = r.getString(symbolIds[0]);

            // Define the input mode
            unitsAdapter = createUnitAdapter(unitIds[0]);
            // The area is the unknown in this mode, so its row is hidden and only the three
            // lengths are entered.
            areaRow.setVisibility(View.GONE);
            radiusBigRow.setVisibility(View.VISIBLE);
            radiusSmallRow.setVisibility(View.VISIBLE);
            generatrixRow.setVisibility(View.VISIBLE);

            areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            radiusBigInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            radiusSmallInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Next moves through the lengths, and Done on the last one reaches onEditorAction,
            // which runs calculate.
            generatrixInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            radiusBigInput.requestFocus();
        }


        // Set the answer units for each mode
        answerSpinner.setAdapter(unitsAdapter);


        // Animate the equation button
        ViewEffects.spin(equationButton, null);
    }


    /**
     * Resets all the UI to initial state.
     */
    public final void reset() {
        // Reset the units measurement values
        rawArea      = 0.0;
        radiusBig    = 0.0;
        radiusSmall  = 0.0;
        generatrix   = 0.0;
        area         = 0.0;


        // Reset all the spinners
        areaSpinner.setSelection(3);
        radiusBigSpinner.setSelection(3);
        radiusSmallSpinner.setSelection(3);
        generatrixSpinner.setSelection(3);
        answerSpinner.setSelection(3);


        // Reset all the entry fields
        areaInput.setText("");
        radiusBigInput.setText("");
        radiusSmallInput.setText("");
        generatrixInput.setText("");


        // Clear the result and all text input errors
        showResult(null);
        clearErrors();


        // Put the cursor on the first visible field of the mode.
        if (mode == 0) {
            radiusBigInput.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }  // ::END:: Data and UI Reset


    /**
     * Reads the three lengths in order, checks that they form a truncated cone, then shows the
     * area. Only mode 0 does anything; any other mode leaves the result untouched.
     */
    public final void calculate() {
        if (mode == 0) {
            try {
                // Read the bigger radius
                radiusBig = UnitConverter.parseInput(context, radiusBigInput);
                // Every length is converted to unit index 3 before they are combined, so fields
                // with different units still add up correctly.
                radiusBig = UnitConverter.convertLength(radiusBig, radiusBigSpinner.getSelectedItemPosition(), 3); // Normalized conversion

            } catch (NumberFormatException | NullPointerException e) {
                // Stop at the first field that cannot be read. Later fields are not parsed and
                // keep their values from the last run.
                showInputError(context, radiusBigLayout, e.getMessage()); return;
            }


            try {
                // Read the smaller radius
                radiusSmall = UnitConverter.parseInput(context, radiusSmallInput);
                radiusSmall = UnitConverter.convertLength(radiusSmall, radiusSmallSpinner.getSelectedItemPosition(), 3); // Normalized conversion

            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, radiusSmallLayout, e.getMessage()); return;
            }


            try {
                // Read the generatrix
                generatrix = UnitConverter.parseInput(context, generatrixInput);
                generatrix = UnitConverter.convertLength(generatrix, generatrixSpinner.getSelectedItemPosition(), 3); // Normalized conversion

            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, generatrixLayout, e.getMessage()); return;
            }


            try {
                // Surface area of the truncated cone: pi * (R^2 + r^2 + (R + r) * g)
                double bigger = radiusBig;
                double smaller = radiusSmall;
                double length = generatrix;
                // Equal radii pass this check and are treated as a cylinder. Only a bigger radius
                // smaller than the other one is rejected.
                if (bigger < smaller) {
                    throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                }
                // The slant side can never be shorter than the gap between the radii, because the
                // height squared is g^2 - (R - r)^2. Equal values are allowed and give a flat
                // solid of zero height.
                if (bigger - smaller > length) {
                    throw new IllegalArgumentException(calculator.getString(R.string.error_cone_truncated_surface_h_negative));
                }
                // Surface area of the whole truncated cone, both discs plus the lateral face, in
                // the normalized unit. For example, R = 4, r = 1 and g = 5 give 1 + 5 * 5 + 16 =
                // 42, and 42 * pi ≈ 131.95.
                rawArea = (smaller * smaller + ((bigger + smaller) * length + bigger * bigger)) * calculator.getPi();
                // The area is computed in the squared form of unit index 3, so it is converted
                // from index 3 to the answer unit chosen now.
                area  = UnitConverter.convertArea(rawArea, 3, answerSpinner.getSelectedItemPosition()); // Normalized conversion

            } catch (IllegalArgumentException e) {
                // Both geometry errors are shown on the bigger radius field, whichever value
                // caused them.
                showInputError(context, radiusBigLayout, e.getMessage()); return;

            }

            showResult(area);
        }
    }


    /**
     * Shows the formatted result, or "-" when there is no result.
     *
     * @param result The result of the calculation taking into account the units selected by the user.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // The returned text holds HTML markup for the symbol and unit, so it goes through
            // Html.fromHtml.
            String res = saveFormulaResult(symbolText, getSpinnerValue(answerSpinner), result);
            answerLabel.setText(Html.fromHtml(res));

            // The keyboard is hidden through the generatrix field whichever field had focus.
            hideKeyboard(context, generatrixInput);   // Minimize the keyboard
            ((FormulaActivity) context).appBar.setExpanded(false); // Collapse the app bar to give space for the results

            clearErrors();
        } else {
            // "-" is the empty-result marker that afterTextChanged checks for.
            answerLabel.setText("-");
        }
    }


    /**
     * Clear the floating error messages for all entry fields if any set.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        radiusBigLayout.setError(null);
        radiusSmallLayout.setError(null);
        generatrixLayout.setError(null);


        // Disabling the error also removes the space kept under each field for the message.
        areaLayout.setErrorEnabled(false);
        radiusBigLayout.setErrorEnabled(false);
        radiusSmallLayout.setErrorEnabled(false);
        generatrixLayout.setErrorEnabled(false);
    }  // ::END:: Clear Calculator Fields Errors


    /**
     * Set the error in the TextInputLayout and clear the result.
     *
     * @param context            Context of the parent
     * @param inputLayout        The layout of the TextInputLayout to show the error message
     * @param errorText          The string text message to show in the view
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String errorText) {
        // Show the error and set the focus for the user to change and the keyboard
        inputLayout.setError(errorText);
        inputLayout.requestFocus();

        // The keyboard is opened again so the user can fix the flagged field at once.
        showKeyboard(context, inputLayout); // Due to the error show the keyboard

        // A failed run clears any earlier result so an outdated area is not shown next to the
        // error.
        showResult(null);
    }  // ::END:: Show Input Errors



}  // ::END:: TruncatedConeSurfaceFragment subclass
