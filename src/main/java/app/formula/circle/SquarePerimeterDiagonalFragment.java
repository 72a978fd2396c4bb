/*
 * Computes either a square's perimeter from its diagonal or its diagonal from its perimeter,
 * picked by `mode` (0 or 1). `onAttach` stores the host, which must implement `ItemsCallback` and
 * is later cast to `FormulaActivity`. `onActivityCreated` then applies the mode's layout with
 * `updateForMode` and clears the screen with `reset`. `calculate` reads the one visible input and
 * converts it to unit position 3 as a common unit. It applies the square formula, converts the
 * result to the answer spinner's unit and hands it to `showAnswer`. Spinner changes, the keyboard
 * Done action and the calculate button all lead back to `calculate`.
 */
package app.formula.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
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

import util.ViewEffects;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorD;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

/**
 * The fragment is its own listener for clicks, editor actions, spinner picks and text changes, so
 * each callback below tells its widgets apart by view id or by `Editable` identity.
 */
public class SquarePerimeterDiagonalFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * A mode of 0 solves for the perimeter from an entered diagonal, and 1 solves for the diagonal
     * from an entered perimeter; any other value matches no case in the switches of `calculate`
     * and `updateForMode`.
     */
    public int mode = 0;
    /**
     * `updateForMode` sets this for the unknown quantity, and `showAnswer` puts it in the
     * formatted result.
     */
    public String symbolText;
    public ImageButton
            equationButton,
            copyButton;
    public TextView
            unknownText,
            answerText,
            length1Text,
            length2Text;
    public LinearLayout
            layoutLength1,
            layoutLength2;
    public TextInputEditText
            inputLength1,
            inputLength2;
    public TextInputLayout
            layoutInput1,
            layoutInput2;
    public Spinner
            spinnerUnit1,
            spinnerUnit2,
            spinnerAnswer;
    public Button calcButton;
    /**
     * `updateForMode` rebuilds this for each mode and installs it on `spinnerAnswer`.
     */
    public SpinnerAdapter unitAdapter;
    public ExtraCalculatorD calculator;

    /**
     * This is set in `onAttach` and used for resources, the keyboard, the clipboard and the
     * `FormulaActivity` casts, so it must not be read before attach.
     */
    public Context hostContext;
    /**
     * These hold converted numbers; `answerValue` is what the copy button passes to
     * `copyResultIfValid`.
     */
    public Double
            length1Value,
            length2Value,
            answerValue;
    /**
     * The four arrays are indexed by mode (0 perimeter, 1 diagonal) and must stay the same length,
     * because the equation button loops over `imageIds.length` and reads `unitNameIds[i]` with the
     * same index.
     */
    public final int[] imageIds = {
            R.drawable.img_f1d_calc_square_perimeter_by_diagonal_p,
            R.drawable.img_f1d_calc_square_perimeter_by_diagonal_d
    };
    public final int[] unitNameIds = {
            R.string.var_length_perimeter,
            R.string.var_length_diagonal
    };
    public final int[] symbolIds = {
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_d_big
    };
    public final int[] unitArrayIds = {
            R.array.units_length,
            R.array.units_length
    };

    public ItemsCallback formulaChoiceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, `onCreateOptionsMenu` is not called and the erase action never shows.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view references are taken here; labels, adapters and listeners are applied in
        // `onViewCreated`.
        View root = inflater.inflate(R.layout.fragment_f1d_square_perimeter_by_diagonal, container, false);

        // Save references
        // ImageButtons
        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);
        // TextViews
        unknownText = root.findViewById(R.id.txv_unknown);
        answerText = root.findViewById(R.id.txv_answer);
        length1Text = root.findViewById(R.id.txv_length_1);
        length2Text = root.findViewById(R.id.txv_length_2);
        // LinearLayouts
        layoutLength1 = root.findViewById(R.id.lnl_length_1);
        layoutLength2 = root.findViewById(R.id.lnl_length_2);
        // EditTexts
        inputLength1 = root.findViewById(R.id.tie_length_1);
        inputLength2 = root.findViewById(R.id.tie_length_2);
        // TextInputLayouts
        layoutInput1 = root.findViewById(R.id.til_length_1);
        layoutInput2 = root.findViewById(R.id.til_length_2);
        // Spinners
        spinnerUnit1 = root.findViewById(R.id.spn_length_1);
        spinnerUnit2 = root.findViewById(R.id.spn_length_2);
        spinnerAnswer = root.findViewById(R.id.spn_answer);
        // Buttons
        calcButton = root.findViewById(R.id.btn_calc);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Initializing
        // Length Inputs
        {
            // TextViews (symbols)
            length1Text.setText(getResources().getString(symbolIds[0]));
            length2Text.setText(getResources().getString(symbolIds[1]));
            // TextInputLayouts (hints)
            layoutInput1.setHint(getResources().getString(unitNameIds[0]));
            layoutInput2.setHint(getResources().getString(unitNameIds[1]));
            // Spinners (adapters)
            spinnerUnit1.setAdapter(createUnitAdapter(unitArrayIds[0]));
            spinnerUnit2.setAdapter(createUnitAdapter(unitArrayIds[1]));
        }

        // Listeners
        // ImageButtons
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // EditTexts
        inputLength1.setOnEditorActionListener(this);
        inputLength2.setOnEditorActionListener(this);
        // TextWatchers
        inputLength1.addTextChangedListener(this);
        inputLength2.addTextChangedListener(this);
        // Spinners
        spinnerUnit1.setOnItemSelectedListener(this);
        spinnerUnit2.setOnItemSelectedListener(this);
        spinnerAnswer.setOnItemSelectedListener(this);
        // Buttons
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement `ItemsCallback`; otherwise attaching fails at once with a
        // `RuntimeException`, before `hostContext` is ever set.
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_square));

        ((FormulaActivity) hostContext).headerImage
                .setImageResource(R.drawable.img_f1d_square_perimeter_by_diagonal_p);

        calculator = new ExtraCalculatorD(hostContext);

        // This must run before `reset`, because `reset` selects position 3 on `spinnerAnswer`,
        // which needs the adapter installed here, and it focuses the input of the current mode.
        updateForMode();

        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the erase item is handled; returning false lets other menu items reach other
        // handlers.
        if (id == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexSelected(int index) {
        // Switching mode re-lays the screen and then clears it, so values typed for the other
        // quantity don't carry over.
        mode = index;
        updateForMode();
        reset();
    }

    @Override
    public void onClick(View view) {
        // Each button first plays a press animation, and its action runs only in `onAnimationEnd`.
        switch (view.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> kItems = new ArrayList<>();
                        // This builds one `Tag` per mode, in mode-index order, from each mode's
                        // equation image and quantity name, and passes them to the host.
                        for (int i = 0; i < imageIds.length; i++) {
                            kItems.add(new Tag(imageIds[i], resources.getString(unitNameIds[i])));
                        }
                        formulaChoiceListener.onItemsChanged(kItems);
                    }

                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // This copies the last stored `answerValue` with the current answer text.
                        copyResultIfValid(hostContext, answerText, answerValue);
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

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done key triggers a calculation; `updateForMode` gives `IME_ACTION_DONE` to the
        // visible input only.
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field clears errors and blanks any shown answer; a field at or over
        // `getTieMaxLength` gets error message 2; any other length clears errors.
        int len = editable.length();
        if (len <= 0) {
            if (editable == inputLength1.getEditableText()) layoutInput1.requestFocus();
            else if (editable == inputLength2.getEditableText()) layoutInput2.requestFocus();
            clearErrors();
            // The answer is reset only when it currently shows something other than empty text or
            // the `-` placeholder.
            if (!answerText.getText().toString().isEmpty() &&
                    !answerText.getText().equals("-")) {
                answerValue = 0d;
                showAnswer(null);
            }
        } else if (len >= getTieMaxLength()) {
            if (editable == inputLength1.getEditableText())
                layoutInput1.setError(getErrorMessage(2));
            else if (editable == inputLength2.getEditableText())
                layoutInput2.setError(getErrorMessage(2));
            else return;
        } else clearErrors();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // When a unit changes, the answer is recomputed if `isAllButOneFilled` accepts the two
        // inputs; otherwise it is blanked.
        if (isAllButOneFilled(new EditText[]{inputLength2, inputLength1})) calculate();
        else showAnswer(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public final void calculate() {
        // Both cases follow the same steps: parse the visible input, convert it from its spinner's
        // unit to position 3, apply the formula, then convert from position 3 to the answer
        // spinner's unit.
        switch (mode) {
            // Calculate perimeter
            case 0: {
                Double length2Mm;
                try {
                    // A parse or conversion failure puts the exception message on that field's
                    // layout, focuses it, opens the keyboard, blanks the answer and returns before
                    // any formula runs.
                    length2Value = UnitConverter.parseInput(hostContext, inputLength2);
                    // `length2Value` is overwritten with the converted number, so it no longer
                    // holds the value in the unit the user picked.
                    length2Mm = length2Value = UnitConverter.convertLength(
                            length2Value,
                            spinnerUnit2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    TextInputLayout textInputLayout = layoutInput2;
                    textInputLayout.setError(nfe.getMessage());
                    textInputLayout.requestFocus();
                    showKeyboard(hostContext, textInputLayout);
                    showAnswer(null);
                    return;
                }
                // Perimeter from diagonal: P = sqrt(2) * 2d
                length1Value = Math.sqrt(2.0) * (length2Mm * 2.0);

                // The result is stored in `answerValue` as it is shown, so the copy button copies
                // exactly the displayed unit's number.
                showAnswer(answerValue = UnitConverter.convertLength(
                        length1Value,
                        3,
                        spinnerAnswer.getSelectedItemPosition()));
                break;
            }
            // Calculate diagonal
            case 1: {
                Double length1Mm;
                try {
                    length1Value = UnitConverter.parseInput(hostContext, inputLength1);
                    length1Mm = length1Value = UnitConverter.convertLength(
                            length1Value,
                            spinnerUnit1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    TextInputLayout textInputLayout = layoutInput1;
                    textInputLayout.setError(nfe.getMessage());
                    textInputLayout.requestFocus();
                    showKeyboard(hostContext, textInputLayout);
                    showAnswer(null);
                    return;
                }
                // Diagonal from perimeter: d = sqrt(2) * P / 4
                length2Value = Math.sqrt(2.0) * length1Mm / 4.0;

                showAnswer(answerValue = UnitConverter.convertLength(
                        length2Value,
                        3,
                        spinnerAnswer.getSelectedItemPosition()));
            }
                break;
        }
    }

    /**
     * This switches the visible input row, the equation image, the unknown's label and symbol, and
     * the answer units to match `mode`.
     */
    public final void updateForMode() {
        Resources resources = hostContext.getResources();

        switch (mode) {
            // Calculate perimeter
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownText.setText(resources.getString((unitNameIds[0])));
                symbolText = resources.getString(symbolIds[0]);

                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                // The row of the unknown quantity is hidden, so only the known value can be
                // entered.
                layoutLength1.setVisibility(View.GONE);
                layoutLength2.setVisibility(View.VISIBLE);

                // Only the visible input gets the Done action, which drives `onEditorAction`.
                inputLength1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputLength2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputLength2.requestFocus();
                break;
            // Calculate diagonal
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownText.setText(resources.getString((unitNameIds[1])));
                symbolText = resources.getString(symbolIds[1]);

                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                layoutLength1.setVisibility(View.VISIBLE);
                layoutLength2.setVisibility(View.GONE);

                inputLength1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputLength2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputLength1.requestFocus();
                break;
        }

        // The answer spinner gets a new adapter on every mode change; `reset` restores its
        // selection afterwards.
        spinnerAnswer.setAdapter(unitAdapter);

        // The equation image spins on each mode change.
        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        // Resets values
        length1Value = 0d;
        length2Value = 0d;
        answerValue = 0d;
        // Resets fields

        // Resets unit spinners
        spinnerUnit1.setSelection(3);
        spinnerUnit2.setSelection(3);
        spinnerAnswer.setSelection(3);
        // Resets inputs
        inputLength1.setText("");
        inputLength2.setText("");
        // Resets answer
        showAnswer(null);

        clearErrors();

        // Requests focus to the input shown for the current mode
        ((mode == 0) ? inputLength2 : inputLength1).requestFocus();
    }

    /**
     * A non-null value is formatted with `symbolText` and the answer unit, the app bar is
     * collapsed and errors are cleared; null shows `-`. The parameter shadows the field, and
     * callers assign the field themselves.
     */
    public final void showAnswer(@Nullable Double answerValue) {
        if (answerValue != null) {
            Spanned formula = Html.fromHtml(
                    saveFormulaResult(
                            symbolText,
                            getSpinnerValue(spinnerAnswer),
                            answerValue));
            answerText.setText(formula);

            hideKeyboard(hostContext, inputLength2);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * Turning errors off after clearing them also removes the space the error text took under each
     * field.
     */
    public final void clearErrors() {
        // Clears error messages
        layoutInput1.setError(null);
        layoutInput2.setError(null);
        // Disables the react of the error on changes
        layoutInput1.setErrorEnabled(false);
        layoutInput2.setErrorEnabled(false);
    }
}
