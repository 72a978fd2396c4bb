/*
 * Solves the spherical-zone surface relation S = 2πrh for whichever of surface, radius or height
 * is chosen as the unknown, and shows the answer in the unit picked on the answer spinner. The
 * host activity must implement ItemsCallback and be a FormulaActivity. onCreateView binds the
 * widgets, onViewCreated wires this fragment as every listener, and onActivityCreated then lays
 * out formula 0 through updateFormula and reset. onIndexSelected changes mFormula, which decides
 * the visible inputs, the answer unit list and the calculate branch. Calculation runs on the calc
 * button, on the keyboard Done action, or on a spinner change once enough inputs are filled.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.BeltFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * One fragment acts as click, editor-action, spinner and text-change listener for all its inputs,
 * so each callback tells the source apart by view id or by comparing Editable instances.
 */
public class SphereZoneSurfaceFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    public Context mContext;
    public BeltFormulas mCalculator;
    public ItemsCallback mFormulaListener;
    /**
     * Index of the unknown quantity: 0 is surface, 1 is radius, 2 is height; it indexes the four
     * parallel arrays below.
     */
    public int mFormula = 0;

    /**
     * Parallel to titles, symbols and arrays, one entry per formula index, so all four must keep
     * the same order and length.
     */
    public final int[] drawables = new int[]{
            R.drawable.img_f3d_calc_sphere_zone_surface_by_radius_s,
            R.drawable.img_f3d_calc_sphere_zone_surface_by_radius_r,
            R.drawable.img_f3d_calc_sphere_zone_surface_by_radius_h
    };

    public final int[] titles = new int[]{
            R.string.var_area_surface,
            R.string.var_length_radius,
            R.string.var_length_height
    };

    public final int[] symbols = new int[]{
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_r_small,
            R.string.var_length_symbol_h_small
    };

    /**
     * Unit-list resources per quantity: the surface uses area units, and radius and height share
     * the length list.
     */
    public final int[] arrays = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };

    public ImageButton equationButton;
    public ImageButton copyButton;

    public TextView unknownLabel;
    public TextView answerView;

    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;

    public LinearLayout area1Layout;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;

    public TextInputEditText area1Input;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;

    public TextInputLayout area1InputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;

    public Spinner area1Spinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;

    public Button calcButton;

    public Spinner answerSpinner;

    /**
     * Working values held in the common unit that calculate converts to and from (index 3), kept
     * between calls until reset zeroes them.
     */
    public Double s;
    public Double r;
    public Double h;

    /**
     * The last answer, already in the answer spinner's unit; the copy button reads it.
     */
    public Double result;

    /**
     * Symbol of the current unknown, put in front of the result text by showResult.
     */
    public String varS;

    /**
     * Adapter for the answer spinner, rebuilt on each formula change so its units match the
     * unknown's kind.
     */
    public SpinnerAdapter unitsArea;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String name = getResources().getString(R.string.geometry_sphere_zone);
        ((FormulaActivity) mContext).collapsingToolbar.setTitle(name);
        ((FormulaActivity) mContext).headerImage.setImageResource(R.drawable.img_f3d_sphere_zone_surface_by_radius_s);
        // Supplies pi and error strings to calculate and must exist before any calculation runs.
        mCalculator = new BeltFormulas(mContext);
        updateFormula();
        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive the formula list built in onClick.
        if (context instanceof ItemsCallback)
            mFormulaListener = (ItemsCallback) context;
        else
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        // Stored after the check, so a host that fails the check is never kept as the context.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_f3d_sphere_zone_surface_by_radius, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        area1Layout = rootView.findViewById(R.id.lnl_area_1);
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        area1Input = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        area1InputLayout = rootView.findViewById(R.id.til_area_1);
        length1InputLayout = rootView.findViewById(R.id.til_length_1);
        length2InputLayout = rootView.findViewById(R.id.til_length_2);
        area1Spinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbols[0], area1Label);
        ViewUtils.setText(getResources(), symbols[1], length1Label);
        ViewUtils.setText(getResources(), symbols[2], length2Label);
        ViewUtils.setHint(getResources(), titles[0], area1InputLayout);
        ViewUtils.setHint(getResources(), titles[1], length1InputLayout);
        ViewUtils.setHint(getResources(), titles[2], length2InputLayout);
        // Each input spinner gets its own adapter built from the parallel arrays; the answer
        // spinner's adapter is set later by updateFormula.
        area1Spinner.setAdapter(createUnitAdapter(arrays[0]));
        length1Spinner.setAdapter(createUnitAdapter(arrays[1]));
        length2Spinner.setAdapter(createUnitAdapter(arrays[2]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner shares this listener, so changing the output unit recalculates
        // without pressing the button.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexSelected(int index) {
        mFormula = index;
        updateFormula();
        reset();
    }

    /**
     * Hides the input row of the unknown and shows the other two; IME options chain the first
     * visible input with Next to the second with Done, so Done in onEditorAction fires only from
     * the last visible field. Focus goes to the first visible row.
     */
    public final void updateFormula() {
        Resources res = mContext.getResources();
        switch (mFormula) {
            case 0:
                equationButton.setImageResource(drawables[0]);
                unknownLabel.setText(res.getString(titles[0]));
                varS = res.getString(symbols[0]);
                unitsArea = createUnitAdapter(arrays[0]);
                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(drawables[1]);
                unknownLabel.setText(res.getString(titles[1]));
                varS = res.getString(symbols[1]);
                // A radius answer uses the length unit list, even though the field is named for
                // areas.
                unitsArea = createUnitAdapter(arrays[1]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                area1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(drawables[2]);
                unknownLabel.setText(res.getString(titles[2]));
                varS = res.getString(symbols[2]);
                unitsArea = createUnitAdapter(arrays[2]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                area1Input.requestFocus();
                break;
        }
        // Replacing the adapter resets the answer unit list to match the new unknown before reset
        // picks index 3.
        answerSpinner.setAdapter(unitsArea);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Each input is parsed and converted to unit index 3 before the formula runs; any failure
     * marks the matching input, and break leaves the whole switch, so later steps are skipped and
     * showInputError has already shown "-".
     */
    public final void calculate() {
        // 0: surface from radius and height, 1: radius from surface and height, 2: height from surface and radius
        switch (mFormula) {
            case 0:
                try {
                    // Parse or conversion failures arriving as NumberFormatException or
                    // NullPointerException become an error on this field.
                    r = UnitConverter.convertLength(UnitConverter.parseInput(mContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, length1InputLayout, e.getMessage());
                    break;
                }
                try {
                    h = UnitConverter.convertLength(UnitConverter.parseInput(mContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, length2InputLayout, e.getMessage());
                    break;
                }
                try {
                    // A zone cannot be taller than the sphere's diameter: with r = 5 a height of
                    // 10 passes, while 11 is rejected and the error is shown on the height field.
                    if (h > r * 2.0)
                        throw new IllegalArgumentException(mCalculator.getString(R.string.error_sphere_h));
                    // Example: r = 5 and h = 2 give s = 2π·5·2 = 20π ≈ 62.83 in the common unit,
                    // which convertArea then moves into the chosen answer unit.
                    s = mCalculator.getPi() * 2.0 * r * h;
                    result = UnitConverter.convertArea(s, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showInputError(mContext, length2InputLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 1:
                try {
                    s = UnitConverter.convertArea(UnitConverter.parseInput(mContext, area1Input), area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, area1InputLayout, e.getMessage());
                    break;
                }
                try {
                    h = UnitConverter.convertLength(UnitConverter.parseInput(mContext, length2Input), length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, length2InputLayout, e.getMessage());
                    break;
                }
                try {
                    // The division below would otherwise yield Infinity or NaN for a zero height,
                    // so it is turned into a message shown on the height field.
                    if (h == 0.0)
                        throw new ArithmeticException(mCalculator.getString(R.string.error_div_0));
                    // Example: s ≈ 62.83 and h = 2 give r = 62.83 / (4π) ≈ 5.
                    r = s / (mCalculator.getPi() * 2.0 * h);
                    result = UnitConverter.convertLength(r, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(mContext, length2InputLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 2:
                try {
                    s = UnitConverter.convertArea(UnitConverter.parseInput(mContext, area1Input), area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, area1InputLayout, e.getMessage());
                    break;
                }
                try {
                    r = UnitConverter.convertLength(UnitConverter.parseInput(mContext, length1Input), length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(mContext, length1InputLayout, e.getMessage());
                    break;
                }
                try {
                    if (r == 0.0)
                        throw new ArithmeticException(mCalculator.getString(R.string.error_div_0));
                    // Example: s ≈ 62.83 and r = 5 give h = 62.83 / (10π) ≈ 2; here the zero check
                    // guards the radius instead.
                    h = s / (mCalculator.getPi() * 2.0 * r);
                    result = UnitConverter.convertLength(h, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(mContext, length1InputLayout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
        }
    }

    public final void reset() {
        // The chained assignment sets all four boxed values to 0.0 from right to left.
        r = h = result = s = 0.;
        // Unit index 3 is the same index calculate uses as its common unit, so a fresh form starts
        // with no conversion between input and working values.
        area1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        area1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        // Focus matches updateFormula: formula 0 hides the area row, so its first field is the
        // radius input, and the other formulas start at the area input.
        switch (mFormula) {
            case 0:
                length1Input.requestFocus();
                break;
            default:
                area1Input.requestFocus();
                break;
        }
    }

    /**
     * Messages are nulled first, and then the error area is turned off so the layouts stop
     * reserving space for it.
     */
    public final void clearErrors() {
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        area1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Any error also replaces the answer with "-", so a stale result never sits beside a failing
     * input.
     */
    public final void showInputError(Context context, TextInputLayout errorLayout, String error) {
        errorLayout.setError(error);
        errorLayout.requestFocus();
        showKeyboard(context, errorLayout);
        showResult(null);
    }

    /**
     * Null shows a "-" placeholder; a value is formatted by the base class's saveFormulaResult
     * with the unknown's symbol and answer unit, rendered as HTML, and then the keyboard is
     * hidden, the app bar is collapsed and leftover errors are cleared.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(varS, getSpinnerValue(answerSpinner), result)));
            hideKeyboard(mContext, length2Input);
            ((FormulaActivity) mContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    @Override
    public void onClick(View v) {
        View view;
        AnimatorListenerAdapter animation;
        // Unknown ids return before any animation; each known button plays the press effect first
        // and runs its action only in onAnimationEnd.
        switch (v.getId()) {
            default:
                return;
            case R.id.imb_equation: {
                view = equationButton;
                animation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        Resources resources = mContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per formula index from the parallel arrays, giving the
                        // host the list of three formulas to choose from.
                        for (int i = 0; i < drawables.length; i++) {
                            tags.add(new Tag(drawables[i], resources.getString(titles[i])));
                        }
                        mFormulaListener.onItemsChanged(tags);
                    }
                };
                break;
            }
            case R.id.imb_copy: {
                view = copyButton;
                animation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // Reads result when the animation ends, so it copies the latest value even
                        // if a calculation finished during the press.
                        copyResultIfValid(mContext, answerView, result);
                    }
                };
                break;
            }
            case R.id.btn_calc: {
                view = calcButton;
                animation = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        calculate();
                    }
                };
                break;
            }
        }
        ViewEffects.press(view, animation);
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        // Only Done triggers a calculation; Next is left unhandled so the system moves focus to
        // the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A spinner change recalculates only when the base-class check on all three inputs passes;
        // otherwise the answer reverts to "-".
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, area1Input}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field takes focus and clears errors, and a visible answer is dropped, because
        // it no longer matches the inputs.
        if (s.length() <= 0) { // input cleared
            if (s == area1Input.getEditableText()) {
                area1InputLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                // Zeroing result keeps the copy button from reusing the answer that was just
                // discarded.
                result = 0.;
                showResult(null);
            }
        } else if (s.length() < getTieMaxLength()) { // not overfilled
            clearErrors();
        } else { // overfilled
            // At or beyond the maximum, only the layout whose Editable matches gets the overflow
            // message; the other fields keep their state.
            if (s == area1Input.getEditableText()) {
                area1InputLayout.setError(getErrorMessage(2));
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.setError(getErrorMessage(2));
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.setError(getErrorMessage(2));
            }
        }
    }
}
