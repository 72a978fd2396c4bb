/*
 * Solves an elliptical barrel for one unknown, either volume, bigger diameter, smaller diameter or
 * height, from the other three. The mode field picks the unknown: configureInputs hides that row
 * and sets the answer units and keyboard actions. calculate parses the three visible inputs and
 * converts each to unit index 3. It then computes the unknown through CapsuleFormulas or an inline
 * volume formula and converts it into the answer spinner's unit for showResult. Text watchers,
 * editor actions, spinner selections and button presses all lead into calculate, showResult,
 * showError and clearErrors, which share the input, layout and answer views, and the views must be
 * bound in onCreateView before onViewCreated and onActivityCreated use them.
 */
package app.ui.sphere;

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

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.CapsuleFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * The fragment is its own listener for clicks, IME actions, spinner selections, text changes and
 * mode changes from the host, so each callback below must tell its source views apart by id or by
 * Editable identity.
 */
public class BarrelDiameterFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    public int mode = 0; // value being solved for: 0 -> volume, 1 -> bigger diameter, 2 -> smaller diameter, 3 -> height
    /**
     * Parallel arrays indexed by mode: entry i describes the unknown for mode i, giving its
     * equation image, name, symbol and the unit array its answer spinner offers. configureInputs
     * reads one entry, onViewCreated uses all four to label the fixed input rows, and the equation
     * button sends imageIds and nameIds together as tags.
     */
    public final int[] imageIds = new int[]{R.drawable.img_f3d_calc_barrel_volume_by_diameter_v, R.drawable.img_f3d_calc_barrel_volume_by_diameter_rb,
            R.drawable.img_f3d_calc_barrel_volume_by_diameter_rs, R.drawable.img_f3d_calc_barrel_volume_by_diameter_h};
    public final int[] nameIds = new int[]{R.string.var_volume, R.string.var_length_diameter_bigger, R.string.var_length_diameter_smaller, R.string.var_length_height};
    public final int[] symbolIds = new int[]{R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_d_big, R.string.var_length_symbol_d_small, R.string.var_length_symbol_h_small};
    public final int[] unitArrayIds = new int[]{R.array.units_volume, R.array.units_length, R.array.units_length, R.array.units_length};
    /**
     * Symbol of the current unknown, set by configureInputs and passed to saveFormulaResult when
     * an answer is shown.
     */
    public String symbol;
    /**
     * Parsed inputs and the computed unknown, held in unit index 3 after conversion; reset sets
     * all of them to zero.
     */
    public Double volume;
    public Double diameterBig, diameterSmall, height;
    /**
     * Last answer, converted into the answer spinner's unit; the copy button hands it to
     * copyResultIfValid, and afterTextChanged and reset set it to zero.
     */
    public Double result;
    /**
     * Set in onAttach; also cast to FormulaActivity for the toolbar, header and app bar, so the
     * host must be both that activity and an ItemsCallback.
     */
    public Context context;
    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unknownLabel, answerText;
    public TextView volumeLabel, lengthLabel1, lengthLabel2, lengthLabel3;
    public LinearLayout volumeRow, lengthRow1, lengthRow2, lengthRow3;
    public TextInputEditText volumeInput, diameterBigInput, diameterSmallInput, heightInput;
    public TextInputLayout volumeLayout, diameterBigLayout, diameterSmallLayout, heightLayout;
    public Spinner volumeSpinner, diameterBigSpinner, diameterSmallSpinner, heightSpinner, answerSpinner;
    /**
     * Created in onActivityCreated; calculate dereferences it in every mode, so calculate must not
     * run before that point.
     */
    public CapsuleFormulas calculator;
    /**
     * Adapter for the answer spinner, rebuilt by configureInputs from the unknown's unit array on
     * every mode change.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Host cast to ItemsCallback in onAttach; receives the equation tags when the equation
     * button's animation ends.
     */
    public ItemsCallback listener;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views and input spinner adapters already exist;
        // configureInputs then shows the rows for the current mode, and reset clears them and
        // picks the focused field.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_barrel_elliptical));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_barrel_volume_by_diameter_v);
        calculator = new CapsuleFormulas(context);
        configureInputs();
        reset();
    }

    /**
     * Each case reads only the three inputs visible for its mode, in screen order, and stops at
     * the first one that fails to parse, so each attempt flags at most one input field; showError
     * also blanks the answer to "-". Inputs go from their spinner's unit position to unit index 3
     * before the formula, and the unknown goes back from index 3 to the answer spinner's position,
     * so mixed input units still give one consistent result. A mode outside 0 to 3 matches no case
     * and does nothing.
     */
    public final void calculate() {
        switch (mode) {
            case 3:
                // Height from volume and both diameters
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    diameterBig = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterBigInput),
                            diameterBigSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    return;
                }
                try {
                    diameterSmall = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterSmallInput),
                            diameterSmallSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterSmallLayout, e.getMessage());
                    return;
                }
                // An ArithmeticException from the solver is shown on both diameter fields. Any
                // other IllegalArgumentException, including a NumberFormatException, is shown on
                // the bigger diameter.
                try {
                    height = calculator.computeHeightFromVolume(volume, diameterBig, diameterSmall);
                    result = UnitConverter.convertLength(height, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    showError(context, diameterSmallLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    return;
                }
                showResult(result);
                break;
            case 2:
                // Smaller diameter from volume, bigger diameter and height
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    diameterBig = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterBigInput),
                            diameterBigSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(context, heightInput),
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                try {
                    // Solves for the smaller diameter with the bigger diameter passed last; case 1
                    // calls the sibling method with the smaller diameter in that slot.
                    diameterSmall = calculator.computeRadiusFromVolumeAlt(volume, height, diameterBig);
                    result = UnitConverter.convertLength(diameterSmall, 3, answerSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                showResult(result);
                break;
            case 1:
                // Bigger diameter from volume, smaller diameter and height
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    diameterSmall = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterSmallInput),
                            diameterSmallSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterSmallLayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(context, heightInput),
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                try {
                    diameterBig = calculator.computeRadiusFromVolume(volume, height, diameterSmall);
                    result = UnitConverter.convertLength(diameterBig, 3, answerSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException | ArithmeticException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                showResult(result);
                break;
            case 0:
                // Volume from both diameters and height
                try {
                    diameterBig = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterBigInput),
                            diameterBigSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    return;
                }
                try {
                    diameterSmall = UnitConverter.convertLength(UnitConverter.parseInput(context, diameterSmallInput),
                            diameterSmallSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, diameterSmallLayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(context, heightInput),
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                try {
                    // Equal diameters pass, and with D = d the formula reduces to π·D²·h/4, the
                    // cylinder volume; only a bigger diameter below the smaller one is rejected,
                    // and that error is shown on the bigger-diameter field.
                    if (diameterBig < diameterSmall) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_db_smaller));
                    }
                    // V = pi * h * (2D^2 + d^2) / 12
                    volume = (diameterSmall * diameterSmall + 2.0 * diameterBig * diameterBig)
                            * (calculator.getPi() * height) / 12.0;
                    // Example: D = 2, d = 1, h = 3 gives (1 + 8) * getPi() * 3 / 12 = 2.25 *
                    // getPi(), about 7.07 when getPi() is π, before conversion from unit index 3
                    // to the answer unit.
                    result = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, diameterBigLayout, e.getMessage());
                    return;
                }
                showResult(result);
                break;
        }
    }

    /**
     * Hides the row of the current unknown and shows the other three, so calculate's inputs always
     * match what is visible. Keyboard actions follow the visible rows top to bottom: NEXT between
     * them, DONE on the last one so onEditorAction triggers calculate, and NONE on the hidden
     * field. Focus goes to the first visible input. The answer spinner gets a fresh adapter on
     * every call, after the switch, because its units depend on the unknown.
     */
    public final void configureInputs() {
        final Resources r = context.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(r.getString(nameIds[0]));
                symbol = r.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                volumeRow.setVisibility(View.GONE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                diameterBigInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                diameterSmallInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                diameterBigInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(r.getString(nameIds[1]));
                symbol = r.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.GONE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                diameterBigInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                diameterSmallInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(r.getString(nameIds[2]));
                symbol = r.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.GONE);
                lengthRow3.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                diameterBigInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                diameterSmallInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(r.getString(nameIds[3]));
                symbol = r.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                diameterBigInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Height is normally the last row, so when it is hidden the smaller diameter
                // becomes the DONE field.
                diameterSmallInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        answerSpinner.setAdapter(unitAdapter);
        // No listener is passed, so nothing runs when the spin ends.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null argument only writes "-" to the answer. A value is formatted through
     * saveFormulaResult with the current symbol and the answer spinner's unit text, then rendered
     * as HTML. Showing a value also hides the keyboard, collapses the host app bar and clears
     * every field error; heightInput serves only as the view handed to hideKeyboard.
     */
    public final void showResult(final Double r) {
        if (r != null) {
            final Spanned text = Html.fromHtml(saveFormulaResult(symbol, getSpinnerValue(answerSpinner), r));
            answerText.setText(text);
            CalculatorFragment.hideKeyboard(context, heightInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    //
    //  SYSTEM CALLBACKS
    //

    @Override
    public void afterTextChanged(final Editable s) {
        // One watcher serves all four inputs, so the changed field is found by comparing against
        // each input's own Editable. Empty text moves focus to that field's layout and clears all
        // errors. If an answer other than "-" is showing, it also zeroes result and blanks the
        // answer, so the shown answer no longer stands beside an emptied input.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) volumeLayout.requestFocus();
            else if (s == diameterBigInput.getEditableText()) diameterBigLayout.requestFocus();
            else if (s == diameterSmallInput.getEditableText()) diameterSmallLayout.requestFocus();
            else if (s == heightInput.getEditableText()) heightLayout.requestFocus();
            clearErrors();
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                result = 0D;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            // Text at or past getTieMaxLength flags only the edited field with error message 2.
            // Text of any length in between clears every field's error, including errors calculate
            // left on other fields.
            if (s == volumeInput.getEditableText())
                volumeLayout.setError(getErrorMessage(2));
            else if (s == diameterBigInput.getEditableText())
                diameterBigLayout.setError(getErrorMessage(2));
            else if (s == diameterSmallInput.getEditableText())
                diameterSmallLayout.setError(getErrorMessage(2));
            else if (s == heightInput.getEditableText())
                heightLayout.setError(getErrorMessage(2));
        } else clearErrors();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    /**
     * Throws a RuntimeException when the host is not an ItemsCallback, before context is stored;
     * every later callback relies on both listener and context being set here.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) listener = (ItemsCallback) context;
        else
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked; onOptionsItemSelected then reacts
        // to the action_erase id.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Only inflates and binds views; listeners, labels and adapters are attached in
        // onViewCreated. Rows follow one order: length index 1 is the bigger diameter, 2 the
        // smaller, 3 the height, matching entries 1 to 3 of nameIds and symbolIds.
        final View view = inflater.inflate(R.layout.fragment_f3d_barrel_volume_by_diameter, container, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        volumeLabel = view.findViewById(R.id.txv_volume_1);
        lengthLabel1 = view.findViewById(R.id.txv_length_1);
        lengthLabel2 = view.findViewById(R.id.txv_length_2);
        lengthLabel3 = view.findViewById(R.id.txv_length_3);
        volumeRow = view.findViewById(R.id.lnl_volume_1);
        lengthRow1 = view.findViewById(R.id.lnl_length_1);
        lengthRow2 = view.findViewById(R.id.lnl_length_2);
        lengthRow3 = view.findViewById(R.id.lnl_length_3);
        volumeInput = view.findViewById(R.id.tie_volume_1);
        diameterBigInput = view.findViewById(R.id.tie_length_1);
        diameterSmallInput = view.findViewById(R.id.tie_length_2);
        heightInput = view.findViewById(R.id.tie_length_3);
        volumeLayout = view.findViewById(R.id.til_volume_1);
        diameterBigLayout = view.findViewById(R.id.til_length_1);
        diameterSmallLayout = view.findViewById(R.id.til_length_2);
        heightLayout = view.findViewById(R.id.til_length_3);
        volumeSpinner = view.findViewById(R.id.spn_volume_1);
        diameterBigSpinner = view.findViewById(R.id.spn_length_1);
        diameterSmallSpinner = view.findViewById(R.id.spn_length_2);
        heightSpinner = view.findViewById(R.id.spn_length_3);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only DONE triggers a calculation, and configureInputs gives DONE to the last visible
        // input; other actions return false so the system handles them.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexSelected(final int newMode) {
        // Rows are reconfigured before reset, so reset's spinner selections and final focus apply
        // to the new layout.
        mode = newMode;
        configureInputs();
        reset();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Erase clears inputs, spinners, errors and the answer but keeps the current mode.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Labels and hints are fixed per row, from entries 0 to 3 of the parallel arrays, because
        // each row always holds the same variable; mode only changes which row is hidden.
        ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel1);
        ViewUtils.setText(getResources(), symbolIds[2], lengthLabel2);
        ViewUtils.setText(getResources(), symbolIds[3], lengthLabel3);
        ViewUtils.setHint(getResources(), nameIds[0], volumeLayout);
        ViewUtils.setHint(getResources(), nameIds[1], diameterBigLayout);
        ViewUtils.setHint(getResources(), nameIds[2], diameterSmallLayout);
        ViewUtils.setHint(getResources(), nameIds[3], heightLayout);
        // Each input spinner lists units for its own variable; the answer spinner's adapter is set
        // later by configureInputs.
        volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        diameterBigSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        diameterSmallSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        heightSpinner.setAdapter(createUnitAdapter(unitArrayIds[3]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        diameterBigInput.setOnEditorActionListener(this);
        diameterSmallInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        diameterBigInput.addTextChangedListener(this);
        diameterSmallInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);
        // Changing any unit, including the answer's, goes through onItemSelected and may
        // recalculate at once.
        volumeSpinner.setOnItemSelectedListener(this);
        diameterBigSpinner.setOnItemSelectedListener(this);
        diameterSmallSpinner.setOnItemSelectedListener(this);
        heightSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View v, final int pos, final long id) {
        // Recalculates only when the isAllButOneFilled check on the four inputs passes, so a unit
        // change refreshes an existing answer; otherwise the answer is set back to "-".
        if (isAllButOneFilled(new EditText[]{diameterBigInput, diameterSmallInput, heightInput, volumeInput })) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void onClick(final View v) {
        // Each button first plays ViewEffects.press and runs its action only in onAnimationEnd, so
        // the action follows the press animation; unknown ids return before any animation.
        View button;
        // This local shadows the ItemsCallback field, which is why the equation handler reaches
        // the field through BarrelDiameterFragment.this.
        AnimatorListenerAdapter listener;
        switch (v.getId()) {
            case R.id.btn_calc:
                button = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_equation:
                button = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        // Builds one Tag per mode, in mode order, from the image and name arrays,
                        // so position i in the list the host receives matches mode i.
                        final int n = imageIds.length;
                        final Resources r = context.getResources();
                        final ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < n; i++)
                            tags.add(new Tag(imageIds[i], r.getString(nameIds[i])));
                        BarrelDiameterFragment.this.listener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                button = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes result, the last converted answer, together with the answer view.
                        copyResultIfValid(context, answerText, result);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(button, listener);
    }

    //
    //  OTHER METHODS
    //

    public final void reset() {
        // All five fields get the same boxed zero; a copy right after reset passes this zero to
        // copyResultIfValid.
        volume = diameterBig = diameterSmall = height = result = 0D;
        // Position 3 is the default for every spinner, the same index that calculate uses as its
        // common unit.
        volumeSpinner.setSelection(3);
        diameterBigSpinner.setSelection(3);
        diameterSmallSpinner.setSelection(3);
        heightSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Clearing each input fires afterTextChanged with empty text, which moves focus to that
        // field's layout, so the final requestFocus below must stay after these calls.
        volumeInput.setText("");
        diameterBigInput.setText("");
        diameterSmallInput.setText("");
        heightInput.setText("");
        showResult(null);
        clearErrors();
        // Mode 0 hides the volume row, so the bigger diameter is the first visible input; every
        // other mode starts at volume.
        final EditText t = (mode == 0) ? diameterBigInput : volumeInput;
        t.requestFocus();
    }

    /**
     * Clears both the message and the error slot on all four layouts, so an error shown by
     * showError or afterTextChanged disappears from every field at once.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        diameterBigLayout.setError(null);
        diameterSmallLayout.setError(null);
        heightLayout.setError(null);
        volumeLayout.setErrorEnabled(false);
        diameterBigLayout.setErrorEnabled(false);
        diameterSmallLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    /**
     * Flags one field, focuses it and opens the keyboard, then blanks the answer so an old result
     * is not shown beside the error. The context parameter shadows the field and is used only for
     * showKeyboard.
     */
    public final void showError(final Context context, final TextInputLayout layout, final String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
}
