/*
 * Solves a square-based pyramid's relation V = l²·h/3 for whichever of volume, edge or height is
 * the current unknown. The other two inputs are converted into the common unit index 3 before the
 * arithmetic, and the result is converted into the answer spinner's unit. The Android lifecycle
 * runs onAttach, then onCreateView, onViewCreated and onActivityCreated, so views, labels,
 * adapters and listeners all exist before updateMode and reset first touch them. The shared mode
 * field selects which row is hidden, which formula calculate applies and which symbol and unit
 * list label the answer. A calculation runs from the calc button, the keyboard's done action, or a
 * spinner change once the inputs are filled.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.EllipsoidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, editor actions, spinner selections and text
 * changes, and through IndexCallback it receives the mode chosen elsewhere in the host.
 */
public class PyramidSquareVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // Controls
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView, volumeLabel, edgeLabel, heightLabel;
    public LinearLayout volumeRow, edgeRow, heightRow;
    /**
     * One input per quantity; updateMode hides the row of the current unknown, so calculate only
     * ever reads the two visible inputs.
     */
    public TextInputEditText volumeInput, edgeInput, heightInput;
    public TextInputLayout volumeLayout, edgeLayout, heightLayout;
    public Spinner volumeUnitSpinner, edgeUnitSpinner, heightUnitSpinner, answerUnitSpinner;
    public Button calcButton;

    // Logic
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the current unknown, set by updateMode and passed by showAnswer as the prefix of
     * the formatted result.
     */
    public String symbol;
    /**
     * After parsing, these hold values converted into unit index 3, while answerValue is in the
     * answer spinner's unit; the copy button reads answerValue, and reset sets all four to 0.0.
     */
    public Double volumeValue, edgeValue, heightValue, answerValue;

    /**
     * Index into the four parallel arrays below: 0 solves for volume, 1 for edge and 2 for height.
     */
    public int mode = 0;
    /**
     * Besides serving as a Context, this is cast to FormulaActivity in onActivityCreated and
     * showAnswer, so the host must be that activity as well as an ItemsCallback.
     */
    public Context hostContext;
    /**
     * Within this class it is used only to look up the division-by-zero error message.
     */
    public EllipsoidFormulas calculator;
    /**
     * Receives the list of formula images built when the equation button is pressed.
     */
    public ItemsCallback listener;

    /**
     * Element i of each parallel array belongs to mode i, so all four must keep the volume, edge,
     * height order that the switch cases in calculate and updateMode assume.
     */
    public final int[] images = {
            R.drawable.img_f3d_calc_pyramid_square_volume_by_edge_v,
            R.drawable.img_f3d_calc_pyramid_square_volume_by_edge_l,
            R.drawable.img_f3d_calc_pyramid_square_volume_by_edge_h};

    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_edge,
            R.string.var_length_height};

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big,
            R.string.var_length_symbol_h_small};

    /**
     * The answer spinner takes the list for the unknown, volume units in mode 0 and length units
     * otherwise, while each input spinner takes the list of its own quantity.
     */
    public final int[] unitArrayIds = {
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length};

    @Override
    public void onAttach(Context context) {
        // Fails right at attach time when the host cannot take the formula list, rather than later
        // when the equation button is pressed.
        super.onAttach(context);

        // Verifies if the host activity implements the callback interface
        if (context instanceof ItemsCallback) {
            // Sets the listener
            this.listener = (ItemsCallback) context;
        } else {
            // Throws an exception
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        }
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked, and the erase action would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the views are bound. updateMode must come before reset, because reset selects
        // index 3 on the answer spinner, which only has entries once updateMode has given it an
        // adapter.
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) hostContext).collapsingToolbar
                .setTitle(getResources().getString(R.string.geometry_pyramid_square));
        ((FormulaActivity) hostContext).headerImage
                .setImageResource(R.drawable.img_f3d_pyramid_square_volume_by_edge_v);

        // Adds the calculation engine
        calculator = new EllipsoidFormulas(hostContext);

        // Sets the fields related to the mode
        updateMode();

        // Resets the calculator
        reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_f3d_pyramid_square_volume_by_edge, container, false);

        // Add the reference
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        volumeLabel = view.findViewById(R.id.txv_volume_1);
        edgeLabel = view.findViewById(R.id.txv_length_1);
        heightLabel = view.findViewById(R.id.txv_length_2);
        volumeRow = view.findViewById(R.id.lnl_volume_1);
        edgeRow = view.findViewById(R.id.lnl_length_1);
        heightRow = view.findViewById(R.id.lnl_length_2);
        volumeInput = view.findViewById(R.id.tie_volume_1);
        edgeInput = view.findViewById(R.id.tie_length_1);
        heightInput = view.findViewById(R.id.tie_length_2);
        volumeLayout = view.findViewById(R.id.til_volume_1);
        edgeLayout = view.findViewById(R.id.til_length_1);
        heightLayout = view.findViewById(R.id.til_length_2);
        volumeUnitSpinner = view.findViewById(R.id.spn_volume_1);
        edgeUnitSpinner = view.findViewById(R.id.spn_length_1);
        heightUnitSpinner = view.findViewById(R.id.spn_length_2);
        answerUnitSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // This menu supplies the action_erase item handled below.
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only erase is consumed; any other item returns false so the host activity can still
        // handle it.
        switch (item.getItemId()) {
            case R.id.action_erase:
                this.reset();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets the symbols and the hints of the input fields
        volumeLabel.setText(getResources().getString(symbolIds[0]));
        edgeLabel.setText(getResources().getString(symbolIds[1]));
        heightLabel.setText(getResources().getString(symbolIds[2]));
        volumeLayout.setHint(getResources().getString(labelIds[0]));
        edgeLayout.setHint(getResources().getString(labelIds[1]));
        heightLayout.setHint(getResources().getString(labelIds[2]));

        // Sets the spinners adapter
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // The answer spinner is left out here because its unit list depends on the mode, so
        // updateMode gives it a fresh adapter each time the mode changes.
        edgeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        heightUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Binds the controls
        this.equationButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);
        this.volumeInput.setOnEditorActionListener(this);
        this.edgeInput.setOnEditorActionListener(this);
        this.heightInput.setOnEditorActionListener(this);
        // These watchers stay attached, so the setText("") calls in reset also pass through
        // afterTextChanged.
        this.volumeInput.addTextChangedListener(this);
        this.edgeInput.addTextChangedListener(this);
        this.heightInput.addTextChangedListener(this);
        this.volumeUnitSpinner.setOnItemSelectedListener(this);
        this.edgeUnitSpinner.setOnItemSelectedListener(this);
        this.heightUnitSpinner.setOnItemSelectedListener(this);
        this.answerUnitSpinner.setOnItemSelectedListener(this);
        this.calcButton.setOnClickListener(this);
    }

    @Override
    public void onIndexSelected(int index) {
        // The new mode is stored before updateMode runs, because updateMode reads it; reset then
        // clears any values typed for the previous unknown.
        mode = index;

        // Fills the variable fields for the specified mode
        updateMode();

        // Resets the calculator
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each action runs in onAnimationEnd, so calculating, opening formulas or copying only
        // happens once the press animation has finished.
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
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Builds the list of formula images with their labels
                        Resources resources = hostContext.getResources();
                        // Pairs each mode's formula image with its quantity label, giving one Tag
                        // per mode, and hands the list to the host callback.
                        ArrayList<Tag> list = new ArrayList<>();
                        for (int i = 0; i < images.length; i++) {
                            list.add(new Tag(images[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(list);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Passes answerValue, which is 0.0 after reset or after a field is
                        // emptied, together with the displayed answer text.
                        CalculatorFragment.copyResultIfValid(hostContext, answerView, answerValue);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result;

        // updateMode gives the last visible field DONE and the first NEXT, so only confirming the
        // last field calculates; returning true consumes that action, and any other action is left
        // to the default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                result = true;
                calculate();
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty field at or beyond the maximum length gets an error on its own layout, while
        // a shorter one clears every error. An empty field also discards any result currently
        // shown.
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                // Attaches error to an TextInputLayout
                TextInputLayout currentLayout = null;

                // The changed field is found by comparing the Editable instance with each input's
                // editable text; a text from any other source is ignored.
                if (s == this.volumeInput.getEditableText()) {
                    currentLayout = this.volumeLayout;
                } else if (s == this.edgeInput.getEditableText()) {
                    currentLayout = this.edgeLayout;
                } else if (s == this.heightInput.getEditableText()) {
                    currentLayout = this.heightLayout;
                } else {
                    return;
                }

                currentLayout.setError(getErrorMessage(2));
            } else {
                this.clearErrors();
            }
        } else {
            // Attaches the error to the emptied field
            if (s == this.volumeInput.getEditableText()) {
                this.volumeLayout.setError(getErrorMessage(2));
            } else if (s == this.edgeInput.getEditableText()) {
                this.edgeLayout.setError(getErrorMessage(2));
            } else if (s == this.heightInput.getEditableText()) {
                this.heightLayout.setError(getErrorMessage(2));
            }
            clearErrors();

            // Removes the previous result
            if (!answerView.getText().toString().isEmpty()
                    && !answerView.getText().equals("-")) {
                // Zeroing answerValue keeps the copy button from copying a result that no longer
                // matches the inputs.
                answerValue = 0.0;
                showAnswer(null);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A unit change on any spinner triggers a recalculation when the fill check over the three
        // inputs passes, so the answer follows the new unit immediately; otherwise the answer goes
        // back to "-".
        if (isAllButOneFilled(new EditText[]{
                this.edgeInput,
                this.heightInput,
                this.volumeInput})) {
            this.calculate();
        } else {
            this.showAnswer(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Just ignores it
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Puts the error on the given layout, focuses it and opens the keyboard, then blanks the
     * answer so no stale result stays beside the error.
     */
    public final void showError(Context context, TextInputLayout textInputLayout, String error) {
        // Focuses on the error control
        textInputLayout.setError(error);
        textInputLayout.requestFocus();
        CalculatorFragment.showKeyboard(context, textInputLayout);
        showAnswer(null);
    }

    /**
     * Each case parses its two visible inputs, converts them to unit index 3, applies the formula
     * and converts the result to the answer unit. Any failed step calls showError and breaks out
     * of the switch, leaving the answer as "-".
     */
    public final void calculate() {
        String errorMessage;

        // Calculates the unknown variable of the current mode
        switch (mode) {
            // Solves for volume. With edge 3 and height 4, both already in unit index 3, the
            // volume is 3·3·4/3 = 12.
            case 0:
                try {
                    // Reads the edge length
                    edgeValue = UnitConverter.parseInput(hostContext, edgeInput);

                    // Converts it to the mean unit
                    edgeValue = UnitConverter.convertLength(
                            edgeValue, edgeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    // The exception's message becomes the error text on the field whose parse or
                    // conversion failed.
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.edgeLayout, errorMessage);
                    break;
                }

                try {
                    // Reads the height length
                    heightValue = UnitConverter.parseInput(hostContext, heightInput);

                    // Converts it to the mean unit
                    heightValue = UnitConverter.convertLength(
                            heightValue, heightUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.heightLayout, errorMessage);
                    break;
                }

                // Calculates
                volumeValue = edgeValue * edgeValue * heightValue / 3.0;

                // Converts the result into the selected answer unit
                answerValue = UnitConverter.convertVolume(
                        volumeValue, 3, answerUnitSpinner.getSelectedItemPosition());

                showAnswer(answerValue);
                break;

            // Solves for edge as sqrt(3V/h). With volume 12 and height 4, this gives sqrt(12·3/4)
            // = sqrt(9) = 3.
            case 1:
                try {
                    // Reads the volume
                    volumeValue = UnitConverter.parseInput(hostContext, volumeInput);

                    // Converts it to the mean unit
                    volumeValue = UnitConverter.convertVolume(
                            volumeValue, volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.volumeLayout, errorMessage);
                    break;
                }

                try {
                    // Reads the height length
                    heightValue = UnitConverter.parseInput(hostContext, heightInput);

                    // Converts it to the mean unit
                    heightValue = UnitConverter.convertLength(
                            heightValue, heightUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.heightLayout, errorMessage);
                    break;
                }

                try {
                    // Calculates
                    if (heightValue == 0.0) {
                        // Thrown inside the try so the catch below shows it on the height field,
                        // since the height is the divisor.
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    edgeValue = Math.sqrt(volumeValue * 3.0 / heightValue);

                    // Converts the result into the selected answer unit
                    answerValue = UnitConverter.convertLength(
                            edgeValue, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.heightLayout, errorMessage);
                    break;
                }

                showAnswer(answerValue);
                break;

            // Solves for height as 3V/l². With volume 12 and edge 3, this gives 12·3/(3·3) = 36/9
            // = 4.
            case 2:
                try {
                    // Reads the volume
                    volumeValue = UnitConverter.parseInput(hostContext, volumeInput);

                    // Converts it to the mean unit
                    volumeValue = UnitConverter.convertVolume(
                            volumeValue, volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.volumeLayout, errorMessage);
                    break;
                }

                try {
                    // Reads the edge length
                    edgeValue = UnitConverter.parseInput(hostContext, edgeInput);

                    // Converts it to the mean unit
                    edgeValue = UnitConverter.convertLength(
                            edgeValue, edgeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException ex) {
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.edgeLayout, errorMessage);
                    break;
                }

                try {
                    // Calculates
                    if (edgeValue == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    heightValue = volumeValue * 3.0 / (edgeValue * edgeValue);

                    // Converts the result into the selected answer unit
                    answerValue = UnitConverter.convertLength(
                            heightValue, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException ex) {
                    // The edge is the squared divisor here, so the zero-edge error is placed on
                    // the edge field.
                    errorMessage = ex.getMessage();
                    // Focuses on the error control
                    showError(hostContext, this.edgeLayout, errorMessage);
                    break;
                }

                showAnswer(answerValue);
                break;
        }
    }

    /**
     * For the current mode, sets the equation image, the unknown's label and symbol, and a unit
     * adapter of the unknown's kind. It hides the unknown's row and sets the IME actions so the
     * first visible field moves to the next with NEXT, the second calculates with DONE and the
     * hidden field gets NONE.
     */
    public final void updateMode() {
        Resources resources = hostContext.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                symbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                volumeRow.setVisibility(View.GONE);
                edgeRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                edgeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Shifts the focus to the first field
                edgeInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(images[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                symbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                volumeRow.setVisibility(View.VISIBLE);
                edgeRow.setVisibility(View.GONE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                edgeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Shifts the focus to the first field
                this.volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(images[2]);
                unknownLabel.setText(resources.getString(labelIds[2]));
                symbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);

                volumeRow.setVisibility(View.VISIBLE);
                edgeRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                edgeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                // Shifts the focus to the first field
                volumeInput.requestFocus();
                break;
        }

        // Replaces the answer spinner's adapter on every mode change, so reset afterwards selects
        // index 3 in the new unit list.
        answerUnitSpinner.setAdapter(unitAdapter);
        // Spins the equation button to draw attention to its new formula image; no completion
        // listener is needed.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A non-null answer is formatted with the symbol and the answer spinner's unit, then rendered
     * as HTML. The keyboard is hidden and the app bar collapsed so the result stays in view, and
     * errors are cleared. A null answer shows "-", the placeholder that afterTextChanged tests
     * for.
     */
    public final void showAnswer(Double answer) {
        if (answer != null) {
            answerView.setText(Html.fromHtml(
                    saveFormulaResult(
                            this.symbol, getSpinnerValue(answerUnitSpinner), answer)));

            // Keeps the answer on the screen
            CalculatorFragment.hideKeyboard(hostContext, heightInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            this.clearErrors();
        } else {
            this.answerView.setText("-");
        }
    }

    public final void reset() {
        // The chained assignment sets all four values to 0.0 in a single step.
        volumeValue = edgeValue = heightValue = answerValue = 0.0;

        // Sets back the unit spinners
        volumeUnitSpinner.setSelection(3);
        // All four unit spinners return to index 3, the same unit index calculate converts
        // through.
        edgeUnitSpinner.setSelection(3);
        heightUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Resets the editable fields and resets the error state
        volumeInput.setText("");
        // Each cleared field passes through afterTextChanged, which may flag errors and reset the
        // answer as the field empties.
        edgeInput.setText("");
        heightInput.setText("");
        showAnswer(null);
        // Runs after the text is cleared, so any error flags raised by the watchers while emptying
        // the fields are removed.
        clearErrors();

        // Shifts the focus to the first field of the active mode
        if (mode == 0) {
            // Mode 0 hides the volume row, so the edge field is the first visible input; modes 1
            // and 2 start with volume.
            edgeInput.requestFocus();
        } else {
            volumeInput.requestFocus();
        }
    }

    /**
     * Disabling errors as well as nulling them removes the space the layouts reserve below each
     * field for an error message.
     */
    public final void clearErrors() {
        // Clears the error state of the TextInputLayouts
        volumeLayout.setError(null);
        edgeLayout.setError(null);
        heightLayout.setError(null);

        // Disables error and resets spacing
        volumeLayout.setErrorEnabled(false);
        edgeLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }
}
