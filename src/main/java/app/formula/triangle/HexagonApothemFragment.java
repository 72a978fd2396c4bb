/*
 * Runs a regular-hexagon calculator screen with two modes: mode 0 takes an apothem and gives the
 * area, and mode 1 takes an area and gives the apothem. User actions (the calc button, the
 * keyboard's done key and a unit-spinner change) lead to calculate(). It converts the visible
 * input to unit index 3, applies the formula, converts the result to the answer spinner's unit and
 * hands it to showResult(). updateLayout() and reset() must run together whenever the mode
 * changes, so the visible input, the answer units and the stored values stay in step. The parallel
 * arrays are indexed so that entry i describes the unknown of mode i.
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
import app.geometry.formulas.CylinderCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class HexagonApothemFragment extends CalculatorFragment implements IndexCallback,
                                                                          View.OnClickListener,
                                                                          TextView.OnEditorActionListener,
                                                                          AdapterView.OnItemSelectedListener, TextWatcher
{
    //Selected calculation mode
    public int mode = 0;

    //Hexagon apothem [a]
    public Double length;
    //Hexagon area [A]
    public Double area;
    //Calculation result
    public Double  result;

    //Variable symbol
    public String variableSymbol;

    //List of formula images
    public final int[] images = {R.drawable.img_f2d_calc_hexagon_inscribed_area_by_apothem_a,
                                  R.drawable.img_f2d_calc_hexagon_inscribed_area_by_apothem_ap};
    //List of img captions
    public final int[] labelIds  = {R.string.var_area,
                                     R.string.var_length_apothem};

    //List of variable symbols
    public final int[] symbolIds = {R.string.var_area_symbol_a_big,
                                     R.string.var_length_symbol_a_small};

    //List of unit lists
    public final int[] unitArrayIds = {R.array.units_area,
                                        R.array.units_length};

    /**
     * Only one of the two inputs is visible at a time: lengthInput in mode 0 and areaInput in mode
     * 1.
     */
    public TextInputEditText areaInput, lengthInput;

    public TextInputLayout areaInputLayout, lengthInputLayout;

    public TextView unknownLabel, answerView, area1Label, length1Label;

    public ImageButton equationButton, copyButton;

    public LinearLayout areaLayout, lengthLayout;

    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;

    public Button calcButton;

    /**
     * Set in onAttach to the host, which is also cast to FormulaActivity in onActivityCreated,
     * showResult and calculate, so the host must be that activity.
     */
    public Context context;

    /**
     * Receives the formula list built when the equation button is pressed.
     */
    public ItemsCallback listener;

    public CylinderCalc presenter;

    /**
     * Rebuilt in updateLayout so the answer spinner lists the unknown's units: area units in mode
     * 0 and length units in mode 1.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * Shows error code 2 when a field reaches the maximum length and clears errors when it is
     * shorter. When a field is emptied it refocuses that field and replaces any shown answer with
     * "-".
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        if (editable.length() > 0)
        {
            if (editable.length() >= getTieMaxLength())
            {
                if (editable == areaInput.getEditableText()) { areaInputLayout.setError(getErrorMessage(2)); }
                else if (editable == lengthInput.getEditableText()) { lengthInputLayout.setError(getErrorMessage(2)); }
            }
            else { clearErrors(); }
        }
        else {
            if (editable == areaInput.getEditableText()) { areaInputLayout.requestFocus(); }
            else if (editable == lengthInput.getEditableText()) { lengthInputLayout.requestFocus(); }

            clearErrors();

            // Returns early when no answer is on screen, so clearing an already blank form leaves
            // result untouched.
            if (answerView.getText().toString().isEmpty() || answerView.getText().equals("-")) { return; }

            // Zeroes the stale result so the copy action does not act on an answer whose input has
            // been erased.
            result = 0.0;
            showResult(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        //Not in use
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The context cast is valid only after onAttach has stored it. The header title and image
        // are set once here and not per mode.
        FormulaActivity activity = (FormulaActivity) context;
        activity.collapsingToolbar.setTitle(getResources().getString(R.string.geometry_hexagon_regular));
        activity.headerImage.setImageResource(R.drawable.img_f2d_hexagon_inscribed_area_by_apothem_a);
        presenter = new CylinderCalc(context);

        // updateLayout must come first: it installs the answer spinner's adapter, and reset() then
        // selects position 3 in that adapter.
        updateLayout();
        reset();
    }

    @Override
    public void onAttach(@NonNull final Context context)
    {
        super.onAttach(context);

        // The host must implement ItemsCallback, because the equation button reports its formula
        // list through it. Any other host fails fast at attach time.
        if (context instanceof ItemsCallback)
        {
            this.listener = (ItemsCallback) context;
            this.context = context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each case defers its real action to the end of the press animation, so the work runs
        // only after the visual feedback finishes.
        AnimatorListenerAdapter animatorListenerAdapter = null;
        View button = null;

        switch (view.getId())
        {
            case R.id.imb_copy:

                    animatorListenerAdapter = new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            super.onAnimationEnd(animator);
                            // Uses the result field, which is the value last shown in the answer's
                            // unit.
                            copyResultIfValid(context, answerView, result);
                        }
                    };

                    button = copyButton;
            break;

            case R.id.btn_calc:

                    animatorListenerAdapter = new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            super.onAnimationEnd(animator);
                            calculate();
                        }
                    };

                    button = calcButton;
            break;

            case R.id.imb_equation:

                    animatorListenerAdapter = new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            super.onAnimationEnd(animator);

                            //Build the list of formulas shown to the user
                            Resources resources = context.getResources();
                            // images and labelIds are parallel arrays. The loop pairs each formula
                            // image with its caption, giving two Tags here.
                            ArrayList<Tag> formulas = new ArrayList<>();
                            for (int i = 0; i < images.length; i++)
                            {
                                formulas.add(new Tag(images[i], resources.getString(labelIds[i])));
                            }
                            listener.onItemsChanged(formulas);
                        }
                    };

                    button = equationButton;
            break;

            // Unknown view ids return before ViewEffects.press, so it never receives a null
            // button.
            default:
                return;
        }

        ViewEffects.press(button, animatorListenerAdapter);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_f2d_hexagon_inscribed_area_by_apothem, container, false);

        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);

        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerView = root.findViewById(R.id.txv_answer);
        area1Label = root.findViewById(R.id.txv_area_1);
        length1Label = root.findViewById(R.id.txv_length_1);

        areaLayout = root.findViewById(R.id.lnl_area_1);
        lengthLayout = root.findViewById(R.id.lnl_length_1);

        areaInput = root.findViewById(R.id.tie_area_1);
        lengthInput = root.findViewById(R.id.tie_length_1);

        areaInputLayout = root.findViewById(R.id.til_area_1);
        lengthInputLayout = root.findViewById(R.id.til_length_1);

        areaUnitSpinner = root.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = root.findViewById(R.id.spn_length_1);
        answerUnitSpinner = root.findViewById(R.id.spn_answer);

        calcButton = root.findViewById(R.id.btn_calc);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_erase) { reset(); return true; }

        return false;
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent)
    {
            // Only the visible input has IME_ACTION_DONE set by updateLayout. Pressing done there
            // runs the calculation, and the event is consumed.
            if(i == EditorInfo.IME_ACTION_DONE){ calculate(); return true; }
        
        return false;
    }

    @Override
    public void onIndexSelected(int index)
    {
        // The index is used directly as the mode. calculate and updateLayout handle only 0 and 1,
        // so any other value leaves the layout and results unchanged.
        mode = index;

        updateLayout();
        reset();
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int pos, final long id)
    {
        // Fires for any of the three spinners. It recalculates in the new unit when the inputs are
        // filled, and otherwise shows "-" rather than a result in an outdated unit.
        if(isAllButOneFilled(new EditText[]{lengthInput, areaInput})) { calculate(); }
        else { showResult(null); }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> lnvFormulaOptions)
    {
        //Nothing here
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        //Not in use
    }

    @Override
    public void onViewCreated(@NonNull final View view,@Nullable final Bundle savedInstanceState)
    {
        // Both input rows are configured once here with fixed roles (index 0 area, index 1
        // apothem). updateLayout only changes which row is visible.
        area1Label.setText(getResources().getString(symbolIds[0]));
        length1Label.setText(getResources().getString(symbolIds[1]));
        
        areaInputLayout.setHint(getResources().getString(labelIds[0]));
        lengthInputLayout.setHint(getResources().getString(labelIds[1]));
        
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        
        // A single watcher serves both fields. afterTextChanged tells them apart by comparing the
        // Editable with each field's own.
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        
        calcButton.setOnClickListener(this);
    }

    public final void calculate()
    {
        // Mode 0 worked example: an apothem of 1 in unit index 3 gives sqrt(3) * 2 * 1 * 1 ≈
        // 3.4641 area units, then converted to the answer unit.
        if(mode == 0)
        {
            try
            {
                // A parse or conversion failure puts the exception message on the field, focuses
                // it, opens the keyboard and blanks the answer. area and result are not updated.
                length = UnitConverter.parseInput(context, lengthInput);
                length = UnitConverter.convertLength(length, lengthUnitSpinner.getSelectedItemPosition(), 3);
            }
            catch (NumberFormatException | NullPointerException e)
            {
                lengthInputLayout.setError(e.getMessage());
                lengthInputLayout.requestFocus();
                showKeyboard(context, lengthInputLayout);
                showResult(null);
                return;
            }

            //Regular hexagon area from its apothem: A = 2 * sqrt(3) * a^2
            area = Math.sqrt(3.0) * (2.0 * length * length);
            result = UnitConverter.convertArea(area, 3, answerUnitSpinner.getSelectedItemPosition());
            showResult(result);
        }
        else if(mode == 1)
        {
            // Mode 1 worked example: an area of 3.4641 gives sqrt(1.7321 * 3.4641 / 6) = sqrt(1.0)
            // = 1 apothem unit. This is the inverse of mode 0.
            try
            {
                area = UnitConverter.parseInput(context, areaInput);
                area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
            }
            catch (NumberFormatException | NullPointerException e)
            {
                areaInputLayout.setError(e.getMessage());
                areaInputLayout.requestFocus();
                showKeyboard(context, areaInputLayout);
                showResult(null);
                return;
            }

            //Regular hexagon apothem from its area: a = sqrt(sqrt(3) * A / 6)
            length = Math.sqrt(Math.sqrt(3.0) * area / 6.0);
            result = UnitConverter.convertLength(length, 3, answerUnitSpinner.getSelectedItemPosition());
            showResult(result);
        }
    }

    public final void clearErrors()
    {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);

        // Disabling the error as well as nulling it removes the error line's space under the
        // field.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    public final void reset()
    {
        // length, area and result hold values in unit index 3. reset also puts every spinner on
        // index 3, so a fresh form starts in that unit.
        area = length = result = 0.0;
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        
        // Clearing the text runs afterTextChanged for each field, which clears errors and blanks a
        // shown answer. showResult and clearErrors are still called below to cover every path.
        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();
        
        // Focus goes to the mode's input field, which is the one left visible.
        if(mode == 0) {lengthInput.requestFocus();}
        else {areaInput.requestFocus();}
    }
    
    /**
     * The parameter shadows the result field. Passing null only shows "-" and does not change the
     * stored result.
     */
    public final void showResult(final Double result) 
    {
        if (result != null)
        {
            // The answer combines the unknown's symbol, the text of the selected answer unit and
            // the value. The text is parsed as HTML so markup from saveFormulaResult is rendered.
            answerView.setText(Html.fromHtml(saveFormulaResult(variableSymbol, getSpinnerValue(answerUnitSpinner), result)));

            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);

            clearErrors();
        }
        else
        {
            answerView.setText("-");
        }
    }
    
    public final void updateLayout()
    {
        Resources resources = context.getResources();
        
        // Each mode uses its own index into images, labelIds, symbolIds and unitArrayIds. In mode
        // 0 the unknown is the area, so the answer takes area units while the apothem row is
        // shown.
        if(mode == 0)
        {
            equationButton.setImageResource(images[0]);
            unknownLabel.setText(resources.getString(labelIds[0]));
            
            variableSymbol = resources.getString(symbolIds[0]);
            unitAdapter = createUnitAdapter(unitArrayIds[0]);
            
            areaLayout.setVisibility(View.GONE);
            lengthLayout.setVisibility(View.VISIBLE);

            // Only the visible field gets the done action, so onEditorAction calculates from the
            // field the current mode reads.
            areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            lengthInput.requestFocus();
        }
        else if(mode == 1)
        {
            equationButton.setImageResource(images[1]);
            unknownLabel.setText(resources.getString(labelIds[1]));
            
            variableSymbol = resources.getString(symbolIds[1]);
            unitAdapter = createUnitAdapter(unitArrayIds[1]);
            
            areaLayout.setVisibility(View.VISIBLE);
            lengthLayout.setVisibility(View.GONE);

            areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            areaInput.requestFocus();
        }
        
        // Replacing the adapter drops the previous unit selection, which is why callers follow
        // updateLayout with reset().
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }
}
