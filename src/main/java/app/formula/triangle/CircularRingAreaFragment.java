/*
 * Implements a calculator screen for a circular ring, relating its area A to its bigger diameter D
 * and smaller diameter d through A = π(D² − d²)/4. formulaType (0, 1 or 2) picks which of the
 * three is the unknown, and applyFormulaType shows only the other two inputs and fills the answer
 * spinner with matching units. calculate parses the visible inputs, converts them to the unit at
 * spinner position 3, and solves for the unknown in that unit. It then converts the result to the
 * answer spinner's unit and shows it. The calculation is started by the calc button, a DONE key
 * action, or a unit change.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.ParallelogramCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, text changes, spinner selections and
 * formula-index changes, so every handler below shares the same view fields and computed values.
 */
public class CircularRingAreaFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * View references are assigned once in onCreateView and used by all later callbacks, so they
     * are null until the view is inflated.
     */
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerText;
    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;
    public LinearLayout area1Layout;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;
    public TextInputEditText areaInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputLayout areaInputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;
    public Spinner areaSpinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;
    public Button calcButton;

    // Formula specific
    public int formulaType = 0;        // 0: area  1: bigger diameter  2: smaller diameter
    /**
     * Rebuilt by applyFormulaType for each formula type and set on answerSpinner. The answer then
     * offers area units when solving for A and length units when solving for D or d.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the current unknown, passed to saveFormulaResult when the answer text is built.
     */
    public String resultSymbol;

    // Results and values
    public Double areaValue;
    /**
     * Together with areaValue, these hold the last parsed or computed quantities in the unit at
     * spinner position 3. They are reset to 0 by resetFields.
     */
    public Double diameterBiggerValue;
    public Double diameterSmallerValue;
    /**
     * The answer in the unit chosen in answerSpinner, which the copy button hands to
     * copyResultIfValid.
     */
    public Double resultValue;

    /**
     * Created in onActivityCreated and used by calculate for the pi value and the error strings,
     * so calculate must not run before that.
     */
    public ParallelogramCalc geometryCalculator;

    // Helper
    public Context hostContext;
    /**
     * Receives the list of formula variants built when the equation button is pressed.
     */
    public ItemsCallback formulaListener;

    // Resources
    public final int[] imageIds = new int[]{
            R.drawable.img_f2d_calc_circle_ring_area_by_diameter_a,
            R.drawable.img_f2d_calc_circle_ring_area_by_diameter_d_big,
            R.drawable.img_f2d_calc_circle_ring_area_by_diameter_d_small
    };
    /**
     * imageIds, labelIds, symbolIds and unitArrayIds are parallel arrays indexed by formulaType: 0
     * is area, 1 is bigger diameter, 2 is smaller diameter. labelIds must be at least as long as
     * imageIds, because the equation-button handler walks imageIds and reads labelIds at the same
     * index.
     */
    public final int[] labelIds = new int[]{
            R.string.var_area,
            R.string.var_length_diameter_bigger,
            R.string.var_length_diameter_smaller
    };
    public final int[] symbolIds = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_d_small
    };
    /**
     * The area spinner uses area units and both diameter spinners use length units, so position 3
     * is read as a length or an area depending on the field.
     */
    public final int[] unitArrayIds = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the framework adds the returned view itself.
        final View inflaterView = inflater.inflate(R.layout.fragment_f2d_circular_ring_area_by_diameter, container, false);

        equationButton = inflaterView.findViewById(R.id.imb_equation);
        copyButton = inflaterView.findViewById(R.id.imb_copy);
        unknownLabel = inflaterView.findViewById(R.id.txv_unknown);
        answerText = inflaterView.findViewById(R.id.txv_answer);
        area1Label = inflaterView.findViewById(R.id.txv_area_1);
        length1Label = inflaterView.findViewById(R.id.txv_length_1);
        length2Label = inflaterView.findViewById(R.id.txv_length_2);
        area1Layout = inflaterView.findViewById(R.id.lnl_area_1);
        length1Layout = inflaterView.findViewById(R.id.lnl_length_1);
        length2Layout = inflaterView.findViewById(R.id.lnl_length_2);
        areaInput = inflaterView.findViewById(R.id.tie_area_1);
        length1Input = inflaterView.findViewById(R.id.tie_length_1);
        length2Input = inflaterView.findViewById(R.id.tie_length_2);
        areaInputLayout = inflaterView.findViewById(R.id.til_area_1);
        length1InputLayout = inflaterView.findViewById(R.id.til_length_1);
        length2InputLayout = inflaterView.findViewById(R.id.til_length_2);
        areaSpinner = inflaterView.findViewById(R.id.spn_area_1);
        length1Spinner = inflaterView.findViewById(R.id.spn_length_1);
        length2Spinner = inflaterView.findViewById(R.id.spn_length_2);
        answerSpinner = inflaterView.findViewById(R.id.spn_answer);
        calcButton = inflaterView.findViewById(R.id.btn_calc);

        return inflaterView;
    }

    /**
     * Labels, hints and unit adapters for all three inputs are set here once. The area input, for
     * example, always gets index 0, whatever the formula type. applyFormulaType later only hides
     * one of the rows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], area1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setHint(getResources(), labelIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length1InputLayout);
        ViewUtils.setHint(getResources(), labelIds[2], length2InputLayout);

        // Each input spinner gets its own adapter instance, so selections stay independent.
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // answerSpinner is wired for selection here but gets no adapter until applyFormulaType
        // runs.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onAttach having stored a host that is a FormulaActivity; any other host makes
        // this cast throw.
        final FormulaActivity activity = (FormulaActivity) hostContext;
        final String title = getResources().getString(R.string.geometry_circle_ring);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f2d_circle_ring_area_by_diameter_a);

        // Must precede applyFormulaType and resetFields, because a spinner selection they cause
        // can reach calculate, which reads geometryCalculator.
        geometryCalculator = new ParallelogramCalc(hostContext);

        // Sets up the visible rows and answer adapter before resetFields selects position 3 in
        // every spinner, including answerSpinner.
        applyFormulaType();
        resetFields();
    }

    // ##################### Lifecycle methods #######################################################

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ItemsCallback fails at once with a
        // RuntimeException, rather than later when formulaListener is used.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(
                    ViewUtils.buildMessage(context, new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, so the erase action would
        // never appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the erase action is handled; returning false for others lets the host process them.
        switch (menuItem.getItemId()) {
            case R.id.action_erase:
                resetFields();
                return true;
        }
        return false;
    }

    // ##################### Formulate methods #######################################################

    public final void calculate() {

        // Each case parses its inputs in order and stops at the first failure. showError has
        // already cleared the answer to "-", so break skips showResult. Example: with formulaType
        // 0, a bad bigger-diameter entry marks length1InputLayout and the smaller diameter is not
        // parsed at all.
        switch (formulaType) {

            // Solves for A from D and d. Both diameters go to position 3, and the area comes out
            // in the matching area unit at position 3.
            case 0:     // Calculate circle ring Area <------- diameters

                // ---- Convert to double and unit ----
                try {
                    diameterBiggerValue = UnitConverter.parseInput(hostContext, length1Input);
                    // Converts from the unit chosen in length1Spinner to position 3 so both
                    // diameters share one unit before they are squared.
                    diameterBiggerValue = UnitConverter.convertLength(diameterBiggerValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    // NumberFormatException covers unparsable text and NullPointerException covers
                    // a missing value. Either shows the message on the offending field.
                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                try {
                    diameterSmallerValue = UnitConverter.parseInput(hostContext, length2Input);
                    diameterSmallerValue = UnitConverter.convertLength(diameterSmallerValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, length2InputLayout, e.getMessage());
                    break;
                }

                // ---- Use the Calculator -------------------
                try {
                    // A bigger diameter below the smaller one would give a negative area. Equal
                    // diameters are allowed and yield an area of 0.
                    if (diameterBiggerValue < diameterSmallerValue) {
                        throw new IllegalArgumentException(geometryCalculator.getString(R.string.error_db_smaller));
                    }
                    // Example: D = 10, d = 6 gives (100 − 36) · π / 4 = 16π ≈ 50.27.
                    areaValue = (diameterBiggerValue * diameterBiggerValue - diameterSmallerValue * diameterSmallerValue)
                            * geometryCalculator.getPi() / 4.0;
                    // Converts from area position 3 to the unit chosen in answerSpinner, which
                    // holds area units in this mode.
                    resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                // ------ Show the result -------------------
                showResult(resultValue);
                break;

            // Solves for D from A and d. Its inputs are the area and smaller-diameter fields, the
            // two rows left visible for this type.
            case 1:     // Calculate circle ring diameter (D) <------- area (a)

                // ---- Convert to double and unit ----
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    // Area conversion mirrors the length one: from the selected area unit to
                    // position 3.
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, areaInputLayout, e.getMessage());
                    break;
                }

                try {
                    diameterSmallerValue = UnitConverter.parseInput(hostContext, length2Input);
                    diameterSmallerValue = UnitConverter.convertLength(diameterSmallerValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, length2InputLayout, e.getMessage());
                    break;
                }

                // ---- Use the Calculator -------------------
                diameterBiggerValue = Math.sqrt(areaValue * 4.0 / geometryCalculator.getPi()
                        + diameterSmallerValue * diameterSmallerValue);
                // diameterBiggerValue was computed as sqrt(4A/π + d²). For example, A = 16π and d
                // = 6 give sqrt(64 + 36) = 10. No range check is made here: the radicand only
                // drops below zero when the area entered is negative enough to outweigh d², and
                // Math.sqrt then yields NaN.
                resultValue = UnitConverter.convertLength(diameterBiggerValue, 3, answerSpinner.getSelectedItemPosition());

                // ------ Show the result -------------------
                showResult(resultValue);
                break;

            // Solves for d from A and D, the inverse of case 1: d = sqrt(D² − 4A/π).
            case 2:     // Calculate circle ring diameter 2 (d) <------- area (a)

                // ---- Convert to double and unit ----
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, areaInputLayout, e.getMessage());
                    break;
                }

                try {
                    diameterBiggerValue = UnitConverter.parseInput(hostContext, length1Input);
                    diameterBiggerValue = UnitConverter.convertLength(diameterBiggerValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                // ---- Use the Calculator -------------------
                try {
                    // Example: D = 10, A = 16π gives 100 − 64 = 36, so d = 6.
                    double radicand = diameterBiggerValue * diameterBiggerValue
                            - areaValue * 4.0 / geometryCalculator.getPi();
                    // The radicand is negative when the area is larger than a full circle of
                    // diameter D can hold. For example, D = 4 and A = 16π give 16 − 64 = −48,
                    // which is reported instead of returning NaN.
                    if (radicand < 0.0) {
                        throw new IllegalArgumentException(geometryCalculator.getString(R.string.error_root_negative));
                    }
                    diameterSmallerValue = Math.sqrt(radicand);
                    resultValue = UnitConverter.convertLength(diameterSmallerValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // The message is attached to the bigger-diameter field, since that is the
                    // given value too small for the area.
                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                // ------ Show the result -------------------
                showResult(resultValue);
                break;

        }
    }

    // ##################### Helper methods ##########################################################

    public final void applyFormulaType() {

        // ---- Use the resources from here on !
        final Resources r = hostContext.getResources();

        // Each case shows the two known inputs and hides the unknown's row. The hidden input gets
        // IME_ACTION_NONE, the first visible one gets NEXT, and the last visible one gets DONE, so
        // pressing DONE reaches onEditorAction and runs calculate. A formulaType outside 0 to 2
        // matches no case and leaves the previous adapter and layout in place.
        switch (formulaType) {
            case 0:     // Circular area by diameters
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(r.getString(labelIds[0]));
                resultSymbol = r.getString(symbolIds[0]);

                // The answer adapter is a fresh instance, so its selection starts over rather than
                // carrying over from an input spinner.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;

            case 1:     // Circular diameter bigger (D)
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(r.getString(labelIds[1]));
                resultSymbol = r.getString(symbolIds[1]);

                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;

            case 2:     // Circular diameter smaller (d)
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(r.getString(labelIds[2]));
                resultSymbol = r.getString(symbolIds[2]);

                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }
        // Replacing the adapter may reset answerSpinner's selection; resetFields afterwards
        // selects position 3 explicitly.
        answerSpinner.setAdapter(unitAdapter);
        // The spin is started with no listener, so nothing runs when it ends.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null result shows "-" and leaves errors in place; a value formats the symbol, answer unit
     * and number, then hides the keyboard. It also collapses the app bar and clears all input
     * errors.
     */
    public final void showResult(Double res) {
        if (res != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(resultSymbol, getSpinnerValue(answerSpinner), res)));
            // length2Input serves only as the view for hiding the keyboard, even in modes where
            // its row is hidden.
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * The error stays on the given layout until clearErrors runs, and the previous answer is
     * always replaced by "-".
     */
    public final void showError(Context context, TextInputLayout inputLayout, String error) {
        inputLayout.setError(error);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

    /**
     * Disabling error mode after clearing the text also removes the space each layout reserved for
     * its message.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * The stored values become 0 while the answer shows "-". All spinners go to position 3, the
     * unit calculate converts through, so by default no conversion changes the numbers.
     */
    public final void resetFields() {
        areaValue = 0D;
        diameterBiggerValue = 0D;
        diameterSmallerValue = 0D;
        resultValue = 0D;
        areaSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Clearing the text fires afterTextChanged with an empty editable for each input, which
        // requests focus on that field's layout; the switch below then sets the final focus.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        // Focus goes to the first visible input: bigger diameter when solving for area, otherwise
        // the area field.
        switch (formulaType) {
            case 0:
                length1Input.requestFocus();
                break;
            default:
                areaInput.requestFocus();
                break;
        }
    }

    // ##################### Interfaces ##############################################################

    // Listen to formula type changes and do something with them
    @Override
    public void onIndexSelected(int index) {
        // index is stored without a range check and used as an array index in calculate,
        // applyFormulaType and resetFields; each value is expected to be 0, 1 or 2.
        formulaType = index;
        applyFormulaType();
        resetFields();
    }

    // Listen to items click and do something with them
    @Override
    public void onClick(View v) {
        View anim;
        AnimatorListenerAdapter animListener;
        // Each handled button plays a press animation, and its action runs only in onAnimationEnd,
        // so calculate or copy happens after the animation finishes. Other views return without
        // animating.
        switch (v.getId()) {
            case R.id.imb_copy:
                anim = copyButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Reads resultValue when the animation ends, so it copies the latest
                        // answer even if it changed during the animation.
                        copyResultIfValid(hostContext, answerText, resultValue);
                    }
                };
                break;
            case R.id.imb_equation:
                anim = equationButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per formula variant, pairing each image with its label,
                        // in formulaType order.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.btn_calc:
                anim = calcButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default:
                return;
        }
        // ViewEffects.press runs the animation on the pressed view and notifies animListener.
        ViewEffects.press(anim, animListener);
    }

    // Listen to return events and do something with them
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only DONE triggers a calculation; NEXT and other actions return false so the default
        // focus handling still runs.
        switch (i) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    // Listen to any text change in ANY OF THE three EditText inputs and do something with the entered values
    @Override
    public void afterTextChanged(Editable editable) {
        // Each edited Editable is matched by identity against the three inputs' editables to find
        // which field changed.
        if (editable.length() <= 0) {
            // the edited input is empty
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editable == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (editable == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            }
            clearErrors();
            // clear a shown result
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                // Emptying any field invalidates a shown answer, so resultValue is zeroed and "-"
                // is shown.
                resultValue = 0D;
                showResult(null);
            }
        } else if (editable.length() >= getTieMaxLength()) {
            // too many characters -> raise error
            TextInputLayout layout;
            // Text that reaches getTieMaxLength marks only the edited field; an Editable matching
            // none of the inputs is ignored.
            if (editable == areaInput.getEditableText()) {
                layout = areaInputLayout;
            } else if (editable == length1Input.getEditableText()) {
                layout = length1InputLayout;
            } else if (editable == length2Input.getEditableText()) {
                layout = length2InputLayout;
            } else {
                return;
            }
            // Other fields' errors are left as they are in this branch.
            layout.setError(getErrorMessage(2));
            // clear error if error exists
        } else {
            // Any other length clears errors on all three fields, not just the edited one.
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    // Listen to spinner selection changes and do something with them
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A unit change recalculates only when isAllButOneFilled accepts the three inputs. The
        // array always holds all three, in the same order for every formula type. Otherwise the
        // answer is cleared to "-".
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, areaInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    /**
     * Required by OnItemSelectedListener; a spinner losing its selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
