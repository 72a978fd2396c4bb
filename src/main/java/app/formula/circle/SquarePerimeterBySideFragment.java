/*
 * Runs a square calculator that finds the perimeter from the side (mode 0) or the side from the
 * perimeter (mode 1). The typed value is parsed and converted to unit index 3, then multiplied by
 * 4 or 0.25, then converted to the unit chosen on answerSpinner and shown. The lifecycle sets
 * things up in order: onAttach stores the host, onCreateView binds the views, onViewCreated sets
 * labels, adapters and listeners, and onActivityCreated applies the current mode and clears the
 * form. The host switches mode through onIndexSelected. firstValue, secondValue and resultValue
 * are shared by calculate, showResult and the copy button.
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

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorF;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

public class SquarePerimeterBySideFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // the item to be calculated (0 for perimeter / 1 for side)
    public int mode = 0;
    // aux data
    public final int[] imageIds = {R.drawable.img_f1d_calc_square_perimeter_by_side_p, R.drawable.img_f1d_calc_square_perimeter_by_side_l};
    /**
     * Each of these arrays is indexed by mode: slot 0 describes the perimeter (length1 row) and
     * slot 1 the side (length2 row).
     */
    public final int[] labelIds = {R.string.var_length_perimeter, R.string.var_length_side};
    public final int[] symbolIds = {R.string.var_length_symbol_p_big, R.string.var_length_symbol_l_big};
    public final int[] unitArrayIds = {R.array.units_length, R.array.units_length};
    // callbacks
    public Context hostContext;
    /**
     * Set in onAttach from the host; the equation button hands it the list of formula tags.
     */
    public ItemsCallback formulaListener;
    // views
    public TextView
            unknownLabel,
            answerText,
            length1Label, length2Label;
    /**
     * length1Layout holds the perimeter input and length2Layout the side input; only the row for
     * the known value is visible in each mode.
     */
    public LinearLayout
            length1Layout, length2Layout;
    public ImageButton
            equationButton,
            copyButton;
    public TextInputEditText
            length1Input,
            length2Input;
    public TextInputLayout
            length1InputLayout,
            length2InputLayout;
    public Spinner
            length1Spinner, length2Spinner,
            answerSpinner;
    public Button
            calcButton;
    // calculator
    public ExtraCalculatorF calculator;
    // data
    public Double
            firstValue, secondValue,
            resultValue;
    public String
            unitSymbol;
    /**
     * Rebuilt by updateLayoutForMode for the unknown's unit list and installed on answerSpinner.
     */
    public SpinnerAdapter unitsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The casts below need the host to be a FormulaActivity; any other host fails with a
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_square));
        ((FormulaActivity)hostContext).headerImage.setImageResource(R.drawable.img_f1d_square_perimeter_by_side_p);
        calculator = new ExtraCalculatorF(hostContext);
        // The layout is applied before clearInputs so answerSpinner already has this mode's
        // adapter when clearInputs selects position 3 on it.
        updateLayoutForMode();
        clearInputs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback or attaching fails with a RuntimeException, so
        // formulaListener is never null afterwards.
        if(context instanceof ItemsCallback)
            formulaListener = (ItemsCallback) context;
        else
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's menu callbacks below would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_f1d_square_perimeter_by_side, container, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length1InputLayout = view.findViewById(R.id.til_length_1);
        length2InputLayout = view.findViewById(R.id.til_length_2);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled here; returning false for other items lets other handlers
        // take them.
        if (item.getItemId() == R.id.action_erase) {
            clearInputs();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The length1 row gets the perimeter symbol and hint and the length2 row gets the side
        // ones, matching slots 0 and 1 of the arrays.
        ViewUtils.setText(getResources(), symbolIds[0], length1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length2Label);
        ViewUtils.setHint(getResources(), labelIds[0], length1InputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length2InputLayout);
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        // The fragment listens to all three spinners, so changing the input unit or the answer
        // unit both lead to onItemSelected.
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both inputs share this watcher, so identity against each field's Editable decides which
        // row reacts. When a field is emptied, its errors are cleared and any shown answer goes
        // back to the dash with resultValue set to 0.0.
        if (s.length() <= 0) {
            if (s == length1Input.getEditableText())
                length1InputLayout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2InputLayout.requestFocus();
            clearErrors();
            if(!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == length1Input.getEditableText())
                length1InputLayout.setError(getErrorMessage(2));
            else if (s == length2Input.getEditableText())
                length2InputLayout.setError(getErrorMessage(2));
        } else
            clearErrors();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change recomputes at once when isAllButOneFilled accepts the two inputs;
        // otherwise the answer is reset to the dash.
        if (isAllButOneFilled(new EditText[] {length2Input, length1Input}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Example for mode 0: a side of 5 in unit index 3 stays 5, firstValue becomes 20 and is then
     * converted to the answer unit. For mode 1, a perimeter of 12 gives secondValue 3. On a parse
     * failure the message goes to the input's layout and the dash is shown. resultValue keeps its
     * earlier value, which the copy button still reads.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    secondValue = UnitConverter.parseInput(hostContext, length2Input);
                    secondValue = UnitConverter.convertLength(secondValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    length2InputLayout.setError(exception.getMessage()); length2InputLayout.requestFocus(); showKeyboard(hostContext, length2InputLayout);
                    showResult(null);
                    return;
                }
                // perimeter = 4 * side
                firstValue = secondValue * 4.0;
                // Values are computed in unit index 3 and only converted to the selected answer
                // unit at the end, so any pair of units works.
                resultValue = UnitConverter.convertLength(firstValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            case 1:
                try {
                    firstValue = UnitConverter.parseInput(hostContext, length1Input);
                    firstValue = UnitConverter.convertLength(firstValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    length1InputLayout.setError(exception.getMessage()); length1InputLayout.requestFocus(); showKeyboard(hostContext, length1InputLayout);
                    showResult(null);
                    return;
                }
                // side = perimeter / 4
                secondValue = firstValue * 0.25;
                resultValue = UnitConverter.convertLength(secondValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
        }
    }

    /**
     * Turning error display off after nulling the text also removes the error area from each
     * layout.
     */
    public final void clearErrors() {
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Values, units and text are reset together. Setting empty text goes through afterTextChanged,
     * and focus is then moved to the row that is visible in the current mode.
     */
    public final void clearInputs() {
        firstValue = secondValue = resultValue = 0.0;
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        if(mode == 0)
            length2Input.requestFocus();
        else
            length1Input.requestFocus();
    }

    @Override
    public void onIndexSelected(int index) {
        // Index 0 selects perimeter and 1 selects side. Any other index matches no case in
        // updateLayoutForMode or calculate, so the rows stay as they were and calculate does
        // nothing.
        this.mode = index;
        updateLayoutForMode();
        clearInputs();
    }

    @Override
    public void onClick(View view) {
        // For each button the action runs from its press animation's end callback, as the comment
        // on the first case explains.
        switch (view.getId()) {
            case R.id.btn_calc:
                // Each action runs only when the listener passed to ViewEffects.press reports the end of its
                // animation, not at the moment of the click.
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
                        Resources resources = hostContext.getResources();
                        // One tag is built per mode, pairing that mode's image with its label, and
                        // the host receives both.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for(int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The copy helper is given answerText and the stored resultValue, which
                        // can be 0.0 after a reset.
                        copyResultIfValid(hostContext, answerText, resultValue);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the visible row's input has the Done action set, so pressing Done there triggers
        // the calculation.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * Swaps the equation image, the unknown's label and symbol, and the unit list, and shows only
     * the known value's row. The Done action is given to that row's input so onEditorAction fires
     * from it.
     */
    public final void updateLayoutForMode() {
        Resources resources = hostContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);
                unitsAdapter = createUnitAdapter(unitArrayIds[0]);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);
                unitsAdapter = createUnitAdapter(unitArrayIds[1]);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.requestFocus();
                break;
        }
        // The answer spinner's adapter is replaced after the switch so it lists the unknown's
        // units; the equation image then spins as a visual cue.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A non-null result is formatted through saveFormulaResult with the unknown's symbol and the
     * selected answer unit. Showing it also hides the keyboard, collapses the host's app bar and
     * clears input errors. A null result shows only the dash.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result.doubleValue())));
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }
}
