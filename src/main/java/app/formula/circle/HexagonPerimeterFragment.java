/*
 * Computes a regular hexagon's perimeter from its side or its side from its perimeter, depending
 * on the int mode: mode 0 reads the side field (lengthInput2) and multiplies by six, and mode 1
 * reads the perimeter field (lengthInput1) and divides by six. Inputs are converted from their
 * spinner's unit to unit index 3, computed there, then converted to the answer spinner's unit. The
 * host activity must implement ItemsCallback and is cast to FormulaActivity. The equation button
 * sends the host one Tag per mode, and onIndexSelected changes the mode, reconfigures the inputs
 * and clears the form.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorO;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is the listener for all of its own widgets, so the handlers below tell the sources
 * apart by view id or by the Editable instance.
 */
public class HexagonPerimeterFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    //Layouts
    public LinearLayout length1Layout, length2Layout;
    //Views
    public TextView length1View, length2View, answerView, unknownView;
    //Inputs
    public TextInputEditText lengthInput1, lengthInput2;
    public TextInputLayout lengthLayout1, lengthLayout2;
    //Spinners
    public Spinner unitSpinner1, unitSpinner2, answerSpinner;
    //Buttons and Images
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    //Auxiliaries
    public ItemsCallback choiceListener;
    public ExtraCalculatorO calculator;
    public SpinnerAdapter unitsAdapter;
    public String answerSymbol;
    public Context hostContext;
    //Values
    public Double perimeterValue, sideValue, answerValue;
    //Flags
    public int mode = 0;
    /**
     * These arrays are indexed by mode: entry 0 gives the image, label and symbol for the
     * perimeter, which is the unknown in mode 0 and also labels the first field; entry 1 does the
     * same for the side.
     */
    public final int[] imageResIds = {
            R.drawable.img_f1d_calc_hexagon_perimeter_by_side_p,
            R.drawable.img_f1d_calc_hexagon_perimeter_by_side_l
    };
    public final int[] labelResIds = {
            R.string.var_length_perimeter,
            R.string.var_length_side
    };
    public final int[] symbolResIds = {
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_l_big,
    };
    /**
     * Both entries name the same unit array, so a given spinner position means the same unit on
     * every spinner, and index 3 works as a common base.
     */
    public final int[] unitsResIds = {
            R.array.units_length,
            R.array.units_length
    };

    /**
     * On a parse or conversion failure, the matching layout shows the exception message and takes
     * focus, the answer shows "-", and break skips the formula. Example for mode 0: a side of 2 in
     * the base unit gives a perimeter of 12, which is then converted to the answer unit.
     */
    public final void calculate() {
        switch (mode) {
            case 0: {
                try {
                    sideValue = UnitConverter.parseInput(hostContext, lengthInput2);
                    sideValue = UnitConverter.convertLength(sideValue, unitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthLayout2.setError(e.getMessage());
                    lengthLayout2.requestFocus();
                    showKeyboard(hostContext, lengthLayout2);
                    showAnswer(null);
                    break;
                }
                // A regular hexagon has six equal sides
                perimeterValue = sideValue * 6.0;
                // Converts from the base unit index 3 back to whatever unit the answer spinner
                // currently shows.
                answerValue = UnitConverter.convertLength(perimeterValue, 3, answerSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
            }
            case 1: {
                try {
                    perimeterValue = UnitConverter.parseInput(hostContext, lengthInput1);
                    perimeterValue = UnitConverter.convertLength(perimeterValue, unitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthLayout1.setError(e.getMessage());
                    lengthLayout1.requestFocus();
                    showKeyboard(hostContext, lengthLayout1);
                    showAnswer(null);
                    break;
                }
                // For example, a perimeter of 18 in the base unit gives a side of 3.
                sideValue = perimeterValue / 6.0;
                answerValue = UnitConverter.convertLength(sideValue, 3, answerSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
            }
        }
    }

    /**
     * Only the known quantity's field is visible, and only that field gets IME_ACTION_DONE, so the
     * keyboard's Done key reaches onEditorAction and triggers calculate. The hidden field gets
     * IME_ACTION_NONE.
     */
    public final void configureInputs() {
        Resources res = hostContext.getResources();
        switch (mode) {
            case 0: {
                equationButton.setImageResource(imageResIds[0]);
                unknownView.setText(res.getString(labelResIds[0]));
                answerSymbol = res.getString(symbolResIds[0]);
                unitsAdapter = createUnitAdapter(unitsResIds[0]);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput2.requestFocus();
                break;
            }
            case 1: {
                equationButton.setImageResource(imageResIds[1]);
                unknownView.setText(res.getString(labelResIds[1]));
                answerSymbol = res.getString(symbolResIds[1]);
                unitsAdapter = createUnitAdapter(unitsResIds[1]);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput1.requestFocus();
                break;
            }
        }
        // The answer spinner receives a fresh adapter on each mode change, so its selection must
        // be set again afterwards, which resetForm does.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value shows "-". A non-null value is formatted by saveFormulaResult with the current
     * symbol and answer unit, then the keyboard is hidden, the host's app bar is collapsed and
     * field errors are cleared.
     */
    public final void showAnswer(Double value) {
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(
                    answerSymbol, getSpinnerValue(answerSpinner), value.doubleValue())));
            hideKeyboard(hostContext, lengthInput2);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    //CALLBACKS

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }

    /**
     * Only finds and stores the views here; labels, adapters and listeners are attached in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_f1d_hexagon_perimeter_by_side, container, false);
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownView = v.findViewById(R.id.txv_unknown);
        answerView = v.findViewById(R.id.txv_answer);
        length1View = v.findViewById(R.id.txv_length_1);
        length2View = v.findViewById(R.id.txv_length_2);
        length1Layout = v.findViewById(R.id.lnl_length_1);
        length2Layout = v.findViewById(R.id.lnl_length_2);
        lengthInput1 = v.findViewById(R.id.tie_length_1);
        lengthInput2 = v.findViewById(R.id.tie_length_2);
        lengthLayout1 = v.findViewById(R.id.til_length_1);
        lengthLayout2 = v.findViewById(R.id.til_length_2);
        unitSpinner1 = v.findViewById(R.id.spn_length_1);
        unitSpinner2 = v.findViewById(R.id.spn_length_2);
        answerSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);
        return v;
    }

    /**
     * The field labels are fixed regardless of mode: the first field is always the perimeter and
     * the second is always the side. Only their visibility changes in configureInputs.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        length1View.setText(getResources().getString(symbolResIds[0]));
        length2View.setText(getResources().getString(symbolResIds[1]));
        lengthLayout1.setHint(getResources().getString(labelResIds[0]));
        lengthLayout2.setHint(getResources().getString(labelResIds[1]));
        unitSpinner1.setAdapter(createUnitAdapter(unitsResIds[0]));
        unitSpinner2.setAdapter(createUnitAdapter(unitsResIds[1]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        unitSpinner1.setOnItemSelectedListener(this);
        unitSpinner2.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * Runs after onAttach, so hostContext is already set. configureInputs comes before resetForm
     * because resetForm selects position 3 on the answer spinner, whose adapter configureInputs
     * installs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        FormulaActivity activity = (FormulaActivity) hostContext;
        String title = getResources().getString(R.string.geometry_hexagon_regular);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_hexagon_perimeter_by_side_p);
        calculator = new ExtraCalculatorO(hostContext);
        configureInputs();
        resetForm();
    }

    /**
     * Fails at attach time if the host is not an ItemsCallback, instead of failing later when a
     * choice is sent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ItemsCallback) {
            choiceListener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only the erase action is handled here; returning false lets other handlers process any other
     * menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetForm();
            return true;
        }
        return false;
    }

    /**
     * Every mode change clears all inputs and stored values, so no value from the previous mode
     * carries over.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        configureInputs();
        resetForm();
    }

    /**
     * In each case the work runs in onAnimationEnd, so calculating, copying or sending choices
     * happens only after the press animation finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Selector
            case R.id.imb_equation: {
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        // Builds one Tag per mode, in the same order as the mode indices, pairing
                        // each image with its label.
                        ArrayList<Tag> tagList = new ArrayList<>();
                        for (int i = 0; i < imageResIds.length; i++) {
                            tagList.add(new Tag(
                                    imageResIds[i], resources.getString(labelResIds[i])
                            ));
                        }
                        choiceListener.onItemsChanged(tagList);
                    }
                });
                break;
            }
            //Main Buttons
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
            case R.id.imb_copy: {
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                });
                break;
            }
        }
    }

    /**
     * Any field's Done action recalculates from the current mode's field; returning true consumes
     * the event.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * A change on any of the three spinners recalculates when isAllButOneFilled accepts the two
     * fields; otherwise it shows "-".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        EditText[] editTexts = {lengthInput2, lengthInput1};
        if (isAllButOneFilled(editTexts)) {
            calculate();
        } else {
            showAnswer(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void beforeTextChanged(CharSequence p, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence p, int start, int before, int count) {

    }

    /**
     * The field is identified by comparing the Editable instance with each input's own Editable.
     * An emptied field takes focus, and if an answer is on screen, answerValue is zeroed and "-"
     * is shown. At or over getTieMaxLength, the matching layout shows error message 2, and an
     * unknown Editable is ignored.
     */
    @Override
    public void afterTextChanged(Editable e) {
        if (e.length() <= 0) {
            if (e == lengthInput1.getEditableText()) {
                lengthLayout1.requestFocus();
            } else if (e == lengthInput2.getEditableText()) {
                lengthLayout2.requestFocus();
            }
            clearErrors();
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answerValue = 0.0;
                showAnswer(null);
            }
        } else if (e.length() >= getTieMaxLength()) {
            TextInputLayout layout;
            if (e == lengthInput1.getEditableText())
                layout = lengthLayout1;
            else if (e == lengthInput2.getEditableText())
                layout = lengthLayout2;
            else
                return;
            layout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    //AUXILIARY

    public final void resetForm() {
        // All three spinners return to index 3, the same base unit calculate converts through.
        // Clearing the text also fires afterTextChanged's empty branch for each field.
        perimeterValue = sideValue = answerValue = 0.0;
        unitSpinner1.setSelection(3);
        unitSpinner2.setSelection(3);
        answerSpinner.setSelection(3);
        lengthInput1.setText("");
        lengthInput2.setText("");
        showAnswer(null);
        clearErrors();
        // Focus goes to the field that the current mode reads.
        if (mode == 0)
            lengthInput2.requestFocus();
        else
            lengthInput1.requestFocus();
    }

    /**
     * Clears the messages and also disables error display on both layouts.
     */
    public final void clearErrors() {
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);
        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
    }
}
