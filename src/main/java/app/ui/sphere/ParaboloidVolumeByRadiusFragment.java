/*
 * Solves the paraboloid relation V = pi * r^2 * h / 2 for whichever of volume, base radius or
 * height the current mode marks as unknown. onIndexSelected sets the mode, then updateInputs hides
 * the unknown's row, picks the answer unit list and the keyboard action order, and resetForm
 * clears everything. calculate parses each visible input, converts it from its spinner's unit to
 * unit index 3, solves in that common unit, converts the result to the answer spinner's unit and
 * hands it to showResult. A calculation runs after the calc button's press animation, on the
 * keyboard Done action, or when a spinner changes and the fill check passes; emptying a field
 * resets a shown answer. onAttach must run first, because updateInputs and resetForm use both the
 * stored context and the views bound in onCreateView.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.CapFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * One instance serves as the listener for clicks, keyboard actions, spinner selections and text
 * edits on all three fields. Handlers tell the sources apart by view id or by comparing Editable
 * identity.
 */
public class ParaboloidVolumeByRadiusFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    //mode
    //0: volume
    //1: base radius
    //2: height

    public int mode = 0;

    /**
     * Set in onAttach. onActivityCreated and showResult cast it to FormulaActivity, so the host
     * must be that activity as well as an ItemsCallback, or those casts throw ClassCastException.
     */
    public Context context;

    /**
     * Receives the formula tag list built when the equation button's press animation ends.
     */
    public ItemsCallback listener;

    /**
     * Created in onActivityCreated. calculate reads pi from it and the division-by-zero message.
     */
    public CapFormulas geometryHelper;

    //Formula Images
    public ImageButton equationButton;
    /**
     * Indexed by mode: 0 volume, 1 base radius, 2 height. labelIds, symbolIds and unitArrayIds use
     * the same order, and the equation tag list pairs imageIds[i] with labelIds[i], so all four
     * arrays must stay the same length and aligned.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_paraboloid_volume_by_radius_v,
            R.drawable.img_f3d_calc_paraboloid_volume_by_radius_r,
            R.drawable.img_f3d_calc_paraboloid_volume_by_radius_h
    };

    /**
     * Used both as the unknown's label text in updateInputs and as the input hints in
     * onViewCreated.
     */
    public final int[] labelIds = {
            R.string.var_volume, //V
            R.string.var_length_radius_base, //r
            R.string.var_length_height //h
    };

    /**
     * Symbol of the current unknown, set by updateInputs and passed to saveFormulaResult when an
     * answer is shown.
     */
    public String unitSymbol;
    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big, //V
            R.string.var_length_symbol_r_big, //r
            R.string.var_length_symbol_h_small //h
    };

    /**
     * Adapter for the unknown's unit list. updateInputs rebuilds it on every mode change and
     * installs it on answerSpinner.
     */
    public SpinnerAdapter unitsAdapter;
    /**
     * Volume units for index 0 and length units for both lengths. Spinner positions go straight to
     * UnitConverter as unit indices, so each array's order must match the converter's index order.
     */
    public final int[] unitArrayIds = {
            R.array.units_volume, //V
            R.array.units_length, //r
            R.array.units_length //h
    };

    //Labels
    public TextView unknownLabel;
    /**
     * Show the short symbols, set once in onViewCreated; they do not change with the mode.
     */
    public TextView volumeLabel;
    public TextView length1Label;
    public TextView length2Label;

    //Input
    public LinearLayout volumeRow;
    /**
     * updateInputs sets the unknown's row to GONE and the other two to VISIBLE.
     */
    public LinearLayout length1Row;
    public LinearLayout length2Row;

    //Edittexts
    public TextInputEditText volumeInput;
    /**
     * length1 is the base radius r and length2 is the height h, as the formulas in calculate show.
     */
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;

    //Layouts
    public TextInputLayout volumeLayout;
    /**
     * Carry per-field error messages, set by showInputError and afterTextChanged and removed by
     * clearErrors.
     */
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;

    //Unit Spinners
    public Spinner volumeSpinner;
    /**
     * Each input's unit spinner. resetForm selects position 3, the same index calculate uses as
     * its common unit.
     */
    public Spinner length1Spinner;
    public Spinner length2Spinner;

    /**
     * Has no adapter until updateInputs runs, because its unit list depends on the mode.
     */
    public Spinner answerSpinner;

    //Values
    public Double volumeValue;
    /**
     * After parsing these hold the inputs and the solved unknown in unit index 3. answerValue
     * holds the result in the answer spinner's unit and is what the copy button uses.
     */
    public Double length1Value;
    public Double length2Value;
    public Double answerValue;

    //Buttons
    public ImageButton copyButton;
    public Button calcButton;

    //Text area
    public TextView answerView;

    /**
     * Throws a RuntimeException before any field is assigned if the host does not implement
     * ItemsCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context
                    + " Must implements OnFormulaChoiceListener()!");
        }
        this.listener = (ItemsCallback) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the host's toolbar title and header image through the FormulaActivity cast.
        String title = getResources().getString(R.string.geometry_paraboloid);
        ((FormulaActivity) this.context).collapsingToolbar.setTitle(title);
        ((FormulaActivity) this.context).headerImage.setImageResource(R.drawable.img_f3d_paraboloid_volume_by_radius_v);

        // Must exist before calculate can run, because every formula reads pi from it.
        this.geometryHelper = new CapFormulas(this.context);

        // updateInputs runs before resetForm so that answerSpinner already has the mode's adapter
        // when resetForm selects position 3 on it.
        updateInputs();
        resetForm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment returns the view and the framework
        // attaches it.
        View rootView = inflater
                .inflate(R.layout.fragment_f3d_paraboloid_volume_by_radius,
                        container, false);

        //ImageButton
        this.equationButton = rootView.findViewById(R.id.imb_equation);
        this.copyButton = rootView.findViewById(R.id.imb_copy);

        //TextView
        this.unknownLabel = rootView.findViewById(R.id.txv_unknown);
        this.answerView = rootView.findViewById(R.id.txv_answer);
        this.volumeLabel = rootView.findViewById(R.id.txv_volume_1);
        this.length1Label = rootView.findViewById(R.id.txv_length_1);
        this.length2Label = rootView.findViewById(R.id.txv_length_2);

        //Input row
        this.volumeRow = rootView.findViewById(R.id.lnl_volume_1);
        this.length1Row = rootView.findViewById(R.id.lnl_length_1);
        this.length2Row = rootView.findViewById(R.id.lnl_length_2);

        //Edittexts
        this.volumeInput = rootView.findViewById(R.id.tie_volume_1);
        this.length1Input = rootView.findViewById(R.id.tie_length_1);
        this.length2Input = rootView.findViewById(R.id.tie_length_2);

        //Layouts
        this.volumeLayout = rootView.findViewById(R.id.til_volume_1);
        this.length1Layout = rootView.findViewById(R.id.til_length_1);
        this.length2Layout = rootView.findViewById(R.id.til_length_2);

        //Spinners
        this.volumeSpinner = rootView.findViewById(R.id.spn_volume_1);
        this.length1Spinner = rootView.findViewById(R.id.spn_length_1);
        this.length2Spinner = rootView.findViewById(R.id.spn_length_2);
        // Bound here but given its adapter later, in updateInputs.
        this.answerSpinner = rootView.findViewById(R.id.spn_answer);

        //Buttons
        this.calcButton = rootView.findViewById(R.id.btn_calc);

        //return
        return rootView;
    }

    /**
     * Fills symbols, hints and the input spinners' fixed unit lists, then registers this instance
     * for every event source.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //labels
        ViewUtils.setText(getResources(), this.symbolIds[0], this.volumeLabel);
        ViewUtils.setText(getResources(), this.symbolIds[1], this.length1Label);
        ViewUtils.setText(getResources(), this.symbolIds[2], this.length2Label);
        ViewUtils.setHint(getResources(), this.labelIds[0], this.volumeLayout);
        ViewUtils.setHint(getResources(), this.labelIds[1], this.length1Layout);
        ViewUtils.setHint(getResources(), this.labelIds[2], this.length2Layout);

        //spinners
        this.volumeSpinner.setAdapter(createUnitAdapter(this.unitArrayIds[0]));
        this.length1Spinner.setAdapter(createUnitAdapter(this.unitArrayIds[1]));
        this.length2Spinner.setAdapter(createUnitAdapter(this.unitArrayIds[2]));

        //Listeners
        this.equationButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);
        // Only the Done action triggers a calculation; see onEditorAction.
        this.volumeInput.setOnEditorActionListener(this);
        this.length1Input.setOnEditorActionListener(this);
        this.length2Input.setOnEditorActionListener(this);
        // The watcher shows errors at the length limit and, when a field is emptied, resets a
        // shown answer.
        this.volumeInput.addTextChangedListener(this);
        this.length1Input.addTextChangedListener(this);
        this.length2Input.addTextChangedListener(this);
        // Any unit change, including the answer unit, may recompute through onItemSelected.
        this.volumeSpinner.setOnItemSelectedListener(this);
        this.length1Spinner.setOnItemSelectedListener(this);
        this.length2Spinner.setOnItemSelectedListener(this);
        this.answerSpinner.setOnItemSelectedListener(this);
        this.calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Of this menu only action_erase is handled, in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Erase clears the form. Other items return false so that other handlers can process them.
        if (itemId == R.id.action_erase) {
            resetForm();
            return true;
        }

        return false;
    }

    /**
     * The chosen index becomes the mode. A position outside 0 to 2 matches no case in updateInputs
     * or calculate, so the layout keeps its previous setup and calculating shows nothing new.
     */
    @Override
    public void onIndexSelected(int position) {
        this.mode = position;

        updateInputs();
        resetForm();
    }

    /**
     * Each button's action runs inside onAnimationEnd of ViewEffects.press, so the work starts
     * after the press animation finishes, not at the tap itself.
     */
    @Override
    public void onClick(View v) {
        View targetView = null;
        AnimatorListenerAdapter listener = null;
        switch (v.getId()) {
            case R.id.btn_calc:
                targetView = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                targetView = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the shown answer together with answerValue, which is already in
                        // the answer spinner's unit.
                        copyResultIfValid(
                                context,
                                answerView,
                                answerValue);
                    }
                };
                break;
            case R.id.imb_equation:
                targetView = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per formula image, paired with the label at the same
                        // index, so the host can list all three variants.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        // The qualified this is needed because the local variable named listener
                        // shadows the field of the same name.
                        ParaboloidVolumeByRadiusFragment.this.listener.onItemsChanged(tags);
                    }
                };
                break;
            default:
                // Unknown ids return here, so ViewEffects.press is only ever reached with a matched view and
                // a non-null listener.
                return;
        }
        ViewEffects.press(targetView, listener);
    }

    /**
     * updateInputs gives the last visible field IME_ACTION_DONE; in mode 1, for example, volume
     * gets Next and height gets Done. Returning false for other actions leaves Next to the default
     * focus move.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // All three inputs are passed, the hidden one included. When the check passes the answer
        // is recomputed in the newly chosen units; otherwise the answer shows "-".
        if (isAllButOneFilled(new EditText[]{
                this.length1Input,
                this.length2Input,
                this.volumeInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One watcher serves all three fields, so the source is found by comparing s against each
     * field's getEditableText.
     */
    @Override
    public void afterTextChanged(Editable s) {

        //check if there the text is in a proper state
        if (s.length() > 0) {
            // At or beyond getTieMaxLength, error message 2 goes on the matching layout and the
            // method returns, leaving any shown answer in place.
            if (s.length() >= getTieMaxLength()) {
                TextInputLayout layout;
                if (s == this.volumeInput.getEditableText()) {
                    layout = this.volumeLayout;
                } else if (s == this.length1Input.getEditableText()) {
                    layout = this.length1Layout;
                } else if (s != this.length2Input.getEditableText()) {
                    return;
                } else {
                    layout = this.length2Layout;
                }

                layout.setError(getErrorMessage(2));
                return;
            }
            // Non-empty text under the limit only clears errors; a shown answer stays until the
            // next calculation.
            clearErrors();
            return;
        }
        // Empty-field path: focus moves to that field's layout, errors are cleared, and a shown
        // answer is reset below.
        if (s == this.volumeInput.getEditableText()) {
            this.volumeLayout.requestFocus();
        } else if (s == this.length1Input.getEditableText()) {
            this.length1Layout.requestFocus();
        } else if (s == this.length2Input.getEditableText()) {
            this.length2Layout.requestFocus();
        }
        clearErrors();

        //if there is something on the answer box, reset!
        if (!ViewUtils.isEmpty(this.answerView)
                && !this.answerView.getText().equals("-")) {
            this.answerValue = 0.0;
            showResult(null);
        }
    }

    /**
     * Zeroes all values, selects unit position 3 on every spinner, empties the inputs and resets
     * the answer to "-".
     */
    public final void resetForm() {
        //Values
        this.volumeValue = 0.0;
        this.length1Value = 0.0;
        this.length2Value = 0.0;
        this.answerValue = 0.0;

        //reset spinners
        this.volumeSpinner.setSelection(3);
        this.length1Spinner.setSelection(3);
        this.length2Spinner.setSelection(3);
        this.answerSpinner.setSelection(3);

        //reset input fields
        this.volumeInput.setText("");
        this.length1Input.setText("");
        this.length2Input.setText("");

        //clear answer and errors
        showResult(null);
        clearErrors();

        //Set focus to edittext
        if (this.mode == 0) {
            this.length1Input.requestFocus();
        } else {
            this.volumeInput.requestFocus();
        }
    }

    /**
     * setError(null) removes the message, and setErrorEnabled(false) also hides the error area of
     * each layout.
     */
    public final void clearErrors() {
        this.volumeLayout.setError(null);
        this.length1Layout.setError(null);
        this.length2Layout.setError(null);
        this.volumeLayout.setErrorEnabled(false);
        this.length1Layout.setErrorEnabled(false);
        this.length2Layout.setErrorEnabled(false);
    }

    public final void updateInputs() {

        Resources resources = this.context.getResources();
        // Every case uses index = mode into the four arrays, hides the unknown's row, gives the
        // earlier visible field Next and the last visible field Done, and sets the hidden field to
        // NONE.
        switch (mode) {
            case 0: {//->volume
                this.equationButton.setImageResource(imageIds[0]);
                this.unknownLabel.setText(
                        resources.getString(labelIds[0])); //V=?
                this.unitSymbol =
                        resources.getString(symbolIds[0]); //V=[?]
                this.unitsAdapter =
                        createUnitAdapter(unitArrayIds[0]);

                //row visibility
                this.volumeRow.setVisibility(View.GONE);
                this.length1Row.setVisibility(View.VISIBLE);
                this.length2Row.setVisibility(View.VISIBLE);

                //ime options
                this.volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                //focus on right tie
                this.length1Input.requestFocus();
                break;
            }
            case 1: {//->r
                this.equationButton.setImageResource(imageIds[1]);
                this.unknownLabel.setText(
                        resources.getString(labelIds[1])); //r=?
                this.unitSymbol =
                        resources.getString(symbolIds[1]); //r=[?]
                this.unitsAdapter =
                        createUnitAdapter(unitArrayIds[1]);

                //row visibility
                this.volumeRow.setVisibility(View.VISIBLE);
                this.length1Row.setVisibility(View.GONE);
                this.length2Row.setVisibility(View.VISIBLE);

                //ime options
                this.volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                //focus on right tie
                this.volumeInput.requestFocus();
                break;
            }
            case 2: {//->h
                this.equationButton.setImageResource(imageIds[2]);
                this.unknownLabel.setText(
                        resources.getString(labelIds[2])); //h=?
                this.unitSymbol =
                        resources.getString(symbolIds[2]); //h=[?]
                this.unitsAdapter =
                        createUnitAdapter(unitArrayIds[2]);

                //row visibility
                this.volumeRow.setVisibility(View.VISIBLE);
                this.length1Row.setVisibility(View.VISIBLE);
                this.length2Row.setVisibility(View.GONE);

                //ime options
                this.volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                //focus on right tie
                this.volumeInput.requestFocus();
                break;
            }
        }
        // Installed after the switch, so in every mode the answer spinner lists units of the
        // unknown's kind.
        this.answerSpinner.setAdapter(this.unitsAdapter);
        // Plays the spin effect on the new formula image with no end action.
        ViewEffects.spin(this.equationButton, null);
    }

    /**
     * Every error call in calculate is followed by break, so the first bad field stops the
     * calculation with its message shown, focus and keyboard on it, and the answer reset to "-".
     */
    public final void showInputError(Context context, TextInputLayout layout, String text) {
        layout.setError(text);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    /**
     * Each case parses the known inputs, converts them to unit index 3, solves there and converts
     * back. For example, with r = 2 and h = 3, mode 0 gives V = pi*4*3/2 ≈ 18.85. Mode 1 with V =
     * 18.85 and h = 3 gives r = sqrt(37.70/9.42) ≈ 2. Mode 2 with V = 18.85 and r = 2 gives h =
     * 37.70/12.57 ≈ 3.
     */
    public final void calculate() {
        switch (this.mode) {
            case 0: { //calculate volume
                try {
                    // Parse and unit failures surface as NumberFormatException or
                    // NullPointerException, and their message goes on this field's layout.
                    this.length1Value = UnitConverter.parseInput(this.context, this.length1Input);
                    this.length1Value =
                            UnitConverter.convertLength(
                                    this.length1Value,
                                    this.length1Spinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length1Layout, e.getMessage());
                    break;
                }

                try {
                    this.length2Value = UnitConverter.parseInput(this.context, this.length2Input);
                    this.length2Value =
                            UnitConverter.convertLength(
                                    this.length2Value,
                                    this.length2Spinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length2Layout, e.getMessage());
                    break;
                }

                // V = pi * r^2 * h / 2
                this.volumeValue =
                        this.geometryHelper.getPi() * this.length1Value * this.length1Value
                                * this.length2Value / 2.0;
                // Converted from the common unit 3 to whatever unit the answer spinner currently
                // shows.
                this.answerValue =
                        UnitConverter.convertVolume(
                                this.volumeValue,
                                3,
                                this.answerSpinner.getSelectedItemPosition());
                showResult(this.answerValue);
                break;
            }
            case 1: {
                try {
                    this.volumeValue = UnitConverter.parseInput(this.context, this.volumeInput);
                    this.volumeValue =
                            UnitConverter.convertVolume(
                                    this.volumeValue,
                                    this.volumeSpinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.volumeLayout, e.getMessage());
                    break;
                }

                try {
                    this.length2Value = UnitConverter.parseInput(this.context, this.length2Input);
                    this.length2Value =
                            UnitConverter.convertLength(
                                    this.length2Value,
                                    this.length2Spinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length2Layout, e.getMessage());
                    break;
                }

                try {
                    // A zero height is rejected explicitly, because double division by zero yields
                    // Infinity or NaN instead of throwing. The message is shown on the height
                    // field.
                    if (this.length2Value == 0.0) {
                        throw new ArithmeticException(
                                this.geometryHelper.getString(R.string.error_div_0));
                    }
                    // r = sqrt(2V / (pi * h))
                    this.length1Value =
                            Math.sqrt(this.volumeValue * 2.0
                                    / (this.geometryHelper.getPi() * this.length2Value));
                } catch (ArithmeticException e) {
                    showInputError(this.context, this.length2Layout, e.getMessage());
                    break;
                }
                this.answerValue =
                        UnitConverter.convertLength(
                                this.length1Value, 3,
                                this.answerSpinner.getSelectedItemPosition());
                showResult(this.answerValue);
                break;
            }
            case 2: {

                try {
                    this.volumeValue = UnitConverter.parseInput(this.context, this.volumeInput);
                    this.volumeValue =
                            UnitConverter.convertVolume(
                                    this.volumeValue,
                                    this.volumeSpinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.volumeLayout, e.getMessage());
                    break;
                }

                try {
                    this.length1Value = UnitConverter.parseInput(this.context, this.length1Input);
                    this.length1Value =
                            UnitConverter.convertLength(
                                    this.length1Value,
                                    this.length1Spinner.getSelectedItemPosition(),
                                    3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length1Layout, e.getMessage());
                    break;
                }

                try {
                    // Same explicit guard for a zero radius, since pi * r^2 would be zero in the
                    // denominator.
                    if (this.length1Value == 0.0) {
                        throw new ArithmeticException(
                                this.geometryHelper.getString(R.string.error_div_0));
                    }
                    // h = 2V / (pi * r^2)
                    this.length2Value =
                            this.volumeValue * 2.0
                                    / (this.geometryHelper.getPi() * this.length1Value * this.length1Value);
                } catch (ArithmeticException e) {
                    showInputError(this.context, this.length1Layout, e.getMessage());
                    break;
                }

                this.answerValue =
                        UnitConverter.convertLength(
                                this.length2Value,
                                3,
                                this.answerSpinner.getSelectedItemPosition());
                showResult(this.answerValue);
                break;
            }
        }
    }

    /**
     * A non-null result is formatted with the unknown's symbol and the answer spinner's selected
     * unit text, then rendered as HTML. The keyboard is hidden, the app bar collapsed and errors
     * cleared. A null result shows "-" instead.
     */
    public final void showResult(Double result) {
        if (result != null) {
            String answerText =
                    saveFormulaResult(
                            this.unitSymbol,
                            getSpinnerValue(this.answerSpinner),
                            result);
            this.answerView.setText(Html.fromHtml(answerText));
            hideKeyboard(this.context, this.length2Input);
            ((FormulaActivity) this.context).appBar.setExpanded(false);
            clearErrors();
        } else {
            this.answerView.setText("-");
        }
    }
}
