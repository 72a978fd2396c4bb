/*
 * Computes a cube's volume from its edge length, or the edge from the volume, depending on mode,
 * and shows the answer in a unit picked on a spinner. The host supplies the context and callback
 * in onAttach, onCreateView binds the views, onViewCreated wires every listener to this fragment,
 * and onActivityCreated applies the mode and resets the form, so the view fields must exist before
 * applyMode runs. The calculate button, the keyboard's done action and a spinner change all lead
 * to calculate. calculate converts the visible input to unit index 3, applies the formula, then
 * converts the answer to the chosen unit. onIndexSelected switches mode, then lays out and clears
 * the form again.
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

import util.ViewEffects;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.KnotFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewUtils;

import java.util.ArrayList;

/**
 * Implements its own click, editor, spinner and text listeners, so one instance handles every
 * event from its views; the source is told apart by view id or by comparing Editable instances.
 */
public class CubeVolumeByEdgeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // 0 - default mode: l -> V
    // 1 - alt. mode: V -> l
    public int mode = 0;

    /**
     * Set only in onAttach, and only when the host implements ItemsCallback; later code also casts
     * it to FormulaActivity, so the host must be that activity too.
     */
    public Context context;
    public ItemsCallback listener;

    public ImageButton equationButton;
    public ImageButton copyButton;

    public TextView unknownLabel;
    public TextView answerText;

    public TextView volumeText;
    public TextView edgeText;

    public LinearLayout volumeLayout;
    public LinearLayout edgeLayout;

    public TextInputEditText volumeInput;
    public TextInputEditText edgeInput;

    public TextInputLayout volumeInputLayout;
    public TextInputLayout edgeInputLayout;

    public Spinner volumeSpinner;
    public Spinner edgeSpinner;
    public Spinner answerSpinner;

    /**
     * volume and edge hold values converted to unit index 3, while result holds the answer in the
     * answer spinner's unit; reset sets all three to 0.0.
     */
    public Double volume;
    public Double edge;
    public Double result;

    /**
     * Symbol of the unknown quantity, chosen by applyMode and put into the formatted answer by
     * showResult.
     */
    public String symbolText;

    public Button calcButton;

    /**
     * Adapter of the answer spinner for the current mode: volume units in mode 0, length units in
     * mode 1.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * These four arrays are indexed in parallel: index 0 describes volume and index 1 edge length.
     * applyMode picks the entry matching the mode, and the equation click walks imageIds while
     * reading labelIds at the same index, so both need equal length.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f3d_calc_cube_volume_by_edge_v,
            R.drawable.img_f3d_calc_cube_volume_by_edge_l
    };
    public final int[] labelIds = new int[]{
            R.string.var_volume,
            R.string.var_length_edge
    };
    public final int[] symbolIds = new int[]{
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big
    };
    public final int[] unitIds = new int[]{
            R.array.units_volume,
            R.array.units_length
    };

    public KnotFormulas calculator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Casts the context kept by onAttach, so a host that is not a FormulaActivity fails here
        // with a ClassCastException.
        FormulaActivity activity = (FormulaActivity) context;
        activity.collapsingToolbar.setTitle(getResources().getString(R.string.geometry_cube));
        activity.headerImage.setImageResource(R.drawable.img_f3d_cube_volume_by_edge_v);

        calculator = new KnotFormulas(context);

        // applyMode goes first so the answer spinner has the current mode's unit adapter before
        // reset selects index 3 in it.
        applyMode();
        reset();
    }

    // Gets the context and the listener from the host
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host fails fast with a RuntimeException, so listener is never null once
        // attached.
        if(context instanceof ItemsCallback) {
            this.listener = (ItemsCallback) context;
            this.context = context;
        }
        else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_f3d_cube_volume_by_edge, container, false);

        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);

        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerText = root.findViewById(R.id.txv_answer);

        volumeText = root.findViewById(R.id.txv_volume_1);
        edgeText = root.findViewById(R.id.txv_length_1);

        volumeLayout = root.findViewById(R.id.lnl_volume_1);
        edgeLayout = root.findViewById(R.id.lnl_length_1);

        volumeInput = root.findViewById(R.id.tie_volume_1);
        edgeInput = root.findViewById(R.id.tie_length_1);

        volumeInputLayout = root.findViewById(R.id.til_volume_1);
        edgeInputLayout = root.findViewById(R.id.til_length_1);

        volumeSpinner = root.findViewById(R.id.spn_volume_1);
        edgeSpinner = root.findViewById(R.id.spn_length_1);
        answerSpinner = root.findViewById(R.id.spn_answer);

        calcButton = root.findViewById(R.id.btn_calc);
        
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears the form; other items return false so the host can handle them.
        if(item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields get their symbol and hint whatever the mode; applyMode only hides one of the
        // two layouts.
        ViewUtils.setText(getResources(), symbolIds[0], volumeText);
        ViewUtils.setText(getResources(), symbolIds[1], edgeText);

        ViewUtils.setHint(getResources(), labelIds[0], volumeInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], edgeInputLayout);

        volumeSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        edgeSpinner.setAdapter(createUnitAdapter(unitIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        edgeInput.setOnEditorActionListener(this);
        volumeInput.setOnEditorActionListener(this);

        // One watcher serves both inputs; afterTextChanged tells them apart by comparing Editable
        // instances.
        volumeInput.addTextChangedListener(this);
        edgeInput.addTextChangedListener(this);

        volumeSpinner.setOnItemSelectedListener(this);
        edgeSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Reads only the input for the current mode. In mode 0, if the edge converts to 2 at index 3,
     * volume is 2*2*2 = 8 before conversion to the answer unit; in mode 1 a volume of 27 at index
     * 3 gives edge cbrt(27) = 3. A mode value other than 0 or 1 matches no case and does nothing.
     */
    public final void calculate() {
        switch(mode) {
            case 0:
                try {
                    edge = UnitConverter.convertLength(
                            UnitConverter.parseInput(context, edgeInput),
                            edgeSpinner.getSelectedItemPosition(),
                            3
                    );
                }
                catch(NumberFormatException | NullPointerException e) {
                    // A bad or missing entry puts the exception message on the input's layout,
                    // refocuses it and shows "-"; break skips the formula, so volume, edge and
                    // result keep their earlier values.
                    edgeInputLayout.setError(e.getMessage());
                    edgeInputLayout.requestFocus();
                    showKeyboard(context, edgeInputLayout);
                    showResult(null);
                    break;
                }
                // V = l^3
                volume = edge * edge * edge;
                // Both conversions pass through index 3, so the cube is taken in that fixed pair
                // of length and volume units before converting to the answer spinner's unit.
                result = UnitConverter.convertVolume(
                        volume,
                        3,
                        answerSpinner.getSelectedItemPosition()
                );
                showResult(result);
                break;
            case 1:
                try {
                    volume = UnitConverter.convertVolume(
                            UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(),
                            3
                    );
                }
                catch (NumberFormatException | NullPointerException e) {
                    volumeInputLayout.setError(e.getMessage());
                    volumeInputLayout.requestFocus();
                    showKeyboard(context, volumeInputLayout);
                    showResult(null);
                    break;
                }
                // l = cbrt(V)
                edge = Math.cbrt(volume);
                // Mirror of mode 0: the edge at index 3 is converted to the length unit on the
                // answer spinner, whose adapter applyMode set to length units.
                result = UnitConverter.convertLength(
                        edge,
                        3,
                        answerSpinner.getSelectedItemPosition()
                );
                showResult(result);
                break;
        }
    }

    // Click listener
    @Override
    public void onClick(View view) {
        // Each action runs in onAnimationEnd, so it starts only after the press animation
        // finishes.
        switch(view.getId()) {
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerText, result);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Builds one Tag per image, pairing it with its label string, and hands
                        // the list to the host through ItemsCallback.
                        ArrayList<Tag> pairs = new ArrayList<>();
                        Resources resources = context.getResources();
                        for (int i = 0; i < imageIds.length; i++) {
                            pairs.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(pairs);
                    }
                });
                break;
        }
    }
    
    public final void showResult(Double result) {
        if(result != null) {
            // The answer is built from the unknown's symbol, the answer spinner's current unit
            // text and the value, then rendered as HTML.
            answerText.setText(Html.fromHtml(saveFormulaResult(symbolText, getSpinnerValue(answerSpinner), result)));
            // Hiding the keyboard, collapsing the app bar and clearing errors happen only for a
            // real answer; null just shows "-".
            hideKeyboard(context, edgeInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        }
        else answerText.setText("-");
    }

    /**
     * Removes the message and turns the error state off on both layouts, whichever one is visible.
     */
    public final void clearErrors() {
        volumeInputLayout.setError(null);
        edgeInputLayout.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        edgeInputLayout.setErrorEnabled(false);
    }

    /**
     * Only the unknown's field is hidden: mode 0 hides the volume input and asks for the edge,
     * mode 1 the reverse. The visible input gets IME_ACTION_DONE, so its keyboard's done key
     * reaches onEditorAction and calculates.
     */
    public final void applyMode() {
        Resources resources = context.getResources();

        switch(mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                symbolText = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitIds[0]);
                volumeLayout.setVisibility(View.GONE);
                edgeLayout.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                edgeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                edgeInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                symbolText = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitIds[1]);
                volumeLayout.setVisibility(View.VISIBLE);
                edgeLayout.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                edgeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        // The answer spinner receives a new adapter of the unknown's units on every mode change.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Zeroes the stored values, selects unit index 3 on all three spinners and empties both
     * inputs; emptying fires afterTextChanged, and the spinner selections can fire onItemSelected.
     */
    public final void reset() {
        volume = 0.0;
        edge = 0.0;
        result = 0.0;

        volumeSpinner.setSelection(3);
        edgeSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        volumeInput.setText("");
        edgeInput.setText("");

        showResult(null);
        clearErrors();
        
        // Mode 0 focuses the edge field; any other mode focuses the volume field.
        switch(mode) {
            case 0:
                edgeInput.requestFocus();
                break;
            default:
                volumeInput.requestFocus();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action calculates, and applyMode gives that action to the visible field
        // alone.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    // Spinner selection listener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recalculates on any unit change once the helper reports all but one of the two inputs
        // filled; otherwise the answer reverts to "-".
        if(isAllButOneFilled(new EditText[]{edgeInput, volumeInput}))
            calculate();
        else showResult(null);
    }

    // Spinner selection listener
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void onIndexSelected(int position) {
        // Takes the picked position as the new mode, so 0 means edge to volume and 1 volume to
        // edge; applyMode must run before reset, which focuses by mode and reselects spinner
        // units.
        mode = position;
        applyMode();
        reset();
    }

    // TextWatcher methods for dynamic results
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Once the changed field's length reaches getTieMaxLength(), an error is flagged on that
        // field; shorter non-empty text clears errors on both fields.
        if(editable.length() > 0) {
            if(editable.length() >= getTieMaxLength()) {
                if(editable == volumeInput.getEditableText()) volumeInputLayout.setError(getErrorMessage(2));
                else if(editable == edgeInput.getEditableText()) edgeInputLayout.setError(getErrorMessage(2));
            }
            else clearErrors();
        }
        else {
            // An emptied field regains focus and loses its error. If an answer is showing, result
            // is zeroed and the answer reset to "-", so no stale value stays beside an empty
            // input.
            if(editable == volumeInput.getEditableText()) volumeInputLayout.requestFocus();
            else if(editable == edgeInput.getEditableText()) edgeInputLayout.requestFocus();
            clearErrors();
            if(!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        }
    }
}
