/*
 * Computes either the surface area of a regular icosahedron from its edge length or the edge
 * length from the area, chosen by calcMode. The host activity picks the mode through
 * onIndexSelected, which rebuilds the views with refreshLayout and clears them with reset.
 * calculate reads the one visible input, converts it to unit index 3, applies the formula,
 * converts the answer to the unit chosen in answerSpinner and hands it to showResult. Text,
 * editor, spinner and button events all funnel into calculate, showResult or clearErrors, which
 * share the value fields and views below.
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

import util.ViewEffects;
import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.UnitFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

/**
 * Fragment to calculate the surface area or the edge length of a regular
 * Icosahedron, one from the other.
 */

public class IcosahedronSurfaceFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /***********
     * FIELDS
     ***********/
    public Context context;
    /**
     * Last computed values: edgeLength and area hold the base-unit values from calculate, while
     * result holds the answer already converted to the answerSpinner unit; reset sets all three to
     * 0.0.
     */
    public Double edgeLength, area, result;
    /**
     * Symbol of the unknown quantity, set by refreshLayout for the current mode and used by
     * showResult to label the answer.
     */
    public String resultSymbol;
    /**
     * Mode 0 takes an edge length and yields the area; mode 1 takes an area and yields the edge
     * length. calculate and refreshLayout handle only these two values.
     */
    public int calcMode = 0;
    /**
     * Unit list for answerSpinner, rebuilt by refreshLayout so the answer is offered in the units
     * of the unknown quantity.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Host activity, stored in onAttach; receives the formula list when the equation button is
     * pressed.
     */
    public ItemsCallback formulaListener;
    /**
     * Created in onActivityCreated with the host context.
     */
    public UnitFormulas geometryHelper;

    /***********
     * VIEWS
     ***********/
    public ImageButton equationButton, copyButton;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public Spinner areaSpinner, lengthSpinner, answerSpinner;
    public Button calcButton;
    public TextView unknownLabel, answerText, areaLabel, lengthLabel;


    /*********************
     * IDs (values arrays)
     *********************/
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_icosahedron_surface_by_edge_s,
            R.drawable.img_f3d_calc_icosahedron_surface_by_edge_l
    };

    /**
     * Index 0 names the surface area and index 1 the edge length; onViewCreated uses them as input
     * hints and refreshLayout uses the entry at calcMode as the unknown's label, in the same order
     * as imageIds and symbolIds.
     */
    public final int[] nameIds = {
            R.string.var_area_surface,
            R.string.var_length_edge
    };

    public final int[] symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_l_big
    };

    /**
     * Index 0 is the area unit array and index 1 the length unit array, matching the input
     * spinners and the per-mode answer units.
     */
    public final int[] unitIds = {
            R.array.units_area,
            R.array.units_length
    };

    /*****************************
     * LYFTE-CICLE MANAGEMENT
     ****************************/

    @Override
    public void onAttach(Context context) {
        // The host must implement ItemsCallback or attaching fails with a RuntimeException. Later
        // code also casts the same context to FormulaActivity, so the host must be that activity
        // as well.
        super.onAttach(context);
        // make sure that parent has implemented ItemsCallback otherwise throw an exception
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context.toString()
                    + " Must implements OnFormulaChoiceListener()!");
        } else {
            // context is kept for resources, keyboard handling and the FormulaActivity header and
            // app bar.
            formulaListener = (ItemsCallback) context;
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Only inflates and binds views; adapters and listeners are attached in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_f3d_icosahedron_surface_by_edge,
                container, false);

        // instantiate views
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerText = rootView.findViewById(R.id.txv_answer);
        areaLabel = rootView.findViewById(R.id.txv_area_1);
        lengthLabel = rootView.findViewById(R.id.txv_length_1);
        areaLayout = rootView.findViewById(R.id.lnl_area_1);
        lengthLayout = rootView.findViewById(R.id.lnl_length_1);
        areaInput = rootView.findViewById(R.id.tie_area_1);
        lengthInput = rootView.findViewById(R.id.tie_length_1);
        areaInputLayout = rootView.findViewById(R.id.til_area_1);
        lengthInputLayout = rootView.findViewById(R.id.til_length_1);
        areaSpinner = rootView.findViewById(R.id.spn_area_1);
        lengthSpinner = rootView.findViewById(R.id.spn_length_1);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    /**
     * Input spinners get fixed unit lists here; answerSpinner gets its adapter later from
     * refreshLayout because its units depend on the mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // set symbols to the labels
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);

        // set the names on the input layouts
        ViewUtils.setHint(getResources(), nameIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), nameIds[1], lengthInputLayout);

        // set units arrays for unit spinners
        areaSpinner.setAdapter(createUnitAdapter(unitIds[0]));
        lengthSpinner.setAdapter(createUnitAdapter(unitIds[1]));

        // set listeners to views
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        lengthSpinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * Runs once views exist. refreshLayout comes before reset so answerSpinner already has an
     * adapter when reset selects position 3 on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set title on the activity header
        String headerTitle = getResources().getString(R.string.geometry_icosahedron_regular);
        ((FormulaActivity) context).collapsingToolbar.setTitle(headerTitle);

        // set header image for selected formula (index 0--as default)
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f3d_icosahedron_surface_by_edge_s
        );

        // instantiate formula class
        geometryHelper = new UnitFormulas(context);

        // set layouts according to macro calculate mode (default = 0)
        refreshLayout();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only the erase action is handled; returning false lets other items reach other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }

        return false;
    }


    /***************************
     * VIEW EVENTS
     **************************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not used
    }

    // while an input's text is changing
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not used
    }

    // after an input's text changed
    @Override
    public void afterTextChanged(Editable s) {
        // Both inputs share this watcher, so the Editable is compared by identity with each
        // input's text to know which layout to act on. Emptying a field clears errors and, if an
        // answer is shown, sets result to 0.0 and replaces the answer with "-". Text at or past
        // getTieMaxLength gets error message 2, and any other length clears errors.
        if (s.length() <= 0) {
            // if an input field is empty, clear errors and the displayed answer
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerText)) {
                if (!answerText.getText().equals("-")) {
                    result = 0.0;
                    showResult(null);
                }
            }
        } else if (s.length() >= getTieMaxLength()) {
            // if input text reaches the allowed maximum length
            if (s == areaInput.getEditableText()) {
                areaInputLayout.setError(getErrorMessage(2));
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    // function called when a formula variable has been chosen
    @Override
    public void onIndexSelected(int index) {
        // The index selects the mode; refreshLayout must run before reset so the focus and answer
        // spinner match the new mode.
        calcMode = index;
        refreshLayout();
        reset();
    }

    // button clicked
    @Override
    public void onClick(View view) {
        // Each button's work runs in onAnimationEnd, only after its press animation has finished.
        switch (view.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // callback function to send images and names of equations
                        Resources resources = context.getResources();
                        // Builds one Tag per formula, pairing imageIds[i] with nameIds[i], in the
                        // same order refreshLayout uses for calcMode 0 and 1.
                        ArrayList<Tag> items = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }
                });
                break;

            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // copy result to clipboard
                        copyResultIfValid(context, answerText, result);
                    }
                });
                break;
        }
    }

    // keypad button clicked
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // getting DONE action event
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Only the visible input has IME_ACTION_DONE (set by refreshLayout), so pressing Done
            // calculates from that field.
            calculate();
            return true;
        }
        return false;
    }

    // function called when a spinner was clicked and an unit was chosen
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any change on the three spinners recalculates with the new unit when the inputs pass
        // isAllButOneFilled; otherwise the answer is cleared to "-".
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    // not implemented
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // not used
    }

    /***************************
     * FUNCTIONS
     **************************/

    // calculate function (unit index 3 is the base unit)
    public final void calculate() {
        // On a parse or conversion failure, the error message goes to the field's layout, focus
        // and keyboard return to it, the answer is cleared and the method returns without changing
        // result. A calcMode other than 0 or 1 does nothing.
        switch (calcMode) {
            case 1:
                try {
                    // get area entered
                    area = UnitConverter.parseInput(context, areaInput);

                    // get area value in the base unit
                    area = UnitConverter.convertArea(
                            area,
                            areaSpinner.getSelectedItemPosition(),
                            3);

                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    showResult(null);

                    return;
                }

                // calculate edge L
                // L = sqrt[(s * 3^1/2)/15]
                edgeLength = Math.sqrt(Math.sqrt(3.0) * area / 15.0);

                // get the result converted to the unit chosen in the answerSpinner
                result = UnitConverter.convertLength(
                        edgeLength,
                        3,
                        answerSpinner.getSelectedItemPosition());

                showResult(result);
                break;

            case 0:
                try {
                    // get length entered
                    edgeLength = UnitConverter.parseInput(context, lengthInput);

                    // get edge length value in the base unit
                    edgeLength = UnitConverter.convertLength(edgeLength,
                            lengthSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);

                    return;
                }

                // calculate icosahedron's surface area
                // A = 5 * l^2 * 3^1/2
                area = Math.sqrt(3.0) * (edgeLength * edgeLength * 5.0);

                // get the result converted to the unit chosen in the answerSpinner
                result = UnitConverter.convertArea(
                        area,
                        3,
                        answerSpinner.getSelectedItemPosition());

                showResult(result);
                break;
        }
    }

    // function used to refresh the layout views
    public final void refreshLayout() {
        // Shows only the input for the known quantity, gives it the Done action and focus, and
        // labels the answer with the unknown's name, symbol and units.
        Resources res = context.getResources();

        switch (calcMode) {
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(nameIds[1]));
                resultSymbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitIds[1]);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.requestFocus();
                break;

            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(nameIds[0]));
                resultSymbol = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitIds[0]);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
        }

        // Replacing the adapter resets the answer spinner's choice; reset, called after
        // refreshLayout, selects position 3 again.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    // function used to reset the fragment
    public final void reset() {
        // reset values
        result = 0.0;
        area = 0.0;
        edgeLength = 0.0;

        // reset spinners to the base unit
        areaSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        // clear input box text
        areaInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();

        // focus on the input of the current mode
        if (calcMode == 0) {
            lengthInput.requestFocus();
        } else {
            areaInput.requestFocus();
        }
    }

    // function used to show the result
    public final void showResult(Double result) {
        // A null result shows "-". A value is formatted with resultSymbol and the current
        // answerSpinner unit, rendered as HTML, and the keyboard is hidden and the app bar
        // collapsed so the answer is visible.
        if (result != null) {
            String unit = getSpinnerValue(answerSpinner);
            String formula = saveFormulaResult(resultSymbol, unit, result);
            answerText.setText(Html.fromHtml(formula));
            hideKeyboard(context, lengthInput);

            // hide collapsingToolbar showing result while collapsing
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    // function used to clean error messages from text input layouts
    public final void clearErrors() {
        // Besides clearing the messages, disabling error display removes the space the layouts
        // keep for an error line.
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);

        // disable error display
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
