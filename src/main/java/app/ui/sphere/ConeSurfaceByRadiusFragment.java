/*
 * Drives a calculator screen for a cone's total surface area S = πr(r + g), solving for whichever
 * of S, radius r or generatrix g the current mode picks (0, 1 or 2) from the other two values.
 * onCreateView binds the widgets, onViewCreated registers this fragment as the listener for
 * buttons, editor actions, text changes and unit spinners, and onActivityCreated applies the mode
 * layout and then resets the inputs. calculate parses the two known inputs, converts them to the
 * unit at spinner index 3, computes the unknown, converts it to the answer spinner's unit and
 * hands it to showResult. Any failure goes to showError on the matching field. onIndexSelected
 * changes the mode and re-runs updateForMode and reset.
 */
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

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solid.ConeSurfaceFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.adapter.SpinnerAdapter;
import app.units.UnitConverter;
import util.ViewUtils;

/**
 * The host context must implement ItemsCallback, which onAttach enforces, and must also be a
 * FormulaActivity, because several methods cast hostContext to that type.
 */
public class ConeSurfaceByRadiusFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The four resource arrays are parallel. Entry 0 is the surface area, 1 the base radius and 2
     * the generatrix. The mode uses the entry of the same index for its unknown, and onViewCreated
     * uses the same entries to label the area, length 1 and length 2 rows.
     */
    public final int[] imageResIds = new int[]{
            R.drawable.img_f3d_calc_cone_surface_by_radius_s,
            R.drawable.img_f3d_calc_cone_surface_by_radius_r,
            R.drawable.img_f3d_calc_cone_surface_by_radius_g};

    public final int[] labelResIds = new int[]{
            R.string.var_area_surface,
            R.string.var_length_radius_base,
            R.string.var_length_generatrix};

    public final int[] symbolResIds = new int[]{
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_r_small,
            R.string.var_length_symbol_g_small};

    /**
     * Area units for the surface and length units for radius and generatrix. updateForMode gives
     * the answer spinner the array of the unknown, so its positions are area units only in mode 0.
     */
    public final int[] unitArrayResIds = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length};

    public TextView
            unknownLabel, answerView, areaLabel, length1Label, length2Label;

    public LinearLayout areaRow, length1Row, length2Row;

    public TextInputEditText areaInput, length1Input, length2Input;

    public TextInputLayout areaLayout, length1Layout, length2Layout;

    public Spinner
            areaUnitSpinner, length1UnitSpinner, length2UnitSpinner, answerUnitSpinner;

    public ImageButton equationButton, copyButton;

    public Button calcButton;

    public SpinnerAdapter unitAdapter;

    /**
     * Set in onAttach from the host; it receives the list of formula choices when the equation
     * button is pressed.
     */
    public ItemsCallback formulaChoiceListener;

    /**
     * The host activity as passed to onAttach; used for resources, parsing, conversion, keyboard
     * handling and the casts to FormulaActivity.
     */
    public Context hostContext;

    /**
     * Selects the unknown: 0 solves for surface area, 1 for radius and 2 for generatrix. Any other
     * value matches no case in calculate or updateForMode.
     */
    public int mode = 0;

    // Formula data
    public String unitSymbol;
    /**
     * areaValue, radiusValue and generatrixValue hold inputs and computed values in the unit at
     * spinner index 3, while resultValue holds the answer in the answer spinner's unit; reset sets
     * all four to 0.0. unitSymbol, set by updateForMode, is the unknown's symbol used when
     * formatting the answer.
     */
    public Double areaValue, radiusValue, generatrixValue, resultValue;
    /**
     * Created in onActivityCreated; it supplies pi, localized error strings and the slant-height
     * computation used in mode 2.
     */
    public ConeSurfaceFormulas formulaCalculator;

    /**
     * After inflating this fragment, it's ready to work.
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the host's collapsing toolbar title and header image. This runs after onCreateView
        // and onViewCreated, so every widget field is already bound.
        String title = getResources().getString(R.string.geometry_cone);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(
                R.drawable.img_f3d_cone_surface_by_radius_s);

        formulaCalculator = new ConeSurfaceFormulas(hostContext);

        // Update this fragment to its initial state.
        updateForMode();
        // updateForMode runs first, so reset's selection of index 3 on the answer spinner applies
        // to the current mode's unit adapter.
        reset();
    }

    /**
     * Calculate result according with mode and formula.
     */
    public final void calculate() {
        // Each case parses and converts its two known inputs in order, then computes the unknown.
        // A break inside a catch leaves the switch at the first failure, after showError has
        // marked that field and put the placeholder in the answer, so showResult runs only on
        // success.
        switch (mode) {
            case 0:
                try {
                    // Parse failures surface as NumberFormatException or NullPointerException, and
                    // the exception's message is shown on that field's layout.
                    radiusValue = UnitConverter.parseInput(hostContext, length1Input);
                    // Converts from the unit chosen beside the field to the unit at index 3, the
                    // common base for every formula below; the answer is later converted back out
                    // of index 3 for display.
                    radiusValue = UnitConverter.convertLength(radiusValue,
                            length1UnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, length1Layout, ex.getMessage());
                    break;
                }

                try {
                    generatrixValue = UnitConverter.parseInput(hostContext, length2Input);
                    generatrixValue = UnitConverter.convertLength(generatrixValue,
                            length2UnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, length2Layout, ex.getMessage());
                    break;
                }

                try {
                    double radius = radiusValue;
                    double generatrix = generatrixValue;
                    // A radius larger than the generatrix is rejected with a localized message on
                    // the radius field; equal values pass. Example: r = 1 and g = 2 give S = (1 +
                    // 2) × π × 1 ≈ 9.42 in the base area unit.
                    if (radius > generatrix) {
                        throw new IllegalArgumentException(formulaCalculator.getString(
                                R.string.error_cone_surface_h_negative));
                    }

                    // Calculate the surface area: pi * r * (r + g)
                    areaValue = (radius + generatrix) * (formulaCalculator.getPi() * radius);

                    // Convert the result to specific unit
                    resultValue = UnitConverter.convertArea(areaValue,
                            3,
                            answerUnitSpinner.getSelectedItemPosition());

                } catch (IllegalArgumentException ex) {
                    showError(hostContext, length1Layout, ex.getMessage());
                    break;
                }

                // resultValue is already in the answer unit, so showResult only has to format it
                // with the unit symbol.
                showResult(resultValue);

                break;

            case 1:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, areaLayout, ex.getMessage());
                    break;
                }

                try {
                    generatrixValue = UnitConverter.parseInput(hostContext, length2Input);
                    generatrixValue = UnitConverter.convertLength(generatrixValue,
                            length2UnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, length2Layout, ex.getMessage());
                    break;
                }

                try {
                    double area = areaValue;
                    double generatrix = generatrixValue;
                    // A zero area or a zero generatrix is rejected before solving. The radius is
                    // the positive root of r² + g·r − S/π = 0, which is (√(4S/π + g²) − g) / 2.
                    // Example: S = 3π and g = 2 give √(12 + 4) = 4, so r = (4 − 2) / 2 = 1.
                    if (area == 0.0) {
                        throw new IllegalArgumentException(formulaCalculator.getString(
                                R.string.error_cone_surface_s_zero));
                    }
                    if (generatrix == 0.0) {
                        throw new IllegalArgumentException(formulaCalculator.getString(
                                R.string.error_cone_surface_g_zero));
                    }

                    // Calculate the radius: positive root of r^2 + g * r - S / pi = 0
                    radiusValue = (Math.sqrt(area * 4.0 / formulaCalculator.getPi()
                            + generatrix * generatrix) - generatrix) / 2.0;

                    // Convert the result to specific unit
                    resultValue = UnitConverter.convertLength(radiusValue,
                            3,
                            answerUnitSpinner.getSelectedItemPosition());

                } catch (IllegalArgumentException ex) {
                    // Picks the field to mark from the values: the area field when the area is
                    // zero, otherwise the generatrix field.
                    showError(hostContext, areaValue == 0.0 ?
                            areaLayout : length2Layout, ex.getMessage());
                    break;
                }

                showResult(resultValue);

                break;

            case 2:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, areaLayout, ex.getMessage());
                    break;
                }

                try {
                    radiusValue = UnitConverter.parseInput(hostContext, length1Input);
                    radiusValue = UnitConverter.convertLength(radiusValue,
                            length1UnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException ex) {
                    showError(hostContext, length1Layout, ex.getMessage());
                    break;
                }

                // The slant height comes from ConeSurfaceFormulas. An ArithmeticException from it
                // is shown on the radius field and an IllegalArgumentException on the area field.
                try {
                    // Calculate the generatrix
                    generatrixValue = formulaCalculator.
                            computeConeSlantHeight(areaValue, radiusValue);

                    // Convert the result to specific unit
                    resultValue = UnitConverter.convertLength(generatrixValue,
                            3,
                            answerUnitSpinner.getSelectedItemPosition());

                } catch (ArithmeticException ex) {
                    showError(hostContext, length1Layout, ex.getMessage());
                    break;

                } catch (IllegalArgumentException ex) {
                    showError(hostContext, areaLayout, ex.getMessage());
                    break;
                }

                showResult(resultValue);

                break;
        }
    }

    /**
     * Reconfigures the screen for the current mode without touching the input values. It shows the
     * unknown's equation image, label and symbol, hides the unknown's input row, gives the answer
     * spinner the unknown's unit list and spins the equation button.
     */
    public final void updateForMode() {
        Resources r = hostContext.getResources();

        switch (mode) {
            case 0:
                // Update the equation image
                equationButton.setImageResource(imageResIds[0]);

                // Update the unknown label
                unknownLabel.setText(r.getString(labelResIds[0]));

                // Update the unknown symbol
                unitSymbol = r.getString(symbolResIds[0]);

                // Update the spinner unit array
                unitAdapter = createUnitAdapter(unitArrayResIds[0]);

                // Show or hide the input fields accordingly
                areaRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                // Adjust the "ime options" of the input fields
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // The first visible field gets NEXT and the last gets DONE, which is the action
                // that makes onEditorAction calculate; the hidden field gets NONE.
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // ... and request the focus
                length1Input.requestFocus();

                break;

            case 1:
                // Update the equation image
                equationButton.setImageResource(imageResIds[1]);

                // Update the unknown label
                unknownLabel.setText(r.getString(labelResIds[1]));

                // Update the unknown symbol
                unitSymbol = r.getString(symbolResIds[1]);

                // Update the spinner unit array
                unitAdapter = createUnitAdapter(unitArrayResIds[1]);

                // Show or hide the input fields accordingly
                areaRow.setVisibility(View.VISIBLE);
                // Mode 1 hides the radius row, so input runs from the area field to the generatrix
                // field.
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                // Adjust the "ime options" of the input fields
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // ... and request the focus
                areaInput.requestFocus();

                break;

            case 2:
                // Update the equation image
                equationButton.setImageResource(imageResIds[2]);

                // Update the unknown label
                unknownLabel.setText(r.getString(labelResIds[2]));

                // Update the unknown symbol
                unitSymbol = r.getString(symbolResIds[2]);

                // Update the spinner unit array
                unitAdapter = createUnitAdapter(unitArrayResIds[2]);

                // Show or hide the input fields accordingly
                areaRow.setVisibility(View.VISIBLE);
                // Mode 2 hides the generatrix row, so the radius field takes the DONE action.
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                // Adjust the "ime options" of the input fields
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                // ... and request the focus
                areaInput.requestFocus();

                break;
        }

        // Set the new spinner unit array
        answerUnitSpinner.setAdapter(unitAdapter);

        // Animate the image button
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null result shows the placeholder "-" and changes nothing else. A value is formatted as
     * HTML from the unit symbol, the selected answer unit name and the number; then the keyboard
     * is hidden, the app bar collapsed and all field errors cleared.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // Format and show the result
            answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerUnitSpinner),
                    result.doubleValue())));

            // Hide the keyboard
            CalculatorFragment.hideKeyboard(hostContext, length2Input);

            // ... and collapse the header
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            // Remove the errors, if exists
            clearErrors();

        } else {
            answerView.setText("-");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing ItemsCallback is accepted; any other fails with a
        // RuntimeException during attachment. After a successful attach, formulaChoiceListener and
        // hostContext are both set.
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            hostContext = context;

        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the formula menu whose erase action resets the
        // screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching to the container and only binds widget fields; listeners and
        // adapters are set later in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_f3d_cone_surface_by_radius, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton     = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView   = view.findViewById(R.id.txv_answer);

        areaLabel    = view.findViewById(R.id.txv_area_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);

        areaRow    = view.findViewById(R.id.lnl_area_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);

        areaInput    = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);

        areaLayout    = view.findViewById(R.id.til_area_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);

        areaUnitSpinner    = view.findViewById(R.id.spn_area_1);
        length1UnitSpinner = view.findViewById(R.id.spn_length_1);
        length2UnitSpinner = view.findViewById(R.id.spn_length_2);
        answerUnitSpinner  = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled here; returning false for other items leaves them to
        // the host.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Row symbols and hints are fixed per row, using index 0 for area, 1 for radius and 2 for
     * generatrix, whatever the mode; only the answer spinner's adapter changes with the mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create the area symbol
        ViewUtils.setText(getResources(), symbolResIds[0], areaLabel);

        // Create the length 1 symbol
        ViewUtils.setText(getResources(), symbolResIds[1], length1Label);

        // Create the length 2 symbol
        ViewUtils.setText(getResources(), symbolResIds[2], length2Label);

        // Create the area hint
        ViewUtils.setHint(getResources(), labelResIds[0], areaLayout);

        // Create the length 1 hint
        ViewUtils.setHint(getResources(), labelResIds[1], length1Layout);

        // Create the length 2 hint
        ViewUtils.setHint(getResources(), labelResIds[2], length2Layout);

        // Set the spinner adapter for each spinner
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayResIds[0]));
        length1UnitSpinner.setAdapter(createUnitAdapter(unitArrayResIds[1]));
        length2UnitSpinner.setAdapter(createUnitAdapter(unitArrayResIds[2]));

        // Adjust the events to call a view.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Adjust the events to call the calculate method.
        areaInput.setOnEditorActionListener(this);
        // Editor actions reach onEditorAction, which calculates only on DONE.
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        // Adjust the events to call the result update.
        areaInput.addTextChangedListener(this);
        // Text changes reach afterTextChanged, which enforces the length limit and clears a stale
        // answer.
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        // Adjust the events for the spinner's
        areaUnitSpinner.setOnItemSelectedListener(this);
        length1UnitSpinner.setOnItemSelectedListener(this);
        length2UnitSpinner.setOnItemSelectedListener(this);
        // Every spinner, the answer unit spinner included, reaches onItemSelected, so a unit
        // change recalculates when the inputs allow it.
        answerUnitSpinner.setOnItemSelectedListener(this);

        // Adjust the event to the big button
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is matched by identity against each input's editable text to find which
        // field changed. At or beyond getTieMaxLength characters, that field shows
        // getErrorMessage(2); shorter nonempty text clears the errors of all fields.
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == areaInput.getEditableText()) areaLayout.setError(getErrorMessage(2));
                else if (s == length1Input.getEditableText()) length1Layout.setError(getErrorMessage(2));
                else if (s == length2Input.getEditableText()) length2Layout.setError(getErrorMessage(2));

            } else {
                clearErrors();
            }

        } else {
            // An emptied field's layout takes focus and all errors are cleared. If the answer
            // shows a value, resultValue drops to 0.0 and the placeholder returns, so no old
            // answer stays beside incomplete input.
            if (s == areaInput.getEditableText()) areaLayout.requestFocus();
            else if (s == length1Input.getEditableText()) length1Layout.requestFocus();
            else if (s == length2Input.getEditableText()) length2Layout.requestFocus();

            clearErrors();

            if (!ViewUtils.isEmpty(answerView)
                    && !answerView.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        // Each action runs in the press animation's end callback, so the calculation, the copy or
        // the choice list happens only after the animation finishes.
        switch (v.getId()) {
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the shown answer, passing resultValue along with the answer view.
                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                });
                break;

            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per mode, pairing its equation image with its label in
                        // mode order 0 to 2, and hands the list to the host.
                        for (int i = 0; i < imageResIds.length; i++) {
                            items.add(new Tag(imageResIds[i], resources.getString(labelResIds[i])));
                        }
                        formulaChoiceListener.onItemsChanged(items);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE, which updateForMode sets on the last visible field, calculates. Returning
        // false for NEXT and other actions leaves the default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {

        // Recalculates when isAllButOneFilled accepts the three inputs; otherwise the answer is
        // cleared to the placeholder.
        if (isAllButOneFilled(new EditText[]{areaInput, length1Input, length2Input})) {
            calculate();

        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onIndexSelected(int index) {
        // The index is expected to be 0, 1 or 2, in the same order as the Tags built in onClick.
        // The layout is updated before reset, so reset focuses a visible field and selects on the
        // new answer adapter.
        mode = index;
        updateForMode();
        reset();
    }

    public final void reset() {
        // Zeroes every value rather than nulling it, so later reads such as the copy action see
        // 0.0.
        areaValue = radiusValue = generatrixValue = resultValue = 0.0;

        // Every unit spinner returns to index 3, the base unit that calculate converts through.
        areaUnitSpinner.setSelection(3);
        length1UnitSpinner.setSelection(3);
        length2UnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Clearing the texts fires afterTextChanged for each field, which moves focus. The
        // requestFocus at the end then decides which field finally holds focus.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();

        // Mode 0 hides the area row, so focus goes to the radius field; modes 1 and 2 start at the
        // area field.
        if (mode == 0) length1Input.requestFocus();
        else areaInput.requestFocus();
    }

    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        // Disabling the error after clearing its text removes the error display from each layout,
        // not only its message.
        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Used by calculate for each failure: it sets the message on the given layout, focuses it,
     * opens the keyboard and replaces any earlier answer with the placeholder.
     */
    public final void showError(Context context, TextInputLayout layout, String messageError) {
        layout.setError(messageError);
        layout.requestFocus();
        CalculatorFragment.showKeyboard(context, layout);
        showResult(null);
    }

}
