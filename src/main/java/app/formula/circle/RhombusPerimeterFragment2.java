/*
 * Runs a two-way rhombus calculator: from a side length it finds the perimeter, and from a
 * perimeter it finds the side. The field mode picks the direction and indexes the parallel
 * resource arrays; updateViews and reset adapt the layout whenever it changes. Input reaches
 * calculate through the keyboard's Done action, the calculate button, or a unit spinner change.
 * calculate converts the input to base unit position 3, applies the factor 4 or 0.25, converts to
 * the answer spinner's unit and passes the number to showResult. The equation button sends the
 * formula list to the hosting activity, and onIndexSelected takes the chosen index back.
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
import app.geometry.solver.ExtraCalculatorB;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

public class RhombusPerimeterFragment2 extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Zero computes the perimeter from the side in input2; one computes the side from the
     * perimeter in input1; it indexes imageIds, lengthLabelIds, symbolIds and unitArrayIds.
     */
    public int mode;
    public ExtraCalculatorB calculator;
    public Context context;
    public ItemsCallback formulaListener;
    public SpinnerAdapter unitAdapter;
    public ImageButton equationButton, copyButton;
    public LinearLayout length1Layout, length2Layout;
    public TextView unknownTextView, answerTextView, length1TextView, length2TextView;
    public TextInputEditText input1, input2;
    public TextInputLayout inputLayout1, inputLayout2;
    public Spinner spinner1, spinner2, answerSpinner;
    public Button calcButton;
    /**
     * value1 holds the perimeter and value2 the side, both in base unit position 3 after
     * calculate; result is the number in the answer unit and is read when copying.
     */
    public Double value1, value2, result;
    /**
     * Holds a symbol string taken from symbolIds, not a unit, and is passed to saveFormulaResult
     * as the label of the answer.
     */
    public String unitName;

    /**
     * Entry i of this array and the next three belong to mode i, so all four must keep the same
     * length and order.
     */
    public final int[] imageIds = {
            R.drawable.img_f1d_calc_rhombus_perimeter_by_side_p,
            R.drawable.img_f1d_calc_rhombus_perimeter_by_side_l
    };
    public final int[] lengthLabelIds = {
            R.string.var_length_perimeter,
            R.string.var_length_side
    };
    public final int[] symbolIds = {
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_l_big
    };
    public final int[] unitArrayIds = {
            R.array.units_length,
            R.array.units_length
    };

    /**
     * Keeps the context only when it implements ItemsCallback; the equation button later reports
     * to it, and other code casts it to FormulaActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    /**
     * Runs after onAttach, onCreateView and onViewCreated, so updateViews and reset find the
     * context, the views and the spinner adapters in place. updateViews must come first, because
     * it gives answerSpinner the adapter on which reset selects position 3.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set header title in FormulaActivity
        String formulaName = getResources().getString(R.string.geometry_rhombus);
        ((FormulaActivity) context).collapsingToolbar.setTitle(formulaName);
        // Set header image in FormulaActivity
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_rhombus_perimeter_by_side_p);
        // Instance of solver class
        calculator = new ExtraCalculatorB(context);
        // Set views
        updateViews();
        // Reset
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, and the erase action is lost.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_f1d_rhombus_perimeter_by_side, container, false);
        // ImageButtons
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        // TextViews
        unknownTextView = rootView.findViewById(R.id.txv_unknown);
        answerTextView = rootView.findViewById(R.id.txv_answer);
        length1TextView = rootView.findViewById(R.id.txv_length_1);
        length2TextView = rootView.findViewById(R.id.txv_length_2);
        // LinearLayouts
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        // TextInputEditTexts
        input1 = rootView.findViewById(R.id.tie_length_1);
        input2 = rootView.findViewById(R.id.tie_length_2);
        // TextInputLayouts
        inputLayout1 = rootView.findViewById(R.id.til_length_1);
        inputLayout2 = rootView.findViewById(R.id.til_length_2);
        // Spinners
        spinner1 = rootView.findViewById(R.id.spn_length_1);
        spinner2 = rootView.findViewById(R.id.spn_length_2);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        // Button
        calcButton = rootView.findViewById(R.id.btn_calc);
        // Return main view
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase item clears inputs, units and result; other items return false so the activity
        // can handle them.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Sets the symbols, hints, input spinner adapters and listeners once per view; mode-dependent
     * parts are left to updateViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], length1TextView);
        ViewUtils.setText(getResources(), symbolIds[1], length2TextView);
        ViewUtils.setHint(getResources(), lengthLabelIds[0], inputLayout1);
        ViewUtils.setHint(getResources(), lengthLabelIds[1], inputLayout2);
        // Spinners
        spinner1.setAdapter(createUnitAdapter(unitArrayIds[0]));
        spinner2.setAdapter(createUnitAdapter(unitArrayIds[1]));
        // OnClick Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // OnEditorAction Listeners
        input1.setOnEditorActionListener(this);
        input2.setOnEditorActionListener(this);
        // TextChanged Listeners
        input1.addTextChangedListener(this);
        input2.addTextChangedListener(this);
        // OnItem Spinner Listeners
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        // Button calculate
        calcButton.setOnClickListener(this);
    }

    /**
     * Any change of unit, either for the input or for the answer, recomputes when the inherited
     * isAllButOneFilled check passes; otherwise the answer falls back to "-".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EditText[] inputs = new EditText[2];
        inputs[0] = input2;
        inputs[1] = input1;
        if (isAllButOneFilled(inputs)) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Marks the edited field with error message 2 once its text reaches the inherited maximum
     * length. When a field is emptied, focus moves to its layout and a shown answer is replaced by
     * "-" with result set to 0.0, so copying cannot pick up a stale number.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                // Both inputs share this watcher, so the Editable is compared by identity to find
                // which field changed.
                if (s == input1.getEditableText()) {
                    inputLayout1.setError(getErrorMessage(2));
                } else if (s == input2.getEditableText()) {
                    inputLayout2.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
        } else {
            if (s == input1.getEditableText()) {
                inputLayout1.requestFocus();
            } else if (s == input2.getEditableText()) {
                inputLayout2.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerTextView) && !answerTextView.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the visible input has IME_ACTION_DONE set by updateViews, so Done on it starts
        // calculate; other actions return false and keep the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each button runs its action only in onAnimationEnd, after the press effect has finished, so
     * two quick taps can start the action twice.
     */
    @Override
    public void onClick(View v) {
        final AnimatorListenerAdapter listener;
        View view;
        switch (v.getId()) {
            case R.id.btn_calc:
                view = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                view = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerTextView, result);
                    }
                };
                break;
            case R.id.imb_equation:
                view = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Build the equation list from images and labels
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            // Pairs each image with its label at the same index, so the position
                            // of a tag in the list matches the mode that onIndexSelected receives
                            // later.
                            tags.add(new Tag(imageIds[i], resources.getString(lengthLabelIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            default:
                // Unknown ids return before ViewEffects.press, so they get no animation and no
                // action.
                return;
        }
        ViewEffects.press(view, listener);
    }

    /**
     * Switches the equation image, the unknown label, unitName, the answer adapter and the visible
     * input to fit the mode. For a mode other than 0 or 1 the switch does nothing, and
     * answerSpinner gets whatever unitAdapter already holds.
     */
    public final void updateViews() {
        Resources resources = context.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownTextView.setText(resources.getString(lengthLabelIds[0]));
                unitName = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                // The hidden input gets no Done action and the shown input gets Done, so
                // onEditorAction computes only from the field the user can see.
                input1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                input2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input2.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownTextView.setText(resources.getString(lengthLabelIds[1]));
                unitName = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                input1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                input1.requestFocus();
                break;
        }
        // A new adapter drops the old answer selection; reset, which always follows, selects
        // position 3 again.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Restores the start state: zero values, every spinner on position 3, the base unit in
     * calculate, empty inputs, "-" as the answer, and no errors.
     */
    public final void reset() {
        value1 = 0.0;
        value2 = 0.0;
        result = 0.0;
        spinner1.setSelection(3);
        spinner2.setSelection(3);
        answerSpinner.setSelection(3);
        // Each setText("") fires afterTextChanged, which moves focus to the layouts, so the
        // visible input asks for focus again at the end.
        input1.setText("");
        input2.setText("");
        showResult(null);
        clearErrors();
        if (mode == 0) {
            input2.requestFocus();
        } else {
            input1.requestFocus();
        }
    }

    /**
     * Disabling the error after setting it to null also removes the space the error line takes
     * under the field.
     */
    public final void clearErrors() {
        inputLayout1.setError(null);
        inputLayout2.setError(null);
        inputLayout1.setErrorEnabled(false);
        inputLayout2.setErrorEnabled(false);
    }

    /**
     * Computes only from the input for the current mode. In mode 0 a side of 5 in the base unit
     * gives value1 = 5 × 4 = 20; in mode 1 a perimeter of 20 gives value2 = 20 × 0.25 = 5. Each
     * value is then converted from position 3 to the answer spinner's unit.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // 1. Parse value input
                    value2 = UnitConverter.parseInput(context, input2);
                    // 2. Convert length input to the base unit
                    value2 = UnitConverter.convertLength(value2,
                            spinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    // A parse or conversion failure puts the exception message on the side-length
                    // layout, shows the keyboard and clears the answer; value1 and result keep
                    // their earlier values.
                    TextInputLayout layout = inputLayout2;
                    layout.setError(nfe.getMessage());
                    layout.requestFocus();
                    showKeyboard(context, layout);
                    showResult(null);
                    return;
                }
                // 3. Calculate value1 Perimeter in the base unit
                value1 = value2 * 4.0;
                // 4. Convert value1 Perimeter result to answerUnit
                result = UnitConverter.convertLength(value1, 3,
                        answerSpinner.getSelectedItemPosition());
                // Show result
                showResult(result);
                break;
            case 1:
                try {
                    // 1. Parse value input
                    value1 = UnitConverter.parseInput(context, input1);
                    // 2. Convert length1 input to the base unit
                    value1 = UnitConverter.convertLength(value1,
                            spinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    // Same handling as mode 0, applied to the perimeter input and its layout.
                    TextInputLayout layout = inputLayout1;
                    layout.setError(nfe.getMessage());
                    layout.requestFocus();
                    showKeyboard(context, layout);
                    showResult(null);
                    return;
                }
                // 3. Calculate side of rhombus in the base unit
                value2 = value1 * 0.25;
                // 4. Convert length result to answerUnit
                result = UnitConverter.convertLength(value2, 3,
                        answerSpinner.getSelectedItemPosition());
                // Show result
                showResult(result);
                break;
        }
    }

    /**
     * A number is formatted with unitName and the answer spinner's label, hides the keyboard,
     * collapses the app bar and clears errors; null only shows "-" and leaves result as it is.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerTextView.setText(Html.fromHtml(saveFormulaResult(
                    unitName, getSpinnerValue(answerSpinner), result)));
            // Hiding goes through input2 in both modes, even when input1 is the visible field.
            hideKeyboard(context, input2);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerTextView.setText("-");
        }
    }

    /**
     * Called with the index of the tag chosen from the equation list; the order updateViews then
     * reset gives the new answer adapter before the selections and focus are reset.
     */
    @Override
    public void onIndexSelected(int item) {
        mode = item;
        updateViews();
        reset();
    }
}
