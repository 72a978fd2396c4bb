/*
 * Calculates either the area of a regular pentagon from its circumradius (mode 0) or the
 * circumradius from the area (mode 1). onAttach stores the host, onCreateView binds the views,
 * onViewCreated sets fixed labels and unit lists and routes every input event to this fragment,
 * and onActivityCreated sets the header and applies the mode. The mode chooses which input row is
 * visible and which unit list the answer spinner offers. calculate parses the visible input,
 * converts it to unit index 3, applies the formula, converts the result to the chosen answer unit
 * and passes it to showResult. The equation button sends one entry per mode to the host, which
 * calls back onIndexSelected to switch mode and reset the form.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.SquareCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * One screen handles both directions of the formula; mode decides which field is input and which
 * is answer.
 */
public class PentagonInscribedAreaFragment extends
        CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher{

    /**
     * Set in onAttach. The code casts it to FormulaActivity to reach the toolbar, header image and
     * app bar.
     */
    public Context hostContext;
    /**
     * Receives the list of mode entries when the equation button is pressed.
     */
    public ItemsCallback listener;
    public SquareCalc calculator;
    public Button calcButton;
    public ImageButton equttionButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextView area1Label;
    public TextView length1Label;
    public LinearLayout areaInputRow;
    public LinearLayout lengthInputRow;
    public TextView answerView;
    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerUnitSpinner;
    public SpinnerAdapter unitAdapter;

    /**
     * Symbol shown before the answer; refreshMode sets it for the current mode.
     */
    public String answerSymbol;

    /**
     * areaValue and lengthValue hold values in unit index 3 between conversions; answerValue is in
     * the answer spinner's unit and is what the copy button passes on.
     */
    public Double areaValue, lengthValue, answerValue;

    /**
     * 0 means radius in and area out; 1 means area in and radius out. It is also the index into
     * the mode arrays below.
     */
    public int mode = 0;

    // mode resources
    public final int[] modeImages = {
            R.drawable.img_f2d_calc_pentagon_inscribed_area_by_radius_a,
            R.drawable.img_f2d_calc_pentagon_inscribed_area_by_radius_r
    };

    /**
     * These arrays are parallel and indexed by mode; onViewCreated also uses index 0 for the area
     * row and index 1 for the radius row.
     */
    public final int[] modeTitles = {
            R.string.var_area,
            R.string.var_length_radius
    };

    public final int[] modeSymbols = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_small
    };

    /**
     * String-array resources of unit names; a spinner position in these lists is the unit index
     * given to UnitConverter.
     */
    public final int[] modeUnits = {
            R.array.units_area,
            R.array.units_length
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_pentagon_regular));
        ((FormulaActivity)hostContext).headerImage.setImageResource(R.drawable.img_f2d_pentagon_inscribed_area_by_radius_a);

        calculator = new SquareCalc(hostContext);

        // refreshMode must come before reset, because reset selects position 3 in the answer
        // spinner, whose adapter refreshMode installs.
        refreshMode();
        reset();
    }

    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    //parse value and convert it to the calculation unit
                    lengthValue = UnitConverter.parseInput(hostContext, lengthInput);
                    // Index 3 is the common unit for the formulas; the answer is converted out of
                    // it again afterwards.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e){
                    // Parsing or conversion failed. The exception message becomes the field error,
                    // focus and keyboard go to that field, and the answer shows "-". Returning
                    // here skips the formula, so answerValue keeps its previous value.
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // regular pentagon with circumradius r: A = 5/2 * r^2 * sin(72°)
                areaValue = Math.sin(Math.toRadians(72.0)) * (2.5 * lengthValue * lengthValue);
                // For r = 1, A = 2.5 × sin 72° ≈ 2.5 × 0.9511 ≈ 2.378 in the area unit at index 3,
                // then converted to the selected answer unit.
                answerValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());

                showResult(answerValue);

                break;
            case 1:
                try {
                    //parse value and convert it to the calculation unit
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e){
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showResult(null);
                    return;
                }


                // circumradius from the area: r = sqrt(A / (5/2 * sin(72°)))
                lengthValue = Math.sqrt(areaValue / (Math.sin(Math.toRadians(72.0)) * 2.5));
                // This inverts the area formula: for A ≈ 2.378, r = sqrt(2.378 / 2.378) = 1 in the
                // length unit at index 3.
                answerValue = UnitConverter.convertLength(lengthValue, 3, answerUnitSpinner.getSelectedItemPosition());

                showResult(answerValue);
                break;
        }
    }

    /**
     * Reconfigures the views for the current mode. It does not touch input text or results;
     * callers follow it with reset.
     */
    public final void refreshMode(){
        Resources res = hostContext.getResources();

        EditText editText;
        switch (mode) {
            case 0:
                equttionButton.setImageResource(modeImages[0]);
                unknownLabel.setText(res.getString(modeTitles[0]));
                answerSymbol = res.getString(modeSymbols[0]);
                // The answer lists area units in mode 0 and length units in mode 1, so a new
                // adapter is built on every mode change.
                unitAdapter = createUnitAdapter(modeUnits[0]);
                areaInputRow.setVisibility(View.GONE);
                lengthInputRow.setVisibility(View.VISIBLE);
                // Only the visible field gets the Done action, so pressing Done in it reaches
                // onEditorAction and calculates.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText = lengthInput;
                editText.requestFocus();
                break;
            case 1:
                equttionButton.setImageResource(modeImages[1]);
                unknownLabel.setText(res.getString(modeTitles[1]));
                answerSymbol = res.getString(modeSymbols[1]);
                unitAdapter = createUnitAdapter(modeUnits[1]);
                areaInputRow.setVisibility(View.VISIBLE);
                lengthInputRow.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                editText = areaInput;
                editText.requestFocus();
                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);

        // The equation image spins to signal the mode change; a null listener means nothing runs
        // after the animation.
        ViewEffects.spin(equttionButton, null);
    }

    /**
     * Null shows "-" and leaves errors and keyboard as they are. A value is formatted with the
     * symbol and the selected answer unit name, and then the keyboard is hidden, the app bar
     * collapsed and errors cleared.
     */
    public final void showResult(Double value) {
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(answerSymbol, getSpinnerValue(answerUnitSpinner), value.doubleValue())));
            hideKeyboard(hostContext, lengthInput);
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * The host must implement ItemsCallback, otherwise attaching throws RuntimeException.
     * hostContext is stored only after that check passes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback)
            listener = (ItemsCallback) context;
        else
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");

        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only looks up views here; labels, adapters and listeners are applied in onViewCreated once
     * all fields are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_f2d_pentagon_inscribed_area_by_radius, container, false);
        equttionButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownLabel = v.findViewById(R.id.txv_unknown);

        answerView = v.findViewById(R.id.txv_answer);
        area1Label = v.findViewById(R.id.txv_area_1);
        length1Label = v.findViewById(R.id.txv_length_1);
        areaInputRow = v.findViewById(R.id.lnl_area_1);
        lengthInputRow = v.findViewById(R.id.lnl_length_1);
        areaInput = v.findViewById(R.id.tie_area_1);
        lengthInput = v.findViewById(R.id.tie_length_1);
        areaInputLayout = v.findViewById(R.id.til_area_1);
        lengthInputLayout = v.findViewById(R.id.til_length_1);
        areaUnitSpinner = v.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = v.findViewById(R.id.spn_length_1);
        answerUnitSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    /**
     * Erase clears the form; other items return false so they are handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Labels, hints and unit lists for both input rows are fixed here, independent of mode;
     * refreshMode only toggles which row is visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        area1Label.setText(getResources().getString(modeSymbols[0]));
        length1Label.setText(getResources().getString(modeSymbols[1]));
        areaInputLayout.setHint(getResources().getString(modeTitles[0]));
        lengthInputLayout.setHint(getResources().getString(modeTitles[1]));
        areaUnitSpinner.setAdapter(createUnitAdapter(modeUnits[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(modeUnits[1]));

        // The fragment itself handles every click, editor action, text change and spinner
        // selection; onClick tells buttons apart by view id.
        equttionButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);

    }

    /**
     * Reacts after each edit in either input, depending on the new length: empty, at or above the
     * limit, or in between.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {//if letters are removed
            TextInputLayout inputLayout = null;
            if (s == areaInput.getEditableText()) {
                inputLayout = areaInputLayout;
                inputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                inputLayout = lengthInputLayout;
                inputLayout.requestFocus();
            }

            clearErrors();

            // When the answer shows something other than empty or "-", answerValue is zeroed and
            // the answer returns to "-".
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")){
                answerValue = 0.0;
                showResult(null);
            }

        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout inputLayout  = null;
            if (s == areaInput.getEditableText())
                inputLayout = areaInputLayout;
            else if (s == lengthInput.getEditableText())
                inputLayout = lengthInputLayout;
            else
                return;

            inputLayout.setError(getErrorMessage(2));

        } else {
            // A length within the limit clears errors, so an error set earlier disappears when the
            // user keeps typing.
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called by the host with the index chosen from the list sent in onClick. It must be 0 or 1 to
     * match the mode arrays.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        refreshMode();
        reset();
    }

    /**
     * Each button plays a press animation, and its action runs only when the animation ends.
     * Unknown ids return before any animation.
     */
    @Override
    public void onClick(View v) {
        View animatedView;
        AnimatorListenerAdapter adapter;
        switch (v.getId()){
            case R.id.btn_calc:
                animatedView = calcButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                animatedView = copyButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                };
                break;
            case R.id.imb_equation:
                animatedView = equttionButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        // Entries are added in mode order, so the index the host returns equals
                        // the mode number.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < modeImages.length; i++) {
                            items.add(new Tag(modeImages[i], resources.getString(modeTitles[i])));
                        }
                        listener.onItemsChanged(items);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(animatedView, adapter);
    }

    /**
     * Only IME_ACTION_DONE triggers a calculation and is consumed. Other actions return false and
     * get default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    /**
     * Any unit change recalculates when isAllButOneFilled passes for the two inputs; otherwise the
     * answer is set back to "-".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput}))
            calculate();
        else
            showResult(null);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Zeroes the values, selects unit position 3 in all three spinners (the index the formulas
     * use), empties both fields, shows "-" and clears errors.
     */
    public final void reset() {
        answerValue = areaValue = lengthValue = 0.0;

        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Emptying the text fires afterTextChanged, which requests focus on a layout; the switch
        // below runs last so focus ends on the mode's input.
        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);
        clearErrors();

        switch (mode) {
            case 0:
                lengthInput.requestFocus();
                break;
            default:
                areaInput.requestFocus();
                break;
        }
    }

    /**
     * setErrorEnabled(false) after setError(null) also removes the space the layout keeps for an
     * error line.
     */
    public final void clearErrors(){
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
