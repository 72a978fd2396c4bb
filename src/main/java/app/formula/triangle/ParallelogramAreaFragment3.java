/*
 * Works out one of a parallelogram's area, base or height from the other two, in the units the
 * user picks on spinners. The field `mode` (0, 1 or 2) picks the unknown. `updateMode` hides that
 * quantity's input row, sets the answer spinner's unit list and links the visible fields with Next
 * and Done. `calculate` parses the two visible inputs, converts each to unit position 3,
 * multiplies or divides, then converts the answer to the answer spinner's unit before `showResult`
 * draws it. The calc button, the keyboard's Done action and spinner changes start `calculate`;
 * clearing a field drops the shown result. `onAttach` sets `hostContext`, `onCreateView` binds the
 * views, and `onActivityCreated` runs `updateMode` before `reset`.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.EllipseCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Fragment that gets its host as both an ItemsCallback and a FormulaActivity, and gets mode
 * changes back through `onIndexSelected`.
 */
public class ParallelogramAreaFragment3
        extends CalculatorFragment
        implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Set in `onAttach`; used as a Context and also cast to FormulaActivity to reach the toolbar,
     * header image and app bar.
     */
    public Context hostContext;
    /**
     * Created in `onActivityCreated`; in this class it only supplies the divide-by-zero message.
     */
    public EllipseCalc calculator;
    /**
     * Gets the list of mode options built when the equation button is pressed.
     */
    public ItemsCallback listener;

    public ImageButton equationButton;
    public ImageButton copyButton;

    public TextView unknownLabel;
    public TextView answerView;

    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;

    public LinearLayout area1Row;
    public LinearLayout length1Row;
    public LinearLayout length2Row;

    public TextInputEditText areaInput;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;

    public TextInputLayout areaLayout;
    public TextInputLayout length1Layout;
    public TextInputLayout length2Layout;

    public Spinner areaSpinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;

    /**
     * Symbol of the current unknown, passed to `saveFormulaResult` so the result text names the
     * right quantity.
     */
    public String unitSymbol;
    /**
     * Rebuilt on every mode change from the unknown's unit array and set on `answerSpinner`.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * The three measured values hold numbers in the working unit (spinner position 3) after
     * `calculate`; `reset` sets all four to 0.0.
     */
    public Double areaValue;
    public Double length1Value;
    public Double length2Value;
    /**
     * The result in the unit picked on `answerSpinner`, not in the working unit.
     */
    public Double answerValue;

    // Action Button
    public Button calcButton;

    /**
     * 0 means area is unknown, 1 base, 2 height; it indexes `imageIds`, `labelIds`, `symbolIds`
     * and `unitArrayIds`. A value outside 0 to 2 matches no case in `updateMode` or `calculate`,
     * so nothing is computed.
     */
    public int mode = 0;

    // Equation images, one per mode
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_parallelogram_area_by_side_a,
            R.drawable.img_f2d_calc_parallelogram_area_by_side_b,
            R.drawable.img_f2d_calc_parallelogram_area_by_side_h
    };

    // Label (full word)
    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_base,
            R.string.var_length_height
    };

    // Symbol (just letter like "h")
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small
    };

    // Unit arrays
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };

    public ParallelogramAreaFragment3() {
        // Required empty public constructor
    }

    /**
     * Runs after `onCreateView` and `onViewCreated`, so every view field is bound by the time
     * `updateMode` and `reset` touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // hostContext is set in onAttach, so this cast also requires the host to be a
        // FormulaActivity, not only an ItemsCallback.
        FormulaActivity formulaActivity = (FormulaActivity) hostContext;

        // Title
        formulaActivity.collapsingToolbar.setTitle(getContext().getString(R.string.geometry_parallelogram));
        // Shows the same header image in every mode; only the equation button's image changes with
        // the mode.
        formulaActivity.headerImage.setImageResource(R.drawable.img_f2d_parallelogram_area_by_base_a);

        calculator = new EllipseCalc(hostContext);
        // `updateMode` must come first: it gives `answerSpinner` its adapter, which `reset` then
        // moves to position 3.
        updateMode();
        reset();
    }

    /**
     * Each case parses and converts the inputs one at a time. The first failure calls `showError`
     * on that field and breaks out, so later fields are not read and the result shows "-".
     * Example, mode 0: base 4 and height 2.5, both at unit position 3, give area 10, which is then
     * converted to the answer spinner's area unit.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // Parse failures come out as NumberFormatException or NullPointerException;
                    // their message is shown under this field.
                    length1Value = UnitConverter.parseInput(hostContext, length1Input);
                    // Converts from the spinner's selected unit position to position 3, the common
                    // unit that every formula below works in.
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, length1Layout, exception.getMessage());
                    break;
                }

                try {
                    length2Value = UnitConverter.parseInput(hostContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, length2Layout, exception.getMessage());
                    break;
                }

                // Area = base * height
                areaValue = length1Value * length2Value;
                // The area unit list is also converted out of position 3, so input and answer
                // units can differ.
                answerValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            // Mode 1 solves for base from area and height.
            case 1:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, areaLayout, exception.getMessage());
                    break;
                }

                try {
                    length2Value = UnitConverter.parseInput(hostContext, length2Input);
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, length2Layout, exception.getMessage());
                    break;
                }

                try {
                    // Base = area / height
                    if (length2Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // Example: area 12 and height 3 in working units give base 4, which is then
                    // converted to the answer's length unit.
                    length1Value = areaValue / length2Value;
                    answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException exception) {
                    // The error goes on the height field because the bad divisor came from there.
                    showError(hostContext, length2Layout, exception.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
            // Mode 2 solves for height from area and base, mirroring mode 1 with the roles of the
            // two lengths swapped.
            case 2:
                try {
                    areaValue = UnitConverter.parseInput(hostContext, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, areaLayout, exception.getMessage());
                    break;
                }

                try {
                    length1Value = UnitConverter.parseInput(hostContext, length1Input);
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showError(hostContext, length1Layout, exception.getMessage());
                    break;
                }

                try {
                    // Height = area / base
                    if (length1Value == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // Example: area 12 and base 4 give height 3.
                    length2Value = areaValue / length1Value;
                    answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException exception) {
                    showError(hostContext, length1Layout, exception.getMessage());
                    break;
                }
                showResult(answerValue);
                break;
        }
    }

    /**
     * For the current mode, hides the unknown's row and shows the other two. The IME options chain
     * the visible fields: the first gets Next and the last gets Done, which `onEditorAction` turns
     * into a calculation. The hidden field gets no action.
     */
    public final void updateMode() {
        Resources resources = hostContext.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);

                // The answer uses the unknown's unit list: area units in mode 0, length units
                // otherwise.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Focus goes to the first visible input of this mode.
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);

                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(resources.getString(labelIds[2]));
                unitSymbol = resources.getString(symbolIds[2]);

                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }

        // Swapping the adapter leaves the answer selection unset until `reset` sets position 3;
        // both callers of this method call `reset` straight after.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value shows "-". Otherwise `saveFormulaResult` builds an HTML string from the
     * unknown's symbol, the answer unit and the value, which `Html.fromHtml` renders. It then
     * hides the keyboard, collapses the app bar and clears any field errors.
     */
    public final void showResult(Double value) {
        if (value != null) {
            String resultString = saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerSpinner), value);
            answerView.setText(Html.fromHtml(resultString));

            hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    // -----------------------------------------------------
    // -------------------- ActionBar ----------------------
    // -----------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's `onCreateOptionsMenu` and `onOptionsItemSelected` are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the erase item is handled; others return false so other handlers can take them.
        if (id == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    // -----------------------------------------------------
    // -------------------- Interfaces ---------------------
    // -----------------------------------------------------

    @Override
    public void onIndexSelected(int index) {
        // The new mode re-lays out the inputs, and `reset` then clears every value so nothing from
        // the old mode feeds the new formula.
        mode = index;
        updateMode();
        reset();
    }

    // -----------------------------------------------------
    // -------------------- Fragment -------------------
    // -----------------------------------------------------

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; every field bound below must be set before
        // `onViewCreated` and the lifecycle methods after it use them.
        View rootView = inflater.inflate(R.layout.fragment_f2d_parallelogram_area_by_side, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);

        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);

        area1Row = rootView.findViewById(R.id.lnl_area_1);
        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);

        areaInput = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);

        areaLayout = rootView.findViewById(R.id.til_area_1);
        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);

        areaSpinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        answerSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set View text
        area1Label.setText(getContext().getString(symbolIds[0]));
        // These labels use the arrays by field position, not by mode: index 0 is the area field, 1
        // the base field and 2 the height field.
        length1Label.setText(getContext().getString(symbolIds[1]));
        length2Label.setText(getContext().getString(symbolIds[2]));

        areaLayout.setHint(getContext().getString(labelIds[0]));
        length1Layout.setHint(getContext().getString(labelIds[1]));
        length2Layout.setHint(getContext().getString(labelIds[2]));

        // Set Spinner adapters
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // The input spinners keep fixed unit lists; only `answerSpinner` changes its adapter with
        // the mode.
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        // Set click listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Set editor action listeners
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);

        // Set TextChangedListeners
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        // Set ItemSelectedListeners
        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner shares the listener, so changing the answer unit also recalculates.
        answerSpinner.setOnItemSelectedListener(this);

        // Set Calc Button click
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback. Otherwise attaching fails, and hostContext and
        // listener are never set.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    // -----------------------------------------------------
    // ---------------------- Reset ------------------------
    // -----------------------------------------------------

    public final void reset() {
        // Zeroing the values leaves 0.0 for `answerValue`, which is passed to the copy action.
        areaValue = 0.0;
        length1Value = 0.0;
        length2Value = 0.0;
        answerValue = 0.0;

        // Every spinner returns to position 3, the same position `calculate` converts through.
        areaSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each emptied field triggers `afterTextChanged` with an empty text, which clears errors
        // and focuses that field's layout.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");

        // The answer is set to "-" after the fields are cleared.
        showResult(null);
        clearErrors();

        // Mode 0 hides the area row, so focus goes to the base field; modes 1 and 2 start at area,
        // as in `updateMode`.
        if (mode == 0) {
            length1Input.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }

    /**
     * Clears the error text and then turns error display off on all three layouts, whichever field
     * failed.
     */
    public final void clearErrors() {
        areaLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        areaLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Clears the result as well, so an old answer is never shown next to a new error.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    // -----------------------------------------------------
    // ------------------- Listeners -----------------------
    // -----------------------------------------------------

    @Override
    public void onClick(View view) {
        // Each known button runs its press animation, and its action runs only in
        // `onAnimationEnd`. Any other view id returns before any animation.
        View target;
        AnimatorListenerAdapter listenerAdapter;

        switch (view.getId()) {
            case R.id.imb_copy:
                target = copyButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The copy action gets the value shown in `answerView` along with
                        // `answerValue`.
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                };
                break;
            case R.id.imb_equation:
                target = equationButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> optionsList = new ArrayList<>();
                        // One Tag per mode, in mode order, so a position in this list lines up
                        // with a value of `mode`.
                        for (int i = 0; i < imageIds.length; i++) {
                            optionsList.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(optionsList);
                    }
                };
                break;
            case R.id.btn_calc:
                target = calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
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

        ViewEffects.press(target, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done is set only on the last visible field of each mode. Other actions return false so
        // the system handles them, for example moving focus on Next.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Recalculates after any unit change once `isAllButOneFilled` passes for the three inputs;
        // otherwise the result is cleared to "-".
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, areaInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // ------------------
    // TextWatcher
    // ------------------

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field finds its layout by comparing the Editable with each input's text,
        // focuses it and clears all errors.
        if (editable.length() <= 0) {
            TextInputLayout target = null;
            if (editable == areaInput.getEditableText()) {
                target = areaLayout;
            } else if (editable == length1Input.getEditableText()) {
                target = length1Layout;
            } else if (editable == length2Input.getEditableText()) {
                target = length2Layout;
            }

            if (target != null) {
                target.requestFocus();
            }

            clearErrors();

            // A result is showing only when the answer text is neither empty nor "-"; in that case
            // it is dropped and `answerValue` goes back to 0.0.
            if (!answerView.getText().toString().isEmpty()) {
                if (!answerView.getText().equals("-")) {
                    answerValue = 0.0;
                    showResult(null);
                }
            }

        } else if (editable.length() >= getTieMaxLength()) {
            TextInputLayout target;
            if (editable == areaInput.getEditableText()) {
                target = areaLayout;
            } else if (editable == length1Input.getEditableText()) {
                target = length1Layout;
            } else if (editable == length2Input.getEditableText()) {
                target = length2Layout;
            } else {
                return;
            }
            target.setError(getErrorMessage(2));
        } else {
            // Any length between empty and the limit clears the errors on all three fields.
            clearErrors();
        }
    }
}
