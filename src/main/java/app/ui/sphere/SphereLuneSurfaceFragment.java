/*
 * Solves a spherical lune for whichever of surface area, radius or central angle is the unknown,
 * using the other two values the user types. The current mode (0 area, 1 radius, 2 angle) indexes
 * the parallel arrays imageIds, nameIds, symbolIds and unitArrayIds. updateLayout uses it to hide
 * the unknown's row, set keyboard actions and load the answer units, and calculate uses it to pick
 * which inputs to read. A calculation parses the visible inputs, converts them to shared base
 * units, computes the unknown, converts it to the answer spinner's unit and passes it to
 * showResult. Lifecycle order matters: onAttach stores the host, onCreateView binds views,
 * onViewCreated adds adapters and listeners, and only then onActivityCreated builds the calculator
 * and runs updateLayout and reset.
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
import app.geometry.solid.CircularSectorFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

// Calculadora do fuso esférico: superfície, raio e ângulo central.
public class SphereLuneSurfaceFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher{

    //Variáveis da interface
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public TextInputEditText areaInput, lengthInput, angleInput;
    public TextInputLayout areaInputLayout, lengthInputLayout, angleInputLayout;
    public Spinner areaSpinner, lengthSpinner, angleSpinner, answerSpinner;
    public TextView unknownTextView, answerTextView, areaTextView, lengthTextView, angleTextView;
    public LinearLayout areaLayout, lengthLayout, angleLayout;
    
    //Objeto de cálculo do tipo CircularSectorFormulas()
    public CircularSectorFormulas calculator;

    //Variáveis globais
    public Context context;
    /**
     * Host callback that receives the formula image list when the equation button is pressed; it
     * is set in onAttach.
     */
    public ItemsCallback listener;
    /**
     * Symbol of the current unknown, passed to saveFormulaResult as the answer's label;
     * updateLayout rewrites it on each mode change.
     */
    public String unitLabel;
    /**
     * Units of the current unknown. updateLayout creates a new adapter on each mode change and
     * puts it on answerSpinner.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Values shared between calculate and the copy action. The first three are in base units,
     * answerValue is the last result in the answer unit, and reset sets all four to 0.0.
     */
    public Double areaValue, lengthValue, angleValue, answerValue;

    //Cálculo atual
    public int mode = 0;

    //IDs das imagens no layout
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_sphere_lune_surface_by_radius_s,
            R.drawable.img_f3d_calc_sphere_lune_surface_by_radius_r,
            R.drawable.img_f3d_calc_sphere_lune_surface_by_radius_alpha,
    };

    //IDs dos nomes das variáveis
    public final int[] nameIds = {
            R.string.var_area_surface,
            R.string.var_length_radius,
            R.string.var_angle_central,
    };

    /**
     * Symbols shown beside each input. Index 0 is area, 1 radius and 2 angle, the same order as
     * mode.
     */
    public final int[] symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_r_small,
            R.string.var_angle_symbol_alpha,
    };

    //IDs dos strings arrays que contem as unidades disponíveis para cada variável.
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_angle,
    };


    //Funções e métodos padrão de um fragmento
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Confere se o contexto implementou a interface. Caso contrário, lança exception
        if (!(context instanceof ItemsCallback)) {
            // The cast below and the equation callback both need an ItemsCallback host, so
            // attaching to any other host fails at once.
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }

        //Variáveis globais são carregadas aqui.
        listener = (ItemsCallback) context;
        // Kept for resources, unit conversion and the FormulaActivity casts made in later
        // callbacks.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Infla o layout.
        int layoutResource = R.layout.fragment_f3d_sphere_lune_surface_by_radius;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(layoutResource, container, false);

        // This method only binds views. Adapters and listeners are set in onViewCreated, once
        // these references exist.
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownTextView = rootView.findViewById(R.id.txv_unknown);
        answerTextView = rootView.findViewById(R.id.txv_answer);
        areaTextView = rootView.findViewById(R.id.txv_area_1);
        lengthTextView = rootView.findViewById(R.id.txv_length_1);
        angleTextView = rootView.findViewById(R.id.txv_angle_1);
        areaLayout = rootView.findViewById(R.id.lnl_area_1);
        lengthLayout = rootView.findViewById(R.id.lnl_length_1);
        angleLayout = rootView.findViewById(R.id.lnl_angle_1);
        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);
        angleInput = rootView.findViewById(R.id.tie_angle_1);
        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);
        angleInputLayout = rootView.findViewById(R.id.til_angle_1);
        areaSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthSpinner = rootView.findViewById(R.id.spn_length_1);
        angleSpinner = rootView.findViewById(R.id.spn_angle_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Seta o título da actionbar ao criar a fragment e carrega a imagem padrão do toolbar

        //Getting string
        FormulaActivity activity = (FormulaActivity) context;
        // The host must be a FormulaActivity, because its toolbar and header image are reached
        // through a cast of the stored context.
        String title = getResources().getString(R.string.geometry_sphere_lune);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_sphere_lune_surface_by_radius_s);

        //Setting variáveis extras
        calculator =  new CircularSectorFormulas(context);

        // Atualiza o layout para ser coerente com o primeiro cálculo principal
        // e reseta as variáveis.
        updateLayout();
        // reset selects spinner items, which can fire onItemSelected and so calculate, which needs
        // the calculator built above.
        reset();
    }

    /**
     * Runs before onActivityCreated, so the spinner adapters exist by the time reset selects
     * positions in them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Seta as textview fixas
        ViewUtils.setText(getResources(), symbolIds[0], areaTextView);
        ViewUtils.setText(getResources(), symbolIds[1], lengthTextView);
        ViewUtils.setText(getResources(), symbolIds[2], angleTextView);
        ViewUtils.setHint(getResources(), nameIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), nameIds[1], lengthInputLayout);
        ViewUtils.setHint(getResources(), nameIds[2], angleInputLayout);

        // Carrega os adaptadores para os spinners
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // The area and length unit arrays need at least four entries and the angle array at least
        // one, because reset selects positions 3, 3 and 0.
        lengthSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        angleSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Listener dos botões e listeners do layout
        equationButton.setOnClickListener(SphereLuneSurfaceFragment.this);
        // This fragment handles every click, keyboard action, text change and spinner selection.
        // The handlers tell the sources apart by view id or by which field's Editable changed.
        copyButton.setOnClickListener(SphereLuneSurfaceFragment.this);

        areaInput.setOnEditorActionListener(SphereLuneSurfaceFragment.this);
        lengthInput.setOnEditorActionListener(SphereLuneSurfaceFragment.this);
        angleInput.setOnEditorActionListener(SphereLuneSurfaceFragment.this);

        areaInput.addTextChangedListener(SphereLuneSurfaceFragment.this);
        lengthInput.addTextChangedListener(SphereLuneSurfaceFragment.this);
        angleInput.addTextChangedListener(SphereLuneSurfaceFragment.this);

        areaSpinner.setOnItemSelectedListener(SphereLuneSurfaceFragment.this);
        lengthSpinner.setOnItemSelectedListener(SphereLuneSurfaceFragment.this);
        angleSpinner.setOnItemSelectedListener(SphereLuneSurfaceFragment.this);
        // The answer spinner is included so that picking another answer unit recomputes the result
        // when the inputs are complete.
        answerSpinner.setOnItemSelectedListener(SphereLuneSurfaceFragment.this);

        calcButton.setOnClickListener(SphereLuneSurfaceFragment.this);
    }

    //Funções e caixas desta calculadora
    @Override
    public void onClick(View v) {
        // Each action runs only when its press animation ends, so the result or callback follows
        // the visual feedback.
        switch (v.getId()) {
            //Faz a animação do botão e chama a função de cálculo logo em seguida.
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
            break;

            //Faz a animação do botão e envia a lista de fórmulas ao listener.
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ArrayList<Tag> tags = new ArrayList<>();
                        Resources r = context.getResources();

                        // Pairs each image with the name at the same index, so imageIds and
                        // nameIds must keep the same length and order. The host receives all three
                        // tags through onItemsChanged.
                        for(int i = 0; i < imageIds.length; i++){
                            tags.add(new Tag(imageIds[i], r.getString(nameIds[i])));
                        }

                        listener.onItemsChanged(tags);
                    }
                });
            break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // answerValue is 0.0 after reset or after an input is cleared, and
                        // copyResultIfValid receives it together with the text on screen.
                        copyResultIfValid(context, answerTextView, answerValue);
                    }
                });
                break;
        }
    }

    @Override
    public void onIndexSelected (int index){
        //Troca o modo atual de cálculo e reseta a calculadora.
        mode = index;
        // updateLayout must come first, because reset picks the answer unit position for the new
        // mode from the adapter that updateLayout installs.
        updateLayout();
        reset();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //Calcula ao confirmar no teclado
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Only Done computes. updateLayout gives Done to the last visible field, and returning
            // false for other actions lets Next keep its default move.
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recomputes only when isAllButOneFilled accepts the three fields. The unknown's field is
        // hidden and emptied by reset. Otherwise the answer is replaced by a dash.
        if(isAllButOneFilled(new EditText[]{areaInput, lengthInput, angleInput})){
            calculate();
        } else{
            showResult(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // Reaching the maximum length flags only the field that owns this Editable, found by
            // identity, with error message 2. Any shorter non-empty text clears the errors on all
            // three fields.
            if (s.length() >= getTieMaxLength()) {
                if (s == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(getErrorMessage(2));
                } else if (s == angleInput.getEditableText()) {
                    angleInputLayout.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
        } else {
            // Clearing a field moves focus to its layout and drops any shown answer, because that
            // answer no longer matches the inputs.
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            } else if (s == angleInput.getEditableText()) {
                angleInputLayout.requestFocus();
            }

            clearErrors();

            if (!ViewUtils.isEmpty(answerTextView) && !answerTextView.getText().equals("-")) {
                // Zeroed so that the copy action no longer receives the old result.
                answerValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //Método para atualizar a interface dependendo do modo de cálculo atual.
    public final void updateLayout() {
        Resources r = context.getResources();
        EditText focuseditText;

        // Each case hides the unknown's row, gives the two visible fields Next then Done in screen
        // order and None to the hidden one, and focuses the first visible field.
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownTextView.setText(r.getString(nameIds[0]));

                // unitLabel and unitAdapter change together, so the result label and the answer
                // units refer to the same unknown.
                unitLabel = r.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                angleLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                focuseditText = lengthInput;
                focuseditText.requestFocus();

                break;

            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownTextView.setText(r.getString(nameIds[1]));

                unitLabel = r.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                angleLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                focuseditText = areaInput;
                focuseditText.requestFocus();

                break;

            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownTextView.setText(r.getString(nameIds[2]));

                unitLabel = r.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.VISIBLE);
                angleLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                focuseditText = areaInput;
                focuseditText.requestFocus();

                break;
        }

        answerSpinner.setAdapter(unitAdapter);
        // The equation button spins to mark the mode change; null means no end listener is
        // attached.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Inputs are converted to a common base (position 3 for area and length, 1 for angle) before
     * the formula runs, and the result is converted from that base to the answer spinner's
     * position. Any failure puts the message on a field and returns early, so showResult is
     * reached only with a fresh answer.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    lengthValue = UnitConverter.parseInput(context, lengthInput);
                    // A parse error or missing text ends the calculation, with the message on the
                    // field that caused it.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, lengthInputLayout, npe.getMessage());
                    return;
                }

                try {
                    angleValue = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, angleInputLayout, npe.getMessage());
                    return;
                }

                // The limit is checked after conversion, so it compares the base-unit angle with
                // 2π. A larger angle is reported on the angle field.
                try {
                    // O ângulo central não pode passar de uma volta completa
                    if (angleValue > 2 * Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
                    }
                    // Lune surface S = 2·r²·α. For example, r = 3 and α = 0.5 in base units give S
                    // = 2·9·0.5 = 9.
                    areaValue = 2.0 * lengthValue * lengthValue * angleValue;
                    answerValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    showError(context, angleInputLayout, iae.getMessage());
                    return;
                }

                break;

            case 1:
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, areaInputLayout, npe.getMessage());
                    return;
                }

                try {
                    angleValue = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, angleInputLayout, npe.getMessage());
                    return;
                }

                try {
                    // Any IllegalArgumentException or ArithmeticException from the radius formula
                    // is reported on the angle field.
                    lengthValue = calculator.computeLuneRadius(areaValue, angleValue);
                    answerValue = UnitConverter.convertLength(lengthValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException | ArithmeticException iae) {
                    showError(context, angleInputLayout, iae.getMessage());
                    return;
                }

                break;

            case 2:
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, areaInputLayout, npe.getMessage());
                    return;
                }

                try {
                    lengthValue = UnitConverter.parseInput(context, lengthInput);
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(context, lengthInputLayout, npe.getMessage());
                    return;
                }

                try {
                    // An ArithmeticException here is reported on the length field, and any other
                    // IllegalArgumentException on the angle field.
                    angleValue = calculator.computeLuneAngle(areaValue, lengthValue);
                    answerValue = UnitConverter.convertAngle(angleValue, 1, answerSpinner.getSelectedItemPosition());

                } catch (ArithmeticException ae) {
                    showError(context, lengthInputLayout, ae.getMessage());
                    return;
                } catch (IllegalArgumentException iae){
                    showError(context, angleInputLayout, iae.getMessage());
                    return;
                }

                break;

            // A mode outside 0 to 2 returns without touching the shown result.
            default:
                return;
        }

        // Reached only when the selected case finished without returning.
        showResult(answerValue);
    }

    public final void showResult(Double value) {
        if (null != value) {
            // saveFormulaResult formats the label, the chosen unit text and the value as HTML,
            // which the answer view then renders.
            String result = saveFormulaResult(unitLabel, getSpinnerValue(answerSpinner), value);
            answerTextView.setText(Html.fromHtml(result));

            //Esconde o teclado e recolhe a app bar após o cálculo.
            hideKeyboard(context, angleInput);
            ((FormulaActivity)context).appBar.setExpanded(false);

            // A successful result also removes any error left from an earlier attempt.
            clearErrors();
        } else {
            // A dash marks that no valid result is shown; afterTextChanged checks for it before
            // clearing.
            answerTextView.setText("-");
        }
    }

    /**
     * Marks the field, focuses it and opens the keyboard so the value can be fixed at once, and
     * blanks the answer so no stale result stays beside the error.
     */
    public final void showError(Context context, TextInputLayout til, String s) {
        til.setError(s);
        til.requestFocus();
        showKeyboard(context, til);
        showResult(null);
    }

    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        angleInputLayout.setError(null);

        // Disabling errors after clearing their text also removes the space the layout keeps for
        // the error line.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
        angleInputLayout.setErrorEnabled(false);
    }

    public final void reset() {
        //Reseta todos os valores para o mínimo
        lengthValue = areaValue  = angleValue = answerValue = 0.0;
        // Area and length go to position 3 and angle to 0. The answer spinner follows the same
        // rule, using 0 when the unknown is the angle and 3 otherwise.
        areaSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        angleSpinner.setSelection(0);

        if(mode == 2) answerSpinner.setSelection(0);
        else answerSpinner.setSelection(3);

        // All three fields are cleared, including the hidden one, so the unknown's field stays
        // empty for the isAllButOneFilled check in onItemSelected.
        areaInput.setText("");
        lengthInput.setText("");
        angleInput.setText("");
        showResult(null);

        clearErrors();
        // Mode 0 hides the area row, so focus goes to length; the other two modes start with area.
        EditText editText = (mode == 0) ? lengthInput : areaInput;
        editText.requestFocus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Infla o menu deste fragmento.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Erase clears all inputs and the result for the current mode. Other items return
            // false so other handlers can act on them.
            case R.id.action_erase:
                reset();
                return true;
        }
        return false;
    }
}
