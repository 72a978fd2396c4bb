/*
 * Kite area calculator screen that solves A = d1·d2/2 for whichever of the area, the bigger
 * diagonal or the smaller diagonal the user picks as the unknown. The mode field selects the
 * unknown; updateForMode hides that input row and sets the equation image, keyboard actions and
 * answer units, and reset clears every field. calculate reads the visible inputs, converts them to
 * the unit at spinner position 3, solves, and converts the answer to the unit chosen in spnAnswer
 * before showResult prints it. onAttach must run first, since most methods use the stored context,
 * which is also cast to FormulaActivity.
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
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.ReciprocalCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class KiteAreaFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set in onAttach and used for resources, parsing, keyboard handling and the FormulaActivity
     * casts, so it must not be read before attachment.
     */
    public Context context;
    public ReciprocalCalc calculator;
    /**
     * Receives the list of formula choices built when the equation image is pressed.
     */
    public ItemsCallback formulaListener;

    /**
     * Index of the unknown: 0 solves the area, 1 the bigger diagonal, 2 the smaller one. It also
     * indexes the four arrays below, so their entries must stay in this order.
     */
    public int mode = 0;

    /**
     * Working values in the unit at spinner position 3, except result, which holds the answer
     * already converted to the unit chosen in spnAnswer.
     */
    public Double a, d1, d2, result;

    //// Layouts ////
    public LinearLayout lnlA1, lnlD1, lnlD2;
    public TextInputEditText tieA1, tieD1, tieD2;
    public TextInputLayout tilA1, tilD1, tilD2;
    public TextView txvA1, txvD1, txvD2, txvUnknown, txvAnswer;
    public Spinner spnA1, spnD1, spnD2, spnAnswer;
    public SpinnerAdapter unitAdapter;
    public ImageButton imbEquation, imbCopy;
    public Button btnCalc;

    /**
     * Equation images, one per mode, in mode order. Each is also sent to the host as a selectable
     * item.
     */
    public final int[] formulas = new int[]{
            R.drawable.img_f2d_calc_kite_area_by_diagonal_a,
            R.drawable.img_f2d_calc_kite_area_by_diagonal_d_long,
            R.drawable.img_f2d_calc_kite_area_by_diagonal_d_short};

    public final int[] formulaTexts = new int[]{
            R.string.var_area,
            R.string.var_length_diagonal_bigger,
            R.string.var_length_diagonal_smaller};

    public final int[] formulaSymbols = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_d_small};

    /**
     * Unit lists per mode: area units for the area, length units for either diagonal. The answer
     * spinner takes the list for the unknown.
     */
    public final int[] unitArrays = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length};

    /**
     * Symbol of the current unknown, put in front of the formatted answer by showResult.
     */
    public String unknownSymbol;

    // Mode:
    // 0 = Area
    // 1 = d1 (Bigger diagonal)
    // 2 = d2 (Smaller diagonal)

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called and the erase action
        // is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_f2d_kite_area_by_diagonal, container, false);

        imbEquation = v.findViewById(R.id.imb_equation);
        imbCopy = v.findViewById(R.id.imb_copy);

        txvUnknown = v.findViewById(R.id.txv_unknown);
        txvAnswer = v.findViewById(R.id.txv_answer);

        txvA1 = v.findViewById(R.id.txv_area_1);
        txvD1 = v.findViewById(R.id.txv_length_1);
        txvD2 = v.findViewById(R.id.txv_length_2);

        lnlA1 = v.findViewById(R.id.lnl_area_1);
        lnlD1 = v.findViewById(R.id.lnl_length_1);
        lnlD2 = v.findViewById(R.id.lnl_length_2);

        tieA1 = v.findViewById(R.id.tie_area_1);
        tieD1 = v.findViewById(R.id.tie_length_1);
        tieD2 = v.findViewById(R.id.tie_length_2);

        tilA1 = v.findViewById(R.id.til_area_1);
        tilD1 = v.findViewById(R.id.til_length_1);
        tilD2 = v.findViewById(R.id.til_length_2);

        spnA1 = v.findViewById(R.id.spn_area_1);
        spnD1 = v.findViewById(R.id.spn_length_1);
        spnD2 = v.findViewById(R.id.spn_length_2);
        spnAnswer = v.findViewById(R.id.spn_answer);

        btnCalc = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        // Input labels and hints are fixed per row. Only the answer label and units change with
        // the mode.
        txvA1.setText(getResources().getString(formulaSymbols[0]));
        txvD1.setText(getResources().getString(formulaSymbols[1]));
        txvD2.setText(getResources().getString(formulaSymbols[2]));

        tilA1.setHint(getResources().getString(formulaTexts[0]));
        tilD1.setHint(getResources().getString(formulaTexts[1]));
        tilD2.setHint(getResources().getString(formulaTexts[2]));

        // Each input row keeps its own unit list whatever the mode. Only spnAnswer gets a new
        // adapter in updateForMode.
        spnA1.setAdapter(createUnitAdapter(unitArrays[0]));
        spnD1.setAdapter(createUnitAdapter(unitArrays[1]));
        spnD2.setAdapter(createUnitAdapter(unitArrays[2]));

        imbEquation.setOnClickListener(this);
        imbCopy.setOnClickListener(this);

        tieA1.setOnEditorActionListener(this);
        tieD1.setOnEditorActionListener(this);
        tieD2.setOnEditorActionListener(this);

        // The same watcher serves all three fields, so afterTextChanged tells them apart by
        // comparing Editable instances.
        tieA1.addTextChangedListener(this);
        tieD1.addTextChangedListener(this);
        tieD2.addTextChangedListener(this);

        spnA1.setOnItemSelectedListener(this);
        spnD1.setOnItemSelectedListener(this);
        spnD2.setOnItemSelectedListener(this);
        // spnAnswer shares the listener, so a change of answer unit also triggers a recalculation.
        spnAnswer.setOnItemSelectedListener(this);

        btnCalc.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Assumes the host activity is a FormulaActivity. Another host would fail this cast.
        FormulaActivity activity = (FormulaActivity) context;
        activity.collapsingToolbar.setTitle(getResources().getString(R.string.geometry_kite));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_kite_area_by_diagonal_a);

        // Created here, once context is known, and used only for the diagonal modes.
        calculator = new ReciprocalCalc(context);

        // updateForMode must come before reset: it sets the answer adapter that reset then moves
        // to position 3, and the visibility that decides which field gets focus.
        updateForMode();
        reset();
    }

    // Values are converted to and from the unit at spinner position 3 for the calculation
    public final void calculate() {
        // Each case parses and converts the known inputs in order and stops at the first bad one,
        // showing its message on that field's layout. Example in mode 0: d1 = 6 and d2 = 4 in the
        // base unit give a = 6 × 0.5 × 4 = 12, which is then converted to the answer unit.
        switch (mode) {
            case 0: {
                try {
                    d1 = UnitConverter.parseInput(context, tieD1);

                    // Converted to the unit at position 3 so both diagonals share one unit before
                    // they are multiplied.
                    d1 = UnitConverter.convertLength(d1, spnD1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilD1, e.getMessage());

                    return;
                }

                try {
                    d2 = UnitConverter.parseInput(context, tieD2);

                    d2 = UnitConverter.convertLength(d2, spnD2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilD2, e.getMessage());

                    return;
                }

                // Kite area is half the product of the diagonals. a stays in the base unit; only
                // result is converted.
                a = d1 * 0.5 * d2;

                result = UnitConverter.convertArea(a, 3, spnAnswer.getSelectedItemPosition());

                showResult(result);

                break;
            }
            case 1: {
                try {
                    a = UnitConverter.parseInput(context, tieA1);

                    a = UnitConverter.convertArea(a, spnA1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilA1, e.getMessage());

                    return;
                }

                try {
                    d2 = UnitConverter.parseInput(context, tieD2);

                    d2 = UnitConverter.convertLength(d2, spnD2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilD2, e.getMessage());

                    return;
                }

                try {
                    // Called with the area and the known smaller diagonal. Its return value is
                    // taken as the bigger diagonal in the base unit. An ArithmeticException from
                    // here is shown on the d2 field, the value it was computed from.
                    d1 = calculator.twiceOverValue(a, d2);

                    result = UnitConverter.convertLength(d1, 3, spnAnswer.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, tilD2, e.getMessage());

                    return;
                }

                showResult(result);

                break;
            }
            case 2: {
                try {
                    a = UnitConverter.parseInput(context, tieA1);

                    a = UnitConverter.convertArea(a, spnA1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilA1, e.getMessage());

                    return;
                }

                try {
                    d1 = UnitConverter.parseInput(context, tieD1);

                    d1 = UnitConverter.convertLength(d1, spnD1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilD1, e.getMessage());

                    return;
                }

                try {
                    // Mirror of mode 1: the area and the bigger diagonal give the smaller
                    // diagonal, and errors are shown on the d1 field.
                    d2 = calculator.twiceOverValue(a, d1);

                    result = UnitConverter.convertLength(d2, 3, spnAnswer.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, tilD1, e.getMessage());

                    return;
                }

                showResult(result);

                break;
            }
        }
    }

    /**
     * The three cases differ only in which row is hidden, which field gets the DONE action and
     * which field takes focus. The hidden row is the unknown, and IME_ACTION_NONE on it keeps it
     * out of the keyboard flow.
     */
    public final void updateForMode() {
        Resources res = context.getResources();
        switch(mode){
            case 0: {
                imbEquation.setImageResource(formulas[mode]);
                txvUnknown.setText(res.getString(formulaTexts[mode]));

                unknownSymbol = res.getString(formulaSymbols[mode]);

                // Builds the unit list for the unknown. It is applied to spnAnswer after the
                // switch, so the answer units match the unknown's quantity.
                unitAdapter = createUnitAdapter(unitArrays[mode]);

                lnlA1.setVisibility(View.GONE);
                lnlD1.setVisibility(View.VISIBLE);
                lnlD2.setVisibility(View.VISIBLE);

                tieA1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // NEXT moves on to the second visible field. DONE on the last one makes
                // onEditorAction run calculate.
                tieD1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieD2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                tieD1.requestFocus();

                break;
            }
            case 1: {
                imbEquation.setImageResource(formulas[mode]);
                txvUnknown.setText(res.getString(formulaTexts[mode]));

                unknownSymbol = res.getString(formulaSymbols[mode]);

                unitAdapter = createUnitAdapter(unitArrays[mode]);

                lnlA1.setVisibility(View.VISIBLE);
                lnlD1.setVisibility(View.GONE);
                lnlD2.setVisibility(View.VISIBLE);

                tieA1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieD1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tieD2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                tieA1.requestFocus();

                break;
            }
            case 2: {
                imbEquation.setImageResource(formulas[mode]);
                txvUnknown.setText(res.getString(formulaTexts[mode]));

                unknownSymbol = res.getString(formulaSymbols[mode]);

                unitAdapter = createUnitAdapter(unitArrays[mode]);

                lnlA1.setVisibility(View.VISIBLE);
                lnlD1.setVisibility(View.VISIBLE);
                lnlD2.setVisibility(View.GONE);

                tieA1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieD1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tieD2.setImeOptions(EditorInfo.IME_ACTION_NONE);

                tieA1.requestFocus();

                break;
            }
        }

        // Replacing the adapter resets the answer unit choice, so reset is run after a mode change
        // to set it back to position 3.
        spnAnswer.setAdapter(unitAdapter);

        ViewEffects.spin(imbEquation, null);
    }

    /**
     * A null value only shows "-"; it does not change result. A non-null value is formatted with
     * the unknown symbol and the chosen answer unit, then the keyboard is hidden, the app bar
     * collapsed and field errors cleared.
     */
    public final void showResult(Double value) {
        if (value != null) {
            txvAnswer.setText(Html.fromHtml(saveFormulaResult(unknownSymbol, getSpinnerValue(spnAnswer), value)));

            hideKeyboard(context, tieD2);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            txvAnswer.setText("-");
        }
    }

    @Override
    public void onIndexSelected(int position) {
        // The given position is used directly as the mode, so it must be 0, 1 or 2 for
        // updateForMode to change anything.
        mode = position;
        updateForMode();

        reset();
    }

    @Override
    public void onAttach(Context mContext){
        super.onAttach(mContext);
        // The host must implement ItemsCallback. Otherwise attaching fails at once instead of
        // failing later at formulaListener.
        if (!(mContext instanceof ItemsCallback))
            throw new RuntimeException(mContext.toString() + " Must implements OnFormulaChoiceListener()!");
        formulaListener = (ItemsCallback) mContext;
        context = mContext;
    }

    @Override
    public void onClick(View view) {
        // Each action runs in onAnimationEnd, so it happens only after the press animation
        // finishes.
        AnimatorListenerAdapter animatorListenerAdapter;

        switch(view.getId()){
            case R.id.imb_equation:
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = context.getResources();
                        ArrayList<Tag> list = new ArrayList<>();
                        // One Tag per formula, pairing its image with its name and keeping mode
                        // order.
                        for (int i = 0; i < formulas.length; i++) {
                            list.add(new Tag(formulas[i], resources.getString(formulaTexts[i])));
                        }
                        formulaListener.onItemsChanged(list);
                    }
                };

                ViewEffects.press(imbEquation, animatorListenerAdapter);
                break;
            case R.id.imb_copy:
                animatorListenerAdapter = new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // result is passed along with the answer text, so the copy helper gets the
                        // last computed value.
                        copyResultIfValid(context, txvAnswer, result);
                    }
                };

                ViewEffects.press(imbCopy, animatorListenerAdapter);
                break;
            case R.id.btn_calc:
                animatorListenerAdapter = new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };

                ViewEffects.press(btnCalc, animatorListenerAdapter);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE is consumed. Returning false for NEXT and other actions leaves the default
        // handling, such as moving focus, in place.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            calculate();
        else
            return false;

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A unit change recomputes at once when all but one field is filled; otherwise the answer
        // is cleared to "-".
        if (isAllButOneFilled(new EditText[]{tieD1, tieD2, tieA1}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id) {
            // The erase action clears the inputs but keeps the current mode.
            case R.id.action_erase:
                reset();

                return true;
            default:
                return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // An emptied field has its layout focused, errors cleared and any shown answer replaced by
        // "-", with result set to 0.0.
        if (editable.length() <= 0) {
            if (editable == tieA1.getEditableText())
                tilA1.requestFocus();
            else
                if (editable == tieD1.getEditableText())
                    tilD1.requestFocus();
                else
                    if (editable == tieD2.getEditableText())
                        tilD2.requestFocus();

            clearErrors();

            if (!txvAnswer.getText().toString().isEmpty() && !txvAnswer.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        } else {
            // At or above the length limit, error message 2 is set on the layout of the field
            // being edited. Shorter text clears the errors of all fields.
            if (editable.length() >= getTieMaxLength()){
                if (editable == tieA1.getEditableText())
                    tilA1.setError(getErrorMessage(2));
                else
                    if (editable == tieD1.getEditableText())
                        tilD1.setError(getErrorMessage(2));
                    else
                        if (editable == tieD2.getEditableText())
                            tilD2.setError(getErrorMessage(2));
            } else {
                clearErrors();
            }
        }
    }

    public final void reset() {
        // Zeroes the working values as well as result.
        a = 0.0;
        d1 = 0.0;
        d2 = 0.0;
        result = 0.0;

        // Position 3 is the unit that calculate converts through, so after a reset inputs and
        // answer start in that unit.
        spnA1.setSelection(3);
        spnD1.setSelection(3);
        spnD2.setSelection(3);
        spnAnswer.setSelection(3);

        tieA1.setText("");
        tieD1.setText("");
        tieD2.setText("");

        showResult(null);

        clearErrors();

        // Focuses the first visible input: d1 when the area is the unknown, otherwise the area
        // field.
        if (mode == 0)
            tieD1.requestFocus();
        else
            tieA1.requestFocus();
    }

    public final void clearErrors() {
        tilA1.setError(null);
        tilD1.setError(null);
        tilD2.setError(null);

        // Disabling the error state as well as clearing the text removes the space the layout
        // keeps for an error line.
        tilA1.setErrorEnabled(false);
        tilD1.setErrorEnabled(false);
        tilD2.setErrorEnabled(false);
    }

    /**
     * Marks the field with its message, focuses it and opens the keyboard so the user can correct
     * it, then clears any stale answer to "-".
     */
    public final void showError(Context context, TextInputLayout errorLayout, String errorText){
        errorLayout.setError(errorText);
        errorLayout.requestFocus();

        CalculatorFragment.showKeyboard(context, errorLayout);

        showResult(null);
    }
}
