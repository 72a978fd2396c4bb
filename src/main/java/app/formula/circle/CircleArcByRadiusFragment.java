/*
 * Solves one of three circle-arc relations in an Android fragment: arc length from radius and
 * central angle, radius from arc length and angle, or angle from arc length and radius. The
 * formulaType field picks the relation; onIndexSelected stores it, updateForType hides the
 * unknown's input and rebuilds the answer units, and reset clears all values and inputs.
 * Calculation parses each visible input, converts it to a fixed unit index (3 for lengths, 1 for
 * angles), computes the unknown, converts it to the unit chosen in the answer spinner and shows it
 * through showResult. The host context must implement ItemsCallback and also be a FormulaActivity,
 * because several methods cast it.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ArcCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Circle Arc Fragment
 */
public class CircleArcByRadiusFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Built in onActivityCreated from the host context. Only case 1 (getArcRadius) and case 2
     * (getArcAngle) of calculate use it for math; case 0 uses it just for an error string.
     */
    public ArcCalculator calculator;
    /**
     * Arc length l (input field 1), held in unit index 3 after conversion; reset sets it to 0.0.
     */
    public Double length1Value;
    /**
     * Radius r (input field 2), held in unit index 3 after conversion.
     */
    public Double length2Value;
    /**
     * Central angle alpha, held in angle unit index 1. The check against 2π and the product
     * r·alpha in calculate treat that unit as radians.
     */
    public Double angle1Value;
    /**
     * Last answer in the unit shown by answerSpinner; the copy button reads it when its press
     * animation ends.
     */
    public Double answerValue;
    /**
     * Symbol of the current unknown, taken from symbolIds by updateForType and passed into the
     * formatted result text.
     */
    public String unitSymbol;
    /**
     * Answer-spinner adapter, rebuilt on each updateForType so the answer offers length units or
     * angle units to match the unknown.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Set in onAttach only after the ItemsCallback check passes; later cast to FormulaActivity for
     * the toolbar, header image and app bar.
     */
    public Context context;
    /**
     * Receives the list of formula tags when the equation button is pressed.
     */
    public ItemsCallback listener;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    public TextView length1Text;
    public TextView length2Text;
    public TextView angle1Text;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;
    public LinearLayout angle1Layout;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public TextInputEditText angle1Input;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;
    public TextInputLayout angle1InputLayout;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner angle1Spinner;
    public Spinner answerSpinner;
    public Button calcButton;

    /**
     * Indexes drawableIds, labelIds, symbolIds and unitArrayIds, and selects the branch in
     * calculate and updateForType. A value outside 0 to 2 matches no case, so calculate does
     * nothing and updateForType keeps the old adapter.
     */
    public int formulaType = 0;
    /**
     * 0 = l // length from radius and central angle alpha
     * 1 = r // radius from length and central angle alpha
     * 2 = alpha // central angle alpha from lengths l and r
     */

    public final int[] unitArrayIds = {
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle,
    };

    /**
     * Equation images, one per formula, in formulaType order; paired with labelIds to build the
     * tags sent to the host.
     */
    public final int[] drawableIds = {
            R.drawable.img_f1d_calc_circle_arc_by_radius_l,
            R.drawable.img_f1d_calc_circle_arc_by_radius_r,
            R.drawable.img_f1d_calc_circle_arc_by_radius_alpha,
    };

    /**
     * Names of l, r and alpha. Index i serves both as the hint of input i and as the unknown label
     * for formulaType i.
     */
    public final int[] labelIds = {
            R.string.var_length_arc,
            R.string.var_length_radius,
            R.string.var_angle_central,
    };

    /**
     * Symbols of l, r and alpha, shown beside the inputs and used as the answer symbol for the
     * matching formula.
     */
    public final int[] symbolIds = {
            R.string.var_length_symbol_l_big,
            R.string.var_length_symbol_r_small,
            R.string.var_angle_symbol_alpha,
    };

    // INTERFACE

    @Override
    public void onIndexSelected(int index) {
        // The type must be stored before updateForType reads it. reset runs afterwards so it
        // selects its default answer unit in the adapter updateForType just installed.
        this.formulaType = index;
        updateForType();
        reset();
    }

    // EVENTS

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so every view field is bound and every listener is attached.
        // The context comes from onAttach.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) this.context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_circle_arc));
        ((FormulaActivity) this.context).headerImage.setImageResource(R.drawable.img_f1d_circle_arc_by_radius_l);
        // Must exist before any calculate call; cases 1 and 2 call it and case 0 uses it for its
        // error text.
        this.calculator = new ArcCalculator(this.context);
        updateForType();
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement ItemsCallback, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof ItemsCallback) {
            this.listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(util.ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never gets the menu callbacks below, so the erase action
        // would not reach reset.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container is not given the view twice. Every
        // later method relies on these findViewById results being non-null.
        View v = inflater.inflate(R.layout.fragment_f1d_circle_arc_by_radius, container, false);
        this.equationButton = v.findViewById(R.id.imb_equation);
        this.copyButton = v.findViewById(R.id.imb_copy);
        this.unknownLabel = v.findViewById(R.id.txv_unknown);
        this.answerView = v.findViewById(R.id.txv_answer);
        this.length1Text = v.findViewById(R.id.txv_length_1);
        this.length2Text = v.findViewById(R.id.txv_length_2);
        this.angle1Text = v.findViewById(R.id.txv_angle_1);
        this.length1Layout = v.findViewById(R.id.lnl_length_1);
        this.length2Layout = v.findViewById(R.id.lnl_length_2);
        this.angle1Layout = v.findViewById(R.id.lnl_angle_1);
        this.length1Input = v.findViewById(R.id.tie_length_1);
        this.length2Input = v.findViewById(R.id.tie_length_2);
        this.angle1Input = v.findViewById(R.id.tie_angle_1);
        this.length1InputLayout = v.findViewById(R.id.til_length_1);
        this.length2InputLayout = v.findViewById(R.id.til_length_2);
        this.angle1InputLayout = v.findViewById(R.id.til_angle_1);
        this.length1Spinner = v.findViewById(R.id.spn_length_1);
        this.length2Spinner = v.findViewById(R.id.spn_length_2);
        this.angle1Spinner = v.findViewById(R.id.spn_angle_1);
        this.answerSpinner = v.findViewById(R.id.spn_answer);
        this.calcButton = v.findViewById(R.id.btn_calc);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled. Returning false for any other item lets the activity
        // process it.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Apply the variable symbols to their text views
        util.ViewUtils.setText(getResources(), this.symbolIds[0], this.length1Text);
        // The symbols go in a fixed order: field 1 shows l, field 2 shows r, field 3 shows alpha.
        // This order does not change with formulaType; only visibility does.
        util.ViewUtils.setText(getResources(), this.symbolIds[1], this.length2Text);
        util.ViewUtils.setText(getResources(), this.symbolIds[2], this.angle1Text);

        // Apply the variable names to the input layouts
        util.ViewUtils.setHint(getResources(), this.labelIds[0], this.length1InputLayout);
        util.ViewUtils.setHint(getResources(), this.labelIds[1], this.length2InputLayout);
        util.ViewUtils.setHint(getResources(), this.labelIds[2], this.angle1InputLayout);

        // Create the adapters
        this.length1Spinner.setAdapter(createUnitAdapter(this.unitArrayIds[0]));
        // Input spinners use unitArrayIds by field position. The answer spinner gets its adapter
        // later, in updateForType.
        this.length2Spinner.setAdapter(createUnitAdapter(this.unitArrayIds[1]));
        this.angle1Spinner.setAdapter(createUnitAdapter(this.unitArrayIds[2]));

        // Set listeners
        this.equationButton.setOnClickListener(this);
        // The fragment is the single listener for all views. onClick tells views apart by id, and
        // afterTextChanged tells them apart by comparing Editable instances.
        this.copyButton.setOnClickListener(this);
        this.length1Input.setOnEditorActionListener(this);
        this.length1Input.addTextChangedListener(this);
        this.length2Input.setOnEditorActionListener(this);
        this.length2Input.addTextChangedListener(this);
        this.angle1Input.setOnEditorActionListener(this);
        this.angle1Input.addTextChangedListener(this);
        // A change of unit on any spinner, the answer spinner included, triggers recalculation
        // through onItemSelected.
        this.length1Spinner.setOnItemSelectedListener(this);
        this.length2Spinner.setOnItemSelectedListener(this);
        this.angle1Spinner.setOnItemSelectedListener(this);
        this.answerSpinner.setOnItemSelectedListener(this);
        this.calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Three branches. An emptied field takes focus, clears errors and resets a shown answer to
        // "-". A field at or over the maximum length gets error message 2. Any other edit clears
        // errors, which also removes errors that calculate set.
        if (s.length() <= 0) {
            if (s == this.length1Input.getEditableText()) {
                this.length1InputLayout.requestFocus();
            } else if (s == this.length2Input.getEditableText()) {
                this.length2InputLayout.requestFocus();
            } else if (s == this.angle1Input.getEditableText()) {
                this.angle1InputLayout.requestFocus();
            }
            clearErrors();
            // Skips the reset when the answer already shows "-", so it is not cleared again on
            // every keystroke.
            if (!util.ViewUtils.isEmpty(this.answerView) && !this.answerView.getText().equals("-")) {
                this.answerValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == this.length1Input.getEditableText()) {
                this.length1InputLayout.setError(getErrorMessage(2));
            } else if (s == this.length2Input.getEditableText()) {
                this.length2InputLayout.setError(getErrorMessage(2));
            } else if (s == this.angle1Input.getEditableText()) {
                this.angle1InputLayout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View view) {
        // Each button's action runs in onAnimationEnd, so it happens only after ViewEffects.press
        // finishes its press effect on that button.
        AnimatorListenerAdapter listenerAdapter;
        switch (view.getId()) {
            case R.id.imb_equation:
                view = this.equationButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per formula, in formulaType order, each pairing its image
                        // with its label; the host gets three tags.
                        for (int i = 0; i < drawableIds.length; i++) {
                            tags.add(new Tag(drawableIds[i], resources.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                view = this.copyButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // answerView and answerValue are read when the animation ends, not when
                        // the click happens.
                        copyResultIfValid(context, answerView, answerValue);
                    }
                };
                break;
            case R.id.btn_calc:
                view = this.calcButton;
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default:
                // Clicks from any other id return here, before press runs, so no animation starts.
                return;
        }
        ViewEffects.press(view, listenerAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates. updateForType gives Done to the last visible field: angle for
        // types 0 and 1, radius for type 2. Returning false for Next lets the system move focus.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        calculate();
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The three inputs are checked together even though updateForType hides one of them. If
        // the check passes, the answer is recalculated in the new unit; otherwise it shows "-".
        if (isAllButOneFilled(new EditText[]{
                this.length2Input,
                this.angle1Input,
                this.length1Input})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // CALCULATIONS AND AUXILIARY METHODS

    /**
     * Calculates the unknown geometry and shows the result
     */
    public final void calculate() {
        // Each branch parses the two known fields in turn. The first failure shows an error on
        // that field and breaks out with no result. Fields parsed before the failure keep their
        // new values, and answerValue keeps its old one.
        switch (this.formulaType) {
            case 0:
                try {
                    // Get length 2 with standarized unit
                    this.length2Value = UnitConverter.parseInput(this.context, this.length2Input);
                    // Converts from the unit picked in the radius spinner to index 3, the common
                    // length unit every case computes in.
                    this.length2Value = UnitConverter.convertLength(
                            this.length2Value,
                            this.length2Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    // Parse failures, as NumberFormatException or NullPointerException, show their
                    // exception message as the field's error.
                    showInputError(this.context, this.length2InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Get angle 1 with standarized unit
                    this.angle1Value = UnitConverter.parseInput(this.context, this.angle1Input);
                    this.angle1Value = UnitConverter.convertAngle(
                            this.angle1Value,
                            this.angle1Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.angle1InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Calculate unknown length, the central angle may not exceed a full turn
                    if (this.angle1Value > 2 * Math.PI) {
                        throw new IllegalArgumentException(this.calculator.getString(R.string.error_angle_360));
                    }
                    // For example, r = 2 and alpha = π/2 ≈ 1.5708 give l ≈ 3.1416 in unit index 3,
                    // before conversion to the answer unit.
                    this.length1Value = this.length2Value * this.angle1Value;

                    // Convert result with the unit chosen by user
                    this.answerValue = UnitConverter.convertLength(
                            this.length1Value,
                            3,
                            this.answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // The only IllegalArgumentException raised in this block is the angle limit,
                    // so the error goes on the angle field.
                    showInputError(this.context, this.angle1InputLayout, e.getMessage());
                    break;
                }
                showResult(this.answerValue);
                break;
            case 1:
                try {
                    // Get length 1 with standarized unit
                    this.length1Value = UnitConverter.parseInput(this.context, this.length1Input);
                    this.length1Value = UnitConverter.convertLength(
                            this.length1Value,
                            this.length1Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length1InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Get angle 1 with standarized unit
                    this.angle1Value = UnitConverter.parseInput(this.context, this.angle1Input);
                    this.angle1Value = UnitConverter.convertAngle(
                            this.angle1Value,
                            this.angle1Spinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.angle1InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Calculate unknown radius
                    this.length2Value = this.calculator.getArcRadius(this.length1Value, this.angle1Value);

                    // Convert result with the unit chosen by user
                    this.answerValue = UnitConverter.convertLength(
                            this.length2Value,
                            3,
                            this.answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException | IllegalArgumentException e) {
                    showInputError(this.context, this.angle1InputLayout, e.getMessage());
                    break;
                }
                showResult(this.answerValue);
                break;
            case 2:
                try {
                    // Get length 1 with standarized unit
                    this.length1Value = UnitConverter.parseInput(this.context, this.length1Input);
                    this.length1Value = UnitConverter.convertLength(
                            this.length1Value,
                            this.length1Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length1InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Get length 2 with standarized unit
                    this.length2Value = UnitConverter.parseInput(this.context, this.length2Input);
                    this.length2Value = UnitConverter.convertLength(
                            this.length2Value,
                            this.length2Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(this.context, this.length2InputLayout, e.getMessage());
                    break;
                }
                try {
                    // Calculate unknown angle
                    this.angle1Value = this.calculator.getArcAngle(this.length1Value, this.length2Value);

                    // Convert result with the unit chosen by user
                    this.answerValue = UnitConverter.convertAngle(
                            this.angle1Value,
                            1,
                            this.answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // An ArithmeticException is reported on the radius field only.
                    showInputError(this.context, this.length2InputLayout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException marks both length fields. The second call leaves
                    // focus and keyboard on the radius field.
                    showInputError(this.context, this.length1InputLayout, e.getMessage());
                    showInputError(this.context, this.length2InputLayout, e.getMessage());
                    break;
                }
                showResult(this.answerValue);
                break;
        }
    }

    /**
     * Update the answer view
     */
    public final void showResult(Double result) {
        // A non-null result is formatted as HTML from the unknown's symbol, the answer unit text
        // and the value. The keyboard is hidden, the app bar collapsed and errors cleared.
        if (result != null) {
            this.answerView.setText(
                    Html.fromHtml(saveFormulaResult(
                            this.unitSymbol,
                            getSpinnerValue(this.answerSpinner),
                            result))
            );
            hideKeyboard(this.context, this.angle1Input);
            ((FormulaActivity) this.context).appBar.setExpanded(false);
            clearErrors();
        } else {
            // null shows "-", the placeholder that afterTextChanged checks for before it clears
            // the answer.
            this.answerView.setText("-");
        }
    }

    /**
     * Configure the views for the selected formula
     */
    public final void updateForType() {
        // Each case hides the unknown's row and chains the IME actions: first visible field Next,
        // second Done, hidden field None. Focus goes to the first visible field.
        Resources resources = this.context.getResources();
        switch (this.formulaType) {
            case 0:
                this.equationButton.setImageResource(this.drawableIds[0]);
                this.unknownLabel.setText(resources.getString(this.labelIds[0]));
                this.unitSymbol = resources.getString(this.symbolIds[0]);
                this.unitAdapter = createUnitAdapter(this.unitArrayIds[0]);
                // Type 0 hides the arc-length row and takes radius and angle as inputs.
                this.length1Layout.setVisibility(View.GONE);
                this.length2Layout.setVisibility(View.VISIBLE);
                this.angle1Layout.setVisibility(View.VISIBLE);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.length2Input.requestFocus();
                break;
            case 1:
                this.equationButton.setImageResource(this.drawableIds[1]);
                this.unknownLabel.setText(resources.getString(this.labelIds[1]));
                this.unitSymbol = resources.getString(this.symbolIds[1]);
                this.unitAdapter = createUnitAdapter(this.unitArrayIds[1]);
                // Type 1 hides the radius row and takes arc length and angle.
                this.length1Layout.setVisibility(View.VISIBLE);
                this.length2Layout.setVisibility(View.GONE);
                this.angle1Layout.setVisibility(View.VISIBLE);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.length1Input.requestFocus();
                break;
            case 2:
                this.equationButton.setImageResource(this.drawableIds[2]);
                this.unknownLabel.setText(resources.getString(this.labelIds[2]));
                this.unitSymbol = resources.getString(this.symbolIds[2]);
                this.unitAdapter = createUnitAdapter(this.unitArrayIds[2]);
                // Type 2 hides the angle row and takes arc length and radius; its answer adapter
                // lists angle units.
                this.length1Layout.setVisibility(View.VISIBLE);
                this.length2Layout.setVisibility(View.VISIBLE);
                this.angle1Layout.setVisibility(View.GONE);
                this.length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                this.length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                this.length1Input.requestFocus();
                break;
        }
        // Installing a new adapter changes what the answer spinner's positions mean, which is why
        // onIndexSelected calls reset next to pick a valid default.
        this.answerSpinner.setAdapter(this.unitAdapter);
        ViewEffects.spin(this.equationButton, null);
    }

    /**
     * Prepare the views to a new calculation
     */
    public final void reset() {
        // Values go back to 0.0 rather than null, so nothing that reads them later meets null.
        this.length1Value = 0.0;
        this.length2Value = 0.0;
        this.angle1Value = 0.0;
        this.answerValue = 0.0;
        // Input lengths default to position 3, the same index calculate converts to. The angle
        // input defaults to position 0, so it is converted from 0 to 1.
        this.length1Spinner.setSelection(3);
        this.length2Spinner.setSelection(3);
        this.angle1Spinner.setSelection(0);
        // The answer default depends on the unknown: position 0 in the angle list for type 2,
        // position 3 in the length list otherwise.
        if (this.formulaType == 2) {
            this.answerSpinner.setSelection(0);
        } else {
            this.answerSpinner.setSelection(3);
        }
        // Clearing the text notifies the watcher, whose empty branch moves focus to each emptied
        // field in turn. The final requestFocus below restores the right starting field.
        this.length1Input.setText("");
        this.length2Input.setText("");
        this.angle1Input.setText("");
        showResult(null);
        clearErrors();
        // Matches the first visible field set by updateForType: radius for type 0, arc length for
        // types 1 and 2.
        if (this.formulaType == 0) {
            this.length2Input.requestFocus();
        } else {
            this.length1Input.requestFocus();
        }
    }

    /**
     * Clears all three layouts at once. Disabling errors also removes the space the error text
     * took, not just the message.
     */
    public final void clearErrors() {
        this.length1InputLayout.setError(null);
        this.length2InputLayout.setError(null);
        this.angle1InputLayout.setError(null);
        this.length1InputLayout.setErrorEnabled(false);
        this.length2InputLayout.setErrorEnabled(false);
        this.angle1InputLayout.setErrorEnabled(false);
    }

    /**
     * Shows the message, focuses the layout, opens the keyboard and resets the answer to "-".
     * calculate breaks right after each call, so only the first bad field is flagged, except in
     * type 2's IllegalArgumentException case.
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String error) {
        inputLayout.setError(error);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }

}
