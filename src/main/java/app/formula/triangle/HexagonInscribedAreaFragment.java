/*
 * Regular hexagon calculator screen that works in one of two modes: mode 0 turns a circumradius
 * into an area, and mode 1 turns an area back into a circumradius. The host must implement
 * ItemsCallback and be a FormulaActivity. onAttach stores the host, onCreateView and onViewCreated
 * bind views and listeners, and onActivityCreated then applies the mode and clears the form. Input
 * reaches calculate through the Done key, the calc button or a spinner change; calculate converts
 * the typed value to unit index 3, applies the formula, converts the result to the answer
 * spinner's unit and passes it to showResult. The equation button publishes one Tag per mode, and
 * onIndexSelected switches the mode.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.SphereCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

public class HexagonInscribedAreaFragment extends CalculatorFragment implements
        IndexCallback, OnClickListener, OnEditorActionListener, OnItemSelectedListener, TextWatcher {

    public Context hostContext;
    /**
     * Selected calculation: 0 computes the area from the radius and 1 computes the radius from the
     * area. It also indexes the parallel data arrays below.
     */
    public int mode = 0;
    /**
     * After calculate, the area and radius are both held in unit index 3, the common base unit
     * that every conversion passes through.
     */
    public Double areaValue;
    public Double lengthValue;
    /**
     * Last result in the answer spinner's unit. The copy button hands it to copyResultIfValid, and
     * it is zeroed when a shown result is cleared.
     */
    public Double answerValue;
    /**
     * Symbol of the current mode's unknown, which showResult places in the formatted result.
     */
    public String symbolText;
    /**
     * Unit list for the answer spinner, rebuilt by applyMode from unitArrayIds[mode].
     */
    public SpinnerAdapter unitAdapter;
    public SphereCalc calculator;
    // [CONTEXT] FIELDS
    public ItemsCallback formulaChoiceListener;
    // [VIEWS] FIELDS
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerLabel;
    public TextView areaLabel;
    public TextView lengthLabel;
    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerSpinner;
    public Button calcButton;
    // [DATA] FIELDS
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_hexagon_inscribed_area_by_radius_a,
            R.drawable.img_f2d_calc_hexagon_inscribed_area_by_radius_r
    };
    /**
     * The four arrays are parallel: index 0 describes the area and index 1 the radius. So
     * imageIds[j], labelIds[j] and symbolIds[j] describe the unknown of mode j, while
     * onViewCreated uses the same indices to label the two input rows.
     */
    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_radius
    };
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_small
    };
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length
    };

    // [FRAGMENT METHODS]
    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);
        // onAttach checked hostContext only for ItemsCallback; this cast also requires it to be a
        // FormulaActivity, otherwise a ClassCastException is thrown.
        FormulaActivity formulaActivity = (FormulaActivity) hostContext;
        String title = getResources().getString(R.string.geometry_hexagon_regular);
        formulaActivity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f2d_hexagon_inscribed_area_by_radius_a);
        calculator = new SphereCalc(hostContext);
        // applyMode must run before reset, because reset selects index 3 on the answer spinner,
        // whose adapter applyMode installs.
        applyMode();
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects a host that cannot receive the Tag list sent by the equation button, so the
        // failure happens at attach rather than at the first click.
        boolean implemented = context instanceof ItemsCallback;
        if (!implemented) {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
        formulaChoiceListener = (ItemsCallback) context;
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Lets onCreateOptionsMenu add the erase action that onOptionsItemSelected handles.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        // Only looks up the views; text, adapters and listeners are attached in onViewCreated,
        // which runs afterwards.
        View rootView = inflater.inflate(R.layout.fragment_f2d_hexagon_inscribed_area_by_angle, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerLabel = rootView.findViewById(R.id.txv_answer);
        areaLabel = rootView.findViewById(R.id.txv_area_1);
        lengthLabel = rootView.findViewById(R.id.txv_length_1);
        areaLayout = rootView.findViewById(R.id.lnl_area_1);
        lengthLayout = rootView.findViewById(R.id.lnl_length_1);
        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);
        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);
        areaUnitSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = rootView.findViewById(R.id.spn_length_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both input rows get their label, hint and unit list once here; applyMode later only
        // changes which row is visible.
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);
        ViewUtils.setHint(getResources(), labelIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthInputLayout);
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        // One watcher serves both inputs, so afterTextChanged tells them apart by comparing
        // Editable instances.
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        // All three spinners share onItemSelected, so a change to any unit recalculates.
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    // [LISTENER METHODS]
    @Override
    public void afterTextChanged(Editable inText) {
        // Non-empty text only updates the length warning and returns, so typing never recalculates
        // by itself.
        if (inText.length() > 0) {
            // Text at or beyond getTieMaxLength puts error message 2 on the matching row; shorter
            // text clears the errors on both rows.
            if (inText.length() >= getTieMaxLength()) {
                if (inText == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                } else if (inText == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
            return;
        } else {
            // An emptied field gets focus back on its row and the errors are cleared. A shown
            // result is replaced by the dash placeholder, because it no longer matches the input.
            // reset empties both fields, so it also passes through here.
            if (inText == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (inText == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
        }
        clearErrors();
        if (!ViewUtils.isEmpty(answerLabel) && !answerLabel.getText().equals("-")) {
            answerValue = 0.0;
            showResult(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence inText, int start, int count, int after) {
    }

    @Override
    public void onIndexSelected(int position) {
        // The position comes from the Tag list built in onClick, where index j is mode j.
        // applyMode swaps the visible row, and reset discards the values left from the old mode.
        mode = position;
        applyMode();
        reset();
    }

    @Override
    public void onClick(View inView) {
        View v;
        AnimatorListenerAdapter listener;
        // Each button first plays ViewEffects.press; its action runs in that listener's
        // onAnimationEnd, after the press animation.
        switch (inView.getId()) {
            case R.id.imb_equation:
                v = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        Resources res = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per mode, in mode order, pairing that mode's equation
                        // image with its unknown's label.
                        for (int j = 0; j < imageIds.length; j++) {
                            int imageId = imageIds[j];
                            String label = res.getString(labelIds[j]);
                            tags.add(new Tag(imageId, label));
                        }
                        formulaChoiceListener.onItemsChanged(tags);
                    }
                };
                ViewEffects.press(v, listener);
                break;
            case R.id.imb_copy:
                v = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // copyResultIfValid receives both the displayed answer label and the
                        // stored answerValue.
                        copyResultIfValid(hostContext, answerLabel, answerValue);
                    }
                };
                ViewEffects.press(v, listener);
                break;
            case R.id.btn_calc:
                v = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        calculate();
                    }
                };
                ViewEffects.press(v, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence inText, int start, int count, int before) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears the values and inputs but keeps the current mode.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView input, int actionId, KeyEvent event) {
        // applyMode gives IME_ACTION_DONE only to the visible input, so the keyboard's Done key
        // calculates the current mode.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recalculates only when isAllButOneFilled accepts the two inputs. Otherwise the result
        // shows the dash, so no value in an outdated unit stays on screen.
        EditText[] inputs = {lengthInput, areaInput};
        if (isAllButOneFilled(inputs)) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // [HELPER METHODS]
    public final void applyMode() {
        Resources res = hostContext.getResources();
        // Each case shows the row for the known value, hides the unknown's row and gives the
        // answer spinner the unknown's unit list: area units in mode 0, length units in mode 1.
        // Any other mode leaves the views unchanged and reuses the previous adapter.
        switch (mode) {
            case 0:
                // [CALCULATE AREA]
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                symbolText = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                // NONE on the hidden input and DONE on the visible one route the Done key through
                // onEditorAction to calculate.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                // [CALCULATE LENGTH]
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                symbolText = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
            default:
                break;
        }
        // A new adapter replaces the answer units, which is why callers run reset afterwards to
        // select index 3 again.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void showResult(Double answer) {
        // A non-null answer is formatted by saveFormulaResult with symbolText and the answer
        // spinner's current unit. The keyboard is then hidden and the app bar collapsed so the
        // result is in view. Null shows the dash placeholder that afterTextChanged checks for.
        if (answer != null) {
            String unitText = getSpinnerValue(answerSpinner);
            answerLabel.setText(Html.fromHtml(saveFormulaResult(symbolText, unitText, answer)));
            hideKeyboard(hostContext, lengthInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerLabel.setText("-");
        }
    }

    public final void reset() {
        // All stored values restart at 0.0.
        answerValue = areaValue = lengthValue = 0.0;
        // Index 3 is also the base unit in calculate, so after reset the input and answer units
        // match the base unit. Each unit list therefore needs at least four entries.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Emptying the inputs fires afterTextChanged, which moves focus to the emptied row; the
        // requestFocus at the end then returns focus to the visible input.
        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();
        if (mode == 0) {
            lengthInput.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }

    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // setError(null) removes the message, and setErrorEnabled(false) also removes the space
        // the error area takes up.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    /**
     * In both modes: parse the known value, convert it to base index 3, apply the formula, then
     * convert from index 3 to the answer spinner's unit.
     */
    public final void calculate() {
        Double temp;
        switch (mode) {
            case 0:
                try {
                    // The radius is parsed and converted from its spinner's unit to base index 3.
                    // A parse failure or missing value shows the exception message on the row,
                    // refocuses it with the keyboard open and clears the result before returning.
                    lengthValue = UnitConverter.parseInput(hostContext, lengthInput);
                    temp = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
                    lengthValue = temp;
                } catch (NumberFormatException | NullPointerException nfe) {
                    lengthInputLayout.setError(nfe.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    return;
                }
                // Regular hexagon area from its circumradius: 3 * sqrt(3) * r^2 / 2
                areaValue = Math.sqrt(3.0) * (lengthValue * 3.0 * lengthValue) / 2.0;
                // Converts the area from base index 3 to the area unit selected on the answer
                // spinner.
                temp = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                // answerValue keeps the converted result for the copy button.
                showResult(answerValue = temp);
                break;
            case 1:
                try {
                    // Same handling as mode 0, for the area row and area units.
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    temp = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
                    areaValue = temp;
                } catch (NumberFormatException | NullPointerException nfe) {
                    areaInputLayout.setError(nfe.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showResult(null);
                    return;
                }
                // Circumradius from the area: sqrt(2 * sqrt(3) * A) / 3
                lengthValue = Math.sqrt(Math.sqrt(3.0) * (areaValue * 2.0)) / 3.0;
                // Converts the radius from base index 3 to the length unit selected on the answer
                // spinner.
                temp = UnitConverter.convertLength(lengthValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue = temp);
                break;
            default:
                break;
        }
    }
}
