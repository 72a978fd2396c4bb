/*
 * Computes a regular polygon's area from its side length and side count (mode 0), or its side
 * length from its area and side count (mode 1), inside a formula screen hosted by FormulaActivity.
 * Android calls onAttach, onCreateView, onViewCreated and onActivityCreated in that order: views
 * are bound before configureMode and clearFields touch them. A calculation starts from the calc
 * button after its press animation, from the keyboard Done action, or from a unit change. Inputs
 * are converted to the unit at spinner index 3, the formula is applied, and the result is
 * converted to the answer spinner's unit and shown. The mode, the parsed values and unknownSymbol
 * are fragment fields that these handlers share.
 */
package app.formula.triangle;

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

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.units.UnitConverter;
import app.geometry.formulas.TriangleCalc;
import app.model.Tag;
import util.ViewUtils;
import util.ViewEffects;

public class PolygonAreaBySideFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Host activity callback, set in onAttach; the equation button passes it the list of formula
     * images.
     */
    public ItemsCallback formulaListener;
    /**
     * Host activity saved in onAttach; it is also cast to FormulaActivity for the toolbar, header
     * image and app bar, so the host must be that class too.
     */
    public Context activityContext;
    /**
     * Created in onActivityCreated; used here only to look up error message strings.
     */
    public TriangleCalc calcHelper;

    /**
     * Unit list for the answer spinner, rebuilt by configureMode from the row of the current
     * unknown.
     */
    public SpinnerAdapter unitAdapter;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerText;
    public TextView area1Label;
    public TextView length1Label;
    public TextView value1Label;
    public LinearLayout areaRow;
    public LinearLayout lengthRow;
    public LinearLayout valueRow;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputEditText valueInput;
    public TextInputLayout areaLayout;
    public TextInputLayout lengthLayout;
    public TextInputLayout valueLayout;
    public Spinner areaSpinner;
    public Spinner lengthSpinner;
    public Spinner valueSpinner;
    public Spinner answerSpinner;
    public Button calcButton;

    /**
     * Index of the unknown: 0 finds the area, 1 finds the side length; onIndexSelected changes it.
     */
    public int mode = 0;
    /**
     * Area, length and side count are held in the unit at index 3 after conversion; resultValue is
     * in the answer spinner's unit and is what the copy button copies.
     */
    public Double areaValue, lengthValue, sidesValue, resultValue;
    /**
     * Symbol of the unknown, set by configureMode and put in front of the formatted result by
     * showResult.
     */
    public String unknownSymbol;

    /**
     * Formula image per mode, so only two entries; the equation button builds one tag per entry.
     */
    public final int[] modeImg = {
            R.drawable.img_f2d_calc_polygon_area_by_side_a,
            R.drawable.img_f2d_calc_polygon_area_by_side_l
    };
    /**
     * The next three arrays are indexed by input row: 0 area, 1 side length, 2 side count, which
     * is a plain number.
     */
    public final int[] modeText = {
            R.string.var_area,
            R.string.var_length_side,
            R.string.var_dimensionless_number_of_side
    };
    public final int[] modeVars = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_l_big,
            R.string.var_dimensionless_symbol_n_small
    };
    /**
     * The side count row reuses the length units, so its spinner holds length units.
     */
    public final int[] modeUnits = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };

    /**
     * Runs after the views are bound, so configureMode and clearFields can safely set up the first
     * mode's rows and empty the inputs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CollapsingToolbarLayout toolbarLayout =
                ((FormulaActivity) activityContext).collapsingToolbar;
        String polygonRegular =
                getContext().getString(R.string.geometry_polygon_regular);
        toolbarLayout.setTitle(polygonRegular);

        ((FormulaActivity) activityContext).headerImage
                .setImageResource(R.drawable.img_f2d_polygon_area_by_side_a);

        // Needs the attached context, which is why it is built here and not at field
        // initialisation.
        calcHelper = new TriangleCalc(activityContext);

        configureMode();
        clearFields();
    }

    /**
     * Rejects any host that does not implement ItemsCallback by throwing a RuntimeException, so
     * the fragment cannot be attached without a receiver for formula choices.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            activityContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the erase action handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate
                (R.layout.fragment_f2d_polygon_area_by_side, container, false);

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerText = v.findViewById(R.id.txv_answer);
        area1Label = v.findViewById(R.id.txv_area_1);
        length1Label = v.findViewById(R.id.txv_length_1);
        value1Label = v.findViewById(R.id.txv_value_1);
        areaRow = v.findViewById(R.id.lnl_area_1);
        lengthRow = v.findViewById(R.id.lnl_length_1);
        valueRow = v.findViewById(R.id.lnl_value_1);
        areaInput = v.findViewById(R.id.tie_area_1);
        lengthInput = v.findViewById(R.id.tie_length_1);
        valueInput = v.findViewById(R.id.tie_value_1);
        areaLayout = v.findViewById(R.id.til_area_1);
        lengthLayout = v.findViewById(R.id.til_length_1);
        valueLayout = v.findViewById(R.id.til_value_1);
        areaSpinner = v.findViewById(R.id.spn_area_1);
        lengthSpinner = v.findViewById(R.id.spn_length_1);
        valueSpinner = v.findViewById(R.id.spn_value_1);
        answerSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    /**
     * Labels, hints and unit lists are filled for all three rows; configureMode later hides the
     * row of the unknown.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ViewUtils.setText(getContext(), modeVars[0], area1Label);
        ViewUtils.setText(getContext(), modeVars[1], length1Label);
        ViewUtils.setText(getContext(), modeVars[2], value1Label);
        ViewUtils.setHint(getContext(), modeText[0], areaLayout);
        ViewUtils.setHint(getContext(), modeText[1], lengthLayout);
        ViewUtils.setHint(getContext(), modeText[2], valueLayout);

        areaSpinner.setAdapter(createUnitAdapter(modeUnits[0]));
        lengthSpinner.setAdapter(createUnitAdapter(modeUnits[1]));
        valueSpinner.setAdapter(createUnitAdapter(modeUnits[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        valueInput.setOnEditorActionListener(this);
        // The same TextWatcher serves all three inputs; afterTextChanged tells them apart by their
        // Editable.
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        valueInput.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        valueSpinner.setOnItemSelectedListener(this);
        // The answer spinner shares the listener, so changing the output unit also recalculates.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled here; returning false lets other handlers see any other
        // item.
        switch (item.getItemId()) {
            case R.id.action_erase:
                clearFields();
                return true;
            default:
                return false;
        }
    }

    /**
     * Called when another formula is chosen; switching the unknown rebuilds the layout and empties
     * every input so values from the previous mode are not reused.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        configureMode();
        clearFields();
    }

    /**
     * Parses and converts each visible input in turn, and each failure shows its message on that
     * input's layout and breaks out of the switch, so later steps do not run. A
     * NumberFormatException or NullPointerException from parsing or conversion takes that path.
     * Modes other than 0 and 1 do nothing.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    lengthValue = UnitConverter.parseInput(activityContext, lengthInput);
                    // Converts from the selected input unit to index 3, the index clearFields
                    // selects by default.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(activityContext, lengthLayout, e.getMessage());
                    break;
                }

                try {
                    // The side count is a plain number, so it is parsed but not converted.
                    sidesValue = UnitConverter.parseInput(activityContext, valueInput);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(activityContext, valueLayout, e.getMessage());
                    break;
                }

                try {
                    double length = lengthValue;
                    double sides = sidesValue;
                    // A polygon has at least three sides. Dividing a double by zero does not
                    // throw in Java, so zero and the other counts below three are rejected by
                    // hand to reach the error path below.
                    if (sides < 3.0) {
                        // Zero gives the division-by-zero message; any other count below three,
                        // negatives included, gives the unsuited value message.
                        throw new ArithmeticException(calcHelper.getString(sides == 0.0 ? R.string.error_div_0 : R.string.error_unsuited_value));
                    }
                    // Regular polygon area: n * l^2 / (4 * tan(180 deg / n))
                    areaValue = sides * length * length / (Math.tan(Math.toRadians(180.0 / sides)) * 4.0);
                    // Example: side 2 and count 4 give tan(45 deg) = 1, so area = 4 * 2 * 2 / (1 *
                    // 4) = 4 before conversion to the answer unit.
                    resultValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // Arithmetic errors are always shown on the side count field, since the count
                    // is the input checked here.
                    showInputError(activityContext, valueLayout, e.getMessage());
                    break;
                }

                showResult(resultValue);
                break;
            case 1:
                try {
                    areaValue = UnitConverter.parseInput(activityContext, areaInput);
                    // The area arrives in the selected area unit and is converted to area index 3
                    // so it pairs with a length at length index 3.
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(activityContext, areaLayout, e.getMessage());
                    break;
                }

                try {
                    sidesValue = UnitConverter.parseInput(activityContext, valueInput);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(activityContext, valueLayout, e.getMessage());
                    break;
                }

                try {
                    double area = areaValue;
                    double sides = sidesValue;
                    // Same three-side check as mode 0, with the same two messages.
                    if (sides < 3.0) {
                        throw new ArithmeticException(calcHelper.getString(sides == 0.0 ? R.string.error_div_0 : R.string.error_unsuited_value));
                    }
                    // Side length from area: sqrt(4 * A * tan(180 deg / n) / n)
                    lengthValue = Math.sqrt(Math.tan(Math.toRadians(180.0 / sides)) * (area * 4.0) / sides);
                    // Example: area 4 and count 4 give sqrt(1 * 16 / 4) = 2, the inverse of the
                    // mode 0 example.
                    resultValue = UnitConverter.convertLength(lengthValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(activityContext, valueLayout, e.getMessage());
                    break;
                }

                showResult(resultValue);
        }
    }

    /**
     * Shows the image, label and symbol of the current unknown, hides its input row and gives the
     * answer spinner the units of the unknown, area units in mode 0 and length units in mode 1.
     * Keyboard actions are chained so the first visible input offers Next and the side count
     * offers Done, which onEditorAction turns into a calculation. The hidden row gets no action.
     */
    public final void configureMode() {
        Resources resources = activityContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(modeImg[0]);
                unknownLabel.setText(resources.getString(modeText[0]));
                unknownSymbol = resources.getString(modeVars[0]);
                unitAdapter = createUnitAdapter(modeUnits[0]);
                areaRow.setVisibility(View.GONE);
                lengthRow.setVisibility(View.VISIBLE);
                valueRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                valueInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(modeImg[1]);
                unknownLabel.setText(resources.getString(modeText[1]));
                unknownSymbol = resources.getString(modeVars[1]);
                unitAdapter = createUnitAdapter(modeUnits[1]);
                areaRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.GONE);
                valueRow.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                valueInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
        }
        // Setting a new adapter changes the answer unit list; clearFields then resets its
        // selection to index 3.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_equation:
                // The work runs in onAnimationEnd, so it starts only after the press animation
                // finishes.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // One tag per formula image, labelled with its unknown variable
                        Resources resources = activityContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Loops over modeImg, so only the first two text entries become tags; the
                        // side count text is never used as a tag.
                        for (int i = 0; i < modeImg.length; i++) {
                            tags.add(new Tag(modeImg[i], resources.getString(modeText[i])));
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

                        // resultValue is zeroed when an input is emptied, so copyResultIfValid is
                        // not handed a stale result from before the edit.
                        copyResultIfValid(activityContext, answerText, resultValue);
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
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done triggers a calculation; Next returns false so the keyboard still moves focus
        // to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A unit change recalculates only when isAllButOneFilled accepts the three inputs, and
        // otherwise blanks the answer to "-".
        if (isAllButOneFilled(new EditText[] {areaInput, lengthInput, valueInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying an input focuses its layout, clears every error and blanks any shown result,
        // since that result no longer matches the inputs.
        if (s.length() <= 0) {
            if (s == areaInput.getEditableText()) {
                areaLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthLayout.requestFocus();
            } else if (s == valueInput.getEditableText()) {
                valueLayout.requestFocus();
            }
            clearErrors();
            // The "-" check skips the reset when the answer is already blank.
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                resultValue = 0.0d;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == areaInput.getEditableText()) {
                areaLayout.setError(getErrorMessage(2));
            } else if (s == lengthInput.getEditableText()) {
                lengthLayout.setError(getErrorMessage(2));
            } else if (s == valueInput.getEditableText()) {
                valueLayout.setError(getErrorMessage(2));
            }
        } else {
            // Any length between empty and the maximum clears all errors, including ones left by a
            // failed calculation.
            clearErrors();
        }
    }

    /**
     * Resets every value to zero and every unit spinner to index 3, the unit the formulas work in.
     * Emptying the inputs also runs afterTextChanged for each, which clears errors again. Focus
     * then goes to the first visible input of the current mode.
     */
    public final void clearFields() {
        areaValue = lengthValue = sidesValue = resultValue = 0.0d;
        areaSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        valueSpinner.setSelection(3);
        answerSpinner.setSelection(3);
        areaInput.setText("");
        lengthInput.setText("");
        valueInput.setText("");
        showResult(null);
        clearErrors();
        if (mode == 0) {
            lengthInput.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }

    /**
     * Setting the error to null and also disabling it removes both the message and the space the
     * layout reserves for it.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        lengthLayout.setError(null);
        valueLayout.setError(null);
        areaLayout.setErrorEnabled(false);
        lengthLayout.setErrorEnabled(false);
        valueLayout.setErrorEnabled(false);
    }

    /**
     * A non-null value is formatted with the unknown's symbol and the answer unit, rendered as
     * HTML, and the keyboard is hidden and the app bar collapsed to reveal it. Null shows "-" and
     * leaves resultValue as it is.
     */
    public final void showResult(Double value) {
        if (value != null) {
            String result = saveFormulaResult(unknownSymbol,
                    getSpinnerValue(answerSpinner),
                    value);
            answerText.setText(Html.fromHtml(result));
            hideKeyboard(activityContext, lengthInput);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * Besides marking the field, focusing it and raising the keyboard, the answer is blanked so an
     * earlier result is not shown next to invalid input.
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String msg) {
        inputLayout.setError(msg);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }
}
