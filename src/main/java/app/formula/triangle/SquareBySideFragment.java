/*
 * Computes a square's area from its side when mode is 0, or its side from its area when mode is 1,
 * and shows the result in the unit chosen on the answer spinner. onAttach stores the host context
 * and listener, onCreateView binds the views, onViewCreated fills labels and unit spinners and
 * registers this instance as every listener, and onActivityCreated sets the toolbar, then calls
 * updateMode and resetFields. calculate converts the input to the unit at spinner position 3, does
 * the math there, converts the result to the answer unit and passes it to showResult. The mode
 * field drives the layout, and it changes only through onIndexSelected, after the equation button
 * publishes the mode choices.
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
import app.geometry.formulas.ArcChordFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * One instance handles button clicks, keyboard actions, spinner selections, text edits and the
 * mode choice returned through IndexCallback, so every callback reads and writes the same fields.
 */
public class SquareBySideFragment extends CalculatorFragment
        implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Set only in onAttach, so anything that uses it must run after attachment.
     */
    public Context context;
    /**
     * Receives the list of mode Tags built when the equation button is pressed.
     */
    public ItemsCallback formulaListener;

    public TextView unknownView,
            answerView,
            area1View,
            length1View;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;

    /**
     * area and side are held in the position-3 unit, and result is in the answer unit; resetFields
     * sets all three to 0.
     */
    public Double area, side, result;

    /**
     * Set by updateMode to the symbol of the quantity being computed, and used as the label in
     * showResult.
     */
    public String unknownSymbol;
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public ArcChordFormulas presenter;
    /**
     * Rebuilt on each mode change from the unit array of the unknown quantity, then set on the
     * answer spinner.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Indexes the parallel arrays below: 0 computes the area from the side, 1 computes the side
     * from the area.
     */
    public int mode = 0; // START WITH MODE area

    /**
     * All four arrays share index order with mode, so entry i describes mode i; the Tag list in
     * onClick follows this order too.
     */
    public final int[] modeImageIds = {
            R.drawable.img_f2d_calc_square_area_by_side_a,
            R.drawable.img_f2d_calc_square_area_by_side_l};

    public final int[] modeNameIds = {
            R.string.var_area,
            R.string.var_length_side};

    public final int[] modeSymbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_l_big};

    public final int[] modeUnitArrayIds = {
            R.array.units_area,
            R.array.units_length};

    @Override
    public void onIndexSelected(int posItem) {
        // Only 0 and 1 match a branch in updateMode; with any other value the views stay as they
        // are and the previous adapter is set again.
        mode = posItem;
        updateMode();
        // Runs after updateMode has replaced the answer adapter, so setSelection(3) acts on the
        // new unit list.
        resetFields();
    }

    /**
     * @param savedInstanceState Reference to Bundle structure.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fragment already inflated;
        FormulaActivity formulaActivity =
                (FormulaActivity) context;

        // Update the collapsing toolbar:
        String title = getResources().getString(R.string.geometry_square);
        formulaActivity.collapsingToolbar.setTitle(title);
        formulaActivity.headerImage.setImageResource(R.drawable.img_f2d_square_area_by_side_a);

        // Formula presenter
        presenter = new ArcChordFormulas(context);

        // Views are already bound by onViewCreated, and the answer spinner has no adapter until
        // this runs, so it must come before resetFields.
        updateMode();

        // Focus on a proper field
        resetFields();
    }

    /**
     * Restores the empty state: values at zero, all spinners on position 3, both inputs cleared,
     * answer shown as "-", errors hidden, and focus on the input the current mode shows.
     */
    public final void resetFields() {
        // Reset all to zero
        area = side = result = 0.;

        // Reset spinners to initial item
        areaUnitSpinner.setSelection(3);
        // Position 3 is also the base unit that calculate converts through, so with the defaults
        // neither the input nor the answer changes value on conversion.
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Clear text
        areaInput.setText("");
        // Clearing the text also fires afterTextChanged for each field.
        lengthInput.setText("");
        showResult(null);

        // Clear errors
        clearErrors();

        // View request
        if (mode == 0) lengthInput.requestFocus();
        else areaInput.requestFocus();
    }

    /**
     * Calculation is here!
     */
    public final void calculate() {

        // Mode 0: a side of 3 in the base unit gives an area of 9, and that area is then converted
        // to the answer unit.
        if (mode == 0) { // Area

            // Calculates with input field value
            try {

                // If parsing or conversion throws either exception, its message becomes the field
                // error, focus and keyboard return to the field, the answer shows "-", and the
                // method returns with no result.
                side = UnitConverter.parseInput(context, lengthInput);

                // Converts from the unit chosen beside the input to position 3, so the formula
                // always works in one unit.
                side = UnitConverter.convertLength(
                        side,
                        lengthUnitSpinner.getSelectedItemPosition(),
                        3);
            } catch (NumberFormatException | NullPointerException exception) {
                lengthInputLayout.setError(exception.getMessage());
                lengthInputLayout.requestFocus();
                showKeyboard(context, lengthInputLayout);
                showResult(null);
                return;
            }

            // Squares in the base length unit, so the area is in the matching base area unit
            // before it is converted for display.
            area = side * side;
            result = UnitConverter.convertArea(
                    area,
                    3,
                    answerUnitSpinner.getSelectedItemPosition());

            showResult(result);

        } else if (mode == 1) { // Length

            // Calculates with input field value
            try {

                // Mode 1 follows the same error path as mode 0, but on the area field.
                area = UnitConverter.parseInput(context, areaInput);

                area = UnitConverter.convertArea(
                        area,
                        areaUnitSpinner.getSelectedItemPosition(),
                        3);
            } catch (NumberFormatException | NullPointerException exception) {
                areaInputLayout.setError(exception.getMessage());
                areaInputLayout.requestFocus();
                showKeyboard(context, areaInputLayout);
                showResult(null);
                return;
            }

            // Square root in base units: an area of 16 gives a side of 4, and that side is then
            // converted to the answer length unit.
            side = Math.sqrt(area);
            result = UnitConverter.convertLength(
                    side,
                    3,
                    answerUnitSpinner.getSelectedItemPosition());

            showResult(result);
        }
    }

    /**
     * A null argument only shows "-", which afterTextChanged treats as the empty answer. A number
     * is formatted by saveFormulaResult with the unknown symbol and the answer unit label,
     * rendered as HTML, and followed by hiding the keyboard, collapsing the app bar and clearing
     * errors.
     */
    public final void showResult(Double result) {

        if (result != null) {
            String valueUnit = getSpinnerValue(answerUnitSpinner);

            String cachedHtml =
                    saveFormulaResult(unknownSymbol,
                            valueUnit,
                            result);

            answerView.setText(Html.fromHtml(cachedHtml));

            // Hide view soft keyboard
            hideKeyboard(context, lengthInput);

            // Toggle collapse/expand app bar
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();

        } else {
            answerView.setText("-");
        }
    }

    /**
     * --------------------------------     FRAGMENT CYCLE     --------------------------------
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback, or attaching throws. The context is stored only
        // on success.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context
                    + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the erase menu and onOptionsItemSelected would never be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(
                R.layout.fragment_f2d_square_area_by_side,
                container, false);

        /** ----------------------     BINDINGS     -------------------------- */
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownView = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        area1View = view.findViewById(R.id.txv_area_1);
        length1View = view.findViewById(R.id.txv_length_1);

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

    /**
     * The input spinners get fixed adapters here, while the answer spinner's adapter depends on
     * mode and is set in updateMode. Registering listeners here means spinner events can fire
     * calculate once the fields are bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /** ----------------------     SET CONTENT     --------------------------- */
        area1View.setText(getResources().getString(modeSymbolIds[0]));
        // Labels use the symbol strings and hints use the name strings, each by the same index as
        // mode.
        length1View.setText(getResources().getString(modeSymbolIds[1]));

        areaInputLayout.setHint(getResources().getString(modeNameIds[0]));
        lengthInputLayout.setHint(getResources().getString(modeNameIds[1]));

        // ---- Units content in spinners ----
        areaUnitSpinner.setAdapter(createUnitAdapter(modeUnitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(modeUnitArrayIds[1]));

        // Use this instance as the callback
        equationButton.setOnClickListener(this);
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

    public final void updateMode() {

        Resources resources = context.getResources();

        // Only the known quantity's input is visible. It gets IME_ACTION_DONE, so the keyboard's
        // done key reaches onEditorAction and calculates, and the hidden input gets NONE. The
        // answer adapter is reset afterwards because the unknown's units differ between modes.
        if (mode == 0) {

            equationButton.setImageResource(
                    modeImageIds[0]);
            unknownView.setText(
                    resources.getString(modeNameIds[0]));
            unknownSymbol =
                    resources.getString(modeSymbolIds[0]);
            unitAdapter =
                    createUnitAdapter(modeUnitArrayIds[0]);

            areaLayout.setVisibility(View.GONE);
            lengthLayout.setVisibility(View.VISIBLE);

            areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            lengthInput.requestFocus();

        } else if (mode == 1) {

            equationButton.setImageResource(
                    modeImageIds[1]);
            unknownView.setText(
                    resources.getString(modeNameIds[1]));
            unknownSymbol =
                    resources.getString(modeSymbolIds[1]);
            unitAdapter =
                    createUnitAdapter(modeUnitArrayIds[1]);

            areaLayout.setVisibility(View.VISIBLE);
            lengthLayout.setVisibility(View.GONE);

            areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            areaInput.requestFocus();
        }

        // You need to reset the adapter!
        answerUnitSpinner.setAdapter(unitAdapter);

        // User visual feedback
        ViewEffects.spin(equationButton, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only erase is handled; returning false lets the activity handle any other item.
        switch (item.getItemId()) {

            case R.id.action_erase:

                resetFields();
                return true;

        }

        return false;
    }

    /**
     * -------------------------    CALLBACKS     -------------------------
     */

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editableTextInput) {

        // An emptied field gets focus on its layout and errors are cleared. A shown answer is
        // dropped so that it cannot outlive its input.
        if (editableTextInput.length() <= 0) {

            // Toggle view to the initial state
            if (editableTextInput == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editableTextInput == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }

            // Hide error on all cases
            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                result = 0.;
                showResult(null);
            }
        } else if (editableTextInput.length() >= getTieMaxLength()) {
            if (editableTextInput == areaInput.getEditableText()) {
                areaInputLayout.setError(getErrorMessage(2));
            } else if (editableTextInput == lengthInput.getEditableText()) {
                lengthInputLayout.setError(getErrorMessage(2));
            }
        } else {
            // Text shorter than the limit clears any error, including one set by a failed
            // calculate.
            clearErrors();
        }
    }

    /**
     * Disabling the error also drops the space the layout keeps for the error text.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // Only the done action calculates; returning true consumes it so the keyboard takes no
        // default action.
        if (i == EditorInfo.IME_ACTION_DONE) {
            // Calculates the selected choice
            calculate();

            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int cCur, long posCur) {

        // Any unit change, including the setSelection calls in resetFields, recalculates at once
        // when the inherited fill check over both inputs passes, so the answer follows the chosen
        // units; otherwise it shows "-".
        if (isAllButOneFilled(
                new EditText[]{
                        lengthInput,
                        areaInput})) {

            calculate();

        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onClick(View view) {

        // Each button's action runs when its press animation ends, not on the click itself.
        switch (view.getId()) {

            case R.id.imb_equation: {

                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        ArrayList<Tag> itemTags = new ArrayList<>();

                        Resources resources = context.getResources();

                        // Tags are added in mode order, so the position the host returns through
                        // onIndexSelected is the new mode.
                        for (int i = 0; i < modeImageIds.length; i++) {
                            itemTags.add(
                                    new Tag(
                                            modeImageIds[i],
                                            resources.getString(modeNameIds[i])));
                        }

                        formulaListener.onItemsChanged(itemTags);
                    }
                });
                break;
            }

            case R.id.imb_copy: {

                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Uses the current result field, which holds 0 after a reset or after the
                        // input is cleared.
                        copyResultIfValid(context,answerView,result);
                    }
                });
                break;
            }

            case R.id.btn_calc: {

                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                });
                break;
            }
        }
    }
}
