/*
 * Runs a trapezoid perimeter calculator screen where one of five lengths (the perimeter or one of
 * sides a to d) is the unknown, chosen by formulaType. The other four lengths are read from text
 * fields and each is converted from its own unit spinner to unit position 3. They are then either
 * summed into a perimeter or passed with the perimeter to
 * TrapezoidCalculator.getRemainingPerimeter. The result is converted to the answer spinner's unit
 * and shown. The host supplies the formula choice through ItemsCallback and onIndexSelected, and
 * the same host object is also cast to FormulaActivity. onActivityCreated must run
 * refreshFormulaLayout before resetInputs, after the views are bound.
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
import app.geometry.solver.TrapezoidCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * One instance acts as every listener for its own views. Clicks are told apart by view id and text
 * edits by comparing Editable instances, so a new field needs a branch in each handler.
 */
public class TrapezoidPerimeterFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher
{
    /**
     * Created in onActivityCreated and used by calculate for formula types 1 to 4; it stays null
     * until then.
     */
    public TrapezoidCalculator calculator;
    /**
     * The host receives the list of formula options through this callback when the equation
     * button's animation ends.
     */
    public ItemsCallback formulaChoiceListener;
    /**
     * The same object as formulaChoiceListener, kept as a Context. It is also cast to
     * FormulaActivity for the toolbar, header image and app bar, so the host must be that activity
     * as well.
     */
    public Context hostContext;
    /**
     * Index of the unknown: 0 is the perimeter, and 1 to 4 are sides a to d. It indexes the four
     * id arrays and picks the case in refreshFormulaLayout and calculate. A value outside 0 to 4
     * makes calculate return without a result and leaves the layout untouched.
     */
    public int formulaType = 0;
    /**
     * Rebuilt on every formula refresh from the unknown's unit array and installed on
     * answerUnitSpinner.
     */
    public SpinnerAdapter unitsAdapter;

    //views
    public ImageButton equationButton, copyButton;
    public Button calcButton;
    /**
     * Row N of labels, rows, inputs, layouts and spinners always describes the variable at array
     * index N-1. Row 1 is the perimeter and rows 2 to 5 are sides a to d.
     */
    public TextView unknownLabel, answerView, lengthLabel1, lengthLabel2, lengthLabel3, lengthLabel4, lengthLabel5;
    public LinearLayout lengthRow1, lengthRow2, lengthRow3, lengthRow4, lengthRow5;
    public TextInputEditText lengthInput1, lengthInput2, lengthInput3, lengthInput4, lengthInput5;
    public TextInputLayout lengthLayout1, lengthLayout2, lengthLayout3, lengthLayout4, lengthLayout5;
    public Spinner sideUnitSpinner1, sideUnitSpinner2, sideUnitSpinner3, sideUnitSpinner4, sideUnitSpinner5;
    public Spinner answerUnitSpinner;

    /**
     * After a successful calculate, side1Value holds the perimeter and side2Value to side5Value
     * hold sides a to d, all in unit position 3. answerValue holds the unknown in the answer
     * spinner's unit. resetInputs sets all of them to 0.
     */
    public Double
            side1Value, side2Value, side3Value, side4Value, side5Value,
            answerValue;
    /**
     * The unknown's symbol text, used as the label inside the formatted result.
     */
    public String unknownSymbol;

    /**
     * Four parallel arrays that share one index, the formulaType value: entry 0 is the perimeter
     * and entries 1 to 4 are sides a to d. Adding a variable means adding an entry to each array
     * plus a case in refreshFormulaLayout and calculate.
     */
    public final int[]
            formulaImageIds =
            {
                    R.drawable.img_f1d_calc_trapezoid_perimeter_by_side_p,
                    R.drawable.img_f1d_calc_trapezoid_perimeter_by_side_a,
                    R.drawable.img_f1d_calc_trapezoid_perimeter_by_side_b,
                    R.drawable.img_f1d_calc_trapezoid_perimeter_by_side_c,
                    R.drawable.img_f1d_calc_trapezoid_perimeter_by_side_d
            },
            variableNameIds =
            {
                    R.string.var_length_perimeter,
                    R.string.var_length_side_a,
                    R.string.var_length_side_b,
                    R.string.var_length_side_c,
                    R.string.var_length_side_d
            },
            variableSymbolIds =
            {
                    R.string.var_length_symbol_p_big,
                    R.string.var_length_symbol_a_small,
                    R.string.var_length_symbol_b_small,
                    R.string.var_length_symbol_c_small,
                    R.string.var_length_symbol_d_small
            },
            unitArrayIds =
            {
                    R.array.units_length,
                    R.array.units_length,
                    R.array.units_length,
                    R.array.units_length,
                    R.array.units_length
            };

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any state
     * must come from the lifecycle methods rather than constructor parameters.
     */
    public TrapezoidPerimeterFragment()
    {
        /* Empty */
    }

    @Override
    public void onAttach(Context context)
    {
        // Stores the host only if it implements ItemsCallback. Otherwise it throws immediately, so
        // a wrong host fails at attach time instead of at the first equation-button tap.
        super.onAttach(context);

        if (context instanceof ItemsCallback)
        {
            formulaChoiceListener = (ItemsCallback) context;
            hostContext = context;
        } else
        {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected, and the erase action would do nothing.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onCreateView and onViewCreated, so every view field is bound and hostContext
        // is already set by onAttach.
        super.onActivityCreated(savedInstanceState);

        // Writes the trapezoid title and header image into the host activity's collapsing toolbar.
        String title = getResources()
                .getString(R.string.geometry_trapezoid);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage
                .setImageResource(R.drawable.img_f1d_trapezoid_perimeter_by_side_p);

        // Must exist before the first calculate call; formula types 1 to 4 call into it directly.
        calculator = new TrapezoidCalculator(hostContext);

        // Order matters. The refresh installs the answer spinner's adapter and picks the visible
        // rows, and the reset then selects unit position 3 on that adapter and clears every field,
        // including the newly hidden one.
        refreshFormulaLayout();
        resetInputs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds the shared formula menu; only its erase item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last argument is false because the fragment manager attaches the returned view
        // itself.
        final View v = inflater.inflate(R.layout.fragment_f1d_trapezoid_perimeter_by_side, container, false);

        // Binds each view to its field. The numeric suffix of each id matches the row index used
        // everywhere else in the class.
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerView = v.findViewById(R.id.txv_answer);
        lengthLabel1 = v.findViewById(R.id.txv_length_1);
        lengthLabel2 = v.findViewById(R.id.txv_length_2);
        lengthLabel3 = v.findViewById(R.id.txv_length_3);
        lengthLabel4 = v.findViewById(R.id.txv_length_4);
        lengthLabel5 = v.findViewById(R.id.txv_length_5);
        lengthRow1 = v.findViewById(R.id.lnl_length_1);
        lengthRow2 = v.findViewById(R.id.lnl_length_2);
        lengthRow3 = v.findViewById(R.id.lnl_length_3);
        lengthRow4 = v.findViewById(R.id.lnl_length_4);
        lengthRow5 = v.findViewById(R.id.lnl_length_5);
        lengthInput1 = v.findViewById(R.id.tie_length_1);
        lengthInput2 = v.findViewById(R.id.tie_length_2);
        lengthInput3 = v.findViewById(R.id.tie_length_3);
        lengthInput4 = v.findViewById(R.id.tie_length_4);
        lengthInput5 = v.findViewById(R.id.tie_length_5);
        lengthLayout1 = v.findViewById(R.id.til_length_1);
        lengthLayout2 = v.findViewById(R.id.til_length_2);
        lengthLayout3 = v.findViewById(R.id.til_length_3);
        lengthLayout4 = v.findViewById(R.id.til_length_4);
        lengthLayout5 = v.findViewById(R.id.til_length_5);
        sideUnitSpinner1 = v.findViewById(R.id.spn_length_1);
        sideUnitSpinner2 = v.findViewById(R.id.spn_length_2);
        sideUnitSpinner3 = v.findViewById(R.id.spn_length_3);
        sideUnitSpinner4 = v.findViewById(R.id.spn_length_4);
        sideUnitSpinner5 = v.findViewById(R.id.spn_length_5);
        answerUnitSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Row labels show the variable symbols, and the input layouts below show the full variable
        // names as hints, both taken from the same index i for row i+1.
        ViewUtils.setText(getResources(), variableSymbolIds[0], lengthLabel1);
        ViewUtils.setText(getResources(), variableSymbolIds[1], lengthLabel2);
        ViewUtils.setText(getResources(), variableSymbolIds[2], lengthLabel3);
        ViewUtils.setText(getResources(), variableSymbolIds[3], lengthLabel4);
        ViewUtils.setText(getResources(), variableSymbolIds[4], lengthLabel5);

        ViewUtils.setHint(getResources(), variableNameIds[0], lengthLayout1);
        ViewUtils.setHint(getResources(), variableNameIds[1], lengthLayout2);
        ViewUtils.setHint(getResources(), variableNameIds[2], lengthLayout3);
        ViewUtils.setHint(getResources(), variableNameIds[3], lengthLayout4);
        ViewUtils.setHint(getResources(), variableNameIds[4], lengthLayout5);

        //load the units in the spinner
        sideUnitSpinner1.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // Each side spinner gets its own adapter from the same length unit array, so all five
        // offer the same positions and position 3 means the same unit in each.
        sideUnitSpinner2.setAdapter(createUnitAdapter(unitArrayIds[1]));
        sideUnitSpinner3.setAdapter(createUnitAdapter(unitArrayIds[2]));
        sideUnitSpinner4.setAdapter(createUnitAdapter(unitArrayIds[3]));
        sideUnitSpinner5.setAdapter(createUnitAdapter(unitArrayIds[4]));

        //Set listeners
        equationButton.setOnClickListener(this);
        // Both buttons, like the calculate button below, defer their action until the press
        // animation in onClick ends.
        copyButton.setOnClickListener(this);

        // Only the IME done action triggers a calculation; next actions are left to the default
        // focus movement.
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);
        lengthInput4.setOnEditorActionListener(this);
        lengthInput5.setOnEditorActionListener(this);

        // The watcher manages focus and error state when a field is emptied or reaches the maximum
        // length.
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);
        lengthInput4.addTextChangedListener(this);
        lengthInput5.addTextChangedListener(this);

        // A unit change on any spinner, including the answer spinner, re-runs the result check in
        // onItemSelected.
        sideUnitSpinner1.setOnItemSelectedListener(this);
        sideUnitSpinner2.setOnItemSelectedListener(this);
        sideUnitSpinner3.setOnItemSelectedListener(this);
        sideUnitSpinner4.setOnItemSelectedListener(this);
        sideUnitSpinner5.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false for other ids lets the host activity handle menu items this fragment
        // does not own.
        switch (item.getItemId())
        {
            case R.id.action_erase:
                // Clears all fields and units without changing which variable is the unknown.
                resetInputs();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each case picks the pressed view and the action to run after its animation; one press
        // call at the end serves all three buttons.
        View target;
        AnimatorListenerAdapter listener;

        switch (v.getId())
        {
            case R.id.imb_equation:

                target = equationButton;
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // Builds one Tag per formula in array order, pairing its image with its
                        // variable name. The list position therefore matches the formulaType index
                        // that onIndexSelected later receives.
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> formulaOptions = new ArrayList<>();
                        for (int i = 0; i < formulaImageIds.length; i++)
                            formulaOptions.add(new Tag(formulaImageIds[i], resources.getString(variableNameIds[i])));

                        formulaChoiceListener.onItemsChanged(formulaOptions);
                    }
                };

                break;

            case R.id.imb_copy:

                target = copyButton;
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // Passes both the displayed answer text and the stored numeric value to
                        // the shared copy helper, which decides whether there is anything to copy.
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                };

                break;

            case R.id.btn_calc:

                target = calcButton;
                listener = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // The calculation starts only after the press animation finishes, so the
                        // result appears after the visual feedback.
                        calculate();
                    }
                };

                break;

            default:
                // Unknown view ids return here, before any animation is started.
                return;
        }

        // The action runs when the button's animation ends
        ViewEffects.press(target, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the done action, which refreshFormulaLayout assigns to the last visible field,
        // calculates. Returning false for other actions lets the system move focus for next.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l)
    {
        // Recalculates when every field except one has text. The unknown's field is hidden and
        // emptied by resetInputs, so this fires once all four visible fields are filled. For
        // example, with formulaType 0 and sides a to d filled, changing any unit recomputes the
        // perimeter. Otherwise the answer goes back to "-".
        if (isAllButOneFilled(new EditText[]{lengthInput2, lengthInput3, lengthInput4, lengthInput5, lengthInput1}))
            calculate();
        else
            showResult(null);

    }

    /**
     * Nothing to do when a spinner loses its selection; the interface requires the method.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    /**
     * Only afterTextChanged does work; this callback and onTextChanged exist to satisfy
     * TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // An emptied field moves focus to its own input layout. All errors are cleared, and an
        // answer currently on screen is reset to 0 and replaced with "-", so the result never
        // outlives one of its inputs.
        if (editable.length() <= 0)
        {
            if (editable == lengthInput1.getEditableText())
                lengthLayout1.requestFocus();
            else if (editable == lengthInput2.getEditableText())
                lengthLayout2.requestFocus();
            else if (editable == lengthInput3.getEditableText())
                lengthLayout3.requestFocus();
            else if (editable == lengthInput4.getEditableText())
                lengthLayout4.requestFocus();
            else if (editable == lengthInput5.getEditableText())
                lengthLayout5.requestFocus();

            clearErrors();
            // "-" is the placeholder written by showResult(null). Comparing against it avoids
            // resetting an answer that is already blank.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-"))
            {
                answerValue = 0d;
                showResult(null);
            }
        }
        else if (editable.length() >= getTieMaxLength())
        {
            // Identifies which layout owns the edited text by comparing Editable instances, since
            // the watcher is shared by all five inputs.
            TextInputLayout inputLayout = null;

            if (editable == lengthInput1.getEditableText())
                inputLayout = lengthLayout1;
            else if (editable == lengthInput2.getEditableText())
                inputLayout = lengthLayout2;
            else if (editable == lengthInput3.getEditableText())
                inputLayout = lengthLayout3;
            else if (editable == lengthInput4.getEditableText())
                inputLayout = lengthLayout4;
            else if (editable == lengthInput5.getEditableText())
                inputLayout = lengthLayout5;

            //Show error
            if (inputLayout != null)
                inputLayout.setError(getErrorMessage(2));
        }
        else
            clearErrors();
    }

    @Override
    public void onIndexSelected(int index)
    {
        // Called back by the host with the chosen formula index. Resetting after the refresh
        // empties the field that just became hidden, which the all-but-one check in onItemSelected
        // relies on.
        formulaType = index;
        refreshFormulaLayout();
        resetInputs();
    }

    public final void refreshFormulaLayout()
    {

        // Each case shows the unknown's image, name and symbol, builds its answer adapter and
        // hides its row. The hidden input gets no IME action, the last visible input gets done,
        // and the others get next. Focus goes to the first visible input, which is input 2 for the
        // perimeter and input 1 otherwise.
        Resources resources = hostContext.getResources();

        switch (formulaType)
        {
            case 0:
                equationButton.setImageResource(formulaImageIds[0]);
                unknownLabel.setText(resources.getString(variableNameIds[0]));
                unknownSymbol = resources.getString(variableSymbolIds[0]);
                unitsAdapter = createUnitAdapter(unitArrayIds[0]);

                lengthRow1.setVisibility(View.GONE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthRow5.setVisibility(View.VISIBLE);

                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput2.requestFocus();

                break;

            case 1:
                equationButton.setImageResource(formulaImageIds[1]);
                unknownLabel.setText(resources.getString(variableNameIds[1]));
                unknownSymbol = resources.getString(variableSymbolIds[1]);
                unitsAdapter = createUnitAdapter(unitArrayIds[1]);

                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.GONE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthRow5.setVisibility(View.VISIBLE);

                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput1.requestFocus();

                break;

            case 2:
                equationButton.setImageResource(formulaImageIds[2]);
                unknownLabel.setText(resources.getString(variableNameIds[2]));
                unknownSymbol = resources.getString(variableSymbolIds[2]);
                unitsAdapter = createUnitAdapter(unitArrayIds[2]);

                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.GONE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthRow5.setVisibility(View.VISIBLE);

                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput1.requestFocus();

                break;

            case 3:
                equationButton.setImageResource(formulaImageIds[3]);
                unknownLabel.setText(resources.getString(variableNameIds[3]));
                unknownSymbol = resources.getString(variableSymbolIds[3]);
                unitsAdapter = createUnitAdapter(unitArrayIds[3]);

                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.GONE);
                lengthRow5.setVisibility(View.VISIBLE);

                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput1.requestFocus();

                break;
            // Side d is the unknown here, so input 4, the last visible field, carries the done
            // action instead of input 5.
            case 4:
                equationButton.setImageResource(formulaImageIds[4]);
                unknownLabel.setText(resources.getString(variableNameIds[4]));
                unknownSymbol = resources.getString(variableSymbolIds[4]);
                unitsAdapter = createUnitAdapter(unitArrayIds[4]);

                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthRow5.setVisibility(View.GONE);

                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput5.setImeOptions(EditorInfo.IME_ACTION_NONE);

                lengthInput1.requestFocus();
        }

        // Replacing the adapter resets the answer unit. Both callers follow this method with
        // resetInputs, which selects position 3 again.
        answerUnitSpinner.setAdapter(unitsAdapter);
        // Plays the spin effect on the equation button to signal the formula change; no callback
        // is needed afterwards.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each case parses and converts the four known inputs in row order, then derives the unknown.
     * The first field that fails parsing gets its error and stops the method before any result is
     * shown. Converting every side to unit position 3 first lets lengths typed in different units
     * be combined.
     */
    public final void calculate()
    {
        switch (formulaType)
        {
            case 0:
                try
                {
                    // parseInput reads the field's text; its NumberFormatException or
                    // NullPointerException message is shown on that field's layout. convertLength
                    // then maps the value from the spinner's unit position to position 3.
                    side2Value = UnitConverter.parseInput(hostContext, lengthInput2);
                    side2Value = UnitConverter.convertLength(side2Value, sideUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try
                {
                    side3Value = UnitConverter.parseInput(hostContext, lengthInput3);
                    side3Value = UnitConverter.convertLength(side3Value, sideUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout3, e.getMessage());
                    return;
                }
                try
                {
                    side4Value = UnitConverter.parseInput(hostContext, lengthInput4);
                    side4Value = UnitConverter.convertLength(side4Value, sideUnitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout4, e.getMessage());
                    return;
                }
                try
                {
                    side5Value = UnitConverter.parseInput(hostContext, lengthInput5);
                    side5Value = UnitConverter.convertLength(side5Value, sideUnitSpinner5.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout5, e.getMessage());
                    return;
                }

                // The perimeter is the sum of the four sides
                side1Value = side2Value + side3Value + side4Value + side5Value;
                // Converts the sum from position 3 to whichever unit the answer spinner shows. For
                // example, sides 3, 4, 5 and 6 entered in position 3 give 18 in position 3 before
                // this conversion.
                answerValue = UnitConverter.convertLength(side1Value, 3, answerUnitSpinner.getSelectedItemPosition());
                break;

            case 1:

                try
                {
                    side1Value = UnitConverter.parseInput(hostContext, lengthInput1);
                    side1Value = UnitConverter.convertLength(side1Value, sideUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try
                {
                    side3Value = UnitConverter.parseInput(hostContext, lengthInput3);
                    side3Value = UnitConverter.convertLength(side3Value, sideUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout3, e.getMessage());
                    return;
                }
                try
                {
                    side4Value = UnitConverter.parseInput(hostContext, lengthInput4);
                    side4Value = UnitConverter.convertLength(side4Value, sideUnitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout4, e.getMessage());
                    return;
                }
                try
                {
                    side5Value = UnitConverter.parseInput(hostContext, lengthInput5);
                    side5Value = UnitConverter.convertLength(side5Value, sideUnitSpinner5.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout5, e.getMessage());
                    return;
                }

                // Every input parsed at this point, so only the calculator can fail now.
                try
                {
                    // Receives the perimeter first, then the three known sides in row order. The
                    // result is in unit position 3 like its arguments. A rejection from the
                    // calculator is reported on the perimeter field.
                    side2Value = calculator.getRemainingPerimeter(side1Value, side3Value, side4Value, side5Value);
                    answerValue = UnitConverter.convertLength(side2Value, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                break;

            case 2:

                try
                {
                    side1Value = UnitConverter.parseInput(hostContext, lengthInput1);
                    side1Value = UnitConverter.convertLength(side1Value, sideUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try
                {
                    side2Value = UnitConverter.parseInput(hostContext, lengthInput2);
                    side2Value = UnitConverter.convertLength(side2Value, sideUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try
                {
                    side4Value = UnitConverter.parseInput(hostContext, lengthInput4);
                    side4Value = UnitConverter.convertLength(side4Value, sideUnitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout4, e.getMessage());
                    return;
                }
                try
                {
                    side5Value = UnitConverter.parseInput(hostContext, lengthInput5);
                    side5Value = UnitConverter.convertLength(side5Value, sideUnitSpinner5.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout5, e.getMessage());
                    return;
                }

                try
                {
                    // Same pattern as the side a case, with sides a, c and d passed after the
                    // perimeter.
                    side3Value = calculator.getRemainingPerimeter(side1Value, side2Value, side4Value, side5Value);
                    answerValue = UnitConverter.convertLength(side3Value, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                break;

            case 3:

                try
                {
                    side1Value = UnitConverter.parseInput(hostContext, lengthInput1);
                    side1Value = UnitConverter.convertLength(side1Value, sideUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try
                {
                    side2Value = UnitConverter.parseInput(hostContext, lengthInput2);
                    side2Value = UnitConverter.convertLength(side2Value, sideUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try
                {
                    side3Value = UnitConverter.parseInput(hostContext, lengthInput3);
                    side3Value = UnitConverter.convertLength(side3Value, sideUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout3, e.getMessage());
                    return;
                }
                try
                {
                    side5Value = UnitConverter.parseInput(hostContext, lengthInput5);
                    side5Value = UnitConverter.convertLength(side5Value, sideUnitSpinner5.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout5, e.getMessage());
                    return;
                }

                try
                {
                    // Sides a, b and d follow the perimeter; the missing side c lands in
                    // side4Value.
                    side4Value = calculator.getRemainingPerimeter(side1Value, side2Value, side3Value, side5Value);
                    answerValue = UnitConverter.convertLength(side4Value, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                break;

            case 4:

                try
                {
                    side1Value = UnitConverter.parseInput(hostContext, lengthInput1);
                    side1Value = UnitConverter.convertLength(side1Value, sideUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try
                {
                    side2Value = UnitConverter.parseInput(hostContext, lengthInput2);
                    side2Value = UnitConverter.convertLength(side2Value, sideUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try
                {
                    side3Value = UnitConverter.parseInput(hostContext, lengthInput3);
                    side3Value = UnitConverter.convertLength(side3Value, sideUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout3, e.getMessage());
                    return;
                }
                try
                {
                    side4Value = UnitConverter.parseInput(hostContext, lengthInput4);
                    side4Value = UnitConverter.convertLength(side4Value, sideUnitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, lengthLayout4, e.getMessage());
                    return;
                }

                try
                {
                    // Sides a, b and c follow the perimeter, and side d is written to side5Value.
                    side5Value = calculator.getRemainingPerimeter(side1Value, side2Value, side3Value, side4Value);
                    answerValue = UnitConverter.convertLength(side5Value, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e)
                {
                    showError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                break;

            // An out-of-range formulaType leaves both the answer field and the stored values
            // untouched.
            default:
                return;
        }
        // Reached only when every case step succeeded, so answerValue holds a fresh result here.
        showResult(answerValue);
    }

    /**
     * The parameter shadows the field of the same name. A non-null value is formatted as HTML
     * together with the unknown's symbol and the answer unit's text. The keyboard is hidden, the
     * app bar collapses to reveal the answer, and all errors are cleared. Null writes the "-"
     * placeholder.
     */
    public final void showResult(Double answerValue)
    {
        //Clear and show
        if (answerValue != null)
        {
            answerView.setText(Html.fromHtml(saveFormulaResult(unknownSymbol, getSpinnerValue(answerUnitSpinner), answerValue)));

            // lengthInput4 is passed to the base class helper as the view for hiding the keyboard.
            hideKeyboard(hostContext, lengthInput4);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }

    /**
     * Zeroes the stored values, selects unit position 3 on all six spinners and empties every
     * field. Each setText call fires afterTextChanged, which moves focus to the layout of the
     * emptied field. The focus request at the end runs last, so it decides where focus ends up.
     */
    public final void resetInputs()
    {
        side1Value = 0d;
        side2Value = 0d;
        side3Value = 0d;
        side4Value = 0d;
        side5Value = 0d;
        answerValue = 0d;

        sideUnitSpinner1.setSelection(3);
        sideUnitSpinner2.setSelection(3);
        sideUnitSpinner3.setSelection(3);
        sideUnitSpinner4.setSelection(3);
        sideUnitSpinner5.setSelection(3);
        answerUnitSpinner.setSelection(3);

        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");
        lengthInput4.setText("");
        lengthInput5.setText("");

        // Also clears any result written by spinner or text callbacks that fired during the reset
        // above.
        showResult(null); // Clean the answer field
        clearErrors();

        // Set focus on the first edit text
        if (formulaType == 0)
            lengthInput2.requestFocus();
        else
            lengthInput1.requestFocus();
    }

    /**
     * Clears the message on all five layouts, then disables error mode so each layout drops the
     * space it reserved for the message.
     */
    public final void clearErrors()
    {
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);
        lengthLayout3.setError(null);
        lengthLayout4.setError(null);
        lengthLayout5.setError(null);

        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
        lengthLayout3.setErrorEnabled(false);
        lengthLayout4.setErrorEnabled(false);
        lengthLayout5.setErrorEnabled(false);
    }

    /**
     * Used by calculate for both parse and calculator failures. It focuses the failing layout and
     * opens the keyboard so the user can correct the value. It also replaces the answer with "-"
     * so no earlier result stays next to an error.
     */
    public final void showError(Context context, TextInputLayout inputLayout, String msg)
    {
        inputLayout.setError(msg);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null); // Clean the answer field
    }
}
