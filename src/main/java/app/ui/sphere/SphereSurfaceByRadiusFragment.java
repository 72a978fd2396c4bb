/*
 * Computes a sphere's surface area from its radius (mode 0), or its radius from a surface area
 * (mode 1). Only the input the current mode needs is shown. onAttach keeps the host, onCreateView
 * binds the views, onViewCreated fills labels and unit spinners and wires listeners, and
 * onActivityCreated builds the calculator, applies the mode and resets. onIndexSelected switches
 * the mode and clears all state. The calc button, the keyboard Done action and unit changes all
 * run calculate, which converts the input to unit index 3, applies the formula, converts to the
 * answer spinner's unit and hands the value to showResult.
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
import app.geometry.solid.RhombusFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * Calculates the surface area of a sphere from its radius and the radius from the surface area.<br>
 * Parent Activity has to implement ItemsCallback<br>
 */

public class SphereSurfaceByRadiusFragment extends CalculatorFragment implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher, IndexCallback {
    /**
     * Ordered like the other three arrays: index 0 is the surface area and index 1 is the radius.
     * refreshForMode reads all four arrays with the mode as index, and the equation button walks
     * them in the same order.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_sphere_surface_by_radius_s,
            R.drawable.img_f3d_calc_sphere_surface_by_radius_r,
    };
    public final int[] variableNameIds = {
            R.string.var_area_surface,
            R.string.var_length_radius_base,
    };
    public final int[] symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_r_small,
    };
    /**
     * In refreshForMode the mode picks the unknown's unit array for the answer spinner: mode 0
     * answers in area units, mode 1 in length units.
     */
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
    };

    /**
     * Assigned only in onAttach. It is also cast to FormulaActivity in several methods, so the
     * host must be that class as well as an ItemsCallback.
     */
    public Context hostContext;
    /**
     * Receives the list of picture and name tags built when the equation button is pressed.
     */
    public ItemsCallback formulaChoiceListener;

    public TextView unknownLabel;
    public TextView answerView;

    public TextView areaLabel;
    public TextView lengthLabel;

    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerUnitSpinner;

    /**
     * area and radius hold values in unit index 3 after a calculation, while answer is in the
     * answer spinner's unit. reset sets all three to 0.0.
     */
    public Double area;
    public Double radius;
    public Double answer;
    /**
     * Symbol of the current unknown, set by refreshForMode and passed to saveFormulaResult when a
     * result is rendered.
     */
    public String variableSymbol;

    public Button     calcButton;
    public ImageButton equationButton;
    public ImageButton copyButton;

    /**
     * Rebuilt on every mode change so the answer spinner lists units of the same kind as the
     * unknown.
     */
    public SpinnerAdapter unitsAdapter;

    public RhombusFormulas calculator;

    /**
     * 0 means area from radius and 1 means radius from area. With any other value, calculate
     * returns without output and refreshForMode only swaps in the existing adapter.
     */
    public int mode = 0;

    //Override -----------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String toolbarTitle = getResources().getString(R.string.geometry_sphere);
        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(toolbarTitle);
        ((FormulaActivity)hostContext).headerImage.setImageResource(R.drawable.img_f3d_sphere_surface_by_edge_s);

        // Built here because it needs hostContext, which exists only after onAttach.
        calculator = new RhombusFormulas(hostContext);

        // refreshForMode runs first so the answer spinner already has its adapter when reset
        // selects index 3 on it.
        refreshForMode();
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host without ItemsCallback fails at attach time, so hostContext is never set to such
        // a context.
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id below must exist in this layout. onViewCreated and refreshForMode dereference
        // these fields without null checks.
        View view = inflater.inflate(R.layout.fragment_f3d_sphere_surface_by_radius, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        areaLabel = view.findViewById(R.id.txv_area_1);
        lengthLabel = view.findViewById(R.id.txv_length_1);

        areaLayout = view.findViewById(R.id.lnl_area_1);
        lengthLayout = view.findViewById(R.id.lnl_length_1);

        areaInput = view.findViewById(R.id.tie_area_1);
        lengthInput = view.findViewById(R.id.tie_length_1);

        areaInputLayout = view.findViewById(R.id.til_area_1);
        lengthInputLayout = view.findViewById(R.id.til_length_1);

        areaUnitSpinner = view.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = view.findViewById(R.id.spn_length_1);
        answerUnitSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled. Returning false lets the activity process any other
        // item.
        if (item.getItemId() ==  R.id.action_erase){
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Index 0 feeds the area row and index 1 the length row, matching the order of the arrays.
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);

        ViewUtils.setHint(getResources(), variableNameIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), variableNameIds[1], lengthInputLayout);

        // The input spinners get fixed adapters here. The answer spinner's adapter depends on the
        // mode and is set in refreshForMode.
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        //Listeners --------------------------------------------------------------------------------
        areaInput.setOnEditorActionListener(this);
        // Both inputs share this fragment as their watcher, so afterTextChanged tells them apart
        // by comparing Editable identity.
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Cleared text moves focus to its layout and removes both errors. If a result is on
        // screen, answer becomes 0.0 and the view shows "-".
        if (editable.length() <= 0){ //If empty clear error for both layouts

            if (editable == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editable == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }

            clearErrors();

            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answer = 0.0;
                showResult(null);
            }

        } else if (editable.length() >= getTieMaxLength()){ //If text reached the maximum length

            // At or above getTieMaxLength, error message 2 goes on the layout whose text was
            // edited. The other layout keeps its state.
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.setError(getErrorMessage(2));
            } else if (editable == lengthInput.getEditableText()) {
                lengthInputLayout.setError(getErrorMessage(2));
            }
        } else { //If text is not empty and below the maximum length
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onIndexSelected(int index) {
        // The index from the host becomes the mode. reset then wipes the inputs so no value from
        // the previous mode is left behind.
        mode = index;
        refreshForMode();
        reset();
    }

    @Override
    public void onClick(View view) {

        // The action runs only when the press animation ends. It switches on the clicked view
        // captured from onClick's parameter.
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                switch (view.getId()){
                    case R.id.btn_calc:
                        calculate();
                        break;
                    case R.id.imb_equation: {
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // One Tag per variable, pairing its picture with its name: area first,
                        // then radius. The host receives the whole list.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(variableNameIds[i])));
                        }
                        formulaChoiceListener.onItemsChanged(tags);
                        break;
                    }
                    case R.id.imb_copy:
                        // Given both the shown text and the stored answer, which is 0.0 after
                        // reset or after the input is cleared.
                        copyResultIfValid(hostContext, answerView, answer);
                        break;
                }
            }
        };

        // Picks which button plays the press animation. Views with other ids get no animation and
        // no action.
        switch (view.getId()){
            case R.id.btn_calc:
                ViewEffects.press(calcButton, animatorListenerAdapter);
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, animatorListenerAdapter);
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, animatorListenerAdapter);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // refreshForMode gives the Done action only to the visible input. Any other action returns
        // false so the default handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Every spinner change recalculates when the base class check passes on the two inputs, so
        // switching units updates the result. Otherwise the result view shows "-".
        if(isAllButOneFilled(new EditText[]{lengthInput, areaInput})){
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { /*não faz nada*/ }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { /*n/a*/ }

    //Methods ------------------------------------------------------------------------------------

    public final void calculate(){
        //Area = 4 * pi * r^2
        // r = sqrt(A / (4 * pi))
        switch (mode) {
            // Example: a radius of 2 in unit index 3 gives 4 × π × 2 × 2 ≈ 50.27. That value is
            // then converted from unit 3 into the answer spinner's unit.
            case 0:
                try {
                    // If parsing or conversion throws, the message goes onto the length layout,
                    // the keyboard opens, the result shows "-" and the early return skips the
                    // final showResult.
                    radius = UnitConverter.parseInput(hostContext, lengthInput);
                    radius = UnitConverter.convertLength(radius, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // Area = 4pir^2 ---------------------------------------------------
                area = 4 * calculator.getPi() * radius * radius;
                answer = area;
                answer = UnitConverter.convertArea(answer, 3, answerUnitSpinner.getSelectedItemPosition());
                break;

            case 1:
                try {
                    // Mirrors mode 0, but errors go onto the area layout and the value is
                    // converted as an area into unit index 3.
                    area = UnitConverter.parseInput(hostContext, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showResult(null);
                    return;
                }

                // r = sqrt(A / 4pi) ----------------------------------------------
                radius = Math.sqrt(area / (4 * calculator.getPi()));
                answer = radius;
                answer = UnitConverter.convertLength(answer, 3, answerUnitSpinner.getSelectedItemPosition());
                break;

            // Unknown modes return here, leaving the result view unchanged.
            default:
                return;
        }
        showResult(answer);
    }

    public final void refreshForMode() {
        // Needs hostContext and the bound views, so it can run only after onAttach and
        // onCreateView.
        Resources resources = this.hostContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[mode]);
                unknownLabel.setText(resources.getString(variableNameIds[mode]));
                variableSymbol = resources.getString(symbolIds[mode]);
                unitsAdapter = createUnitAdapter(unitArrayIds[mode]);

                // Mode 0 shows only the radius row and gives it the Done action, so pressing Enter
                // on the keyboard calculates.
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(imageIds[mode]);
                unknownLabel.setText(resources.getString(variableNameIds[mode]));
                variableSymbol = resources.getString(symbolIds[mode]);
                unitsAdapter = createUnitAdapter(unitArrayIds[mode]);

                // Mode 1 is the reverse: only the area row is visible and it gets the Done action.
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }
        // Both modes replace the answer spinner's adapter. Both callers then run reset, which
        // selects index 3 on it.
        answerUnitSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void showResult(Double result){
        // A non-null result is formatted through saveFormulaResult with the current symbol and
        // unit, then the keyboard hides, the app bar collapses and errors clear. A null result
        // shows only "-".
        if (result != null){
            String unitSymbol = getSpinnerValue(answerUnitSpinner);
            answerView.setText(Html.fromHtml(saveFormulaResult(variableSymbol, unitSymbol, result)));
            //Hides keyboard after calculation
            hideKeyboard(hostContext, lengthInput);
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            clearErrors();
            return;
        }
        answerView.setText("-");
    }

    public final void reset(){ //Resets values, unit selections, inputs and errors after 'apagar'/reset
        // The chained assignment sets all three fields to 0.0.
        answer = radius = area = 0.0;

        // Index 3 is the same index calculate uses as the common conversion unit. Every unit array
        // must therefore have at least four entries.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Clearing the text fires afterTextChanged with empty text, which clears errors and may
        // reset the answer before the explicit calls below run.
        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);
        clearErrors();

        // Focuses whichever input the current mode shows.
        if (mode == 0) {
            lengthInput.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }

    public final void clearErrors(){
        // Both layouts are cleared whichever one holds an error. Disabling the error also removes
        // its message area.
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
