/*
 * Computes one measure of a regular hexagon from the other: in mode 0 it turns a side length into
 * an area, and in mode 1 an area into a side length. The host activity must implement
 * ItemsCallback and is also cast to FormulaActivity to set the toolbar title, header image and app
 * bar. The equation button sends the host one Tag per formula. onIndexSelected stores the chosen
 * mode, then calls updateView to swap the visible input, answer units and symbol, and reset to
 * clear the form. calculate parses the visible input and converts it between the selected unit
 * position and the fixed position 3. It then applies the hexagon formula, converts the result into
 * the answer spinner's unit and hands it to showResult.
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
import app.geometry.formulas.PolygonCalc;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.units.UnitConverter;
import app.model.Tag;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, editor actions, spinner selections and text
 * changes. Each handler checks which view or Editable fired before acting.
 */
public class HexagonAreaFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The four arrays below are indexed by mode. Index 0 describes the length-to-area formula
     * (unknown: area), and index 1 describes area-to-length (unknown: side length).
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f2d_calc_hexagon_area_by_side_a,
            R.drawable.img_f2d_calc_hexagon_area_by_side_l
    };
    public final int[] labelIds = new int[]{
            R.string.var_area,
            R.string.var_length_side
    };
    public final int[] symbolIds = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_l_big
    };
    /**
     * unitIds[mode] fills the answer spinner. In mode 0 the answer is therefore listed in area
     * units, and in mode 1 in length units.
     */
    public final int[] unitIds = new int[]{
            R.array.units_area, R.array.units_length
    };

    public Context context;
    /**
     * Only 0 and 1 are handled by the switches in calculate and updateView.
     */
    public int mode = 0;
    public ItemsCallback listener;
    /**
     * areaValue and lengthValue hold the converted input or computed value. answerValue is the
     * number last shown, which the copy button reads.
     */
    public Double areaValue, lengthValue, answerValue;
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, areaLabel, lengthLabel, answerText;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public Spinner areaSpinner, lengthSpinner, answerSpinner;
    public SpinnerAdapter unitAdapter;
    public Button calcButton;
    /**
     * Symbol of the unknown quantity, set by updateView and passed to saveFormulaResult when an
     * answer is shown.
     */
    public String symbol;

    public PolygonCalc calculator;

    @Override
    public void onAttach(Context context) {
        // The context is kept only when it implements ItemsCallback. Later code casts the same
        // context to FormulaActivity, so the host must be both.
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Report the need of having an OptionsMenu
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView and onViewCreated, so every view field is already bound
        // here.
        super.onActivityCreated(savedInstanceState);
        String appBarTitle = getResources().getString(R.string.geometry_hexagon_regular);
        ((FormulaActivity) context).collapsingToolbar.setTitle(appBarTitle);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_hexagon_area_by_side_a);

        this.calculator = new PolygonCalc(context);

        // updateView must come first: it gives answerSpinner its adapter, and reset then selects
        // position 3 in it.
        updateView();
        reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here. Labels, adapters and listeners are attached in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_f2d_hexagon_area_by_side, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerText = rootView.findViewById(R.id.txv_answer);
        areaLabel = rootView.findViewById(R.id.txv_area_1);
        lengthLabel = rootView.findViewById(R.id.txv_length_1);
        areaLayout = rootView.findViewById(R.id.lnl_area_1);
        lengthLayout = rootView.findViewById(R.id.lnl_length_1);
        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);
        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);
        areaSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthSpinner = rootView.findViewById(R.id.spn_length_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears inputs, units and the answer without changing the mode.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /* Inflate the menu; this adds items to the action bar if it is
         * present.*/
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The area input uses index 0 entries and the length input uses index 1 entries of
        // symbolIds and labelIds, whatever the current mode.
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);

        ViewUtils.setHint(getResources(), labelIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthInputLayout);

        // These input spinners keep one adapter for the fragment's lifetime. Only answerSpinner
        // gets a new adapter on each mode change.
        areaSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        lengthSpinner.setAdapter(createUnitAdapter(unitIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        areaSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each button plays a press animation and does its real work in onAnimationEnd, so the
        // action runs only after the effect finishes.
        AnimatorListenerAdapter listener;

        switch (v.getId()) {
            case R.id.imb_equation:
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Context context = HexagonAreaFragment.this.context;

                        Resources res = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Pairs imageIds[i] with labelIds[i]. With two entries each, the host
                        // receives exactly two Tags, in mode order.
                        for (int i = 0; i < imageIds.length; i++) {
                            Tag tag = new Tag(imageIds[i], res.getString(labelIds[i]));
                            items.add(tag);
                        }

                        HexagonAreaFragment.this.listener.onItemsChanged(items);
                    }
                };
                ViewEffects.press(equationButton, listener);
                break;

            case R.id.imb_copy:
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The shared helper decides from answerText and answerValue whether there
                        // is anything to copy.
                        CalculatorFragment.copyResultIfValid(context, answerText, answerValue);
                    }
                };
                ViewEffects.press(copyButton, listener);
                break;

            case R.id.btn_calc:
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                ViewEffects.press(calcButton, listener);
                break;
        }
    }

    // Calc
    public final void calculate() {
        switch (mode) {
            case 0: // length -> area
                Double length;
                try {
                    // Chained assignment: lengthValue first gets the raw parsed input, then is
                    // overwritten with the value converted from the spinner's unit position to
                    // position 3.
                    length = this.lengthValue = UnitConverter.convertLength(
                            this.lengthValue = UnitConverter.parseInput(context, lengthInput),
                            lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    // A parse failure puts the exception message on the length field, focuses it
                    // and reopens the keyboard. The answer then resets to "-" and no formula runs.
                    TextInputLayout layout = lengthInputLayout;
                    layout.setError(e.getMessage());
                    layout.requestFocus();
                    CalculatorFragment.showKeyboard(context, layout);
                    showResult(null);
                    return;
                }

                double side = length;
                // Area = √3·3·s²/2. For side 2: 3·2·2 = 12, times √3 ≈ 20.78, halved ≈ 10.39. That
                // value is kept in areaValue and converted from position 3 to the answer spinner's
                // unit.
                showResult(this.answerValue = UnitConverter.convertArea(
                        this.areaValue = Math.sqrt(3.0) * (side * 3.0 * side) / 2.0, 3,
                        answerSpinner.getSelectedItemPosition()));

                break;

            case 1: // area -> length
                Double area;
                try {
                    // Same chained pattern as mode 0: areaValue holds the raw input briefly, then
                    // the value converted to unit position 3.
                    area = this.areaValue = UnitConverter.convertArea(
                            this.areaValue = UnitConverter.parseInput(context, areaInput),
                            areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    TextInputLayout layout = areaInputLayout;
                    layout.setError(e.getMessage());
                    layout.requestFocus();
                    CalculatorFragment.showKeyboard(context, layout);
                    showResult(null);
                    return;
                }

                double areaAmount = area;
                // Side = √(√3·2A/9), the inverse of the mode 0 formula. For area 10.39: 2·10.39 =
                // 20.78, times √3 ≈ 36, divided by 9 = 4, square root = 2.
                showResult(this.answerValue = UnitConverter.convertLength(
                        this.lengthValue = Math.sqrt(Math.sqrt(3.0) * (areaAmount * 2.0) / 9.0), 3,
                        answerSpinner.getSelectedItemPosition()));

                break;
        }

    }

    public final void showResult(Double value) {
        // A null value means there is no result: only the "-" placeholder is written, and
        // keyboard, app bar and errors are left as they are.
        if (value != null) {
            // The answer is built as HTML from the symbol, the answer spinner's current text and
            // the number, then rendered with Html.fromHtml.
            answerText.setText(Html.fromHtml(
                    saveFormulaResult(symbol, getSpinnerValue(answerSpinner), value.doubleValue())));
            CalculatorFragment.hideKeyboard(context, lengthInput);
            // Collapse the Toolbar
            ((FormulaActivity) this.context).appBar.setExpanded(false);

            clearErrors();
            return;
        }
        answerText.setText("-");
    }

    public final void reset() {
        // Reset the input values
        areaValue = (lengthValue = (answerValue = 0.0));
        // Reset the Spinners to their default selection
        areaSpinner.setSelection(3);
        // Position 3 is also the fixed unit index calculate converts to and from. Each spinner's
        // adapter must have at least four items.
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Reset the EditTexts to blank
        areaInput.setText("");
        // Clearing the text fires afterTextChanged with an empty Editable for each field.
        lengthInput.setText("");
        // Hide the UI from any previous calculation
        showResult(null);
        // Clean the interface from errors
        clearErrors();

        // Focus on the first variable input
        View focusView;
        // Focuses whichever input updateView made visible for the current mode.
        if (this.mode == 0)
            focusView = lengthInput;
        else
            focusView = areaInput;
        focusView.requestFocus();
    }

    public final void updateView() {
        // Load all assets to switch between views
        Resources res = context.getResources();
        // Swap formula, labels and images according to the interface mode
        int areaSelection = 0;

        // areaSelection simply mirrors mode. It picks the image, label, symbol and unit list for
        // the answer.
        switch (mode) {
            case 0: // length -> area
                areaSelection = 0;
                equationButton.setImageResource(imageIds[areaSelection]);
                unknownLabel.setText(res.getString(labelIds[areaSelection]));
                symbol = res.getString(symbolIds[areaSelection]);
                // A new adapter is built on every call, so the answer spinner's list always
                // matches the unknown's unit type.
                unitAdapter = createUnitAdapter(unitIds[areaSelection]);
                // Swap EditText input
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                // Set keyboard editor actions
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Only the visible field gets the Done action, so only it can trigger calculate
                // through onEditorAction.
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Move focus to the length input field
                lengthInput.requestFocus();
                break;

            case 1: // area -> length
                areaSelection = 1;

                // Set image and label equations
                equationButton.setImageResource(imageIds[areaSelection]);
                unknownLabel.setText(res.getString(labelIds[areaSelection]));
                symbol = res.getString(symbolIds[areaSelection]);
                unitAdapter = createUnitAdapter(unitIds[areaSelection]);
                // Swap EditText input
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                // Set keyboard editor actions
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Move focus to the area input field
                areaInput.requestFocus();
                break;
        }

        // Set answerSpinner's adapter
        answerSpinner.setAdapter(unitAdapter);

        ImageButton imageButton = equationButton;
        // Plays a spin effect on the equation button after every mode switch, with no end
        // callback.
        ViewEffects.spin(imageButton, null);
    }

    // Mandatory interface items
    @Override
    public void onIndexSelected(int position) {
        // Assumes position follows the order of the Tags sent from the equation button, where
        // index 0 is length-to-area.
        mode = position;
        updateView();
        reset();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions are left to the framework by returning false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Fires for any of the three spinners. A unit change recomputes when isAllButOneFilled
        // accepts the two inputs, and otherwise clears the answer.
        EditText[] inputs = new EditText[]{lengthInput, areaInput};
        if (isAllButOneFilled(inputs)) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The Editable is matched by identity against each input's text to find which field
        // changed.
        if (s.length() <= 0) {
            TextInputLayout layout = null;
            if (s == areaInput.getEditableText())
                layout = areaInputLayout;
            else if (s == lengthInput.getEditableText())
                layout = lengthInputLayout;
            if (layout != null)
                layout.requestFocus();
            clearErrors();
            // The answer is reset only when something other than the "-" placeholder is showing,
            // so emptying an already blank form leaves answerText untouched.
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }

        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout layout = null;
            if (s == areaInput.getEditableText())
                layout = areaInputLayout;
            else if (s == lengthInput.getEditableText())
                layout = lengthInputLayout;
            else
                return;
            layout.setError(getErrorMessage(2));
        } else {
            // Any length between empty and the limit counts as valid and removes earlier messages.
            clearErrors();
        }
    }

    // Mandatory misc
    public final void clearErrors() {
        // Both fields are cleared, including the hidden one, so an error from a previous mode does
        // not linger.
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // Disabling error display after nulling the text makes the layouts drop their error area,
        // not just its message.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
