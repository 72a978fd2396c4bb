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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ComplementAngleCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Fragmento para calcular um Ângulo Complementar (alfa ou beta) a partir do outro.
 */
public class ComplementaryAngleFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher
{

    public ComplementAngleCalculator calculator;
    public ItemsCallback listener;

    public Context hostContext;
    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unknownLabel, answerView;
    public TextView angle1SymbolView, angle2SymbolView;
    public TextInputEditText angle1Input, angle2Input;
    public TextInputLayout angle1Layout, angle2Layout;
    public LinearLayout angle1Row, angle2Row;
    public Spinner angle1Spinner, angle2Spinner, answerSpinner;
    public SpinnerAdapter unitsAdapter;
    public String variableSymbol;

    public Double angle1Value;
    public Double angle2Value;
    public Double answerValue;

    /**
     * Mode 0 computes alpha from beta and mode 1 computes beta from alpha. For any other value,
     * updateModeViews changes nothing and calculate does nothing.
     */
    public int mode = 0;

    /**
     * imageIds, labelIds, symbolIds and unitIds are indexed by mode: 0 is alpha, 1 is beta. They
     * must keep the same length and order. The equation list reads labelIds at each index of
     * imageIds.
     */
    public final int[] imageIds = {
            R.drawable.img_f1d_calc_angle_complementary_alpha,
            R.drawable.img_f1d_calc_angle_complementary_beta
    };

    public final int[] labelIds = {
            R.string.var_angle_alpha,
            R.string.var_angle_beta
    };

    public final int[] symbolIds = {
            R.string.var_angle_symbol_alpha,
            R.string.var_angle_symbol_beta
    };

    /**
     * Both modes use the same angle unit array, so the spinners offer the same choices in either
     * mode.
     */
    public final int[] unitIds = {
            R.array.units_angle,
            R.array.units_angle
    };


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host activity must implement ItemsCallback, because the equation button hands its
        // list to that listener.
        if (!(context instanceof ItemsCallback))
        {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }

        listener = (ItemsCallback) context;
        hostContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This flag is needed for onCreateOptionsMenu to be called, so that the erase action
        // appears.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_f1d_angle_complementary, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        angle1SymbolView = view.findViewById(R.id.txv_angle_1);
        angle2SymbolView = view.findViewById(R.id.txv_angle_2);

        angle1Row = view.findViewById(R.id.lnl_angle_1);
        angle2Row = view.findViewById(R.id.lnl_angle_2);

        angle1Input = view.findViewById(R.id.tie_angle_1);
        angle2Input = view.findViewById(R.id.tie_angle_2);

        angle1Layout = view.findViewById(R.id.til_angle_1);
        angle2Layout = view.findViewById(R.id.til_angle_2);

        angle1Spinner = view.findViewById(R.id.spn_angle_1);
        angle2Spinner = view.findViewById(R.id.spn_angle_2);
        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The symbol and hint labels are always alpha for field 1 and beta for field 2, whatever
        // the mode. Html.fromHtml renders the markup in the string resources.
        angle1SymbolView.setText(Html.fromHtml(getResources().getString(R.string.var_angle_symbol_alpha)));
        angle2SymbolView.setText(Html.fromHtml(getResources().getString(R.string.var_angle_symbol_beta)));

        angle1Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_angle_alpha)));
        angle2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_angle_beta)));

        // The answer spinner is not set up here; updateModeViews gives it its adapter to match the
        // mode.
        angle1Spinner.setAdapter(createUnitAdapter(unitIds[0]));
        angle2Spinner.setAdapter(createUnitAdapter(unitIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        angle1Input.setOnEditorActionListener(this);
        angle2Input.setOnEditorActionListener(this);

        angle1Input.addTextChangedListener(this);
        angle2Input.addTextChangedListener(this);

        angle1Spinner.setOnItemSelectedListener(this);
        angle2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final String title = getResources().getString(R.string.geometry_angle_complementary);

        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_angle_complementary_alpha);

        // The calculator is created here and stays null until this point.
        calculator = new ComplementAngleCalculator(hostContext);
        // The mode views are set up before reset(), so reset() selects on an answer spinner that
        // already has its adapter and focuses the row that is visible.
        updateModeViews();
        reset();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_formula, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_erase)
        {
            // The erase action clears the values, spinners, inputs and errors. Other menu items
            // return false so they are handled elsewhere.
            reset();
            return true;
        }

        return false;
    }


    /**
     * Este callback recebe o item selecionado na lista de fórmulas.
     *
     * @param index - qual item foi selecionado na lista de fórmulas
     */
    @Override
    public void onIndexSelected(int index)
    {
        // atualiza o modo de operaçào da calculadora de acordo com o item escolhido
        mode = index;

        // atualiza os rótulos de acordo com o modo escolhido
        updateModeViews();

        // reseta todos os campos
        reset();
    }


    /**
     * Este método atualiza os rótulos e imagens desta calculadora de acordo
     * com o modo de operação escolhido (qual ângulo será calculado).
     */
    public final void updateModeViews()
    {
        final Resources res = hostContext.getResources();

        // configuração da calculadora para calcular alpha
        if (mode == 0)
        {
            equationButton.setImageResource(imageIds[0]);
            unknownLabel.setText(res.getString(labelIds[0]));
            variableSymbol = res.getString(symbolIds[0]);
            unitsAdapter = createUnitAdapter(unitIds[0]);

            // In mode 0 alpha is the unknown, so only the beta row is shown. Only the visible
            // field gets IME_ACTION_DONE, so only that field can start the calculation from the
            // keyboard.
            angle1Row.setVisibility(View.GONE);
            angle2Row.setVisibility(View.VISIBLE);

            angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
            angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

            angle2Input.requestFocus();
        }
        else
            // configuração da calculadora para calcular beta
            if (mode == 1)
            {
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                variableSymbol = res.getString(symbolIds[1]);
                unitsAdapter = createUnitAdapter(unitIds[1]);

                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.GONE);

                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                angle1Input.requestFocus();
            }

        // The answer spinner gets a new adapter on every mode change. The reset() that follows in
        // both callers puts its selection back to 0.
        answerSpinner.setAdapter(unitsAdapter);
        // atualiza imagem do botão da equação para mostrar a adequada
        ViewEffects.spin(equationButton, null);
    }


    /**
     * Este método limpa todos os campos, setando os valores como zero e
     * forçando a limpeza de espinners e mensagens de erro.
     */
    public final void reset()
    {
        // Values are reset to 0.0 rather than null, the same value afterTextChanged uses when a
        // shown result becomes invalid.
        angle1Value = angle2Value = answerValue = 0.0;

        angle1Spinner.setSelection(0);
        angle2Spinner.setSelection(0);
        answerSpinner.setSelection(0);

        angle1Input.setText("");
        angle2Input.setText("");

        showResult(null);
        clearErrors();

        // cursor no input 2 quando o modo de operação é calcular Alfa
        EditText nextFocus = (mode == 0) ? angle2Input : angle1Input;
        nextFocus.requestFocus();
    }


    /**
     * Este método é chamado para efetuar o cálculo com base nos parâmetros inseridos nos campos
     * da Interface de Usuário, levando em conta o modo de funcionamento escolhido.
     *
     * Serão tratadas corretamente as seguintes exceções:
     *  - entrada inválida (NumberFormatException, NullPointerException)
     *  - falha no cálculo ou na conversão do resultado (IllegalArgumentException)
     *
     * Se o cálculo for bem sucedido, o método showResult() será chamado por ele mesmo.
     */
    public final void calculate()
    {
        // verifica que cálculo deve ser feito, com base no modo de operação: calcular alpha ou calcular beta?
        switch (mode)
        {
            // calcular alpha com base em beta
            case 0:
                // Both error paths in this case report on the beta field, because it is the only
                // input visible in mode 0 and the result has no layout of its own.
                final TextInputLayout layout = angle2Layout;
                try
                {
                    // lê o ângulo inserido, convertendo-o para a unidade de índice 1
                    angle2Value = UnitConverter.parseInput(hostContext, angle2Input);
                    // The entered angle is converted from the unit picked in its spinner to unit
                    // index 1, and the calculator works in that unit. The result is converted back
                    // from the same index, so both conversions must use the same index.
                    angle2Value = UnitConverter.convertAngle(angle2Value, angle2Spinner.getSelectedItemPosition(), 1);
                }

                // entrada inválida
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, layout, e.getMessage());
                    // The break skips the calculation, so no result is shown for input that could
                    // not be read. showError has already reset the answer view to "-".
                    break;
                }

                try
                {
                    // Any IllegalArgumentException from the calculator or the unit conversion ends
                    // up as an error on the input field.
                    angle1Value = calculator.getComplementAngle(angle2Value);
                    // The complement comes back in unit index 1 and is converted to the unit
                    // chosen in the answer spinner. Only answerValue is in that unit; angle1Value
                    // and angle2Value stay in unit index 1.
                    answerValue = UnitConverter.convertAngle(angle1Value, 1, answerSpinner.getSelectedItemPosition());
                }

                // encontrou um erro
                catch (IllegalArgumentException e)
                {
                    showError(hostContext, layout, e.getMessage());
                    break;
                }

                showResult(answerValue);

                break;

            // calcular beta com base em alpha
            case 1:
                final TextInputLayout layout1 = angle1Layout;
                try
                {
                    // lê o ângulo inserido, convertendo-o para a unidade de índice 1
                    angle1Value = UnitConverter.parseInput(hostContext, angle1Input);
                    angle1Value = UnitConverter.convertAngle(angle1Value, angle1Spinner.getSelectedItemPosition(), 1);
                }

                // entrada inválida
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(hostContext, layout1, e.getMessage());
                    break;
                }

                try
                {
                    angle2Value = calculator.getComplementAngle(angle1Value);
                    answerValue = UnitConverter.convertAngle(angle2Value, 1, answerSpinner.getSelectedItemPosition());
                }

                // encontrou um erro
                catch (IllegalArgumentException e)
                {
                    showError(hostContext, layout1, e.getMessage());
                    break;
                }

                showResult(answerValue);

                break;
        }
    }


    /**
     * Apresenta o ângulo calculado no campo answerView, com a unidade de medida atual.
     * Se angleValue for null a visualização será definida como "-".
     * @param angleValue - novo valor calculado do ângulo ou null para forçar a limpeza da visualização
     */
    public final void showResult(Double angleValue)
    {
        // A non-null value also hides the keyboard, collapses the app bar and clears the field
        // errors. A null value only resets the text.
        if (angleValue != null)
        {
            // apresenta o resultado final, atualizado, e com a subscrição adequada
            final String result = saveFormulaResult(variableSymbol,
                    getSpinnerValue(answerSpinner), angleValue);

            answerView.setText(Html.fromHtml(result));

            // final do cálculo, oculta o teclado virtual
            hideKeyboard(hostContext, angle2Input);

            // força a retração imediata da appbar para melhor visualizar os resultados
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            //final do cálculo sem erros, limpa eventuais erros exibidos nos campos
            clearErrors();
        }
        else
        {
            // A dash marks that no result is shown. afterTextChanged checks for it before clearing
            // a result.
            answerView.setText("-");
        }
    }


    /**
     * Este método remove todas as mensagens de erro e mostra como não ativas
     * as labels que exibem este erro.
     */
    public final void clearErrors()
    {
        angle1Layout.setError(null);
        angle2Layout.setError(null);

        angle1Layout.setErrorEnabled(false);
        angle2Layout.setErrorEnabled(false);
    }


    /**
     * Este método exibe uma mensagem de erro passada como parâmetro para seu respectivo campo passado
     * como parâmetro layout, define o foco neste campo e limpa o resultado exibido.
     *
     * @param context    - o contexto que está chamando o erro
     * @param layout - o campo em que deve ser apresentado o erro
     * @param message    - a mensagem de erro
     */
    public final void showError(Context context, TextInputLayout layout, String message)
    {
        // The answer view is reset to "-", but answerValue keeps its last value.
        layout.setError(message);
        layout.requestFocus();

        showKeyboard(context, layout);
        showResult(null);
    }


    /**
     * Trata os cliques nos botões de equação, copiar e calcular: anima o botão pressionado
     * e executa a ação correspondente ao final da animação.
     *
     * @param view - o botão que foi pressionado
     */
    @Override
    public void onClick(View view)
    {
        // Views other than the three buttons are ignored.
        switch (view.getId())
        {
            // equação
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // prossegue com a animação
                        super.onAnimationEnd(animation);

                        // One Tag is built per equation image, paired with the label at the same
                        // index, and the list is passed to the host activity.
                        ArrayList<Tag> equations = new ArrayList<>();

                        // apresenta a imagem da equação em tamanho maior
                        int idx = 0;
                        Resources res = hostContext.getResources();

                        for (int id : imageIds)
                        {
                            Tag tag = new Tag(id, res.getString(labelIds[idx]));
                            equations.add(tag);
                            idx++;
                        }

                        // repassa as imagens das equações ao listener
                        listener.onItemsChanged(equations);
                    }
                });

                break;

            // copiar
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // prossegue com a animação
                        super.onAnimationEnd(animation);

                        // ativa a função de copiar a resposta para a área de transferência
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                });

                break;

            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // prossegue com a animação
                        super.onAnimationEnd(animation);

                        // efetua o cálculo
                        calculate();
                    }
                });

                break;
        }
    }


    /**
     * Não utilizado nesta implementação.
     *
     * @param s           - entrada a ser verificada
     * @param start       - parâmetro inútil nesta implementação
     * @param count       - parâmetro inútil nesta implementação
     * @param after       - parâmetro inútil nesta implementação
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }


    /**
     * Este método verifica o tamanho das entradas para apresentar ou remover
     * as mensagens de erro dos campos.
     *
     * @param s - entrada a ser verificada
     */

    @Override
    public void afterTextChanged(Editable s)
    {
        // verifica a quantidade de caracteres na entrada para apresentar eventuais erros
        if (s.length() <= 0)
        {
            // em caso de uma entrada vazia, define o foco como no campo em que o usuário ficou e remove as mensagens de erro

            if (s == angle1Input.getEditableText())
            {
                // When a field is emptied, focus goes to that field's layout and the errors on
                // both fields are cleared.
                angle1Layout.requestFocus();
            }
            else
                if (s == angle2Input.getEditableText())
                {
                    angle2Layout.requestFocus();
                }

            clearErrors();

            // remove o resultado pois ele ficou inválido
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-"))
            {
                answerValue = 0.0;
                showResult(null);
            }
        }
        else
            if (s.length() >= getTieMaxLength())
            {
                // entrada muito longa
                if (s == angle1Input.getEditableText())
                {
                    // At or above the maximum length, the error stays on that field and the text
                    // is kept. Typing below the limit clears it again.
                    angle1Layout.setError(getErrorMessage(2));
                }
                else
                    if (s == angle2Input.getEditableText())
                    {
                        angle2Layout.setError(getErrorMessage(2));
                    }
            }
            else
            {
                // A length from 1 up to one below the maximum clears the errors on both fields.
                clearErrors();
            }
    }


    /**
     * Dispara o cálculo quando o usuário confirma a entrada com a ação DONE do teclado.
     *
     * @param v       - O campo de texto que está em uso e recebendo informações
     * @param actionId - Identificador da ação a ser executada
     * @param event   - Ação do teclado
     * @return - Se a ação foi tratada
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // prossegue se o usuário estiver apertando o botão DONE.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // verifica as entradas
            calculate();

            // OK
            return true;
        }

        // Returning false for other actions leaves them to the default editor handling.
        return false;
    }


    /**
     * Este callback é disparado pelo usuário ao escolher uma opção de um Spinner.
     * Se todos os campos estiverem preenchidos, o cálculo é automaticamente disparado.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // se todos os campos estiverem preenchidos corretamente, o cálculo é automaticamente feito
        if (isAllButOneFilled(new EditText[]{angle2Input, angle1Input}))
        {
            calculate();
        }
        else
        {
            showResult(null);
        }
    }


    /**
     * Este callback não é utilizado nesta implementação.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
