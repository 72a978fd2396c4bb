/*
 * Solves the cone relation V = π·d²·h/12 for whichever of volume, base diameter or height the
 * current mode marks as unknown. The host switches the mode through onIndexSelected. configureMode
 * then hides the unknown's input row, chains the keyboard actions and gives the answer spinner the
 * unit list for the unknown. calculate parses the visible inputs, converts each to unit index 3,
 * solves, converts the result to the answer spinner's unit and passes it to showAnswer. onAttach
 * must supply context before onActivityCreated builds the calculator, and the views bound in
 * onCreateView are used from onViewCreated onward.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.HemisphereFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

import java.util.ArrayList;

/**
 * One instance listens to every input, spinner and button, so each handler tells sources apart by
 * view id or by comparing Editable buffers; IndexCallback is the channel through which the host
 * changes mode.
 */
public class ConeVolumeByDiameterFragment extends CalculatorFragment implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, IndexCallback {

    /**
     * Set only in onAttach. Later code casts it to FormulaActivity, so the host must be that class
     * as well as an ItemsCallback, or those casts throw ClassCastException.
     */
    public Context context;
    public ItemsCallback listener;
    /**
     * 0 = find volume, 1 = find base diameter, 2 = find height. Other values match no case in
     * configureMode or calculate, so nothing is solved.
     */
    public int mode = 0;

    /**
     * These four arrays run in parallel and are indexed by the unknown (0 volume, 1 diameter, 2
     * height); configureMode reads entry [mode], and the equation button sends all three images.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f3d_calc_cone_volume_by_diameter_v,
            R.drawable.img_f3d_calc_cone_volume_by_diameter_d,
            R.drawable.img_f3d_calc_cone_volume_by_diameter_h};
    public final int[] labelIds = new int[]{
            R.string.var_volume,
            R.string.var_length_diameter_base,
            R.string.var_length_height};
    public final int[] symbolIds = new int[]{
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_d_big,
            R.string.var_length_symbol_h_small};
    /**
     * Only entry 0 lists volume units, so the answer spinner offers volume units in mode 0 and
     * length units in modes 1 and 2.
     */
    public final int[] unitArrayIds = new int[]{
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length};

    /**
     * Rebuilt on every configureMode call and installed on answerSpinner; the input spinners keep
     * the adapters made in onViewCreated.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the current unknown; showAnswer passes it to saveFormulaResult next to the
     * answer's unit.
     */
    public String unitSymbol;

    // External View
    public ImageButton equationButton;
    public ImageButton copyButton;
    public LinearLayout volumeLayout;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;
    public TextInputEditText volumeInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputLayout volumeInputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;
    public Spinner volumeSpinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;
    public TextView unknownLabel;


    public TextView volumeLabel;
    public TextView length1Label;
    public TextView length2Label;

    public Button calcButton;
    public TextView answerView;

    // Model
    public HemisphereFormulas calculator;
    /**
     * volume, length1 (base diameter) and length2 (height) hold values after conversion to unit
     * index 3, while answer is in the answer spinner's unit; clearInputs resets all four to 0.
     */
    public Double volume;
    public Double length1;
    public Double length2;
    public Double answer;

    @Override
    public void onAttach(@NonNull Context c) {

        super.onAttach(c);

        // Failing here makes a host without ItemsCallback fail at attach time, before any equation
        // tap needs listener.
        if (c instanceof ItemsCallback) {

            listener = (ItemsCallback) c;
            context = c;

        } else {

            throw new RuntimeException(c.toString() + " Must implements OnFormulaChoiceListener()!");

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the erase action would not
        // appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_f3d_cone_volume_by_diameter,
                container, false);

        // Interlocking with external views
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        volumeLabel = view.findViewById(R.id.txv_volume_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        volumeLayout = view.findViewById(R.id.lnl_volume_1);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);
        volumeInput = view.findViewById(R.id.tie_volume_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        volumeInputLayout = view.findViewById(R.id.til_volume_1);
        length1InputLayout = view.findViewById(R.id.til_length_1);
        length2InputLayout = view.findViewById(R.id.til_length_2);
        volumeSpinner = view.findViewById(R.id.spn_volume_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // Set Labels
        volumeLabel.setText(getResources().getString(symbolIds[0]));
        length1Label.setText(getResources().getString(symbolIds[1]));
        length2Label.setText(getResources().getString(symbolIds[2]));

        // Set Hints
        volumeInputLayout.setHint(getResources().getString(labelIds[0]));
        length1InputLayout.setHint(getResources().getString(labelIds[1]));
        length2InputLayout.setHint(getResources().getString(labelIds[2]));

        // Create Unit Adapters
        volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Set Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_cone));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_cone_volume_by_diameter_v);

        // Created here rather than in onCreate because it needs context. configureMode must run
        // before clearInputs: it installs the answer spinner's adapter that clearInputs then sets
        // to position 3, and clearInputs reads mode to choose the field to focus.
        calculator = new HemisphereFormulas(context);
        configureMode();

        clearInputs();

    }

    /* ---------------------------------- Options Menu Overrides ---------------------------------- */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any other menu item returns false so the activity or other fragments can handle it.
        if (item.getItemId() == R.id.action_erase) {

            clearInputs();
            return (true);

        }

        return (false);

    }


    /* ---------------------------------------- Listeners ----------------------------------------- */

    /* TextWatcher */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    /**
     * There are three outcomes. A non-empty field at or past getTieMaxLength() gets an error on
     * its own layout. A shorter non-empty field clears the errors on all three layouts, including
     * errors set by calculate on other fields. An emptied field takes focus and also clears a
     * shown result. clearInputs' setText("") calls also pass through the empty branch.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if (editable.length() > 0) {

            if (editable.length() >= getTieMaxLength()) {

                // Each EditText exposes its own Editable buffer, so reference equality tells which
                // field fired the watcher.
                if (editable == volumeInput.getEditableText()) {

                    volumeInputLayout.setError(getErrorMessage(2));

                } else if (editable == length1Input.getEditableText()) {

                    length1InputLayout.setError(getErrorMessage(2));

                } else if (editable == length2Input.getEditableText()) {

                    length2InputLayout.setError(getErrorMessage(2));

                } else {

                    // A buffer that belongs to none of the three fields is left untouched, with no
                    // errors cleared.
                    return;

                }

            } else {

                clearErrors();

            }

        } else {

            if (editable == volumeInput.getEditableText()) {

                volumeInputLayout.requestFocus();

            } else if (editable == length1Input.getEditableText()) {

                length1InputLayout.requestFocus();

            } else if (editable == length2Input.getEditableText()) {

                length2InputLayout.requestFocus();

            }

            clearErrors();
            // Resets only when a real result is displayed, so an answer already shown as blank or
            // "-" is not rewritten on every deletion.
            if (!(answerView.getText().toString().isEmpty()) && !(answerView.getText().equals("-"))) {

                answer = 0d;
                showAnswer(null);

            }

        }

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /* IndexCallback */
    @Override
    public void onIndexSelected(int index) {

        // Any mode change discards the inputs, since they were typed for the previous unknown.
        // configureMode goes first so that clearInputs focuses the first field visible in the new
        // mode.
        mode = index;
        configureMode();
        clearInputs();

    }


    /* View.OnClickListener */
    @Override
    public void onClick(View view) {

        // Each action runs in onAnimationEnd of ViewEffects.press, so it takes effect after the
        // press animation ends, not at the moment of the tap.
        switch (view.getId()) {

            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        final int[] ids = imageIds;
                        final int[] labels = labelIds;

                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<Tag>();

                        // Builds one Tag per unknown in the order of the parallel arrays, pairing
                        // each equation image with its full variable name for the host's list.
                        for (int i = 0; i < ids.length; i++) {

                            items.add(new Tag(ids[i], resources.getString(labels[i])));

                        }

                        listener.onItemsChanged(items);

                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Both the shown text and the numeric answer are passed, so the helper can
                        // check the displayed state before it copies.
                        copyResultIfValid(context, answerView, answer);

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
            default:
                break;

        }

    }

    /* TextView.OnEditorActionListener */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // configureMode gives DONE only to the last visible field and NEXT to the first, so
        // pressing Enter on the last field solves. Returning false for other actions lets the
        // default handling move focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            calculate();

            return (true);

        }

        return (false);

    }

    /* AdapterView.OnItemSelectedListener */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Any spinner change, including the answer spinner, recalculates when isAllButOneFilled
        // accepts the three fields; the hidden unknown's field is among them. Programmatic
        // selections from clearInputs and new adapters reach this handler as well.
        EditText[] fields = {length1Input, length2Input, volumeInput};

        if (isAllButOneFilled(fields)) {

            calculate();

        } else {

            showAnswer(null);

        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /* ------------------------------------------ Methods ----------------------------------------- */
    /* ----------------------------------------- Utility ------------------------------------------ */

    public final void clearInputs() {

        volume = 0d;
        length1 = 0d;
        length2 = 0d;
        answer = 0d;

        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        showAnswer(null);

        clearErrors();

        if (mode == 0) {

            length1Input.requestFocus();

        } else {

            volumeInput.requestFocus();

        }

    }


    /**
     * setErrorEnabled(false) after setError(null) also removes the space reserved for the error
     * text, so the layouts return to their compact height.
     */
    public final void clearErrors() {

        volumeInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);

    }


    /* ----------------------------------- Application of Logic ----------------------------------- */

    public final void configureMode() {

        final int[] ids = imageIds;
        final int[] labels = labelIds;
        final int[] symbols = symbolIds;
        final int[] arrays = unitArrayIds;

        Resources resources = context.getResources();

        switch (mode) {

            case 0:  // Cone; find volume.
                equationButton.setImageResource(ids[0]);
                unknownLabel.setText(resources.getString(labels[0]));
                unitSymbol = resources.getString(symbols[0]);

                unitAdapter = createUnitAdapter(arrays[0]);

                volumeLayout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
                break;
            case 1:  // Cone; find base diameter.
                equationButton.setImageResource(ids[1]);
                unknownLabel.setText(resources.getString(labels[1]));
                unitSymbol = resources.getString(symbols[1]);

                unitAdapter = createUnitAdapter(arrays[1]);

                volumeLayout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 2:  // Cone; find height.
                equationButton.setImageResource(ids[2]);
                unknownLabel.setText(resources.getString(labels[2]));
                unitSymbol = resources.getString(symbols[2]);

                unitAdapter = createUnitAdapter(arrays[2]);

                volumeLayout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;

        }

        // Swapping the adapter changes the selection, which can trigger onItemSelected; the
        // unknown's row is already hidden at that point.
        answerSpinner.setAdapter(unitAdapter);
        // Spins the equation button, which now shows the image of the new unknown.
        ViewEffects.spin(equationButton, null);

    }


    /**
     * For each input, a parse or conversion failure marks that field and breaks out of the switch.
     * Only the first bad field is flagged, and no answer is computed. Worked example in base
     * units: d=2, h=3 gives V = π·4·3/12 = π ≈ 3.1416; V=π, h=3 gives d = √(12π/3π) = 2; V=π, d=2
     * gives h = 12π/(π·4) = 3.
     */
    public final void calculate() {

        switch (mode) {

            case 0:  // Cone; find volume.
                try {

                    length1 = UnitConverter.parseInput(context, length1Input);
                    length1 = UnitConverter.convertLength(length1, length1Spinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, length1InputLayout, ex.getMessage());
                    break;

                }

                // Reached only when the diameter parsed, since the break above leaves the switch.
                try {

                    length2 = UnitConverter.parseInput(context, length2Input);
                    length2 = UnitConverter.convertLength(length2, length2Spinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, length2InputLayout, ex.getMessage());
                    break;

                }

                // V = pi * d^2 * h / 12
                volume = calculator.getPi() * length1 * length1 * length2 / 12.0;
                // The volume is converted from index 3 to the answer spinner's unit, so changing
                // that spinner rescales the result without re-entering the inputs.
                answer = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition());

                showAnswer(answer);
                break;
            case 1:  // Cone; find base diameter.
                try {

                    volume = UnitConverter.parseInput(context, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, volumeInputLayout, ex.getMessage());
                    break;

                }

                try {

                    length2 = UnitConverter.parseInput(context, length2Input);
                    length2 = UnitConverter.convertLength(length2, length2Spinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, length2InputLayout, ex.getMessage());
                    break;

                }

                try {

                    // Dividing a double by zero yields Infinity or NaN instead of throwing, so the
                    // zero height is rejected explicitly. This lets the catch show the message on
                    // the height field.
                    if (length2 == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }

                    // d = sqrt(12 * V / (pi * h))
                    length1 = Math.sqrt(volume * 12.0 / (calculator.getPi() * length2));
                    answer = UnitConverter.convertLength(length1, 3, answerSpinner.getSelectedItemPosition());

                } catch (ArithmeticException ex) {

                    showError(context, length2InputLayout, ex.getMessage());
                    break;

                }

                showAnswer(answer);
                break;
            case 2:  // Cone; find height.
                try {

                    volume = UnitConverter.parseInput(context, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, volumeInputLayout, ex.getMessage());
                    break;

                }

                try {

                    length1 = UnitConverter.parseInput(context, length1Input);
                    length1 = UnitConverter.convertLength(length1, length1Spinner.getSelectedItemPosition(), 3);

                } catch (NumberFormatException | NullPointerException ex) {

                    showError(context, length1InputLayout, ex.getMessage());
                    break;

                }

                try {

                    // Same zero guard for the diameter, which is squared in the denominator. With
                    // d=0 the expression would give Infinity or NaN rather than an error.
                    if (length1 == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }

                    // h = 12 * V / (pi * d^2)
                    length2 = volume * 12.0 / (calculator.getPi() * length1 * length1);
                    answer = UnitConverter.convertLength(length2, 3, answerSpinner.getSelectedItemPosition());

                } catch (ArithmeticException ex) {

                    showError(context, length1InputLayout, ex.getMessage());
                    break;

                }

                showAnswer(answer);

        }

    }

    /* ----------------------------------- Display Results ---------------------------------------- */

    public final void showError(@NonNull Context c, @NonNull TextInputLayout layout, String msg) {

        layout.setError(msg);
        layout.requestFocus();
        showKeyboard(c, layout);
        showAnswer(null);

    }


    /**
     * null shows "-". A number is formatted as HTML by saveFormulaResult with the unknown's symbol
     * and the answer spinner's current unit text. The keyboard is then hidden and the app bar
     * collapsed to bring the result into view, and clearErrors removes any leftover error.
     */
    public final void showAnswer(Double number) {

        if (number != null) {

            answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerSpinner), number)));
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);

            clearErrors();

        } else {

            answerView.setText("-");

        }

    }

}
