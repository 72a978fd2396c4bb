/*
 * Computes a square's area from its diagonal (A = d²/2) or the diagonal from its area (d = √(2A)),
 * depending on mode. The input value is converted to unit position 3 of its spinner, the formula
 * is applied there, and the result is converted to the position chosen on the answer spinner
 * before showAnswer formats it. Mode decides which input row is visible, which unit list the
 * answer spinner offers and which symbol labels the result. Changing the unit, pressing Done on
 * the keyboard or pressing the calculate button all lead to calculate; erasing, or choosing
 * another equation, leads to reset.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewEffects;
import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.ArcSectorFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import java.util.ArrayList;

public class SquareAreaByDiagonalFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Set only in onAttach, and only when the host implements ItemsCallback; other methods also
     * cast it to FormulaActivity, so the host must be that activity as well.
     */
    public Context context;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView, area1View, length1View;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;

    public LinearLayout areaInputRow, lengthInputRow;

    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    public Button calcButton;

    public ItemsCallback formulaListener;

    /**
     * 0 means the diagonal is entered and the area is the unknown; 1 means the area is entered and
     * the diagonal is the unknown. configureMode and calculate handle only these two values.
     */
    public int mode = 0;

    /**
     * area and length hold the last values in unit position 3, while answer is in the answer
     * spinner's unit; reset sets all three to 0.0, and answer is what the copy button passes on.
     */
    public Double area, length, answer;
    /**
     * Symbol of the current unknown, which configureMode sets and showAnswer puts in front of the
     * result.
     */
    public String symbolText;

    public ArcSectorFormulas calculator;

    public SpinnerAdapter unitAdapter;

    /**
     * In these four arrays, index 0 belongs to the area and index 1 to the diagonal. onViewCreated
     * uses them to label the two input rows, and configureMode indexes them by mode to describe
     * the unknown.
     */
    public final int[] modeImages = new int[]{
            R.drawable.img_f2d_calc_square_area_by_diagonal_a,
            R.drawable.img_f2d_calc_square_area_by_diagonal_d
    };

    public final int[] modeLabels = new int[]{
            R.string.var_area,
            R.string.var_length_diagonal
    };

    public final int[] modeSymbols = new int[]{
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_d_big
    };

    /**
     * Unit lists for each quantity. In mode 0 the answer spinner gets area units, and in mode 1 it
     * gets length units.
     */
    public final int[] modeUnits = new int[]{
            R.array.units_area,
            R.array.units_length
    };

    /**
     * Only inflates the layout and keeps the view references; labels and listeners are set in
     * onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_f2d_square_area_by_diagonal, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);

        area1View = rootView.findViewById(R.id.txv_area_1);
        length1View = rootView.findViewById(R.id.txv_length_1);

        areaInputRow = rootView.findViewById(R.id.lnl_area_1);
        lengthInputRow = rootView.findViewById(R.id.lnl_length_1);

        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);

        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);

        areaUnitSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = rootView.findViewById(R.id.spn_length_1);
        answerUnitSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    /**
     * Input labels, hints and unit lists are the same in both modes, so they are set once here.
     * The answer spinner's adapter depends on mode and is left to configureMode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), modeSymbols[0], area1View);
        ViewUtils.setText(getResources(), modeSymbols[1], length1View);

        ViewUtils.setHint(getResources(), modeLabels[0], areaInputLayout);
        ViewUtils.setHint(getResources(), modeLabels[1], lengthInputLayout);

        areaUnitSpinner.setAdapter(createUnitAdapter(modeUnits[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(modeUnits[1]));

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

    /**
     * configureMode must run before reset, because reset selects position 3 on the answer spinner,
     * which needs the adapter that configureMode sets.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_square));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_square_area_by_diagonal_a);

        calculator = new ArcSectorFormulas(context);

        configureMode();
        reset();
    }

    /**
     * The host must implement ItemsCallback. Otherwise attaching fails with a RuntimeException and
     * context stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(), " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }

    /**
     * Each action runs at the end of the button's press animation, not at the moment of the click.
     */
    @Override
    public void onClick(@NonNull View view) {

        switch (view.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        ArrayList<Tag> items = new ArrayList<>();

                        Resources resources = context.getResources();

                        for (int i = 0; i < modeImages.length; i++) {
                            items.add(new Tag(modeImages[i], resources.getString(modeLabels[i])));
                        }
                        // One Tag per mode, in mode order, is passed to the host, so position 0 is
                        // the area equation and position 1 is the diagonal equation.
                        formulaListener.onItemsChanged(items);
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the stored answer, which reset and an emptied input leave at 0.0.
                        CalculatorFragment.copyResultIfValid(context, answerView, answer);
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
        }
    }

    /**
     * Only IME_ACTION_DONE calculates. configureMode gives Done only to the visible input, so the
     * hidden one never triggers this.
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
     * Called for all three spinners. With the visible input empty it shows "-"; otherwise it
     * recalculates, so a unit change updates the result at once.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the input the current mode shows is checked.
        if (!this.areAllFilled(new EditText[]{mode == 0 ? lengthInput : areaInput})) {
            showAnswer(null);
        } else {
            calculate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Called with the equation chosen from the list sent in onClick. Any index other than 0 or 1
     * matches no case in configureMode, so the views keep their previous setup.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        configureMode();
        reset();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Watches both inputs and tells them apart by comparing the Editable with each field's own
     * Editable.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // Once the text reaches getTieMaxLength(), an error is shown on the field being
            // edited. Below that limit, any errors on both fields are cleared.
            if (editable.length() >= getTieMaxLength()) {
                if (editable == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                } else if (editable == lengthInput.getEditableText())
                    lengthInputLayout.setError(getErrorMessage(2));
            } else {
                clearErrors();
            }
        } else {
            // When an input is emptied, its layout takes focus, and a shown result is replaced
            // with "-", so no stale answer stays next to an empty input.
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editable == lengthInput.getEditableText())
                lengthInputLayout.requestFocus();
            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                this.answer = 0.0;
                showAnswer(null);
            }
        }
    }

    /**
     * Called at start, after a mode change and from the erase menu item. Emptying the inputs here
     * also runs afterTextChanged for each field.
     */
    public final void reset() {
        Double def = 0.0;
        area = length = answer = def;

        // Position 3 is also the unit calculate converts into, so by default no scaling happens
        // until the user picks another unit.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        areaInput.setText("");
        lengthInput.setText("");

        showAnswer(null);
        clearErrors();

        // Focus goes to the input that is visible in the current mode.
        if (mode == 0)
            lengthInput.requestFocus();
        else
            areaInput.requestFocus();
    }

    /**
     * Reads only the input of the current mode. For example, in mode 0 a diagonal of 10 in unit 3
     * gives an area of 10·10/2 = 50. In mode 1 an area of 50 gives √100 = 10. A failed parse puts
     * the exception's message on the input, opens the keyboard there and shows "-" without
     * changing answer.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    length = UnitConverter.parseInput(context, lengthInput);
                    // The entered value is converted from the selected unit to position 3, so the
                    // formula always works in one unit system.
                    length = UnitConverter.convertLength(length, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(context, lengthInputLayout);
                    showAnswer(null);
                    return;
                }

                // A = d² / 2
                area = length * length / 2.0;

                // The result is converted from position 3 to the unit chosen on the answer
                // spinner.
                answer = UnitConverter.convertArea(area, 3, answerUnitSpinner.getSelectedItemPosition());
                showAnswer(answer);
                break;
            case 1:
                try {
                    // Same handling as in mode 0, with area units on both sides of the conversion.
                    area = UnitConverter.parseInput(context, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(context, areaInputLayout);
                    showAnswer(null);
                    return;
                }

                // d = √(2A)
                length = Math.sqrt(area * 2.0);

                // The diagonal is converted from length position 3 to the answer spinner's length
                // unit.
                answer = UnitConverter.convertLength(length, 3, answerUnitSpinner.getSelectedItemPosition());
                showAnswer(answer);

                break;
        }
    }

    /**
     * Switches the equation image, the unknown's label and symbol, and the answer units to the
     * current mode, and shows only the input row that the formula needs.
     */
    public final void configureMode() {
        Resources resources = context.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(modeImages[0]);
                unknownLabel.setText(resources.getString(modeLabels[0]));
                symbolText = resources.getString(modeSymbols[0]);
                unitAdapter = createUnitAdapter(modeUnits[0]);

                areaInputRow.setVisibility(View.GONE);
                lengthInputRow.setVisibility(View.VISIBLE);
                // The hidden field gets IME_ACTION_NONE, so only the visible field can trigger
                // calculate from the keyboard.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(modeImages[1]);
                unknownLabel.setText(resources.getString(modeLabels[1]));
                symbolText = resources.getString(modeSymbols[1]);
                unitAdapter = createUnitAdapter(modeUnits[1]);

                areaInputRow.setVisibility(View.VISIBLE);
                lengthInputRow.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }

        // Replacing the adapter changes the answer spinner's unit list; reset then sets its
        // selection.
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value shows "-" and leaves errors and the keyboard as they are. A number is formatted
     * with symbolText and the selected unit as HTML, the keyboard is hidden, the app bar is
     * collapsed and errors are cleared.
     */
    public final void showAnswer(Double answer) {
        if (answer != null) {
            String formulaResult = saveFormulaResult(symbolText, getSpinnerValue(answerUnitSpinner), answer.doubleValue());
            answerView.setText(Html.fromHtml(formulaResult));
            CalculatorFragment.hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Disabling the error as well as clearing its text also removes the error line from both input
     * layouts.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }



}
