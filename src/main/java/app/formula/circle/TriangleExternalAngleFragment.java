/*
 * Runs a three-mode calculator screen for a triangle's exterior-angle relation. In each mode one
 * of the three angles is the unknown: its input row is hidden, and the other two inputs are read,
 * converted and combined. The host activity must be both an ItemsCallback and a FormulaActivity.
 * Lifecycle callbacks bind views, labels and listeners, and onActivityCreated builds the
 * ExteriorAngleCalculator, then applies the current mode and clears the form; onIndexSelected
 * repeats that same update-then-reset pair for each new mode. The calc button, the keyboard's done
 * action and any spinner change all lead to calculate, whose paths end in showResult or showError,
 * sharing answerView, answerValue and the error state of the three input layouts.
 */
package app.formula.circle;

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
import app.geometry.solver.ExteriorAngleCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, text changes and spinner selections. Each
 * callback tells its source apart by view id, or by comparing the Editable with each input's text.
 */
public class TriangleExternalAngleFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Created in onActivityCreated. calculate calls it in modes 0 and 1, and in mode 2 uses it
     * only for the error text.
     */
    public ExteriorAngleCalculator calculator;

    /**
     * The attached host cast to ItemsCallback; it receives the equation list built in onClick.
     */
    public ItemsCallback listener;
    public Context hostContext;
    public SpinnerAdapter unitsAdapter;

    /**
     * Selects the unknown: 0 hides row 1, 1 hides row 2 and 2 hides row 3. It is also the index
     * into the four arrays below, and any other value matches no case in updateForMode or
     * calculate.
     */
    public int mode = 0;
    /**
     * Equation images in mode order; onClick pairs each one with the angle name at the same index
     * to build the equation list.
     */
    public final int[] equationImageIds = {
            R.drawable.img_f1d_calc_triangle_external_angle_alpha,
            R.drawable.img_f1d_calc_triangle_external_angle_beta,
            R.drawable.img_f1d_calc_triangle_external_angle_gamma
    };
    public final int[] angleNameIds = {
            R.string.var_angle_alpha,
            R.string.var_angle_beta,
            R.string.var_angle_gamma
    };
    public final int[] angleSymbolIds = {
            R.string.var_angle_symbol_alpha,
            R.string.var_angle_symbol_beta,
            R.string.var_angle_symbol_gama
    };
    /**
     * Unit array for each angle; all three name the same array, so every spinner offers the same
     * choices.
     */
    public final int[] unitsIds = {
            R.array.units_angle,
            R.array.units_angle,
            R.array.units_angle
    };

    /**
     * Angle values held in the common unit (spinner index 1) after conversion; resetFields sets
     * them to zero.
     */
    public Double angle1Value;
    public Double angle2Value;
    public Double angle3Value;
    /**
     * Last answer after conversion to the answer spinner's unit; the copy button passes it to
     * copyResultIfValid.
     */
    public Double answerValue;

    /**
     * Symbol of the current unknown, set by updateForMode and used as the label in showResult.
     */
    public String answerSymbol;

    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextInputLayout angle1InputLayout, angle2InputLayout, angle3InputLayout;
    public TextInputEditText angle1Input, angle2Input, angle3Input;
    public LinearLayout angle1Row, angle2Row, angle3Row;
    public TextView unknownLabel, angle1Label, angle2Label, angle3Label, answerView;
    public Spinner angle1Spinner, angle2Spinner, angle3Spinner, answerSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the erase action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_f1d_triangle_external_angle, container, false);

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerView = v.findViewById(R.id.txv_answer);
        angle1Label = v.findViewById(R.id.txv_angle_1);
        angle2Label = v.findViewById(R.id.txv_angle_2);
        angle3Label = v.findViewById(R.id.txv_angle_3);
        angle1Row = v.findViewById(R.id.lnl_angle_1);
        angle2Row = v.findViewById(R.id.lnl_angle_2);
        angle3Row = v.findViewById(R.id.lnl_angle_3);
        angle1Input = v.findViewById(R.id.tie_angle_1);
        angle2Input = v.findViewById(R.id.tie_angle_2);
        angle3Input = v.findViewById(R.id.tie_angle_3);
        angle1InputLayout = v.findViewById(R.id.til_angle_1);
        angle2InputLayout = v.findViewById(R.id.til_angle_2);
        angle3InputLayout = v.findViewById(R.id.til_angle_3);
        angle1Spinner = v.findViewById(R.id.spn_angle_1);
        angle2Spinner = v.findViewById(R.id.spn_angle_2);
        angle3Spinner = v.findViewById(R.id.spn_angle_3);
        answerSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_triangle_external_angle));
        ((FormulaActivity)hostContext).headerImage.setImageResource(R.drawable.img_f1d_triangle_external_angle_by_angle_alpha);

        // hostContext is already set here because onAttach runs earlier.
        calculator = new ExteriorAngleCalculator(hostContext);

        // updateForMode runs before resetFields so that this mode's rows are shown and the answer
        // spinner has its adapter before resetFields sets selections and requests focus.
        updateForMode();
        resetFields();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as hostContext and later cast to FormulaActivity. A host without
        // ItemsCallback fails here, and one that is not a FormulaActivity fails at the first cast.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The erase item clears inputs, selections and the answer; other items return false so the
        // host can handle them.
        if (menuItem.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels, hints and unit spinners are set once per row here; a mode change only alters
        // which rows are visible.
        ViewUtils.setText(getResources(), angleSymbolIds[0], angle1Label);
        ViewUtils.setText(getResources(), angleSymbolIds[1], angle2Label);
        ViewUtils.setText(getResources(), angleSymbolIds[2], angle3Label);

        ViewUtils.setHint(getResources(), angleNameIds[0], angle1InputLayout);
        ViewUtils.setHint(getResources(), angleNameIds[1], angle2InputLayout);
        ViewUtils.setHint(getResources(), angleNameIds[2], angle3InputLayout);

        // Each input spinner gets its own adapter instance, so the three selections stay
        // independent.
        angle1Spinner.setAdapter(createUnitAdapter(unitsIds[0]));
        angle2Spinner.setAdapter(createUnitAdapter(unitsIds[1]));
        angle3Spinner.setAdapter(createUnitAdapter(unitsIds[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        angle1Input.setOnEditorActionListener(this);
        angle2Input.setOnEditorActionListener(this);
        angle3Input.setOnEditorActionListener(this);

        // One watcher serves all three inputs; afterTextChanged finds the changed input by
        // comparing Editables.
        angle1Input.addTextChangedListener(this);
        angle2Input.addTextChangedListener(this);
        angle3Input.addTextChangedListener(this);

        angle1Spinner.setOnItemSelectedListener(this);
        angle2Spinner.setOnItemSelectedListener(this);
        angle3Spinner.setOnItemSelectedListener(this);
        // The answer spinner shares this listener, so picking another output unit recomputes the
        // result as well.
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onIndexSelected(int index) {
        // The index is stored unchecked; updateForMode and resetFields then rebuild the form for
        // it.
        this.mode = index;

        updateForMode();
        resetFields();
    }

    /**
     * Each case hides the unknown's row and sets its name, symbol and unit adapter. It gives the
     * hidden input no IME action, the first visible input NEXT and the last one DONE, so pressing
     * done on the last field reaches onEditorAction and calculates. For example, mode 1 shows rows
     * 1 and 3, so angle1 gets NEXT and angle3 gets DONE.
     */
    public final void updateForMode() {
        Resources resources = hostContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(equationImageIds[0]);
                unknownLabel.setText(resources.getString(angleNameIds[0]));
                answerSymbol = resources.getString(angleSymbolIds[0]);
                unitsAdapter = createUnitAdapter(unitsIds[0]);

                angle1Row.setVisibility(View.GONE);
                angle2Row.setVisibility(View.VISIBLE);
                angle3Row.setVisibility(View.VISIBLE);

                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Focus goes to the first visible input of this mode.
                angle2Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(equationImageIds[1]);
                unknownLabel.setText(resources.getString(angleNameIds[1]));
                answerSymbol = resources.getString(angleSymbolIds[1]);
                unitsAdapter = createUnitAdapter(unitsIds[1]);

                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.GONE);
                angle3Row.setVisibility(View.VISIBLE);

                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                angle1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(equationImageIds[2]);
                unknownLabel.setText(resources.getString(angleNameIds[2]));
                answerSymbol = resources.getString(angleSymbolIds[2]);
                unitsAdapter = createUnitAdapter(unitsIds[2]);

                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.VISIBLE);
                angle3Row.setVisibility(View.GONE);

                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                angle1Input.requestFocus();
                break;
        }

        // The answer spinner gets a new adapter on each mode change; both callers then run
        // resetFields, which selects its first entry.
        answerSpinner.setAdapter(unitsAdapter);
        // Animates the equation button after its image has changed.
        ViewEffects.spin(equationButton, null);
    }

    @Override
    public void onClick(View v) {
        // Each action runs from the end listener of the press animation, so the work starts only
        // after that animation finishes.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources res = hostContext.getResources();

                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per mode, pairing image and angle name, in the same order
                        // as the mode indexes.
                        for (int i = 0; i < equationImageIds.length; i++) {
                            Tag tag = new Tag(equationImageIds[i], res.getString(angleNameIds[i]));
                            items.add(tag);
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
                        // answerValue is read when the animation ends, not at the moment of the
                        // click.
                        copyResultIfValid(hostContext, answerView, answerValue);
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
        // Only DONE triggers a calculation; other actions return false so the default handling,
        // such as moving to the next field, still happens.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Emptying a field clears all errors and, when a result is shown, resets answerValue to
        // zero and the display to a dash, so no stale result sits next to the changed input.
        if (editable.length() <= 0) {
            // Identity comparison with each input's Editable finds which field was emptied.
            if (editable == angle1Input.getEditableText()) {
                angle1InputLayout.requestFocus();
            } else if (editable == angle2Input.getEditableText()) {
                angle2InputLayout.requestFocus();
            } else if (editable == angle3Input.getEditableText()) {
                angle3InputLayout.requestFocus();
            }

            clearErrors();

            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answerValue = 0.0d;
                showResult(null);
            }
        } else if (editable.length() >= getTieMaxLength()) {
            if (editable == angle1Input.getEditableText()) {
                angle1InputLayout.setError(getErrorMessage(2));
            } else if (editable == angle2Input.getEditableText()) {
                angle2InputLayout.setError(getErrorMessage(2));
            } else if (editable == angle3Input.getEditableText()) {
                angle3InputLayout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Recomputes on any spinner change when the inherited check passes for the three inputs;
        // otherwise the answer is blanked.
        if (isAllButOneFilled(new EditText[] {angle2Input, angle3Input, angle1Input})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Inputs are converted to the unit at index 1 before calculating, and the answer back from it.
    public final void calculate() {
        // Each case parses and converts its two visible inputs in order, stopping at the first
        // failure and flagging only that input's layout. A failure in the combining step flags
        // both layouts. Values stay in the common unit until the final conversion to the answer
        // spinner's unit.
        switch (mode) {
            case 0:
                try {
                    angle2Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle2Input),
                            angle2Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    // showError also blanks the answer, so an earlier result is not left on
                    // screen.
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    return;
                }

                try {
                    angle3Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle3Input),
                            angle3Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle3InputLayout, e.getMessage());
                    return;
                }

                try {
                    // angle3 is passed first and the other known angle second; mode 1 uses the
                    // same order.
                    angle1Value = calculator.getExteriorAngleDifference(angle3Value, angle2Value);

                    answerValue = UnitConverter.convertAngle(
                            angle1Value,
                            1,
                            answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // This error cannot be pinned to one input, so both visible layouts get the
                    // message.
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    showError(hostContext, angle3InputLayout, e.getMessage());
                    return;
                }

                showResult(answerValue);
                return;

            case 1:
                try {
                    angle1Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle1Input),
                            angle1Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    return;
                }

                try {
                    angle3Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle3Input),
                            angle3Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle3InputLayout, e.getMessage());
                    return;
                }

                try {
                    // Same call as mode 0, with angle1 in place of angle2 as the second argument.
                    angle2Value = calculator.getExteriorAngleDifference(angle3Value, angle1Value);

                    answerValue = UnitConverter.convertAngle(
                            angle2Value,
                            1,
                            answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // As in mode 0, a failure here is shown on both inputs that fed the
                    // calculation.
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    showError(hostContext, angle3InputLayout, e.getMessage());
                    return;
                }

                showResult(answerValue);
                return;

            case 2:
                try {
                    angle1Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle1Input),
                            angle1Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    // Parsing and conversion follow the same pattern as in modes 0 and 1, here for
                    // rows 1 and 2.
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    return;
                }

                try {
                    angle2Value = UnitConverter.convertAngle(
                            UnitConverter.parseInput(hostContext, angle2Input),
                            angle2Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    return;
                }

                try {
                    double alpha = angle1Value;
                    double beta = angle2Value;
                    // The two interior angles must leave room for a third one
                    if (Math.PI - alpha - beta <= 0.0) {
                        // Thrown inside the try so that the catch below reports it on both inputs,
                        // like an error from the calculator.
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_external));
                    }
                    // The exterior angle equals the sum of the two remote interior angles
                    angle3Value = alpha + beta;

                    // Example in the common unit: alpha 0.5 and beta 1.0 pass the check, since PI
                    // minus 1.5 is about 1.64, and give 1.5 before conversion; alpha 2.0 and beta
                    // 1.5 leave about -0.36 and raise the error.
                    answerValue = UnitConverter.convertAngle(
                            angle3Value,
                            1,
                            answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // Both inputs are flagged because the check involves their sum.
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    return;
                }

                showResult(answerValue);
        }
    }

    /**
     * A null result shows a dash. A value is formatted with the current answer symbol and the
     * answer spinner's unit text; then the keyboard is hidden, the app bar collapsed and errors
     * cleared. answerValue is not changed here, so callers set it before calling.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerView.setText(Html.fromHtml(
                    saveFormulaResult(
                            answerSymbol,
                            getSpinnerValue(answerSpinner),
                            result)));
            hideKeyboard(hostContext, angle3Input);
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Zeroes the stored values, resets every spinner to its first unit, empties the inputs and
     * shows a dash. Setting the text notifies the watcher, which moves focus between layouts, so
     * the final switch decides where focus ends: on the first visible input of the mode.
     */
    public final void resetFields() {
        angle1Value = angle2Value = angle3Value = answerValue = 0.0d;

        angle1Spinner.setSelection(0);
        angle2Spinner.setSelection(0);
        angle3Spinner.setSelection(0);
        answerSpinner.setSelection(0);

        angle1Input.setText("");
        angle2Input.setText("");
        angle3Input.setText("");

        showResult(null);
        clearErrors();

        switch (mode) {
            case 0:
                angle2Input.requestFocus();
                break;

            // Any unexpected mode falls through to focusing angle1.
            default:
            case 1:
            case 2:
                angle1Input.requestFocus();
                break;
        }
    }

    /**
     * Clears the message text and then disables the error state on each of the three layouts.
     */
    public final void clearErrors() {
        angle1InputLayout.setError(null);
        angle2InputLayout.setError(null);
        angle3InputLayout.setError(null);

        angle1InputLayout.setErrorEnabled(false);
        angle2InputLayout.setErrorEnabled(false);
        angle3InputLayout.setErrorEnabled(false);
    }

    /**
     * Sets the message, moves focus and opens the keyboard on the failing layout, then blanks the
     * answer through showResult(null). When two layouts are flagged one after the other, focus
     * ends on the second.
     */
    public final void showError(Context context, TextInputLayout layout, String error) {
        layout.setError(error);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

}
