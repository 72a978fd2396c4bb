/*
 * Computes the straight-line distance between two points in a plane from four coordinate fields,
 * each of which can have its own length unit. The host activity must implement ItemsCallback and
 * be a FormulaActivity. Setup runs in this order: onCreateView finds the views, onViewCreated sets
 * labels, adapters and listeners, and onActivityCreated runs configureMode and then resetFields.
 * After that, calculate can be started from the button, from the keyboard's Done action or from a
 * unit change. It converts every coordinate to unit position 3, takes the distance there and
 * converts the result to the answer unit chosen in the answer spinner.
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
import app.geometry.solver.ExtraCalculatorC;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class DistancePointToPoint2DFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Host context saved in onAttach. Later steps cast it to FormulaActivity to reach the toolbar,
     * header image and app bar.
     */
    public Context context;

    // Callback
    public ItemsCallback formulaListener;
    public ExtraCalculatorC calculator;

    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    public TextView px1Label;
    public TextView py1Label;
    public TextView px2Label;
    public TextView py2Label;
    public LinearLayout px1Row;
    public LinearLayout py1Row;
    public LinearLayout px2Row;
    public LinearLayout py2Row;
    public TextInputLayout px1Layout;
    public TextInputLayout py1Layout;
    public TextInputLayout px2Layout;
    public TextInputLayout py2Layout;
    public TextInputEditText px1Input;
    public TextInputEditText py1Input;
    public TextInputEditText px2Input;
    public TextInputEditText py2Input;
    public Spinner px1Unit;
    public Spinner py1Unit;
    public Spinner px2Unit;
    public Spinner py2Unit;
    public Spinner answerUnit;
    public Button calcButton;

    /**
     * Selected formula variant. Only 0 is configured and calculated; configureMode and calculate
     * do nothing mode-specific for other values.
     */
    public int mode = 0;

    // Variables
    public Double px1, py1, pointX2, pointY2, distance;

    // Unit symbol resources
    public String lengthSymbol;

    // Adapters
    public SpinnerAdapter answerUnitsAdapter;

    // Equation images and titles shown in the alternatives list
    public final int[] imageResIds = new int[] {
            R.drawable.img_f1d_calc_ag_distance_point_to_point_2d
    };
    /**
     * Must have the same length as imageResIds, because the equation list pairs the entries by
     * index.
     */
    public final int[] titleResIds = new int[] {
            R.string.geometry_ag_distance_point_to_point_2d
    };

    // Unit resources
    public final int[] symbolResIds = new int[]{
            R.string.var_length_symbol_d_small
    };

    /**
     * Unit array for the answer spinner, indexed by mode. Index 0 gives the length units also used
     * by the four input spinners.
     */
    public final int[] unitsArrayResIds = new int[] {
            R.array.units_length
    };

    /* ################### */
    /* 1ºlvl - Lifecycle methods */
    /* ################### */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a RuntimeException when the host cannot receive the equation list,
        // because onClick later calls formulaListener without a null check.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f1d_ag_distance_point_to_point_2d,
                container, false);

        // Components
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);
        px1Label = view.findViewById(R.id.txv_length_signed_2);
        py1Label = view.findViewById(R.id.txv_length_signed_3);
        px2Label = view.findViewById(R.id.txv_length_signed_4);
        py2Label = view.findViewById(R.id.txv_length_signed_5);
        px1Row = view.findViewById(R.id.lnl_length_signed_2);
        py1Row = view.findViewById(R.id.lnl_length_signed_3);
        px2Row = view.findViewById(R.id.lnl_length_signed_4);
        py2Row = view.findViewById(R.id.lnl_length_signed_5);
        px1Layout = view.findViewById(R.id.til_length_signed_2);
        py1Layout = view.findViewById(R.id.til_length_signed_3);
        px2Layout = view.findViewById(R.id.til_length_signed_4);
        py2Layout = view.findViewById(R.id.til_length_signed_5);
        px1Input = view.findViewById(R.id.tie_length_signed_2);
        py1Input = view.findViewById(R.id.tie_length_signed_3);
        px2Input = view.findViewById(R.id.tie_length_signed_4);
        py2Input = view.findViewById(R.id.tie_length_signed_5);
        px1Unit = view.findViewById(R.id.spn_length_signed_2);
        py1Unit = view.findViewById(R.id.spn_length_signed_3);
        px2Unit = view.findViewById(R.id.spn_length_signed_4);
        py2Unit = view.findViewById(R.id.spn_length_signed_5);
        answerUnit = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set toolbar title and header image for fragment
        FormulaActivity activity = (FormulaActivity) context;
        // The Fragment lifecycle calls onViewCreated before this method, so the input spinners
        // already have adapters when resetFields selects position 3 below.
        String defaultTitle = getResources().getString(R.string.geometry_ag_distance_point_to_point_2d);
        activity.collapsingToolbar.setTitle(defaultTitle);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_ag_distance_point_to_point_2d);

        // Created on every activity creation but not used by calculate, which computes the
        // distance inline.
        calculator = new ExtraCalculatorC(context);

        // Initial configs
        configureMode();
        // configureMode must run first, because it attaches the answer adapter that resetFields'
        // answerUnit.setSelection(3) depends on.
        resetFields();
    }

    /* ################### */
    /* 2ºlvl - Menu, view and text watcher methods */
    /* ################### */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_erase) {
            resetFields();
            return true;
        }

        // Returning false for other items lets the host activity or other fragments handle them.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set geometry symbols
        px1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
        py1Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
        px2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
        py2Label.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));
        px1Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
        py1Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
        px2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
        py2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));

        // Adapters
        px1Unit.setAdapter(createUnitAdapter(R.array.units_length));
        py1Unit.setAdapter(createUnitAdapter(R.array.units_length));
        px2Unit.setAdapter(createUnitAdapter(R.array.units_length));
        py2Unit.setAdapter(createUnitAdapter(R.array.units_length));

        // Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // A long press uses copyListener, which is kept apart from the short-press path in
        // onClick.
        copyButton.setOnLongClickListener(copyListener);
        px1Input.setOnEditorActionListener(this);
        py1Input.setOnEditorActionListener(this);
        px2Input.setOnEditorActionListener(this);
        py2Input.setOnEditorActionListener(this);
        // One watcher serves all four fields, and afterTextChanged tells them apart by comparing
        // the Editable instance.
        px1Input.addTextChangedListener(this);
        px2Input.addTextChangedListener(this);
        py1Input.addTextChangedListener(this);
        py2Input.addTextChangedListener(this);
        px1Unit.setOnItemSelectedListener(this);
        py1Unit.setOnItemSelectedListener(this);
        px2Unit.setOnItemSelectedListener(this);
        py2Unit.setOnItemSelectedListener(this);
        answerUnit.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable e) {
        // Reset field
        if (e.length() <= 0) {
            if (e == px1Input.getEditableText()) {
                px1Layout.requestFocus();
            } else if (e == py1Input.getEditableText()) {
                py1Layout.requestFocus();
            } else if (e == px2Input.getEditableText()) {
                px2Layout.requestFocus();
            } else if (e == py2Input.getEditableText()) {
                py2Layout.requestFocus();
            }

            clearErrors();

            if (!ViewUtils.isEmpty(answerView) && !(answerView.getText().equals("-"))) {
                distance = 0.0;
                showResult(null);
            }
        }

        // Raise error
        else if (e.length() >= getTieMaxLength()) {
            if (e == px1Input.getEditableText()) {
                px1Layout.setError(getErrorMessage(2));
            } else if (e == py1Input.getEditableText()) {
                py1Layout.setError(getErrorMessage(2));
            } else if (e == px2Input.getEditableText()) {
                px2Layout.setError(getErrorMessage(2));
            } else if (e == py2Input.getEditableText()) {
                py2Layout.setError(getErrorMessage(2));
            }
        }

        // Clean up field and possible warning labels
        else {
            clearErrors();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /* ################### */
    /* 3ºlvl - Listener interface methods */
    /* ################### */

    @Override
    public void onIndexSelected(int index) {
        // Switching the variant rebuilds the views for the new mode and then clears all inputs and
        // the result.
        mode = index;
        configureMode();
        resetFields();
    }

    @Override
    public void onClick(View v) {
        // Each action runs in onAnimationEnd, after the press animation finishes, not at the
        // moment of the click.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources res = context.getResources();
                        ArrayList<Tag> list = new ArrayList<>();
                        for (int i = 0; i < imageResIds.length; i++) {
                            list.add(new Tag(imageResIds[i], res.getString(titleResIds[i])));
                        }

                        // The list is built and handed to the host only in onAnimationEnd, so it
                        // is sent after the animation started by ViewEffects.press completes.
                        formulaListener.onItemsChanged(list);
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the current distance together with the answer view, so the copy
                        // can check what is on screen before copying.
                        copyResultIfValid(context, answerView, distance);
                    }
                });
                break;

            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The calc case has no break, but it is the last case, so nothing follows
                        // it.
                        calculate();
                    }
                });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates, and configureMode gives Done only to py2Input. Returning false for
        // Next keeps the default focus move to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();

            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change recalculates immediately only when the four inputs are filled. Otherwise
        // it clears the shown result.
        if (areAllFilled(new EditText[]{px1Input, py1Input, px2Input, py2Input})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /* ################### */
    /* 4ºlvl - Internal methods */
    /* ################### */

    public final void resetFields() {
        px1 = 0.0;
        py1 = 0.0;
        pointX2 = 0.0;
        pointY2 = 0.0;
        distance = 0.0;
        px1Unit.setSelection(3);
        py1Unit.setSelection(3);
        px2Unit.setSelection(3);
        py2Unit.setSelection(3);
        answerUnit.setSelection(3);
        px1Input.setText("");
        py1Input.setText("");
        px2Input.setText("");
        py2Input.setText("");
        showResult(null);
        clearErrors();
        px1Input.requestFocus();
    }

    /**
     * Reads the fields in order x1, y1, x2, y2. The first one that fails to parse shows its error
     * and stops the calculation. Fields read before the failure keep their newly converted values.
     */
    public final void calculate() {
        if (mode == 0) { // Distance between 2 points
            // Get data
            /** Point 1 **/
            try {
                // Converts from the field's selected unit position to position 3, so that all four
                // coordinates use one unit before they are subtracted.
                px1 = UnitConverter.convertLength(UnitConverter.parseInput(context, px1Input), px1Unit.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, px1Layout, e.getMessage());
                return;
            }

            try {
                py1 = UnitConverter.convertLength(UnitConverter.parseInput(context, py1Input), py1Unit.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, py1Layout, e.getMessage());
                return;
            }

            /** Point 2 **/
            try {
                pointX2 = UnitConverter.convertLength(UnitConverter.parseInput(context, px2Input), px2Unit.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, px2Layout, e.getMessage());
                return;
            }

            try {
                pointY2 = UnitConverter.convertLength(UnitConverter.parseInput(context, py2Input), py2Unit.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(context, py2Layout, e.getMessage());
                return;
            }

            /** Calculate **/
            double dx = px1 - pointX2;
            double dy = py1 - pointY2;
            distance = Math.sqrt(dy * dy + dx * dx);
            // The distance is found in unit position 3 and only then converted to the answer
            // spinner's unit. Changing only the answer unit therefore rescales the same distance.
            distance = UnitConverter.convertLength(distance, 3, answerUnit.getSelectedItemPosition());

            // Show result
            showResult(distance);
        }
    }

    /**
     * Sets the equation image, title, symbol, answer adapter, row visibility and keyboard actions
     * for the current mode, then spins the equation button. Runs at startup and on every
     * onIndexSelected.
     */
    public final void configureMode() {
        Resources res = context.getResources();

        if (mode == 0) {
            equationButton.setImageResource(imageResIds[0]);
            unknownLabel.setText(res.getString(titleResIds[0]));

            // Symbols
            lengthSymbol = res.getString(symbolResIds[0]);

            // Adapters
            answerUnitsAdapter = createUnitAdapter(unitsArrayResIds[0]);

            // Components
            px1Row.setVisibility(View.VISIBLE);
            py1Row.setVisibility(View.VISIBLE);
            px2Row.setVisibility(View.VISIBLE);
            py2Row.setVisibility(View.VISIBLE);

            // TextInput IMEs
            px1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            py1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            px2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            py2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // TextInput focus
            px1Input.requestFocus();
        }
        // Replacing the adapter resets answerUnit's selection, which is why resetFields runs after
        // this method to select position 3 again.
        answerUnit.setAdapter(answerUnitsAdapter);

        ViewEffects.spin(equationButton, null);
    }

    /**
     * Turning error display off after clearing the message also removes the space the error line
     * takes under each field.
     */
    public final void clearErrors() {
        px1Layout.setError(null);
        py1Layout.setError(null);
        px2Layout.setError(null);
        py2Layout.setError(null);

        px1Layout.setErrorEnabled(false);
        py1Layout.setErrorEnabled(false);
        px2Layout.setErrorEnabled(false);
        py2Layout.setErrorEnabled(false);
    }

    /**
     * A non-null result is formatted with the length symbol and the unit text from the answer
     * spinner. Then the keyboard is hidden, the app bar collapses and old errors are cleared. A
     * null result only shows "-" and leaves distance unchanged.
     */
    public final void showResult(Double result){
        if (result != null){
            String text = saveFormulaResult(lengthSymbol, getSpinnerValue(answerUnit), result);
            answerView.setText(Html.fromHtml(text));
            hideKeyboard(context, py2Input);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Shows the parse message on the failing field, focuses it, opens the keyboard and clears any
     * earlier result, so no result stays on screen next to an input error.
     */
    public final void showInputError(Context context, TextInputLayout layout, String message){
        layout.setError(message);
        layout.requestFocus();

        showKeyboard(context, layout);

        showResult(null);
    }
}
