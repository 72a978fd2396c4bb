/*
 * Solves the elliptic cone volume relation V = π·a·b·h/3 for whichever of volume, semi-axis a,
 * semi-axis b or height is unknown, using the other three and a unit spinner beside every field.
 * The integer mode (0 to 3) indexes four parallel resource arrays and decides which input row is
 * hidden, which unit list the answer spinner uses and which branch calculate() runs. The lifecycle
 * methods bind the views and register this fragment as the click, editor, text and spinner
 * listener. onActivityCreated then builds the PyramidFormulas helper and calls configureMode()
 * before reset(). Inputs are converted to unit position 3 before the formula is applied, and the
 * result is converted from position 3 into the answer spinner's unit before showResult() displays
 * it.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.PyramidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class ConeEllipticVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Index of the unknown: 0 volume, 1 semi-axis a, 2 semi-axis b, 3 height. It picks the entry
     * in each array below and the branch in configureMode() and calculate(). A value outside 0..3
     * matches no case in either switch.
     */
    public int mode = 0;
    /**
     * Working values, held in the unit at spinner position 3, which reset() sets to 0.0. answer
     * instead holds the unknown after conversion into the answer spinner's unit, and it is what
     * the copy button passes on.
     */
    public Double volume, semiAxisA, semiAxisB, height, answer;
    /**
     * Symbol of the current unknown, set by configureMode() and handed to saveFormulaResult()
     * whenever a result is shown.
     */
    public String unitSymbol;
    /**
     * Supplies pi and the division-by-zero message; it is created in onActivityCreated, so
     * calculate() cannot run before that point.
     */
    public PyramidFormulas calculator;
    /**
     * Unit adapter built for the current unknown and installed on answerSpinner, so the result
     * unit list follows the mode.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Host activity, set in onAttach; it receives the equation list built when the equation button
     * is pressed.
     */
    public ItemsCallback listener;
    /**
     * Attaching context, later cast to FormulaActivity to reach its toolbar, header image and app
     * bar.
     */
    public Context activityContext;

    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unknownLabel, answerView,
            volumeLabel, semiAxisALabel, semiAxisBLabel, heightLabel;
    public LinearLayout volumeRow, semiAxisARow, semiAxisBRow, heightRow;
    public TextInputEditText volumeInput, semiAxisAInput, semiAxisBInput, heightInput;
    public TextInputLayout volumeLayout, semiAxisALayout, semiAxisBLayout, heightLayout;
    public Spinner volumeSpinner, semiAxisASpinner, semiAxisBSpinner, heightSpinner, answerSpinner;

    /**
     * These four arrays are parallel and indexed by mode: entry 0 belongs to volume, 1 to a, 2 to
     * b and 3 to height. Their lengths must stay equal, because the equation list loop walks
     * imageIds and reads labelIds with the same index.
     */
    public final int[] imageIds = new int[]{
            R.drawable.img_f3d_calc_cone_elliptic_volume_by_semi_axes_v,
            R.drawable.img_f3d_calc_cone_elliptic_volume_by_semi_axes_a,
            R.drawable.img_f3d_calc_cone_elliptic_volume_by_semi_axes_b,
            R.drawable.img_f3d_calc_cone_elliptic_volume_by_semi_axes_h
    };
    public final int[] labelIds = new int[]{
            R.string.var_volume,
            R.string.var_length_semiaxe_a,
            R.string.var_length_semiaxe_b,
            R.string.var_length_height
    };
    public final int[] symbolIds = new int[]{
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small
    };
    /**
     * Volume uses the volume unit list while the three lengths share the length list, so position
     * 3 names a volume unit for V and a length unit for a, b and h.
     */
    public final int[] unitArrayIds = new int[]{
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length
    };

    /* CONFIGURATION */

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback; any other host fails here at attach time with a
        // RuntimeException instead of later, when the equation button is first used.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }

        activityContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu, so onCreateOptionsMenu adds the erase action that
        // onOptionsItemSelected handles.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View holder = inflater.inflate(R.layout.fragment_f3d_cone_elliptic_volume_by_semi_axes, container, false);

        // Only looks views up; labels, hints, adapters and listeners are applied in onViewCreated
        // once the inflated view has been returned.
        equationButton = holder.findViewById(R.id.imb_equation);
        copyButton = holder.findViewById(R.id.imb_copy);
        unknownLabel = holder.findViewById(R.id.txv_unknown);
        answerView = holder.findViewById(R.id.txv_answer);

        volumeLabel = holder.findViewById(R.id.txv_volume_1);
        semiAxisALabel = holder.findViewById(R.id.txv_length_1);
        semiAxisBLabel = holder.findViewById(R.id.txv_length_2);
        heightLabel = holder.findViewById(R.id.txv_length_3);

        volumeRow = holder.findViewById(R.id.lnl_volume_1);
        semiAxisARow = holder.findViewById(R.id.lnl_length_1);
        semiAxisBRow = holder.findViewById(R.id.lnl_length_2);
        heightRow = holder.findViewById(R.id.lnl_length_3);

        volumeInput = holder.findViewById(R.id.tie_volume_1);
        semiAxisAInput = holder.findViewById(R.id.tie_length_1);
        semiAxisBInput = holder.findViewById(R.id.tie_length_2);
        heightInput = holder.findViewById(R.id.tie_length_3);

        volumeLayout = holder.findViewById(R.id.til_volume_1);
        semiAxisALayout = holder.findViewById(R.id.til_length_1);
        semiAxisBLayout = holder.findViewById(R.id.til_length_2);
        heightLayout = holder.findViewById(R.id.til_length_3);

        volumeSpinner = holder.findViewById(R.id.spn_volume_1);
        semiAxisASpinner = holder.findViewById(R.id.spn_length_1);
        semiAxisBSpinner = holder.findViewById(R.id.spn_length_2);
        heightSpinner = holder.findViewById(R.id.spn_length_3);
        answerSpinner = holder.findViewById(R.id.spn_answer);

        calcButton = holder.findViewById(R.id.btn_calc);

        return holder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Row labels take the short symbols and the input hints take the full names, both from the
        // same mode-indexed arrays.
        volumeLabel.setText(getResources().getString(symbolIds[0]));
        semiAxisALabel.setText(getResources().getString(symbolIds[1]));
        semiAxisBLabel.setText(getResources().getString(symbolIds[2]));
        heightLabel.setText(getResources().getString(symbolIds[3]));

        volumeLayout.setHint(getResources().getString(labelIds[0]));
        semiAxisALayout.setHint(getResources().getString(labelIds[1]));
        semiAxisBLayout.setHint(getResources().getString(labelIds[2]));
        heightLayout.setHint(getResources().getString(labelIds[3]));

        // Each input spinner gets its own adapter once here; answerSpinner gets its adapter in
        // configureMode() because its list depends on the mode.
        volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        semiAxisASpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        semiAxisBSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        heightSpinner.setAdapter(createUnitAdapter(unitArrayIds[3]));

        // The fragment handles every event itself; onClick tells the buttons apart by view id.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // With the editor listener, the DONE key on the last visible field runs calculate().
        volumeInput.setOnEditorActionListener(this);
        semiAxisAInput.setOnEditorActionListener(this);
        semiAxisBInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);
        // The text watcher does its work only in afterTextChanged; the other two callbacks are
        // empty.
        volumeInput.addTextChangedListener(this);
        semiAxisAInput.addTextChangedListener(this);
        semiAxisBInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);

        // The answer spinner listens as well, so choosing another result unit recomputes the
        // answer.
        volumeSpinner.setOnItemSelectedListener(this);
        semiAxisASpinner.setOnItemSelectedListener(this);
        semiAxisBSpinner.setOnItemSelectedListener(this);
        heightSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host is cast to FormulaActivity to set the toolbar title and header image; a host
        // that implements ItemsCallback but is not a FormulaActivity throws ClassCastException
        // here.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) activityContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_cone_elliptic));
        ((FormulaActivity) activityContext).headerImage.setImageResource(R.drawable.img_f3d_cone_elliptic_volume_by_semi_axes_v);
        // The calculator must exist before any calculate(). configureMode() installs the answer
        // adapter first, so reset() can then put every spinner, including the freshly adapted
        // answer spinner, on position 3.
        calculator = new PyramidFormulas(activityContext);
        configureMode();
        reset();
    }

    /**
     * For the current mode, shows the matching equation image, unknown name and symbol, and hides
     * the unknown's input row. The remaining visible fields get NEXT, NEXT, DONE in screen order,
     * so the keyboard steps through them and the last one triggers calculate() through
     * onEditorAction. For example, mode 3 hides height, so semi-axis b becomes the DONE field.
     */
    public final void configureMode() {
        Resources r = activityContext.getResources();
        switch (mode) {
            case 0: // Solves for V
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(r.getString(labelIds[0]));
                unitSymbol = r.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                volumeRow.setVisibility(View.GONE);
                semiAxisARow.setVisibility(View.VISIBLE);
                semiAxisBRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.VISIBLE);

                // The hidden field gets IME_ACTION_NONE, so it offers no editor action.
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                semiAxisAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Focus goes to the first visible field: semi-axis a here, because the volume row
                // is hidden in this mode.
                semiAxisAInput.requestFocus();
                break;
            case 1: // Solves for a
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(r.getString(labelIds[1]));
                unitSymbol = r.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                volumeRow.setVisibility(View.VISIBLE);
                semiAxisARow.setVisibility(View.GONE);
                semiAxisBRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisAInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                semiAxisBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 2: // Solves for b
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(r.getString(labelIds[2]));
                unitSymbol = r.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);

                volumeRow.setVisibility(View.VISIBLE);
                semiAxisARow.setVisibility(View.VISIBLE);
                semiAxisBRow.setVisibility(View.GONE);
                heightRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisBInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 3: // Solves for h
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(r.getString(labelIds[3]));
                unitSymbol = r.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);

                volumeRow.setVisibility(View.VISIBLE);
                semiAxisARow.setVisibility(View.VISIBLE);
                semiAxisBRow.setVisibility(View.VISIBLE);
                heightRow.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                semiAxisBInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }
        // Runs after the switch, so for a mode outside 0..3 the previously built unitAdapter is
        // installed again.
        answerSpinner.setAdapter(unitAdapter);
        // Plays the ViewEffects spin effect on the equation button, with no end callback.
        ViewEffects.spin(equationButton, null);
    }

    /* INTERACTIONS */

    @Override
    public void onIndexSelected(int option) {
        // Called by the host with the chosen index. configureMode() runs before reset(), so
        // reset's spinner selection applies to the new answer adapter and every input is cleared
        // of values typed for the previous mode.
        mode = option;
        configureMode();
        reset();
    }

    @Override
    public void onClick(final View v) {
        // Every button action is deferred to onAnimationEnd, so it runs only after the press
        // effect has finished.
        switch (v.getId()) {
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies using the field answer, which afterTextChanged and reset() set
                        // back to 0.0 when inputs are cleared.
                        copyResultIfValid(activityContext, answerView, answer);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources r = activityContext.getResources();
                        // Builds one Tag per mode, pairing each equation image with the name of
                        // its unknown, so list index i corresponds to mode i.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], r.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(items);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable es) {
        // Handles three cases: an emptied field, a field at or past getTieMaxLength(), and
        // anything else, which clears the errors. The watcher receives only the Editable, so the
        // field is found by comparing it with each input's getEditableText().
        if (es.length() <= 0) {
            if (es == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            } else if (es == semiAxisAInput.getEditableText()) {
                semiAxisALayout.requestFocus();
            } else if (es == semiAxisBInput.getEditableText()) {
                semiAxisBLayout.requestFocus();
            } else if (es == heightInput.getEditableText()) {
                heightLayout.requestFocus();
            }
            clearErrors();
            // Only when the answer view shows something, answer is zeroed and the "-" placeholder
            // is shown, so emptying an input also removes a result computed from it.
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answer = 0.0;
                showResult(null);
            }
        } else if (es.length() >= getTieMaxLength()) {
            if (es == volumeInput.getEditableText()) {
                volumeLayout.setError(getErrorMessage(2));
            } else if (es == semiAxisAInput.getEditableText()) {
                semiAxisALayout.setError(getErrorMessage(2));
            } else if (es == semiAxisBInput.getEditableText()) {
                semiAxisBLayout.setError(getErrorMessage(2));
            } else if (es == heightInput.getEditableText()) {
                heightLayout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE is handled; returning false for NEXT leaves the system to move focus to the
        // next field.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change on any spinner, the answer spinner included, recomputes when
        // isAllButOneFilled accepts the four inputs, hidden one included; otherwise the "-"
        // placeholder is shown.
        if (isAllButOneFilled(new EditText[]{volumeInput, semiAxisAInput, semiAxisBInput, heightInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /* CALCULATION & RESOLUTION */

    public final void calculate() {
        // Each branch reads its three known inputs in a fixed order, parsing each one and
        // converting it from its own spinner's unit to position 3. The first field that fails gets
        // the error and the method returns without a result, so later fields are not checked. The
        // formula then works in position-3 units and the result is converted from 3 into the
        // answer spinner's unit.
        switch (mode) {
            case 0: // Solves for v
                try {
                    // Parse and conversion failures arrive as NumberFormatException or
                    // NullPointerException, and their message is shown on this field's layout.
                    semiAxisA = UnitConverter.parseInput(activityContext, semiAxisAInput);
                    semiAxisA = UnitConverter.convertLength(semiAxisA,
                            semiAxisASpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisALayout, e.getMessage());
                    return;
                }
                try {
                    semiAxisB = UnitConverter.parseInput(activityContext, semiAxisBInput);
                    semiAxisB = UnitConverter.convertLength(semiAxisB,
                            semiAxisBSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisBLayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.parseInput(activityContext, heightInput);
                    height = UnitConverter.convertLength(height,
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, heightLayout, e.getMessage());
                    return;
                }
                // Example: a = 3, b = 2, h = 5 gives π·3·2·5/3 = 10π ≈ 31.416 cubic units at
                // position 3, before conversion into the answer unit.
                volume = calculator.getPi() * semiAxisA * semiAxisB * height / 3;
                // The assignment inside the call both stores the converted value for the copy
                // button and passes it to showResult().
                showResult(answer = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition()));
                break;
            case 1: // Solves for a
                try {
                    volume = UnitConverter.parseInput(activityContext, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    semiAxisB = UnitConverter.parseInput(activityContext, semiAxisBInput);
                    semiAxisB = UnitConverter.convertLength(semiAxisB,
                            semiAxisBSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisBLayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.parseInput(activityContext, heightInput);
                    height = UnitConverter.convertLength(height,
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, heightLayout, e.getMessage());
                    return;
                }
                try {
                    // Double division by zero does not throw, so it is checked explicitly
                    if (semiAxisB * height == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // Inverse of the volume formula, a = 3V/(π·b·h). Example: V = 10π, b = 2, h =
                    // 5 gives 30π/(10π) = 3.
                    semiAxisA = 3 * volume / (calculator.getPi() * semiAxisB * height);
                    showResult(answer = UnitConverter.convertLength(semiAxisA, 3, answerSpinner.getSelectedItemPosition()));
                } catch (ArithmeticException e) {
                    // A zero product means b or h is zero; b is tested first, so when both are
                    // zero the error lands on b.
                    showError(activityContext, (semiAxisB == 0.0) ? semiAxisBLayout :  heightLayout, e.getMessage());
                }
                break;
            case 2: // Solves for b
                try {
                    volume = UnitConverter.parseInput(activityContext, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    semiAxisA = UnitConverter.parseInput(activityContext, semiAxisAInput);
                    semiAxisA = UnitConverter.convertLength(semiAxisA,
                            semiAxisASpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisALayout, e.getMessage());
                    return;
                }
                try {
                    height = UnitConverter.parseInput(activityContext, heightInput);
                    height = UnitConverter.convertLength(height,
                            heightSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, heightLayout, e.getMessage());
                    return;
                }
                try {
                    // Guards the divisor π·a·h, because a zero a or h would otherwise give an
                    // infinite or NaN result instead of an error.
                    if (semiAxisA * height == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // b = 3V/(π·a·h). Example: V = 10π, a = 3, h = 5 gives 30π/(15π) = 2.
                    semiAxisB = 3 * volume / (calculator.getPi() * semiAxisA * height);
                    showResult(answer = UnitConverter.convertLength(semiAxisB, 3, answerSpinner.getSelectedItemPosition()));
                } catch (ArithmeticException e) {
                    // When both a and h are zero the error is placed on a, since it is tested
                    // first.
                    showError(activityContext, (semiAxisA == 0.0) ? semiAxisALayout : heightLayout,  e.getMessage());
                }
                break;
            case 3: // Solves for h
                try {
                    volume = UnitConverter.parseInput(activityContext, volumeInput);
                    volume = UnitConverter.convertVolume(volume, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    semiAxisA = UnitConverter.parseInput(activityContext, semiAxisAInput);
                    semiAxisA = UnitConverter.convertLength(semiAxisA,
                            semiAxisASpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisALayout, e.getMessage());
                    return;
                }
                try {
                    semiAxisB = UnitConverter.parseInput(activityContext, semiAxisBInput);
                    semiAxisB = UnitConverter.convertLength(semiAxisB,
                            semiAxisBSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(activityContext, semiAxisBLayout, e.getMessage());
                    return;
                }
                try {
                    // Guards the divisor π·a·b in the same way, so a zero semi-axis shows an error
                    // instead of an infinite height.
                    if (semiAxisA * semiAxisB == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // h = 3V/(π·a·b). Example: V = 10π, a = 3, b = 2 gives 30π/(6π) = 5.
                    height = 3 * volume / (calculator.getPi() * semiAxisA * semiAxisB);
                    showResult(answer = UnitConverter.convertLength(height, 3, answerSpinner.getSelectedItemPosition()));
                } catch (ArithmeticException e) {
                    // When both semi-axes are zero the error goes to a, which is tested first.
                    showError(activityContext, (semiAxisA == 0.0) ? semiAxisALayout : semiAxisBLayout, e.getMessage());
                }
                break;
        }
    }

    /**
     * The parameter shadows the field answer. null means there is no result and shows "-". A value
     * is formatted as HTML with the unknown's symbol and the answer spinner's unit text, then the
     * keyboard is hidden, the app bar collapsed and the field errors cleared.
     */
    public final void showResult(Double answer) {
        if (answer != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerSpinner), answer)));
            // heightInput is passed to hideKeyboard whichever field had focus.
            hideKeyboard(activityContext, heightInput);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the erase action is consumed here; returning false for any other item leaves it to
        // other handlers.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }


    /* OTHERS */

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Returns the screen to its empty state: values zeroed, every spinner on position 3 (the same
     * position calculate() converts through), inputs emptied, "-" shown and errors cleared. Focus
     * ends on the first visible input: semi-axis a in mode 0, volume in every other mode.
     */
    public final void reset() {
        volume = semiAxisA = semiAxisB = height = answer = 0.0;
        volumeSpinner.setSelection(3);
        semiAxisASpinner.setSelection(3);
        semiAxisBSpinner.setSelection(3);
        heightSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        // Each setText("") runs afterTextChanged's empty branch, which moves focus through the
        // layouts in turn, so the focus request at the end decides where focus finally rests.
        volumeInput.setText("");
        semiAxisAInput.setText("");
        semiAxisBInput.setText("");
        heightInput.setText("");
        showResult(null);
        clearErrors();
        if (mode == 0) {
            semiAxisAInput.requestFocus();
        } else {
            volumeInput.requestFocus();
        }
    }

    /**
     * Calls setError(null) and setErrorEnabled(false) on every layout, so the error text is
     * cleared and the error area is turned off as well.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        semiAxisALayout.setError(null);
        semiAxisBLayout.setError(null);
        heightLayout.setError(null);
        volumeLayout.setErrorEnabled(false);
        semiAxisALayout.setErrorEnabled(false);
        semiAxisBLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    /**
     * Shows the message on one field, focuses it and opens the keyboard for correction. It also
     * puts "-" in the answer view, so an earlier result does not stay on screen next to the error.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
}
