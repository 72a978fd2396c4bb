/*
 * Computes a regular dodecahedron's volume from its edge length (mode 0), or its edge length from
 * its volume (mode 1). onAttach stores the host as context and listener, onCreateView binds the
 * views and onViewCreated wires them to this fragment, which acts as every listener.
 * onActivityCreated then calls configureMode before clearInputs. Every calculation converts its
 * input to unit index 3, applies the formula and converts the result to the answer spinner's unit.
 * The shared fields mode, symbol and answer link the mode switch, the calculation and showResult.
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
import app.geometry.solid.RingFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

public class DodecahedronVolumeByEdgeFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * After calculate, edge and volume hold values in unit index 3, while answer is in the unit
     * chosen on answerSpinner; copyResultIfValid reads answer.
     */
    public Double volume, edge, answer;
    public RingFormulas calculator;
    /**
     * 0 means volume from edge and 1 means edge from volume; calculate and configureMode do
     * nothing for other values.
     */
    public int mode = 0;

    public TextView unknownLabel, answerText, volumeLabel, lengthLabel;
    public LinearLayout volumeLayout, lengthLayout;
    public TextInputEditText volumeInput, lengthInput;
    public TextInputLayout volumeInputLayout, lengthInputLayout;
    public Spinner volumeSpinner, lengthSpinner, answerSpinner;
    public ImageButton equationButton, copyButton;
    public SpinnerAdapter unitsAdapter;
    public Button calcButton;
    public String symbol;

    /**
     * The four arrays below are indexed alike: index 0 describes the volume and index 1 the edge
     * length, so configureMode picks the entry for the unknown of the current mode.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_dodecahedron_volume_by_edge_v,
            R.drawable.img_f3d_calc_dodecahedron_volume_by_edge_l
    };
    public final int[] nameIds = {
            R.string.var_volume,
            R.string.var_length_edge
    };

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big
    };

    public final int[] unitIds = {
            R.array.units_volume,
            R.array.units_length
    };

    public Context context;
    public ItemsCallback formulaListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ItemsCallback) {
            formulaListener = ((ItemsCallback) context);
            this.context = context;
        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f3d_dodecahedron_volume_by_edge, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        volumeLabel = view.findViewById(R.id.txv_volume_1);
        lengthLabel = view.findViewById(R.id.txv_length_1);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Input labels always show both quantities; only which row is visible changes with the
        // mode.
        ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);
        ViewUtils.setHint(getResources(), nameIds[0], volumeInputLayout);
        ViewUtils.setHint(getResources(), nameIds[1], lengthInputLayout);
        volumeSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        lengthSpinner.setAdapter(createUnitAdapter(unitIds[1]));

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
    public void onIndexSelected(int position) {
        mode = position;
        configureMode();
        clearInputs();
    }

    @Override
    public void onClick(View v) {
        // Each button runs its action only when its press animation ends, not at the moment of the
        // click.
        switch(v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Pairs each formula image with its quantity name, giving one Tag per
                        // quantity for the host to display.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        CalculatorFragment.copyResultIfValid(context, answerText, answer);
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the visible input has IME_ACTION_DONE set by configureMode, so this fires from the
        // field that mode reads.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // A tecla enter foi pressionada
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change recalculates when isAllButOneFilled reports true for the two inputs;
        // otherwise the shown result is replaced by "-" so it never stays stale in a unit it was
        // not computed for.
        if(isAllButOneFilled(new EditText[] {lengthInput, volumeInput}))
            calculate();
        else
            showResult(null);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) { }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        TextInputLayout layout;
        // An emptied field moves focus to its layout, clears errors and resets a shown answer to
        // 0.0 with "-" displayed.
        if(s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                layout = volumeInputLayout;
                layout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                layout = lengthInputLayout;
                layout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerText)) {
                if(!(answerText.getText().equals("-"))) {
                    answer = 0.0;
                    showResult(null);
                }
            }
        }
        else if(s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText()) {
                layout = volumeInputLayout;
            } else if (s == lengthInput.getEditableText())
                layout = lengthInputLayout;
            else
                return;
            layout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    /**
     * On a parse or conversion failure, the error text goes on the input layout, the keyboard is
     * shown, the result becomes "-", and the method returns with edge, volume and answer
     * unchanged.
     */
    public final void calculate() {
        switch (mode) {
            case 0: // volume from edge length
                try {
                    edge = UnitConverter.parseInput(context, lengthInput);
                    // Converts from the selected unit to unit index 3, the same base the answer is
                    // converted from below.
                    edge = UnitConverter.convertLength(edge, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NullPointerException | NumberFormatException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }
                // V = (15 + 7√5)/4 · a³. For a = 1: 7·2.23607 = 15.6525, plus 15 gives 30.6525,
                // divided by 4 gives about 7.6631.
                volume = (Math.sqrt(5.0) * 7.0 + 15.0) * (edge * edge * edge) / 4.0;
                answer = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition());
                showResult(answer);
                break;
            case 1: // edge length from volume
                try {
                    volume = UnitConverter.parseInput(context, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NullPointerException | NumberFormatException e) {
                    volumeInputLayout.setError(e.getMessage());
                    volumeInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(context, volumeInputLayout);
                    showResult(null);
                    return;
                }
                // Inverse of the volume formula: 4/(15 + 7√5) equals (7√5 − 15)/5 because (7√5 −
                // 15)(7√5 + 15) = 245 − 225 = 20. For V = 7.6631: 0.6525/5 = 0.1305, times 7.6631
                // is about 1.0, and its cube root gives a = 1.
                edge = Math.cbrt((Math.sqrt(5.0) * 7.0 - 15.0) * volume / 5.0);
                answer = UnitConverter.convertLength(edge, 3, answerSpinner.getSelectedItemPosition());
                showResult(answer);
                break;
        }
    }

    public final void configureMode() {
        // Sets the unknown's image, label and symbol, shows only the known quantity's input row
        // and gives that row the DONE action.
        Resources resources = context.getResources();
        switch (mode) {
            case 0: // volume from edge length
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(nameIds[0]));
                symbol = resources.getString(symbolIds[0]);
                // The answer spinner lists the units of the unknown, so mode 0 offers volume units
                // and mode 1 length units.
                unitsAdapter = createUnitAdapter(unitIds[0]);
                volumeLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1: // edge length from volume
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(nameIds[1]));
                symbol = resources.getString(symbolIds[1]);
                unitsAdapter = createUnitAdapter(unitIds[1]);
                volumeLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        // Must run before clearInputs, which selects index 3 on answerSpinner and needs this
        // adapter already set.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void clearInputs() {
        // Resets the stored values and puts all three spinners on unit index 3, the base unit
        // calculate converts through.
        edge = volume = answer = 0.0;
        volumeSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Emptying the fields triggers afterTextChanged for each, which clears errors and moves
        // focus; the explicit focus request below then picks the input the mode uses.
        volumeInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();
        if(mode == 0) {
            lengthInput.requestFocus();
        } else {
            volumeInput.requestFocus();
        }
    }

    public final void clearErrors() {
        // Turning error display off as well as clearing the text removes the space the error line
        // takes in each layout.
        volumeInputLayout.setError(null);
        lengthInputLayout.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    /**
     * A null value shows "-"; any other value is formatted with the current symbol and answer unit
     * through saveFormulaResult and shown as HTML. The host must be a FormulaActivity, since its
     * app bar is collapsed to bring the answer into view.
     */
    public final void showResult(Double value) {
        if (value != null) {
            answerText.setText(Html.fromHtml(
                    saveFormulaResult(symbol,
                            getSpinnerValue(answerSpinner),
                            value.doubleValue())
            ));
            CalculatorFragment.hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else
            answerText.setText("-");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The erase action resets inputs but keeps the current mode.
            case R.id.action_erase:
                clearInputs();
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // marks the superclass callback as called
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_dodecahedron_regular));
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f3d_dodecahedron_volume_by_edge_v);
        // The title and header image are fixed to the dodecahedron volume formula, whatever the
        // mode.
        calculator = new RingFormulas(context);
        // configureMode runs first so that clearInputs finds symbol and the answer adapter in
        // place and focuses the input of mode 0.
        configureMode();
        clearInputs();
    }
}
