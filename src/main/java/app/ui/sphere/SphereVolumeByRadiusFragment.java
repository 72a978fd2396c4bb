/*
 * Computes a sphere's volume from its radius, or its radius from its volume, and shows the result
 * in a chosen unit. The field mode selects the direction. updateForMode shows the one matching
 * input and sets the answer label, symbol and unit list; reset then clears the values and returns
 * every spinner to index 3. The Calculate button, the keyboard Done action and spinner changes all
 * lead to calculate, which converts the input to the index-3 unit, applies the formula, converts
 * to the answer unit and hands the value to showAnswer. The host activity changes the mode through
 * onIndexSelected, after the equation button sends it the list of choices.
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
import app.geometry.solid.SphereSurfaceFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, spinner selections and text changes, so
 * every callback below works on the same fields.
 */
public class SphereVolumeByRadiusFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {
    /**
     * These are parallel arrays indexed by mode: entry 0 describes the volume and entry 1 the
     * radius. Entry i of images and labels becomes choice i sent to the host, so this order must
     * match the mode numbers.
     */
    public final int[] images = {
            R.drawable.img_f3d_calc_sphere_volume_by_radius_v,
            R.drawable.img_f3d_calc_sphere_volume_by_radius_r
    };
    public final int[] labels = {
            R.string.var_volume,
            R.string.var_length_radius
    };
    public final int[] symbols = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_r_small
    };
    public final int[] unitArrays = {
            R.array.units_volume,
            R.array.units_length
    };
    /**
     * Set in onAttach; later code casts it to FormulaActivity, so the host must be that activity.
     */
    public Context context;
    // 0: volume from radius, 1: radius from volume
    public int mode = 0;
    public TextView unknownLabel;
    public TextView answerText;
    public TextView volumeLabel, lengthLabel;
    public TextInputEditText volumeInput, lengthInput;
    public LinearLayout volumeLayout, lengthLayout;
    public TextInputLayout volumeInputLayout, lengthInputLayout;
    public Spinner volumeUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public SphereSurfaceFormulas calculator;
    public ItemsCallback listener;
    /**
     * volume and radius are held in the index-3 units; answer holds the result in the answer
     * spinner's unit, and the copy action passes it on.
     */
    public Double volume, radius, answer;
    public SpinnerAdapter unitsAdapter;
    /**
     * Symbol of the quantity being solved for; updateForMode sets it and showAnswer prints it.
     */
    public String unknownSymbol;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback, so a wrong host fails at attach time rather than
        // when the equation button is used.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(context +
                    " Must implements OnFormulaChoiceListener()!");
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the erase action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f3d_sphere_volume_by_radius,
                container, false);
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
        volumeUnitSpinner = view.findViewById(R.id.spn_volume_1);
        lengthUnitSpinner = view.findViewById(R.id.spn_length_1);
        answerUnitSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels and hints use the same arrays as updateForMode: index 0 for volume, 1 for radius.
        ViewUtils.setText(getResources(), symbols[0], volumeLabel);
        ViewUtils.setText(getResources(), symbols[1], lengthLabel);
        ViewUtils.setHint(getResources(), labels[0], volumeInputLayout);
        ViewUtils.setHint(getResources(), labels[1], lengthInputLayout);
        // The input spinners keep fixed unit lists; only the answer spinner's adapter changes with
        // the mode.
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrays[1]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        volumeUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is not a FormulaActivity.
        FormulaActivity activity = (FormulaActivity) context;
        String string = getResources().getString(R.string.geometry_sphere);
        activity.collapsingToolbar.setTitle(string);
        ((FormulaActivity) context).headerImage
                .setImageResource(R.drawable.img_f3d_sphere_volume_by_radius_v);
        // The calculator must exist before calculate can run. updateForMode must install the
        // answer adapter before reset selects index 3 on the answer spinner.
        calculator = new SphereSurfaceFormulas(context);
        updateForMode();
        reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled here; returning false leaves other items to default
        // handling.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public void onIndexSelected(int index) {
        // index comes from the host once the user picks one of the choices sent by the equation
        // button, so 0 solves for volume and 1 for radius.
        mode = index;
        updateForMode();
        reset();
    }

    @Override
    public void onClick(View view) {
        View animatedView;
        AnimatorListenerAdapter animatorListener;
        // Each case picks the view to animate and the work to run when its animation ends; any
        // other id returns without animating.
        switch (view.getId()) {
            case R.id.imb_equation:
                animatedView = equationButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> choices = new ArrayList<>();
                        // Builds one choice per mode, each with its image and label text, in mode
                        // order.
                        for (int i = 0; i < images.length; i++) {
                            choices.add(new Tag(images[i], resources.getString(labels[i])));
                        }
                        listener.onItemsChanged(choices);
                    }
                };
                break;
            case R.id.imb_copy:
                animatedView = copyButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hands the shown text and the last numeric answer to the inherited copy
                        // helper.
                        copyResultIfValid(context, answerText, answer);
                    }
                };
                break;
            case R.id.btn_calc:
                animatedView = calcButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default:
                return;
        }
        // Runs the button animation, then the action in the listener
        ViewEffects.press(animatedView, animatorListener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action calculates. In mode 0 the hidden volume field has no action, so
        // only the radius field triggers this.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change, the answer spinner's included, recalculates when the inherited fill
        // check on both inputs passes; otherwise the answer shows the dash.
        if (isAllButOneFilled(new EditText[]{lengthInput, volumeInput})) {
            calculate();
        } else {
            showAnswer(null);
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

    @Override
    public void afterTextChanged(Editable s) {
        // For an emptied field: focus its layout and clear errors. Unless the answer is already
        // blank or the dash, zero the stored answer and show the dash, so no stale result sits
        // beside an empty input.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) volumeInputLayout.requestFocus();
            else if (s == lengthInput.getEditableText()) lengthInputLayout.requestFocus();
            clearErrors();
            if (ViewUtils.isEmpty(answerText) || answerText.getText().equals("-")) return;
            answer = 0.0;
            showAnswer(null);
        } else if (s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText()) volumeInputLayout.setError(getErrorMessage(2));
            else if (s == lengthInput.getEditableText()) lengthInputLayout.setError(getErrorMessage(2));
        } else {
            // Any other length clears errors, which removes a too-long warning once the text is
            // shortened.
            clearErrors();
        }
    }

    public final void calculate() {
        // Both branches parse the input and convert it to unit index 3, apply the formula, then
        // convert from index 3 to the answer spinner's unit.
        switch (mode) {
            case 0:
                try {
                    radius = UnitConverter.parseInput(context, lengthInput);
                    radius = UnitConverter.convertLength(radius, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showAnswer(null);
                    return;
                }
                // V = 4πr³/3; for r = 2 in the base unit, 4 × π × 8 / 3 ≈ 33.51.
                volume = 4 * calculator.getPi() * radius * radius * radius / 3.0;
                showAnswer(answer = UnitConverter.convertVolume(volume, 3,
                        answerUnitSpinner.getSelectedItemPosition()));
                break;
            case 1:
                try {
                    volume = UnitConverter.parseInput(context, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    // Same recovery as the radius branch, applied to the volume field.
                    volumeInputLayout.setError(e.getMessage());
                    volumeInputLayout.requestFocus();
                    showKeyboard(context, volumeInputLayout);
                    showAnswer(null);
                    return;
                }
                // This inverts the volume formula, r = ∛(3V/4π). For V ≈ 33.51, 3 × 33.51 / (4π) ≈
                // 8, so r ≈ 2.
                radius = Math.cbrt(3 * volume / (4 * calculator.getPi()));
                showAnswer(answer = UnitConverter.convertLength(radius, 3,
                        answerUnitSpinner.getSelectedItemPosition()));
                break;
        }
    }

    /**
     * Must run after onCreateView because it touches the views. It swaps the answer spinner's
     * adapter, so the answer units always follow the quantity being solved for.
     */
    public final void updateForMode() {
        Resources resources = context.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownLabel.setText(resources.getString(labels[0]));
                unknownSymbol = resources.getString(symbols[0]);
                unitsAdapter = createUnitAdapter(unitArrays[0]);
                // Mode 0 needs only the radius, so the volume row is hidden and its keyboard gets
                // no action.
                volumeLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(images[1]);
                unknownLabel.setText(resources.getString(labels[1]));
                unknownSymbol = resources.getString(symbols[1]);
                unitsAdapter = createUnitAdapter(unitArrays[1]);
                volumeLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
        }
        // Replacing the adapter is why every mode change is followed by reset, which reselects
        // index 3 in the new list.
        answerUnitSpinner.setAdapter(unitsAdapter);
        // Plays a spin on the equation button to show its image has changed.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * The parameter shadows the answer field, so callers store the field themselves before passing
     * the value in.
     */
    public final void showAnswer(Double answer) {
        if (answer != null) {
            String html = saveFormulaResult(unknownSymbol, getSpinnerValue(answerUnitSpinner),
                    answer);
            answerText.setText(Html.fromHtml(html));
            // When there is a result, the keyboard closes, the host's app bar collapses to reveal
            // the answer, and errors are cleared.
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    public final void reset() {
        // Index 3 on all three spinners is the same position calculate converts through, so a
        // fresh form starts input and answer in that unit.
        volume = radius = answer = 0.0;
        volumeUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        // Clearing the text runs afterTextChanged for each field, which clears errors and may also
        // show the dash.
        volumeInput.setText("");
        lengthInput.setText("");
        showAnswer(null);
        clearErrors();
        // Focus goes to the one input the current mode shows.
        if (mode == 0) lengthInput.requestFocus();
        else volumeInput.requestFocus();
    }

    public final void clearErrors() {
        // Errors are disabled as well as cleared, which also removes the error area from each
        // layout.
        volumeInputLayout.setError(null);
        lengthInputLayout.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
