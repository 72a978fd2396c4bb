/*
 * Calculates the volume of a truncated pyramid from its two parallel base areas and its height.
 * The user types values, each with its own unit spinner, and taps calculate, presses Done or
 * changes a spinner. calculate() converts every input to unit index 3, applies V = h/3·(A1 + A2 +
 * √(A1·A2)), and converts the volume to the answer spinner's unit. Views are bound in onCreateView
 * and wired in onViewCreated, and the Activity-dependent setup runs in onActivityCreated. Tapping
 * the equation image sends the available formulas to the host ItemsCallback, which answers through
 * onIndexSelected.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.ArcSegmentFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import java.util.ArrayList;

/**
 * The fragment is its own listener for clicks, editor actions, spinner selections and text
 * changes, so each callback tells the source apart by view id or by comparing Editable instances.
 */
public class TruncatedPyramidVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set only in onAttach, and only when the host implements ItemsCallback. Several methods also
     * cast it to FormulaActivity.
     */
    public Context context;
    public ItemsCallback formulaChoiceListener;
    public ArcSegmentFormulas calculator;
    public Button calcButton;
    public SpinnerAdapter unitAdapter;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerText;

    public TextView volumeLabel;
    public LinearLayout volumeRow;
    public TextInputEditText volumeInput;
    public TextInputLayout volumeInputLayout;
    public Spinner volumeUnitSpinner;

    public TextView areaTopLabel;
    public LinearLayout areaTopRow;
    public TextInputEditText areaTopInput;
    public TextInputLayout areaTopLayout;
    public Spinner areaTopUnitSpinner;

    public TextView areaBottomLabel;
    public LinearLayout areaBottomRow;
    public TextInputEditText areaBottomInput;
    public TextInputLayout areaBottomLayout;
    public Spinner areaBottomUnitSpinner;


    public TextView heightLabel;
    public LinearLayout heightRow;
    public TextInputEditText heightInput;
    public TextInputLayout heightLayout;
    public Spinner heightUnitSpinner;

    public Spinner answerUnitSpinner;

    /**
     * Index into the parallel arrays below. Only mode 0 has behaviour in configureMode and
     * calculate.
     */
    public int mode = 0;

    /**
     * imageIds, labelIds, symbolIds and unitIds are parallel, one entry per mode. onClick reads
     * labelIds[i] for each imageIds index, so the arrays must keep the same length.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_pyramid_truncated_volume_by_area_v,
    };

    public final int[] labelIds = {
            R.string.var_volume,
    };

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
    };

    public final int[] unitIds = {
            R.array.units_volume,
    };

    /**
     * Set by configureMode and used by showResult to label the answer.
     */
    public String unknownSymbol;

    /**
     * Computed volume in unit index 3, before conversion to the answer unit.
     */
    public Double volume;
    public Double areaTop;
    /**
     * Despite its name, holds the area parsed from areaBottomInput, which calculate treats as the
     * smaller base.
     */
    public Double areaTopValue;
    public Double height;
    /**
     * Volume in the answer spinner's unit. It is what showResult displays and what the copy button
     * passes on.
     */
    public Double volumeResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_pyramid_truncated_parallel));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_pyramid_truncated_volume_by_areas_v);
        // Created after super.onActivityCreated, because it needs the attached context.
        calculator = new ArcSegmentFormulas(context);

        // configureMode must run before clearFields because it sets the answer spinner's adapter.
        // clearFields then selects position 3 on that spinner.
        configureMode();
        clearFields();

    }

    /**
     * Each input is parsed and converted to unit index 3, so results do not depend on the chosen
     * units. The first failure puts its message on that field's layout and stops, so later fields
     * are not checked.
     */
    public final void calculate() {
        if (mode == 0) {
            try {
                // Reads areaTopInput with its spinner position as the source unit.
                areaTop = UnitConverter.convertArea(UnitConverter.parseInput(context, areaTopInput), areaTopUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfex) {
                showInputError(context, areaTopLayout, nfex.getMessage());
                return;
            }
            try {
                areaTopValue = UnitConverter.convertArea(UnitConverter.parseInput(context, areaBottomInput), areaBottomUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfex) {
                showInputError(context, areaBottomLayout, nfex.getMessage());
                return;
            }
            try {
                // Height goes through convertLength, while the two areas go through convertArea.
                height = UnitConverter.convertLength(UnitConverter.parseInput(context, heightInput), heightUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfex) {
                showInputError(context, heightLayout, nfex.getMessage());
                return;
            }
            try {
                double bigArea = areaTop;
                double smallArea = areaTopValue;
                double heightValue = height;
                // The bigger-area field must hold at least the smaller one. Equal areas are
                // accepted and give a prism: A = 4, h = 2 gives (4 + 4 + 4)·2/3 = 8.
                if (bigArea < smallArea) {
                    throw new IllegalArgumentException(calculator.getString(R.string.error_cone_pyramid_base_smaller));
                }
                // Frustum volume: V = h / 3 * (A1 + A2 + sqrt(A1 * A2))
                volume = (Math.sqrt(bigArea * smallArea) + bigArea + smallArea) * heightValue / 3.0;
                volumeResult = UnitConverter.convertVolume(volume, 3, answerUnitSpinner.getSelectedItemPosition());
            } catch (IllegalArgumentException iargex) {
                showInputError(context, areaTopLayout, iargex.getMessage());
                return;
            }
            showResult(volumeResult);
        }

    }

    /**
     * Switches the form to the current mode: equation image, unknown's label and symbol, answer
     * units, visible rows and keyboard actions. The equation button spins each time it is called.
     */
    public final void configureMode() {
        Resources res = context.getResources();
        if(mode == 0) {
            equationButton.setImageResource(imageIds[0]);
            unknownLabel.setText(res.getString(labelIds[0]));
            unknownSymbol = res.getString(symbolIds[0]);
            unitAdapter = createUnitAdapter(unitIds[0]);
            // The unknown (volume) row is hidden and its input gets no IME action, so it never
            // takes part in the Next/Done chain.
            volumeRow.setVisibility(View.GONE);
            areaTopRow.setVisibility(View.VISIBLE);
            areaBottomRow.setVisibility(View.VISIBLE);
            heightRow.setVisibility(View.VISIBLE);
            volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            areaTopInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            areaBottomInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Done on the last field triggers calculate through onEditorAction. The Next actions
            // move focus through the visible inputs.
            heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            areaTopInput.requestFocus();
        }
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null result shows "-" and leaves the keyboard, app bar and errors untouched. A value is
     * formatted with the symbol and unit label through saveFormulaResult and rendered as HTML.
     */
    public final void showResult(Double result) {

        if (result != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(unknownSymbol, getSpinnerValue(answerUnitSpinner), result)));
            hideKeyboard(context, heightInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else
            answerText.setText("-");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback, which onClick uses to publish formula choices.
        // Any other host fails fast here.
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and delivers the erase item to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views. Listeners and adapters are attached in onViewCreated, once every
        // field is non-null.
        View rootView = inflater.inflate(R.layout.fragment_f3d_pyramid_truncated_volume_by_radius, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerText = rootView.findViewById(R.id.txv_answer);

        volumeLabel = rootView.findViewById(R.id.txv_volume_1);
        volumeRow = rootView.findViewById(R.id.lnl_volume_1);
        volumeInput = rootView.findViewById(R.id.tie_volume_1);
        volumeInputLayout = rootView.findViewById(R.id.til_volume_1);
        volumeUnitSpinner = rootView.findViewById(R.id.spn_volume_1);

        areaTopLabel = rootView.findViewById(R.id.txv_area_1);
        areaTopRow = rootView.findViewById(R.id.lnl_area_1);
        areaTopInput = rootView.findViewById(R.id.tie_area_1);
        areaTopLayout = rootView.findViewById(R.id.til_area_1);
        areaTopUnitSpinner = rootView.findViewById(R.id.spn_area_1);

        areaBottomLabel = rootView.findViewById(R.id.txv_area_2);
        areaBottomRow = rootView.findViewById(R.id.lnl_area_2);
        areaBottomInput = rootView.findViewById(R.id.tie_area_2);
        areaBottomLayout = rootView.findViewById(R.id.til_area_2);
        areaBottomUnitSpinner = rootView.findViewById(R.id.spn_area_2);

        heightLabel = rootView.findViewById(R.id.txv_length_1);
        heightRow = rootView.findViewById(R.id.lnl_length_1);
        heightInput = rootView.findViewById(R.id.tie_length_1);
        heightLayout = rootView.findViewById(R.id.til_length_1);
        heightUnitSpinner = rootView.findViewById(R.id.spn_length_1);

        answerUnitSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for other items lets the framework pass them on to other handlers.
        if (item.getItemId() == R.id.action_erase) {
            clearFields();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Symbols and hints are HTML strings, so they go through Html.fromHtml.
        volumeLabel.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
        areaTopLabel.setText(Html.fromHtml(getResources().getString(R.string.var_area_symbol_ab_big)));
        areaBottomLabel.setText(Html.fromHtml(getResources().getString(R.string.var_area_symbol_ab_small)));
        heightLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_h_small)));

        volumeInputLayout.setHint(Html.fromHtml(getResources().getString(labelIds[0])));
        areaTopLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_area_bigger)));
        areaBottomLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_area_smaller)));
        heightLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_height)));

        // The answer spinner gets its adapter later, in configureMode, because its units depend on
        // the mode.
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        areaTopUnitSpinner.setAdapter(createUnitAdapter(R.array.units_area));
        areaBottomUnitSpinner.setAdapter(createUnitAdapter(R.array.units_area));
        heightUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volumeInput.setOnEditorActionListener(this);
        areaTopInput.setOnEditorActionListener(this);
        areaBottomInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);

        volumeInput.addTextChangedListener(this);
        areaTopInput.addTextChangedListener(this);
        areaBottomInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);

        // The answer spinner shares this listener, so changing the output unit recalculates
        // immediately.
        volumeUnitSpinner.setOnItemSelectedListener(this);
        areaTopUnitSpinner.setOnItemSelectedListener(this);
        areaBottomUnitSpinner.setOnItemSelectedListener(this);
        heightUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Flags an input that reaches the maximum length with error message 2. Any shorter non-empty
     * edit clears the errors on all four fields, not only the edited one. Emptying a field
     * refocuses its layout and resets a shown answer to "-".
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            if (editable.length() >= getTieMaxLength()) {
                // Editables are compared by identity to find which input fired, since the single
                // watcher serves all four.
                if (editable == volumeInput.getEditableText()) {
                    volumeInputLayout.setError(getErrorMessage(2));
                } else if (editable == areaTopInput.getEditableText()) {
                    areaTopLayout.setError(getErrorMessage(2));
                } else if (editable == areaBottomInput.getEditableText()) {
                    areaBottomLayout.setError(getErrorMessage(2));
                } else if (editable == heightInput.getEditableText()) {
                    heightLayout.setError(getErrorMessage(2));
                }
            } else  {
                clearErrors();
            }
        } else {
            if (editable == volumeInput.getEditableText()) {
                volumeInputLayout.requestFocus();
            } else if (editable == areaTopInput.getEditableText()) {
                areaTopLayout.requestFocus();
            } else if (editable == areaBottomInput.getEditableText()) {
                areaBottomLayout.requestFocus();
            } else if (editable == heightInput.getEditableText()) {
                heightLayout.requestFocus();
            }

            clearErrors();

            // volumeResult is reset to 0.0 so a later copy does not use the cleared answer.
            if (!answerText.getText().toString().isEmpty()) {
                if (!answerText.getText().equals("-")) {
                    volumeResult = 0.0;
                    showResult(null);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onIndexSelected(int position) {
        // Called by the host after the user picks a formula. It rebuilds the form for that mode
        // and clears all inputs.
        mode = position;
        configureMode();
        clearFields();
    }

    @Override
    public void onClick(View v) {
        // view is reassigned to the matching field so the press animation runs on the stored
        // button reference.
        View view = v;

        AnimatorListenerAdapter listenerAdapter = null;

        switch (view.getId()) {
            case R.id.imb_equation:
                view = equationButton;
                // The action runs when the press animation ends, not on the tap itself.
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Context context = TruncatedPyramidVolumeFragment.this.context;
                        Resources res = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();

                        // Builds one Tag per formula from the parallel image and label arrays and
                        // hands the list to the host.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], res.getString(labelIds[i])));
                        }
                        TruncatedPyramidVolumeFragment.this.formulaChoiceListener.onItemsChanged(items);
                    }
                };
                break;
            case R.id.imb_copy:
                view = copyButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the numeric result along with the shown text, so whatever the
                        // helper copies matches the last result.
                        CalculatorFragment.copyResultIfValid(TruncatedPyramidVolumeFragment.this.context, TruncatedPyramidVolumeFragment.this.answerText, TruncatedPyramidVolumeFragment.this.volumeResult);
                    }
                };
                break;
            case R.id.btn_calc:
                view = calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        TruncatedPyramidVolumeFragment.this.calculate();
                    }
                };
                break;
            default:
                // Unknown ids return early, so no animation is played.
                return;
        }

        ViewEffects.press(view, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates. Returning false for Next lets the system move focus to the next
        // field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // volumeInput is included even though it is hidden in mode 0. Otherwise the display is
        // reset to "-".
        if (isAllButOneFilled(new EditText[]{areaTopInput, areaBottomInput, heightInput, volumeInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Resets every stored value to 0.0 and every unit spinner to position 3, the same index
     * calculate converts into. Clearing the text fires afterTextChanged for each field before
     * focus returns to the mode's first input.
     */
    public final void clearFields() {
        volume = 0.0;
        areaTop = 0.0;
        areaTopValue = 0.0;
        height = 0.0;
        volumeResult = 0.0;
        // These selections fire onItemSelected, which sees the fields before they are emptied.
        volumeUnitSpinner.setSelection(3);
        areaTopUnitSpinner.setSelection(3);
        areaBottomUnitSpinner.setSelection(3);
        heightUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        volumeInput.setText("");
        areaTopInput.setText("");
        areaBottomInput.setText("");
        heightInput.setText("");
        showResult(null);
        clearErrors();
        (mode == 0 ? areaTopInput : volumeInput).requestFocus();
    }

    /**
     * Clears errors on all four layouts. Disabling errors also removes the space reserved for the
     * error text.
     */
    public final void clearErrors() {
        volumeInputLayout.setError(null);
        areaTopLayout.setError(null);
        areaBottomLayout.setError(null);
        heightLayout.setError(null);

        volumeInputLayout.setErrorEnabled(false);
        areaTopLayout.setErrorEnabled(false);
        areaBottomLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    /**
     * Shows the message on the failing field, focuses it with the keyboard open, and replaces any
     * previous answer with "-".
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

}
