/*
 * Implements a regular pentagon calculator screen that works in two modes: mode 0 turns a side
 * length into an area, and mode 1 turns an area into a side length. refreshInputs shows the input
 * row for the known value and points the answer-unit spinner at the unit list of the unknown.
 * calculate reads that input, converts it to the shared unit index 3, applies the formula, and
 * converts the result to the chosen answer unit before showAnswer formats it. The equation button
 * hands the host a list of the two modes, and onIndexSelected switches the mode. The host context
 * must implement ItemsCallback and be a FormulaActivity.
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
import app.geometry.formulas.HyperbolaCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Calculates the area of a regular pentagon from its side length, or the side length from its area.
 * A = 5L² / (4tan(36°))
 * L = √(4tan(36°)A / 5)
 */
public class PentagonAreaFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    // Layout
    public ImageButton equationButton;
    /**
     * Copies the current answer once its press animation ends; see onClick.
     */
    public ImageButton copyButton;
    /**
     * Shows the name of whichever quantity is being solved for; refreshInputs sets it from
     * labelIds.
     */
    public TextView unknownLabel;
    /**
     * Holds the formatted result, or "-" when there is none; afterTextChanged checks for that
     * dash.
     */
    public TextView answerView;
    public TextView area1View;
    public TextView length1View;
    /**
     * Only one of areaLayout and lengthLayout is visible at a time; refreshInputs switches them by
     * mode.
     */
    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    /**
     * The area and length unit spinners keep their fixed unit lists; only the answer spinner's
     * adapter changes with the mode.
     */
    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerUnitSpinner;
    /**
     * Starts calculate after its press animation ends, not straight on the click.
     */
    public Button calcButton;

    // Data
    public int mode = 0; // 0 if the side length is known / 1 if the area is known
    /**
     * Kept in the shared unit index 3 during calculate, before any conversion to the answer unit.
     */
    public Double area; // Area of the pentagon
    public Double side; // Length of one side
    public Double answer; // Last calculated answer in the selected answer unit

    // Utils
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the unknown quantity, passed to saveFormulaResult when the answer is shown;
     * refreshInputs sets it.
     */
    public String answerSymbol;

    // Listeners
    public ItemsCallback formulaListener;

    // Indexed by mode
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_pentagon_area_by_side_a, // mode = 0
            R.drawable.img_f2d_calc_pentagon_area_by_side_l, // mode = 1
    };

    // Indexed by mode
    public final int[] labelIds = {
            R.string.var_area, // mode = 0
            R.string.var_length_side, // mode = 1
    };

    // Indexed by mode
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big, // mode = 0
            R.string.var_length_symbol_l_big // mode = 1
    };

    // Indexed by mode
    public final int[] unitArrayIds = {
            R.array.units_area, // mode = 0
            R.array.units_length, // mode = 1
    };

    public HyperbolaCalc converter;

    /**
     * Stored in onAttach and later cast to FormulaActivity to reach the collapsing toolbar, header
     * image and app bar.
     */
    public Context hostContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once if the host cannot take the mode list that the equation button sends.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
        formulaListener = (ItemsCallback) context;
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the erase action from menu_formula would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners and adapters are attached in onViewCreated, and the
        // mode layout is set in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_f2d_pentagon_area_by_side, container, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears all values and inputs but leaves the current mode unchanged.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both input rows get labels and unit adapters whatever the mode, so switching modes later
        // only has to toggle visibility.
        area1View.setText(getResources().getString(
                symbolIds[0]
        ));
        length1View.setText(getResources().getString(
                symbolIds[1]
        ));
        areaInputLayout.setHint(getResources().getString(
                labelIds[0]
        ));
        lengthInputLayout.setHint(getResources().getString(
                labelIds[1]
        ));
        areaUnitSpinner.setAdapter(
                createUnitAdapter(
                        unitArrayIds[0]
                )
        );
        lengthUnitSpinner.setAdapter(
                createUnitAdapter(
                        unitArrayIds[1]
                )
        );
        // The fragment itself handles clicks, IME actions, text changes and spinner selections for
        // every control.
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

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String title = getResources().getString(
                R.string.geometry_pentagon_regular
        );
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(
                R.drawable.img_f2d_pentagon_area_by_side_a
        );
        // refreshInputs has to run before reset, because reset selects position 3 on
        // answerUnitSpinner and that spinner only gets its adapter inside refreshInputs.
        converter = new HyperbolaCalc(hostContext);
        refreshInputs();
        reset();
    }

    @Override
    public void onIndexSelected(final int index) {
        // The index is taken as the new mode without a range check; a value other than 0 or 1
        // matches no case in refreshInputs or calculate.
        mode = index;
        refreshInputs();
        reset();
    }

    /**
     * Updates the inputs, labels and image according to the selected formula mode.
     */
    public final void refreshInputs() {
        final Resources res = hostContext.getResources();
        // In each mode the visible input gets IME_ACTION_DONE, so the keyboard's done key reaches
        // onEditorAction and calculates, and the hidden input gets IME_ACTION_NONE. In mode 0 the
        // answer is an area, so the answer spinner lists area units; in mode 1 it lists length
        // units.
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                answerSymbol = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                answerSymbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }
        // Setting a new adapter drops the earlier answer-unit selection, so callers follow this
        // with reset to select position 3 again.
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Displays the formatted value in the answer view.
     *
     * @param value Value to be displayed.
     */
    public final void showAnswer(Double value) {
        // A non-null value is rendered as HTML built from the symbol, the selected unit text and
        // the number. The step also hides the keyboard, collapses the app bar and clears input
        // errors. Null only puts the dash placeholder back.
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(
                    answerSymbol,
                    getSpinnerValue(answerUnitSpinner),
                    value
            )));
            hideKeyboard(hostContext, lengthInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Resets the values, unit selections, input fields and answer.
     */
    public final void reset() {
        // The chained assignment sets all three to 0.0, not null, so the copy action still gets a
        // number after a reset.
        area = side = answer = 0.0;
        // All three spinners go back to index 3, the same index calculate uses as its shared unit,
        // so a fresh input needs no conversion.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        // Emptying the fields fires afterTextChanged with an empty editable, which clears errors
        // and the answer as well.
        areaInput.setText("");
        lengthInput.setText("");
        showAnswer(null);
        clearErrors();
        // Focus returns to the input that is visible in the current mode.
        View view = mode == 0 ? lengthInput : areaInput;
        view.requestFocus();
    }

    /**
     * Clears all errors of the text input layout views.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // Turning error display off as well as nulling the message removes the space kept for the
        // error line.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Non-empty text under the length limit from getTieMaxLength clears errors. Text at or
        // over that limit puts an error on the layout whose input owns this editable.
        if (editable.length() > 0) {
            if (editable.length() < getTieMaxLength()) {
                clearErrors();
            } else {
                TextInputLayout layout;
                // The editable is matched by reference to tell which input changed; an editable
                // from neither input is ignored.
                if (editable == areaInput.getEditableText()) {
                    layout = areaInputLayout;
                } else if (editable == lengthInput.getEditableText()) {
                    layout = lengthInputLayout;
                } else {
                    return;
                }
                layout.setError(getErrorMessage(2));
            }
        } else {
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editable == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();
            // When a field is emptied, a shown answer is dropped so it cannot stand for input that
            // is gone.
            if (!answerView.getText().toString().isEmpty()
                    && !answerView.getText().equals("-")) {
                answer = 0.0;
                showAnswer(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onClick(View view) {
        View target;
        AnimatorListenerAdapter listener;
        // Each button first plays a press animation through ViewEffects.press, and its action runs
        // only in onAnimationEnd; ids with no case return without animating.
        switch (view.getId()) {
            case R.id.btn_calc:
                target = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, answer);
                    }
                };
                break;
            case R.id.imb_equation:
                target = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        // Builds one Tag per mode, pairing its image with its label in mode order,
                        // so list position i matches the mode index given back to onIndexSelected.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(target, listener);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only IME_ACTION_DONE calculates, and only the visible input has that action set; any
        // other action returns false and is left to default handling.
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any unit change, including the answer unit, recalculates as soon as isAllButOneFilled
        // accepts the two inputs; otherwise the answer is cleared.
        if (isAllButOneFilled(new EditText[]{
                lengthInput,
                areaInput
        })) {
            calculate();
        } else {
            showAnswer(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /*
     * Tries to display the calculated answer.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // The input is parsed, then converted from its selected unit to index 3. A
                    // parse or null failure shows the exception message on the input layout,
                    // focuses it, opens the keyboard, clears the answer and stops.
                    side = UnitConverter.parseInput(hostContext, lengthInput);
                    side = UnitConverter.convertLength(
                            side,
                            lengthUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showAnswer(null);
                    return;
                }
                // A = 5L² / (4tan 36°). For L = 2: tan 36° ≈ 0.7265, 5·4 / (4·0.7265) = 20 / 2.906
                // ≈ 6.882.
                area = 5.0 * side * side / (Math.tan(Math.toRadians(36.0)) * 4.0);
                // The area is worked out in index-3 units and only converted to the answer unit at
                // the end, so a unit change does not alter the formula.
                answer = UnitConverter.convertArea(
                        area,
                        3,
                        answerUnitSpinner.getSelectedItemPosition()
                );
                showAnswer(
                        answer
                );
                break;
            case 1:
                try {
                    // Same parse and convert path as mode 0, but applied to the area input and
                    // using area units.
                    area = UnitConverter.parseInput(hostContext, areaInput);
                    area = UnitConverter.convertArea(
                            area,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showAnswer(null);
                    return;
                }
                // Inverse of the mode 0 formula: L = √(4·tan 36°·A / 5). For A ≈ 6.882:
                // 4·0.7265·6.882 ≈ 20.0, divided by 5 gives 4, and the root gives 2, the side
                // length from the mode 0 example.
                side = Math.sqrt(Math.tan(Math.toRadians(36.0)) * (area * 4.0) / 5.0);
                answer = UnitConverter.convertLength(
                        side,
                        3,
                        answerUnitSpinner.getSelectedItemPosition()
                );
                showAnswer(
                        answer
                );
        }
    }
}
