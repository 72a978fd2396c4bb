/*
 * Lets the user work out a regular pentagon's perimeter from its side (mode 0) or its side from
 * its perimeter (mode 1), with a unit chosen for each input and for the answer. onCreateView binds
 * the widgets, onViewCreated sets labels, unit adapters and listeners, and onActivityCreated sets
 * the header, then calls updateForMode and reset. The mode field picks the visible input row and
 * the entry used from each parallel id array, and the host changes it through onIndexSelected. The
 * calc button, the keyboard's done key and any spinner change all lead to calculate, which stores
 * values in the Double fields and hands the answer to showResult.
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
import app.geometry.solver.WedgeCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Shows the regular pentagon perimeter by side formula view and does the calculations.
 */
public class PentagonPerimeterBySideFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // Strings.
    public String symbol;

    // Modes.
    public int mode = 0;

    // Ids.
    public final int[] drawableIds = new int[] {
            R.drawable.img_f1d_calc_pentagon_perimeter_by_side_p,
            R.drawable.img_f1d_calc_pentagon_perimeter_by_side_l
    };

    /**
     * Same order as drawableIds: index 0 is the perimeter and index 1 the side, so each mode value
     * selects its own title, symbol and unit array.
     */
    public final int[] titleStringIds = new int[] {
            R.string.var_length_perimeter,
            R.string.var_length_side
    };

    public final int[] symbolStringIds = new int[] {
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_l_big
    };

    public final int[] unitArrayIds = new int[] {
            R.array.units_length,
            R.array.units_length
    };

    // Widgets.
    public ImageButton equationButton, copyButton;
    public TextView unknownTextView, answerTextView;
    /**
     * The length1 widgets hold the perimeter, read in mode 1, and the length2 widgets hold the
     * side, read in mode 0, matching indexes 0 and 1 of the arrays.
     */
    public TextView length1TextView, length2TextView;
    public LinearLayout length1Layout, length2Layout;
    public TextInputEditText length1Input, length2Input;
    public TextInputLayout length1InputLayout, length2InputLayout;
    public Spinner length1Spinner, length2Spinner, answerSpinner;
    public Button calcButton;

    // Adapters.
    public SpinnerAdapter adapter;

    // Other objects.
    public ItemsCallback listener;
    public WedgeCalc calculator;
    /**
     * Set in onAttach and cast to FormulaActivity in several methods, so the host must be that
     * activity as well as an ItemsCallback.
     */
    public Context hostContext;

    // Values.
    public Double length1Value, length2Value;
    /**
     * Kept in the unit chosen in answerSpinner, after conversion, and read again when the result
     * is copied.
     */
    public Double answerValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the erase action would never reach reset.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View v = inflater.inflate(R.layout.fragment_f1d_pentagon_perimeter_by_side, container, false);

        // Images
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        // TextViews.
        unknownTextView = v.findViewById(R.id.txv_unknown);
        answerTextView = v.findViewById(R.id.txv_answer);
        length1TextView = v.findViewById(R.id.txv_length_1);
        length2TextView = v.findViewById(R.id.txv_length_2);

        // Layouts.
        length1Layout = v.findViewById(R.id.lnl_length_1);
        length2Layout = v.findViewById(R.id.lnl_length_2);

        // Input Edit Text.
        length1Input = v.findViewById(R.id.tie_length_1);
        length2Input = v.findViewById(R.id.tie_length_2);

        // Input Text Layout
        length1InputLayout = v.findViewById(R.id.til_length_1);
        length2InputLayout = v.findViewById(R.id.til_length_2);

        // Spinners.
        length1Spinner = v.findViewById(R.id.spn_length_1);
        length2Spinner = v.findViewById(R.id.spn_length_2);
        answerSpinner = v.findViewById(R.id.spn_answer);

        // Buttons.
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set the labels.
        ViewUtils.setText(getResources(), symbolStringIds[0], length1TextView);
        ViewUtils.setText(getResources(), symbolStringIds[1], length2TextView);

        // Set the titles.
        ViewUtils.setHint(getResources(), titleStringIds[0], length1InputLayout);
        ViewUtils.setHint(getResources(), titleStringIds[1], length2InputLayout);

        // Set the adapters.
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // The answer spinner gets no adapter here, because its units depend on the mode;
        // updateForMode supplies it.
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        // Set onClick events.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Set OnEditorAction events.
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        // Set TextWatchers for changing events.
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        // Set the Spinner selections' listeners.
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner's listener is attached before it has an adapter; the adapter arrives
        // later in onActivityCreated.
        answerSpinner.setOnItemSelectedListener(this);

        // Button.
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback because the equation button sends the formula list
        // through it; any other host fails at attach time.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
        listener = (ItemsCallback) context;
        hostContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fix the titles of the activity and change the header image.
        String title = getResources().getString(R.string.geometry_pentagon_regular);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_pentagon_perimeter_by_side_p);

        // Set the calculator.
        calculator = new WedgeCalc(hostContext);

        // Update and reset the fragment.
        updateForMode();
        // updateForMode runs first so the answer spinner already has its adapter when reset
        // selects index 3 on it, and reset then focuses the field that is visible in this mode.
        reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        switch (item.getItemId()) {
            case R.id.action_erase:

                // Reset everything.
                reset();
                return true;

            default:
                // Returning false leaves items other than erase to be handled elsewhere.
                return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only modes 0 and 1 have a case; for any other value the views are left as they were, and the
     * answer spinner is given whichever adapter was last built.
     */
    public final void updateForMode() {
        Resources res = hostContext.getResources();

        switch (mode) {
            case 0: // P = (...)
                equationButton.setImageResource(drawableIds[mode]);
                unknownTextView.setText(res.getString(titleStringIds[mode]));
                symbol = res.getString(symbolStringIds[mode]);
                // A fresh adapter is built from the unknown's unit array, so the answer's unit
                // list follows the quantity being solved for.
                adapter = createUnitAdapter(unitArrayIds[mode]);

                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);

                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Only the visible field gets IME_ACTION_DONE, so only its done key reaches
                // onEditorAction and starts a calculation.
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Set the focus.
                length2Input.requestFocus();
                break;
            case 1: // L = (...)
                equationButton.setImageResource(drawableIds[mode]);
                unknownTextView.setText(res.getString(titleStringIds[mode]));
                symbol = res.getString(symbolStringIds[mode]);
                adapter = createUnitAdapter(unitArrayIds[mode]);

                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);

                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                // Set the focus.
                length1Input.requestFocus();
                break;
        }

        answerSpinner.setAdapter(adapter);
        ViewEffects.spin(equationButton, null);
    }

    // Inputs are converted to the unit at index 3, calculated there and converted to the answer's unit.
    public final void calculate() {
        // Each case parses the visible input, converts it to the unit at index 3, applies the
        // formula and converts back to the answer spinner's unit.
        switch (mode) {
            case 0: // P = (...)

                try {
                    length2Value = UnitConverter.parseInput(hostContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    // The exception's message is shown on the field and focus and the keyboard
                    // return to it so the user can correct the input.
                    length2InputLayout.setError(e.getMessage());
                    length2InputLayout.requestFocus();
                    showKeyboard(hostContext, length2InputLayout);
                    showResult(null);
                    // Leaving the switch here skips the formula, so the answer stays at "-" and
                    // answerValue keeps its previous value.
                    break;
                }

                // The perimeter is five sides: a side of 2 in the unit at index 3 gives 10, which
                // is then converted to the answer unit.
                length1Value = length2Value * 5;
                answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1: // L = (...)
                try {
                    length1Value = UnitConverter.parseInput(hostContext, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    length1InputLayout.setError(e.getMessage());
                    length1InputLayout.requestFocus();
                    showKeyboard(hostContext, length1InputLayout);
                    showResult(null);
                    break;
                }

                // The side is a fifth of the perimeter: a perimeter of 15 gives 3, then converted
                // to the answer unit.
                length2Value = length1Value / 5;
                answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
        }
    }

    /**
     * Clears all values, inputs, errors and the answer, and sets each spinner back to index 3, the
     * same unit calculate works in.
     */
    public final void reset() {
        length1Value = 0.0;
        length2Value = 0.0;
        answerValue = 0.0;

        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Emptying the inputs also fires afterTextChanged with empty text, which clears errors and
        // moves focus to the emptied field.
        length1Input.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();

        (mode == 0 ? length2Input : length1Input).requestFocus();
    }

    /**
     * A non-null result is formatted with the mode's symbol and the answer spinner's unit, shown
     * as HTML, and the app bar is collapsed to show it; null only sets the answer to "-".
     */
    public final void showResult(Double result) {
        if (result != null) {
            String solution = saveFormulaResult(symbol, getSpinnerValue(answerSpinner), result);
            answerTextView.setText(Html.fromHtml(solution));
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerTextView.setText("-");
        }
    }

    public final void clearErrors() {
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length1InputLayout.setErrorEnabled(false);
        // After the error text is removed, turning error display off also removes the space the
        // layout reserves for it.
        length2InputLayout.setErrorEnabled(false);
    }

    @Override
    public void onIndexSelected(int index) {
        // Called by the host with the position chosen from the list built in onClick; positions
        // follow drawableIds, so the index is the new mode.
        mode = index;
        updateForMode();
        reset();
    }

    @Override
    public void onClick(View v) {
        View view;

        switch (v.getId()) {
            case R.id.imb_equation:
                view = equationButton;
                // Each button's action runs only when its press animation ends, so the work is
                // delayed until the animation finishes.
                ViewEffects.press(view, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Show the list of formulas.
                        Resources res = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // One Tag per mode in index order, so the position the user picks maps
                        // directly back to a mode value.
                        for (int i = 0; i < drawableIds.length; i++) {
                            tags.add(new Tag(drawableIds[i], res.getString(titleStringIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.imb_copy:
                view = copyButton;
                ViewEffects.press(view, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // answerValue is passed together with the shown text, so copyResultIfValid
                        // can judge whether there is a result to copy.
                        copyResultIfValid(hostContext, answerTextView, answerValue);
                    }
                });
                break;
            case R.id.btn_calc:
                view = calcButton;
                ViewEffects.press(view, new AnimatorListenerAdapter() {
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
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The hidden field has IME_ACTION_NONE, so in practice this is the visible field's done
        // key; other actions return false and keep default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A change in any unit spinner recalculates at once when the input check passes, so the
        // shown answer follows the new unit; otherwise the answer goes back to "-".
        if (isAllButOneFilled(new EditText[]{length2Input, length1Input})) {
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // Text at or past the maximum length gets error code 2; comparing the Editable
            // instances tells which field was edited.
            if (s.length() >= getTieMaxLength()) {
                if (s == length1Input.getEditableText()) length1InputLayout.setError(getErrorMessage(2));
                else if (s == length2Input.getEditableText()) length2InputLayout.setError(getErrorMessage(2));
            } else {
                // Shorter non-empty text clears the errors on both fields, not just the edited
                // one.
                clearErrors();
            }
        } else {
            // Emptying a field returns focus to that field's layout.
            if (s == length1Input.getEditableText()) length1InputLayout.requestFocus();
            else if (s == length2Input.getEditableText()) length2InputLayout.requestFocus();

            clearErrors();

            // The answer is cleared only when it shows a result, that is, it is not empty and not
            // "-", and answerValue is zeroed so the old number is not kept with it.
            if (!ViewUtils.isEmpty(answerTextView) && !answerTextView.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }
        }
    }

}
