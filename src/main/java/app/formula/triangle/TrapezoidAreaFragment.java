/*
 * Runs a trapezoid calculator screen that solves A = (B + b) / 2 * h for whichever of the four
 * quantities the current variant marks as unknown. The variant index picks matching entries in the
 * image, label, symbol and unit arrays. applyVariant hides the unknown's row and sets the keyboard
 * actions, and resetFields clears the inputs and sets every unit spinner to index 3. Solving
 * starts from the Calculate button, the keyboard Done action, or a spinner change when
 * isAllButOneFilled passes. calculate parses each visible input, converts it to unit index 3,
 * solves, and converts the result to the answer spinner's unit. The host must implement
 * ItemsCallback and also be a FormulaActivity.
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
import app.geometry.formulas.TrapezoidCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * The fragment handles all of its own view events and receives the chosen variant back through
 * IndexCallback.
 */
public class TrapezoidAreaFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    //=== Interfaces
    public ItemsCallback formulaListener;        // Sends the equation choices to FormulaActivity

    //=== Data variables
    public TrapezoidCalc calculator;             // Calculator
    /**
     * Assigned only in onAttach, after the ItemsCallback check passes; resources, conversions and
     * the FormulaActivity casts all go through this reference.
     */
    public Context context;                      // Attached context
    /**
     * Index into the four resource arrays below; applyVariant and calculate both switch on it, so
     * a value outside 0..3 matches no case in either switch.
     */
    public int variant = 0;                      // { 0 = A, 1 = B, 2 = b, 3 = h }
    /**
     * Working values held in unit index 3. calculate overwrites them one step at a time, so a step
     * that fails leaves the earlier fields updated and the later ones unchanged.
     */
    public Double areaValue;                     // Quantities
    public Double bigBaseValue;                  // -
    public Double smallBaseValue;                // -
    public Double heightValue;                   // -
    /**
     * Last solved value in the answer unit; the copy button passes it on, and resetFields or an
     * emptied input sets it back to 0.0.
     */
    public Double resultValue;                   // Result

    //=== Reference layout
    public ImageButton equationButton;           // See / change the equation

    //=== Floating buttons
    public ImageButton copyButton;               // Copy result

    //=== Info layout
    public TextView unknownLabel;                // Info about the formula
    public TextView answerView;                  // Text view to display the result
    public TextView area1View;                   // TextView for labels
    public TextView length1View;                 // -
    public TextView length2View;                 // -
    public TextView length3View;                 // -

    //=== Parameters layout
    public LinearLayout area1Row;                // Linear Layouts TO HIDE
    public LinearLayout length1Row;              // -
    public LinearLayout length2Row;              // -
    public LinearLayout length3Row;              // -
    public TextInputEditText areaInput;          // Inputs
    public TextInputEditText length1Input;       // -
    public TextInputEditText length2Input;       // -
    public TextInputEditText length3Input;       // -
    public TextInputLayout areaLayout;           // InputLayout
    public TextInputLayout length1Layout;        // -
    public TextInputLayout length2Layout;        // -
    public TextInputLayout length3Layout;        // -
    /**
     * Spinner positions are passed directly to UnitConverter as unit indexes.
     */
    public Spinner areaUnitSpinner;              // Unit selector
    public Spinner length1UnitSpinner;           // -
    public Spinner length2UnitSpinner;           // -
    public Spinner length3UnitSpinner;           // -

    //=== Unit layout
    public Spinner answerSpinner;                // Spinner to select the result unit
    /**
     * Rebuilt by applyVariant from the unknown's unit array, so the answer spinner lists area
     * units for variant 0 and length units for the other variants.
     */
    public SpinnerAdapter unitAdapter;           // Adapter to unit spinners
    /**
     * Symbol of the current unknown, placed before the formatted answer in showResult.
     */
    public String unitSymbol;                    // Symbol to result
    public Button calcButton;                    // Calculate button

    //=== Arrays resources (indexed by variant)
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_trapezoid_area_by_bases_a,
            R.drawable.img_f2d_calc_trapezoid_area_by_bases_b_long,
            R.drawable.img_f2d_calc_trapezoid_area_by_bases_b_short,
            R.drawable.img_f2d_calc_trapezoid_area_by_bases_h};
    /**
     * Hints for the input layouts and the label of the unknown; also the captions of the Tag list
     * sent to the activity.
     */
    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_base_bigger,
            R.string.var_length_base_smaller,
            R.string.var_length_height};
    /**
     * Symbols shown beside each row; the unknown's symbol also becomes unitSymbol.
     */
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_b_big,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small};
    /**
     * Area units for A and length units for the rest, which matches calculate's use of convertArea
     * for A and convertLength for the lengths.
     */
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length};

    //=== Fragment methods
    @Override
    public void onAttach(Context context) {
        // The superclass call runs before the host check so the fragment is attached in the normal
        // way before it can throw.
        super.onAttach(context);

        // A host that is not an ItemsCallback is rejected, because the equation button sends its
        // choices through formulaListener.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;

            this.context = context;
        }
        else throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the two menu callbacks below are never invoked, so the erase action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; texts, adapters and listeners are attached in onViewCreated
        // once every field is assigned.
        View view = inflater.inflate(R.layout.fragment_f2d_trapezoid_area_by_bases, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        area1View = view.findViewById(R.id.txv_area_1);
        length1View = view.findViewById(R.id.txv_length_1);
        length2View = view.findViewById(R.id.txv_length_2);
        length3View = view.findViewById(R.id.txv_length_3);

        area1Row = view.findViewById(R.id.lnl_area_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);
        length3Row = view.findViewById(R.id.lnl_length_3);
        areaInput = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length3Input = view.findViewById(R.id.tie_length_3);
        areaLayout = view.findViewById(R.id.til_area_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);
        length3Layout = view.findViewById(R.id.til_length_3);
        areaUnitSpinner = view.findViewById(R.id.spn_area_1);
        length1UnitSpinner = view.findViewById(R.id.spn_length_1);
        length2UnitSpinner = view.findViewById(R.id.spn_length_2);
        length3UnitSpinner = view.findViewById(R.id.spn_length_3);
        // The answer spinner has no input row; its position selects the unit the result is
        // converted into.
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every row gets its symbol, hint and unit adapter even if it is hidden, because
        // applyVariant only toggles visibility and any row can become an input after a variant
        // change.
        area1View.setText(getResources().getString(symbolIds[0]));
        length1View.setText(getResources().getString(symbolIds[1]));
        length2View.setText(getResources().getString(symbolIds[2]));
        length3View.setText(getResources().getString(symbolIds[3]));
        areaLayout.setHint(getResources().getString(labelIds[0]));
        length1Layout.setHint(getResources().getString(labelIds[1]));
        length2Layout.setHint(getResources().getString(labelIds[2]));
        length3Layout.setHint(getResources().getString(labelIds[3]));
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        length3UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[3]));

        //=== Set listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // The fragment handles every event itself and tells the sources apart by view id or by
        // Editable identity.
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        length1UnitSpinner.setOnItemSelectedListener(this);
        length2UnitSpinner.setOnItemSelectedListener(this);
        length3UnitSpinner.setOnItemSelectedListener(this);
        // The answer spinner shares this handler, so choosing a new result unit recomputes the
        // answer when the inputs allow it.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //=== Set up toolbar
        FormulaActivity formulaActivity = ((FormulaActivity) context);
        // This cast assumes the host is a FormulaActivity and not just an ItemsCallback; any other
        // host throws ClassCastException here.
        formulaActivity.collapsingToolbar.setTitle(getResources().getString(R.string.geometry_trapezoid));
        formulaActivity.headerImage.setImageResource(R.drawable.img_f2d_trapezoid_area_by_bases_a);

        // Created before applyVariant and resetFields, because any calculation triggered
        // afterwards calls into calculator.
        calculator = new TrapezoidCalc(context);

        // applyVariant must come first: it gives answerSpinner its adapter before resetFields
        // selects index 3 on that spinner.
        applyVariant();
        resetFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Erase clears every input and the answer but keeps the current variant.
        if (menuItem.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }

        // Returning false leaves items this fragment does not handle to other handlers.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs for the four input unit spinners and the answer spinner. The base-class
        // isAllButOneFilled check over all four inputs decides whether to solve; otherwise the
        // answer shows "-".
        if (isAllButOneFilled(new EditText[]{ length1Input, length2Input, length3Input, areaInput })) {
            calculate();
        }
        else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void beforeTextChanged(CharSequence e, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence e, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable e) {

        // An emptied input moves focus to its layout and clears all errors. If an answer is
        // showing, it zeroes resultValue and blanks the display, so a stale result never sits
        // beside incomplete input.
        if (e.length() <= 0) {
            if (e == areaInput.getEditableText()) areaLayout.requestFocus();
            else if (e == length1Input.getEditableText()) length1Layout.requestFocus();
            else if (e == length2Input.getEditableText()) length2Layout.requestFocus();
            else if (e == length3Input.getEditableText()) length3Layout.requestFocus();

            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        }
        else if (e.length() >= getTieMaxLength()) {
            // At or beyond getTieMaxLength, only the edited field gets getErrorMessage(2); the
            // field is found by matching the Editable against each input's getEditableText.
            // Lengths between empty and the limit clear errors on all four layouts.
            if (e == areaInput.getEditableText()) areaLayout.setError(getErrorMessage(2));
            else if (e == length1Input.getEditableText()) length1Layout.setError(getErrorMessage(2));
            else if (e == length2Input.getEditableText()) length2Layout.setError(getErrorMessage(2));
            else if (e == length3Input.getEditableText()) length3Layout.setError(getErrorMessage(2));
        }
        else clearErrors();
    }

    @Override
    public void onClick(View view) {
        // Each case picks the pressed view and an action that runs when ViewEffects.press ends its
        // animation, so the work happens after the press effect; an unknown id returns before any
        // animation.
        AnimatorListenerAdapter listenerAdapter;
        View target;

        switch (view.getId()) {

            case R.id.btn_calc: target = calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };
                break;

            case R.id.imb_equation: target = equationButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Builds one Tag per variant in variant order, pairing each diagram with
                        // its label, so list position i corresponds to variant i.
                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }
                };
                break;

            case R.id.imb_copy: target = copyButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Hands resultValue and the answer view to the base-class helper
                        // copyResultIfValid.
                        copyResultIfValid(context, answerView, resultValue);
                    }
                };
                break;

            default: return;
        }

        ViewEffects.press(target, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done triggers a solve. applyVariant gives Done to the last visible input and Next
        // to the others, and returning false for other actions lets the system handle Next.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }

        return false;
    }

    //=== Class methods
    public final void applyVariant() {
        // Each case hides the unknown's row and gives its input no IME action. It then focuses the
        // first visible input: length1 for variant 0 and the area input for the others.
        Resources res = context.getResources();

        switch (variant) {
            case 0: // A
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                unitSymbol = res.getString(symbolIds[0]);
                // Variant 0 solves an area, so the answer spinner receives the area unit list.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1: // B
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                unitSymbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 2: // b
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                unitSymbol = res.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                areaInput.requestFocus();
                break;
            case 3: // h
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(res.getString(labelIds[3]));
                unitSymbol = res.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // The height row is hidden in this variant, so the small base input becomes the
                // Done field instead of length3.
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;
        }

        // The answer spinner always receives the adapter built in the switch; both callers in this
        // class follow with resetFields, which selects index 3.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    // Inputs are converted from their spinner unit to unit position 3, the result from 3 to the answer unit
    public final void calculate() {
        // Each branch reads the three visible inputs in a fixed order and stops at the first one
        // that fails to parse or convert. That input's layout shows the exception message, and
        // showError blanks the answer.
        switch (variant) {
            case 0: // A
                try {
                    bigBaseValue = UnitConverter.parseInput(context, length1Input);
                    bigBaseValue = UnitConverter.convertLength(bigBaseValue,
                            length1UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    // NullPointerException is caught with NumberFormatException, so either one
                    // thrown while parsing or converting this input is shown on its field instead
                    // of escaping.
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                try {
                    smallBaseValue = UnitConverter.parseInput(context, length2Input);
                    smallBaseValue = UnitConverter.convertLength(smallBaseValue,
                            length2UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }

                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue,
                            length3UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }

                // The bases are compared after both are converted to index 3, so bases entered in
                // different units are compared by size and not by their raw digits. A violation is
                // shown on the big base field.
                try {
                    // A = (B + b) / 2 * h, with B not smaller than b
                    if (bigBaseValue < smallBaseValue) {
                        throw new IllegalArgumentException(
                                calculator.getString(R.string.error_trapezoid_b_smaller));
                    }
                    // Example: B = 6, b = 4 and h = 3 in the common unit give (6 + 4) * 0.5 * 3 =
                    // 15, which is then converted from area index 3 to the selected answer unit.
                    areaValue = (bigBaseValue + smallBaseValue) * 0.5 * heightValue;
                    resultValue = UnitConverter.convertArea(
                            areaValue, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (IllegalArgumentException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                showResult(resultValue);
                break;

            case 1: // B
                try {
                    // The area goes through convertArea and the two lengths through convertLength,
                    // all to index 3, so the solver receives matching units.
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }

                try {
                    smallBaseValue = UnitConverter.parseInput(context, length2Input);
                    smallBaseValue = UnitConverter.convertLength(smallBaseValue,
                            length2UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }

                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue,
                            length3UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }

                try {
                    // Errors from lowerBaseFromArea are routed by type: ArithmeticException to the
                    // height field and IllegalArgumentException to the small base field.
                    bigBaseValue = calculator.lowerBaseFromArea(areaValue, smallBaseValue, heightValue);
                    resultValue = UnitConverter.convertLength(
                            bigBaseValue, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }
                catch (IllegalArgumentException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }

                showResult(resultValue);
                break;

            case 2: // b
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }

                try {
                    bigBaseValue = UnitConverter.parseInput(context, length1Input);
                    bigBaseValue = UnitConverter.convertLength(bigBaseValue,
                            length1UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                try {
                    heightValue = UnitConverter.parseInput(context, length3Input);
                    heightValue = UnitConverter.convertLength(heightValue,
                            length3UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }

                try {
                    // Errors from upperBaseFromArea: ArithmeticException goes to the height field
                    // and IllegalArgumentException to the big base field.
                    smallBaseValue = calculator.upperBaseFromArea(areaValue, bigBaseValue, heightValue);
                    resultValue = UnitConverter.convertLength(
                            smallBaseValue, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException ex) {
                    showError(context, length3Layout, ex.getMessage());
                    return;
                }
                catch (IllegalArgumentException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                showResult(resultValue);
                break;

            case 3: // h
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);
                    areaValue = UnitConverter.convertArea(areaValue,
                            areaUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, areaLayout, ex.getMessage());
                    return;
                }

                try {
                    bigBaseValue = UnitConverter.parseInput(context, length1Input);
                    bigBaseValue = UnitConverter.convertLength(bigBaseValue,
                            length1UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                try {
                    smallBaseValue = UnitConverter.parseInput(context, length2Input);
                    smallBaseValue = UnitConverter.convertLength(smallBaseValue,
                            length2UnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (NumberFormatException | NullPointerException ex) {
                    showError(context, length2Layout, ex.getMessage());
                    return;
                }

                try {
                    // An ArithmeticException from meanHeight is shown on the big base field when
                    // that base is exactly 0.0 and on the small base field otherwise.
                    // IllegalArgumentException goes to the big base field.
                    heightValue = calculator.meanHeight(areaValue, bigBaseValue, smallBaseValue);
                    resultValue = UnitConverter.convertLength(
                            heightValue, 3, answerSpinner.getSelectedItemPosition());
                }
                catch (ArithmeticException ex) {
                    // Example: B = 0.0 and b = 5 put the message on the big base; B = 3 and b = 5
                    // put the same exception type on the small base.
                    if (bigBaseValue == 0.0) {
                        showError(context, length1Layout, ex.getMessage());
                    }
                    else showError(context, length2Layout, ex.getMessage());
                    return;
                }
                catch (IllegalArgumentException ex) {
                    showError(context, length1Layout, ex.getMessage());
                    return;
                }

                showResult(resultValue);
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name, and null means "show -". A value is
     * formatted with saveFormulaResult from unitSymbol and the answer spinner's text; then the
     * keyboard is hidden, the app bar collapses and errors are cleared.
     */
    public final void showResult(Double resultValue) {
        if (resultValue != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(
                    unitSymbol, getSpinnerValue(answerSpinner), resultValue)));

            CalculatorFragment.hideKeyboard(context, length3Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        }
        else answerView.setText("-");
    }

    @Override
    public void onIndexSelected(int index) {
        // Inputs from the old variant no longer match the visible rows, so the layout is reapplied
        // and then everything is reset.
        variant = index;
        applyVariant();
        resetFields();
    }

    public final void resetFields() {
        // All working values return to 0.0 rather than null.
        areaValue = 0.0; bigBaseValue = 0.0; smallBaseValue = 0.0; heightValue = 0.0; resultValue = 0.0;

        // Every unit spinner goes to index 3, the same index calculate converts through.
        areaUnitSpinner.setSelection(3);
        length1UnitSpinner.setSelection(3);
        length2UnitSpinner.setSelection(3);
        length3UnitSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText call fires afterTextChanged with an empty Editable, so focus moves through
        // the layouts before the final line sets it on the first visible input.
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");
        showResult(null);
        clearErrors();

        (variant == 0 ? length1Input : areaInput).requestFocus();
    }

    public final void clearErrors() {
        // Both the message and the error state are reset on all four layouts, hidden rows
        // included.
        areaLayout.setError(null); areaLayout.setErrorEnabled(false);
        length1Layout.setError(null); length1Layout.setErrorEnabled(false);
        length2Layout.setError(null); length2Layout.setErrorEnabled(false);
        length3Layout.setError(null); length3Layout.setErrorEnabled(false);
    }

    /**
     * Marks one input's layout with the message, moves focus and the keyboard there, and blanks
     * the answer, so a failed calculation never leaves the previous result on screen.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        CalculatorFragment.showKeyboard(context, layout);
        showResult(null);
    }
}
