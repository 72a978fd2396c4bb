/*
 * Solves a right-triangle sine relation for one of three quantities: angle alpha, side a or the
 * hypotenuse, chosen by the mode field. The host must implement ItemsCallback and is cast to
 * FormulaActivity. The lifecycle order matters: onAttach stores the context, onCreateView and
 * onViewCreated find and wire the widgets, and onActivityCreated builds the SineCalculator before
 * running updateForMode and resetFields, which use all of these. The mode-indexed constant arrays
 * drive the layout, the equation list sent to the host and the answer units, and onIndexSelected
 * switches the mode. calculate converts the inputs to internal units, solves, converts the result
 * to the answer spinner's unit and passes it to showResult, while showError and clearErrors manage
 * the field errors.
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
import app.geometry.solver.SineCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Sine Calculator
 */
public class SineFragment extends CalculatorFragment
        implements View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher,
        AdapterView.OnItemSelectedListener,
        IndexCallback
{

    // data
    public Context context;
    /**
     * Created in onActivityCreated and used by calculate in modes 0 and 2, and for the error text
     * in mode 1, so it must exist before any calculation runs.
     */
    public SineCalculator calculator;
    /**
     * The attached host, cast in onAttach; it receives the list of equation tags when the equation
     * button's press animation ends.
     */
    public ItemsCallback listener;
    /**
     * Units for the answer spinner, rebuilt by updateForMode from the unit array of the current
     * mode's unknown.
     */
    public SpinnerAdapter unitsAdapter;

    // model
    public int mode = 0;

    // variables
    public Double angleValue;
    /**
     * Lengths held after conversion to length unit index 3: length1 is side a and length2 is the
     * hypotenuse, matching the row labels set in onViewCreated.
     */
    public Double length1Value;
    public Double length2Value;
    /**
     * The result in the answer spinner's unit, which the copy button passes on; it is reset to 0.0
     * when a field is emptied or the fields are reset.
     */
    public Double answerValue;

    // ui
    public TextView unknownLabel;
    public TextView answerView;
    public TextView angle1Label;
    public TextView length1Label;
    public TextView length2Label;

    public LinearLayout angleRow;
    public LinearLayout length1Row;
    public LinearLayout length2Row;

    public TextInputEditText angleInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;

    public TextInputLayout angleLayout;
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;

    public Spinner angleSpinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public Button calcButton;

    // constants
    public final int[] imageIds =
            {
                    R.drawable.img_f1d_calc_trigonometry_sine_by_side_angle,
                    R.drawable.img_f1d_calc_trigonometry_sine_by_side_a,
                    R.drawable.img_f1d_calc_trigonometry_sine_by_side_c,
            };
    /**
     * labelIds, symbolIds and unitArrayIds run parallel to imageIds: entry i describes the
     * quantity that mode i solves for, so mode 0 solves the angle, mode 1 side a and mode 2 the
     * hypotenuse.
     */
    public final int[] labelIds =
            {
                    R.string.var_angle_alpha,
                    R.string.var_length_side_a,
                    R.string.var_length_hypotenuse,
            };
    public final int[] symbolIds =
            {
                    R.string.var_angle_symbol_alpha,
                    R.string.var_length_symbol_a_small,
                    R.string.var_length_symbol_c_small,
            };
    public final int[] unitArrayIds =
            {
                    R.array.units_angle,
                    R.array.units_length,
                    R.array.units_length,
            };

    /**
     * Symbol of the current unknown, set by updateForMode and passed to saveFormulaResult whenever
     * a result is shown.
     */
    public String unitSymbol;

    /**
     * Runs once the view and widgets exist, so the host, cast to FormulaActivity, can get its
     * toolbar title and header image set here.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // setup view
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_trigonometry_sine));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_trigonometry_sine);

        // data
        calculator = new SineCalculator(context);

        // updateForMode must come first, because it attaches the answer spinner's adapter, and
        // resetFields then selects a position in that spinner based on the mode.
        updateForMode();
        resetFields();
    }

    @Override
    public void onAttach(Context _context)
    {
        super.onAttach(_context);

        if (_context instanceof ItemsCallback)
        {
            listener = (ItemsCallback) _context;
            // context is assigned only on this branch, so every later use of it relies on the host
            // having passed the ItemsCallback check.
            context = _context;
        }
        else
        {
            // A host that does not implement ItemsCallback aborts the attach, so after a
            // successful attach both listener and context are set.
            throw new RuntimeException(_context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, Android does not call the fragment's options menu callbacks, and the erase
        // action would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds the formula menu, whose erase action clears everything through resetFields.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only looks up the widgets; their texts, adapters and listeners are attached in
        // onViewCreated, after this view is returned.
        View view = inflater.inflate(R.layout.fragment_f1d_trigonometry_sine, container, false);

        // find widgets
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        angle1Label = view.findViewById(R.id.txv_angle_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);

        angleRow = view.findViewById(R.id.lnl_angle_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);

        angleInput = view.findViewById(R.id.tie_angle_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);

        angleLayout = view.findViewById(R.id.til_angle_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);

        angleSpinner = view.findViewById(R.id.spn_angle_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_erase:
                resetFields();
                return true;
        }

        // Items other than erase return false, leaving them to other handlers.
        return false;
    }

    /**
     * Labels and hints come from entries 0 to 2 of the parallel arrays. This fixes the angle row
     * to alpha, length row 1 to side a and length row 2 to the hypotenuse, whatever the mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // set texts
        ViewUtils.setText(getResources(), symbolIds[0], angle1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);

        // set hints
        ViewUtils.setHint(getResources(), labelIds[0], angleLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
        ViewUtils.setHint(getResources(), labelIds[2], length2Layout);

        // setup spinners
        // angle spinners
        angleSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // length spinners
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // setup listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // text input
        angleInput.setOnEditorActionListener(this);
        // One listener object serves all three inputs; afterTextChanged tells them apart by
        // comparing the Editable instances.
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // text watchers
        angleInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        // spinners
        angleSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner gets its adapter later, in updateForMode; a selection in any of the
        // four spinners goes through onItemSelected, which may recalculate.
        answerSpinner.setOnItemSelectedListener(this);

        // setup buttons
        calcButton.setOnClickListener(this);
    }

    /**
     * Handles three cases after each edit. An emptied field gets focus, errors are cleared and a
     * shown answer is replaced by the placeholder. A field whose length reaches getTieMaxLength
     * gets error message 2 on its own layout. Any other length clears the errors.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.length() <= 0)
        {
            // focus the emptied field
            if (s == angleInput.getEditableText())
            {
                angleLayout.requestFocus();
            }
            else if (s == length1Input.getEditableText())
            {
                length1Layout.requestFocus();
            }
            else if (s == length2Input.getEditableText())
            {
                length2Layout.requestFocus();
            }

            clearErrors();

            // The stored value and the displayed answer are reset together, so neither keeps a
            // result from input that is now incomplete.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-"))
            {
                answerValue = 0.0;
                showResult(null);
            }
        }
        else if (s.length() >= getTieMaxLength())
        {
            TextInputLayout til = null;

            if (s == angleInput.getEditableText())
            {
                til = angleLayout;
            }
            else if (s == length1Input.getEditableText())
            {
                til = length1Layout;
            }
            else if (s == length2Input.getEditableText())
            {
                til = length2Layout;
            }
            else
            {
                // An Editable that belongs to none of the three inputs leaves the errors as they
                // are.
                return;
            }

            til.setError(getErrorMessage(2));
        }
        else
        {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Expects 0, 1 or 2: for any other index, updateForMode matches no branch and calculate
     * returns without doing anything.
     */
    @Override
    public void onIndexSelected(int index)
    {
        mode = index;

        // update view for new mode
        updateForMode();

        // erase values
        resetFields();
    }

    @Override
    public void onClick(View v)
    {
        // Each button's action runs in onAnimationEnd of the listener handed to ViewEffects.press, not at
        // the click itself.
        switch (v.getId())
        {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // show geometry items
                        Resources resources = context.getResources();
                        // Builds one Tag per mode, in mode order, pairing each equation image with
                        // the label of the quantity that mode solves.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++)
                        {
                            items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(items);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // Copies the result as it is expressed in the answer spinner's unit.
                        copyResultIfValid(context, answerView, answerValue);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the Done action calculates. updateForMode gives Done to the last visible input of
        // each mode, so finishing that field solves the triangle.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            calculate();
            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // A unit change recalculates only when isAllButOneFilled accepts the three inputs;
        // otherwise the answer reverts to the placeholder.
        if (isAllButOneFilled(new EditText[]{angleInput, length1Input, length2Input}))
        {
            calculate();
        }
        else
        {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Each mode reads its two visible inputs, converts lengths to unit index 3 and angles to unit
     * index 1, solves, and converts the result into the answer spinner's unit. Any failure stops
     * the method after showError marks the field concerned, which also resets the answer to the
     * placeholder.
     */
    public final void calculate()
    {
        switch (mode)
        {
            case 0:
                // get values
                try
                {
                    // Parse or conversion failures that arrive as NumberFormatException or
                    // NullPointerException are reported on the field being read, with the
                    // exception's message as the error text.
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                try
                {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                // calculate
                try
                {
                    // The hypotenuse goes first and side a second. The angle returned is in angle
                    // unit index 1 and is converted into the selected answer unit.
                    angleValue = calculator.getAngleFromSine(length2Value, length1Value);
                    answerValue = UnitConverter.convertAngle(angleValue, 1, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException e)
                {
                    // Arithmetic errors from the calculator are shown on the hypotenuse field, and
                    // argument errors on the side a field.
                    showError(context, length2Layout, e.getMessage());
                    return;
                }
                catch (IllegalArgumentException e)
                {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                // show result
                showResult(answerValue);
                break;
            case 1:
                // get values
                try
                {
                    angleValue = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                try
                {
                    length2Value = UnitConverter.parseInput(context, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, length2Layout, e.getMessage());
                    return;
                }

                // calculate
                try
                {
                    // Solved inline rather than by the calculator: side a equals sin(alpha) times
                    // the hypotenuse, with the angle at unit index 1 passed straight to Math.sin,
                    // which works in radians. For example, 0.5236 (π/6) and a hypotenuse of 10
                    // give 0.5 × 10 = 5.0 before conversion to the answer unit.
                    double hypotenuse = length2Value;
                    double angle = angleValue;

                    // angle must not exceed 90 degrees
                    if (angle > Math.PI / 2)
                    {
                        // Angles above π/2 are rejected with the calculator's error_angle_90 text,
                        // which the catch below shows on the angle field.
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_90));
                    }

                    length1Value = Math.sin(angle) * hypotenuse;
                    answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (IllegalArgumentException e)
                {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                // show result
                showResult(answerValue);
                break;
            case 2:
                // get values
                try
                {
                    angleValue = UnitConverter.parseInput(context, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleSpinner.getSelectedItemPosition(), 1);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                try
                {
                    length1Value = UnitConverter.parseInput(context, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    showError(context, length1Layout, e.getMessage());
                    return;
                }

                // calculate
                try
                {
                    // Side a is passed first, then the angle. Both arithmetic and argument errors
                    // are shown on the angle field, not on the side a field.
                    length2Value = calculator.getSideFromSine(length1Value, angleValue);
                    answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException | IllegalArgumentException e)
                {
                    showError(context, angleLayout, e.getMessage());
                    return;
                }

                // show result
                showResult(answerValue);
                break;
            default:
                return;
        }
    }

    public final void updateForMode()
    {
        // local data
        Resources resources = context.getResources();

        // update view for new mode
        int index = 0;

        // index takes the value of mode (0, 1 or 2) and picks each parallel array's entry for the
        // unknown. The unknown's input row is hidden and the two known rows are shown.
        switch (mode)
        {
            case 0:
                equationButton.setImageResource(imageIds[index]);

                unknownLabel.setText(resources.getString(labelIds[index]));
                unitSymbol = resources.getString(symbolIds[index]);
                unitsAdapter = createUnitAdapter(unitArrayIds[index]);

                angleRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                // The IME options chain Next to Done across the visible inputs and give the hidden
                // one None, so pressing Done on the last field reaches onEditorAction and
                // calculates.
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1:
                index++;
                equationButton.setImageResource(imageIds[index]);

                unknownLabel.setText(resources.getString(labelIds[index]));
                unitSymbol = resources.getString(symbolIds[index]);
                unitsAdapter = createUnitAdapter(unitArrayIds[index]);

                angleRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                angleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.requestFocus();
                break;
            case 2:
                index += 2;
                equationButton.setImageResource(imageIds[index]);

                unknownLabel.setText(resources.getString(labelIds[index]));
                unitSymbol = resources.getString(symbolIds[index]);
                unitsAdapter = createUnitAdapter(unitArrayIds[index]);

                angleRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                angleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.requestFocus();
                break;
        }

        // Set after the switch so the answer spinner lists units for the current unknown; a mode
        // outside 0 to 2 keeps the previous adapter.
        answerSpinner.setAdapter(unitsAdapter);

        // Animates the equation button so the mode change is visible.
        ViewEffects.spin(equationButton, null);
    }

    public final void resetFields()
    {
        // reset variables
        angleValue = length1Value = length2Value = answerValue = 0.0d;

        // reset spinners
        angleSpinner.setSelection(0);
        // Length spinners start at position 3, the same index calculate uses for lengths
        // internally.
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        // reset answer spinner
        if (mode == 0)
        {
            // The answer is an angle only in mode 0, so it starts at angle position 0; in the
            // other modes it is a length and starts at position 3.
            answerSpinner.setSelection(0);
        }
        else
        {
            answerSpinner.setSelection(3);
        }

        // reset text input texts
        angleInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        // Setting empty texts above also runs afterTextChanged for each input; these calls then
        // leave the placeholder answer and no errors in any case.
        showResult(null);
        clearErrors();
        // Focus goes to the first visible input: side a in mode 0, and the angle in the other
        // modes.
        if (mode == 0)
        {
            length1Input.requestFocus();
        }
        else
        {
            angleInput.requestFocus();
        }
    }

    /**
     * Clears the message and turns off error mode on all three layouts, including the one hidden
     * by the current mode.
     */
    public final void clearErrors()
    {
        // angle
        angleLayout.setError(null);
        angleLayout.setErrorEnabled(false);
        // length 1
        length1Layout.setError(null);
        length1Layout.setErrorEnabled(false);
        // length 2
        length2Layout.setError(null);
        length2Layout.setErrorEnabled(false);
    }

    public final void showError(Context context, TextInputLayout textInputLayout, String message)
    {
        // show warning
        textInputLayout.setError(message);

        // focus in required field
        textInputLayout.requestFocus();
        // The context parameter serves only to open the keyboard; focus moves to the layout of the
        // rejected field.
        showKeyboard(context, textInputLayout);

        // Any earlier answer is replaced by the placeholder, so a failed attempt never leaves an
        // old result on screen.
        showResult(null);
    }

    public final void showResult(Double value)
    {
        if (value != null)
        {
            // The unit text shown is the answer spinner's current selection, so it matches the
            // unit that calculate converted the value into.
            String unitSelected = getSpinnerValue(answerSpinner);
            String text = saveFormulaResult(unitSymbol, unitSelected, value);
            // The text built by saveFormulaResult from the unknown's symbol, the unit and the
            // value is rendered as HTML.
            answerView.setText(Html.fromHtml(text));

            // hide keyboard
            hideKeyboard(context, length2Input);

            // collapse header
            ((FormulaActivity) context).appBar.setExpanded(false);

            // A successful result also hides the keyboard, using length2Input whatever the mode,
            // collapses the host's app bar and clears errors left from earlier attempts.
            clearErrors();
        }
        else
        {
            // A null value shows the placeholder "-", the same text that afterTextChanged checks
            // before resetting the answer.
            answerView.setText("-");
        }
    }
}
