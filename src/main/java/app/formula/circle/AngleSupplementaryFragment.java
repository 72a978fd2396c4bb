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

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.SupplementAngleCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class AngleSupplementaryFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    public Double answer;
    public Double angle1;
    public Double angle2;
    public SupplementAngleCalculator calculator;

    public Context context;
    public int formulaIndex = 0;
    public String unknownSymbol;
    public final int[] equationImages = {R.drawable.img_f1d_calc_angle_supplementary_alpha,
            R.drawable.img_f1d_calc_angle_supplementary_beta};

    public final int[] angleNames = {R.string.var_angle_alpha,
            R.string.var_angle_beta};

    public final int[] angleSymbols = {R.string.var_angle_symbol_alpha,
            R.string.var_angle_symbol_beta};

    public final int[] angleUnits = {R.array.units_angle,
            R.array.units_angle};

    public ItemsCallback formulaListener;
    public ImageButton imbEquation;
    public ImageButton imbCopy;
    public Button btnCalc;
    public SpinnerAdapter answerAdapter;
    public TextView txvUnknown;
    public TextView txvAnswer;
    public TextView txvAngle1;
    public TextView txvAngle2;
    public LinearLayout lnlAngle1;
    public LinearLayout lnlAngle2;
    public TextInputEditText tieAngle1;
    public TextInputEditText tieAngle2;
    public TextInputLayout tilAngle1;
    public TextInputLayout tilAngle2;
    public Spinner spnAngle1;
    public Spinner spnAngle2;
    public Spinner spnAnswer;

    //--------------------------------------------------------------------------//

    /**
     * Sets up the fragment
     *
     * @param savedInstanceState Previous state, if any
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_angle_supplementary));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_angle_supplementary_alpha);
        calculator = new SupplementAngleCalculator(context);
        updateLayout();
        clearAll();
    }

    /**
     * Starts calculations
     */
    public final void calculate() {
        // Index 0 solves for alpha from the beta field (angle2 to angle1), and index 1 solves for
        // beta from the alpha field. Any other index does nothing.
        switch (formulaIndex) {
            case 0:
                try {
                    angle2 = UnitConverter.parseInput(context, tieAngle2);
                    // The calculator works in unit index 1, so the input is converted from the
                    // unit picked in its own spinner to index 1 first.
                    angle2 = UnitConverter.convertAngle(angle2, spnAngle2.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilAngle2, e.getMessage());
                    // This break leaves the switch, so showAnswer is skipped. showError has
                    // already set the answer text to "-".
                    break;
                }
                try {
                    // Both the input and the result are in unit index 1. The result is then
                    // converted to the unit picked for the answer.
                    angle1 = calculator.getSupplementAngle(angle2);
                    answer = UnitConverter.convertAngle(angle1, 1, spnAnswer.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    // The calculator's rejection is shown on the input field, because that field
                    // is the only value it received.
                    showError(context, tilAngle2, e.getMessage());
                    break;
                }
                showAnswer(answer);
                break;
            case 1:
                try {
                    angle1 = UnitConverter.parseInput(context, tieAngle1);
                    // This mirrors case 0 with the fields swapped. Input goes to unit index 1
                    // before calculating.
                    angle1 = UnitConverter.convertAngle(angle1, spnAngle1.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, tilAngle1, e.getMessage());
                    break;
                }
                try {
                    angle2 = calculator.getSupplementAngle(angle1);
                    // The answer is converted from unit index 1 to the position selected in
                    // spnAnswer.
                    answer = UnitConverter.convertAngle(angle2, 1, spnAnswer.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showError(context, tilAngle1, e.getMessage());
                    break;
                }
                showAnswer(answer);
                break;
        }
    }

    /**
     * Changes the layout according to currently selected shape.
     */
    public final void updateLayout() {
        Resources res = context.getResources();
        // The equationImages, angleNames, angleSymbols and angleUnits arrays are all indexed by
        // formulaIndex, so they must keep the same order and length.
        switch (formulaIndex) {
            case 0: // Angle Alpha
                imbEquation.setImageResource(equationImages[0]);
                txvUnknown.setText(res.getString(angleNames[0]));
                unknownSymbol = res.getString(angleSymbols[0]);
                answerAdapter = createUnitAdapter(angleUnits[0]);

                // The unknown angle's field is hidden. Only the known angle is entered.
                lnlAngle1.setVisibility(View.GONE);
                lnlAngle2.setVisibility(View.VISIBLE);
                tieAngle1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Only the visible field gets IME_ACTION_DONE, so pressing done there reaches
                // onEditorAction and calculates. The hidden field gets no action.
                tieAngle2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tieAngle2.requestFocus();
                break;
            case 1: // Angle Beta
                imbEquation.setImageResource(equationImages[1]);
                txvUnknown.setText(res.getString(angleNames[1]));
                unknownSymbol = res.getString(angleSymbols[1]);
                answerAdapter = createUnitAdapter(angleUnits[1]);

                lnlAngle1.setVisibility(View.VISIBLE);
                lnlAngle2.setVisibility(View.GONE);
                tieAngle1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tieAngle2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tieAngle1.requestFocus();
                break;
        }
        // The answer spinner gets a new adapter on every layout change, so its positions always
        // follow the current angleUnits entry.
        spnAnswer.setAdapter(answerAdapter);
        ViewEffects.spin(imbEquation, null);
    }

    /**
     * Show shape's answer
     *
     * @param value answer value
     */
    public final void showAnswer(Double value) {
        // A null value means there is no result. Errors and the app bar are then left as they are,
        // and only "-" is shown.
        if (value != null) {
            txvAnswer.setText(Html.fromHtml(saveFormulaResult(unknownSymbol, getSpinnerValue(spnAnswer), value)));
            hideKeyboard(context, tieAngle2);
            ((FormulaActivity) context).appBar.setExpanded(false);
            // A shown result clears every field error, so an older error is not left next to a
            // valid answer.
            clearErrors();
        } else {
            txvAnswer.setText("-");
        }
    }

    //--------------------------------------------------------------------------//

    /**
     * Stores the context and the formula listener
     *
     * @param context Context of current activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every host must implement ItemsCallback, because formulaListener is used when an
        // equation is picked. Other methods also cast the context to FormulaActivity.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context
                    + " Must implements OnFormulaChoiceListener()!");
        }

        // This context is kept for the later steps that need it, such as resources, unit parsing
        // and the keyboard.
        this.context = context;
        formulaListener = ((ItemsCallback) context);
    }

    /**
     * Enables the options menu
     *
     * @param savedInstanceState Previous state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Writes Fragment-related entries in the activity's settings menu
     *
     * @param menu         The menu into which to insert the new items
     * @param menuInflater This object inflates the menu items into the view group
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Initialization method that relies on the specific shape's layout
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached
     * @param savedInstanceState Previous state, if any
     * @return Returns the View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_f1d_angle_supplementary,
                container, false);
        imbEquation = v.findViewById(R.id.imb_equation);
        imbCopy = v.findViewById(R.id.imb_copy);
        txvUnknown = v.findViewById(R.id.txv_unknown);
        txvAnswer = v.findViewById(R.id.txv_answer);
        txvAngle1 = v.findViewById(R.id.txv_angle_1);
        txvAngle2 = v.findViewById(R.id.txv_angle_2);
        lnlAngle1 = v.findViewById(R.id.lnl_angle_1);
        lnlAngle2 = v.findViewById(R.id.lnl_angle_2);
        tieAngle1 = v.findViewById(R.id.tie_angle_1);
        tieAngle2 = v.findViewById(R.id.tie_angle_2);
        tilAngle1 = v.findViewById(R.id.til_angle_1);
        tilAngle2 = v.findViewById(R.id.til_angle_2);
        spnAngle1 = v.findViewById(R.id.spn_angle_1);
        spnAngle2 = v.findViewById(R.id.spn_angle_2);
        spnAnswer = v.findViewById(R.id.spn_answer);
        btnCalc = v.findViewById(R.id.btn_calc);
        return v;
    }

    /**
     * Handles the selected menu item
     *
     * @param item the menu item that was selected
     * @return false if none is handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled here. Returning false lets other handlers process the
        // remaining items.
        if (item.getItemId() == R.id.action_erase) {
            clearAll();
            return true;
        }
        return false;
    }

    /**
     * Sets up various listeners
     *
     * @param view               Result of onCreateView (pre-initialized view)
     * @param savedInstanceState Previous state, if any
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txvAngle1.setText(getResources().getString(angleSymbols[0]));
        txvAngle2.setText(getResources().getString(angleSymbols[1]));
        tilAngle1.setHint(getResources().getString(angleNames[0]));
        tilAngle2.setHint(getResources().getString(angleNames[1]));

        // Spinner positions follow the order of the angleUnits array. UnitConverter.convert reads
        // those positions as unit indices.
        spnAngle1.setAdapter(createUnitAdapter(angleUnits[0]));
        spnAngle2.setAdapter(createUnitAdapter(angleUnits[1]));

        imbEquation.setOnClickListener(this);
        imbCopy.setOnClickListener(this);

        tieAngle1.setOnEditorActionListener(this);
        tieAngle2.setOnEditorActionListener(this);
        tieAngle1.addTextChangedListener(this);
        tieAngle2.addTextChangedListener(this);

        spnAngle1.setOnItemSelectedListener(this);
        spnAngle2.setOnItemSelectedListener(this);
        spnAnswer.setOnItemSelectedListener(this);

        btnCalc.setOnClickListener(this);
    }

    //--------------------------------------------------------------------------//

    /**
     * Implementation of TextWatcher interface. Do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Implementation of TextWatcher interface. Do nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Implementation of TextWatcher interface. Clears the errors and the answer when a field is emptied,
     * and shows an error when the input gets too long.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            // One watcher is shared by both fields, so the source is found by comparing identity
            // with each field's Editable.
            if (s == tieAngle1.getEditableText()) {
                tilAngle1.requestFocus();
            } else if (s == tieAngle2.getEditableText()) {
                tilAngle2.requestFocus();
            }
            clearErrors();
            // The answer is reset only when a real value is shown. An empty or "-" answer is left
            // alone.
            if (!txvAnswer.getText().toString().isEmpty() && !txvAnswer.getText().equals("-")) {
                answer = 0.0;
                showAnswer(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout layout;
            if (s == tieAngle1.getEditableText()) {
                layout = tilAngle1;
            } else if (s == tieAngle2.getEditableText())
                layout = tilAngle2;
            else {
                return;
            }
            layout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    /**
     * Implementation of IndexCallback interface.
     * Changes the layout and resets the spinners, text boxes and result field.
     *
     * @param index New shape index
     */
    @Override
    public void onIndexSelected(int index) {
        formulaIndex = index;
        // The layout is updated before clearAll. This way the new answer adapter is in place
        // before its selection is reset, and focus goes to the field that is now visible.
        updateLayout();
        clearAll();
    }

    //--------------------------------------------------------------------------//

    /**
     * Implementation of View.OnClickListener interface.
     *
     * @param view View of the selected element
     */
    @Override
    public void onClick(View view) {
        // Each action runs only when its listener's onAnimationEnd is called, not directly in
        // onClick.
        switch (view.getId()) {
            case R.id.imb_copy:
                ViewEffects.press(imbCopy, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        // The copy uses the answer field as it is when onAnimationEnd runs.
                        CalculatorFragment.copyResultIfValid(
                                context, txvAnswer, answer);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(imbEquation, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        Context context = AngleSupplementaryFragment.this.context;
                        Resources res = context.getResources();
                        ArrayList<Tag> items = new ArrayList<Tag>();
                        // Image i is paired with name i, so equationImages and angleNames must be
                        // the same length.
                        for (int i = 0; i < equationImages.length; ++i) {
                            items.add(new Tag(equationImages[i], res.getString(angleNames[i])));
                        }
                        formulaListener.onItemsChanged(items);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(btnCalc, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        calculate();
                    }
                });
                break;
        }
    }

    /**
     * Implementation of TextView.OnEditorActionListener interface.
     *
     * @param v        Object of the current edit box
     * @param actionId ID of the selected action
     * @param event    Object that defines the event
     * @return True when the done action started the calculation
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                // Returning true marks the done action as handled once the calculation has
                // started.
                return true;
            case EditorInfo.IME_ACTION_NEXT:
                // Returning false lets the default next-field handling take place.
                return false;
        }
        return false;
    }

    /**
     * Implementation of OnItemSelectedListener interface. Recalculates when the fields are filled,
     * otherwise clears the answer.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change with the known field filled recalculates right away, so the answer follows the
        // new units. Otherwise any shown answer is replaced by "-".
        if (isAllButOneFilled(new EditText[]{
                tieAngle2,
                tieAngle1})) {
            calculate();
        } else {
            showAnswer(null);
        }
    }

    /**
     * Implementation of OnItemSelectedListener interface. Do nothing.
     *
     * @param parent The AdapterView where the selection happened
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Clears all Shapes's variables and text fields
     */
    public final void clearAll() {
        // All three values share one reset value of 0.0. The answer is reset before the fields are
        // cleared.
        answer = angle1 = angle2 = 0.0;
        spnAngle2.setSelection(0);
        spnAngle1.setSelection(0);
        spnAnswer.setSelection(0);

        // Clearing the text also triggers afterTextChanged with an empty length, which clears
        // errors again.
        tieAngle2.setText("");
        tieAngle1.setText("");

        // showAnswer(null) always shows "-", whatever the spinners and fields triggered above.
        showAnswer(null);

        clearErrors();

        (formulaIndex == 0 ? tieAngle2 : tieAngle1).requestFocus();
    }

    /**
     * Clear shapes error fields
     */
    public final void clearErrors() {
        tilAngle1.setError(null);
        tilAngle2.setError(null);
        // Error mode is also turned off here, not only the message, so the space for the error is
        // not left showing.
        tilAngle1.setErrorEnabled(false);
        tilAngle2.setErrorEnabled(false);
    }

    /**
     * Set the error message on the specified field
     *
     * @param context Current activity
     * @param layout  Layout with EditText in which the error occurred
     * @param message Error message that will be displayed
     */
    public final void showError(Context context, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        // Any previous answer is replaced by "-", so a stale result is never shown next to an
        // error.
        showAnswer(null);
    }
}
