/*
 * Solves the ellipse area relation A = π·a·b for whichever of its three quantities the chosen
 * formula treats as unknown: the area from both semi-axes, or either semi-axis from the area and
 * the other semi-axis. formulaIndex selects the case and drives two methods. updateFormulaLayout
 * hides the input for the unknown and gives the answer spinner matching units. calculate reads the
 * visible inputs, converts them to the unit at spinner position 3, solves, and converts the answer
 * to the unit picked in answerSpinner. Buttons act only when their press animation ends, while the
 * Done key, spinner changes and text edits recalculate or clear the answer directly. The host must
 * implement ItemsCallback and be a FormulaActivity, and onIndexSelected applies a new formula
 * index.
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
import app.geometry.formulas.HeightFromAreaCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as the listener for its own buttons, editor actions, spinners and text fields, so each
 * callback below tells sources apart by view id or by comparing Editable instances.
 */
public class EllipseAreaBySemiAxisFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Set in onAttach from the host context; receives the list of formula choices built when the
     * equation button's animation ends.
     */
    public ItemsCallback formulaListener;
    /**
     * Created in onActivityCreated, so calculate must not run before that; supplies the pi value
     * and the semi-axis inversion used by calculate.
     */
    public HeightFromAreaCalc calculator;

    /**
     * Symbol of the current unknown, set by updateFormulaLayout and passed along with the
     * formatted answer.
     */
    public String unknownSymbol;
    /**
     * Working values: inputs are held in the unit at spinner position 3, while resultValue is in
     * the answer spinner's unit. reset zeroes all four, and an input error leaves whatever the
     * earlier steps already stored.
     */
    public Double areaValue, length1Value, length2Value, resultValue;

    public SpinnerAdapter unitAdapter;
    public Context activityContext;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerText;

    public TextView areaLabel, length1Label, length2Label;

    public LinearLayout areaLayout, length1Layout, length2Layout;
    public TextInputEditText areaInput, length1Input, length2Input;

    public TextInputLayout areaInputLayout, length1InputLayout, length2InputLayout;

    public Spinner areaSpinner, length1Spinner, length2Spinner, answerSpinner;

    public Button calcButton;

    /**
     * Which quantity is unknown: 0 is the area, 1 semi-axis a, 2 semi-axis b; the fragment starts
     * in the area case.
     */
    public int formulaIndex = 0;

    /**
     * All four arrays share one index order (area, then a, then b), so index i names formula i's
     * unknown and also describes the input field for variable i in onViewCreated.
     */
    public final int[] formulaImageIds = new int[] {
            R.drawable.img_f2d_calc_ellipse_area_by_semi_axis_area,
            R.drawable.img_f2d_calc_ellipse_area_by_semi_axis_a,
            R.drawable.img_f2d_calc_ellipse_area_by_semi_axis_b
    };

    public final int[] variableNameIds = new int[] {
            R.string.var_area,
            R.string.var_length_semiaxe_a,
            R.string.var_length_semiaxe_b
    };

    public final int[] variableSymbolIds = new int[] {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small
    };

    /**
     * Units per variable: area units for index 0 and length units for both semi-axes;
     * updateFormulaLayout gives answerSpinner the unknown's entry.
     */
    public final int[] unitArrayIds = new int[] {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };
    
    /**
     * Runs after onAttach has set activityContext and onCreateView has found the views, so it can
     * set up the host toolbar. It builds the calculator before updateFormulaLayout and reset read
     * the views for the starting formula.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Definir o título da toolbar e mostrar a imagem
        FormulaActivity activity = ((FormulaActivity) activityContext);
        // Casting activityContext assumes the host is a FormulaActivity; any other ItemsCallback
        // host fails here with a ClassCastException.
        activity.collapsingToolbar.setTitle(getString(R.string.geometry_ellipse));
        activity.headerImage.setImageResource(R.drawable.img_f2d_ellipse_area_by_semi_axis_a);

        // Inicializar o calculador com o contexto e atualiza o layout para a fórmula atual
        calculator = new HeightFromAreaCalc(activityContext);
        updateFormulaLayout();
        reset();
    }
    
    // Faz os cálculos dependendo da fórmula atual
    public final void calculate() {
        // Each case parses and converts its inputs in field order and stops at the first failure.
        // A break inside a catch leaves the whole switch, so no result is shown and showInputError
        // has already marked the bad field.
        switch (formulaIndex) {
            case 0 : {
                try {
                    length1Value = UnitConverter.parseInput(activityContext, length1Input);
                    // Converts from the unit selected in length1Spinner to position 3. Every input
                    // conversion in this method uses that target, and every output conversion
                    // starts from it.
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, length1InputLayout, exception.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(activityContext, length2Input);
                    length2Value = UnitConverter .convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, length2InputLayout, exception.getMessage());
                    break;
                }
                // Reached only when both semi-axes parsed. Example with both spinners on position
                // 3: a = 2 and b = 3 give areaValue = pi·2·3 ≈ 3.1416·6 ≈ 18.85.
                areaValue = calculator.getPi() * length1Value * length2Value;
                // Converts from position 3 to whatever unit answerSpinner shows, which for this
                // formula lists area units.
                resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            }
            case 1 : {
                try {
                    areaValue = UnitConverter.parseInput(activityContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, areaInputLayout, exception.getMessage());
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(activityContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, length2InputLayout, exception.getMessage());
                    break;
                }
                try {
                    // Solves for a from the area and b; an ArithmeticException from the calculator
                    // is reported on the b field.
                    length1Value = calculator.semiAxisFromArea(areaValue, length2Value);
                    resultValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException exception) {
                    showInputError(activityContext, length2InputLayout, exception.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
            }
            case 2 : {
                try {
                    areaValue = UnitConverter.parseInput(activityContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, areaInputLayout, exception.getMessage());
                    break;
                }
                try {
                    length1Value = UnitConverter.parseInput(activityContext, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException exception) {
                    showInputError(activityContext, length1InputLayout, exception.getMessage());
                    break;
                }
                try {
                    // Same inversion with the roles swapped: b is solved from the area and a, and
                    // any failure is reported on the a field.
                    length2Value = calculator.semiAxisFromArea(areaValue, length1Value);
                    resultValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (NumberFormatException | NullPointerException | ArithmeticException exception) {
                    showInputError(activityContext, length1InputLayout, exception.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
            }
        }
    }

    // Faz as mudanças gerais de layout associadas à mudança de fórmula (trocar a imagem da equação, mostrar / esconder os campos de entrada, etc)
    public final void updateFormulaLayout() {
        Resources resources = activityContext.getResources();
        // Each case shows the unknown's image, name and symbol and hides the input for the
        // unknown. It chains the IME actions so the first visible field offers Next and the last
        // offers Done, which onEditorAction turns into a calculation; the hidden field gets no
        // action.
        switch (formulaIndex) {
            case 0 : {
                equationButton.setImageResource(formulaImageIds[0]);
                unknownLabel.setText(resources.getString(variableNameIds[0]));
                unknownSymbol = resources.getString(variableSymbolIds[0]);
                // The adapter built for the unknown goes to answerSpinner after the switch, so
                // formula 0 answers in area units and formulas 1 and 2 in length units.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                areaLayout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Focus goes to the first visible input of this formula.
                length1Input.requestFocus();
                break;
            }
            case 1 : {
                equationButton.setImageResource(formulaImageIds[1]);
                unknownLabel.setText(resources.getString(variableNameIds[1]));
                unknownSymbol = resources.getString(variableSymbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            }
            case 2 : {
                equationButton.setImageResource(formulaImageIds[2]);
                unknownLabel.setText(resources.getString(variableNameIds[2]));
                unknownSymbol = resources.getString(variableSymbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                areaLayout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
            }
        }
        // A fresh adapter replaces the previous one, so the answer unit's selection is set again
        // by reset, which onActivityCreated and onIndexSelected call right after this method.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    // Atualiza o texto de resposta
    public final void showResult(Double result) {
        // A null result means there is no answer: the text becomes a dash and nothing else
        // changes, which is how cleared or failed input is shown. A non-null result is formatted
        // with the unknown's symbol and the answer unit; then the keyboard is hidden, the app bar
        // is collapsed and leftover field errors are removed.
        if (result != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(unknownSymbol, getSpinnerValue(answerSpinner), result)));
            hideKeyboard(activityContext, length2Input);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /////////////////////////////////////////////////////
    //              OVERRIDE METHODS                   //
    /////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Essa parte vai estabelecer o comunicador com a atividade que disparou o evento
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            activityContext = context;
        }
        else {
            // Failing here means every later callback can use formulaListener and activityContext
            // without null checks.
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    /**
     * Opting in lets onCreateOptionsMenu add the formula menu and lets onOptionsItemSelected
     * receive its erase action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Define a existência do menu de opções
       setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Define o menu de opções da atividade
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only looks up views. Labels, adapters and listeners are attached in onViewCreated, and
     * visibility for each formula waits for updateFormulaLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infla a view
        View view = inflater.inflate(R.layout.fragment_f2d_ellipse_area_by_semi_axis, container, false);

        // Salva referências dos botões
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        // Salva referências dos textViews
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);

        areaLabel = view.findViewById(R.id.txv_area_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);

        areaLayout = view.findViewById(R.id.lnl_area_1);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);

        // Salva referências dos edit texts
        areaInput = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);

        // Salva referências dos text inputs
        areaInputLayout = view.findViewById(R.id.til_area_1);
        length1InputLayout = view.findViewById(R.id.til_length_1);
        length2InputLayout = view.findViewById(R.id.til_length_2);

        // Salva referências dos spinners de unidade das entradas e do resultado
        areaSpinner = view.findViewById(R.id.spn_area_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);

        // Salva referência dos botões
        calcButton = view.findViewById(R.id.btn_calc);
        
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Erase clears every input and returns all spinners to position 3; any other item returns
        // false so the host can handle it.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Labels and hints follow the arrays' index order: the area field gets index 0, the a field
     * index 1 and the b field index 2. The input spinners keep these adapters from here on; only
     * answerSpinner's adapter changes with the formula.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Preenche os labels com os símbolos das variáveis
        areaLabel.setText(getResources().getString(variableSymbolIds[0]));
        length1Label.setText(getResources().getString(variableSymbolIds[1]));
        length2Label.setText(getResources().getString(variableSymbolIds[2]));

        // Preenche os hints dos campos com os nomes das variáveis
        areaInputLayout.setHint(getResources().getString(variableNameIds[0]));
        length1InputLayout.setHint(getResources().getString(variableNameIds[1]));
        length2InputLayout.setHint(getResources().getString(variableNameIds[2]));

        // Preenche o adaptador dos units spinners na configuração inicial
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Define os listeners para os componentes
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // answerSpinner shares this listener, so choosing another answer unit goes through
        // onItemSelected and recomputes the result in that unit.
        answerSpinner.setOnItemSelectedListener(this);
        
        calcButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        // NÃO IMPLEMENTADO [ OBRIGATÓRIO PARA O TEXTWATCHER ]
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // NÃO IMPLEMENTADO [ OBRIGATÓRIO PARA O TEXTWATCHER ]
    }

    /**
     * Three cases by length. An emptied field takes focus, errors are cleared and a shown answer
     * becomes a dash. A field at or over getTieMaxLength() gets an error. Any other length just
     * clears errors. Since reset empties each field with setText(""), every reset passes through
     * the empty case once per field.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() <= 0) {
            TextInputLayout layout = null;
            // Matching is by identity against each field's Editable, so text from any other source
            // leaves layout null and only the clearing below runs.
            if (editable == areaInput.getEditableText()) {
                layout = areaInputLayout;
            }
            else if (editable == length1Input.getEditableText()) {
                layout = length1InputLayout;
            }
            else if (editable == length2Input.getEditableText()) {
                layout = length2InputLayout;
            }
            if (layout != null) {
                layout.requestFocus();
            }
            clearErrors();
            if (!answerText.getText().toString().isEmpty()) {
                if (!answerText.getText().equals("-")) {
                    // resultValue goes to 0.0 so the copy action no longer holds the earlier
                    // answer.
                    resultValue = 0.0;
                    showResult(null);
                }
            }
        }
        else if (editable.length() >= getTieMaxLength()) {
            TextInputLayout layout = null;
            if (editable == areaInput.getEditableText()) {
                layout = areaInputLayout;
            }
            else if (editable == length1Input.getEditableText()) {
                layout = length1InputLayout;
            }
            else if (editable == length2Input.getEditableText()) {
                layout = length2InputLayout;
            }
            if (layout != null) {
                // Message index 2 comes from the inherited getErrorMessage; only the field that
                // reached the limit is marked, and earlier errors on other fields stay.
                layout.setError(getErrorMessage(2));
            }
        }
        else {
            clearErrors();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Order matters: the index must be stored before updateFormulaLayout reads it, and reset
        // then clears values and focuses the first field of the new formula.
        formulaIndex = index;
        updateFormulaLayout();
        reset();
    }

    @Override
    public void onClick(View view) {
        View affectedView = null;
        AnimatorListenerAdapter listener = null;
        // Each button only starts its press effect here; its action runs in the listener's
        // onAnimationEnd. An id not listed leaves affectedView null, and then nothing happens.
        switch (view.getId()) {
            case R.id.imb_equation: {
                affectedView = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // One Tag per formula, pairing its equation image with the unknown's name
                        // in the same index order that onIndexSelected stores as formulaIndex.
                        ArrayList<Tag> tagItems = new ArrayList<>();
                        Resources resources = activityContext.getResources();
                        for (int i = 0; i < formulaImageIds.length; i++) {
                            tagItems.add(new Tag(formulaImageIds[i], resources.getString(variableNameIds[i])));
                        }
                        formulaListener.onItemsChanged(tagItems);
                    }
                };
                break;
            }
            case R.id.imb_copy : {
                affectedView = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Reads resultValue when the animation ends, so it copies whatever the
                        // last calculation, reset or cleared field left there.
                        copyResultIfValid(activityContext, answerText, resultValue);
                    }
                };
                break;
            }
            case R.id.btn_calc : {
                affectedView = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            }
        }
        if (affectedView != null) {
            ViewEffects.press(affectedView, listener);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only Done calculates and consumes the event; Next returns false, so the default move to
        // the next field still happens.
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A unit change recalculates only when the inherited isAllButOneFilled check over all
        // three fields passes; otherwise the answer shows a dash, and this holds for answerSpinner
        // changes too.
        if (isAllButOneFilled(new EditText[] {length1Input, length2Input, areaInput})) {
            calculate();
        }
        else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // NÃO IMPLEMENTADO [ OBRIGATÓRIO PARA O ITEMSELECTED LISTENER ]
    }

    /////////////////////////////////////////////////////
    //                  HELP METHODS                   //
    /////////////////////////////////////////////////////

    public final void reset() {
        // Restores a blank state: all values go to 0.0, every spinner to position 3 (the unit that
        // calculations convert through) and every field to empty text.
        areaValue = length1Value = length2Value = resultValue = 0.0;

        areaSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText("") runs the empty branch of afterTextChanged, which moves focus between
        // fields; the last requestFocus below puts it on length1Input for formula 0 and on
        // areaInput otherwise.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();
        (formulaIndex == 0 ? length1Input : areaInput).requestFocus();
    }

    // Limpa os possíveis erros de entrada de valor nos campos de entrada
    public final void clearErrors() {
        // setError(null) removes the message, and setErrorEnabled(false) also turns off the error
        // area, so each layout goes back to its plain state.
        areaInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    // Mostra o erro de entrada de valor para o usuário
    public final void showInputError(Context context, TextInputLayout layout, String description) {
        // Marks one field, focuses it, opens the keyboard and blanks the answer; calculate breaks
        // right after each call, so only the first bad field is reported.
        layout.setError(description);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
}
