/*
 * Solves the prism relation V = Ab · h for whichever of volume, base area or height is unknown, as
 * chosen by `mode` (0, 1 or 2). The host context, which must implement ItemsCallback and is later
 * cast to FormulaActivity, is captured on attach. The layout views are then bound, and their
 * labels, unit adapters and listeners are wired up. When the activity is created, `refreshForm`
 * and `clearInputs` prepare the form for the current mode. The host switches modes through
 * `onIndexSelected`, which repeats those two calls. `calculate` converts the two known inputs from
 * their selected units to the unit at position 3 of each unit array, applies the formula, and
 * converts the unknown from that base unit into the answer spinner's unit before `showResult`
 * displays it.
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
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solid.IcosahedronFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

/**
 * Acts as the listener for its own buttons, fields and spinners, so each callback must tell the
 * sources apart by view id or by Editable identity.
 */
public class PrismVolumeByBaseAreaFragment extends CalculatorFragment implements
        IndexCallback,  View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Holds the host only when it implements ItemsCallback; the same object is later cast to
     * FormulaActivity and used for resources.
     */
    public Context attachedContext;
    public ItemsCallback choiceListener;

    /**
     * Holds the answer spinner's adapter, which refreshForm rebuilds for the unknown quantity's
     * unit family on every mode change.
     */
    public SpinnerAdapter unitAdapter;

    public IcosahedronFormulas calculator;

    /**
     * Between parsing and the final conversion these hold values in the base unit, which is
     * position 3 of each unit array; answerValue is in the answer spinner's unit, and clearInputs
     * resets all four to 0.
     */
    public Double volumeValue, areaValue, lengthValue, answerValue;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, volumeLabel, areaLabel, lengthLabel, answerLabel;
    public LinearLayout volumeRow, areaRow, lengthRow;
    public TextInputEditText volumeInput, areaInput, lengthInput;
    public TextInputLayout volumeLayout, areaLayout, lengthLayout;
    public Spinner volumeUnitSpinner, areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    public Button calcButton;

    /**
     * 0 solves for volume, 1 for base area and 2 for height; the same number also indexes
     * imageIds, labelIds, symbolIds and unitArrayIds.
     */
    public int mode = 0;
    public String answerSymbol;

    /**
     * The four arrays are parallel and ordered volume, base area, height, so index i matches both
     * mode i and the i-th input row.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f3d_calc_prism_volume_by_base_area_v,
            R.drawable.img_f3d_calc_prism_volume_by_base_area_ab,
            R.drawable.img_f3d_calc_prism_volume_by_base_area_h
    };

    public final int[] labelIds = new int[] {
            R.string.var_volume,
            R.string.var_area_base,
            R.string.var_length_height
    };

    public final int[] symbolIds = new int[]{
            R.string.var_volume_symbol_v_big,
            R.string.var_area_symbol_ab_small,
            R.string.var_length_symbol_h_small
    };

    public final int[] unitArrayIds = new int[] {
            R.array.units_volume,
            R.array.units_area,
            R.array.units_length
    };

    /**
     * Throws unless the host implements ItemsCallback, so choiceListener and attachedContext are
     * never null once attach succeeds.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            choiceListener = (ItemsCallback) context;
            attachedContext = context;
        }
        else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override public void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        // Without this call onCreateOptionsMenu is not invoked, and the erase action would never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceStates) {
        View v = inflater.inflate(R.layout.fragment_f3d_prism_volume_by_area, container, false);
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerLabel = v.findViewById(R.id.txv_answer);

        volumeLabel = v.findViewById(R.id.txv_volume_1);
        areaLabel = v.findViewById(R.id.txv_area_1);
        lengthLabel = v.findViewById(R.id.txv_length_1);

        volumeRow = v.findViewById(R.id.lnl_volume_1);
        areaRow = v.findViewById(R.id.lnl_area_1);
        lengthRow = v.findViewById(R.id.lnl_length_1);

        volumeInput = v.findViewById(R.id.tie_volume_1);
        areaInput = v.findViewById(R.id.tie_area_1);
        lengthInput = v.findViewById(R.id.tie_length_1);

        volumeLayout = v.findViewById(R.id.til_volume_1);
        areaLayout = v.findViewById(R.id.til_area_1);
        lengthLayout = v.findViewById(R.id.til_length_1);

        volumeUnitSpinner = v.findViewById(R.id.spn_volume_1);
        areaUnitSpinner = v.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = v.findViewById(R.id.spn_length_1);
        answerUnitSpinner = v.findViewById(R.id.spn_answer);

        calcButton = v.findViewById(R.id.btn_calc);
        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        // Row labels show the short symbols, while the input hints below show the full quantity
        // names.
        ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(getResources(), symbolIds[1], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[2], lengthLabel);

        ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
        ViewUtils.setHint(getResources(), labelIds[1], areaLayout);
        ViewUtils.setHint(getResources(), labelIds[2], lengthLayout);

        // Each input spinner gets its own adapter here; the answer spinner gets none until
        // refreshForm installs one for the current mode.
        SpinnerAdapter volumeUnitAdapter = createUnitAdapter(unitArrayIds[0]),
                areaUnitAdapter = createUnitAdapter(unitArrayIds[1]),
                lengthUnitAdapter = createUnitAdapter(unitArrayIds[2]);
        volumeUnitSpinner.setAdapter(volumeUnitAdapter);
        areaUnitSpinner.setAdapter(areaUnitAdapter);
        lengthUnitSpinner.setAdapter(lengthUnitAdapter);

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volumeInput.setOnEditorActionListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);

        // One watcher serves all three fields; afterTextChanged tells them apart by comparing the
        // Editable it receives with each field's own Editable.
        volumeInput.addTextChangedListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        volumeUnitSpinner.setOnItemSelectedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        // A change on the answer spinner also goes through onItemSelected, so switching the output
        // unit recomputes the result.
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_erase:
                clearInputs();
                return true;
            default:
                return false;
        }
    }

    /**
     * The cast assumes the host is a FormulaActivity; any other host implementing ItemsCallback
     * would throw ClassCastException here.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FormulaActivity activity = (FormulaActivity) attachedContext;
        String title = getResources().getString(R.string.geometry_prism);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity) attachedContext).headerImage.setImageResource(R.drawable.img_f3d_prism_volume_by_base_area_v);
        // In the code shown, this object is only used to look up the localized division-by-zero
        // message in calculate.
        calculator = new IcosahedronFormulas(attachedContext);
        // refreshForm must come first because it installs the answer spinner's adapter;
        // clearInputs then selects position 3 in that new list instead of in an empty or stale
        // one.
        refreshForm();
        clearInputs();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * A non-empty field at or beyond the maximum length gets error message 2 on its own layout;
     * for example, with a limit of 10, a 10-character entry already shows it. A shorter non-empty
     * entry clears every error, and emptying a field refocuses it and blanks any shown answer.
     */
    @Override public void afterTextChanged(Editable s) {

        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == volumeInput.getEditableText()) volumeLayout.setError(getErrorMessage(2));
                else if (s == areaInput.getEditableText()) areaLayout.setError(getErrorMessage(2));
                else if (s == lengthInput.getEditableText()) lengthLayout.setError(getErrorMessage(2));
            } else clearErrors();
        } else {
            if (s == volumeInput.getEditableText()) volumeLayout.requestFocus();
            else if (s == areaInput.getEditableText()) areaLayout.requestFocus();
            else if (s == lengthInput.getEditableText()) lengthLayout.requestFocus();

            clearErrors();

            // answerValue is zeroed as well so that the copy action does not copy a result that no
            // longer appears on screen.
            if (!ViewUtils.isEmpty(answerLabel))
                if (!answerLabel.getText().equals("-")) {
                    answerValue = 0d;
                    showResult(null);
                }
        }
    }

    /**
     * Expects an index from 0 to 2; other values match no case in refreshForm or calculate,
     * leaving the form unchanged and no calculation possible.
     */
    @Override public void onIndexSelected(int index) {
        mode = index;
        // refreshForm() comes before clearInputs() for the same adapter reason as in onActivityCreated().
        refreshForm();
        clearInputs();
    }

    /**
     * Each button first plays the ViewEffects press animation, and its real action runs only in
     * onAnimationEnd. Unknown ids return early, so press is never called with a null target.
     */
    @Override public void onClick(View v) {

        AnimatorListenerAdapter listener = null;
        View target = null;

        switch (v.getId()) {
            case R.id.imb_equation:
                target = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources r = attachedContext.getResources();

                        // Builds one Tag per mode, in order 0 to 2, pairing each formula image
                        // with its quantity name, and hands the list to the host.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            Tag tag = new Tag(imageIds[i], r.getString(labelIds[i]));
                            tags.add(tag);
                        }

                        choiceListener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes answerValue, which is 0 after a clear or after an emptied field,
                        // so the copy helper can tell that no result exists.
                        copyResultIfValid(attachedContext, answerLabel, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                target = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(target, listener);
    }

    /**
     * Only Done triggers a calculation, and refreshForm gives Done to the last visible field.
     * Returning false for Next lets the system move focus to the following field.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view,
                                         int position, long id) {
        // Any unit change recomputes when the helper reports all but one of the three fields
        // filled; the unknown's row is hidden and left empty, so this means both visible fields
        // hold text. Otherwise the answer resets to "-".
        if (isAllButOneFilled(new EditText[]{areaInput, lengthInput, volumeInput})) calculate();
        else showResult(null);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Position 3 on every spinner is the same base-unit index that calculate converts to and from,
     * so freshly cleared units need no conversion. Focus goes to the first visible field: area in
     * mode 0, volume otherwise.
     */
    public final void clearInputs() {
        volumeValue = areaValue = lengthValue = answerValue = 0d;
        volumeUnitSpinner.setSelection(3);
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        volumeInput.setText("");
        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();

        if (mode != 0) volumeInput.requestFocus(); else areaInput.requestFocus();
    }

    /**
     * Clearing the text alone would leave the error area enabled; disabling it as well removes it
     * entirely.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        areaLayout.setError(null);
        lengthLayout.setError(null);

        volumeLayout.setErrorEnabled(false);
        areaLayout.setErrorEnabled(false);
        lengthLayout.setErrorEnabled(false);
    }

    /**
     * Blanking the answer here means a failed input never leaves the previous result on display.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    /**
     * Each case parses its two visible fields in turn. A NumberFormatException or
     * NullPointerException from parsing shows its message on that field and breaks out of the
     * switch, so no result is shown. For example, in mode 1 with V = 12 and h = 4 in base units,
     * Ab = 12 / 4 = 3, which then appears in the answer spinner's unit.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    areaValue = UnitConverter.parseInput(attachedContext, areaInput);
                    areaValue = UnitConverter.convertArea(
                            areaValue,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, areaLayout, e.getMessage());
                    break;
                }

                try {
                    lengthValue = UnitConverter.parseInput(attachedContext, lengthInput);
                    lengthValue = UnitConverter.convertLength(
                            lengthValue,
                            lengthUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, lengthLayout, e.getMessage());
                    break;
                }

                // V = Ab * h
                volumeValue = areaValue * lengthValue;

                // Example for mode 0: Ab = 5 and h = 2 in base units give V = 10, which is
                // converted from position 3 to the selected answer unit.
                answerValue = UnitConverter.convertVolume(volumeValue, 3,
                        answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(attachedContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(
                            volumeValue,
                            volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, volumeLayout, e.getMessage());
                    break;
                }

                try {
                    lengthValue = UnitConverter.parseInput(attachedContext, lengthInput);
                    lengthValue = UnitConverter.convertLength(
                            lengthValue,
                            lengthUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, lengthLayout, e.getMessage());
                    break;
                }

                try {
                    // Ab = V / h
                    if (lengthValue == 0.0) {
                        // Double division by zero does not throw but yields Infinity or NaN, so
                        // the zero divisor is rejected explicitly; the message is shown on the
                        // height field.
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    areaValue = volumeValue / lengthValue;

                    answerValue = UnitConverter.convertArea(areaValue, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(attachedContext, lengthLayout, e.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
            case 2:
                try {
                    volumeValue = UnitConverter.parseInput(attachedContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(
                            volumeValue,
                            volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, volumeLayout, e.getMessage());
                    break;
                }

                try {
                    areaValue = UnitConverter.parseInput(attachedContext, areaInput);
                    areaValue = UnitConverter.convertArea(
                            areaValue,
                            areaUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(attachedContext, areaLayout, e.getMessage());
                    break;
                }

                try {
                    // h = V / Ab
                    if (areaValue == 0.0) {
                        // Same guard for mode 2: an area of exactly 0.0 reports the
                        // division-by-zero message on the area field instead of dividing.
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    lengthValue = volumeValue / areaValue;

                    answerValue = UnitConverter.convertLength(lengthValue, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(attachedContext, areaLayout, e.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
        }
    }

    /**
     * A non-null result is formatted with answerSymbol and the answer spinner's current unit text,
     * then rendered as HTML. The keyboard is hidden, the app bar collapses and errors are cleared.
     * Null shows "-" and leaves answerValue untouched.
     */
    public final void showResult(Double result) {
        if (result != null) {
            final Spinner unitSpinner = answerUnitSpinner;

            String unitString = getSpinnerValue(unitSpinner);
            String results = saveFormulaResult(answerSymbol, unitString, result);
            answerLabel.setText(Html.fromHtml(results));

            CalculatorFragment.hideKeyboard(attachedContext, lengthInput);
            ((FormulaActivity) attachedContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerLabel.setText("-");
        }
    }

    /**
     * The fields are copied into final locals before the switch; every case sets the same kinds of
     * state, so each mode leaves the form in a complete configuration.
     */
    public final void refreshForm() {

        Resources r = attachedContext.getResources();

        final ImageButton equationButton = this.equationButton;
        final int[] imageIds = this.imageIds;

        final TextView unknownLabel = this.unknownLabel;

        final LinearLayout volumeRow = this.volumeRow;
        final LinearLayout areaRow = this.areaRow;
        final LinearLayout lengthRow = this.lengthRow;

        final Spinner answerUnitSpinner = this.answerUnitSpinner;

        final TextInputEditText volumeInput = this.volumeInput;
        final TextInputEditText areaInput = this.areaInput;
        final TextInputEditText lengthInput = this.lengthInput;

        final int[] labelIds = this.labelIds;
        final int[] unitArrayIds = this.unitArrayIds;
        final int[] symbolIds = this.symbolIds;

        final int mode = this.mode;

        // In each case the unknown's row is hidden and its field gets no IME action. The first
        // visible field gets Next and the second gets Done, which is what onEditorAction relies
        // on.
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);

                unknownLabel.setText(r.getString(labelIds[0]));
                answerSymbol = r.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                volumeRow.setVisibility(View.GONE);
                areaRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);

                unknownLabel.setText(r.getString(labelIds[1]));
                answerSymbol = r.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                volumeRow.setVisibility(View.VISIBLE);
                areaRow.setVisibility(View.GONE);
                lengthRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);

                unknownLabel.setText(r.getString(labelIds[2]));
                answerSymbol = r.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);

                volumeRow.setVisibility(View.VISIBLE);
                areaRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }

        // Swapping the adapter changes the answer spinner's list to the unknown's unit family; its
        // selection is set afterwards by clearInputs in both callers.
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }
}
