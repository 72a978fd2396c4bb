/*
 * Computes a circle's area from its radius (A = πr²) or its radius from its area (r = √(A/π)),
 * with unit conversion on input and output. The field mode picks the unknown: configureMode shows
 * only the input row for the known quantity and loads the matching unit list into the answer
 * spinner, and calculate reads that row, converts it to unit index 3, applies the formula and
 * converts the result into the chosen answer unit for showResult. The Calc button, the Done key
 * and any spinner change all lead to calculate. Lifecycle order matters: onAttach stores the host,
 * onCreateView binds views, onViewCreated wires listeners, and onActivityCreated creates the
 * calculator, configures the mode and resets.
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
import app.fragment.CalculatorFragment;
import app.geometry.formulas.SectorCalc;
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
 * Computes a circle's area from its radius, or its radius from its area.
 */

public class CircleAreaByRadiusFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set in onAttach and also cast to FormulaActivity for the toolbar, header image and app bar,
     * so the host must be both an ItemsCallback and a FormulaActivity.
     */
    public Context context;
    /**
     * Receives the list of equation Tags when the equation button is pressed.
     */
    public ItemsCallback listener;
    /**
     * Created in onActivityCreated; calculate takes pi from it through getPi.
     */
    public SectorCalc calculator;

    public LinearLayout areaLayout, lengthLayout;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public TextInputEditText areaInput, lengthInput;
    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    public Button calcButton;

    public ImageButton equationButton, copyButton;

    public TextView unknownLabel, answerLabel, areaLabel, lengthLabel;

    /**
     * areaValue and lengthValue hold values in unit index 3, while answerValue is in the unit
     * selected on answerUnitSpinner; reset sets all three to 0.0.
     */
    public Double areaValue, lengthValue, answerValue;
    /**
     * Rebuilt by configureMode from the area list in mode 0 and the length list in mode 1, so
     * answer units always match the unknown's kind.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the current unknown, passed to saveFormulaResult when a result is shown.
     */
    public String symbol;

    /**
     * 0 means area is unknown and 1 means radius is unknown; it indexes the four arrays below, and
     * any other value makes the switches in calculate and configureMode skip every case.
     */
    public int mode = 0;
    /**
     * Parallel arrays indexed by mode; images and titles are also paired by position into Tags in
     * onClick, in mode order.
     */
    public final int[] images = {
            R.drawable.img_f2d_calc_circle_area_by_radius_a,
            R.drawable.img_f2d_calc_circle_area_by_radius_r };
    public final int[] titles = {
            R.string.var_area,
            R.string.var_length_radius };
    /**
     * Also used in onViewCreated to label the area row with symbols[0] and the length row with
     * symbols[1], independent of mode.
     */
    public final int[] symbols = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_small };
    public final int[] unitArrays = {
            R.array.units_area,
            R.array.units_length };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cast fails with ClassCastException if the host activity is not a FormulaActivity.
        FormulaActivity activity = (FormulaActivity) context;
        final String title = getResources().getString(R.string.geometry_circle);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_circle_area_by_radius_a);

        // configureMode runs after this and before reset, so the answer spinner has its adapter
        // before reset selects position 3 on it.
        calculator = new SectorCalc(context);
        configureMode();
        reset();
    }

    /**
     * Example in mode 0: a radius of 2 after conversion gives π·2·2 ≈ 12.566, then converted to
     * the answer unit; in mode 1 an area of 12.566 gives √(12.566/π) ≈ 2.
     */
    public final void calculate() {
        switch (mode) {
            case 0: // Unknown is area
                try {
                    // On a parse or conversion failure the error is shown on the input, focus and
                    // keyboard go there, the answer shows a dash, and the method returns before
                    // the formula, so values from an earlier run are not shown.
                    lengthValue = UnitConverter.parseInput(context, lengthInput);
                    // Converts from the selected unit position to index 3, the same index the
                    // result is converted out of below.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }
                areaValue = calculator.getPi() * lengthValue * lengthValue;
                answerValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1: // Unknown is radius
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    showResult(null);
                    return;
                }
                lengthValue = Math.sqrt(areaValue / calculator.getPi());
                // Converts the radius out of unit index 3 into the unit chosen on the answer
                // spinner.
                answerValue = UnitConverter.convertLength(lengthValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
        }
    }

    /**
     * Only the visible input gets IME_ACTION_DONE, so onEditorAction calculates only from the
     * field that feeds the formula; the hidden field gets IME_ACTION_NONE.
     */
    public final void configureMode() {
        Resources res = context.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownLabel.setText(res.getString(titles[0]));
                symbol = res.getString(symbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(images[1]);
                unknownLabel.setText(res.getString(titles[1]));
                symbol = res.getString(symbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }
        answerUnitSpinner.setAdapter(unitAdapter);
        // Plays a spin effect on the equation button to mark the mode change.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value shows a dash and keeps any input errors; a non-null value is formatted with the
     * symbol and the answer unit text, rendered as HTML, then the keyboard is hidden, the app bar
     * collapsed and errors cleared.
     */
    public final void showResult(Double value) {
        if (value != null) {
            String result = saveFormulaResult(symbol, getSpinnerValue(answerUnitSpinner), value);
            answerLabel.setText(Html.fromHtml(result));
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerLabel.setText("-");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
        listener = (ItemsCallback) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the erase item from menu_formula reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; listeners and adapters are attached in onViewCreated.
        View v = inflater.inflate(R.layout.fragment_f2d_circle_area_by_radius, container, false);
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerLabel = v.findViewById(R.id.txv_answer);
        areaLabel = v.findViewById(R.id.txv_area_1);
        lengthLabel = v.findViewById(R.id.txv_length_1);

        areaLayout = v.findViewById(R.id.lnl_area_1);
        lengthLayout = v.findViewById(R.id.lnl_length_1);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Erase clears all inputs; other items return false so they are handled elsewhere.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbols[0], areaLabel);
        ViewUtils.setText(getResources(), symbols[1], lengthLabel);
        ViewUtils.setHint(getResources(), titles[0], areaInputLayout);
        ViewUtils.setHint(getResources(), titles[1], lengthInputLayout);

        // The two input spinners keep fixed area and length lists; only the answer spinner's list
        // changes with mode.
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrays[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        // All three spinners share one listener, so changing any unit recalculates when inputs
        // allow.
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                // One watcher serves both inputs, so the changed field is found by identity
                // against each field's Editable.
                if (s == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
        } else {
            // An emptied field takes focus, errors are cleared and a shown result is replaced by a
            // dash with answerValue set to 0.0.
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();
            // Skipped when the label is empty or already shows the dash, so nothing is redrawn
            // needlessly.
            if (!ViewUtils.isEmpty(answerLabel) && !answerLabel.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onIndexSelected(int index) {
        mode = index;
        configureMode();
        reset();
    }

    @Override
    public void onClick(View v) {
        AnimatorListenerAdapter listenerAdapter;
        View view;
        switch (v.getId()) {
            case R.id.btn_calc:
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                view = calcButton;
                break;
            case R.id.imb_copy:
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerLabel, answerValue);
                    }
                };
                view = copyButton;
                break;
            case R.id.imb_equation:
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // One Tag per mode, built in the same order as images and titles.
                        for (int i = 0; i < images.length; i++) {
                            tags.add(new Tag(images[i], resources.getString(titles[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                };
                view = equationButton;
                break;
            default:
                return;
        }
        ViewEffects.press(view, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) calculate();
        else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Clearing the texts fires afterTextChanged with empty text, so focus moves to each field in
     * turn before the final requestFocus picks the visible one.
     */
    public final void reset() {
        areaValue = lengthValue = answerValue = 0.0;
        // Position 3 is the unit index calculate converts through, used as the default on every
        // spinner.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();

        if (mode == 0) lengthInput.requestFocus();
        else areaInput.requestFocus();
    }

    /**
     * Clears both fields whatever the mode, then turns error display off on each layout.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
