/*
 * Computes an equilateral triangle's area from its side length, or its side length from its area,
 * inside a host activity. Each input is converted from the unit chosen in its spinner into the
 * unit at index 3 of the unit lists, the formula is applied there, and the result is converted
 * into the unit picked in the answer spinner. The field mode selects the direction: configureMode
 * swaps which input row is visible and which unit list the answer spinner offers, and reset clears
 * values, inputs and selections. The host is bound in onAttach, views are found in onCreateView
 * and wired to this fragment's listeners in onViewCreated, and onActivityCreated then configures
 * the mode and resets, so these steps must run in that order before any calculation.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.PyramidCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * The fragment is its own listener for clicks, editor actions, spinner selections and text changes
 * of both inputs, so each callback tells the sources apart by view id or by comparing the edited
 * text with each input's Editable.
 */
public class TriangleEquAreaFragment extends CalculatorFragment
        implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher
{
    /**
     * Set in onAttach to the attached context, which must implement ItemsCallback; the code also
     * casts it to FormulaActivity for the toolbar, header image and app bar, so the host must be
     * that activity.
     */
    public Context hostContext;
    // 0: area from side length, 1: side length from area
    public int mode = 0;

    /**
     * Same object as hostContext, kept under its callback type; it receives the figure and label
     * list when the equation button is pressed.
     */
    public ItemsCallback formulaListener;

    public PyramidCalc calculator;

    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;

    public TextView unknownTextView;
    public TextView answerTextView;
    public TextView area1TextView;
    public TextView length1TextView;

    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public Button calcButton;

    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerSpinner;

    public SpinnerAdapter unitAdapter;


    /**
     * Symbol of the unknown quantity (area symbol in mode 0, side symbol in mode 1), set by
     * configureMode and passed to saveFormulaResult when a result is shown.
     */
    public String unitSymbol;

    /**
     * areaValue and sideValue hold the working values in the index-3 unit after calculate;
     * resultValue holds the answer in the answer spinner's unit and is what the copy button passes
     * on. reset sets all three to 0.0.
     */
    public Double areaValue;
    public Double sideValue;
    public Double resultValue;

    /**
     * The four arrays below are indexed by mode: entry 0 belongs to the area, the unknown in mode
     * 0, and entry 1 to the side length, the unknown in mode 1. labelIds and symbolIds are also
     * used as hints and symbols for the area and length input rows whatever the mode.
     */
    public final int[] figureIds = {
            R.drawable.img_f2d_calc_triangle_equ_area_by_side_a,
            R.drawable.img_f2d_calc_triangle_equ_area_by_side_l
    };

    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_side};

    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_l_big
    };

    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length
    };

    /**
     * Runs after onAttach and onCreateView, so hostContext and every view field are already set;
     * configureMode and reset both use those views and would throw if they ran earlier.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_triangle_equ));
        ((FormulaActivity)hostContext)
                .headerImage.setImageResource(R.drawable.img_f2d_triangle_equ_area_by_side_a);
        calculator = new PyramidCalc(hostContext);

        configureMode();
        reset();
    }

    /**
     * Does nothing for a mode other than 0 or 1. On a parse failure it shows the exception's
     * message as the field's error, focuses that field, opens the keyboard and blanks the answer
     * without computing anything.
     */
    public final void calculate(){
        switch (mode){

            case 0:
                try{
                    sideValue = UnitConverter.parseInput(hostContext, lengthInput);
                    // Convert from the selected length unit into the index-3 unit so the formula
                    // works in a single unit.
                    sideValue = UnitConverter.convertLength(sideValue,
                            lengthUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e){
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // Area = √3·s²/4; for s = 2 this gives √3·4/4 ≈ 1.732.
                areaValue = Math.sqrt(3.0) * (sideValue * sideValue) / 4.0;
                // Converted from the index-3 unit into the area unit selected in the answer
                // spinner, which configureMode filled with area units for this mode.
                resultValue = UnitConverter.convertArea(areaValue,
                        3,
                        answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;

            case 1:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                }
                catch (NumberFormatException | NullPointerException e){
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showResult(null);
                    return;
                }
                // Inverse of the mode-0 formula, s = 2·√(√3·A/3); for A ≈ 1.732, √3·1.732/3 ≈ 1,
                // its root is 1, giving s = 2, matching the mode-0 example.
                sideValue = Math.sqrt(Math.sqrt(3.0) * areaValue / 3.0) * 2.0;
                resultValue = UnitConverter.convertLength(sideValue,
                        3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
        }
    }

    /**
     * Sets the picture on the equation button, the label and symbol of the unknown, and a new
     * answer-spinner adapter listing units of the unknown: area units in mode 0, length units in
     * mode 1. Only the input row for the known quantity stays visible.
     */
    public final void configureMode(){
        Resources resources = hostContext.getResources();
        switch (mode){
            case 0:
                equationButton.setImageResource(figureIds[0]);
                unknownTextView.setText(resources.getString(labelIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                lengthLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.GONE);
                // Only the visible input gets the done action, so pressing done there reaches
                // onEditorAction and calculates.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(figureIds[1]);
                unknownTextView.setText(resources.getString(labelIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }
        // The answer spinner must offer units of the unknown, since calculate converts the result
        // using the spinner's selected position.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null result blanks the answer to "-". A value is formatted by saveFormulaResult with the
     * unknown's symbol and the answer spinner's selected unit, then rendered as HTML; after that
     * the keyboard is hidden, errors are cleared and the app bar is collapsed.
     */
    public final void showResult(Double result){
        if(result != null){
            answerTextView.setText(Html.fromHtml(saveFormulaResult(
                    unitSymbol, getSpinnerValue(answerSpinner), result)));

            hideKeyboard(hostContext, lengthInput);
            clearErrors();
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
        }
        else{
            answerTextView.setText("-");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement
        // ItemsCallback, so formulaListener is set whenever the fragment is attached.
        if(context instanceof ItemsCallback){
            formulaListener = (ItemsCallback)context;
            hostContext = context;
        }
        else throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the erase action appears in the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears everything through reset; other items return false so they can
        // be handled elsewhere.
        if(item.getItemId() == R.id.action_erase){
            reset();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds views here; listeners and input adapters are attached in onViewCreated, and
        // mode-specific settings are applied in configureMode.
        View rootView = inflater.inflate(R.layout.fragment_f2d_triangle_equ_area_by_side, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownTextView = rootView.findViewById(R.id.txv_unknown);
        answerTextView = rootView.findViewById(R.id.txv_answer);
        area1TextView = rootView.findViewById(R.id.txv_area_1);
        length1TextView = rootView.findViewById(R.id.txv_length_1);


        lengthLayout = rootView.findViewById(R.id.lnl_length_1);
        areaLayout = rootView.findViewById(R.id.lnl_area_1);

        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);

        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);

        areaUnitSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = rootView.findViewById(R.id.spn_length_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each input row is labelled with the symbol and hint of its own quantity, area or side,
        // independent of mode.
        ViewUtils.setText(getResources(), symbolIds[0], area1TextView);
        ViewUtils.setText(getResources(), symbolIds[1], length1TextView);

        ViewUtils.setHint(getResources(), labelIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthInputLayout);

        // The input spinners get their unit lists once here; the answer spinner's list is set per
        // mode in configureMode.
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Takes the index as the new mode, where 0 and 1 are the handled values, then reconfigures the
     * view and resets so inputs and results from the other direction are cleared.
     */
    @Override
    public void onIndexSelected(int i) {
        mode = i;
        configureMode();
        reset();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){

            case R.id.btn_calc:
                // Each button's action runs only after its press animation ends, not at the click
                // itself.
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
                        // Passes the stored resultValue together with the displayed answer text.
                        copyResultIfValid(hostContext, answerTextView, resultValue);
                    }
                });
                break;

            case R.id.imb_equation:
                // Builds one Tag per figure, pairing each mode's picture with its label, and hands
                // the list to the host through onItemsChanged.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < figureIds.length; i++) {
                            tags.add(new Tag(figureIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                });
                break;
        }

    }

    /**
     * Only the done action calculates; returning false for any other action leaves it to default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if(i == EditorInfo.IME_ACTION_DONE){
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A unit change recalculates when the inherited check over both inputs passes; otherwise
        // the answer is blanked.
        if(isAllButOneFilled(new EditText[]{lengthInput, areaInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Works out which input changed by comparing the Editable with each input's own instance.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() > 0){
            // At or beyond the inherited maximum length, the edited field gets the error from
            // getErrorMessage(2); below that length, errors on both fields are cleared.
            if(s.length() >= getTieMaxLength()){
                if(s == areaInput.getEditableText()){
                    areaInputLayout.setError(getErrorMessage(2));
                }

                else if(s == lengthInput.getEditableText()){
                    lengthInputLayout.setError(getErrorMessage(2));
                }
            }
            else{
                clearErrors();
            }
        }
        else{

            // An emptied field takes focus and errors are cleared. A shown answer is replaced by
            // "-", and resultValue is set to 0.0 so it no longer holds the old answer.
            if(s == areaInput.getEditableText())
                areaInputLayout.requestFocus();

            else if(s == lengthInput.getEditableText())
                lengthInputLayout.requestFocus();

            clearErrors();
            if(!ViewUtils.isEmpty(answerTextView) &&
                    !answerTextView.getText().equals("-")){
                resultValue = 0.0;
                showResult(null);
            }
        }
    }

    /**
     * Zeroes the stored values and selects index 3 in all three spinners, so the inputs and the
     * answer start in the unit the formulas work in. It then empties both inputs, blanks the
     * answer, clears errors and focuses the input for the current mode.
     */
    public final void reset(){
        areaValue = sideValue = resultValue = 0.0;
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Emptying the inputs goes through afterTextChanged, which also requests focus, so the
        // focus request below must come last to decide which field ends up focused.
        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();

        // Any mode other than 0 focuses the area input.
        switch (mode){
            case 0:
                lengthInput.requestFocus();
                break;
            default:
                areaInput.requestFocus();
                break;
        }

    }
    /**
     * Clears the messages and also turns error display off on both layouts.
     */
    public final void clearErrors(){
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        lengthInputLayout.setErrorEnabled(false);
        areaInputLayout.setErrorEnabled(false);
    }
}
