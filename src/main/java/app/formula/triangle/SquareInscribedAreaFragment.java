/*
 * Two-mode calculator for a square: mode 0 turns an apothem into the area (4·a²), mode 1 turns an
 * area back into the apothem (√(A/4)). onAttach keeps the host as context and formula-choice
 * listener, onCreateView binds the views, onViewCreated sets labels, input unit adapters and
 * listeners, and onActivityCreated sets the header, creates the presenter and runs updateFields
 * then reset. The Done key, the calc button and any unit spinner change lead to calculate, which
 * converts the input to unit position 3, applies the formula, converts to the answer unit and
 * passes the number to showAnswer. The equation button hands the choice list to the host, and
 * onIndexSelected switches mode and rebuilds the fields. mode, variableSymbol and the three Double
 * values are the state these methods share.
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
import app.geometry.formulas.SpanFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class SquareInscribedAreaFragment extends CalculatorFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher, IndexCallback {

    //Modo de trabalho da calculadora: a incógnita (0: área, 1: apótema)
    public int mode = 0;

    /**
     * Only assigned in onAttach when the host implements ItemsCallback; it also serves as the
     * Resources source and is cast to FormulaActivity in showAnswer and onActivityCreated, so the
     * host must be both.
     */
    public Context context;
    public ItemsCallback formulaChoiceListener; //listener que recebe a lista de fórmulas para escolha

    public ImageButton equationButton, copyButton;
    public TextView unknownTextView, answerTextView, area1TextView, length1TextView;

    public TextInputEditText area1Input, length1Input;
    public LinearLayout area1Layout, length1Layout;
    public TextInputLayout area1InputLayout, length1InputLayout;
    public Spinner area1UnitSpinner, length1UnitSpinner;
    public Button calcButton;
    public Spinner answerUnitSpinner;

    /**
     * Rebuilt by updateFields on each mode change and installed only on answerUnitSpinner; the two
     * input spinners get their own fixed adapters in onViewCreated.
     */
    public SpinnerAdapter unitAdapter;

    //Símbolo da incógnita exibido na resposta:
    public String variableSymbol;

    //Constantes para as imagens, nomes, símbolos e unidades:
    public final int [] drawableIds = {R.drawable.img_f2d_calc_square_inscribed_area_by_apothem_a, //0: (modo de obter a área): pelo apótema
                                        R.drawable.img_f2d_calc_square_inscribed_area_by_apothem_ap}; //1: (modo de obter o apótema): pela área
    /**
     * Like drawableIds, these arrays run in parallel and are indexed by mode, so position 0 always
     * describes the area unknown and position 1 the apothem unknown.
     */
    public final int [] unknownNameIds = {R.string.var_area,
                                           R.string.var_length_apothem};
    public final int [] symbolIds = {R.string.var_area_symbol_a_big,
                                      R.string.var_length_symbol_a_small};
    public final int [] unitArrayIds = {R.array.units_area,
                                         R.array.units_length};
    //Valores da área, do apótema e da resposta
    public Double areaValue, lengthValue, answerValue;

    /**
     * Created in onActivityCreated with the attached context.
     */
    public SpanFormulas presenter; //Presenter das fórmulas


    /**
     * Reads only the input visible in the current mode; on a parse failure it marks that field,
     * focuses it, opens the keyboard and resets the answer to "-" before returning, so no stale
     * result stays on screen.
     */
    public final void calculate() {
        switch (mode){
            case 0: //área
                try{
                    lengthValue = UnitConverter.parseInput(context, length1Input);
                    // Unit position 3 is the common unit both formulas work in; answers are
                    // converted out of it again using the answer spinner position.
                    lengthValue = UnitConverter.convertLength(lengthValue, length1UnitSpinner.getSelectedItemPosition(), 3);
                }catch (NumberFormatException | NullPointerException e){
                    length1InputLayout.setError(e.getMessage());
                    length1InputLayout.requestFocus();
                    showKeyboard(this.context, length1InputLayout);
                    showAnswer(null);
                    return;
                }
                // The side of a square is twice its apothem, so area = (2a)² = 4a²; an apothem of
                // 2 gives 4·2·2 = 16.
                areaValue = 4 * lengthValue * lengthValue;
                answerValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
            case 1: //apótema
                try{
                    areaValue = UnitConverter.parseInput(context, area1Input);
                    areaValue = UnitConverter.convertArea(areaValue, area1UnitSpinner.getSelectedItemPosition(), 3);
                }catch (NumberFormatException | NullPointerException e){
                    area1InputLayout.setError(e.getMessage());
                    area1InputLayout.requestFocus();
                    showKeyboard(this.context, area1InputLayout);
                    showAnswer(null);
                    return;
                }
                //Apótema do quadrado
                lengthValue = Math.sqrt(areaValue/4);
                // Inverse of mode 0: an area of 16 gives √(16/4) = 2 in the common unit, then it
                // is converted to the unit chosen on the answer spinner.
                answerValue = UnitConverter.convertLength(lengthValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
        }
    }

    /**
     * Must run after onCreateView and onAttach, since it touches views and context; it picks the
     * symbol, picture, unknown name and answer units for the mode, shows only the input that mode
     * needs and makes that input the one with the Done action.
     */
    public final void updateFields() {
        Resources res = this.context.getResources();
        switch (mode){
            case 0: //área
                variableSymbol = res.getString(symbolIds[0]);
                equationButton.setImageResource(drawableIds[0]);
                unknownTextView.setText(res.getString(unknownNameIds[0]));
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                //Exibe length1
                area1Layout.setVisibility(LinearLayout.GONE);
                length1Layout.setVisibility(LinearLayout.VISIBLE);
                //Muda o imeOption e o requestFocus(); precisa mudar o imeOption também
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus(); //a 2 input terá prioridade agora.
                break;
            case 1: //apótema
                variableSymbol = res.getString(symbolIds[1]);
                equationButton.setImageResource(drawableIds[1]);
                unknownTextView.setText(res.getString(unknownNameIds[1]));
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                //Exibe area1
                area1Layout.setVisibility(LinearLayout.VISIBLE);
                length1Layout.setVisibility(LinearLayout.GONE);
                //Muda o imeOption e o requestFocus(); precisa mudar o imeOption também
                area1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                area1Input.requestFocus(); //a 1 input terá prioridade agora.
                break;
        }
        // Set after the switch so both modes share it; in mode 0 the answer list holds area units,
        // in mode 1 length units.
        answerUnitSpinner.setAdapter(unitAdapter);
        // Animates the equation button so the changed picture is noticed.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null answer shows "-" and leaves keyboard, app bar and errors untouched; a number is
     * formatted with the current variableSymbol and answer unit text by saveFormulaResult and
     * shown as HTML.
     */
    public final void showAnswer(Double answer) {

        if (answer != null){
            answerTextView.setText(Html.fromHtml(saveFormulaResult(variableSymbol, getSpinnerValue(answerUnitSpinner), answer)));
            hideKeyboard(this.context, length1Input);
            //Recolhe o appBar:
            ((FormulaActivity) this.context).appBar.setExpanded(false);
            clearErrors();
        }else{
            answerTextView.setText("-");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Diz ao sistema que esse fragment tem uma parte do menu (action bar)...
        setHasOptionsMenu(true);
    }

    /**
     * Método invocado após a criação da activity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // updateFields runs before reset so the answer spinner already has the mode's adapter when
        // reset selects position 3 on it.
        super.onActivityCreated(savedInstanceState);
        //Define o subtítulo na action var (no CollapsingToolbar) para este fragment
        String subtitle = getString(R.string.geometry_square_inscribed);
        ((FormulaActivity) this.context).collapsingToolbar.setTitle(subtitle);
        //Define a imagem da action var (no imageAppBar) para este fragment
        ((FormulaActivity) this.context).headerImage.setImageResource(R.drawable.img_f2d_square_inscribed_area_by_apothem_a);

        //Instancia o Presenter para cálculos e conversões.
        this.presenter = new SpanFormulas(context);
        //Configura a view inicial (área)
        updateFields();
        //Reinicia os campos e define o valor default para cada um.
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without ItemsCallback are rejected at once, so formulaChoiceListener and context
        // are never null after attachment.
        if (context instanceof ItemsCallback) {
            this.formulaChoiceListener = (ItemsCallback) context;
            this.context = context;
        }else
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_f2d_square_inscribed_area_by_apothem,
                container, false);

        /*
         * Configura os componentes do layout
         * */
        this.equationButton = view.findViewById(R.id.imb_equation);
        this.copyButton = view.findViewById(R.id.imb_copy);
        this.unknownTextView = view.findViewById(R.id.txv_unknown);
        this.answerTextView = view.findViewById(R.id.txv_answer);

        this.area1TextView = view.findViewById(R.id.txv_area_1); //símbolo próximo ao EditText
        this.length1TextView = view.findViewById(R.id.txv_length_1);

        this.area1Layout = view.findViewById(R.id.lnl_area_1); //layout pai (contém o EditText, TextInputLayout, spinner)
        this.length1Layout = view.findViewById(R.id.lnl_length_1);

        this.area1Input = view.findViewById(R.id.tie_area_1);
        this.length1Input = view.findViewById(R.id.tie_length_1);
        this.area1InputLayout = view.findViewById(R.id.til_area_1);
        this.length1InputLayout = view.findViewById(R.id.til_length_1);
        this.area1UnitSpinner = view.findViewById(R.id.spn_area_1);
        this.length1UnitSpinner = view.findViewById(R.id.spn_length_1);
        this.answerUnitSpinner = view.findViewById(R.id.spn_answer);
        this.calcButton = view.findViewById(R.id.btn_calc);

        // Only binds views here; text, adapters and listeners come in onViewCreated, and
        // mode-dependent content in onActivityCreated.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Passando o símbolo da variável para o TextView mais próxima ao seu campo referente na view.
        ViewUtils.setText(getResources(), symbolIds[0], area1TextView);
        ViewUtils.setText(getResources(), symbolIds[1], length1TextView);
        //Passando o nome da incógnita da calculadora para o TextInputLayout respectivo ao campo.
        //Isso evita ter que ficar mudando essa String a cada vez que o spinner da calculadora é alterado.
        ViewUtils.setHint(getResources(), unknownNameIds[0], area1InputLayout);
        ViewUtils.setHint(getResources(), unknownNameIds[1], length1InputLayout);
        //Configurando os adapters de unidades nos spinners dos campos:
        area1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        //Configurando listeners da classe
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        // Both inputs share one TextWatcher; afterTextChanged tells them apart by comparing the
        // Editable it receives.
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        area1UnitSpinner.setOnItemSelectedListener(this);
        length1UnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled; returning false lets other items go on to the host.
        if (item.getItemId() == R.id.action_erase){
            reset();
            return true;
        }
        return false;
    }

    /*
    * Métodos obrigatórios para implementar(1/3): OnItemSelectedListener
    * */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Changing any unit recalculates at once when isAllButOneFilled accepts the two inputs;
        // otherwise the answer is cleared.
        if (isAllButOneFilled(new EditText[]{length1Input, area1Input})) {
            calculate();
        } else {
            showAnswer(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /*
    * Métodos obrigatórios para implementar(2/3): OnEditorActionListener
    * */
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        //Eu só want ouvir o comando actDone:
        if (id == EditorInfo.IME_ACTION_DONE){
            // Other editor actions return false so the default handling still runs.
            calculate();
            return true;
        }else
            return false;
    }

    /**
     * Métodos obrigatórios para implementar(3/3): TextWatcher
     * */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field gets focus, loses its error and, if a real answer was showing, the
        // answer is zeroed and replaced by "-".
        if (editable.length() <= 0){
            if (editable == area1Input.getEditableText()){
                area1InputLayout.requestFocus();
            }else if (editable == length1Input.getEditableText()){
                length1InputLayout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerTextView) && !answerTextView.getText().equals("-")){
                answerValue = 0d;
                showAnswer(null);
            }
        }else if (editable.length() >= getTieMaxLength()){
            if (editable == area1Input.getEditableText()){
                area1InputLayout.setError(getErrorMessage(2));
            }else if (editable == length1Input.getEditableText()){
                length1InputLayout.setError(getErrorMessage(2));
            }
        }else{
            // Any length between one and the limit clears the errors of both fields.
            clearErrors();
        }
    }

    /*
    * Métodos derivados para implementar: IndexCallback (escuta a escolha de cada fórmula (índices))
    * */

    @Override
    public void onIndexSelected(int index) {
        // index is a position in the Tag list built in onClick, so 0 selects area and 1 selects
        // apothem; reset then clears values left from the old mode.
        mode = index;
        updateFields();
        reset();
    }

    @Override
    public void onClick(View v) {
        View view = null;
        AnimatorListenerAdapter listener = null;
        // Each button first plays a press animation and its action runs in onAnimationEnd; an id
        // not listed leaves view null and nothing happens.
        switch (v.getId()){
            case R.id.imb_equation:
                view = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //Define o ícone a baixar (pos.0: área, pos.1: apótema):
                        int [] drawables = drawableIds;
                        //Define o valor a exibir das variáveis (pos.0:área, pos.1: apótema):
                        int [] variableNames = unknownNameIds;
                        Resources res = context.getResources();
                        ArrayList<Tag> variableNamesList = new ArrayList<>();
                        for (int i = 0; i < drawables.length; i++){
                            variableNamesList.add(new Tag(drawables[i], res.getString(variableNames[i])));
                        }

                        // Sends one Tag per mode, pairing its picture with its unknown name in the
                        // same order as the arrays.
                        formulaChoiceListener.onItemsChanged(variableNamesList);
                    }
                };
                break;
            case R.id.imb_copy:
                view = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // answerValue is passed along with the shown text; it is zeroed whenever
                        // the answer is cleared.
                        copyResultIfValid(context, answerTextView, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                view = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Running after the press animation, so a result appears only once the
                        // button has finished reacting.
                        calculate();

                    }
                };
                break;
        }
        if (view != null){
            ViewEffects.press(view, listener);
        }
    }

    /**
     * Reinicia os valores e reconfigura o layout para seu estado inicial
     * */
    public final void reset(){
        // Zeroed rather than nulled so later reads of these Doubles never unbox null.
        areaValue = lengthValue = answerValue = 0d;
        area1UnitSpinner.setSelection(3);
        length1UnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        // Clearing the texts also fires afterTextChanged for each input, which clears errors and
        // the answer again.
        area1Input.setText("");
        length1Input.setText("");
        showAnswer(null);
        clearErrors();
        // mode 0 focuses the apothem field; any other mode falls to the area field.
        switch (mode){
            case 0:
                length1Input.requestFocus();
                break;
            default:
                area1Input.requestFocus();
                break;
        }
    }

    public final void clearErrors(){
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        // Besides removing the message, disabling the error also drops the space TextInputLayout
        // reserves for it.
        area1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
    }
}
