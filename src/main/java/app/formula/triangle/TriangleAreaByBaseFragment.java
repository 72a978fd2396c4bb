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

import util.ViewEffects;
import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.DoubledRatioCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

/**
 *
 * Classe para calcular informa√ß√µes de tri√¢ngulos
 *
 * Caso grandeza base
 *
 */
public class TriangleAreaByBaseFragment extends CalculatorFragment
    implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
                AdapterView.OnItemSelectedListener, TextWatcher{

    // Context
    public Context hostContext;

    // Interface callback atribu√≠da ao contexto later
    public ItemsCallback choiceListener;

    // Objeto que executa os c√°lculos da f√≥rmula
    public DoubledRatioCalc calculator;

    // Dados
    public Double areaValue;
    /**
     * Like areaValue and heightValue, this holds a value converted to unit position 3, the working
     * unit of every formula.
     */
    public Double baseValue;
    public Double heightValue;
    /**
     * Unlike the three values above, this is in the unit chosen on the answer spinner.
     */
    public Double resultValue;

    // Bot√µes
    public ImageButton equationButton;
    public ImageButton copyButton;


    /* Modos:
    * 0-bh, 1-Ah e 2-Ab */
    public int mode = 0;

    // view que mostra a grandeza da resposta (Unknown, Answer)
    public TextView unknownLabel;
    public TextView answerText;

    // view que mostra a grandeza a partir do modo(area1, length1 e laedth 2)
    public TextView area1Text;
    public TextView length1Text;
    public TextView length2Text;

    // Adaptadores de spinner
    public SpinnerAdapter unitAdapter;

    // layout para adi√ß√£o/remo√ß√£o de itens do modo
    public LinearLayout area1Layout;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;

    // Campos de input
    public TextInputEditText area1Input;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;

    // Campos de input layout
    public TextInputLayout area1InputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;

    // Lista spinners
    public Spinner area1Spinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;

    // s√≠mbolos das unidades
    public String unitSymbol;

    // Bot√£o calcular
    public Button calcButton;

    // Resources
    public final int[] imageResIds = {
            R.drawable.img_f2d_calc_triangle_area_by_base_a,
            R.drawable.img_f2d_calc_triangle_area_by_base_b,
            R.drawable.img_f2d_calc_triangle_area_by_base_h};
    /**
     * The four arrays are parallel and indexed by mode: entry i is the quantity solved for in mode
     * i (0 area, 1 base, 2 height). The same index also names the input field, so area1 uses [0],
     * length1 uses [1] and length2 uses [2]. Keep the order in step when editing any of them.
     */
    public final int[] labelResIds = {
            R.string.var_area,
            R.string.var_length_base,
            R.string.var_length_height};
    public final int[] symbolResIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small};
    public final int[] unitArrayResIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length};


    /* M√©todos life cycle */
    /*--------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu() is not called and the erase action does not appear.
        setHasOptionsMenu(true);
    }

    /**
     * The host must implement ItemsCallback or attaching fails with a RuntimeException.
     * onActivityCreated casts the same context to FormulaActivity, so the host has to be both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ItemsCallback){
            choiceListener = (ItemsCallback)context;

            this.hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    /**
     * This runs after onCreateView and onViewCreated, so every view field is already set.
     * updateForMode() must come before reset(), because it installs the answer spinner's adapter
     * and reset() then selects position 3 on that spinner.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host is not a FormulaActivity, whose collapsingToolbar
        // and headerImage are used below.
        FormulaActivity activity = ((FormulaActivity)this.hostContext);

        String geometryTypeName = getResources().getString(R.string.geometry_triangle);

        // Set header title
        activity.collapsingToolbar.setTitle(geometryTypeName);

        // Set header image
        activity.headerImage.setImageResource(R.drawable.img_f2d_triangle_area_by_base_a);

        // Inicia objeto doubledRatio
        this.calculator = new DoubledRatioCalc(this.hostContext);

        // Atualiza a view para as mudan√ßas
        updateForMode();

        // Reseta a view e os dados
        reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infla o layout a partir do layout xml
        View view = inflater.inflate(R.layout.fragment_f2d_triangle_area_by_base,
                container, false);

        // Imagem para mudar o modo
        this.equationButton = view.findViewById(R.id.imb_equation);
        // Imagem para c√≥pia
        this.copyButton = view.findViewById(R.id.imb_copy);

        this.unknownLabel = view.findViewById(R.id.txv_unknown);
        this.answerText = view.findViewById(R.id.txv_answer);

        this.area1Text = view.findViewById(R.id.txv_area_1);
        this.length1Text = view.findViewById(R.id.txv_length_1);
        this.length2Text = view.findViewById(R.id.txv_length_2);

        this.area1Layout = view.findViewById(R.id.lnl_area_1);
        this.length1Layout = view.findViewById(R.id.lnl_length_1);
        this.length2Layout = view.findViewById(R.id.lnl_length_2);

        this.area1Input = view.findViewById(R.id.tie_area_1);
        this.length1Input = view.findViewById(R.id.tie_length_1);
        this.length2Input = view.findViewById(R.id.tie_length_2);

        this.area1InputLayout = view.findViewById(R.id.til_area_1);
        this.length1InputLayout = view.findViewById(R.id.til_length_1);
        this.length2InputLayout = view.findViewById(R.id.til_length_2);

        this.area1Spinner = view.findViewById(R.id.spn_area_1);
        this.length1Spinner = view.findViewById(R.id.spn_length_1);
        this.length2Spinner = view.findViewById(R.id.spn_length_2);

        this.answerSpinner = view.findViewById(R.id.spn_answer);

        this.calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Atribuir o texto a partir dos labels e units
        ViewUtils.setText(getResources(), symbolResIds[0], area1Text);
        ViewUtils.setText(getResources(), symbolResIds[1], length1Text);
        ViewUtils.setText(getResources(), symbolResIds[2], length2Text);

        ViewUtils.setHint(getResources(), labelResIds[0], area1InputLayout);
        ViewUtils.setHint(getResources(), labelResIds[1], length1InputLayout);
        ViewUtils.setHint(getResources(), labelResIds[2], length2InputLayout);

        // Seta adapter com as unidades e o tipo de layout
        area1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayResIds[2]));

        // Adicionar observadores de clique - √≠cones, bot√µes, listas, outros
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Only IME_ACTION_DONE triggers a calculation. updateForMode() gives DONE to the last
        // visible field of the mode, NEXT to the first and NONE to the hidden one.
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        // A change on any unit spinner recomputes once two of the three inputs are filled, and
        // otherwise shows "-". All three inputs are checked, including the hidden one. This works
        // because reset() empties every input on each mode change, and a hidden field cannot be
        // typed into.
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);

        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apaga todos os dados ao clicar no item de apagar
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        // Other items are left for the activity to handle.
        return false;
    }


    /* M√©todos para implementa√ß√£o da interface AdapterView.OnItemSelectedListener */
    /* -------------------------------------------------------------------------*/

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Verifica preenchimento e chama calculate para exibir o resultado
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, area1Input}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /* M√©todos para implementa√ß√£o da interface IndexCallback */
    /* -----------------------------------------------------*/

    @Override
    public void onIndexSelected(int index) {
        // Atualizar o valor do campo modo
        this.mode = index;
        // Atualiza a interface
        updateForMode();
        // Resetar todos os dados
        reset();
    }


    /* M√©todo para implementa√ß√£o da interface View.OnClickListener */
    /* -----------------------------------------------------------*/

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // Each action runs in onAnimationEnd, so it happens after the click animation
            // finishes, not on the touch itself.
            case R.id.imb_equation:

                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Monta a lista de imagens e r√≥tulos de cada modo
                        Resources resources = hostContext.getResources();
                        // The tags are built in mode order, so position i in the list describes
                        // mode i, matching the indices used by updateForMode().
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageResIds.length; i++) {
                            tags.add(new Tag(imageResIds[i], resources.getString(labelResIds[i])));
                        }
                        // Chama o m√©todo da interface ItemsCallback
                        choiceListener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.imb_copy:

                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // reset() and emptying an input set resultValue back to 0, so a cleared
                        // answer is not what gets passed here.
                        copyResultIfValid(hostContext, answerText, resultValue);
                    }
                });
                break;
            case R.id.btn_calc:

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

    /* M√©todo para implementa√ß√£o da interface TextView.OnEditorActionListener */
    /* -----------------------------------------------------------------------*/

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action. The keyboard is hidden by showResult() only when the
        // calculation succeeds, and showError() opens it again on failure.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            calculate();
            return true;
        }
        return false;
    }

    /* M√©todo para implementa√ß√£o da interface TextWatcher */
    /* --------------------------------------------------*/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One watcher serves all three inputs, so the Editable is matched by identity against each
     * input's getEditableText() to find which field changed. Emptying a field clears all errors
     * and, if an answer is shown, zeroes resultValue and puts back "-".
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Caso n√£o haja caracteres
        if(s.length() <= 0){
            // Seta o foco do input respectivo ao editable
            if(s == area1Input.getEditableText()){
                area1InputLayout.requestFocus();
            } else if(s == length1Input.getEditableText()){
                length1InputLayout.requestFocus();
            } else if(s == length2Input.getEditableText()){
                length2InputLayout.requestFocus();
            }

            // Limpa mensagens e estados de erro
            clearErrors();

            // Verifica se h√° texto no TextView de resposta
            if(!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")){
                // Reseta resultValue
                resultValue = 0d;
                // Chama showResult(null) para atualizar o TextView de resposta
                showResult(null);
            }
        }
        // Verifica se a quantidade de caracteres est√° acima do m√°ximo
        else if(s.length() >= getTieMaxLength()){
            // At or beyond getTieMaxLength() characters, the field gets error message 2. The text
            // is not cut here, so calculate() still reads the full input.
            TextInputLayout inputLayout = null;

            // Verifica o editable e retorna
            if(s == area1Input.getEditableText()){

                inputLayout = area1InputLayout;

            } else if(s == length1Input.getEditableText()){

                inputLayout = length1InputLayout;

            } else if(s == length2Input.getEditableText()){

                inputLayout = length2InputLayout;
            }

            // Caso o inputLayout n√£o  esteja nulo
            if(inputLayout != null){
                // Seta a mensagem e habilita o erro para o respectivo campo
                inputLayout.setError(getErrorMessage(2));
            }

            /* Limpa os erros do campo quando o tamanho da string n√£o atingiu o
            tamanho m√°ximo*/
        } else {
            // Any length between 1 and the maximum clears errors on all three fields, not only on
            // the edited one.
            clearErrors();
        }
    }


    /* M√©todos espec√≠ficos */
    /* -------------------*/

    /**
     * Reseta todos dados: SETA 0 para todos os campos relacionados √†s grandezas, limpa o texto de
     * resposta, limpa os campos de entrada dos dados de grandezas, limpa os erros e foca no
     * campo de input
     */
    public final void reset(){
        // The stored values go back to 0, the answer to "-", and every spinner returns to position
        // 3. Position 3 is the index calculate() converts to and from, so with default spinners
        // the input, working and answer units coincide. Focus then goes to the first visible input
        // of the mode: length1 in mode 0, area1 otherwise.
        this.areaValue = 0d;
        this.baseValue = 0d;
        this.heightValue = 0d;
        this.resultValue = 0d;

        this.area1Spinner.setSelection(3);
        this.length1Spinner.setSelection(3);
        this.length2Spinner.setSelection(3);

        this.answerSpinner.setSelection(3);

        this.area1Input.setText("");
        this.length1Input.setText("");
        this.length2Input.setText("");

        showResult(null);

        clearErrors();

        // Pede foco para o input apropriado de acordo com o modo
        (this.mode == 0 ? length1Input : area1Input).requestFocus();
    }

    /**
     * Executa c√°lculo de acordo com o modo atual e seta a resposta, ou seta erro no input caso
     * hajam erros
     */
    public final void calculate(){
        // Verificar modo e montar equa√ß√£o
        switch (this.mode) {
            // Mode 0 solves for area from base (length1) and height (length2). Each input is
            // parsed, then converted from its spinner's unit to position 3. A parse failure shows
            // the error on that field and breaks out of the switch, so the later field is not read
            // and no result is shown.
            case 0:

                try {
                    // Tenta obter o valor do campo
                    baseValue = UnitConverter.parseInput(hostContext, length1Input);

                    // Converte a grandeza da entrada para a unidade de c√°lculo
                    baseValue = UnitConverter.convertLength(baseValue,
                            length1Spinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                try {

                    heightValue = UnitConverter.parseInput(hostContext, length2Input);

                    heightValue = UnitConverter.convertLength(heightValue,
                            length2Spinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, length2InputLayout, e.getMessage());
                    break;
                }

                // Half of base times height, both already in the working unit. For base 4 and
                // height 3 the area is 6, which is then converted from area position 3 to the
                // answer spinner's unit.
                areaValue = 0.5d * baseValue * heightValue;

                // Converte para a unidade selecionada na resposta
                resultValue = UnitConverter.convertArea(areaValue,
                        3,
                        answerSpinner.getSelectedItemPosition());
                // Exibir resultado
                showResult(resultValue);

                break;

            // Mode 1 solves for base from area (area1) and height (length2); length1 is hidden and
            // ignored.
            case 1:

                try {

                    // _In√≠cio convers√£o
                    areaValue = UnitConverter.parseInput(hostContext, area1Input);

                    areaValue = UnitConverter.convertArea(areaValue,
                            area1Spinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, area1InputLayout, e.getMessage());
                    break;
                }

                try {

                    heightValue = UnitConverter.parseInput(hostContext, length2Input);

                    heightValue = UnitConverter.convertLength(heightValue,
                            length2Spinner.getSelectedItemPosition(),
                            3);
                    // _Fim convers√£o

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, length2InputLayout, e.getMessage());
                    break;
                }

                try {

                    // Any failure from the calculator, ArithmeticException included, is reported
                    // under the height field after earlier errors are cleared.
                    baseValue = calculator.doubledRatio(areaValue, heightValue);

                    // Converte para a grandeza do inputText
                    resultValue = UnitConverter.convertLength(baseValue,
                            3,
                            answerSpinner.getSelectedItemPosition());

                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {

                    clearErrors();
                    showError(hostContext, length2InputLayout, e.getMessage());
                    break;
                }

                // Exibe o resultado
                showResult(resultValue);

                break;

            // Mode 2 solves for height from area (area1) and base (length1); length2 is hidden and
            // ignored.
            case 2:

                try {

                    // Tenta obter o valor do campo
                    areaValue = UnitConverter.parseInput(hostContext, area1Input);
                    // Converte a grandeza da entrada para a unidade de c√°lculo
                    areaValue = UnitConverter.convertArea(areaValue,
                            area1Spinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, area1InputLayout, e.getMessage());
                    break;
                }

                try {

                    // Tenta obter o valor do campo
                    baseValue = UnitConverter.parseInput(hostContext, length1Input);
                    // Converte a grandeza da entrada para a unidade de c√°lculo
                    baseValue = UnitConverter.convertLength(baseValue,
                            length1Spinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {

                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                try {

                    heightValue = calculator.doubledQuotient(areaValue, baseValue);

                    resultValue = UnitConverter.convertLength(heightValue,
                            3,
                            answerSpinner.getSelectedItemPosition());

                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {

                    // In this mode a calculator failure is shown under the base field, the other
                    // input of the mode.
                    showError(hostContext, length1InputLayout, e.getMessage());
                    break;
                }

                // Exibe o resultado
                showResult(resultValue);

                break;
        }
    }

    /**
     * Ap√≥s o conjunto de opera√ß√µes no c√°lculo, exibe "-" no caso do par√¢metro ser nulo
     * ou exibe o resultado formatado e atualizado em texto
     *
     * @param doubleResult resultado para exibi√ß√£o
     */
    public final void showResult(Double doubleResult){
        // Verifica se o par√¢metro n√£o √© nulo
        if(doubleResult != null) {
            // Hide keyboard
            hideKeyboard(hostContext, length2Input);
            // Exibe o resultado formatado ao usu√°rio
            answerText.setText(Html.fromHtml(
                    saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), doubleResult)));
            // Fechar barra do appBar
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            // Limpa mensagens e estados de erro
            clearErrors();
        } else {
            // Set result text display his default text
            answerText.setText("-");
        }
    }

    /**
     * Switches the visible fields, keyboard actions, answer label, symbol and answer units to the
     * current mode. It does not clear the inputs; both callers here run reset() right after it.
     */
    public final void updateForMode(){
        // Vari√°vel utilizada na troca de strings
        Resources resources = hostContext.getResources();

        switch (mode){
            case 0:
                // Seta a image da vari√°vel que ser√° usada como modo
                equationButton.setImageResource(imageResIds[0]);

                // Adicionar layout com os campos necess√°rios
                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);

                // Define a a√ß√£o do teclado de cada campo de entrada
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Atribui o label da resposta
                unknownLabel.setText(resources.getString(labelResIds[0]));
                // Seta no√ßas unidades no modo e os respectivos
                unitSymbol = resources.getString(symbolResIds[0]);
                // The answer spinner takes area units in mode 0 and length units in modes 1 and 2,
                // since the unknown is the area or a length. A new adapter is made on every call.
                unitAdapter = createUnitAdapter(unitArrayResIds[0]);



                // Seta o foco de acordo com o modo atual
                length1Input.requestFocus();

                break;
            case 1:

                // Seta a image da vari√°vel que ser√° usada como modo
                equationButton.setImageResource(imageResIds[1]);

                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);

                // Define a a√ß√£o do teclado de cada campo de entrada
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Atribui o label da resposta
                unknownLabel.setText(resources.getString(labelResIds[1]));
                // Seta no√ßas unidades no modo e os respectivos
                unitSymbol = resources.getString(symbolResIds[1]);
                unitAdapter = createUnitAdapter(unitArrayResIds[1]);


                // Seta o foco de acordo com o modo atual
                area1Input.requestFocus();

                break;

            case 2:

                // Seta a image da vari√°vel que ser√° usada como modo
                equationButton.setImageResource(imageResIds[2]);

                // Adicionar layout com os campos necess√°rios
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);

                // Define a a√ß√£o do teclado de cada campo de entrada
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                // Atribui o label da resposta
                unknownLabel.setText(resources.getString(labelResIds[2]));
                // Seta no√ßas unidades no modo e os respectivos
                unitSymbol = resources.getString(symbolResIds[2]);
                unitAdapter = createUnitAdapter(unitArrayResIds[2]);

                // Seta o foco de acordo com o modo atual
                area1Input.requestFocus();

                break;
        }

        // Atribui o adapter correto de acordo com o modo atual
        answerSpinner.setAdapter(unitAdapter);

        // Anima a imagem da equa√ß√£o do modo atual
        ViewEffects.spin(equationButton, null);

    }

    /**
     * Limpa os erros de todas InputLayout
     */
    public final void clearErrors(){
        // Limpa erros dos campos
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);

        // Desabilita a mensagem de erro
        area1InputLayout.setErrorEnabled(false);
        // After setError(null), disabling errors also removes the space the layout keeps for the
        // message.
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Exibe a mensagem de erro e pede focus no InputLayout passado como par√¢metro
     *
     * @param eInputLayout campo que dar√° foco
     * @param message texto exibido como mensagem
     */
    public final void showError(Context context,
                           TextInputLayout eInputLayout,
                           String message){
        // Exibe o erro
        eInputLayout.setError(message);

        // Pede foco para o campo com erro
        eInputLayout.requestFocus();
        // Exibe o teclado virtual
        showKeyboard(context, eInputLayout);

        // A failed calculation leaves "-" in the answer instead of a previous result.
        showResult(null);
    }

}
