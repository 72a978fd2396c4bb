/*
 * Solves a rhombus for one of three lengths (perimeter, bigger diagonal or smaller diagonal) from
 * the other two, each entered with its own length unit. The variant field picks the unknown.
 * updateVariantLayout hides that length's input row and relabels the answer. calculate reads the
 * two visible inputs, converts them to the unit at spinner position 3, applies the rhombus
 * relation and converts the result to the answer spinner's unit. Unit changes, the Done key and
 * the calculate button lead to calculate, while text edits only clear the result or mark overlong
 * input; all of these share the answer and value fields. The host must implement ItemsCallback and
 * be a FormulaActivity, and onActivityCreated must run after the views are bound because it
 * applies the layout and resets the inputs.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorA;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, spinner selections and text changes, so
 * each callback tells its sources apart by view id or by comparing the edited text with each
 * input's editable.
 */
public class RhombusPerimeterFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    public ExtraCalculatorA calculator;
    public Context context;
    public ItemsCallback formulaChoiceListener;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    public Spinner answerUnitSpinner;
    public SpinnerAdapter unitAdapter;
    public Button calcButton;

    public LinearLayout length1Row;
    public LinearLayout length2Row;
    public LinearLayout length3Row;

    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;
    public TextInputLayout length3Layout;
    public TextView length1Label;
    public TextView length2Label;
    public TextView length3Label;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputEditText length3Input;
    public Spinner length1UnitSpinner;
    public Spinner length2UnitSpinner;
    public Spinner length3UnitSpinner;

    /**
     * Index of the unknown length: 0 is the perimeter, 1 the bigger diagonal and 2 the smaller
     * diagonal. It indexes the resource arrays below and selects the branch in calculate and
     * updateVariantLayout.
     */
    public int variant = 0;
    /**
     * answer is in the answer spinner's unit, while value1, value2 and value3 hold perimeter,
     * bigger diagonal and smaller diagonal in the unit at position 3, matching input rows 1, 2 and
     * 3.
     */
    public Double answer;
    public Double value1;
    public Double value2;
    public Double value3;
    public String unknownSymbol;


    /**
     * Each array is indexed by variant and by input row alike, so entry 0 belongs to the
     * perimeter, 1 to the bigger diagonal and 2 to the smaller one; all three rows share one unit
     * list.
     */
    public final int[] diagramIds = {R.drawable.img_f1d_calc_rhombus_perimeter_by_diagonal_p, R.drawable.img_f1d_calc_rhombus_perimeter_by_diagonal_d_big, R.drawable.img_f1d_calc_rhombus_perimeter_by_diagonal_d_small};
    public final int[] labelIds = {R.string.var_length_perimeter, R.string.var_length_diagonal_bigger, R.string.var_length_diagonal_smaller};
    public final int[] symbolIds = {R.string.var_length_symbol_p_big, R.string.var_length_symbol_d_big, R.string.var_length_symbol_d_small};
    public final int[] unitIds = {R.array.units_length, R.array.units_length, R.array.units_length};


    /* --------------------------------------- Android methods --------------------------------- */

    @Override
    public void onAttach(@NonNull Context context) {
        // The context is kept only if it implements ItemsCallback, otherwise attaching fails with
        // a RuntimeException. Later casts to FormulaActivity also require this same host to be
        // that activity.
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            this.context = context;
        } else
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the erase action would not appear.
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views here; adapters, labels and listeners are set in onViewCreated, and
        // variant-dependent state is set in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_f1d_rhombus_perimeter_by_diagonal, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        length3Label = rootView.findViewById(R.id.txv_length_3);
        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);
        length3Row = rootView.findViewById(R.id.lnl_length_3);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        length3Input = rootView.findViewById(R.id.tie_length_3);
        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);
        length3Layout = rootView.findViewById(R.id.til_length_3);
        length1UnitSpinner = rootView.findViewById(R.id.spn_length_1);
        length2UnitSpinner = rootView.findViewById(R.id.spn_length_2);
        length3UnitSpinner = rootView.findViewById(R.id.spn_length_3);
        answerUnitSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and header image go to the host activity, which is cast to FormulaActivity here.
        String title = getResources().getString(R.string.geometry_rhombus);
        ((FormulaActivity) context).collapsingToolbar.setTitle(title);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_rhombus_perimeter_by_diagonal_p);
        // In the shown code the calculator is used only to load error strings for calculate.
        calculator = new ExtraCalculatorA(context);
        // Layout first, then reset: updateVariantLayout installs a fresh answer-unit adapter, and
        // reset then selects the default unit position on it and clears the inputs.
        updateVariantLayout();
        reset();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Labels, hints and unit lists are fixed per row and do not change with the variant; only
        // the answer label is switched in updateVariantLayout. Each row spinner gets its own
        // adapter.
        length1Label.setText(getResources().getString(symbolIds[0]));
        length2Label.setText(getResources().getString(symbolIds[1]));
        length3Label.setText(getResources().getString(symbolIds[2]));

        length1Layout.setHint(getResources().getString(labelIds[0]));
        length2Layout.setHint(getResources().getString(labelIds[1]));
        length3Layout.setHint(getResources().getString(labelIds[2]));

        length1UnitSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        length2UnitSpinner.setAdapter(createUnitAdapter(unitIds[1]));
        length3UnitSpinner.setAdapter(createUnitAdapter(unitIds[2]));

        // The answer spinner receives its adapter in updateVariantLayout, but its selection
        // listener is set here like those of the three row spinners.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        length1UnitSpinner.setOnItemSelectedListener(this);
        length2UnitSpinner.setOnItemSelectedListener(this);
        length3UnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the erase action is handled; returning false for any other item lets the activity
        // or other handlers process it.
        switch (item.getItemId()) {
            case R.id.action_erase:
                reset();
                return true;
            default:
                return false;
        }
    }

    /* --------------------------------------- Listener methods -------------------------------- */

    @Override
    public void onIndexSelected(int index) {
        // An index outside 0 to 2 matches no case in either switch, so rows and labels keep their
        // previous state and calculate does nothing.
        variant = index;
        updateVariantLayout();
        // Resetting after the layout switch keeps inputs and values of the previous variant from
        // carrying over.
        reset();
    }

    @Override
    public void onClick(View v) {
        // Every action runs in onAnimationEnd, so it happens only once the press animation has
        // finished rather than at the tap itself.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Context context = RhombusPerimeterFragment.this.context;
                        Resources resource = context.getResources();
                        // Builds one Tag per variant, pairing each diagram with its label in
                        // variant order, so the listener receives all three choices at once.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < diagramIds.length; i++)
                            tags.add(new Tag(diagramIds[i], resource.getString(labelIds[i])));
                        formulaChoiceListener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // copyResultIfValid receives the last stored answer value together with
                        // the displayed text.
                        copyResultIfValid(context, answerView, answer);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the last visible field of a variant has IME_ACTION_DONE set, so Done there
        // calculates; returning false for other actions such as Next leaves focus movement to the
        // system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // All three inputs are passed, including the row hidden for the current variant, which
        // reset left empty. A unit change on any row or on the answer spinner recomputes when the
        // check passes and otherwise shows the placeholder.
        EditText[] fields = {length1Input, length2Input, length3Input};
        if (isAllButOneFilled(fields))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /* --------------------------------------- Implemented methods ---------------------------- */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying a field moves focus to its layout and drops all errors. When a result is
        // showing, it also zeros answer and restores the placeholder, so a stale result does not
        // stay next to an incomplete input.
        if (s.length() <= 0) {
            if (s == length1Input.getEditableText())
                length1Layout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2Layout.requestFocus();
            else if (s == length3Input.getEditableText())
                length3Layout.requestFocus();
            clearErrors();
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answer = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == length1Input.getEditableText())
                length1Layout.setError(getErrorMessage(2));
            else if (s == length2Input.getEditableText())
                length2Layout.setError(getErrorMessage(2));
            else if (s == length3Input.getEditableText())
                length3Layout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    /* --------------------------------------- Others methods --------------------------------- */

    public final void calculate() {
        // Stays empty unless the caught exception supplies a message.
        String msg = "";
        Exception exception = null;
        TextInputLayout layout;
        // Each case parses the two known inputs in row order, and the first one that fails stops
        // the case and gets the error on its layout. Each value is converted from its row's
        // selected unit to unit position 3, so the formula works on one shared unit.
        switch (variant) {
            case 0:
	    	try {
                    value2 = UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input), length2UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length2Layout;
                    exception = e;
                    // A break inside a catch leaves the whole switch, skipping showResult and
                    // reaching showError with layout and exception set; success paths return
                    // before that point.
                    break;
                }
                try {
                    value3 = UnitConverter.convertLength(UnitConverter.parseInput(context, length3Input), length3UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length3Layout;
                    exception = e;
                    break;
                }
                try {
                    // The bigger diagonal may equal the smaller one but not be below it; a
                    // violation is reported on the bigger-diagonal field.
                    if (value2 < value3)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));
                    // Perimeter from both diagonals: P = 2 * sqrt(D^2 + d^2).
                    value1 = Math.sqrt(value3 * value3 + value2 * value2) * 2.0;
                    // Example: D = 8 and d = 6 give sqrt(36 + 64) = 10, so value1 = 20 in the
                    // shared unit, which is then converted from position 3 to the answer unit.
                    answer = UnitConverter.convertLength(value1, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    layout = length2Layout;
                    exception = e;
                    break;
                }
                showResult(answer);
                return;
            case 1:
		try {
                    value1 = UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input), length1UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length1Layout;
                    exception = e;
                    break;
                }
                try {
                    value3 = UnitConverter.convertLength(UnitConverter.parseInput(context, length3Input), length3UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length3Layout;
                    exception = e;
                    break;
                }
                try {
                    // Bigger diagonal: D = sqrt(P^2 / 4 - d^2).
                    double square = value1 * value1 / 4.0 - value3 * value3;
                    // Example: P = 10 and d = 6 give 25 - 36 = -11, which has no real root, so the
                    // error goes to the perimeter field.
                    if (square < 0.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_root_negative));
                    double root = Math.sqrt(square);
                    // Example: P = 20 and d = 6 give sqrt(100 - 36) = 8, accepted because 8 is not
                    // below 6; P = 20 and d = 10 give root 0, rejected as smaller than d.
                    if (root < value3)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));
                    value2 = root;
                    answer = UnitConverter.convertLength(value2, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // Both range errors of this case appear on the perimeter field, not on the
                    // smaller-diagonal field.
                    layout = length1Layout;
                    exception = e;
                    break;
                }
                showResult(answer);
                return;
            case 2:
		try {
                    value1 = UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input), length1UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length1Layout;
                    exception = e;
                    break;
                }
                try {
                    value2 = UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input), length2UnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length2Layout;
                    exception = e;
                    break;
                }
                try {
                    // Smaller diagonal: d = sqrt(P^2 / 4 - D^2).
                    double square = value1 * value1 / 4.0 - value2 * value2;
                    if (square < 0.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_root_negative));
                    double root = Math.sqrt(square);
                    // Example: P = 20 and D = 8 give sqrt(100 - 64) = 6, which is accepted. P = 20
                    // and D = 6 give root 8, larger than the given bigger diagonal, so it is
                    // rejected.
                    if (value2 < root)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));
                    value3 = root;
                    answer = UnitConverter.convertLength(value3, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // As in case 1, range errors are reported on the perimeter field.
                    layout = length1Layout;
                    exception = e;
                    break;
                }
                showResult(answer);
                return;
            // An unknown variant shows nothing and leaves the previous result on screen.
            default:
                return;
        }
        // The range-error messages come from the calculator's string resources; parse exceptions
        // carry whatever message they were created with.
        if (exception != null) msg = exception.getMessage();
        showError(context, layout, msg);
    }

    public final void updateVariantLayout() {
        // Each case shows the unknown's diagram and label and stores its symbol for showResult. It
        // also hides the unknown's input row and sets IME actions so that Next moves on from the
        // first visible field and Done on the second triggers calculate; the hidden field gets no
        // action.
        Resources resources = context.getResources();
        switch (variant) {
            case 0:
                equationButton.setImageResource(diagramIds[0]);

                // Updates labels.
                unknownLabel.setText(resources.getString(labelIds[0]));
                // Prepares the symbol.
                unknownSymbol = resources.getString(symbolIds[0]);
                // A new adapter is built on every call and installed after the switch, so the
                // answer spinner's selection has to be set again afterwards, which reset does.
                unitAdapter = createUnitAdapter(unitIds[0]);

                // Shows only the rows of the known lengths.
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);

                // Update the IME options.
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Sets the initial focus.
                length2Input.requestFocus();

                break;
            case 1:
                equationButton.setImageResource(diagramIds[1]);

                // Updates labels.
                unknownLabel.setText(resources.getString(labelIds[1]));
                // Prepares the symbol.
                unknownSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitIds[1]);

                // Shows only the rows of the known lengths.
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);

                // Update the IME options.
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Sets the initial focus.
                length1Input.requestFocus();

                break;
            case 2:
                equationButton.setImageResource(diagramIds[2]);

                // Updates labels.
                unknownLabel.setText(resources.getString(labelIds[2]));
                // Prepares the symbol.
                unknownSymbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitIds[2]);

                // Shows only the rows of the known lengths.
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);

                // Update the IME options.
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Sets the initial focus.
                length1Input.requestFocus();

                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        // All numeric state goes back to zero rather than null, so answer is 0.0 right after a
        // reset.
        answer = value1 = value2 = value3 = 0.0;

        // Sets unit spinner default values.
        length1UnitSpinner.setSelection(3);
        length2UnitSpinner.setSelection(3);
        length3UnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Clearing the text fires afterTextChanged for each field, which moves focus to that
        // field's layout and clears errors. The focus request at the end of this method comes
        // after these calls, so it decides the final focus.
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");

        showResult(null);
        clearErrors();

        // Moves the focus to the first visible input.
        if (variant == 0)
            length2Input.requestFocus();
        else
            length1Input.requestFocus();
    }

    public final void showError(Context context, TextInputLayout layout, String msg) {
        // Marks the field, focuses it and raises the keyboard so the value can be corrected, then
        // blanks the answer view with the placeholder; the answer field itself keeps whatever
        // value it had.
        layout.setError(msg);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    public final void clearErrors() {
        // Clears all three layouts at once, whichever field caused the error, and also turns off
        // error display on each of them.
        length1Layout.setError(null);
        length2Layout.setError(null);
        length3Layout.setError(null);

        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
        length3Layout.setErrorEnabled(false);
    }

    public final void showResult(Double result) {
        // A non-null result is formatted into HTML with the current unknown symbol and the answer
        // spinner's selected unit, then rendered into the answer view. The keyboard is then
        // hidden, with length2Input passed as the view, the app bar collapses and errors are
        // cleared. A null result only writes the placeholder.
        if (result != null) {
            String s = saveFormulaResult(unknownSymbol, getSpinnerValue(answerUnitSpinner), result);
            answerView.setText(Html.fromHtml(s));
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }
}
