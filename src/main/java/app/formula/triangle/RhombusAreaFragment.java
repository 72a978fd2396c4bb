/*
 * Drives a rhombus calculator screen in which one of three quantities (area, bigger diagonal,
 * smaller diagonal) is the unknown and the other two are typed in with their own unit spinners.
 * The integer mode picks the unknown and indexes the parallel resource arrays; configureInputs
 * then shows or hides the input rows, sets the keyboard actions and swaps the answer spinner
 * between area and length units. calculate parses the visible fields, converts each to the unit at
 * spinner index 3, works out the unknown and converts it back to the unit chosen in the answer
 * spinner. Text watchers, spinner selections, the keyboard Done action and the calc button all end
 * in calculate or showResult, and errors are shown on the matching TextInputLayout.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.TwiceRatioFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, editor actions, text changes and spinner
 * selections, so each callback tells the fields apart by comparing views or editables.
 */
public class RhombusAreaFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher,
        AdapterView.OnItemSelectedListener
{
    /**
     * Valid values are 0 (area unknown), 1 (bigger diagonal unknown) and 2 (smaller diagonal
     * unknown), matching the indices of imagesEquation, variableNames, variableSymbols and
     * entryUnits.
     */
    public int mode = 0; //Save the actual state of the calc
    public Context context;
    public ItemsCallback listener;

    /**
     * Created in onActivityCreated, so calculate must not run before that callback.
     */
    public TwiceRatioFormulas calculator;

    public ImageButton equationButton;
    public ImageButton copyButton;

    public TextView lblUnknown;
    public TextView txvAnswer;

    public TextView lblArea1;
    public LinearLayout lnlArea1;
    public TextInputEditText tieArea1;
    public TextInputLayout tilArea1;
    public Spinner spnArea1;

    public TextView lblLength1;
    public LinearLayout lnlLength1;
    public TextInputEditText tieLength1;
    public TextInputLayout tilLength1;
    public Spinner spnLength1;

    public TextView lblLength2;
    public LinearLayout lnlLength2;
    public TextInputEditText tieLength2;
    public TextInputLayout tilLength2;
    public Spinner spnLength2;

    public Spinner spnAnswer;

    public Button btnCalc;

    /**
     * After calculate these hold values in the standard unit (spinner index 3), not in the units
     * the user picked.
     */
    public Double valueArea1;
    public Double valueLength1;
    public Double valueLength2;
    /**
     * Holds the answer in the unit of spnAnswer and is what the copy button hands to
     * copyResultIfValid.
     */
    public Double result;

    /**
     * Set by configureInputs to the unknown's symbol and printed in front of each answer.
     */
    public String stringResultSymbol;
    /**
     * Rebuilt on each mode change so the answer spinner lists area units in mode 0 and length
     * units in modes 1 and 2.
     */
    public SpinnerAdapter spinnerAdapter;

    // General images
    public final int[] imagesEquation = new int[]{
            R.drawable.img_f2d_calc_rhombus_area_by_diagonal_a,
            R.drawable.img_f2d_calc_rhombus_area_by_diagonal_d_long,
            R.drawable.img_f2d_calc_rhombus_area_by_diagonal_d_short
    };
    public final int[] variableNames = new int[]{
            R.string.var_area,
            R.string.var_length_diagonal_bigger,
            R.string.var_length_diagonal_smaller
    };
    public final int[] variableSymbols = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_d_small
    };
    /**
     * Index 0 uses area units and indices 1 and 2 use length units, which is why mode 0 converts
     * its answer with convertArea and the other modes use convertLength.
     */
    public final int[] entryUnits = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };

    //region Required Methods

    @Override
    public void onIndexSelected(int newIndex)
    {
        // configureInputs must run before resetInputs, because resetInputs selects index 3 on
        // spnAnswer and that spinner only gets the new mode's adapter inside configureInputs.
        mode = newIndex;
        configureInputs(); // Reconfigure the screen.
        resetInputs();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Fires for all four unit spinners, so changing any unit recalculates at once when the
        // fields pass the isAllButOneFilled check; otherwise the answer is reset to "-".
        if (isAllButOneFilled(new EditText[]{tieLength1, tieLength2, tieArea1}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    { /* Not used */ }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Finds the emptied field by comparing the editable against each field's own Editable,
        // then focuses that field's layout.
        if (editable.length() <= 0)
        {
            // A field was emptied: clear the errors and the shown answer
            if (editable == tieArea1.getEditableText())
                tilArea1.requestFocus();
            else if (editable == tieLength1.getEditableText())
                tilLength1.requestFocus();
            else if (editable == tieLength2.getEditableText())
                tilLength2.requestFocus();

            clearErrors();

            // Only resets when an answer is shown, so clearing a field while the answer already
            // reads "-" does not redraw it.
            if (!ViewUtils.isEmpty(txvAnswer) && !txvAnswer.getText().equals("-"))
            {
                result = 0.0;
                showResult(null);
            }
        }
        else if (editable.length() >= getTieMaxLength())
        {
            // Reaching the maximum length marks the field with error message 2 but does not block
            // input; below that limit the else branch clears the errors on all three layouts.
            if (editable == tieArea1.getEditableText())
                tilArea1.setError(getErrorMessage(2));
            else if (editable == tieLength1.getEditableText())
                tilLength1.setError(getErrorMessage(2));
            else if (editable == tieLength2.getEditableText())
                tilLength2.setError(getErrorMessage(2));
        }
        else
            clearErrors();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    { /* Not used */ }

    @Override
    public void onClick(View view)
    {
        View offsetView;
        AnimatorListenerAdapter listener;
        // Each case only builds a listener; the real action runs in onAnimationEnd after
        // ViewEffects.press finishes animating the pressed view.
        switch (view.getId())
        {
            case R.id.imb_equation:
                offsetView = equationButton;
                // This local variable shadows the listener field, so the callback below has to
                // reach the activity through RhombusAreaFragment.this.listener.
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> list = new ArrayList<>();
                        for (int i = 0; i < imagesEquation.length; i++)
                            list.add(new Tag(imagesEquation[i], resources.getString(variableNames[i])));
                        // Sends one Tag per equation, pairing each formula image with its variable
                        // name, to the hosting activity via ItemsCallback.
                        RhombusAreaFragment.this.listener.onItemsChanged(list);
                    }
                };
                break;

            case R.id.btn_calc:
                offsetView = btnCalc;
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;

            case R.id.imb_copy:
                offsetView = copyButton;
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, txvAnswer, result);
                    }
                };
                break;

            // Clicks from any other view return before ViewEffects.press, so offsetView and
            // listener are always set when it runs.
            default: return;
        }

        ViewEffects.press(offsetView, listener);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        // Only the Done action starts a calculation; returning false for NEXT lets the system move
        // focus to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            calculate();
            return true;
        }
        else return false;
    }

    //endregion Required Methods

    //region Helpers Methods

    public final void configureInputs()
    {
        // The switch follows one pattern in every mode: hide the row of the unknown, give the last
        // visible field IME_ACTION_DONE so Done on the keyboard calculates, give the hidden field
        // IME_ACTION_NONE, and focus the first visible field.
        Resources resources = context.getResources();
        switch (mode)
        {
            case 0:  // For finding the area (A)
                equationButton.setImageResource(imagesEquation[0]);
                lblUnknown.setText(resources.getString(variableNames[0]));
                this.stringResultSymbol = resources.getString(variableSymbols[0]);
                spinnerAdapter = createUnitAdapter(entryUnits[0]);

                // In mode 0 the area row is hidden because the area is the answer, leaving the two
                // diagonal fields.
                lnlArea1.setVisibility(View.GONE);
                lnlLength1.setVisibility(View.VISIBLE);
                lnlLength2.setVisibility(View.VISIBLE);

                tieArea1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tieLength1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieLength2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                tieLength1.requestFocus();
                break;

            case 1:   // For finding the bigger diagonal (D)
                equationButton.setImageResource(imagesEquation[1]);
                lblUnknown.setText(resources.getString(variableNames[1]));
                this.stringResultSymbol = resources.getString(variableSymbols[1]);
                spinnerAdapter = createUnitAdapter(entryUnits[1]);

                lnlArea1.setVisibility(View.VISIBLE);
                lnlLength1.setVisibility(View.GONE);
                lnlLength2.setVisibility(View.VISIBLE);

                tieArea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieLength1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tieLength2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                tieArea1.requestFocus();
                break;

            case 2:   // For finding the smaller diagonal (d)
                equationButton.setImageResource(imagesEquation[2]);
                lblUnknown.setText(resources.getString(variableNames[2]));
                this.stringResultSymbol = resources.getString(variableSymbols[2]);
                spinnerAdapter = createUnitAdapter(entryUnits[2]);

                lnlArea1.setVisibility(View.VISIBLE);
                lnlLength1.setVisibility(View.VISIBLE);
                lnlLength2.setVisibility(View.GONE);

                tieArea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                tieLength1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tieLength2.setImeOptions(EditorInfo.IME_ACTION_NONE);

                tieArea1.requestFocus();
                break;
        }
        // For a mode outside 0..2 no case runs and the answer spinner gets whatever spinnerAdapter
        // last held, which is null before any valid mode was set.
        spnAnswer.setAdapter(spinnerAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each mode runs up to three try blocks in order; the first failure shows its message on one
     * field's layout and returns, so later steps and showResult are skipped.
     */
    public final void calculate()
    {
        // Values to calculator need in standard units (unit index 3)
        switch (mode)
        {
            case 0:  // For finding the area (A)
                try
                {
                    valueLength1 = UnitConverter.parseInput(context, tieLength1);
                    // The selected position is the unit the user typed in, and 3 is the standard
                    // unit used for all the math.
                    valueLength1 = UnitConverter.convertLength(valueLength1, spnLength1.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilLength1, e.getMessage()); return; }

                try
                {
                    valueLength2 = UnitConverter.parseInput(context, tieLength2);
                    valueLength2 = UnitConverter.convertLength(valueLength2, spnLength2.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilLength2, e.getMessage()); return; }

                // Equal diagonals pass the check, so a square is accepted; only a bigger diagonal
                // strictly below the smaller one is rejected, and the error is shown on the
                // bigger-diagonal field.
                try
                {
                    // The bigger diagonal can't be smaller than the smaller one
                    if (valueLength1 < valueLength2)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));

                    // Half the product of the diagonals, for example D = 6 and d = 4 in the
                    // standard unit give 6 * 0.5 * 4 = 12, which is then converted to the answer
                    // unit.
                    valueArea1 = valueLength1 * 0.5 * valueLength2;
                    result = UnitConverter.convertArea(valueArea1, 3, spnAnswer.getSelectedItemPosition());
                }
                catch (IllegalArgumentException e)
                { showError(context, tilLength1, e.getMessage()); return; }

                showResult(result);
                break;

            case 1:   // For finding the bigger diagonal (D)
                try
                {
                    valueArea1 = UnitConverter.parseInput(context, tieArea1);
                    valueArea1 = UnitConverter.convertArea(valueArea1, spnArea1.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilArea1, e.getMessage()); return; }

                try
                {
                    valueLength2 = UnitConverter.parseInput(context, tieLength2);
                    valueLength2 = UnitConverter.convertLength(valueLength2, spnLength2.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilLength2, e.getMessage()); return; }

                // The ArithmeticException catch comes before the IllegalArgumentException catch,
                // so arithmetic failures are shown on the divisor field (tilLength2) and argument
                // failures on the area field.
                try
                {
                    // The computed value is stored as valueLength1 because that field holds the
                    // bigger diagonal D in this screen.
                    valueLength1 = calculator.computeTwiceOverDivisor(valueArea1, valueLength2);
                    result = UnitConverter.convertLength(valueLength1, 3, spnAnswer.getSelectedItemPosition());
                }
                catch (ArithmeticException e)
                { showError(context, tilLength2, e.getMessage()); return; }

                catch (IllegalArgumentException e)
                { showError(context, tilArea1, e.getMessage()); return; }

                showResult(result);
                break;

            case 2:   // For finding the smaller diagonal (d)
                try
                {
                    valueArea1 = UnitConverter.parseInput(context, tieArea1);
                    valueArea1 = UnitConverter.convertArea(valueArea1, spnArea1.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilArea1, e.getMessage()); return; }

                try
                {
                    valueLength1 = UnitConverter.parseInput(context, tieLength1);
                    valueLength1 = UnitConverter.convertLength(valueLength1, spnLength1.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                { showError(context, tilLength1, e.getMessage()); return; }

                try
                {
                    // Mirrors mode 1 with the roles swapped: the known bigger diagonal is the
                    // divisor input and the result lands in valueLength2, the smaller diagonal.
                    valueLength2 = calculator.computeTwiceOverDivisorReversed(valueArea1, valueLength1);
                    result = UnitConverter.convertLength(valueLength2, 3, spnAnswer.getSelectedItemPosition());
                }
                catch (ArithmeticException e)
                { showError(context, tilLength1, e.getMessage()); return; }

                catch (IllegalArgumentException e)
                { showError(context, tilArea1, e.getMessage()); return; }

                showResult(result);
                break;
        }
    }

    public final void resetInputs()
    {
        // Values go back to 0.0 instead of null, so later code that reads them before a new
        // calculation does not meet a null.
        valueArea1 = 0.0;
        valueLength1 = 0.0;
        valueLength2 = 0.0;
        result = 0.0;

        // Index 3 is the same standard unit that calculate converts through, so a fresh screen
        // starts with input and output units that need no scaling.
        spnArea1.setSelection(3);
        spnLength1.setSelection(3);
        spnLength2.setSelection(3);
        spnAnswer.setSelection(3);

        // Clearing the text also fires afterTextChanged for each field, which focuses that field's
        // layout and clears errors; the switch below then restores focus to the mode's first
        // visible field.
        tieArea1.setText("");
        tieLength1.setText("");
        tieLength2.setText("");
        showResult(null);

        clearErrors();

        switch (mode)
        {
            case 0:  tieLength1.requestFocus(); break;
            default: tieArea1.requestFocus(); break;
        }
    }

    public final void showResult(@Nullable Double result)
    {
        if (result != null)
        {
            // The text is built by saveFormulaResult from the unknown's symbol, the answer unit
            // name and the value, then rendered as HTML.
            txvAnswer.setText(Html.fromHtml(saveFormulaResult(
                    stringResultSymbol,
                    getSpinnerValue(spnAnswer),
                    result)));

            // The hosting context must be a FormulaActivity, both for this cast and for collapsing
            // its app bar so the answer is in view.
            hideKeyboard(context, tieLength2);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        }
        else txvAnswer.setText("-");
    }

    public final void clearErrors()
    {
        // Errors are cleared on all three layouts, including the hidden one, and then disabled so
        // the layouts no longer reserve space for an error line.
        tilArea1.setError(null);
        tilLength1.setError(null);
        tilLength2.setError(null);

        tilArea1.setErrorEnabled(false);
        tilLength1.setErrorEnabled(false);
        tilLength2.setErrorEnabled(false);
    }

    public final void showError(@NonNull Context context, @NonNull TextInputLayout layout, String error)
    {
        // Besides marking the field, this focuses it, opens the keyboard and replaces any shown
        // answer with "-", so a stale answer never stays next to an error.
        layout.setError(error);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    //endregion Helpers Methods

    //region LifeCycle Methods

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The context is stored only when it implements ItemsCallback; any other host throws here,
        // so context and listener are never null after attach.
        if (context instanceof ItemsCallback)
        {
            this.listener = (ItemsCallback) context;
            this.context = context;
        }
        else
        {
            throw new RuntimeException(ViewUtils.buildMessage(context,
                            new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the options menu, and with it the erase action, would not be shown for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only finds the views; listeners are attached in onViewCreated and the inputs are
        // configured in onActivityCreated, which run later in the fragment lifecycle.
        View v = inflater.inflate(R.layout.fragment_f2d_rhombus_area_by_diagonal, container, false);

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton     = v.findViewById(R.id.imb_copy);

        lblUnknown = v.findViewById(R.id.txv_unknown);
        txvAnswer  = v.findViewById(R.id.txv_answer);

        lblArea1 = v.findViewById(R.id.txv_area_1);
        lblLength1 = v.findViewById(R.id.txv_length_1);
        lblLength2 = v.findViewById(R.id.txv_length_2);

        lnlArea1 = v.findViewById(R.id.lnl_area_1);
        lnlLength1 = v.findViewById(R.id.lnl_length_1);
        lnlLength2 = v.findViewById(R.id.lnl_length_2);

        tieArea1 = v.findViewById(R.id.tie_area_1);
        tieLength1 = v.findViewById(R.id.tie_length_1);
        tieLength2 = v.findViewById(R.id.tie_length_2);

        tilArea1 = v.findViewById(R.id.til_area_1);
        tilLength1 = v.findViewById(R.id.til_length_1);
        tilLength2 = v.findViewById(R.id.til_length_2);

        spnArea1 = v.findViewById(R.id.spn_area_1);
        spnLength1 = v.findViewById(R.id.spn_length_1);
        spnLength2 = v.findViewById(R.id.spn_length_2);
        spnAnswer = v.findViewById(R.id.spn_answer);

        btnCalc = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The erase item clears everything through resetInputs; returning false for other items
        // leaves them to the activity.
        if (item.getItemId() == R.id.action_erase)
        {
            resetInputs();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Each row gets its symbol and hint from the same index as its meaning: area at 0, bigger
        // diagonal at 1, smaller diagonal at 2.
        ViewUtils.setText(getResources(), variableSymbols[0], lblArea1);
        ViewUtils.setText(getResources(), variableSymbols[1], lblLength1);
        ViewUtils.setText(getResources(), variableSymbols[2], lblLength2);

        ViewUtils.setHint(getResources(), variableNames[0], tilArea1);
        ViewUtils.setHint(getResources(), variableNames[1], tilLength1);
        ViewUtils.setHint(getResources(), variableNames[2], tilLength2);

        // Input spinners keep fixed adapters for their own kind of unit; only spnAnswer is swapped
        // per mode.
        spnArea1.setAdapter(createUnitAdapter(entryUnits[0]));//Area
        spnLength1.setAdapter(createUnitAdapter(entryUnits[1]));//Length
        spnLength2.setAdapter(createUnitAdapter(entryUnits[2]));//Length

        // Listeners are attached here, before onActivityCreated runs resetInputs, so that first
        // reset already goes through afterTextChanged.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        tieArea1.setOnEditorActionListener(this);
        tieLength1.setOnEditorActionListener(this);
        tieLength2.setOnEditorActionListener(this);

        tieArea1.addTextChangedListener(this);
        tieLength1.addTextChangedListener(this);
        tieLength2.addTextChangedListener(this);

        spnArea1.setOnItemSelectedListener(this);
        spnLength1.setOnItemSelectedListener(this);
        spnLength2.setOnItemSelectedListener(this);
        spnAnswer.setOnItemSelectedListener(this);

        btnCalc.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FormulaActivity activity = ((FormulaActivity) context);
        activity.collapsingToolbar.setTitle(getResources().getString(R.string.geometry_rhombus));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_rhombus_area_by_diagonal_a);

        // The calculator needs the context, and it has to exist before any calculate call.
        calculator = new TwiceRatioFormulas(context);

        // Necessary method to set everything as should up from the beginning
        configureInputs();
        // configureInputs runs first so that the answer spinner has its adapter and
        // stringResultSymbol is set before the reset selects unit index 3 and shows "-".
        resetInputs();
    }

    //endregion Life Cycle Methods

    //region Not used, but necessary by Interfaces

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    { /* Not used */ }

    //endregion Not used
}
