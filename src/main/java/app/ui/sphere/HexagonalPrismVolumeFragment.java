/*
 * Solves a regular hexagonal prism for one of volume, edge length or height, given the other two,
 * with the mode field choosing which one is unknown. The lifecycle builds it up in order: onAttach
 * keeps the host and its ItemsCallback, and onCreateView binds every view into fields.
 * onViewCreated then fills symbols, hints, unit adapters and listeners, and onActivityCreated sets
 * the toolbar, creates the calculator and runs configureMode then reset. Each calculation parses
 * the two visible inputs, converts them to unit index 3, applies V = (3·√3/2)·L²·h or one of its
 * inverses, and converts the result out to the answer spinner's unit for showResult. The Double
 * fields volume, length1, length2 and answer are shared state: every calculation overwrites them
 * and reset zeroes them.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.ConeFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, keyboard actions, spinner changes, text edits and
 * mode changes from the host, so every callback below works on the same field set.
 */
@SuppressWarnings("deprecation")
public class HexagonalPrismVolumeFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * IMAGE_IDS, LABEL_IDS and SYMBOL_IDS are parallel arrays indexed the same way as mode: 0 is
     * volume, 1 is edge, 2 is height. configureMode and the equation picker both rely on that
     * alignment.
     */
    public final int[] IMAGE_IDS = {
            R.drawable.img_f3d_calc_prism_hexagonal_volume_by_edge_v,
            R.drawable.img_f3d_calc_prism_hexagonal_volume_by_edge_l,
            R.drawable.img_f3d_calc_prism_hexagonal_volume_by_edge_h};

    public final int[] LABEL_IDS = {
            R.string.var_volume, R.string.var_length_edge, R.string.var_length_height};

    public final int[] SYMBOL_IDS = {
            R.string.var_volume_symbol_v_big, R.string.var_length_symbol_l_big,
            R.string.var_length_symbol_h_small};

    /**
     * Index 0 takes the volume unit list and indexes 1 and 2 take the length list. configureMode
     * uses the mode as the index here to pick the answer spinner's units.
     */
    public final int[] UNIT_ARRAY_IDS = {
            R.array.units_volume, R.array.units_length, R.array.units_length};

    /**
     * hostContext is cast to FormulaActivity in several places, so the host must be that activity
     * as well as an ItemsCallback.
     */
    public Context hostContext;

    /**
     * calculator is used here only to fetch the division-by-zero error text.
     */
    public ConeFormulas calculator;
    public ItemsCallback formulaChoiceListener;

    /**
     * unitAdapter is rebuilt on every mode change and is the only adapter given to answerSpinner.
     */
    public SpinnerAdapter unitAdapter;

    public TextView volume1Text, length1Text, length2Text;

    public LinearLayout volume1Layout, length1Layout, length2Layout;

    public TextInputEditText volume1Input, length1Input, length2Input;

    public TextInputLayout volume1InputLayout, length1InputLayout, length2InputLayout;

    public Spinner volume1Spinner, length1Spinner, length2Spinner, answerSpinner;
    public TextView unknownLabel, answerText;
    public ImageButton equationButton, copyButton;
    public Button calcButton;

    public String unknownSymbol;

    /**
     * These are boxed values. reset sets all four to 0d, and answer is also handed to
     * copyResultIfValid.
     */
    public Double volume, length1, length2, answer;

    /**
     * Mode values outside 0 to 2 match no branch, so configureMode reuses the previous unitAdapter
     * and calculate does nothing.
     */
    public int mode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without ItemsCallback fails right at attach instead of later, when the equation
        // button is pressed.
        if (context instanceof ItemsCallback)
            formulaChoiceListener = (ItemsCallback) context;
        else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");

        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the erase action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every later method assumes these fields have been bound here, so none of them may run
        // before onCreateView.
        View v = inflater.inflate(R.layout.fragment_f3d_prism_hexagonal_volume_by_edge, container, false);

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerText = v.findViewById(R.id.txv_answer);

        volume1Text = v.findViewById(R.id.txv_volume_1);
        length1Text = v.findViewById(R.id.txv_length_1);
        length2Text = v.findViewById(R.id.txv_length_2);

        volume1Layout = v.findViewById(R.id.lnl_volume_1);
        length1Layout = v.findViewById(R.id.lnl_length_1);
        length2Layout = v.findViewById(R.id.lnl_length_2);

        volume1Input = v.findViewById(R.id.tie_volume_1);
        length1Input = v.findViewById(R.id.tie_length_1);
        length2Input = v.findViewById(R.id.tie_length_2);

        volume1InputLayout = v.findViewById(R.id.til_volume_1);
        length1InputLayout = v.findViewById(R.id.til_length_1);
        length2InputLayout = v.findViewById(R.id.til_length_2);

        volume1Spinner = v.findViewById(R.id.spn_volume_1);
        length1Spinner = v.findViewById(R.id.spn_length_1);
        length2Spinner = v.findViewById(R.id.spn_length_2);
        answerSpinner = v.findViewById(R.id.spn_answer);

        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The per-field setup indexes the arrays by field, not by mode, so each field keeps its
        // own symbol, hint and unit list whichever mode is active.
        volume1Text.setText(getResources().getString(SYMBOL_IDS[0]));
        length1Text.setText(getResources().getString(SYMBOL_IDS[1]));
        length2Text.setText(getResources().getString(SYMBOL_IDS[2]));

        volume1InputLayout.setHint(getResources().getString(LABEL_IDS[0]));
        length1InputLayout.setHint(getResources().getString(LABEL_IDS[1]));
        length2InputLayout.setHint(getResources().getString(LABEL_IDS[2]));

        volume1Spinner.setAdapter(createUnitAdapter(UNIT_ARRAY_IDS[0]));
        length1Spinner.setAdapter(createUnitAdapter(UNIT_ARRAY_IDS[1]));
        length2Spinner.setAdapter(createUnitAdapter(UNIT_ARRAY_IDS[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volume1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        volume1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        volume1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // answerSpinner is included so that changing the output unit also recalculates or blanks
        // the answer.
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These casts and the calculator construction need the host captured in onAttach.
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) hostContext)
                .collapsingToolbar
                .setTitle(getResources().getString(R.string.geometry_prism_hexagonal_regular));

        ((FormulaActivity) hostContext)
                .headerImage
                .setImageResource(R.drawable.img_f3d_prism_hexagonal_volume_by_edge_v);

        calculator = new ConeFormulas(hostContext);

        // configureMode must run before reset so answerSpinner already has the mode's adapter when
        // reset selects position 3 on it.
        configureMode();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Erase returns true to consume the item; any other item returns false and is left to
        // other handlers.
        if (itemId == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The array holds all three inputs, visible or not. calculate runs only when
        // isAllButOneFilled accepts them; otherwise the answer shows "-".
        EditText[] tieArray = {length1Input, length2Input, volume1Input};

        if (isAllButOneFilled(tieArray)) calculate();
        else showResult(null);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The edited field is found by comparing the Editable's identity with each input's
        // getEditableText, not by comparing content.
        if (s.length() <= 0) {

            if (s == volume1Input.getEditableText()) {
                volume1InputLayout.setError(getErrorMessage(2));
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.setError(getErrorMessage(2));
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.setError(getErrorMessage(2));
            }

            clearErrors();

            // After a field is emptied, a result still on screen is replaced with "-" and answer
            // is zeroed, so a figure from old inputs cannot stay visible or be copied.
            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                answer = 0d;
                showResult(null);
            }

        } else {

            // Text at or beyond getTieMaxLength puts error message 2 on the matching layout only;
            // shorter text clears the errors on all three layouts.
            if (s.length() >= getTieMaxLength()) {
                if (s == volume1Input.getEditableText()) {
                    volume1InputLayout.setError(getErrorMessage(2));
                } else if (s == length1Input.getEditableText()) {
                    length1InputLayout.setError(getErrorMessage(2));
                } else if (s == length2Input.getEditableText()) {
                    length2InputLayout.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onIndexSelected(int position) {

        // A mode picked from the host reconfigures the visible fields, then wipes the inputs and
        // the result so values from the previous mode don't carry over.
        this.mode = position;
        configureMode();
        reset();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_calc:
                // Each button's action is deferred to onAnimationEnd, so it runs only after
                // ViewEffects.press finishes its animation.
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
                        // Both the shown text and the numeric answer are passed, so the copy step
                        // can check either one.
                        copyResultIfValid(hostContext, answerText, answer);
                    }
                });
                break;

            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = hostContext.getResources();

                        // One Tag is built per formula image with its label, in the same order as
                        // the mode numbers, and the list is handed to the host.
                        ArrayList<Tag> items = new ArrayList<>();
                        Tag tag;
                        for (int i = 0; i < IMAGE_IDS.length; i++) {
                            tag = new Tag(IMAGE_IDS[i], resources.getString(LABEL_IDS[i]));
                            items.add(tag);
                        }

                        formulaChoiceListener.onItemsChanged(items);
                    }
                });
                break;

        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Done runs calculate. Other actions return false so default handling, such as Next moving
        // focus, still takes place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            handled = true;
        }

        return handled;
    }

    /**
     * The input row for the unknown is hidden, and IME options are set so Next moves through the
     * two visible fields and Done on the last one triggers calculate. The hidden field gets
     * IME_ACTION_NONE. For example, in mode 1 volume is Next, height is Done and edge is hidden.
     */
    public final void configureMode() {
        Resources resources = hostContext.getResources();

        if (mode == 0) {
            equationButton.setImageResource(IMAGE_IDS[0]);
            unknownLabel.setText(resources.getString(LABEL_IDS[0]));
            unknownSymbol = resources.getString(SYMBOL_IDS[0]);

            unitAdapter = createUnitAdapter(UNIT_ARRAY_IDS[0]);

            volume1Layout.setVisibility(View.GONE);
            length1Layout.setVisibility(View.VISIBLE);
            length2Layout.setVisibility(View.VISIBLE);

            volume1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
            length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

            length1Input.requestFocus();
        } else if (mode == 1) {
            equationButton.setImageResource(IMAGE_IDS[1]);
            unknownLabel.setText(resources.getString(LABEL_IDS[1]));
            unknownSymbol = resources.getString(SYMBOL_IDS[1]);

            unitAdapter = createUnitAdapter(UNIT_ARRAY_IDS[1]);

            volume1Layout.setVisibility(View.VISIBLE);
            length1Layout.setVisibility(View.GONE);
            length2Layout.setVisibility(View.VISIBLE);

            volume1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
            length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

            volume1Input.requestFocus();
        } else if (mode == 2) {
            equationButton.setImageResource(IMAGE_IDS[2]);
            unknownLabel.setText(resources.getString(LABEL_IDS[2]));
            unknownSymbol = resources.getString(SYMBOL_IDS[2]);

            unitAdapter = createUnitAdapter(UNIT_ARRAY_IDS[2]);

            volume1Layout.setVisibility(View.VISIBLE);
            length1Layout.setVisibility(View.VISIBLE);
            length2Layout.setVisibility(View.GONE);

            volume1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

            volume1Input.requestFocus();
        }

        // The answer spinner always lists the unknown's units, volume in mode 0 and length in
        // modes 1 and 2.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Calling setErrorEnabled(false) after setError(null) removes the error area as well as the
     * message.
     */
    public final void clearErrors() {

        volume1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);

        volume1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Each branch parses its two visible inputs in screen order. The first parse failure puts the
     * exception message on that field and returns before the formula runs, leaving answer
     * unchanged.
     */
    public final void calculate() {

        if (mode == 0) {
            try {
                length1 = UnitConverter.parseInput(hostContext, length1Input);
                // Inputs are converted from the spinner's unit to unit index 3, and results are
                // converted from index 3 to the answer spinner's unit, so the formulas always work
                // in one shared unit.
                length1 = UnitConverter.convertLength(length1, length1Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, length1InputLayout, x.getMessage());
                return;
            }

            try {
                length2 = UnitConverter.parseInput(hostContext, length2Input);
                length2 = UnitConverter.convertLength(length2, length2Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, length2InputLayout, x.getMessage());
                return;
            }

            // V = (3·√3 / 2)·L²·h
            volume = Math.sqrt(3.0) * 3.0 * length1 * length1 * length2 / 2.0;
            // Worked example: L = 2 and h = 3 give V = √3·3·2·2·3/2 = 18·√3 ≈ 31.18 before the
            // answer unit conversion.
            answer = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition());

            showResult(answer);
        } else if (mode == 1) {
            try {
                volume = UnitConverter.parseInput(hostContext, volume1Input);
                volume = UnitConverter.convertVolume(volume, volume1Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, volume1InputLayout, x.getMessage());
                return;
            }

            try {
                length2 = UnitConverter.parseInput(hostContext, length2Input);
                length2 = UnitConverter.convertLength(length2, length2Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, length2InputLayout, x.getMessage());
                return;
            }

            try {
                // Double division by zero yields Infinity or NaN instead of throwing, so a zero
                // height is rejected explicitly and the message is shown on the height field.
                if (length2 == 0d) {
                    throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                }
                // L = √(2·√3·V / (9·h))
                length1 = Math.sqrt(Math.sqrt(3.0) * (volume * 2.0) / (length2 * 9.0));
                // Worked example: V ≈ 31.18 and h = 3 give L = √(√3·62.35/27) = √4 = 2, which
                // inverts the mode 0 example.
                answer = UnitConverter.convertLength(length1, 3, answerSpinner.getSelectedItemPosition());
            } catch (ArithmeticException x) {
                showInputError(hostContext, length2InputLayout, x.getMessage());
                return;
            }

            showResult(answer);
        } else if (mode == 2) {
            try {
                volume = UnitConverter.parseInput(hostContext, volume1Input);
                volume = UnitConverter.convertVolume(volume, volume1Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, volume1InputLayout, x.getMessage());
                return;
            }

            try {
                length1 = UnitConverter.parseInput(hostContext, length1Input);
                length1 = UnitConverter.convertLength(length1, length1Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException x) {
                showInputError(hostContext, length1InputLayout, x.getMessage());
                return;
            }

            try {
                // Only a zero edge is guarded here, for the same reason as the height check, and
                // the message is shown on the edge field.
                if (length1 == 0d) {
                    throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                }
                // h = 2·√3·V / (9·L²)
                length2 = Math.sqrt(3.0) * (volume * 2.0) / (9.0 * length1 * length1);
                // Worked example: V ≈ 31.18 and L = 2 give h = √3·62.35/36 ≈ 3.
                answer = UnitConverter.convertLength(length2, 3, answerSpinner.getSelectedItemPosition());
            } catch (ArithmeticException x) {
                showInputError(hostContext, length1InputLayout, x.getMessage());
                return;
            }

            showResult(answer);
        }

    }

    /**
     * A null answer only puts "-" in the result text. A value is formatted by saveFormulaResult
     * with the unknown's symbol and the answer unit as HTML, then the keyboard is hidden, the app
     * bar is collapsed and the errors are cleared.
     */
    public final void showResult(Double answer) {

        if (answer != null) {
            String r = saveFormulaResult(unknownSymbol, getSpinnerValue(answerSpinner), answer);
            answerText.setText(Html.fromHtml(r));
            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }

    }

    /**
     * This is called from calculate's error paths: it focuses the bad field and opens the keyboard
     * there, and it always blanks the result.
     */
    public final void showInputError(Context context, TextInputLayout layout, String msg) {
        layout.setError(msg);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    public final void reset() {

        // Zeroing these leaves no result from an earlier mode for copyResultIfValid to use.
        volume = length1 = length2 = answer = 0d;

        // Position 3 is the same index calculate uses as its working unit, so with default
        // selections both conversions go from index 3 to index 3.
        volume1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        volume1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");

        // The result is blanked before the errors are cleared, so the fragment ends with no result
        // and no error on any field.
        showResult(null);
        clearErrors();

        // Focus goes to the first visible input: volume is hidden in mode 0, so edge gets focus
        // there, and volume is first in every other mode.
        if (mode == 0) length1Input.requestFocus();
        else volume1Input.requestFocus();

    }

}
