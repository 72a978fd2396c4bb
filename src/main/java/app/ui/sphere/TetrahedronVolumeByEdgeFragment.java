/*
 * A two-way calculator for a regular tetrahedron: in mode 0 it turns an edge length into a volume,
 * and in mode 1 it turns a volume into an edge length. Views are bound in onCreateView and wired
 * to this fragment as their single listener in onViewCreated. onActivityCreated then runs
 * updateViews and reset for the current mode. A calculation is started by the calc button once its
 * press animation ends, by the keyboard's done action, or by a spinner change. calculate parses
 * the visible input, converts it to unit index 3, applies the formula, converts the result to the
 * answer spinner's unit and shows it through saveFormulaResult. onIndexSelected switches the mode
 * and rebuilds the screen.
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

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.WedgeFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

public class TetrahedronVolumeByEdgeFragment extends CalculatorFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher, IndexCallback {

    /**
     * Set only in onAttach, and only when the host implements ItemsCallback. It supplies resources
     * and is also cast to FormulaActivity to reach the app bar, toolbar and header image.
     */
    public Context context;
    public ItemsCallback formulaListener;
    public WedgeFormulas calculator;

    /**
     * Takes the values 0 or 1, set through onIndexSelected. It indexes the four parallel arrays
     * below and chooses the branch in updateViews, reset and calculate.
     */
    public int mode = 0;

    public TextView unknownLabel, answerView,
            volumeView, lengthView;
    public LinearLayout volumeLayout, lengthLayout;
    public TextInputEditText volumeInput, lengthInput;
    public TextInputLayout volumeInputLayout, lengthInputLayout;

    public SpinnerAdapter unitsAdapter;
    public Spinner volumeSpinner, lengthSpinner, answerSpinner;

    public ImageButton equationButton, copyButton;
    public Button calcButton;

    /**
     * Symbol of the quantity being solved for, set by updateViews and passed to saveFormulaResult
     * as the answer's label.
     */
    public String unknownSymbol;
    /**
     * After a successful calculate, volumeValue and edgeLength are held in unit index 3, while
     * resultValue is in the unit selected on answerSpinner.
     */
    public Double resultValue, volumeValue, edgeLength;

    // index 0: volume from the edge, 1: edge from the volume
    public final int[] images = {
            R.drawable.img_f3d_calc_tetrahedron_volume_by_edge_v,
            R.drawable.img_f3d_calc_tetrahedron_volume_by_edge_l
    };

    /**
     * Parallel to images. updateViews indexes it by mode to label the unknown, and onViewCreated
     * indexes it by quantity to set the field hints. Both uses agree because mode 0 solves for
     * volume, entry 0.
     */
    public final int[] labels = {
            R.string.var_volume,
            R.string.var_length_edge
    };

    public final int[] symbols = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big
    };

    /**
     * Unit arrays for the spinners. Entry 0 feeds volume units and entry 1 feeds length units, so
     * in each mode the answer spinner gets the unknown's kind of unit.
     */
    public final int[] unitArrays = {
            R.array.units_volume,
            R.array.units_length
    };

    // UI methods
    // ----------------------------------------------------------------------------------------------

    public final void updateViews() {
        // Shows only the input for the known quantity. The done key goes only to that field, so
        // onEditorAction calculates from the visible one. The answer spinner receives a fresh
        // adapter for the unknown's units, which makes any earlier answer-unit choice void; reset
        // reselects index 3 afterwards.
        Resources res = context.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownLabel.setText(res.getString(labels[0]));
                unknownSymbol = res.getString(symbols[0]);
                unitsAdapter = super.createUnitAdapter(unitArrays[0]);
                volumeLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(images[1]);
                unknownLabel.setText(res.getString(labels[1]));
                unknownSymbol = res.getString(symbols[1]);
                unitsAdapter = super.createUnitAdapter(unitArrays[1]);
                volumeLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void clearErrors() {
        // Clears the messages and then turns error display off on both layouts, so no error space
        // is left reserved under either field.
        volumeInputLayout.setError(null);
        lengthInputLayout.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    public final void showResult(Double result) {
        // A null result leaves unknownSymbol unused and shows "-". A value is formatted with the
        // answer unit, the keyboard is hidden and the app bar is collapsed so the answer stays
        // visible.
        if (result != null) {
            String res = saveFormulaResult(unknownSymbol,
                    getSpinnerValue(answerSpinner), result);
            answerView.setText(Html.fromHtml(res));
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    public final void reset() {
        // Zeroes the stored values, so copyResultIfValid and afterTextChanged find no live result
        // after an erase.
        volumeValue = volumeValue = edgeLength = resultValue = 0.0;
        // Index 3 is also the base unit used inside calculate, so after a reset the conversions
        // start with matching units.
        volumeSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        volumeInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();
        // Focus returns to the field that is visible in the current mode.
        if (mode == 0) {
            lengthInput.requestFocus();
        } else {
            volumeInput.requestFocus();
        }
    }

    // Override methods
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // The host must implement ItemsCallback, otherwise attaching fails with a
        // RuntimeException. Later casts also assume the host is a FormulaActivity.
        if (c instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) c;
            context = c;
        } else {
            String ms = c + " Must implements OnFormulaChoiceListener()!";
            throw new RuntimeException(ms);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The FormulaActivity cast runs here, after views exist and context is set. updateViews
        // must come before reset so that reset's answerSpinner selection applies to the adapter
        // for the current mode.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_pyramid_tetrahedron));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_tetrahedron_volume_by_edge_v);
        calculator = new WedgeFormulas(context);
        updateViews();
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu is not built, and the erase item handled in
        // onOptionsItemSelected never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here. Listeners are attached in onViewCreated once the bindings exist.
        final View view = inflater.inflate(
                R.layout.fragment_f3d_pyramid_tetrahedron_volume_by_edge,
                container, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        volumeView = view.findViewById(R.id.txv_volume_1);
        lengthView = view.findViewById(R.id.txv_length_1);
        volumeLayout = view.findViewById(R.id.lnl_volume_1);
        lengthLayout = view.findViewById(R.id.lnl_length_1);
        volumeInput = view.findViewById(R.id.tie_volume_1);
        lengthInput = view.findViewById(R.id.tie_length_1);
        volumeInputLayout = view.findViewById(R.id.til_volume_1);
        lengthInputLayout = view.findViewById(R.id.til_length_1);
        volumeSpinner = view.findViewById(R.id.spn_volume_1);
        lengthSpinner = view.findViewById(R.id.spn_length_1);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The erase action clears everything through reset. Any other item returns false, so the
        // host can handle it.
        if (menuItem.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The volume and length spinners get fixed unit lists here. Only answerSpinner's list
        // depends on mode and is set in updateViews.
        volumeView.setText(getResources().getString(symbols[0]));
        lengthView.setText(getResources().getString(symbols[1]));
        volumeInputLayout.setHint(getResources().getString(labels[0]));
        lengthInputLayout.setHint(getResources().getString(labels[1]));
        volumeSpinner.setAdapter(super.createUnitAdapter(unitArrays[0]));
        lengthSpinner.setAdapter(super.createUnitAdapter(unitArrays[1]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        lengthInput.setOnEditorActionListener(this);
        volumeInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is matched by identity with each field's text to find which layout to mark.
        // Reaching getTieMaxLength characters sets error message 2, and any shorter non-empty text
        // clears the errors on both layouts.
        if (s.length() > 0) {
            if (s.length() >= super.getTieMaxLength()) {
                if (s == volumeInput.getEditableText()) {
                    volumeInputLayout.setError(super.getErrorMessage(2));
                } else if (s == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(super.getErrorMessage(2));
                }
            } else {
                clearErrors();
            }
        } else {
            // An emptied field is refocused and its errors are cleared. A shown answer is dropped
            // and resultValue is zeroed, so a copy cannot return a result whose input has been
            // erased.
            if (s == volumeInput.getEditableText()) {
                volumeInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each button's action runs only in onAnimationEnd of the listener passed to
     * ViewEffects.press. Unknown ids return without animating.
     */
    @Override
    public void onClick(View v) {
        View viewToAnimate;
        AnimatorListenerAdapter animatorListener;
        switch (v.getId()) {
            case R.id.imb_equation:
                viewToAnimate = equationButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Context context = TetrahedronVolumeByEdgeFragment.this.context;
                        Resources res = context.getResources();
                        // Builds one Tag per mode, pairing its image with its label, so the host
                        // can show the list of choices. A choice presumably returns through
                        // onIndexSelected.
                        ArrayList<Tag> iL = new ArrayList<>();
                        for (int i = 0; i < images.length; i++) {
                            iL.add(new Tag(images[i], res.getString(labels[i])));
                        }
                        formulaListener.onItemsChanged(iL);
                    }
                };
                break;
            case R.id.btn_calc:
                viewToAnimate = calcButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                viewToAnimate = copyButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The copy uses resultValue, the number in the answer unit, together with
                        // the text shown in answerView.
                        copyResultIfValid(context, answerView, resultValue);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(viewToAnimate, animatorListener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // updateViews gives IME_ACTION_DONE only to the visible field and IME_ACTION_NONE to the
        // hidden one, so only the active input's done key triggers a calculation.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Any of the three spinners lands here. When super.isAllButOneFilled accepts the two
        // inputs the answer is recalculated in the new units, otherwise it is shown as "-".
        EditText[] editTexts = new EditText[]{lengthInput, volumeInput};
        if (super.isAllButOneFilled(editTexts)) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onIndexSelected(int index) {
        // The mode changes first because updateViews and reset both branch on it. The reset then
        // clears inputs typed for the previous mode.
        mode = index;
        updateViews();
        reset();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Calculation methods
    // ----------------------------------------------------------------------------------------------

    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // Parsing or conversion failures put the exception message on the layout,
                    // refocus the field with the keyboard and blank the answer. The early return
                    // leaves resultValue as it was and skips the formula.
                    edgeLength = UnitConverter.parseInput(context, lengthInput);
                    edgeLength = UnitConverter.convertLength(edgeLength, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }
                // V = sqrt(2) * a^3 / 12
                volumeValue = Math.sqrt(2.0) * (edgeLength * edgeLength * edgeLength) / 12.0;
                // For example, an edge of 2 in unit index 3 gives 1.41421 × 8 / 12 ≈ 0.9428, which
                // is then converted from index 3 to the answer unit.
                resultValue = UnitConverter.convertVolume(volumeValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    // The volume is brought into unit index 3, the same base the length conversion
                    // on the next result uses.
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    volumeInputLayout.setError(e.getMessage());
                    volumeInputLayout.requestFocus();
                    showKeyboard(context, volumeInputLayout);
                    showResult(null);
                    return;
                }
                // a = cbrt(6 * sqrt(2) * V)
                edgeLength = Math.cbrt(Math.sqrt(2.0) * (volumeValue * 6.0));
                // This inverts the mode 0 formula: a volume of 0.9428 gives 6 × 0.9428 ≈ 5.657,
                // times 1.41421 ≈ 8.0, whose cube root is 2, before conversion to the answer unit.
                resultValue = UnitConverter.convertLength(edgeLength, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
        }
    }

}
