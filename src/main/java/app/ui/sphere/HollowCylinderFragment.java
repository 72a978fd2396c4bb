/*
 * Computes one unknown of a hollow cylinder (volume, bigger radius, smaller radius or height) from
 * the other three, choosing the formula by the variant index. The setup runs in this order:
 * onAttach stores the host context and listener, onCreateView binds the widgets, onViewCreated
 * sets row symbols, hints, unit adapters and listeners, and onActivityCreated builds the
 * calculator and then runs applyVariant and resetInputs, which need those widgets to exist. The
 * variant field decides which input row is hidden, which units the answer spinner offers and which
 * branch calculate runs. Every input is converted to the unit at spinner index 3, computed there,
 * and converted back to the answer spinner's unit for display.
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
import app.geometry.solid.SegmentVolumeFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Fragment subclass to calculate the desired hollow cylinder attribute.
 */
public class HollowCylinderFragment extends CalculatorFragment
implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The context that this fragment is currently in.
     * It is the local parent activity that it is using.
     */
    public Context context;
    /**
     * An instance of {@link ItemsCallback} to provide a statement when items on this fragment changed.
     */
    public ItemsCallback formulaListener;
    /**
     * The {@link SegmentVolumeFormulas} object to calculate all desired depending of variants.
     */
    public SegmentVolumeFormulas calculator;
    /**
     * The {@link ImageButton} objects used to list the calculation formulas and to copy the answer.
     */
    public ImageButton equationButton, copyButton;
    /**
     * The {@link TextView} object for use to show the name of the unknown attribute.
     */
    public TextView unknownLabel;
    /**
     * The {@link TextView} object for use to show the answer value after calculation.
     */
    public TextView answerText;
    /**
     * The {@link TextView} objects for use to show the symbols of the inputs.
     */
    public TextView volume1Text, length1Text, length2Text, length3Text;
    /**
     * The {@link LinearLayout} objects for use to hide or show the inputs.
     */
    public LinearLayout volumeRow, length1Row, length2Row, length3Row;
    /**
     * The {@link TextInputEditText} objects for use to type the numeric inputs:
     * the bigger radius, the smaller radius, the height and the volume.
     */
    public TextInputEditText length1Input, length2Input, length3Input, volumeInput;
    /**
     * The {@link TextInputLayout} objects that wrap the numeric inputs and show their hints and errors.
     */
    public TextInputLayout length1Layout, length2Layout, length3Layout, volumeLayout;
    /**
     * Unit pickers for each input row and for the answer; calculate reads their selected positions
     * as conversion source or target indexes.
     */
    public Spinner length1Spinner, length2Spinner, length3Spinner, volumeSpinner, answerSpinner;
    /**
     * Adapter of the unit type of the current unknown, rebuilt by applyVariant and given to
     * answerSpinner.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Runs calculate, but only after its press animation ends (see onClick).
     */
    public Button  calcButton;
    /**
     * The input values and the calculated result.
     */
    public Double
            smallerRadius, biggerRadius
            , volumeValue
            , heightValue, resultValue;
    /**
     * The symbol of the unknown attribute, set in {@link #applyVariant()}.
     */
    public String unitSymbol;
    /**
     * Sets the toolbar title and header image, creates the calculator
     * and prepares the current variant.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity casts below assume the host is a FormulaActivity; onAttach checks only for
        // ItemsCallback.
        super.onActivityCreated(savedInstanceState);
        final String hollowCylinder = getResources().getString(R.string.geometry_cylinder_hollow);
        ((FormulaActivity) context).collapsingToolbar.setTitle(hollowCylinder);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_cylinder_hollow_volume_by_radius_v);
        // The calculator needs the context stored by onAttach, which runs before this method.
        calculator = new SegmentVolumeFormulas(context);
        // applyVariant must run before resetInputs, because it replaces the answer spinner's
        // adapter; resetInputs then selects position 3 on the new adapter.
        applyVariant();
        resetInputs();
    }

    /**
     * Index 0 to 3 into the four variant arrays below, changed only by onIndexSelected. A value
     * outside that range matches no case in applyVariant or calculate, so neither changes
     * anything.
     */
    public int variant = 0;

    /**
     * Four parallel arrays indexed by variant, where entry i describes the unknown of variant i.
     * onViewCreated also uses them by row: index 0 labels the volume row and 1, 2 and 3 label the
     * length1, length2 and length3 rows. onClick pairs images with labels by the same index, so
     * all four arrays must keep the same order and length.
     */
    public final int [] variantImages = {
            R.drawable.img_f3d_calc_cylinder_hollow_volume_by_radius_v
            , R.drawable.img_f3d_calc_cylinder_hollow_volume_by_radius_rl
            , R.drawable.img_f3d_calc_cylinder_hollow_volume_by_radius_rs
            , R.drawable.img_f3d_calc_cylinder_hollow_volume_by_radius_h},

    variantLabels= {
            R.string.var_volume
            , R.string.var_length_radius_bigger
            , R.string.var_length_radius_smaller
            , R.string.var_length_height},

    variantSymbols = {
            R.string.var_volume_symbol_v_big
            , R.string.var_length_symbol_r_big
            , R.string.var_length_symbol_r_small
            , R.string.var_length_symbol_h_small},

    variantUnits = {
            R.array.units_volume
            , R.array.units_length
            , R.array.units_length
            , R.array.units_length
    };

    /**
     * Apply the selected variant of the calculation.<br>
     * Here, the equation image, the unknown label, the answer units
     * and the visible inputs are settled for each case.
     */
    public final void applyVariant() {
        // Each case follows the same pattern: show the unknown's equation image, label and symbol,
        // build the answer units, and hide the row of the unknown while the other three rows stay
        // visible.
        final Resources resources = context.getResources();
        switch (variant) {
            case 0:
                equationButton.setImageResource(variantImages[0]);
                unknownLabel.setText(resources.getString(variantLabels[0]));
                unitSymbol = resources.getString(variantSymbols[0]);
                unitAdapter = createUnitAdapter(variantUnits[0]);

                // Variant 0 solves for volume, so the volume row is hidden and the three length
                // rows are the inputs.
                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);

                // The hidden field gets IME_ACTION_NONE, the middle visible fields get NEXT, and
                // the last visible field gets DONE, so that onEditorAction calculates only from
                // the final input.
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Variant 0 starts typing at the bigger radius, because the volume field is
                // hidden.
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(variantImages[1]);
                unknownLabel.setText(resources.getString(variantLabels[1]));
                unitSymbol = resources.getString(variantSymbols[1]);
                unitAdapter = createUnitAdapter(variantUnits[1]);

                // Variant 1 solves for the bigger radius, so its row (length1) is hidden and the
                // volume row is shown.
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(variantImages[2]);
                unknownLabel.setText(resources.getString(variantLabels[2]));
                unitSymbol = resources.getString(variantSymbols[2]);
                unitAdapter = createUnitAdapter(variantUnits[2]);

                // Variant 2 solves for the smaller radius, so the length2 row is hidden.
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(variantImages[3]);
                unknownLabel.setText(resources.getString(variantLabels[3]));
                unitSymbol = resources.getString(variantSymbols[3]);
                unitAdapter = createUnitAdapter(variantUnits[3]);

                // Variant 3 solves for the height, so the length3 row is hidden.
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With length3 hidden, length2 is the last visible field and takes DONE in place
                // of length3.
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }
        // Giving the answer spinner a new adapter drops its earlier selection; resetInputs, called
        // after this method in both callers, selects position 3 again.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Shows the result when the calculation is completed without a detected error on
     * the inputs fields, or "-" when there is no result.
     *
     * @param result            The calculated result provided from some formulas.
     */
    public final void showResult(Double result) {
        // A null result means no answer, and only that case writes the dash. A non-null value is
        // formatted with the unknown's symbol and the selected answer unit by saveFormulaResult,
        // and the text is read as HTML.
        if (result != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(unitSymbol
                    , getSpinnerValue(answerSpinner)
                    , result.doubleValue())));

            // The keyboard is dismissed through length3Input whatever field had focus; the app bar
            // then collapses so the answer is in view.
            hideKeyboard(context, length3Input);

            ((FormulaActivity) context).appBar.setExpanded(false);

            // A successful result removes any error left on the four layouts.
            clearErrors();
        } else {
            // The dash is the placeholder that afterTextChanged tests for before it clears a shown
            // answer.
            answerText.setText("-");
        }
    }

    /**
     * Shows error on a layout ({@link TextInputLayout} widget)
     * when exception is catch on calculation flow.<br>
     * The input with error may request focus for fix the error.
     *
     * @param errorContext      The current context when error occurs
     * @param txtiLayout        The {@link TextInputLayout} when you want to focus to fix it.
     * @param message           The error message {@link String}.
     */
    public final void showError(
            Context errorContext
            , TextInputLayout txtiLayout
            , String message) {
        // The error goes on the layout named by the caller, which also takes focus and opens the
        // keyboard so the user can correct that field.
        txtiLayout.setError(message);
        txtiLayout.requestFocus();
        showKeyboard(errorContext, txtiLayout);
        // Clearing the answer here keeps a stale result from staying on screen next to an error.
        showResult(null);
    }

    /**
     * Calculate the desired hollow cylinder attribute
     * depending of the variant you selected.<br>
     * Each failing input or calculation shows its error on the matching layout.
     */
    public final void calculate() {
        // Each case parses the three visible inputs in screen order and converts each to the unit
        // at index 3. The first failure shows its message on that field's layout and breaks out of
        // the switch, so the fields assigned before it keep their new values and the later ones
        // keep their old values.
        switch (variant) {
            case 0:
                try {
                    // parseInput reads the field's text; the catch below handles a
                    // NumberFormatException or NullPointerException from parsing or conversion.
                    biggerRadius = UnitConverter.parseInput(context, length1Input);
                    biggerRadius = UnitConverter.convertLength(biggerRadius, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                try {
                    smallerRadius = UnitConverter.parseInput(context, length2Input);
                    smallerRadius = UnitConverter.convertLength(smallerRadius, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    break;
                }
                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length3Layout, e.getMessage());
                    break;
                }
                try {
                    // The Double fields are unboxed into locals here; all three were assigned
                    // above, because any failure would have left the switch.
                    final double outer = biggerRadius, inner = smallerRadius, height = heightValue;
                    // V = pi * h * (R^2 - r^2)
                    final double radiusDifference = outer * outer - inner * inner;
                    // If the smaller radius exceeds the bigger one the difference is negative. For
                    // example R=2 and r=3 give 4-9=-5, which is rejected and shown on the
                    // bigger-radius layout.
                    if (radiusDifference < 0.0) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                    }
                    // Worked example: R=3, r=2 and h=5 give 9-4=5, so the volume is pi*5*5 =
                    // 25*pi, about 78.54 in the base volume unit.
                    volumeValue = calculator.getPi() * height * radiusDifference;
                    // Converts from volume index 3 to the answer spinner's unit, so the answer
                    // spinner must hold the volume units, as applyVariant sets for variant 0.
                    resultValue = UnitConverter.convertVolume(volumeValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                // Reached only when every step succeeded, so resultValue here holds this run's
                // value.
                showResult(resultValue);
                break;
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                try {
                    smallerRadius = UnitConverter.parseInput(context, length2Input);
                    smallerRadius = UnitConverter.convertLength(smallerRadius, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    break;
                }
                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length3Layout, e.getMessage());
                    break;
                }
                try {
                    final double volume = volumeValue, inner = smallerRadius, height = heightValue;
                    // A zero height would make V/(pi*h) divide by zero, so it is rejected first
                    // and the message is shown on the height layout.
                    if (height == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // R = sqrt(V / (pi * h) + r^2)
                    biggerRadius = Math.sqrt(volume / (calculator.getPi() * height) + inner * inner);
                    // The result is converted from length index 3 to the answer unit, which is a
                    // length unit for variants 1 to 3.
                    resultValue = UnitConverter.convertLength(biggerRadius, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, length3Layout, e.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
            case 2:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                try {
                    biggerRadius = UnitConverter.parseInput(context, length1Input);
                    biggerRadius = UnitConverter.convertLength(biggerRadius, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length3Layout, e.getMessage());
                    break;
                }
                try {
                    // The computation is left to the calculator: an ArithmeticException from it is
                    // shown on the height layout, and an IllegalArgumentException on the volume
                    // layout.
                    smallerRadius = calculator.computeSegmentRadius(volumeValue, biggerRadius, heightValue);
                    resultValue = UnitConverter.convertLength(smallerRadius, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, length3Layout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
            case 3:
                try {
                    volumeValue = UnitConverter.parseInput(context, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeLayout, e.getMessage());
                    break;
                }
                try {
                    biggerRadius = UnitConverter.parseInput(context, length1Input);
                    biggerRadius = UnitConverter.convertLength(biggerRadius, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                try {
                    smallerRadius = UnitConverter.parseInput(context, length2Input);
                    smallerRadius = UnitConverter.convertLength(smallerRadius, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, length2Layout, e.getMessage());
                    break;
                }
                try {
                    // Both exception kinds from the calculator's height computation are shown on
                    // the bigger-radius layout.
                    heightValue = calculator.computeSegmentHeight(volumeValue, biggerRadius, smallerRadius);
                    resultValue = UnitConverter.convertLength(heightValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException | IllegalArgumentException e) {
                    showError(context, length1Layout, e.getMessage());
                    break;
                }
                showResult(resultValue);
                break;
        }
    }

    /**
     * Clear all error messages from all layouts.
     */
    public final void clearErrors() {
        // Clears every layout, not only the one in error; afterTextChanged calls this on each
        // ordinary edit, so any error disappears as soon as any field changes.
        volumeLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        length3Layout.setError(null);

        // Turning error display off as well as clearing the text removes the layout's error area.
        volumeLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
        length3Layout.setErrorEnabled(false);
    }

    /**
     * Clear all calculated values from this formula and the inputs from the user.<br>
     * Leave the cursor on {@link #length1Input} (variant = 0) or {@link #volumeInput} (variant > 0)
     * for a new calculation about the same hollow cylinder case.
     */
    public final void resetInputs() {
        // All five values are reset to zero instead of null, so later unboxing of these fields
        // does not fail after a reset.
        volumeValue = biggerRadius = smallerRadius = heightValue = resultValue = 0d;

        // Position 3 is the same index calculate converts through, so after a reset each input is
        // already in that unit.
        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        length3Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText("") fires afterTextChanged with an empty text, which moves focus to that
        // field's layout and clears errors. That is why the final focus request comes last in this
        // method.
        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");

        // Writes the dash placeholder; clearErrors follows to remove any error set before the
        // reset.
        showResult(null);

        clearErrors();

        ((variant == 0) ? length1Input : volumeInput).requestFocus();
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement ItemsCallback, or this throws before the context is stored;
        // onClick later sends the equation list to that listener.
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the erase action in
        // onOptionsItemSelected would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_f3d_cylinder_hollow_volume_by_radius, container, false);

        // The bindings below must finish before onViewCreated and onActivityCreated, which use
        // every one of these fields.
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownLabel = rootView.findViewById(R.id.txv_unknown);

        answerText = rootView.findViewById(R.id.txv_answer);

        volume1Text = rootView.findViewById(R.id.txv_volume_1);
        length1Text = rootView.findViewById(R.id.txv_length_1);

        length2Text = rootView.findViewById(R.id.txv_length_2);
        length3Text = rootView.findViewById(R.id.txv_length_3);

        volumeRow = rootView.findViewById(R.id.lnl_volume_1);
        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);
        length3Row = rootView.findViewById(R.id.lnl_length_3);

        volumeInput = rootView.findViewById(R.id.tie_volume_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        length3Input = rootView.findViewById(R.id.tie_length_3);

        volumeLayout = rootView.findViewById(R.id.til_volume_1);
        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);
        length3Layout = rootView.findViewById(R.id.til_length_3);

        volumeSpinner = rootView.findViewById(R.id.spn_volume_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        length3Spinner = rootView.findViewById(R.id.spn_length_3);
        answerSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled here; any other item returns false so other handlers
        // can process it.
        switch (item.getItemId()) {
            case R.id.action_erase:
                resetInputs();
                return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows get fixed symbols and hints by index, whatever the variant; the variant only
        // changes which row is hidden.
        volume1Text.setText(getResources().getString(variantSymbols[0]));
        length1Text.setText(getResources().getString(variantSymbols[1]));
        length2Text.setText(getResources().getString(variantSymbols[2]));
        length3Text.setText(getResources().getString(variantSymbols[3]));

        volumeLayout.setHint(getResources().getString(variantLabels[0]));
        length1Layout.setHint(getResources().getString(variantLabels[1]));
        length2Layout.setHint(getResources().getString(variantLabels[2]));
        length3Layout.setHint(getResources().getString(variantLabels[3]));

        // Each input row gets its own adapter: volume units for the volume row and length units
        // for the three length rows.
        volumeSpinner.setAdapter(createUnitAdapter(variantUnits[0]));
        length1Spinner.setAdapter(createUnitAdapter(variantUnits[1]));
        length2Spinner.setAdapter(createUnitAdapter(variantUnits[2]));
        length3Spinner.setAdapter(createUnitAdapter(variantUnits[3]));

        // This fragment is the single listener for every widget, and each callback tells the
        // sources apart by view id or by the editable they own.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);

        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);

        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        length3Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field takes focus on its layout, clears all errors and, if an answer other
        // than the dash is shown, resets resultValue and the answer. That way the copy action
        // cannot copy a result whose inputs have changed.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1Layout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2Layout.requestFocus();
            } else if (s == length3Input.getEditableText()) {
                length3Layout.requestFocus();
            }

            clearErrors();

            if (!(answerText.getText().toString().isEmpty() || answerText.getText().equals("-"))) {
                resultValue = 0d;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText()) {
                volumeLayout.setError(getErrorMessage(2));
            } else if (s == length1Input.getEditableText()) {
                length1Layout.setError(getErrorMessage(2));
            } else if (s == length2Input.getEditableText()) {
                length2Layout.setError(getErrorMessage(2));
            } else if (s == length3Input.getEditableText()) {
                length3Layout.setError(getErrorMessage(2));
            } else {
                return;
            }

        } else {
            // Any other length clears all errors, including ones set by showError during the last
            // calculation.
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onIndexSelected(int index) {
        // The variant is set before applyVariant and resetInputs, since both read it to pick the
        // hidden row and the field that takes focus.
        variant = index;

        applyVariant();
        resetInputs();
    }

    @Override
    public void onClick(View v) {
        // Every action waits for its button's press animation to end. An unknown view id returns
        // at once without an animation.
        switch (v.getId()) {
            default:
                return;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Context context = HollowCylinderFragment.this.context;
                        final Resources resources = context.getResources();

                        // One Tag per variant pairs image i with label i, so the listener gets the
                        // four formulas in variant order.
                        final ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < variantImages.length; i++) {
                            tags.add(new Tag(variantImages[i], resources.getString(variantLabels[i])));
                        }

                        formulaListener.onItemsChanged(tags);
                    }
                });

                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // resultValue is read when the animation ends, not when the click happens,
                        // so a reset in between changes what is passed.
                        copyResultIfValid(context, answerText, resultValue);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Calculates only after the press animation finishes, so the button
                        // feedback is shown before the result updates.
                        calculate();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // DONE is set only on the last visible field by applyVariant, so finishing that field
        // calculates. NEXT returns false so the system moves focus to the next field, and any
        // other action is left unhandled.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
            default:
                return false;
            case EditorInfo.IME_ACTION_NEXT:
                return false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changing any unit spinner, including the answer's, recalculates at once when
        // isAllButOneFilled approves the four inputs; otherwise the answer goes back to the dash.
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, length3Input, volumeInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
