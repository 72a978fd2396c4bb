/*
 * Computes a triangle's area from three side lengths with Heron's formula on a calculator screen.
 * Each length is converted from its chosen unit to unit index 3, and the area is converted from
 * that index to the unit picked in the answer spinner. onAttach stores the host context and
 * callback, onCreateView binds the widgets, onViewCreated sets labels, adapters and listeners, and
 * onActivityCreated builds the calculator, applies the mode and clears the fields. Calculation
 * runs from the calc button, the Done key, or a spinner change. showResult and showError share the
 * answer field, which shows "-" when there is no result.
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
import app.geometry.formulas.PrismCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

public class TriangleHeronFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Created in onActivityCreated; here it is used only for the triangle-existence check and for
     * looking up the error string.
     */
    public PrismCalc calculator;
    // Resouce values
    public SpinnerAdapter unitsAdapter;

    /**
     * drawableIds, titleIds, symbolIds and unitArrayIds are parallel arrays indexed by formula;
     * the equation-button handler pairs drawableIds[i] with titleIds[i], so the first two must
     * keep the same length.
     */
    public final int[] drawableIds = {
            R.drawable.img_f2d_calc_triangle_area_by_heron_a};
    public final int[] titleIds = {
            R.string.var_area};
    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big};
    public final int[] unitArrayIds = {
            R.array.units_area};

    // EXERCISE DATA
    public String areaSymbol;
    /**
     * The sides and area hold values in unit index 3 after conversion, while answer holds the area
     * converted to the answer spinner's unit; resetFields sets all five to 0.0.
     */
    public Double area, sideA, sideB, sideC, answer;
    // Global controllers
    public int mode = 0;
    /**
     * Set in onAttach and used by later lifecycle steps, which therefore depend on attach having
     * happened first.
     */
    public Context context;
    public ItemsCallback listener;

    // Widgets
    public TextInputLayout areaInputLayout, length1InputLayout, length2InputLayout, length3InputLayout;
    public TextView unknownLabel, areaView, lengthLabel1, lengthLabel2, lengthLabel3, answerView;
    public TextInputEditText areaInput, length1Input, length2Input, length3Input;
    public LinearLayout areaLayout, length1Layout, length2Layout, length3Layout;
    public Spinner areaSpinner, length1Spinner, length2Spinner, length3Spinner, answerSpinner;
    public ImageButton equationButton, copyButton;
    public Button calcButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(getContext().getString(R.string.geometry_triangle));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f2d_triangle_area_by_heron_a);

        // Built before configureMode and resetFields so that any later calculate call finds a
        // calculator.
        calculator = new PrismCalc(context);

        // configureMode runs before resetFields because it installs the answer spinner's adapter,
        // and resetFields then selects position 3 in that adapter.
        configureMode();
        resetFields();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Add callback instance
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
        } else {
            // A host that does not implement ItemsCallback fails here at attach time, before any
            // button can reach listener.
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
        // Other methods also cast this context to FormulaActivity, so the host must be both a
        // FormulaActivity and an ItemsCallback.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; every widget field is
        // assigned only here, so the mode and reset methods must not run before this.
        View view = layoutInflater.inflate(R.layout.fragment_f2d_triangle_area_by_heron, viewContainer, false);
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        areaView = view.findViewById(R.id.txv_area_1);
        lengthLabel1 = view.findViewById(R.id.txv_length_1);
        lengthLabel2 = view.findViewById(R.id.txv_length_2);
        lengthLabel3 = view.findViewById(R.id.txv_length_3);
        areaLayout = view.findViewById(R.id.lnl_area_1);
        length1Layout = view.findViewById(R.id.lnl_length_1);
        length2Layout = view.findViewById(R.id.lnl_length_2);
        length3Layout = view.findViewById(R.id.lnl_length_3);
        areaInput = view.findViewById(R.id.tie_area_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length3Input = view.findViewById(R.id.tie_length_3);
        areaInputLayout = view.findViewById(R.id.til_area_1);
        length1InputLayout = view.findViewById(R.id.til_length_1);
        length2InputLayout = view.findViewById(R.id.til_length_2);
        length3InputLayout = view.findViewById(R.id.til_length_3);
        areaSpinner = view.findViewById(R.id.spn_area_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        length3Spinner = view.findViewById(R.id.spn_length_3);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // set labels and hints
        ViewUtils.setText(getContext(), symbolIds[0], areaView);
        // Label strings go through Html.fromHtml so that markup in the resources is shown
        // formatted rather than as raw tags.
        lengthLabel1.setText(Html.fromHtml(getContext().getString(R.string.var_length_symbol_a_small)));
        lengthLabel2.setText(Html.fromHtml(getContext().getString(R.string.var_length_symbol_b_small)));
        lengthLabel3.setText(Html.fromHtml(getContext().getString(R.string.var_length_symbol_c_small)));
        ViewUtils.setHint(getContext(), titleIds[0], areaInputLayout);
        length1InputLayout.setHint(Html.fromHtml(getContext().getString(R.string.var_length_side_a)));
        length2InputLayout.setHint(Html.fromHtml(getContext().getString(R.string.var_length_side_b)));
        length3InputLayout.setHint(Html.fromHtml(getContext().getString(R.string.var_length_side_c)));

        // area unit spinner
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // length unit spinners
        length1Spinner.setAdapter(createUnitAdapter(R.array.units_length));
        // Each length spinner gets its own adapter instance, so each side keeps an independent
        // unit choice.
        length2Spinner.setAdapter(createUnitAdapter(R.array.units_length));
        length3Spinner.setAdapter(createUnitAdapter(R.array.units_length));

        // enter listeners:
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        // One TextWatcher serves all four inputs; afterTextChanged tells them apart by comparing
        // the Editable instance with each field's getEditableText().
        areaInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        length3Spinner.setOnItemSelectedListener(this);
        // The answer spinner is included so that changing the output unit recalculates through
        // onItemSelected.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled; returning false for other items lets the framework
        // continue its normal dispatch.
        if (item.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // focus the cleared field
        if (s.length() <= 0) {

            // Identity comparison picks the layout whose field was just emptied, and focus moves
            // to that layout.
            if (s == areaInput.getEditableText())
                areaInputLayout.requestFocus();
            else if (s == length1Input.getEditableText())
                length1InputLayout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2InputLayout.requestFocus();
            else if (s == length3Input.getEditableText())
                length3InputLayout.requestFocus();

            // clear error message
            clearErrors();

            // An answer that is showing a value is dropped to 0.0 and displayed as "-", so a stale
            // area never stays beside an emptied input.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {

                answer = 0.0;
                showResult(null);
            }

        } else if (s.length() >= getTieMaxLength()) {

            // Text at or beyond getTieMaxLength() marks that field's layout with an error; an
            // Editable matching none of the four fields returns without flagging anything, and a
            // length between empty and the limit clears all errors.
            TextInputLayout layout;

            if (s == areaInput.getEditableText())
                layout = areaInputLayout;
            else if (s == length1Input.getEditableText())
                layout = length1InputLayout;
            else if (s == length2Input.getEditableText())
                layout = length2InputLayout;
            else if (s == length3Input.getEditableText())
                layout = length3InputLayout;
            else return;

            // input too big
            layout.setError(getErrorMessage(2));

        } else clearErrors();
    }

    /**
     * The chosen index becomes the mode, then the screen is reconfigured and every input is
     * cleared.
     */
    @Override
    public void onIndexSelected(int index) {

        // save current item choice
        mode = index;

        // apply the chosen mode
        configureMode();
        resetFields();
    }

    @Override
    public void onClick(View view) {

        // Each button's action runs in onAnimationEnd, so it starts only after the press animation
        // finishes.
        switch (view.getId()) {
            case R.id.imb_equation:

                ViewEffects.press(equationButton,
                        new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                Context context = TriangleHeronFragment.this.context;
                                Resources res = context.getResources();

                                // create list of tags from formulas
                                ArrayList<Tag> tags = new ArrayList<>();

                                // Builds one Tag for each formula image, paired with its title;
                                // with the single entry in these arrays, one tag is passed to
                                // listener.onItemsChanged.
                                for (int i = 0; i < drawableIds.length; i++) {
                                    tags.add(new Tag(drawableIds[i], res.getString(titleIds[i])));
                                }

                                listener.onItemsChanged(tags);
                            }
                        });
                break;

            case R.id.imb_copy:

                ViewEffects.press(copyButton,
                        new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Copies from the current answer field using the stored answer
                                // value, so it reflects the last successful calculate or the 0.0
                                // set by a reset.
                                copyResultIfValid(context, answerView, answer);
                            }
                        });
                break;

            case R.id.btn_calc:

                ViewEffects.press(calcButton,
                        new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                calculate();
                            }
                        }
                );

                break;

            // Clicks from any other view are ignored.
            default:
                return;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // calculate when the done key is pressed
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // Only length3Input has the Done action in mode 0, so finishing the last side
            // calculates; other actions return false, leaving the default handling such as Next
            // moving focus.
            calculate();

            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Recalculates when the helper reports the four inputs sufficiently filled; otherwise the
        // answer is reset to "-".
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, length3Input, areaInput})) {

            calculate();

        } else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /* START LOCAL CALCULATOR HELPER */

    public final void calculate() {

        // Only mode 0 is implemented; for any other mode calculate does nothing.
        if (mode == 0) {
            // Sides are parsed in order a, b, c, and the first one that fails gets the error and
            // stops the method, so later sides are not parsed and keep their previous values.
            try {
                sideA = UnitConverter.parseInput(context, length1Input);
                // Converts from the unit at the spinner's position to index 3, the position
                // resetFields selects by default.
                sideA = UnitConverter.convertLength(sideA, length1Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                showError(context, length1InputLayout, nfe.getMessage());
                return;
            }
            try {
                sideB = UnitConverter.parseInput(context, length2Input);
                sideB = UnitConverter.convertLength(sideB, length2Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                showError(context, length2InputLayout, nfe.getMessage());
                return;
            }
            try {
                sideC = UnitConverter.parseInput(context, length3Input);
                sideC = UnitConverter.convertLength(sideC, length3Spinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException nfe) {
                showError(context, length3InputLayout, nfe.getMessage());
                return;
            }

            Double result;
            try {
                // Unboxing to primitives here; the values were assigned by the three blocks above.
                double a = sideA;
                double b = sideB;
                double c = sideC;

                // Heron's formula: area = sqrt(s(s - a)(s - b)(s - c)), s being half the perimeter
                double semiPerimeter = (a + b + c) * 0.5;
                // Worked example for sides 3, 4 and 5: s = 6, product = (6-5)·((6-4)·((6-3)·6)) =
                // 1·2·18 = 36, and the area is 6. For sides 1, 2 and 10: s = 6.5, s-c = -3.5, so
                // the product is negative and the error is raised.
                double product = (semiPerimeter - c) * ((semiPerimeter - b) * ((semiPerimeter - a) * semiPerimeter));
                // A negative product would make Math.sqrt return NaN, so it is rejected along with
                // side sets that the calculator says cannot form a triangle.
                if (product < 0.0 || !calculator.canFormTriangle(a, b, c)) {
                    throw new IllegalArgumentException(calculator.getString(R.string.error_triangle_non_exist));
                }
                area = Math.sqrt(product);
                // result and answer get the same converted value, while area keeps the value in
                // unit index 3.
                result = answer = UnitConverter.convertArea(area, 3, answerSpinner.getSelectedItemPosition());
            } catch (IllegalArgumentException iae) {
                // No single side is to blame, so all three layouts show the message; because
                // showError also requests focus, side c ends up focused.
                showError(context, length1InputLayout, iae.getMessage());
                showError(context, length2InputLayout, iae.getMessage());
                showError(context, length3InputLayout, iae.getMessage());
                return;
            }

            showResult(result);
        }
    }

    /**
     * In mode 0 this hides the area row, shows the three length rows, sets the keyboard actions
     * and focuses side a, then installs the area-unit adapter in the answer spinner and animates
     * the equation button.
     */
    public final void configureMode() {
        Resources res = context.getResources();

        if (mode == 0) {

            // DIFFERENT DRAWABLE IDS IN SAME CALCULATOR - ONE FOR EACH MODE
            equationButton.setImageResource(drawableIds[0]);
            unknownLabel.setText(res.getString(titleIds[0]));

            areaSymbol = res.getString(symbolIds[0]);

            // units spinner
            unitsAdapter = createUnitAdapter(unitArrayIds[0]);

            areaLayout.setVisibility(View.GONE);
            length1Layout.setVisibility(View.VISIBLE);
            length2Layout.setVisibility(View.VISIBLE);
            length3Layout.setVisibility(View.VISIBLE);

            // focus and correct keyboard label
            areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            // Next, Next, Done lets the keyboard step through a and b and fire calculate from c.
            length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

            length1Input.requestFocus();
        }

        // The answer spinner lists area units; its selected position is the target index passed to
        // convertArea.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Zeroes the stored values and selects position 3 in every spinner, the same index calculate
     * converts through; emptying each input also triggers afterTextChanged with empty text.
     */
    public final void resetFields() {

        // reset values
        area = sideA = sideB = sideC = answer = 0.0;

        // reset spinner position
        int pos = 3;

        areaSpinner.setSelection(pos);
        length1Spinner.setSelection(pos);
        length2Spinner.setSelection(pos);
        length3Spinner.setSelection(pos);
        answerSpinner.setSelection(pos);

        // reset edittexts
        areaInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");

        // set dummy text to results
        showResult(null);

        // clear error messages & highlight
        clearErrors();

        // focus widget
        (mode == 0 ? length1Input : areaInput).requestFocus();
    }

    /**
     * Setting the error to null and also disabling the error state collapses the space the layout
     * reserves for the message.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length3InputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
        length3InputLayout.setErrorEnabled(false);
    }

    /**
     * Shows the message on the layout, focuses it and raises the keyboard, then replaces any
     * previous answer with "-", so a failed calculation never leaves an old result visible.
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        // setError
        layout.setError(message);
        // focus layout
        layout.requestFocus();
        // show keyboard
        CalculatorFragment.showKeyboard(context, layout);
        // dummy result
        showResult(null);
    }

    /**
     * A non-null result is formatted by saveFormulaResult with the area symbol and the answer
     * spinner's unit label, then the keyboard is hidden, the app bar collapses and errors are
     * cleared; null shows "-", the marker afterTextChanged checks for.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(
                    areaSymbol,
                    getSpinnerValue(answerSpinner),
                    result)));
            hideKeyboard(context, length3Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }
}
