/*
 * Calculates a circular ring from its outer radius, inner radius and area, solving for whichever
 * one the current mode leaves unknown: the area in mode 0, the outer radius in mode 1 and the
 * inner radius in mode 2. onAttach stores the host context and callback, onCreateView binds the
 * views, onViewCreated sets labels, unit adapters and listeners, and onActivityCreated then builds
 * the calculator, lays out the current mode and clears the form. Button taps, the keyboard Done
 * action and unit changes all lead to calculate. calculate parses the two visible inputs, converts
 * them to unit position 3, applies the ring formula and converts the answer to the unit chosen in
 * the answer spinner. The mode, the parsed values and the last result are fields shared by these
 * methods.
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
import app.geometry.formulas.RhombusCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import util.ViewEffects;

import static app.units.UnitConverter.convertArea;
import static app.units.UnitConverter.convertLength;
import static app.units.UnitConverter.parseInput;

public class CircularRingAreaFragment2 extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set in onAttach. When the equation button's press animation ends, it receives the figure and
     * label tags for all three modes.
     */
    public ItemsCallback formulaListener;

    /**
     * Created in onActivityCreated. calculate reads pi and its error strings from it, so calculate
     * must not run before then.
     */
    public RhombusCalc calculator;

    /**
     * The host activity. It is cast to FormulaActivity for the toolbar, header image and app bar,
     * and is used for resource lookups.
     */
    public Context context;

    /**
     * area, radiusLong and radiusShort hold values already converted to unit position 3. result
     * holds the last answer in the answer spinner's unit and is what the copy button passes on.
     * reset sets all four to 0.0.
     */
    public Double area, radiusLong, radiusShort, result;
    /**
     * Symbol of the unknown quantity for the current mode, set by updateModeViews and written into
     * the answer by showResult.
     */
    public String unitSymbol;
    /**
     * Selects the unknown: 0 area, 1 outer radius, 2 inner radius. It is also the index into the
     * resource arrays at the end of the class.
     */
    public int mode = 0;

    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerText, area1Label, length1Label, length2Label;
    public TextInputEditText area1Input, length1Input, length2Input;
    public Spinner area1Spinner, length1Spinner, length2Spinner, answerSpinner;
    /**
     * Unit list for the answer spinner. updateModeViews rebuilds it on every mode change, because
     * the unknown switches between area units and length units.
     */
    public SpinnerAdapter unitAdapter;
    public LinearLayout area1Row, length1Row, length2Row;
    public TextInputLayout area1Layout, length1Layout, length2Layout;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_circle_ring));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_circle_ring_area_by_radius_a);

        // Built here rather than at field time because it needs the context stored in onAttach.
        calculator = new RhombusCalc(context);

        // updateModeViews runs before reset because reset chooses which field to focus from the
        // mode.
        updateModeViews();

        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback; any other host fails at attach time with a
        // RuntimeException instead of failing later when the equation button is tapped.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
        } else {
            throw new RuntimeException("" + context + " Must implements OnFormulaChoiceListener()!");
        }

        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without this call the fragment's menu callbacks are not invoked, so the erase action
        // would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = layoutInflater.inflate(R.layout.fragment_f2d_circular_ring_area_by_radius, viewGroup, false);

        // Defining view components
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerText = v.findViewById(R.id.txv_answer);

        area1Label = v.findViewById(R.id.txv_area_1);
        length1Label = v.findViewById(R.id.txv_length_1);
        length2Label = v.findViewById(R.id.txv_length_2);

        area1Row = v.findViewById(R.id.lnl_area_1);
        length1Row = v.findViewById(R.id.lnl_length_1);
        length2Row = v.findViewById(R.id.lnl_length_2);

        area1Input = v.findViewById(R.id.tie_area_1);
        length1Input = v.findViewById(R.id.tie_length_1);
        length2Input = v.findViewById(R.id.tie_length_2);

        area1Layout = v.findViewById(R.id.til_area_1);
        length1Layout = v.findViewById(R.id.til_length_1);
        length2Layout = v.findViewById(R.id.til_length_2);

        area1Spinner = v.findViewById(R.id.spn_area_1);
        length1Spinner = v.findViewById(R.id.spn_length_1);
        length2Spinner = v.findViewById(R.id.spn_length_2);
        answerSpinner = v.findViewById(R.id.spn_answer);

        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the erase action is handled. Returning false for anything else lets the activity
        // handle that item.
        switch (menuItem.getItemId()) {
            case R.id.action_erase:
                reset();
                return true;
            default:
                return false;
        }
    }

    /**
     * Index i of symbolIds, labelIds and unitArrayIds serves the area1, length1 and length2 rows
     * in that order. Because these arrays are field initializers, they are already filled when
     * this runs.
     */
    @Override
    public void onViewCreated(View v, Bundle bundle) {
        // Config labels for each used component
        area1Label.setText(getResources().getString(symbolIds[0]));
        length1Label.setText(getResources().getString(symbolIds[1]));
        length2Label.setText(getResources().getString(symbolIds[2]));

        area1Layout.setHint(getResources().getString(labelIds[0]));
        length1Layout.setHint(getResources().getString(labelIds[1]));
        length2Layout.setHint(getResources().getString(labelIds[2]));

        // Initialize Select components
        area1Spinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        //Put listeners in some components
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // One watcher serves all three inputs. afterTextChanged tells them apart by comparing the
        // Editable it receives with each field's editable text.
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);

        // Changing any unit, including the answer unit, goes through onItemSelected, so a shown
        // answer follows the newly chosen unit.
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Handles three cases. An emptied field gets focus and its errors cleared. Text at or
        // beyond getTieMaxLength puts an error on that field. Any other length clears all errors.
        if (editable.length() <= 0) {
            if (editable == area1Input.getEditableText())
                area1Layout.requestFocus();
            else if (editable == length1Input.getEditableText())
                length1Layout.requestFocus();
            else if (editable == length2Input.getEditableText())
                length2Layout.requestFocus();

            clearErrors();

            // Only runs when an answer is showing. The answer drops back to "-" and result is
            // zeroed, so clearing an input does not leave the previous answer on screen.
            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        } else if (editable.length() >= getTieMaxLength()) {
            TextInputLayout layout = null;

            if (editable == area1Input.getEditableText())
                layout = area1Layout;
            else if (editable == length1Input.getEditableText())
                layout = length1Layout;
            else if (editable == length2Input.getEditableText())
                layout = length2Layout;
            else return;

            // Uses the base class's error message with index 2.
            layout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Called by the host when the user picks another unknown. The views are switched first, and
     * reset then clears all three inputs, so the hidden field never keeps a stale value into the
     * new mode.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        updateModeViews();
        reset();
    }

    @Override
    public void onClick(View v) {
        View viewAnimated;
        AnimatorListenerAdapter listener;

        switch (v.getId()) {
            case R.id.imb_equation:
                viewAnimated = equationButton;

                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Builds one tag per figure, each paired with the label at the same index,
                        // so the host gets all three formula figures and not only the current one.
                        // labelIds must have at least as many entries as figureImages.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < figureImages.length; i++)
                            tags.add(new Tag(figureImages[i], context.getResources().getString(labelIds[i])));

                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.btn_calc:
                viewAnimated = calcButton;

                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                viewAnimated = copyButton;

                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        copyResultIfValid(context, answerText, result);
                    }
                };
                break;
            default:
                return;
        }

        // Each case only builds a listener. The tapped action runs in onAnimationEnd when ViewEffects.press
        // calls it, not directly in onClick.
        ViewEffects.press(viewAnimated, listener);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only Done triggers a calculation and is consumed. Next returns false so the system moves
        // focus, following the IME options set in updateModeViews.
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // All three fields are checked, including the hidden one. reset empties every field on
        // each mode change, so "all but one filled" in practice means both visible inputs hold
        // text. In that case the answer is recomputed in the new unit; otherwise it shows "-".
        EditText[] editTexts = new EditText[]{length1Input, length2Input, area1Input};

        if (isAllButOneFilled(editTexts))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    //region Custom Methods
    public final void calculate() {
        // Each case parses its two inputs in order. The first failure shows an error on that field
        // and breaks out, and showFieldError sets the answer to "-", leaving the result field
        // unchanged. A mode outside 0 to 2 matches no case and does nothing.
        switch (mode) {
            case 0: {
                try {
                    radiusLong = parseInput(context, length1Input);
                    // Converts from the selected unit position to position 3, so the formula
                    // always works on one common unit whatever the spinners show.
                    radiusLong = convertLength(radiusLong, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, length1Layout, e.getMessage());
                    break;
                }

                try {
                    radiusShort = parseInput(context, length2Input);
                    radiusShort = convertLength(radiusShort, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, length2Layout, e.getMessage());
                    break;
                }

                try {
                    // The outer radius must not be smaller than the inner one
                    if (radiusLong < radiusShort)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));

                    // Example: R = 5 and r = 3 give (25 - 9) times getPi(), that is 16 times pi,
                    // about 50.27 in the squared common unit.
                    area = (radiusLong * radiusLong - radiusShort * radiusShort) * calculator.getPi();
                    // Converts from position 3 to the answer spinner's position, so result is in
                    // the unit the user asked for.
                    result = convertArea(area, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showFieldError(context, length1Layout, e.getMessage());
                    break;
                }

                showResult(result);
                break;
            }
            case 1: {
                try {
                    area = parseInput(context, area1Input);
                    area = convertArea(area, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, area1Layout, e.getMessage());
                    break;
                }

                try {
                    radiusShort = parseInput(context, length2Input);
                    radiusShort = convertLength(radiusShort, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, length2Layout, e.getMessage());
                    break;
                }

                // Solves A = pi(R² - r²) for R. Example: A = 16 times pi and r = 3 give sqrt(16 +
                // 9) = 5.
                radiusLong = Math.sqrt(area / calculator.getPi() + radiusShort * radiusShort);
                result = convertLength(radiusLong, 3, answerSpinner.getSelectedItemPosition());
                showResult(result);
                break;
            }
            case 2: {
                try {
                    area = parseInput(context, area1Input);
                    area = convertArea(area, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, area1Layout, e.getMessage());
                    break;
                }

                try {
                    radiusLong = parseInput(context, length1Input);
                    radiusLong = convertLength(radiusLong, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showFieldError(context, length1Layout, e.getMessage());
                    break;
                }

                try {
                    // Solves for r, giving r² = R² - A / pi. Example: R = 5 and A = 16 times pi
                    // give 25 - 16 = 9, so r = 3; R = 2 with the same area gives -12 and is
                    // rejected below.
                    double radicand = radiusLong * radiusLong - area / calculator.getPi();

                    // The area cannot exceed the area of the outer circle
                    if (radicand < 0.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_root_negative));

                    radiusShort = Math.sqrt(radicand);
                    result = convertLength(radiusShort, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // Both this error and the negative-root error are attached to the outer-radius
                    // field, since the area given is too large for that outer radius.
                    showFieldError(context, length1Layout, e.getMessage());
                    break;
                }

                showResult(result);
                break;
            }
        }
    }

    /**
     * In each mode the unknown's row is hidden. The first visible input gets Next, the last gets
     * Done and the hidden one gets None, so the keyboard walks through the visible inputs and then
     * calculates. The same mode index picks the figure, label, symbol and unit list of the
     * unknown.
     */
    public final void updateModeViews() {
        Resources resources = context.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(figureImages[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                area1Row.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(figureImages[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                area1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(figureImages[2]);
                unknownLabel.setText(resources.getString(labelIds[2]));
                unitSymbol = resources.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);

                area1Row.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                area1Input.requestFocus();
                break;
        }

        // Replacing the adapter also replaces the answer spinner's selection; reset sets it back
        // to position 3 afterwards.
        answerSpinner.setAdapter(unitAdapter);

        // No listener is passed, so nothing runs when the spin animation ends.
        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        // Clears all four values, so the copy button and later calculations start from 0.0 and not
        // from an earlier mode's numbers.
        area = radiusLong = radiusShort = result = 0.0;

        // Position 3 is the same unit position calculate converts into, so a fresh form starts on
        // that unit in every spinner.
        area1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Setting empty text fires afterTextChanged's empty branch for each field, which moves
        // focus; the requestFocus at the end decides where focus finally lands.
        area1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");

        showResult(null);
        clearErrors();

        // Matches updateModeViews: mode 0 starts at the outer-radius field, and modes 1 and 2
        // start at the area field.
        EditText editText = (mode == 0) ? length1Input : area1Input;
        editText.requestFocus();
    }

    /**
     * The parameter hides the result field; this method only displays a value and never stores
     * one. A value is formatted by saveFormulaResult with the symbol and the answer spinner's unit
     * text; null shows "-".
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result)));
            // After a successful answer the keyboard is hidden and the app bar collapses, moving
            // the answer into view.
            hideKeyboard(context, length2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * Both steps are done for each layout: setError(null) removes the message, and
     * setErrorEnabled(false) also removes the space kept for error text.
     */
    public final void clearErrors() {
        area1Layout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        area1Layout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    /**
     * Marks the failing field, focuses it and opens the keyboard for correction, and clears the
     * shown answer so an old value is not read as the new result.
     */
    public final void showFieldError(Context context, TextInputLayout layout, String error) {
        layout.setError(error);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
    //endregion

    //region Resources (Images, Images Labels, Units and Symbols)
    public final int[] figureImages = {
            R.drawable.img_f2d_calc_circle_ring_area_by_radius_a,
            R.drawable.img_f2d_calc_circle_ring_area_by_radius_r_long,
            R.drawable.img_f2d_calc_circle_ring_area_by_radius_r_short
    };

    /**
     * figureImages, labelIds, symbolIds and unitArrayIds are parallel arrays. Index i is the
     * quantity of input row i in onViewCreated and the unknown of mode i in updateModeViews.
     */
    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_radius_bigger,
            R.string.var_length_radius_smaller
    };

    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_r_big,
            R.string.var_length_symbol_r_small
    };

    /**
     * Index 0 gives area units and indexes 1 and 2 give length units. The answer spinner therefore
     * lists area units in mode 0 and length units in modes 1 and 2.
     */
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };
    //endregion
}
