/*
 * Solves the cone relation V = pi * r^2 * h / 3 for whichever of volume, base radius or height the
 * current mode marks as unknown, inside a fragment hosted by a formula activity. The mode (0
 * volume, 1 radius, 2 height) indexes the parallel image, label, symbol and unit arrays; applyMode
 * hides the unknown's row and installs the answer unit list, then clearInputs resets values, units
 * and text. A calculation starts from the Done key, from the calc button once its press animation
 * ends, or from a spinner change when enough fields are filled. calculate converts every input to
 * unit index 3, applies the formula, converts the result to the answer unit and hands it to
 * showResult, while parse or divide-by-zero failures go through showError to the failing field's
 * layout. The host must implement ItemsCallback and also be a FormulaActivity.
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
import app.geometry.solid.ParaboloidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, spinner selections and text changes, so
 * each callback below tells the source apart by view id or by Editable identity; onIndexSelected
 * is the entry point for switching the unknown.
 */
public class ConeVolumeByRadiusFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // Calculator instance
    public ParaboloidFormulas calculator;

    // Listener
    public ItemsCallback listener;

    // Context
    public Context context;

    // Calculator mode
    public int mode = 0;

    // Adapters
    public SpinnerAdapter unitAdapter;

    // Input values - double - here is where you store the actual values
    public Double
            radiusValue,
            heightValue,
            volumeValue,
            answerValue;

    // Auxiliary symbols
    public String
            answerSymbol;

    // Arrays
    public final int modeImages[] = {
            R.drawable.img_f3d_calc_cone_volume_by_radius_v,
            R.drawable.img_f3d_calc_cone_volume_by_radius_r,
            R.drawable.img_f3d_calc_cone_volume_by_radius_h,
    };
    /**
     * Indexed by mode together with modeImages, modeSymbols and modeUnits: index 0 is volume, 1
     * radius, 2 height, matching the cases in applyMode and calculate, so all four arrays must
     * keep the same order and length.
     */
    public final int modeLabels[] = {
            R.string.var_volume, // v
            R.string.var_length_radius_base, // r
            R.string.var_length_height, // h
    };
    public final int modeSymbols[] = {
            R.string.var_volume_symbol_v_big, // V
            R.string.var_length_symbol_r_small, // r
            R.string.var_length_symbol_h_small, // h
    };
    /**
     * Radius and height share the length list, so the same spinner index means the same unit for
     * both rows.
     */
    public final int modeUnits[] = {
            R.array.units_volume, // Volume
            R.array.units_length, // Radius
            R.array.units_length, // Height
    };

    // TIL/TIE's
    public TextInputLayout
            radiusLayout,
            heightLayout,
            volumeLayout;
    public TextInputEditText
            radiusInput,
            heightInput,
            volumeInput;

    // Buttons
    public ImageButton
            equationButton,
            copyButton;
    public Button
            calcButton;

    // Text Views
    public TextView
            unknownText,
            answerText,
            volumeSymbolText,
            radiusSymbolText,
            heightSymbolText;

    // Spinners
    public Spinner
            radiusUnitSpinner,
            heightUnitSpinner,
            volumeUnitSpinner,
            answerUnitSpinner;

    // Rows
    public LinearLayout
            radiusRow,
            heightRow,
            volumeRow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept both as listener and as context; later code casts this same context to
        // FormulaActivity, so a host that is not one fails with ClassCastException in
        // onActivityCreated.
        if (context instanceof ItemsCallback) { // If has necessary methods
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            // Failing at attach time surfaces a wrong host before the equation button ever calls
            // the listener.
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the erase action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled here; returning false leaves every other item to the
        // activity.
        if (item.getItemId() == R.id.action_erase) {
            clearInputs();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_f3d_cone_volume_by_radius, container, false);

        // ImageButtons
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        // Text Views
        unknownText = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        volumeSymbolText = view.findViewById(R.id.txv_volume_1);
        radiusSymbolText = view.findViewById(R.id.txv_length_1);
        heightSymbolText = view.findViewById(R.id.txv_length_2);

        // Rows
        volumeRow = view.findViewById(R.id.lnl_volume_1);
        radiusRow = view.findViewById(R.id.lnl_length_1);
        heightRow = view.findViewById(R.id.lnl_length_2);

        // Text Input Edit Text's
        volumeInput = view.findViewById(R.id.tie_volume_1);
        radiusInput = view.findViewById(R.id.tie_length_1);
        heightInput = view.findViewById(R.id.tie_length_2);

        // Text Input Layouts
        volumeLayout = view.findViewById(R.id.til_volume_1);
        radiusLayout = view.findViewById(R.id.til_length_1);
        heightLayout = view.findViewById(R.id.til_length_2);

        // Spinners
        volumeUnitSpinner = view.findViewById(R.id.spn_volume_1);
        radiusUnitSpinner = view.findViewById(R.id.spn_length_1);
        heightUnitSpinner = view.findViewById(R.id.spn_length_2);
        // The answer spinner gets no adapter here; applyMode supplies it, so it stays empty until
        // onActivityCreated runs.
        answerUnitSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Symbols, hints and unit lists of the three input rows are fixed here from their own
        // array index, independent of mode; only the answer row changes with mode.
        volumeSymbolText.setText(getResources().getString(modeSymbols[0]));
        radiusSymbolText.setText(getResources().getString(modeSymbols[1]));
        heightSymbolText.setText(getResources().getString(modeSymbols[2]));
        volumeLayout.setHint(getResources().getString(modeLabels[0]));
        radiusLayout.setHint(getResources().getString(modeLabels[1]));
        heightLayout.setHint(getResources().getString(modeLabels[2]));
        volumeUnitSpinner.setAdapter(createUnitAdapter(modeUnits[0]));
        radiusUnitSpinner.setAdapter(createUnitAdapter(modeUnits[1]));
        heightUnitSpinner.setAdapter(createUnitAdapter(modeUnits[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        radiusInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        radiusInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);
        // Every spinner, the answer spinner included, routes to onItemSelected, so changing any
        // unit can recompute the answer.
        volumeUnitSpinner.setOnItemSelectedListener(this);
        radiusUnitSpinner.setOnItemSelectedListener(this);
        heightUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar
                .setTitle(getResources().getString(R.string.geometry_cone));
        ((FormulaActivity) context).headerImage
                .setImageResource(R.drawable.img_f3d_cone_volume_by_radius_v);

        // The calculator must exist before calculate runs, as it supplies pi and error strings.
        // applyMode must precede clearInputs, because clearInputs selects index 3 on the answer
        // spinner whose adapter applyMode installs, and picks the focused field by mode.
        calculator = new ParaboloidFormulas(context);
        applyMode();
        clearInputs();
    }

    /**
     * Clear inputs, calculator values, answer result and set the unit spinners to base unit.
     */
    public final void clearInputs() {
        // All four values are reset so a later copy sees 0.0 instead of a stale answer.
        answerValue = volumeValue = radiusValue = heightValue = 0.0;

        // Index 3 is the unit calculate converts into, so a fresh form starts there; each unit
        // array needs at least four entries. A changed selection can fire onItemSelected.
        volumeUnitSpinner.setSelection(3);
        radiusUnitSpinner.setSelection(3);
        heightUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Setting empty text fires afterTextChanged with length 0 for each field, which clears
        // errors and focuses that field's layout before the focus request below takes over.
        volumeInput.setText("");
        radiusInput.setText("");
        heightInput.setText("");

        showResult(null);
        clearErrors();

        // In mode 0 the volume row is hidden, so radius is the first visible field; in modes 1 and
        // 2 volume comes first.
        if (mode == 0)
            radiusInput.requestFocus();
        else
            volumeInput.requestFocus();

    }

    /**
     * Apply the mode to calculator display. Call {@link #clearInputs()} right after to avoid data
     * messing.
     */
    public final void applyMode() {
        Resources res = context.getResources();

        // Each case hides the unknown's row, gives NEXT to the first visible field, DONE to the
        // last so onEditorAction calculates from it, and NONE to the hidden one. A mode outside 0
        // to 2 changes nothing here, and the answer spinner keeps the previous unitAdapter.
        switch (mode) {
            case 0:
                equationButton.setImageResource(modeImages[0]);
                unknownText.setText(res.getString(modeLabels[0]));
                // showResult reads answerSymbol to label the answer, so it must be set together
                // with the mode.
                answerSymbol = res.getString(modeSymbols[0]);
                unitAdapter = createUnitAdapter(modeUnits[0]);

                volumeRow.setVisibility(View.GONE);
                radiusRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                radiusInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(modeImages[1]);
                unknownText.setText(res.getString(modeLabels[1]));
                answerSymbol = res.getString(modeSymbols[1]);
                unitAdapter = createUnitAdapter(modeUnits[1]);

                volumeRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.GONE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(modeImages[2]);
                unknownText.setText(res.getString(modeLabels[2]));
                answerSymbol = res.getString(modeSymbols[2]);
                unitAdapter = createUnitAdapter(modeUnits[2]);

                volumeRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }
        // Volume list in mode 0, length list in modes 1 and 2, matching the kind of the unknown.
        answerUnitSpinner.setAdapter(unitAdapter);
        // Animate the Key equation button image
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Calculate the unknown variable from the parsed inputs, converting them to the base unit
     * (unit index 3) and the result to the selected answer unit. The operation depends on the
     * calculator mode. Pass the calculation result to {@link #showResult(Double)}.
     */
    public final void calculate() {
        // Every input is parsed and converted from its own spinner's unit to unit index 3 before
        // the formula, so mixed units combine; the first field that fails to parse gets the error
        // and the method stops. Example in unit 3: r = 3 and h = 4 give V = pi * 9 * 4 / 3 = 12pi,
        // about 37.70.
        switch (mode) {
            case 0:
                try {
                    radiusValue = UnitConverter.parseInput(context, radiusInput);
                    radiusValue = UnitConverter.convertLength(radiusValue, radiusUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, radiusLayout, e.getMessage());
                    return;
                }
                try {
                    heightValue = UnitConverter.parseInput(context, heightInput);
                    heightValue = UnitConverter.convertLength(heightValue, heightUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                // V = pi * r^2 * h / 3
                volumeValue = calculator.getPi() * radiusValue * radiusValue * heightValue / 3.0;
                // Converts back from unit index 3 to the answer spinner's unit; answerValue keeps
                // this displayed number for copying.
                answerValue = UnitConverter.convertVolume(volumeValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                return;
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    heightValue = UnitConverter.parseInput(context, heightInput);
                    heightValue = UnitConverter.convertLength(heightValue, heightUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                try {
                    // Floating-point division by zero yields infinity rather than throwing, so a
                    // zero height is turned into an ArithmeticException by hand to report it on
                    // the height field. Example: V about 37.70 and h = 4 give r = sqrt(113.1 /
                    // 12.566) = sqrt(9) = 3.
                    if (heightValue == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // r = sqrt(3V / (pi * h))
                    radiusValue = Math.sqrt(volumeValue * 3.0 / (calculator.getPi() * heightValue));
                    answerValue = UnitConverter.convertLength(radiusValue, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // The error is shown on the height field because height is the divisor.
                    showError(context, heightLayout, e.getMessage());
                    return;
                }
                showResult(answerValue);
                return;
            case 2:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    radiusValue = UnitConverter.parseInput(context, radiusInput);
                    radiusValue = UnitConverter.convertLength(radiusValue, radiusUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, radiusLayout, e.getMessage());
                    return;
                }
                try {
                    // Same explicit guard for the radius divisor. Example: V about 37.70 and r = 3
                    // give h = 113.1 / (pi * 9) = 113.1 / 28.27 = 4.
                    if (radiusValue == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // h = 3V / (pi * r^2)
                    heightValue = volumeValue * 3.0 / (calculator.getPi() * radiusValue * radiusValue);
                    answerValue = UnitConverter.convertLength(heightValue, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // The error is shown on the radius field because radius is the divisor.
                    showError(context, radiusLayout, e.getMessage());
                    return;
                }
                showResult(answerValue);
        }
    }

    /**
     * Show the result in the answer TextView.
     * @param answer answer numeric value, which can be null.
     */
    public final void showResult(Double answer) {
        // A non-null answer is formatted with the mode's symbol and the answer spinner's unit
        // text; null, used for cleared or failed states, shows a dash instead.
        if (answer != null) {
            String answerResult = saveFormulaResult(answerSymbol,
                    getSpinnerValue(answerUnitSpinner), answer.doubleValue());
            answerText.setText(Html.fromHtml(answerResult)); // Apply HTML tags

            // Hide keyboard and collapse app bar
            hideKeyboard(context, heightInput);
            ((FormulaActivity) context).appBar.setExpanded(false);
            // A successful result removes any error left by an earlier failed attempt.
            clearErrors();

        } else
            answerText.setText("-");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all three inputs, so the edited field is found by comparing the
        // Editable instance with each input's own.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            } else if (s == radiusInput.getEditableText())
                radiusLayout.requestFocus();
            else if (s == heightInput.getEditableText())
                heightLayout.requestFocus();

            clearErrors();

            // Emptying any field invalidates a shown answer; the dash check skips resetting an
            // answer that is already cleared.
            if (!answerText.getText().toString().isEmpty()
                    && !answerText.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            // At or above the maximum length the edited field shows error message 2 while its text
            // is kept.
            if (s == volumeInput.getEditableText())
                volumeLayout.setError(getErrorMessage(2));
            else if (s == radiusInput.getEditableText())
                radiusLayout.setError(getErrorMessage(2));
            else if (s == heightInput.getEditableText())
                heightLayout.setError(getErrorMessage(2));
        } else {
            // Any other length clears errors on all three layouts, not only the edited one.
            clearErrors();
        }
    }

    /**
     * Clear errors and error enabled flag of all TIL's.
     */
    public final void clearErrors() {
        // Both the message and the enabled flag are reset on every layout, so no field keeps an
        // error after this call.
        volumeLayout.setError(null);
        radiusLayout.setError(null);
        heightLayout.setError(null);

        volumeLayout.setErrorEnabled(false);
        radiusLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    /**
     * Show the error determined by input parameter in the Text Input Layout.
     * @param context Context instance.
     * @param inputLayout The TIL that will display the error.
     * @param exceptionMsg The error message to display.
     */
    public final void showError(Context context, TextInputLayout inputLayout, String exceptionMsg) {
        // Shows the message on the given layout, focuses it and opens the keyboard for correction,
        // and blanks the answer so no earlier result stays next to the error.
        inputLayout.setError(exceptionMsg);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

    @Override
    public void onIndexSelected(int index) {
        // Mode is switched first, then applyMode and clearInputs run in the order applyMode's
        // contract asks for.
        mode = index;
        applyMode();
        clearInputs();
    }

    @Override
    public void onClick(View view) {
        AnimatorListenerAdapter listenerAdapter;
        View viewAnimated;

        // Each button first plays its press animation and its action runs in onAnimationEnd, so
        // calculating, copying or opening the mode list happens only after the animation finishes.
        switch (view.getId()) {
            case R.id.btn_calc:
                viewAnimated = calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                viewAnimated = copyButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the last answerValue, which clearInputs and an emptied field
                        // reset to 0.0.
                        copyResultIfValid(context, answerText, answerValue);
                    }
                };
                break;
            case R.id.imb_equation:
                viewAnimated = equationButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        ArrayList<Tag> images = new ArrayList<>();

                        Resources res = context.getResources();
                        // One Tag per mode, image with label, in mode order, so an entry's
                        // position in the list equals the mode it shows.
                        for (int i = 0; i < modeImages.length; i++) {
                            images.add(new Tag(modeImages[i], res.getString(modeLabels[i])));
                        }
                        listener.onItemsChanged(images);
                    }
                };
                break;
            default:
                // Clicks from any other view are ignored, so press is never reached with an unset
                // adapter.
                return;
        }
        ViewEffects.press(viewAnimated, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE, which applyMode gives to the last visible field, triggers a calculation;
        // returning false for other actions keeps their default handling, such as NEXT moving
        // focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change recomputes only when isAllButOneFilled reports true for the three inputs;
        // otherwise the answer is blanked rather than left in a unit it was not computed for.
        if (isAllButOneFilled(new EditText[]{radiusInput, heightInput, volumeInput}))
            calculate();
        else showResult(null);
    }
}
