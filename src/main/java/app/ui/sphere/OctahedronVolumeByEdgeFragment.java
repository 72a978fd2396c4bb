/*
 * Computes a regular octahedron's volume from its edge length, or the edge length from its volume.
 * The host activity must be a FormulaActivity that implements ItemsCallback. The mode field picks
 * the direction and indexes the parallel resource arrays, and updateLayoutForMode shows only the
 * input that mode needs and loads the matching unit list into the answer spinner. calculate parses
 * that input, converts it to unit index 3, applies the formula, converts the result to the chosen
 * answer unit and passes it to showResult. The calculate button, the keyboard done action and unit
 * spinner changes all trigger calculate, while reset and onIndexSelected return the form to its
 * empty state.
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
import app.geometry.solid.ProfileFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class OctahedronVolumeByEdgeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Selects the unknown: 0 computes volume from edge length and 1 computes edge length from
     * volume. It is also the index into imageIds, labelIds, symbolIds and unitArrayIds, so only
     * these two values do anything in calculate and updateLayoutForMode.
     */
    public int mode = 0;

    public Context context;
    public ItemsCallback listener;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView, volumeView, lengthView;
    public LinearLayout volumeLayout, lengthLayout;
    public TextInputEditText volumeInput, lengthInput;
    public TextInputLayout volumeInputLayout, lengthInputLayout;
    public Spinner volumeUnitSpinner, lengthUnitSpinner, answerUnitSpinner;

    public Button calcButton;

    public String unknownSymbol;

    /**
     * volume and edgeLength hold values already converted to unit index 3, the common unit both
     * formulas work in. answerValue holds the result after conversion to the answer spinner's
     * unit, and the copy button passes it on.
     */
    public Double volume, edgeLength, answerValue;
    /**
     * Holds the unit list for the current unknown; it is rebuilt on every mode change and
     * installed on the answer spinner.
     */
    public SpinnerAdapter unitAdapter;
    public ProfileFormulas calculator;

    /**
     * Parallel arrays indexed by mode: entry 0 describes volume as the unknown and entry 1
     * describes edge length. imageIds and labelIds also feed the Tag list sent by the equation
     * button.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_octahedron_volume_by_edge_v,
            R.drawable.img_f3d_calc_octahedron_volume_by_edge_l
    };

    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_edge
    };

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big
    };

    public final int[] unitArrayIds = {
            R.array.units_volume,
            R.array.units_length
    };

    // ------------------------- CYCLE -------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback because the equation button reports its formula
        // list through it; attaching to any other context fails at once.
        if(!(context instanceof ItemsCallback))
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");

        this.listener = (ItemsCallback) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_f3d_octahedron_volume_by_edge, container, false);

        this.equationButton = root.findViewById(R.id.imb_equation);
        this.copyButton = root.findViewById(R.id.imb_copy);

        this.unknownLabel = root.findViewById(R.id.txv_unknown);
        this.answerView = root.findViewById(R.id.txv_answer);
        this.volumeView = root.findViewById(R.id.txv_volume_1);
        this.lengthView = root.findViewById(R.id.txv_length_1);

        this.volumeLayout = root.findViewById(R.id.lnl_volume_1);
        this.lengthLayout = root.findViewById(R.id.lnl_length_1);

        this.volumeInput = root.findViewById(R.id.tie_volume_1);
        this.lengthInput = root.findViewById(R.id.tie_length_1);

        this.volumeInputLayout = root.findViewById(R.id.til_volume_1);
        this.lengthInputLayout = root.findViewById(R.id.til_length_1);

        this.volumeUnitSpinner = root.findViewById(R.id.spn_volume_1);
        this.lengthUnitSpinner = root.findViewById(R.id.spn_length_1);

        this.answerUnitSpinner = root.findViewById(R.id.spn_answer);

        this.calcButton = root.findViewById(R.id.btn_calc);

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // Each input row takes its symbol and hint from the index of its own quantity, so the
        // volume row always uses index 0 and the length row index 1, whatever the mode.
        this.volumeView.setText(getResources().getString(symbolIds[0]));
        this.lengthView.setText(getResources().getString(symbolIds[1]));

        this.volumeInputLayout.setHint(getResources().getString(labelIds[0]));
        this.lengthInputLayout.setHint(getResources().getString(labelIds[1]));

        this.volumeUnitSpinner.setAdapter(this.createUnitAdapter(this.unitArrayIds[0]));
        this.lengthUnitSpinner.setAdapter(this.createUnitAdapter(this.unitArrayIds[1]));

        // Apply the listener to detect the clicks
        this.equationButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);

        // Apply the listener to detect when the user pressed done in keyboard
        this.lengthInput.setOnEditorActionListener(this);
        this.volumeInput.setOnEditorActionListener(this);

        // Apply the listener to detect when the typing begins/ends
        this.volumeInput.addTextChangedListener(this);
        this.lengthInput.addTextChangedListener(this);

        // Set listener to default item selection
        this.volumeUnitSpinner.setOnItemSelectedListener(this);
        this.lengthUnitSpinner.setOnItemSelectedListener(this);
        this.answerUnitSpinner.setOnItemSelectedListener(this);

        // Apply the listener to detect the clicks
        this.calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context saved in onAttach is cast to FormulaActivity to reach its toolbar and header
        // image, so the host must be that class.
        FormulaActivity activity = (FormulaActivity) this.context;
        String title = this.getResources().getString(R.string.geometry_octahedron_regular);
        activity.collapsingToolbar.setTitle(title);

        activity.headerImage.setImageResource(R.drawable.img_f3d_octahedron_volume_by_edge_v);
        // The layout update and reset run here, after onCreateView has created the views. reset
        // comes last, so its focus request lands on the input the mode has just made visible.
        this.calculator = new ProfileFormulas(this.context);
        this.updateLayoutForMode();
        this.reset();
    }

    /**
     * This method actually runs the operation requested by user.
     */
    public final void calculate() {
        // Each case parses its input, converts it to unit index 3, applies the formula there, then
        // converts the result from index 3 into the answer unit. Mode values other than 0 and 1 do
        // nothing.
        switch (this.mode) {
            case 0: {
                try {
                    this.edgeLength = UnitConverter.parseInput(this.context, this.lengthInput);

                    this.edgeLength = UnitConverter.convertLength(this.edgeLength,
                            this.lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException error) {
                    // Unparseable or missing input shows the exception message under the input,
                    // refocuses it with the keyboard open, shows '-' as the answer and returns
                    // without computing.
                    this.lengthInputLayout.setError(error.getMessage());
                    this.lengthInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(this.context, this.lengthInputLayout);
                    this.showResult(null);
                    return;
                }

                double edge = this.edgeLength;

                // V = sqrt(2) * a^3 / 3
                this.volume = Math.sqrt(2.0) * (edge * edge * edge) / 3.0;

                this.answerValue = UnitConverter.convertVolume(this.volume, 3,
                        this.answerUnitSpinner.getSelectedItemPosition());

                this.showResult(this.answerValue);
                break;
            }
            case 1: {
                try {
                    this.volume = UnitConverter.parseInput(this.context, this.volumeInput);

                    this.volume = UnitConverter.convertVolume(this.volume,
                            this.volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException error) {
                    this.volumeInputLayout.setError(error.getMessage());
                    this.volumeInputLayout.requestFocus();
                    CalculatorFragment.showKeyboard(this.context, this.volumeInputLayout);
                    this.showResult(null);
                    return;
                }

                double vol = this.volume;

                // a = cbrt(3 * V * sqrt(2) / 2)
                this.edgeLength = Math.cbrt(Math.sqrt(2.0) * (vol * 3.0) / 2.0);

                this.answerValue = UnitConverter.convertLength(this.edgeLength, 3,
                        this.answerUnitSpinner.getSelectedItemPosition());

                this.showResult(this.answerValue);
                break;
            }
        }
    }

    /**
     * Reconfigures the form for the current mode without touching input values. It swaps the
     * equation image, the unknown's label and symbol, shows only the known quantity's row, and
     * gives that row's input the done action and the focus.
     */
    public final void updateLayoutForMode() {
        Resources res = this.context.getResources();

        switch (this.mode) {
            case 0: {
                this.equationButton.setImageResource(this.imageIds[0]);
                this.unknownLabel.setText(res.getString(this.labelIds[0]));
                this.unknownSymbol = res.getString(this.symbolIds[0]);
                // The answer spinner lists the unknown's units, so mode 0 offers volume units and
                // mode 1 offers length units.
                this.unitAdapter = this.createUnitAdapter(this.unitArrayIds[0]);

                this.volumeLayout.setVisibility(View.GONE);
                this.lengthLayout.setVisibility(View.VISIBLE);

                this.volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.lengthInput.requestFocus();
                break;
            }
            case 1: {
                this.equationButton.setImageResource(this.imageIds[1]);
                this.unknownLabel.setText(res.getString(this.labelIds[1]));
                this.unknownSymbol = res.getString(this.symbolIds[1]);
                this.unitAdapter = this.createUnitAdapter(this.unitArrayIds[1]);

                this.volumeLayout.setVisibility(View.VISIBLE);
                this.lengthLayout.setVisibility(View.GONE);

                this.volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.volumeInput.requestFocus();
                break;
            }
        }

        // A new adapter replaces the previous one each time. Both callers run reset right after
        // this, which sets the answer spinner back to position 3.
        this.answerUnitSpinner.setAdapter(this.unitAdapter);
        ViewEffects.spin(this.equationButton, null);
    }

    /**
     * Shows {@code answer} in the answer view, or "-" when it is null.
     * @param answer the value to show, or null when there is no result.
     */
    public final void showResult(Double answer) {
        // A non-null answer is formatted by saveFormulaResult with the unknown's symbol and the
        // answer spinner's selected unit, then rendered as HTML. After that the keyboard is
        // hidden, the app bar collapses and input errors are cleared.
        if (answer != null) {
            this.answerView.setText(Html.fromHtml(this.saveFormulaResult(this.unknownSymbol, getSpinnerValue(this.answerUnitSpinner), answer.doubleValue())));
            CalculatorFragment.hideKeyboard(this.context, this.lengthInput);
            ((FormulaActivity) this.context).appBar.setExpanded(false);
            this.clearErrors();
        } else
            this.answerView.setText("-");
    }

    // --------------------- Listener calls ---------------------

    // This code is executed when user types something.
    @Override
    public void afterTextChanged(Editable editable) {
        TextInputLayout layout;
        // Non-empty text shorter than getTieMaxLength clears errors, and text at or past that
        // length puts error message 2 on the field being edited, found by matching its Editable
        // instance. Empty text refocuses that field and blanks any shown answer.
        if (editable.length() > 0) {
            if (editable.length() < this.getTieMaxLength()) {
                this.clearErrors();
                return;
            }

            if (editable == this.volumeInput.getEditableText())
                layout = this.volumeInputLayout;
            else if (editable == this.lengthInput.getEditableText())
                layout = this.lengthInputLayout;
            else
                return;

            layout.setError(this.getErrorMessage(2));
        } else {
            if (editable == this.volumeInput.getEditableText())
                layout = this.volumeInputLayout;
            else if (editable == this.lengthInput.getEditableText())
                layout = this.lengthInputLayout;
            else
                layout = null;

            if(layout != null)
                layout.requestFocus();
            
            this.clearErrors();

            // This runs only while a result is displayed, so emptying a form that already shows
            // '-' changes nothing more; answerValue drops to 0.0 along with the shown text.
            if (!this.answerView.getText().toString().isEmpty() && !this.answerView.getText().equals("-")) {
                this.answerValue = 0.0;
                this.showResult(null);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both inputs are passed even though one row is hidden; calculate reads only the input
        // that belongs to the current mode.
        if (this.isAllButOneFilled(new EditText[]{this.lengthInput, this.volumeInput}))
            this.calculate();
        else
            this.showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // There's nothing to do when no item is selected.
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // This code is executed while user types something.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * This method handle the callback items.<br>
     * It switches to the selected index and resets the inputs.
     *
     * @param index the selected index
     */
    @Override
    public void onIndexSelected(int index) {
        // The mode changes before the layout update, and reset follows so the inputs, spinners and
        // answer start empty for the new unknown.
        this.mode = index;
        this.updateLayoutForMode();
        this.reset();
    }

    /**
     * This method handle the click calls from the three buttons:
     * -> Calculate button: runs the calculation;
     * -> Copy button: gives the user the opportunity to copy the answer to his clipboard and paste anywhere;
     * -> Equation button: passes the available formulas to the listener.
     * @param view this is to detect which button is being clicked.
     */
    @Override
    public void onClick(View view) {
        AnimatorListenerAdapter callback;
        View source;

        // Each button builds a callback, and ViewEffects.press runs it when the press animation
        // ends, so the action happens after the effect rather than at the tap. Unknown view ids
        // return without animating.
        switch (view.getId()) {
            case R.id.btn_calc:
                callback = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        OctahedronVolumeByEdgeFragment.this.calculate();
                    }
                };

                source = this.calcButton;
                break;
            case R.id.imb_copy:
                callback = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        CalculatorFragment.copyResultIfValid(OctahedronVolumeByEdgeFragment.this.context, OctahedronVolumeByEdgeFragment.this.answerView, OctahedronVolumeByEdgeFragment.this.answerValue);
                    }
                };

                source = this.copyButton;
                break;
            case R.id.imb_equation:
                callback = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        int i;

                        Context context = OctahedronVolumeByEdgeFragment.this.context;

                        Resources res = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per mode, in mode order, pairing that mode's equation
                        // image with its unknown's label; onIndexSelected uses the same numbering
                        // for modes.
                        for (i = 0; i < imageIds.length; i++)
                            tags.add(new Tag(imageIds[i], res.getString(labelIds[i])));

                        OctahedronVolumeByEdgeFragment.this.listener.onItemsChanged(tags);
                    }
                };

                source = this.equationButton;
                break;
            default:
                return;
        }

        ViewEffects.press(source, callback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_erase) {
            this.reset();
            return true;
        }

        return false;
    }

    /**
     * Runs the calculation when the user presses "done" on the keyboard.
     *
     * @param textView represents the view which is sending the event to this method.
     * @param id       is the action ID sent by the keyboard.
     * @param keyEvent is the event sent to this view.
     */
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        //noinspection SimplifiableIfStatement
        if (id == EditorInfo.IME_ACTION_DONE) {
            this.calculate();
            return true;
        }

        return false;
    }

    public final void reset() {
        // Values return to 0.0 rather than null, and every spinner goes back to position 3, the
        // same unit index calculate converts through.
        this.volume = this.edgeLength = this.answerValue = 0.0;

        this.volumeUnitSpinner.setSelection(3);
        this.lengthUnitSpinner.setSelection(3);
        this.answerUnitSpinner.setSelection(3);

        // Setting empty text fires afterTextChanged for each field, which also moves focus and
        // clears errors; the focus request at the end decides which input ends up focused.
        this.volumeInput.setText("");
        this.lengthInput.setText("");
        
        this.showResult(null);
        this.clearErrors();

        (this.mode == 0 ? this.lengthInput : this.volumeInput).requestFocus();
    }

    /**
     * Clears both error messages and turns off error display on both layouts, whichever mode is
     * active.
     */
    public final void clearErrors() {
        this.volumeInputLayout.setError(null);
        this.lengthInputLayout.setError(null);

        this.volumeInputLayout.setErrorEnabled(false);
        this.lengthInputLayout.setErrorEnabled(false);
    }
}
