/*
 * Calculates the surface area of a regular dodecahedron from its edge length, or the edge from the
 * area, depending on the selected mode. The layout's views are bound in onCreateView, their text
 * and listeners are set up in onViewCreated, and then onActivityCreated calls applyMode and
 * resetForm. applyMode shows the one input the mode needs and gives the answer spinner the unit
 * list of the unknown. calculate parses that input and converts it to unit index 3. It applies the
 * formula, converts the result to the answer spinner's unit and passes it to showResult. Typing,
 * unit changes, the done key and the calc button all lead back to calculate.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.QuadrangleFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Index 0 in the parallel arrays below is the surface area and index 1 is the edge length, and
 * mode uses the same numbering for the unknown.
 */
public class DodecahedronSurfaceFragment extends CalculatorFragment
        implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Set in onAttach from the host; it receives the formula image and name list when the equation
     * button is pressed.
     */
    public ItemsCallback formulaListener;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownView;
    public TextView area1View;
    public TextView length1View;
    public TextView answerView;
    public LinearLayout areaLayout;
    public LinearLayout lengthLayout;
    public TextInputEditText areaInput;
    public TextInputEditText lengthInput;
    public TextInputLayout areaInputLayout;
    public TextInputLayout lengthInputLayout;
    public Spinner areaUnitSpinner;
    public Spinner lengthUnitSpinner;
    public Spinner answerSpinner;
    public Button calcButton;

    public Context context;

    public SpinnerAdapter unitAdapter;

    public QuadrangleFormulas calculator;

    /**
     * Edge length in unit index 3 once calculate has converted or derived it.
     */
    public Double lengthValue;

    /**
     * Surface area in unit index 3, the same base unit as lengthValue.
     */
    public Double areaValue;

    /**
     * Result in the unit chosen in answerSpinner; the copy button reads this value.
     */
    public Double answerValue;

    /**
     * Symbol of the unknown, set by applyMode and passed to saveFormulaResult by showResult.
     */
    public String answerSymbol;

    /**
     * 0 computes the surface area from the edge; 1 computes the edge from the surface area.
     */
    public int mode = 0;

    public final int[] imageIds = {R.drawable.img_f3d_calc_dodecahedron_surface_by_edge_s,
            R.drawable.img_f3d_calc_dodecahedron_surface_by_edge_l};

    public final int[] nameIds = {R.string.var_area_surface,
            R.string.var_length_edge};

    public final int[] symbolIds = {R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_l_big};

    public final int[] unitArrayIds = {R.array.units_area, R.array.units_length};

    /**
     * Rejects a host that is not an ItemsCallback; context is stored only after that check passes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        }
        else throw new RuntimeException(context
                + " Must implements OnFormulaChoiceListener()!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a FormulaActivity. The views bound in onCreateView already exist
        // here, which applyMode and resetForm need.
        final FormulaActivity activity = (FormulaActivity) context;
        final String name = getResources().getString(R.string.geometry_dodecahedron_regular);

        activity.collapsingToolbar.setTitle(name);
        activity.headerImage.setImageResource(R.drawable.img_f3d_dodecahedron_surface_by_edge_s);

        calculator = new QuadrangleFormulas(context);

        applyMode();
        resetForm();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_erase) {
            resetForm();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f3d_dodecahedron_surface_by_edge, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownView = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        area1View = view.findViewById(R.id.txv_area_1);
        length1View = view.findViewById(R.id.txv_length_1);
        areaLayout = view.findViewById(R.id.lnl_area_1);
        lengthLayout = view.findViewById(R.id.lnl_length_1);
        areaInput = view.findViewById(R.id.tie_area_1);
        lengthInput = view.findViewById(R.id.tie_length_1);
        areaInputLayout = view.findViewById(R.id.til_area_1);
        lengthInputLayout = view.findViewById(R.id.til_length_1);
        areaUnitSpinner = view.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = view.findViewById(R.id.spn_length_1);
        answerSpinner = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    /**
     * The labels and hints come from the symbol and name arrays, and the two input spinners get
     * area and length units by index.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        area1View.setText(getResources().getString(symbolIds[0]));
        length1View.setText(getResources().getString(symbolIds[1]));
        areaInputLayout.setHint(getResources().getString(nameIds[0]));
        lengthInputLayout.setHint(getResources().getString(nameIds[1]));

        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Each button plays a press animation, and its action runs only when the animation ends; an
     * unknown view id returns before anything animates.
     */
    @Override
    public void onClick(View v) {
        View viewToAnimate = null;
        AnimatorListenerAdapter listener = null;

        final int viewId = v.getId();

        if (viewId == R.id.imb_equation) {

            viewToAnimate = equationButton;
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    final Resources resources = context.getResources();
                    final ArrayList<Tag> tags = new ArrayList<>();

                    // Builds one Tag per formula from the image and name at the same index, giving
                    // the host both choices.
                    for (int i = 0; i < imageIds.length; i++) {
                        tags.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
                    }

                    formulaListener.onItemsChanged(tags);
                }
            };
        }
        else if (viewId == R.id.btn_calc) {

            viewToAnimate = calcButton;
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    calculate();
                }
            };
        }
        
        else if (viewId == R.id.imb_copy) {

            viewToAnimate = copyButton;
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    copyResultIfValid(context, answerView, answerValue);
                }
            };
        }
        else return;
        
        ViewEffects.press(viewToAnimate, listener);
    }

    /**
     * applyMode sets IME_ACTION_DONE only on the visible input, so the done key runs the
     * calculation for the current mode.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * A unit change on any of the three spinners recalculates when isAllButOneFilled accepts the
     * inputs; otherwise the answer goes back to the dash.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        final boolean allFilled = isAllButOneFilled(new EditText[]{lengthInput, areaInput});

        if (allFilled) calculate();
        else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * A non-empty field clears errors while it is shorter than getTieMaxLength. At or past that
     * limit, the layout of whichever input owns this Editable shows error message 2.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {

            if (s.length() < getTieMaxLength()) clearErrors();
            else {

                if ((s) == areaInput.getEditableText()) {
                    areaInputLayout.setError(getErrorMessage(2));
                }
                else if ((s) == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(getErrorMessage(2));
                }
            }
        }
        else {

            // An emptied field takes focus. If the answer text is neither empty nor the dash,
            // answerValue resets to 0 and the dash is shown.
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            }
            else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answerValue = 0d;
                showResult(null);
            }
        }
    }

    /**
     * A new formula choice switches the visible input and unit lists, then clears all values so
     * nothing carries over from the other mode.
     */
    @Override
    public void onIndexSelected(int pos) {
        mode = pos;
        applyMode();
        resetForm();
    }

    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // A parse failure in either step is caught below: the error text goes on the
                    // input layout, the keyboard opens there and the answer becomes the dash. The
                    // method then returns before the formula runs.
                    lengthValue = UnitConverter.parseInput(context, lengthInput);

                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (final NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // Surface area of a regular dodecahedron: S = 15 * L^2 / tan(36°)
                areaValue = 15.0 * lengthValue * lengthValue / Math.tan(Math.toRadians(36.0));
                // Converts from base index 3 to the unit chosen in the answer spinner.
                answerValue = UnitConverter.convertArea(areaValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            case 1:
                try {
                    areaValue = UnitConverter.parseInput(context, areaInput);

                    areaValue = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
                }
                catch (final NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    showResult(null);
                    return;
                }

                // Edge from surface area: L = sqrt(S * tan(36°) / 15)
                lengthValue = Math.sqrt(Math.tan(Math.toRadians(36.0)) * areaValue / 15.0);
                answerValue = UnitConverter.convertLength(lengthValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
        }
    }

    /**
     * Clearing both inputs fires afterTextChanged with empty text, which also clears errors and
     * moves focus. The focus request at the end then settles on the input the mode needs.
     */
    public final void resetForm() {

        lengthValue = areaValue = answerValue = 0d;

        // Index 3 is the same unit calculate converts to and from, so the defaults match the base
        // unit.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);
        clearErrors();

        if (mode == 0) lengthInput.requestFocus();
        else areaInput.requestFocus();
    }

    public final void applyMode() {
        final Resources resources = context.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownView.setText(resources.getString(nameIds[0]));
                answerSymbol = resources.getString(symbolIds[0]);
                // The adapter holds the unit list of the unknown, not of the input, and it is
                // attached to answerSpinner after the switch.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                // Only the visible input gets IME_ACTION_DONE, and the hidden input is set to
                // IME_ACTION_NONE.
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownView.setText(resources.getString(nameIds[1]));
                answerSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
        }

        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A non-null value is formatted with the answer symbol and the unit text from answerSpinner,
     * then rendered as HTML. The keyboard is hidden, the app bar collapses and errors are cleared.
     * A null value shows the dash placeholder.
     */
    public final void showResult(Double value) {
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(answerSymbol, getSpinnerValue(answerSpinner), value)));
            hideKeyboard(context, lengthInput);
            final FormulaActivity fa = ((FormulaActivity) context);
            fa.appBar.setExpanded(false);
            clearErrors();
        }
        else answerView.setText("-");
    }

    /**
     * Removes the error text first, then turns off error mode on both layouts.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
