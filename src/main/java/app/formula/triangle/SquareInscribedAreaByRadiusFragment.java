/*
 * Calculates the area of a square inscribed in a circle from the circle's radius, or the radius
 * from the area, inside a fragment of a formula screen. The integer inputMode picks the unknown (0
 * for area, 1 for radius) and indexes the parallel resource arrays. updateView shows the matching
 * input row and answer units, and reset clears the state. Input edits, the Done key, unit spinner
 * changes and the calculate button all lead into calculate, which converts the input to the unit
 * at spinner position 3, applies the formula, converts the result to the answer unit and passes it
 * to showResult. The host must be a FormulaActivity implementing ItemsCallback, because attach and
 * setup cast the context to both.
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
import app.geometry.formulas.ChordCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, spinner selections and text changes, so
 * every widget event lands in one of the methods below and reads the shared fields.
 */
public class SquareInscribedAreaByRadiusFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView, area1View, length1View;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public TextInputEditText areaInput, lengthInput;
    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    /**
     * Area and length hold values in the unit at spinner position 3, while answerValue is in the
     * answer spinner's unit; all three stay null until reset or calculate assigns them.
     */
    public Double areaValue, lengthValue, answerValue;
    public Button calcButton;
    public SpinnerAdapter unitAdapter;

    public ItemsCallback listener;
    public ChordCalc calculator;
    public String symbolText;
    public Context context;

    /**
     * Index of the unknown: 0 computes the area from the radius and 1 computes the radius from the
     * area; it selects entries in each array below and the branch taken in updateView and
     * calculate.
     */
    public int inputMode = 0;

    /**
     * The four arrays are parallel, with index 0 describing the area and index 1 the radius, so
     * their order must match the meanings of inputMode.
     */
    public final int[] drawableIds = {
            R.drawable.img_f2d_calc_square_inscribed_area_by_radius_a,
            R.drawable.img_f2d_calc_square_inscribed_area_by_radius_r
    };

    public final int[] unknownNameIds = {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; labels, adapters and listeners are wired in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_f2d_square_inscribed_area_by_radius, container, false);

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
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The area row always uses entry 0 and the length row entry 1, whichever is the unknown;
        // only their visibility changes with inputMode.
        area1View.setText(getResources().getString(symbolIds[0]));
        length1View.setText(getResources().getString(symbolIds[1]));

        areaInputLayout.setHint(getResources().getString(unknownNameIds[0]));
        lengthInputLayout.setHint(getResources().getString(unknownNameIds[1]));

        // Each input spinner lists units for its own quantity, while the answer spinner's adapter
        // is chosen later by updateView.
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The equation button reports its choice list through ItemsCallback, so any host that does
        // not implement it fails at once with a RuntimeException.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is a FormulaActivity, whose toolbar title and header image are
        // set directly.
        FormulaActivity activity = (FormulaActivity) context;
        String title = getResources().getString(R.string.geometry_square_inscribed);

        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_square_inscribed_area_by_radius_a);

        calculator = new ChordCalc(context);
        // updateView runs before reset so the answer spinner already holds the adapter for the
        // current unknown when reset selects position 3 in it.
        updateView();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Runs for any of the three unit spinners. When the inherited isAllButOneFilled check
        // passes for the two inputs, the answer is recomputed in the newly chosen units; otherwise
        // the answer shows a dash.
        if (isAllButOneFilled(new EditText[]{ lengthInput, areaInput })) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field moves focus to its layout and clears errors. When an answer is showing,
        // it also zeroes answerValue and resets the display to a dash.
        if (editable.length() <= 0) {
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (editable == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }

            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answerValue = 0.0D;
                showResult(null);
            }

        } else if (editable.length() >= getTieMaxLength()) {
            if (editable == areaInput.getEditableText()) {
                areaInputLayout.setError(getErrorMessage(2));
            } else if (editable == lengthInput.getEditableText()) {
                lengthInputLayout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Receives the position picked from the list built in onClick; switching the unknown
        // rebuilds the layout and clears every input and result.
        inputMode = index;

        updateView();
        reset();
    }

    @Override
    public void onClick(View view) {
        // Each action runs in the end callback of the press animation, so the effect finishes
        // before the list update, copy or calculation. Any unhandled id leaves v null, and nothing
        // happens.
        AnimatorListenerAdapter animatorListenerAdapter = null;
        View v = null;

        switch (view.getId()) {
            case R.id.imb_equation:
                v = equationButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per unknown, pairing its diagram with its name, in the
                        // same order as the values of inputMode, so the chosen index maps straight
                        // back to a mode.
                        for (int i = 0; i < drawableIds.length; i++) {
                            items.add(new Tag(drawableIds[i], resources.getString(unknownNameIds[i])));
                        }
                        listener.onItemsChanged(items);
                    }
                };
                break;
            case R.id.imb_copy:
                v = copyButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerView, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                v = calcButton;
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
        }

        if (v != null)
            ViewEffects.press(v, animatorListenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action calculates. updateView gives Done to whichever input is visible and
        // no action to the hidden one.
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }

        return false;
    }

    public final void updateView() {
        Resources res = context.getResources();
        // An inputMode other than 0 or 1 matches no case and leaves the previous views and adapter
        // in place.
        switch (inputMode) {
            case 1:

                equationButton.setImageResource(drawableIds[1]);

                unknownLabel.setText(res.getString(unknownNameIds[1]));
                symbolText = res.getString(symbolIds[1]);

                // The answer's units follow the unknown: lengths when solving for the radius,
                // areas when solving for the area.
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                // Solving for the radius shows only the area row, since the area is the given
                // value.
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();

                break;
            case 0:

                equationButton.setImageResource(drawableIds[0]);

                unknownLabel.setText(res.getString(unknownNameIds[0]));
                symbolText = res.getString(symbolIds[0]);

                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput.requestFocus();

                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);
        // Spins the equation button as a visual cue, with no completion callback.
        ViewEffects.spin(equationButton, null);
    }

    public final void calculate() {
        switch (inputMode) {
            case 0: // Calculate area given length

                try {
                    // A parse failure or null input shows the exception's message on the field,
                    // refocuses it with the keyboard open and shows a dash instead of a stale
                    // answer.
                    lengthValue = UnitConverter.parseInput(context, lengthInput);
                    // Converting to the unit at position 3 lets the formula ignore the user's unit
                    // choice; the answer is converted back afterwards.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // The inscribed square's diagonal is the diameter 2r, so its area is (2r)²/2 =
                // 2r²; for r = 3 this gives 2 × 9 = 18.
                areaValue = 2.0 * lengthValue * lengthValue;
                answerValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);

                break;
            case 1: // Calculate radius given area

                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    showResult(null);
                    return;
                }

                // Inverts the area formula: an area of 18 gives √(18 / 2) = √9 = 3.
                lengthValue = Math.sqrt(areaValue / 2.0);
                answerValue = UnitConverter.convertLength(lengthValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);

                break;
        }
    }

    public final void reset() {
        // After a reset the values are zero, not null.
        areaValue = lengthValue = answerValue = 0.0D;

        // Position 3 is the default for every spinner and the same index that calculate uses as
        // its working unit.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Clearing the text fires afterTextChanged for each field, which requests focus on its
        // layout; the requestFocus at the end decides where focus finally lands.
        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);
        clearErrors();

        if (inputMode == 0)
            lengthInput.requestFocus();
        else
            areaInput.requestFocus();
    }

    public final void showResult(Double value) {
        if (value != null) {
            // The inherited saveFormulaResult combines the symbol, the selected answer unit's text
            // and the value into HTML markup, which Html.fromHtml renders.
            String result = saveFormulaResult(symbolText, getSpinnerValue(answerUnitSpinner), value);
            answerView.setText(Html.fromHtml(result));
            // After a successful result the keyboard is hidden and the app bar collapsed, so the
            // answer stays in view.
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            // A null value means no result and shows a dash, which afterTextChanged checks before
            // clearing the answer.
            answerView.setText("-");
        }
    }

    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // Both layouts are cleared and have their error feature switched off, whichever field
        // raised the error.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
