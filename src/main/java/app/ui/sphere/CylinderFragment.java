/*
 * Implements a cylinder calculator screen that solves for volume, base radius or height from the
 * other two values, as chosen by formulaType (0, 1 or 2). Android calls onAttach, onCreate,
 * onCreateView, onViewCreated and onActivityCreated in that order. onAttach stores the host as
 * context and listener, the two view callbacks bind and wire the widgets, and onActivityCreated
 * builds the PyramidalFormulas calculator and then runs configureForType and resetFields, which
 * need every view already bound. The calc button, the IME Done action and unit spinner changes all
 * lead to calculate. It parses the visible inputs, converts them to unit position 3, applies the
 * formula and converts the result to the answer spinner's unit before showResult renders it.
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
import app.geometry.solid.PyramidalFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

// Volume do cilindro
public class CylinderFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // <editor-fold defaultstate="collapsed" desc="Constants and Variables">

    public ItemsCallback listener;

    /**
     * Chooses the unknown: 0 is volume, 1 is base radius and 2 is height. It also indexes the four
     * resource arrays below, and onIndexSelected changes it, followed by configureForType and
     * resetFields.
     */
    public int formulaType = 0;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerText;
    public TextView volumeLabel, length1Label, length2Label;
    public LinearLayout volumeRow, length1Row, length2Row;
    /**
     * Input fields by quantity: volumeInput holds the volume, length1Input the base radius and
     * length2Input the height. calculate, configureForType and afterTextChanged all rely on this
     * mapping.
     */
    public TextInputEditText volumeInput, length1Input, length2Input;
    public TextInputLayout volumeLayout, length1Layout, length2Layout;
    /**
     * Each selected position is passed to UnitConverter as a unit index. Position 3 is the common
     * unit all arithmetic is done in, and resetFields selects it in all four spinners.
     */
    public Spinner volumeSpinner, length1Spinner, length2Spinner, answerSpinner;
    public Button calcButton;

    /**
     * Host activity saved in onAttach; it is also cast to FormulaActivity to reach the toolbar,
     * header image and app bar.
     */
    public Context context;
    /**
     * Created in onActivityCreated; it supplies pi and the division-by-zero message used in
     * calculate.
     */
    public PyramidalFormulas calculator;
    /**
     * The first three hold values in unit position 3 from the last calculate. answerValue is in
     * the answer spinner's unit and is what the copy button hands to copyResultIfValid.
     * resetFields sets all four to 0.0.
     */
    public Double volumeValue, length1Value, length2Value, answerValue;

    /**
     * Symbol of the current unknown, set by configureForType and passed to saveFormulaResult when
     * a result is shown.
     */
    public String unitSymbol;
    /**
     * Unit list for the answer spinner: volume units when solving for volume, length units
     * otherwise.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * The four arrays share one index order (volume, radius, height). That index serves as the
     * formula type in configureForType and onClick, and as the input row in onViewCreated.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_cylinder_volume_by_radius_v,
            R.drawable.img_f3d_calc_cylinder_volume_by_radius_r,
            R.drawable.img_f3d_calc_cylinder_volume_by_radius_h
    };

    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_radius_base,
            R.string.var_length_height
    };

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_r_small,
            R.string.var_length_symbol_h_small
    };

    /**
     * Volume units for index 0, length units for both radius and height.
     */
    public final int[] unitArrayIds = {
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length,
    };

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">

    public CylinderFragment() {
    }

    /**
     * Runs after onCreateView and onViewCreated, so the views that configureForType and
     * resetFields touch are already bound; it also creates calculator, which calculate needs for
     * pi.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set activity title by shape.
        String header = getResources().getString(R.string.geometry_cylinder);
        ((FormulaActivity) context).collapsingToolbar.setTitle(header);

        // Initializations
        ((FormulaActivity) context).headerImage
                .setImageResource(R.drawable.img_f3d_cylinder_volume_by_radius_v);
        calculator = new PyramidalFormulas(context);

        // configureForType must come first: it hides the unknown's row and sets the answer units,
        // then resetFields clears inputs and focuses the first visible field for that type.
        configureForType();
        resetFields();
    }

    /**
     * Each of the two known inputs is parsed and converted to unit position 3. A
     * NumberFormatException or NullPointerException puts its message on that field via showError,
     * and the break in the catch leaves the whole switch, so no result is shown. A successful
     * result, still in unit 3, is converted to the answer spinner's unit.
     */
    public final void calculate() {
        switch (formulaType) {
            case 0: // Volume do cilindro (dado o raio e a altura)
                try {
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    break;
                }
                // V = π r² h. For example, r = 2 and h = 3 give π·2·2·3 = 12π ≈ 37.70 in unit 3
                // before conversion.
                volumeValue = calculator.getPi() * length1Value * length1Value * length2Value;
                answerValue = UnitConverter.convertVolume(volumeValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1: // Raio da base de um cilindro (dado o volume e a altura)
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value,
                            length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    break;
                }
                try {
                    // Double division by zero does not throw in Java; a zero height would give
                    // Infinity or NaN, so the explicit throw routes it to the catch below, which
                    // flags the height field.
                    if (length2Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // r = √(V / (π h)). For example, V = 12π and h = 3 give √(12π / 3π) = √4 = 2.
                    length1Value = Math.sqrt(volumeValue / (calculator.getPi() * length2Value));
                    answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                    showResult(answerValue);
                } catch (ArithmeticException ae) {
                    showError(context, length2Layout, ae.getMessage());
                }
                break;
            case 2: // Altura do cilindro (dado o volume e o raio da base)
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                try {
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value,
                            length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                try {
                    // A zero radius is rejected the same way, because V / (π·0) would produce
                    // Infinity or NaN rather than an exception.
                    if (length1Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // h = V / (π r²). For example, V = 12π and r = 2 give 12π / 4π = 3.
                    length2Value = volumeValue / (calculator.getPi() * length1Value * length1Value);
                    answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                    showResult(answerValue);
                } catch (ArithmeticException ae) {
                    showError(context, length1Layout, ae.getMessage());
                }
                break;
        }
    }

    /**
     * Picks the image, label, symbol and answer units for the unknown and hides the unknown's
     * input row. IME actions are set so that Next moves from the first visible field to the
     * second, whose Done reaches calculate through onEditorAction; the hidden field gets no
     * action.
     */
    public final void configureForType() {

        // Get resources for set.
        Resources rs = context.getResources();

        switch (formulaType) {
            case 0: // Volume
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(rs.getString(labelIds[0]));
                unitSymbol = rs.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1: // Raio da base
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(rs.getString(labelIds[1]));
                unitSymbol = rs.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
            case 2: // Altura
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(rs.getString(labelIds[2]));
                unitSymbol = rs.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        // Replacing the adapter is what switches the answer spinner between volume and length
        // units when the type changes.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A non-null value is formatted by saveFormulaResult with the symbol and the answer spinner's
     * selected unit, rendered from HTML, and followed by hiding the keyboard, collapsing the app
     * bar and clearing errors. Null only shows "-" and leaves answerValue unchanged.
     */
    public final void showResult(Double value) {
        if (value != null) {
            // Show the equation string
            String result = saveFormulaResult(
                    unitSymbol,
                    getSpinnerValue(answerSpinner),
                    value.doubleValue());
            answerText.setText(Html.fromHtml(result));
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else answerText.setText("-");
    }

    /**
     * Stores the host as both listener and context. A host that does not implement ItemsCallback
     * fails at once with a RuntimeException, before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // erase action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only inflates and binds views; adapters and listeners are attached in onViewCreated, and
     * every widget used by configureForType must be assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_f3d_cylinder_volume_by_radius, container,
                false);


        // Inicialização de componentes.
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        volumeLabel = view.findViewById(R.id.txv_volume_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        volumeRow = view.findViewById(R.id.lnl_volume_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);
        volumeInput = view.findViewById(R.id.tie_volume_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        volumeLayout = view.findViewById(R.id.til_volume_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);
        volumeSpinner = view.findViewById(R.id.spn_volume_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    /**
     * Handles only the erase item; returning false for other items leaves them to the host.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }
        return false;
    }

    /**
     * Labels each row with its symbol and hint and gives each input spinner its unit list. It then
     * registers this fragment as the single listener for clicks, IME actions, text changes and
     * spinner selections, so the handlers below tell sources apart by view id or by Editable.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(
                getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(
                getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(
                getResources(), symbolIds[2], length2Label);
        ViewUtils.setHint(
                getResources(), labelIds[0], volumeLayout);
        ViewUtils.setHint(
                getResources(), labelIds[1], length1Layout);
        ViewUtils.setHint(
                getResources(), labelIds[2], length2Layout);
        volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Adiciona listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * Shared by all three inputs, matched by comparing s with each field's Editable. Emptying a
     * field focuses its layout, clears all errors and resets a shown answer. Reaching
     * getTieMaxLength marks only that field with error message 2, and any other length clears
     * errors on every field, including ones set by calculate.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Verifica o tamanho do campo: se vazio, limpa os erros, senão compara-o
        // ao tamanho máximo do campo.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            }
            else if (s == length1Input.getEditableText()) {
                length1Layout.requestFocus();
            }
            else if (s == length2Input.getEditableText()) {
                length2Layout.requestFocus();
            }
            clearErrors();
            // Skips the reset when the answer is empty or already shows "-".
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                answerValue = 0D;
                showResult(null);
            }
        }
        else if (s.length() >= getTieMaxLength()) {
            TextInputLayout temp;
            if (s == volumeInput.getEditableText()) {
                temp = volumeLayout;
            }
            else if (s == length1Input.getEditableText()) {
                temp = length1Layout;
            }
            else if (s == length2Input.getEditableText()) {
                temp = length2Layout;
            }
            else return;
            temp.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Receives the chosen formula index; reconfiguring before resetting puts focus on the new
     * type's first visible field.
     */
    @Override
    public void onIndexSelected(int index) {
        formulaType = index;
        configureForType();
        resetFields();
    }

    /**
     * Each action runs in onAnimationEnd of the press animation, so it happens after the button
     * effect finishes rather than on the tap itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_equation:
                // Animate button
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Generate the list of data
                        ArrayList<Tag> equationArray = new ArrayList<>();
                        Resources rs = context.getResources();
                        // One Tag per formula in the shared index order, so list position i pairs
                        // image i with label i, matching formulaType i.
                        for (int i = 0; i < imageIds.length; i++) {
                            equationArray.add(new Tag(imageIds[i], rs.getString(labelIds[i])));
                        }
                        // Submit the data to the listener.
                        listener.onItemsChanged(equationArray);
                    }
                }
                );
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerText, answerValue);
                    }
                }
                );
                break;
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                }
                );
                break;
        }
    }

    /**
     * Only Done, which configureForType gives to the last visible field, triggers calculate and
     * consumes the event. Next returns false so the default focus move still happens.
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
     * Fires for any of the four spinners. calculate runs only when isAllButOneFilled accepts the
     * three inputs, so a unit change refreshes the answer; otherwise the answer shows "-".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Evita calculo sem os valores necessários.
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, volumeInput})) calculate();
        else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Zeroes the values, selects unit position 3 in every spinner and empties the inputs; emptying
     * text also triggers afterTextChanged for each field. Focus then goes to the radius field for
     * type 0 and the volume field otherwise, mirroring configureForType.
     */
    public final void resetFields() {
        volumeValue = length1Value = length2Value= answerValue = 0.0;
        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        // Set focus on first TextInputEditText
        if (formulaType == 0) length1Input.requestFocus();
        else volumeInput.requestFocus();
    }

    /**
     * Removes the error text and disables error display on all three layouts, whichever field
     * raised it.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        volumeLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Shows the message on one field, focuses that layout and opens the keyboard there, then sets
     * the answer to "-" so no earlier result stays beside an error.
     */
    public final void showError(Context con, TextInputLayout textInputLayout, String error) {
        textInputLayout.setError(error);
        textInputLayout.requestFocus();
        CalculatorFragment.showKeyboard(con, textInputLayout);
        showResult(null);
    }

    // </editor-fold>
}
