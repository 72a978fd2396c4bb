/*
 * Calculates a cube's space diagonal from its edge, or the edge from its diagonal, depending on
 * mode. Mode 0 reads field 2 and applies d = √3·l, and mode 1 reads field 1 and applies l =
 * √3·d/3. The host attaches in onAttach, views are found in onCreateView, and labels, unit
 * spinners and listeners are wired in onViewCreated. onActivityCreated then sets the toolbar,
 * applies the mode and resets, so updateForMode and reset need both the views and the stored
 * context. Button presses, the keyboard Done action and unit changes all lead to calculate, which
 * converts, computes and hands the number to showAnswer.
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

import app.adapter.SpinnerAdapter;
import app.geometry.solid.SpheroidFormulas;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.units.UnitConverter;
import app.model.Tag;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, editor actions, spinner selections, text changes
 * and mode index callbacks, so each handler below works out which view fired.
 */
public class CubeDiagonalFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {



    /**
     * Selects the direction of the calculation: 0 solves for the diagonal from the edge and 1
     * solves for the edge from the diagonal. It indexes the four arrays below and is set in
     * onIndexSelected.
     */
    public int mode = 0;

    /**
     * Host cast in onAttach; it receives the diagram tag list when the equation button is pressed.
     */
    public ItemsCallback listener;
    public LinearLayout length1Layout, length2Layout;
    public TextInputEditText length1Input, length2Input;
    public TextInputLayout length1InputLayout, length2InputLayout;
    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unknownTextView, answerTextView, length1TextView, length2TextView;
    /**
     * Built from the current mode's unit array in updateForMode and installed only on the answer
     * spinner; the two input spinners get their own adapters in onViewCreated.
     */
    public SpinnerAdapter unitAdapter;
    public Spinner unit1Spinner, unit2Spinner, answerSpinner;
    /**
     * Symbol of the unknown for the current mode, set by updateForMode and passed into the
     * formatted answer.
     */
    public String lengthSymbol;
    public Context c;
    public SpheroidFormulas calculator;

    // Internal variables
    public Double length1Value, length2Value, answerValue;
    // Constants
    public final int [] diagramImages = {
            R.drawable.img_f3d_calc_cube_diagonal_by_edge_d,
            R.drawable.img_f3d_calc_cube_diagonal_by_edge_l };
    /**
     * Like diagramImages, these arrays are indexed by mode. Entry 0 is the diagonal, which is the
     * unknown in mode 0 and is entered in field 1. Entry 1 is the edge.
     */
    public final int [] lengthNameIds = {
            R.string.var_length_diagonal,
            R.string.var_length_edge };
    public final int [] lengthSymbolIds = {
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_l_big };
    /**
     * Both entries are the same length unit list, so a unit position means the same thing in every
     * spinner, which calculate relies on when it converts through position 3.
     */
    public final int [] unitArrayIds = {
            R.array.units_length,
            R.array.units_length };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updating the app bar
        FormulaActivity activity = (FormulaActivity) c;
        // The context is cast to FormulaActivity here and in showAnswer, so the host must be that
        // activity as well as an ItemsCallback.
        String menuTitle = getResources().getString(R.string.geometry_cube);
        activity.collapsingToolbar.setTitle(menuTitle);
        activity.headerImage.setImageResource(R.drawable.img_f3d_cube_diagonal_by_edge_d);

        calculator = new SpheroidFormulas(c);
        // Runs after onViewCreated, so the views it changes already exist; reset then selects
        // spinner positions on the adapter just installed on the answer spinner.
        updateForMode();
        reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; labels, adapters and listeners are set in onViewCreated once
        // these references exist.
        View view = inflater.inflate(R.layout.fragment_f3d_cube_diagonal_by_edge, container, false);

        // References
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownTextView = view.findViewById(R.id.txv_unknown);
        answerTextView = view.findViewById(R.id.txv_answer);
        length1TextView = view.findViewById(R.id.txv_length_1);
        length2TextView = view.findViewById(R.id.txv_length_2);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length1InputLayout = view.findViewById(R.id.til_length_1);
        length2InputLayout = view.findViewById(R.id.til_length_2);
        unit1Spinner = view.findViewById(R.id.spn_length_1);
        unit2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears inputs and answer; returning false for any other item leaves it
        // to the host.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Adding symbols to texts
        length1TextView.setText(getResources().getString(lengthSymbolIds[0]));
        length2TextView.setText(getResources().getString(lengthSymbolIds[1]));

        // Hints
        length1InputLayout.setHint(getResources().getString(lengthNameIds[0]));
        length2InputLayout.setHint(getResources().getString(lengthNameIds[1]));

        // The input spinners take fixed array entries rather than the mode's entry, since each
        // field always holds the same quantity.
        unit1Spinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        unit2Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        // Click events
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // Because the watchers are added here, the setText calls in the later reset fire
        // afterTextChanged for each field.
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        unit1Spinner.setOnItemSelectedListener(this);
        unit2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host cannot receive item callbacks; c is stored only in this
        // branch, so every later use of it depends on the check passing.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            c = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change recalculates when the inherited isAllButOneFilled check passes on the
        // two inputs; otherwise the answer shows a dash.
        if (isAllButOneFilled(new EditText[] { length2Input, length1Input }))
            calculate();
        else
            showAnswer(null);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action computes, and updateForMode gives Done only to the field the
        // current mode reads.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        // Each case picks the pressed view and the work to run once the press animation ends; any
        // other id leaves both null, and nothing happens.
        AnimatorListenerAdapter animListener = null;
        View targetView = null;
        switch (v.getId()) {
            case R.id.imb_equation:
                targetView = equationButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources res = c.getResources();

                        // Pairs each diagram with the length name at the same index, giving two
                        // tags, one per mode, for the host to show.
                        final int[] images = diagramImages;
                        final int[] labels = lengthNameIds;
                        ArrayList<Tag> tagList = new ArrayList<>();
                        for (int i = 0; i < images.length; i++)
                            tagList.add(new Tag(images[i], res.getString(labels[i])));
                        listener.onItemsChanged(tagList);
                    }
                };
                break;
            case R.id.imb_copy:
                targetView = copyButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copying is handed to the inherited helper along with the last computed
                        // value.
                        copyResultIfValid(c, answerTextView, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                targetView = calcButton;
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
        }
        // Animates the pressed view and runs its action when the animation ends
        if (targetView != null && animListener != null)
            ViewEffects.press(targetView, animListener);
    }

    @Override
    public void onIndexSelected(int index) {
        // A mode switch rebuilds the labels and answer adapter, then reset clears inputs, because
        // a value typed for one quantity belongs to the other mode's unknown.
        mode = index;
        updateForMode();
        reset();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // When a field is emptied, errors are cleared. If an answer is on screen (text neither
        // empty nor a dash), answerValue is zeroed and the dash is shown.
        if (s.length() <= 0) {
            if (s == length1Input.getEditableText())
                length1InputLayout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2InputLayout.requestFocus();
            clearErrors();
            if (!(answerTextView.getText().toString().isEmpty() || answerTextView.getText().equals("-"))) {
                answerValue = 0.0;
                showAnswer(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout layout = null;
            if (s == length1Input.getEditableText())
                layout = length1InputLayout;
            else if (s == length2Input.getEditableText())
                layout = length2InputLayout;
            else
                return;
            layout.setError(getErrorMessage(2));
        } else
            clearErrors();
    }


    public final void reset() {
        // Zeroes the stored values, moves all three spinners to position 3, empties both fields
        // and shows the dash. Emptying the fields also runs afterTextChanged for each one.
        length1Value = length2Value = answerValue = 0.0;
        unit1Spinner.setSelection(3);
        unit2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        length1Input.setText("");
        length2Input.setText("");
        showAnswer(null);
        // Focus then goes to the field the current mode reads: field 2 in mode 0, field 1 in mode
        // 1.
        clearErrors();
        (mode == 0 ? length2Input : length1Input).requestFocus();
    }

    public final void calculate() {
        // Inputs are converted to the unit at index 3, the answer is converted from it
        switch (mode) {
            case 0:
                // A parse or conversion failure puts the exception message on the field, refocuses
                // it, opens the keyboard and clears the answer. It returns before answerValue
                // changes.
                try {
                    length2Value = UnitConverter.parseInput(c, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, unit2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    length2InputLayout.setError(e.getMessage());
                    length2InputLayout.requestFocus();
                    showKeyboard(c, length2InputLayout);
                    showAnswer(null);
                    return;
                }
                // Diagonal = √3 × edge; an edge of 2 gives about 3.464 in the base unit, which is
                // then converted to the answer spinner's unit.
                length1Value = Math.sqrt(3.0) * length2Value;
                answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
            case 1:
                try {
                    length1Value = UnitConverter.parseInput(c, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, unit1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    length1InputLayout.setError(e.getMessage());
                    length1InputLayout.requestFocus();
                    showKeyboard(c, length1InputLayout);
                    showAnswer(null);
                    return;
                }
                // Edge = √3 × diagonal / 3, which equals diagonal / √3; a diagonal of 3 gives √3,
                // about 1.732.
                length2Value = Math.sqrt(3.0) * length1Value / 3.0;
                answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                showAnswer(answerValue);
                break;
        }
    }

    public final void showAnswer(Double answer) {
        if (answer != null) {
            // The inherited saveFormulaResult builds HTML from the mode's symbol, the answer
            // spinner's value and the number, and that HTML is rendered here.
            final String html = saveFormulaResult(lengthSymbol, getSpinnerValue(answerSpinner), answer);
            answerTextView.setText(Html.fromHtml(html));
            // With a result shown, the keyboard is hidden, the app bar collapses and any field
            // errors are cleared.
            hideKeyboard(c, length2Input);
            ((FormulaActivity) c).appBar.setExpanded(false);
            clearErrors();
        } else
            answerTextView.setText("-");
    }

    public final void clearErrors() {
        // Both fields lose their message and error mode, whichever one the mode uses.
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    public final void updateForMode() {
        Resources res = c.getResources();
        switch (mode) {
            case 0:
                // Mode 0 hides field 1 and shows field 2; only the visible field gets the Done
                // action, so the keyboard's Done calls calculate.
                equationButton.setImageResource(diagramImages[0]);
                unknownTextView.setText(res.getString(lengthNameIds[0]));
                lengthSymbol = res.getString(lengthSymbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(diagramImages[1]);
                unknownTextView.setText(res.getString(lengthNameIds[1]));
                lengthSymbol = res.getString(lengthSymbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.requestFocus();
                break;
        }
        // The answer spinner gets a fresh adapter on every mode change; in both callers reset
        // follows and re-selects position 3.
        answerSpinner.setAdapter(unitAdapter);
        // The spin animation plays with no end listener, only marking the diagram change.
        ViewEffects.spin(equationButton, null);
    }

}
