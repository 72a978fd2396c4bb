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
import app.geometry.formulas.ParabolaCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Formula 2D fragment: equilateral triangle inscribed in a circle, area and radius.
 */

public class TriangleInscribedAreaFragment extends CalculatorFragment implements IndexCallback,
                                                                                 View.OnClickListener,
                                                                                 TextView.OnEditorActionListener,
                                                                                 AdapterView.OnItemSelectedListener,
                                                                                 TextWatcher {
    // Unknown.
    public TextView unknownLabel;
    // Answer.
    public TextView answerText;
    // Labels.
    public TextView areaLabel;
    public TextView lengthLabel;
    // Numeric values.
    public Double areaValue;
    /**
     * These are boxed Doubles. resetForm puts them back to 0.0, not null.
     */
    public Double radiusValue;
    public Double resultValue;
    // Unit value.
    public String unitSymbol;
    // Linear Layouts.
    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;
    // Edit texts.
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    // Text Input Layouts.
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    // Spinners.
    public Spinner areaSpinner;
    public Spinner lengthSpinner;
    public Spinner answerSpinner;
    // Listener.
    public ItemsCallback choiceListener;
    // Calculation mode.
    public int mode = 0;
    // Context.
    public Context context;
    // Buttons.
    public Button calcButton;
    public ImageButton equationButton;
    public ImageButton copyButton;
    // An array adapter for units.
    public SpinnerAdapter unitsAdapter;

    /**
     * imageIds, labelIds and symbolIds are parallel arrays indexed by mode. Index 0 means area is
     * the unknown and index 1 means radius is the unknown. The Tag list built in onClick keeps
     * this order, so the index chosen there is the mode.
     */
    public final int imageIds[] = {
            R.drawable.img_f2d_calc_triangle_equ_inscribed_area_by_radius_a,
            R.drawable.img_f2d_calc_triangle_equ_inscribed_area_by_radius_r
    };
    public final int labelIds[] = {
            R.string.var_area,
            R.string.var_length_radius
    };
    public final int symbolIds[] = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_small
    };
    /**
     * In mode m the answer spinner shows unitsArrayIds[m]: area units when the area is computed,
     * length units when the radius is computed.
     */
    public final int unitsArrayIds[] = {
            R.array.units_area,
            R.array.units_length
    };
    public ParabolaCalc solver;

    /**
     * Fragment lifecycle order: onViewCreated has already given the area and length spinners their
     * adapters. configureMode must run before resetForm because it sets the answer spinner
     * adapter, and resetForm then selects position 3 on all three spinners.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_triangle_equ_inscribed_circ));
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f2d_triangle_equ_inscribed_circ_area_by_radius_a);

        // Auxiliary Formulas object.
        solver = new ParabolaCalc(context);
        // Set mode.
        configureMode();
        // Reset the form.
        resetForm();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container Activity has implemented the callback interface.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(
                    context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
        // Precondition: the host must implement ItemsCallback or attaching throws. Elsewhere the
        // same context is also cast to FormulaActivity.
        choiceListener = (ItemsCallback) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the erase action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate fragment_f2d_triangle_equ_inscribed_area_by_radius layout.
        View view = inflater.inflate(R.layout.fragment_f2d_triangle_equ_inscribed_area_by_radius,
                                     container, false);

        // Find views to work with the buttons.
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        // Find views to work with text views.
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        areaLabel = view.findViewById(R.id.txv_area_1);
        lengthLabel = view.findViewById(R.id.txv_length_1);

        // Find views to work with the linear layouts.
        areaLayout = view.findViewById(R.id.lnl_area_1);
        lengthLayout = view.findViewById(R.id.lnl_length_1);

        // Find views to work with edit texts.
        areaInput = view.findViewById(R.id.tie_area_1);
        lengthInput = view.findViewById(R.id.tie_length_1);

        // Find views to work with text input layouts.
        areaInputLayout = view.findViewById(R.id.til_area_1);
        lengthInputLayout = view.findViewById(R.id.til_length_1);

        // Find views to work with spinners.
        areaSpinner = view.findViewById(R.id.spn_area_1);
        lengthSpinner = view.findViewById(R.id.spn_length_1);
        answerSpinner = view.findViewById(R.id.spn_answer);

        // Find view to work with the calculate button.
        calcButton = view.findViewById(R.id.btn_calc);

        // Inflated.
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Check, if a click was on erase button.
        if (id == R.id.action_erase) {
            resetForm();
            return true;
        }
        // Returning false lets items other than erase go on to other handlers.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Add a label for every symbol.
        areaLabel.setText(getResources().getString(symbolIds[0]));
        lengthLabel.setText(getResources().getString(symbolIds[1]));
        // Add label to every input field.
        areaInputLayout.setHint(getResources().getString(labelIds[0]));
        lengthInputLayout.setHint(getResources().getString(labelIds[1]));
        // Populate the area spinner with area units.
        areaSpinner.setAdapter(createUnitAdapter(unitsArrayIds[0]));
        // Populate the length spinner with length units.
        lengthSpinner.setAdapter(createUnitAdapter(unitsArrayIds[1]));
        // Set single listeners.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // Add editor action listeners.
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        // Add text change listeners.
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        // Add selection listeners.
        areaSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        // Act on calc button, when it is pressed.
        calcButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // When the text is empty, request focus onto the given widget.
        if (s.length() <= 0) {
            // Request focus onto one of the input fields.
            if (s == areaInput.getEditableText()) {
                // The Editable is matched by identity, because both fields share this one watcher.
                areaInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            // Clear errors.
            clearErrors();
            // Check if answer text holds a result.
            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                // Reset the result value.
                resultValue = 0.0;
                // Clear the result.
                showResult(null);
            }
        }
        // When length is greater than max input field length.
        else if (s.length() >= getTieMaxLength()) {
            // Error message for the maximum input length.
            String erro = getErrorMessage(2);
            // Display an error message.
            if (s == areaInput.getEditableText()) {
                // The error shows as soon as the length reaches the maximum, not only when it goes
                // past it.
                areaInputLayout.setError(erro);
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.setError(erro);
            }
        } else {
            // Clear errors.
            clearErrors();
        }
    }

    /**
     * The index must be 0 or 1. configureMode and calculate only handle those cases.
     */
    @Override
    public void onIndexSelected(int index) {
        // Set the calculation mode.
        mode = index;
        // Configure the mode.
        configureMode();
        // Reset the form.
        resetForm();
    }

    @Override
    public void onClick(View v) {
        // Define a listener able to capture the end of the animations.
        AnimatorListenerAdapter adapter;
        // View to animate.
        View view;
        // Every action runs in onAnimationEnd, so it happens only once the button animation has
        // finished. The default branch returns early, which also keeps view and adapter definitely
        // assigned.
        switch (v.getId()) {
            // Scale button.
            case R.id.btn_calc:
                // Set the button to scale.
                view = calcButton;
                // Instantiate a listener able to capture the animations end.
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Calculate.
                        calculate();
                    }
                };
                break;
            // Equation button.
            case R.id.imb_equation:
                // Set the button to scale.
                view = equationButton;
                // Instantiate a listener able to capture the animations end.
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Get the context.
                        Context context = TriangleInscribedAreaFragment.this.context;
                        // Get the resources.
                        Resources res = context.getResources();
                        // Create an empty array which will be filled from the image ids and string ids.
                        ArrayList<Tag> lables = new ArrayList<>();
                        // Build the array adapter.
                        for (int i = 0; i < imageIds.length; ++i) {
                            // Runs up to imageIds.length, so labelIds must be at least as long.
                            lables.add(new Tag(imageIds[i], res.getString(labelIds[i])));
                        }
                        // Trigger the listener event, send the labels to the main activity, and wait for choices...
                        choiceListener.onItemsChanged(lables);
                    }
                };
                break;
            case R.id.imb_copy:
                // Set the button to scale.
                view = copyButton;
                // Instantiate a listener able to capture the animations end.
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Put result into clipboard.
                        copyResultIfValid(context, answerText, resultValue);
                    }
                };
                break;
            default:
                return;
        }
        // Run the animation.
        ViewEffects.press(view, adapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // configureMode gives DONE only to the visible field, so this branch fires from the field
        // that is the input in the current mode.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Calculate.
            calculate();

            return true;
        }
        return false;
    }

    /**
     * This is shared by all three spinners, so changing any unit recalculates when the inputs
     * allow it. Otherwise the result goes back to a dash.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Automatic calculation...
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) {
            // Calculate.
            calculate();
        } else {
            // Clear the result.
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Displays the result, or a dash when there is none.
     *
     * @param result result value.
     */
    public final void showResult(Double result) {
        // Check if the resulting value was successful.
        if (result != null) {
            // Display the result.
            String s = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result);
            // The saved result text is treated as HTML markup, not plain text.
            answerText.setText(Html.fromHtml(s));
            // Hide keyboard.
            hideKeyboard(context, lengthInput);
            // Collapse the AppBarLayout.
            ((FormulaActivity) context).appBar.setExpanded(false);
            // Clear error.
            clearErrors();
        } else {
            // A dash marks "no result". resultValue keeps whatever was last assigned.
            answerText.setText("-");
        }
    }

    /**
     * Calculates result.
     */
    public final void calculate() {
        // For each mode...
        switch (mode) {
            // Mode 0 takes the radius and solves for the area. The inscribed equilateral triangle
            // has side r·√3, so its area is √3/4·3r². For r = 2 that is √3·12/4 ≈ 5.196.
            case 0:
                // Calculate the area of inscribed triangle given circle radius.
                // Parse the length value.
                try {
                    // Both modes work in the unit at spinner position 3, going in and out through
                    // that index. The area formula relies on position 3 of the area units being
                    // the square of position 3 of the length units.
                    radiusValue = UnitConverter.parseInput(context, lengthInput);
                    // Convert the radius to the base unit.
                    radiusValue = UnitConverter.convertLength(radiusValue, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    // Set the error.
                    lengthInputLayout.setError(e.getMessage());
                    // Request focus onto the given widget.
                    lengthInputLayout.requestFocus();
                    // Show keyboard.
                    showKeyboard(context, lengthInputLayout);
                    // Show result.
                    showResult(null);
                    // Stop from here.
                    return;
                }
                // Calculate the area of inscribed triangle: sqrt(3) * 3r^2 / 4.
                areaValue = Math.sqrt(3.0) * (radiusValue * 3.0 * radiusValue) / 4.0;
                // Convert the area to the chosen unit.
                resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                // Show result.
                showResult(resultValue);
                break;
            // Mode 1 inverts the mode 0 formula: r = 2·√(√3·A)/3. For A ≈ 5.196, √3·A ≈ 9, √9 = 3,
            // and 3·2/3 = 2. This gets the r = 2 of mode 0 back.
            case 1:
                // Calculate the radius of the circle given the inscribed triangle area.
                // Parse the area value.
                try {
                    // A parse or conversion failure lands in the catch. Its message becomes the
                    // field error and the result shows a dash.
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    // Convert the area to the base unit.
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    // Set the error.
                    areaInputLayout.setError(e.getMessage());
                    // Request focus onto the given widget.
                    areaInputLayout.requestFocus();
                    // Show keyboard.
                    showKeyboard(context, areaInputLayout);
                    // Show result.
                    showResult(null);
                    // Stop from here.
                    return;
                }
                // Calculate the radius of circumscribed circle: 2 * sqrt(sqrt(3) * A) / 3.
                radiusValue = Math.sqrt(Math.sqrt(3.0) * areaValue) * 2.0 / 3.0;
                // Convert the radius to the chosen unit.
                resultValue = UnitConverter.convertLength(radiusValue, 3, answerSpinner.getSelectedItemPosition());
                // Show result.
                showResult(resultValue);
                break;
        }
    }

    /**
     * Configures layout elements.
     */
    public final void configureMode() {
        // Get the resources.
        Resources res = context.getResources();
        // Set the initial state.
        switch (mode) {
            case 0:
                // Set the image.
                equationButton.setImageResource(imageIds[0]);
                // Set the unknown.
                unknownLabel.setText(res.getString(labelIds[0]));
                // Set the unit symbol.
                unitSymbol = res.getString(symbolIds[0]);
                // Display the units associated with area values.
                unitsAdapter = createUnitAdapter(unitsArrayIds[0]);
                // Hide the area layout.
                areaLayout.setVisibility(View.GONE);
                // Show the length layout.
                lengthLayout.setVisibility(View.VISIBLE);
                // Change the keys of the edit texts.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Only the visible input gets the DONE key. The hidden area field gets none.
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Set focus onto radius input field.
                lengthInput.requestFocus();
                break;
            case 1:
                // Set the image.
                equationButton.setImageResource(imageIds[1]);
                // Set the unknown.
                unknownLabel.setText(res.getString(labelIds[1]));
                // Set the unit symbol.
                unitSymbol = res.getString(symbolIds[1]);
                // Display the units associated with length values.
                unitsAdapter = createUnitAdapter(unitsArrayIds[1]);
                // Show the area layout.
                areaLayout.setVisibility(View.VISIBLE);
                // Hide the length layout.
                lengthLayout.setVisibility(View.GONE);
                // Change the keys of the edit texts.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Mirror of mode 0: the area field is the only one that can trigger DONE.
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Set focus onto area input field.
                areaInput.requestFocus();
                break;
        }
        // Update UI.
        answerSpinner.setAdapter(unitsAdapter);
        // Animate the equation button.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Reset the form.
     */
    public final void resetForm() {
        // Reset input fields values.
        areaValue = radiusValue = 0.0;
        // Reset the result value.
        resultValue = 0.0;
        // Reset spinners.
        areaSpinner.setSelection(3);
        // Position 3 matches the index that calculate converts through.
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Reset data.
        areaInput.setText("");
        // setText fires afterTextChanged with an empty Editable, which clears errors and the
        // result as well.
        lengthInput.setText("");
        // Clear the result.
        showResult(null);
        // Clear errors.
        clearErrors();
        // Request focus onto the given widget.
        if (mode == 0) {
            // Set focus onto radius input field.
            lengthInput.requestFocus();
        } else {
            // Set focus onto area input field.
            areaInput.requestFocus();
        }
    }

    /**
     * Clears errors.
     */
    public final void clearErrors(){
        // Clear errors.
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // The errors are disabled as well as cleared to null, so no error state is left on either
        // layout.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
