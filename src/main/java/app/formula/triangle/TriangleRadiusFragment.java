/*
 * Computes one unknown of a triangle with an inscribed circle from the other four values: its
 * area, one of its three sides, or the inradius, each entered with its own unit. The selected mode
 * (0 area, 1 to 3 sides a to c, 4 radius) indexes four parallel resource arrays. applyMode hides
 * the unknown's row, sets the keyboard actions and swaps the answer-unit list, and resetForm then
 * clears every field. The keyboard Done action, unit changes and the calculate button all lead
 * into calculate, which converts each known field to unit index 3, runs the formula and hands the
 * converted answer to showResult. The host must be both an ItemsCallback and a FormulaActivity,
 * and onActivityCreated must run before any calculation because it creates the calculator.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.TrianglePerimeterCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * One instance is the listener for every input, spinner and button it owns, so each shared
 * callback must tell its sources apart by view id or by comparing Editable identity. Mode changes
 * arrive through onIndexSelected from IndexCallback.
 */
public class TriangleRadiusFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    // Layout References
    public ImageButton equationButton;
    /**
     * These view references are null until onCreateView assigns them, so nothing that touches them
     * can run earlier.
     */
    public ImageButton copyButton;
    /**
     * Names the quantity being solved for; applyMode rewrites it from modeLabels whenever the mode
     * changes.
     */
    public TextView unknownLabel;
    /**
     * Shows either the formatted answer or "-"; afterTextChanged reads it to decide whether a
     * stale answer needs clearing.
     */
    public TextView answerView;
    public TextView areaLabel;
    public TextView sideALabel;
    public TextView sideBLabel;
    public TextView sideCLabel;
    public TextView radiusLabel;
    /**
     * applyMode shows or hides these five rows so that in each mode from 0 to 4 exactly the
     * unknown's row is gone.
     */
    public LinearLayout areaRow;
    public LinearLayout sideARow;
    public LinearLayout sideBRow;
    public LinearLayout sideCRow;
    public LinearLayout radiusRow;
    public TextInputEditText areaInput;
    public TextInputEditText sideAInput;
    public TextInputEditText sideBInput;
    public TextInputEditText sideCInput;
    /**
     * Text fields that calculate parses through UnitConverter.parseInput; a single TextWatcher
     * watches all five.
     */
    public TextInputEditText radiusInput;
    public TextInputLayout areaLayout;
    public TextInputLayout sideALayout;
    public TextInputLayout sideBLayout;
    public TextInputLayout sideCLayout;
    public TextInputLayout radiusLayout;
    /**
     * Unit choice for each input field; its selected position is passed to UnitConverter as the
     * source unit.
     */
    public Spinner areaSpinner;
    public Spinner sideASpinner;
    public Spinner sideBSpinner;
    public Spinner sideCSpinner;
    public Spinner radiusSpinner;
    /**
     * The five input spinners get their adapters once in onViewCreated, but this one gets a fresh
     * adapter from applyMode so its list matches the unknown: area units in mode 0, length units
     * otherwise.
     */
    public Spinner answerSpinner;
    public Button calculateButton;

    // Variables
    public Context hostContext;
    /**
     * Created in onActivityCreated, not in onCreateView, so calculate must not run before that
     * callback. It supplies the triangle check, the missing-side and inradius routines and a
     * string lookup for error text.
     */
    public TrianglePerimeterCalc calculator;
    /**
     * The host activity cast in onAttach; the equation button sends it the list of formula images
     * and labels.
     */
    public ItemsCallback listener;
    /**
     * Index of the unknown: 0 area, 1 side a, 2 side b, 3 side c, 4 radius. It picks an entry from
     * each mode array and a branch in applyMode and calculate; a value outside 0 to 4 matches no
     * branch.
     */
    public int mode = 0;
    /**
     * Rebuilt by applyMode and installed on the answer spinner only.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol of the unknown, read by showResult when it formats the answer.
     */
    public String unitSymbol;
    /**
     * The first five hold values in unit index 3 once calculate has parsed or computed them. The
     * unknown's field receives the computed value, and resetForm sets all six to 0.0.
     */
    public Double areaValue;
    public Double sideAValue;
    public Double sideBValue;
    public Double sideCValue;
    public Double radiusValue;
    /**
     * The answer converted to the selected answer unit; the copy button passes it to
     * copyResultIfValid.
     */
    public Double answerValue;

    /**
     * The four mode arrays are parallel and ordered by mode index. The equation button loop walks
     * modeImages and reads modeLabels at the same index, so both must keep the same length and
     * order.
     */
    public final int[] modeImages = {
            R.drawable.img_f2d_calc_triangle_circle_intern_area_by_radius_a,
            R.drawable.img_f2d_calc_triangle_circle_intern_area_by_radius_sa,
            R.drawable.img_f2d_calc_triangle_circle_intern_area_by_radius_sb,
            R.drawable.img_f2d_calc_triangle_circle_intern_area_by_radius_sc,
            R.drawable.img_f2d_calc_triangle_circle_intern_area_by_radius_r
    };

    public final int[] modeLabels = {
            R.string.var_area,
            R.string.var_length_side_a,
            R.string.var_length_side_b,
            R.string.var_length_side_c,
            R.string.var_length_radius
    };

    /**
     * Symbols serve twice: as the short row labels set in onViewCreated, and as the answer's unit
     * symbol chosen in applyMode.
     */
    public final int[] modeSymbols = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_c_small,
            R.string.var_length_symbol_r_small
    };

    /**
     * Unit list for each quantity. Only the area uses area units, so mode 0 is the only mode whose
     * answer spinner lists area units.
     */
    public final int[] modeUnits = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback. hostContext is also cast to FormulaActivity
        // later, in onActivityCreated and showResult, so a host of any other type fails there with
        // a ClassCastException.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add Toolbar Menu Buttons and Overflow
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_f2d_triangle_area_circle_intern_by_radius, container, false);
        // Set Layout References
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        areaLabel = view.findViewById(R.id.txv_area_1);
        sideALabel = view.findViewById(R.id.txv_length_1);
        sideBLabel = view.findViewById(R.id.txv_length_2);
        sideCLabel = view.findViewById(R.id.txv_length_3);
        radiusLabel = view.findViewById(R.id.txv_length_4);
        areaRow = view.findViewById(R.id.lnl_area_1);
        sideARow = view.findViewById(R.id.lnl_length_1);
        sideBRow = view.findViewById(R.id.lnl_length_2);
        sideCRow = view.findViewById(R.id.lnl_length_3);
        radiusRow = view.findViewById(R.id.lnl_length_4);
        areaInput = view.findViewById(R.id.tie_area_1);
        sideAInput = view.findViewById(R.id.tie_length_1);
        sideBInput = view.findViewById(R.id.tie_length_2);
        sideCInput = view.findViewById(R.id.tie_length_3);
        radiusInput = view.findViewById(R.id.tie_length_4);
        areaLayout = view.findViewById(R.id.til_area_1);
        sideALayout = view.findViewById(R.id.til_length_1);
        sideBLayout = view.findViewById(R.id.til_length_2);
        sideCLayout = view.findViewById(R.id.til_length_3);
        radiusLayout = view.findViewById(R.id.til_length_4);
        areaSpinner = view.findViewById(R.id.spn_area_1);
        sideASpinner = view.findViewById(R.id.spn_length_1);
        sideBSpinner = view.findViewById(R.id.spn_length_2);
        sideCSpinner = view.findViewById(R.id.spn_length_3);
        radiusSpinner = view.findViewById(R.id.spn_length_4);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calculateButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set Labels and Hints
        ViewUtils.setText(getResources(), modeSymbols[0], areaLabel);
        ViewUtils.setText(getResources(), modeSymbols[1], sideALabel);
        ViewUtils.setText(getResources(), modeSymbols[2], sideBLabel);
        ViewUtils.setText(getResources(), modeSymbols[3], sideCLabel);
        ViewUtils.setText(getResources(), modeSymbols[4], radiusLabel);

        ViewUtils.setHint(getResources(), modeLabels[0], areaLayout);
        ViewUtils.setHint(getResources(), modeLabels[1], sideALayout);
        ViewUtils.setHint(getResources(), modeLabels[2], sideBLayout);
        ViewUtils.setHint(getResources(), modeLabels[3], sideCLayout);
        ViewUtils.setHint(getResources(), modeLabels[4], radiusLayout);

        // Set Spinner Adapters
        areaSpinner.setAdapter(createUnitAdapter(modeUnits[0]));
        sideASpinner.setAdapter(createUnitAdapter(modeUnits[1]));
        sideBSpinner.setAdapter(createUnitAdapter(modeUnits[2]));
        sideCSpinner.setAdapter(createUnitAdapter(modeUnits[3]));
        radiusSpinner.setAdapter(createUnitAdapter(modeUnits[4]));

        // Set Click / Action Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        sideAInput.setOnEditorActionListener(this);
        sideBInput.setOnEditorActionListener(this);
        sideCInput.setOnEditorActionListener(this);
        radiusInput.setOnEditorActionListener(this);
        // One TextWatcher covers all five fields, and afterTextChanged finds which field changed
        // by comparing its Editable.
        areaInput.addTextChangedListener(this);
        sideAInput.addTextChangedListener(this);
        sideBInput.addTextChangedListener(this);
        sideCInput.addTextChangedListener(this);
        radiusInput.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        sideASpinner.setOnItemSelectedListener(this);
        sideBSpinner.setOnItemSelectedListener(this);
        sideCSpinner.setOnItemSelectedListener(this);
        radiusSpinner.setOnItemSelectedListener(this);
        // The answer spinner shares this listener, so picking another answer unit also triggers
        // the recalculation check in onItemSelected.
        answerSpinner.setOnItemSelectedListener(this);
        calculateButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // By this point onCreateView and onViewCreated have run, so the view fields exist. Here
        // the host is cast to FormulaActivity for its toolbar and header image, and the calculator
        // is created.
        super.onActivityCreated(savedInstanceState);

        // Set Title and Header Image
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_triangle));
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f2d_triangle_circle_intern_area_by_radius_a);

        // Create Calculator instance
        calculator = new TrianglePerimeterCalc(hostContext);

        // Put entire activity into the proper state
        applyMode();
        // resetForm follows applyMode so that its answer-unit selection applies to the adapter
        // applyMode has just installed, and so that its final focus request matches the mode's
        // visible fields.
        resetForm();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates the menu that holds the erase action handled below.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Erase clears every field and resets the units but keeps the current mode. Other items
        // return false so that other handlers can process them.
        if (item.getItemId() == R.id.action_erase) {
            resetForm();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imb_copy:
                // Each button runs its action in onAnimationEnd, so the copy, the calculation or
                // the equation list starts only after the press animation finishes, not at the tap
                // itself.
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hands over the text now shown and the last stored answer.
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calculateButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Pair every equation image with its label
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per mode, pairing each image with the label at the same
                        // index; for example, index 4 pairs the radius image with the radius
                        // label. The host receives all five Tags whatever the current mode.
                        for (int i = 0; i < modeImages.length; i++) {
                            tags.add(new Tag(modeImages[i], resources.getString(modeLabels[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // applyMode gives Done to the last visible field (radius in modes 0 to 3, side c in mode
        // 4), and Done triggers calculate. Other actions return false so that the default
        // handling, such as moving to the next field, proceeds.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexSelected(int index) {
        // applyMode reconfigures the rows first and resetForm then clears all inputs and values,
        // so nothing typed for the previous unknown carries over.
        mode = index;

        applyMode();
        resetForm();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Three cases. Non-empty text below the length limit clears all errors. Text at or past
        // getTieMaxLength flags only its own field. Empty text focuses its field and clears any
        // answer on display.
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                TextInputLayout layout;

                // Determine which Layout should be warned
                if (s == areaInput.getEditableText()) {
                    layout = areaLayout;
                } else if (s == sideAInput.getEditableText()) {
                    layout = sideALayout;
                } else if (s == sideBInput.getEditableText()) {
                    layout = sideBLayout;
                } else if (s == sideCInput.getEditableText()) {
                    layout = sideCLayout;
                } else if (s == radiusInput.getEditableText()) {
                    layout = radiusLayout;
                } else {
                    return;
                }
                // The message stays until a later edit below the limit, or a clearErrors call,
                // removes it.
                layout.setError(getErrorMessage(2));
            } else {
                // Clears the errors on all five fields, not just this one, so fixing one field
                // also removes messages that calculate left on the others.
                clearErrors();
            }
        } else {
            TextInputLayout layout;

            // Same identity lookup as above; here an unmatched source only skips the focus
            // request.
            if (s == areaInput.getEditableText()) {
                layout = areaLayout;
            } else if (s == sideAInput.getEditableText()) {
                layout = sideALayout;
            } else if (s == sideBInput.getEditableText()) {
                layout = sideBLayout;
            } else if (s == sideCInput.getEditableText()) {
                layout = sideCLayout;
            } else if (s == radiusInput.getEditableText()) {
                layout = radiusLayout;
            } else {
                layout = null;
            }
            if (layout != null) {
                layout.requestFocus();
            }

            clearErrors();
            // Erasing a field makes the answer on display stale, so answerValue drops to 0.0 and
            // the display returns to "-". This is skipped when the answer view is empty or already
            // shows "-".
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changing any unit, including the answer unit, recalculates only when isAllButOneFilled
        // holds for the area, three side and radius fields; otherwise the answer resets to "-".
        if (isAllButOneFilled(new EditText[]{areaInput, sideAInput, sideBInput, sideCInput, radiusInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Each mode reads its four known fields in a fixed order, parsing and converting each one to
     * unit index 3 inside its own try. The first field that throws gets the error message and ends
     * the calculation, and fields read before it keep their updated values. The formula then runs
     * on these working-unit values, and only the final answer is converted to the answer spinner's
     * unit.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                // Determine the Area, given the three sides and the radius
                try { sideAValue = UnitConverter.parseInput(hostContext, sideAInput); sideAValue = UnitConverter.convertLength(sideAValue, sideASpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideALayout, e.getMessage()); return; }
                try { sideBValue = UnitConverter.parseInput(hostContext, sideBInput); sideBValue = UnitConverter.convertLength(sideBValue, sideBSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideBLayout, e.getMessage()); return; }
                try { sideCValue = UnitConverter.parseInput(hostContext, sideCInput); sideCValue = UnitConverter.convertLength(sideCValue, sideCSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideCLayout, e.getMessage()); return; }
                try { radiusValue = UnitConverter.parseInput(hostContext, radiusInput); radiusValue = UnitConverter.convertLength(radiusValue, radiusSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, radiusLayout, e.getMessage()); return; }

                try {
                    // This Triangle doesn't exist according to the Triangle Inequality Theorem
                    if (!calculator.canFormTriangle(sideAValue, sideBValue, sideCValue)) {
                        // Sides that fail canFormTriangle stop the calculation here, before any
                        // area is computed; the message goes to side a's field.
                        throw new IllegalArgumentException(calculator.getString(R.string.error_triangle_non_exist));
                    }

                    // The area equals the inradius times the semiperimeter. Sides 3, 4 and 5 with
                    // radius 1 give (12 × 1) / 2 = 6, the area of that right triangle.
                    areaValue = ((sideAValue + sideBValue + sideCValue) * radiusValue) / 2.0;

                    // Convert the Answer to the given unit
                    answerValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // Any IllegalArgumentException from this block, including the one from the
                    // triangle check, is shown on side a's field.
                    showError(hostContext, sideALayout, e.getMessage());
                    return;
                }

                // Display the Answer
                showResult(answerValue);
                break;
            case 1:
                // Mode 1 solves for side a, so side a's field is never read. The area goes through
                // convertArea and the three lengths through convertLength.
                try { areaValue = UnitConverter.parseInput(hostContext, areaInput); areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, areaLayout, e.getMessage()); return; }
                try { sideBValue = UnitConverter.parseInput(hostContext, sideBInput); sideBValue = UnitConverter.convertLength(sideBValue, sideBSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideBLayout, e.getMessage()); return; }
                try { sideCValue = UnitConverter.parseInput(hostContext, sideCInput); sideCValue = UnitConverter.convertLength(sideCValue, sideCSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideCLayout, e.getMessage()); return; }
                try { radiusValue = UnitConverter.parseInput(hostContext, radiusInput); radiusValue = UnitConverter.convertLength(radiusValue, radiusSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, radiusLayout, e.getMessage()); return; }

                try {
                    // Determine the missing Side of the Triangle
                    sideAValue = calculator.missingSide(areaValue, sideBValue, sideCValue, radiusValue);

                    // Convert the Answer to the given unit
                    answerValue = UnitConverter.convertLength(sideAValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // An ArithmeticException is reported on the radius field and an
                    // IllegalArgumentException on the area field. The order of the two catches
                    // does not matter because neither type extends the other.
                    showError(hostContext, radiusLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(hostContext, areaLayout, e.getMessage());
                    return;
                }

                // Display the Answer
                showResult(answerValue);
                break;
            case 2:
                // Mode 2 works like mode 1 with side b as the unknown, so the known sides passed
                // on are a and c.
                try { areaValue = UnitConverter.parseInput(hostContext, areaInput); areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, areaLayout, e.getMessage()); return; }
                try { sideAValue = UnitConverter.parseInput(hostContext, sideAInput); sideAValue = UnitConverter.convertLength(sideAValue, sideASpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideALayout, e.getMessage()); return; }
                try { sideCValue = UnitConverter.parseInput(hostContext, sideCInput); sideCValue = UnitConverter.convertLength(sideCValue, sideCSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideCLayout, e.getMessage()); return; }
                try { radiusValue = UnitConverter.parseInput(hostContext, radiusInput); radiusValue = UnitConverter.convertLength(radiusValue, radiusSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, radiusLayout, e.getMessage()); return; }

                try {
                    // Determine the missing Side of the Triangle
                    sideBValue = calculator.missingSide(areaValue, sideAValue, sideCValue, radiusValue);

                    // Convert the Answer to the given unit
                    answerValue = UnitConverter.convertLength(sideBValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(hostContext, radiusLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(hostContext, areaLayout, e.getMessage());
                    return;
                }

                // Display the Answer
                showResult(answerValue);
                break;
            case 3:
                // Mode 3 works like mode 1 with side c as the unknown, passing sides a and b.
                try { areaValue = UnitConverter.parseInput(hostContext, areaInput); areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, areaLayout, e.getMessage()); return; }
                try { sideAValue = UnitConverter.parseInput(hostContext, sideAInput); sideAValue = UnitConverter.convertLength(sideAValue, sideASpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideALayout, e.getMessage()); return; }
                try { sideBValue = UnitConverter.parseInput(hostContext, sideBInput); sideBValue = UnitConverter.convertLength(sideBValue, sideBSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideBLayout, e.getMessage()); return; }
                try { radiusValue = UnitConverter.parseInput(hostContext, radiusInput); radiusValue = UnitConverter.convertLength(radiusValue, radiusSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, radiusLayout, e.getMessage()); return; }

                try {
                    // Determine the missing Side of the Triangle
                    sideCValue = calculator.missingSide(areaValue, sideAValue, sideBValue, radiusValue);

                    // Convert the Answer to the given unit
                    answerValue = UnitConverter.convertLength(sideCValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(hostContext, radiusLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(hostContext, areaLayout, e.getMessage());
                    return;
                }

                // Display the Answer
                showResult(answerValue);
                break;
            case 4:
                // Mode 4 reads all four fields except the radius.
                try { areaValue = UnitConverter.parseInput(hostContext, areaInput); areaValue = UnitConverter.convertArea(areaValue, areaSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, areaLayout, e.getMessage()); return; }
                try { sideAValue = UnitConverter.parseInput(hostContext, sideAInput); sideAValue = UnitConverter.convertLength(sideAValue, sideASpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideALayout, e.getMessage()); return; }
                try { sideBValue = UnitConverter.parseInput(hostContext, sideBInput); sideBValue = UnitConverter.convertLength(sideBValue, sideBSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideBLayout, e.getMessage()); return; }
                try { sideCValue = UnitConverter.parseInput(hostContext, sideCInput); sideCValue = UnitConverter.convertLength(sideCValue, sideCSpinner.getSelectedItemPosition(), 3); } catch (NumberFormatException | NullPointerException e) { showError(hostContext, sideCLayout, e.getMessage()); return; }

                try {
                    // Determine the Radius of the inner Circle
                    radiusValue = calculator.inradius(areaValue, sideAValue, sideBValue, sideCValue);

                    // Convert the Answer to the given unit
                    answerValue = UnitConverter.convertLength(radiusValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // Both exception types from inradius are reported on the area field.
                    showError(hostContext, areaLayout, e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    showError(hostContext, areaLayout, e.getMessage());
                    return;
                }

                // Display the Answer
                showResult(answerValue);
                break;
        }
    }

    /**
     * Clearing the text alone leaves the error area enabled; disabling it on each layout also
     * removes the space kept for the message. All five layouts are reset because calculate and
     * afterTextChanged may each have flagged a different one.
     */
    public final void clearErrors() {
        // Clear any Errors
        areaLayout.setError(null);
        sideALayout.setError(null);
        sideBLayout.setError(null);
        sideCLayout.setError(null);
        radiusLayout.setError(null);

        areaLayout.setErrorEnabled(false);
        sideALayout.setErrorEnabled(false);
        sideBLayout.setErrorEnabled(false);
        sideCLayout.setErrorEnabled(false);
        radiusLayout.setErrorEnabled(false);
    }

    /**
     * Attaches the message to one field, focuses it and opens the keyboard so the value can be
     * corrected at once. It then resets the display to "-" so that no earlier answer stays next to
     * the error.
     */
    public final void showError(Context context, TextInputLayout layout, String errorMessage) {
        layout.setError(errorMessage);
        layout.requestFocus();

        showKeyboard(context, layout);
        showResult(null);
    }

    /**
     * Each case hides the unknown's row and focuses the first visible field. Hidden fields get
     * IME_ACTION_NONE, the visible ones NEXT, and the last visible one DONE. In mode 2, for
     * example, area, side a, side c and radius stay visible, and radius ends with DONE. After the
     * switch the answer spinner gets the new unit list and the equation button spins.
     */
    public final void applyMode() {
        Resources res = hostContext.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(modeImages[0]);
                unknownLabel.setText(res.getString(modeLabels[0]));
                unitSymbol = res.getString(modeSymbols[0]);
                unitAdapter = createUnitAdapter(modeUnits[0]);
                areaRow.setVisibility(View.GONE);
                sideARow.setVisibility(View.VISIBLE);
                sideBRow.setVisibility(View.VISIBLE);
                sideCRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.VISIBLE);

                // Change Input IME
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                sideAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideCInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Done on the radius field is what lets onEditorAction start the calculation from
                // the keyboard in this mode.
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                sideAInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(modeImages[1]);
                unknownLabel.setText(res.getString(modeLabels[1]));
                unitSymbol = res.getString(modeSymbols[1]);
                unitAdapter = createUnitAdapter(modeUnits[1]);
                areaRow.setVisibility(View.VISIBLE);
                sideARow.setVisibility(View.GONE);
                sideBRow.setVisibility(View.VISIBLE);
                sideCRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.VISIBLE);

                // Change Input IME
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideAInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                sideBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideCInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(modeImages[2]);
                unknownLabel.setText(res.getString(modeLabels[2]));
                unitSymbol = res.getString(modeSymbols[2]);
                unitAdapter = createUnitAdapter(modeUnits[2]);
                areaRow.setVisibility(View.VISIBLE);
                sideARow.setVisibility(View.VISIBLE);
                sideBRow.setVisibility(View.GONE);
                sideCRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.VISIBLE);

                // Change Input IME
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideBInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                sideCInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(modeImages[3]);
                unknownLabel.setText(res.getString(modeLabels[3]));
                unitSymbol = res.getString(modeSymbols[3]);
                unitAdapter = createUnitAdapter(modeUnits[3]);
                areaRow.setVisibility(View.VISIBLE);
                sideARow.setVisibility(View.VISIBLE);
                sideBRow.setVisibility(View.VISIBLE);
                sideCRow.setVisibility(View.GONE);
                radiusRow.setVisibility(View.VISIBLE);

                // Change Input IME
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideCInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;
            case 4:
                equationButton.setImageResource(modeImages[4]);
                unknownLabel.setText(res.getString(modeLabels[4]));
                unitSymbol = res.getString(modeSymbols[4]);
                unitAdapter = createUnitAdapter(modeUnits[4]);
                areaRow.setVisibility(View.VISIBLE);
                sideARow.setVisibility(View.VISIBLE);
                sideBRow.setVisibility(View.VISIBLE);
                sideCRow.setVisibility(View.VISIBLE);
                radiusRow.setVisibility(View.GONE);

                // Change Input IME
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideAInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                sideBInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With the radius row hidden, side c is the last visible field, so it takes the
                // Done action.
                sideCInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                radiusInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }
        // This runs after the switch so the adapter matches the mode just applied. An out-of-range
        // mode matches no case and leaves unitAdapter as it was.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Sets every stored value to 0.0 and every spinner to position 3, the same index that
     * calculate uses as its working unit. It then empties the fields and the answer.
     */
    public final void resetForm() {
        areaValue = 0.0;
        sideAValue = 0.0;
        sideBValue = 0.0;
        sideCValue = 0.0;
        radiusValue = 0.0;
        answerValue = 0.0;

        answerSpinner.setSelection(3);
        areaSpinner.setSelection(3);
        sideASpinner.setSelection(3);
        sideBSpinner.setSelection(3);
        sideCSpinner.setSelection(3);
        radiusSpinner.setSelection(3);

        // Each setText("") fires afterTextChanged with empty text, which requests focus on that
        // field and clears the errors. This is why focus is set again at the end.
        areaInput.setText("");
        sideAInput.setText("");
        sideBInput.setText("");
        sideCInput.setText("");
        radiusInput.setText("");

        // showResult(null) only sets the display to "-"; answerValue was already zeroed above.
        showResult(null);
        clearErrors();

        // Set focus on the first visible text field
        (mode == 0 ? sideAInput : areaInput).requestFocus();
    }

    /**
     * A non-null value must already be in the answer spinner's unit. A null value only sets the
     * display to "-" and leaves answerValue and any field errors as they are.
     */
    public final void showResult(Double value) {
        String rawValue;

        if (value != null) {
            // saveFormulaResult builds the text from unitSymbol, the selected answer unit's text
            // and the value, and the text is rendered as HTML. Showing a result also hides the
            // keyboard, collapses the app bar through the FormulaActivity cast and clears every
            // field error.
            rawValue = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), value);

            // Display the result
            answerView.setText(Html.fromHtml(rawValue));

            // Close the Input Method Editor and collapse the AppBarLayout
            hideKeyboard(hostContext, sideCInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            // Clear any error messages
            clearErrors();

        } else {
            // Clear the result
            answerView.setText("-");
        }
    }
}
