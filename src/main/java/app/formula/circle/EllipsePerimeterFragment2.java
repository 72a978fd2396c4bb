/*
 * Calculates an ellipse's perimeter from its semi-axis a and an eccentricity strictly between 0
 * and 1, using a four-term series. The host must implement ItemsCallback and be a FormulaActivity.
 * After the views are bound and their listeners set, onActivityCreated creates the calculator,
 * then calls setupViews and reset. A calculation runs from the button once its press animation
 * ends, from the keyboard's Done action, or from a unit change when both fields are filled. The
 * listeners share the fields mode, result and unitSymbol, so setupViews must set unitSymbol before
 * any non-null result is shown.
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

import app.adapter.SpinnerAdapter;
import app.geometry.solver.ExtraCalculatorN;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * <p>Fragment responsible to show an ellipse's perimeter formula where eccentricity has the
 * next value: 0 < eccentricity < 1. There are 2 edit texts, 3 spinners (units of measurement) and a
 * button (when pressed executes the calculation).
 * */

public class EllipsePerimeterFragment2 extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Kept as both the host context and the FormulaActivity that later calls cast it to, so it is
     * valid only after onAttach.
     */
    public Context hostContext;
    public ItemsCallback listener;
    public ExtraCalculatorN calculator;
    public TextView unknownView, length1View, length2View, answerView;
    public LinearLayout length1Layout, length2Layout;
    public TextInputEditText lengthEdit1, lengthEdit2;
    public TextInputLayout layout1, layout2;
    public Spinner spinner1, spinner2, answerSpinner;
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    /**
     * Boxed values that reset sets to 0; result keeps the last successful perimeter for the copy
     * button, even after a later calculation fails.
     */
    public Double semiAxisA, eccentricity, perimeter, result;
    public SpinnerAdapter unitAdapter;
    public String unitSymbol;
    /**
     * Index into the parallel arrays below; calculate and setupViews act only when it is 0, the
     * arrays' single entry.
     */
    public int mode = 0;
    /**
     * imageIds, nameIds, symbolIds and unitIds are read at the same mode index, so they must keep
     * the same length.
     */
    public final int[] imageIds = {R.drawable.img_f1d_calc_ellipse_perimeter_by_eccentricity_p};
    public final int[] nameIds = {R.string.var_length_perimeter};
    public final int[] symbolIds = {R.string.var_length_symbol_p_big};
    public final int[] unitIds = {R.array.units_length};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostContext is only stored when the host implements ItemsCallback; any other host stops
        // here with an exception.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_f1d_ellipse_perimeter_by_eccentricity,
                container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownView = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        length1View = view.findViewById(R.id.txv_length_1);
        length2View = view.findViewById(R.id.txv_length_2);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);
        lengthEdit1 = view.findViewById(R.id.tie_length_1);
        lengthEdit2 = view.findViewById(R.id.tie_length_2);
        layout1 = view.findViewById(R.id.til_length_1);
        layout2 = view.findViewById(R.id.til_length_2);
        spinner1 = view.findViewById(R.id.spn_length_1);
        spinner2 = view.findViewById(R.id.spn_length_2);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels go through Html.fromHtml so any markup in the string resources renders as styled
        // text.
        length1View.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_a_small)));
        length2View.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_e_small)));

        layout1.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_a)));
        layout2.setHint(Html.fromHtml(getResources().getString(R.string.var_length_eccentricity)));

        // Both input spinners use the length unit list, but only spinner1's choice feeds the
        // calculation, because eccentricity is dimensionless.
        spinner1.setAdapter(createUnitAdapter(R.array.units_length));
        spinner2.setAdapter(createUnitAdapter(R.array.units_length));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        lengthEdit1.setOnEditorActionListener(this);
        lengthEdit2.setOnEditorActionListener(this);
        // The same watcher serves both fields; afterTextChanged works out which field changed by
        // comparing the Editable instances.
        lengthEdit1.addTextChangedListener(this);
        lengthEdit2.addTextChangedListener(this);
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FormulaActivity formulaActivity = (FormulaActivity) hostContext;

        String appName = getResources().getString(R.string.geometry_ellipse);

        formulaActivity.collapsingToolbar.setTitle(appName);
        formulaActivity.headerImage.setImageResource(
                R.drawable.img_f1d_ellipse_perimeter_by_eccentricity_p);

        // Created here rather than in onAttach, and needed before calculate, which reads pi and
        // error strings from it.
        calculator = new ExtraCalculatorN(hostContext);

        setupViews();

        // Runs after setupViews so the answer spinner's newly set adapter gets the default
        // selection and the fields start empty.
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case only picks the button and the work to run; the work itself is deferred until
        // the press animation ends.
        AnimatorListenerAdapter animator;
        View view;

        switch (v.getId()) {
            case R.id.imb_equation:
                animator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Pairs each image with the name at the same index, giving one Tag per
                        // entry, and hands the list to the host.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
                        }
                        listener.onItemsChanged(items);
                    }
                };
                view = equationButton;
                break;
            case R.id.imb_copy:
                animator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, result);
                    }
                };
                view = copyButton;
                break;
            case R.id.btn_calc:
                animator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                view = calcButton;
                break;
            default:
                return;
        }
        ViewEffects.press(view, animator);
    }

    @Override
    public void onIndexSelected(int index) {
        // Changing mode rebuilds the views and clears every input, so values typed under the
        // previous mode are never reused.
        mode = index;
        setupViews();
        reset();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done triggers a calculation; Next on the first field returns false so the system
        // still moves focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change recalculates only when both fields are filled; otherwise the answer is
        // reset to "-".
        boolean isFilled = areAllFilled(new EditText[]{lengthEdit1, lengthEdit2});

        // This also fires for the answer spinner, so switching the output unit converts the
        // displayed result at once.
        if (isFilled)
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * A non-empty field at or beyond getTieMaxLength gets error message 2 on its own layout, while
     * shorter input clears all errors; an emptied field takes focus and blanks the answer.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == lengthEdit1.getEditableText())
                    layout1.setError(getErrorMessage(2));
                else if (s == lengthEdit2.getEditableText())
                    layout2.setError(getErrorMessage(2));
            } else
                clearErrors();
        } else {
            if (s == lengthEdit1.getEditableText())
                layout1.requestFocus();
            else if (s == lengthEdit2.getEditableText())
                layout2.requestFocus();

            clearErrors();

            // The answer is cleared only when it currently shows a value, so emptying an already
            // blank form changes nothing.
            if (!answerView.getText().toString().isEmpty() && (!answerView.getText().equals("-"))) {
                result = 0D;
                showResult(null);
            }
        }
    }

    public final void calculate() {
        if (mode == 0) {
            try {
                // Parsing and converting share one try, so a failure in either is reported on the
                // first field and stops the calculation.
                semiAxisA = UnitConverter.parseInput(hostContext, lengthEdit1);
                // Converts a from its own unit to the answer unit, so the perimeter comes out
                // directly in the unit shown by answerSpinner.
                semiAxisA = UnitConverter.convertLength(semiAxisA, spinner1.getSelectedItemPosition(),
                        answerSpinner.getSelectedItemPosition());
            } catch (NumberFormatException | NullPointerException e) {
                showError(hostContext, layout1, e.getMessage());
                return;
            }

            try {
                // Eccentricity is parsed but not converted, since its spinner's unit has no effect
                // on a dimensionless ratio.
                eccentricity = UnitConverter.parseInput(hostContext, lengthEdit2);
            } catch (NumberFormatException | NullPointerException e) {
                showError(hostContext, layout2, e.getMessage());
                return;
            }

            try {
                double semiAxis = semiAxisA;
                double ecc = eccentricity;
                // The open interval rejects e = 0 and e = 1 alike.
                if (ecc <= 0.0 || ecc >= 1.0)
                    throw new IllegalArgumentException(
                            calculator.getString(R.string.error_ellipse_eccentricity));
                // Series approximation: 2πa(1 - e²/4 - 3e⁴/64 - 5e⁶/256)
                double factor = calculator.getPi() * semiAxis;
                // The series terms are doubled, so 2·(1 - e²/4 - 3e⁴/64 - 5e⁶/256) becomes 2 -
                // e²/2 - 3e⁴/32 - 5e⁶/128. For example, with a = 1, e = 0.5 and getPi taken as π:
                // 2 - 0.125 - 0.005859 - 0.000610 = 1.868530, times π gives about 5.870.
                perimeter = (2.0 - Math.pow(ecc, 2.0) / 2.0 - Math.pow(ecc, 4.0) * 3.0 / 32.0
                        - Math.pow(ecc, 6.0) * 5.0 / 128.0) * factor;
                result = perimeter;
            } catch (IllegalArgumentException e) {
                // The out-of-range eccentricity error is shown under the eccentricity field,
                // because the check rejects that input.
                showError(hostContext, layout2, e.getMessage());
                return;
            }

            showResult(perimeter);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final void setupViews() {
        Resources r = hostContext.getResources();

        if (mode == 0) {
            // Shows the formula image and the unknown's name for this mode, and stores the symbol
            // that showResult puts in front of each answer.
            equationButton.setImageResource(imageIds[0]);
            unknownView.setText(r.getString(nameIds[0]));

            unitSymbol = r.getString(symbolIds[0]);
            unitAdapter = createUnitAdapter(unitIds[0]);

            length1Layout.setVisibility(View.VISIBLE);
            length2Layout.setVisibility(View.VISIBLE);

            lengthEdit1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            lengthEdit2.setImeOptions(EditorInfo.IME_ACTION_DONE);

            lengthEdit1.requestFocus();
        }

        // Set outside the mode check, so any mode reuses whichever unit adapter was built last.
        answerSpinner.setAdapter(unitAdapter);

        // Gives visual feedback that the formula shown has changed.
        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        perimeter = semiAxisA = eccentricity = result = 0D;

        // All three spinners return to the fourth entry of their unit lists, which is the default
        // unit.
        spinner1.setSelection(3);
        spinner2.setSelection(3);
        answerSpinner.setSelection(3);

        // Clearing the text runs afterTextChanged with empty input, which also resets the focus
        // and any error on each field.
        lengthEdit1.setText("");
        lengthEdit2.setText("");

        showResult(null);
        clearErrors();

        // Focus ends on the first field even though each emptied field requested focus for its own
        // layout along the way.
        lengthEdit1.requestFocus();
    }

    public final void showResult(Double result) {
        if (result != null) {
            // Builds the displayed text from the unknown's symbol, the name of the selected output
            // unit and the value, as HTML.
            String resultString = saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerSpinner), result);

            answerView.setText(Html.fromHtml(resultString));

            // A shown result hides the keyboard and collapses the app bar so the answer is
            // visible; a null result just shows "-".
            hideKeyboard(hostContext, lengthEdit2);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }

    public final void clearErrors() {
        layout1.setError(null);
        layout2.setError(null);

        layout1.setErrorEnabled(false);
        layout2.setErrorEnabled(false);
    }

    /**
     * Marks the failing field, focuses it and opens the keyboard for correction, then replaces any
     * stale answer with "-".
     */
    public final void showError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        showKeyboard(context, inputLayout);
        showResult(null);
    }
}
