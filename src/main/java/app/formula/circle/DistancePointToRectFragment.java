/*
 * Computes the distance from a point (x, y) to the line ax + by + c = 0 and shows it in a chosen
 * length unit. The host must be an ItemsCallback (checked in onAttach) and a FormulaActivity (cast
 * in onActivityCreated and showResult). Views are bound in onCreateView, wired in onViewCreated,
 * then set up by initViews followed by reset. A calculation runs from the calc button, from the
 * keyboard's done action, or from any spinner change once all five fields hold text. Each input is
 * parsed and converted from its own spinner's unit to the answer spinner's unit before the formula
 * runs. The parsed values, the result and the current mode live in shared fields that reset
 * zeroes.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * One instance serves as its own click, editor-action, spinner and text listener; clicks are
 * dispatched by view id and text changes by comparing which field owns the Editable.
 */
public class DistancePointToRectFragment extends CalculatorFragment
    implements
    IndexCallback,
    View.OnClickListener,
    TextView.OnEditorActionListener,
    AdapterView.OnItemSelectedListener,
    TextWatcher
{
    /**
     * Host activity stored in onAttach; onClick hands it the list of image and title tags when the
     * equation button's animation ends.
     */
    public ItemsCallback listener;
    /**
     * Context from onAttach, used for resources, input parsing, the keyboard and the
     * FormulaActivity casts.
     */
    public Context c;
    public ImageButton imbEquation;
    public ImageButton imbCopy;
    public Button btnCalc;
    public TextView txvUnknown;
    public TextView txvAnswer;
    public TextView txvSymbolA;
    public TextView txvSymbolB;
    public TextView txvSymbolC;
    public TextView txvSymbolPx;
    public TextView txvSymbolPy;
    public LinearLayout lnlLengthSigned1;
    public LinearLayout lnlLengthSigned2;
    public LinearLayout lnlLengthSigned3;
    public LinearLayout lnlLengthSigned4;
    public LinearLayout lnlLengthSigned5;
    public TextInputEditText tieCoeffA;
    public TextInputEditText tieCoeffB;
    public TextInputEditText tieCoeffC;
    public TextInputEditText tiePointX;
    public TextInputEditText tiePointY;
    public TextInputLayout tilCoeffA;
    public TextInputLayout tilCoeffB;
    public TextInputLayout tilCoeffC;
    public TextInputLayout tilPointX;
    public TextInputLayout tilPointY;
    public Spinner spnLengthSigned1;
    public Spinner spnLengthSigned2;
    public Spinner spnLengthSigned3;
    public Spinner spnLengthSigned4;
    public Spinner spnLengthSigned5;
    public Spinner spnAnswerUnit;
    public SpinnerAdapter unitAdapter;
    public String unitSymbol;
    /**
     * Index into the four parallel id arrays below; initViews and calculate only have a branch for
     * 0.
     */
    public int mode = 0;
    /**
     * The coefficient and point fields hold values already converted to the answer unit; reset
     * sets them to 0.
     */
    public Double coeffA;
    public Double coeffB;
    public Double coeffC;
    public Double pointX;
    public Double pointY;
    /**
     * Last computed result, passed to copyResultIfValid by the copy button and zeroed when a field
     * is emptied.
     */
    public Double distance;

    /**
     * The arrays are parallel and indexed by mode, each with one entry; onClick pairs imageIds[i]
     * with titleIds[i] to build one Tag per entry.
     */
    public final int[] imageIds = new int[] {
        R.drawable.img_f1d_calc_ag_distance_point_to_rect_d,
    };

    public final int[] titleIds = new int[] {
        R.string.geometry_ag_distance_point_to_rect,
    };

    public final int[] symbolIds = new int[] {
        R.string.var_length_symbol_d_small,
    };

    public final int[] unitArrayIds = new int[] {
        R.array.units_length,
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host lacks the callback, since listener is used without a null check
        // later.
        if(!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context.toString()
                + " Must implements OnFormulaChoiceListener()!");
        }
        listener = (ItemsCallback) context;
        c = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
            R.layout.fragment_f1d_ag_distance_point_to_rect,
            container,
            false);

        imbEquation = rootView.findViewById(R.id.imb_equation);
        imbCopy = rootView.findViewById(R.id.imb_copy);
        txvUnknown = rootView.findViewById(R.id.txv_unknown);
        txvAnswer = rootView.findViewById(R.id.txv_answer);
        // Layout slots 1 to 5 map to a, b, c, x and y in that order; spinner n is the unit for
        // field n throughout calculate.
        txvSymbolA = rootView.findViewById(R.id.txv_length_signed_1);
        txvSymbolB = rootView.findViewById(R.id.txv_length_signed_2);
        txvSymbolC = rootView.findViewById(R.id.txv_length_signed_3);
        txvSymbolPx = rootView.findViewById(R.id.txv_length_signed_4);
        txvSymbolPy = rootView.findViewById(R.id.txv_length_signed_5);
        lnlLengthSigned1 = rootView.findViewById(R.id.lnl_length_signed_1);
        lnlLengthSigned2 = rootView.findViewById(R.id.lnl_length_signed_2);
        lnlLengthSigned3 = rootView.findViewById(R.id.lnl_length_signed_3);
        lnlLengthSigned4 = rootView.findViewById(R.id.lnl_length_signed_4);
        lnlLengthSigned5 = rootView.findViewById(R.id.lnl_length_signed_5);
        tieCoeffA = rootView.findViewById(R.id.tie_length_signed_1);
        tieCoeffB = rootView.findViewById(R.id.tie_length_signed_2);
        tieCoeffC = rootView.findViewById(R.id.tie_length_signed_3);
        tiePointX = rootView.findViewById(R.id.tie_length_signed_4);
        tiePointY = rootView.findViewById(R.id.tie_length_signed_5);
        tilCoeffA = rootView.findViewById(R.id.til_length_signed_1);
        tilCoeffB = rootView.findViewById(R.id.til_length_signed_2);
        tilCoeffC = rootView.findViewById(R.id.til_length_signed_3);
        tilPointX = rootView.findViewById(R.id.til_length_signed_4);
        tilPointY = rootView.findViewById(R.id.til_length_signed_5);
        spnLengthSigned1 = rootView.findViewById(R.id.spn_length_signed_1);
        spnLengthSigned2 = rootView.findViewById(R.id.spn_length_signed_2);
        spnLengthSigned3 = rootView.findViewById(R.id.spn_length_signed_3);
        spnLengthSigned4 = rootView.findViewById(R.id.spn_length_signed_4);
        spnLengthSigned5 = rootView.findViewById(R.id.spn_length_signed_5);
        spnAnswerUnit = rootView.findViewById(R.id.spn_answer);
        btnCalc = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels and hints go through Html.fromHtml so any markup in the string resources renders
        // rather than showing as text.
        txvSymbolA.setText(Html.fromHtml(getResources().getString(R.string.var_coeff_symbol_a_small)));
        txvSymbolB.setText(Html.fromHtml(getResources().getString(R.string.var_coeff_symbol_b_small)));
        txvSymbolC.setText(Html.fromHtml(getResources().getString(R.string.var_coeff_symbol_c_small)));
        txvSymbolPx.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px_small)));
        txvSymbolPy.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py_small)));
        tilCoeffA.setHint(Html.fromHtml(getResources().getString(R.string.var_coeff_a)));
        tilCoeffB.setHint(Html.fromHtml(getResources().getString(R.string.var_coeff_b)));
        tilCoeffC.setHint(Html.fromHtml(getResources().getString(R.string.var_coeff_c)));
        tilPointX.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x)));
        tilPointY.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y)));

        // Each input spinner gets its own adapter over the length unit array; the answer spinner's
        // adapter is set in initViews instead.
        spnLengthSigned1.setAdapter(createUnitAdapter(R.array.units_length));
        spnLengthSigned2.setAdapter(createUnitAdapter(R.array.units_length));
        spnLengthSigned3.setAdapter(createUnitAdapter(R.array.units_length));
        spnLengthSigned4.setAdapter(createUnitAdapter(R.array.units_length));
        spnLengthSigned5.setAdapter(createUnitAdapter(R.array.units_length));

        imbEquation.setOnClickListener(this);
        imbCopy.setOnClickListener(this);
        tieCoeffA.setOnEditorActionListener(this);
        tieCoeffB.setOnEditorActionListener(this);
        tieCoeffC.setOnEditorActionListener(this);
        tiePointX.setOnEditorActionListener(this);
        tiePointY.setOnEditorActionListener(this);
        // Registration order does not matter, since afterTextChanged works out the field from its
        // Editable.
        tieCoeffA.addTextChangedListener(this);
        tieCoeffC.addTextChangedListener(this);
        tieCoeffB.addTextChangedListener(this);
        tiePointX.addTextChangedListener(this);
        tiePointY.addTextChangedListener(this);
        // The answer spinner shares this listener, so changing the output unit also reruns the
        // calculation when all fields are filled.
        spnLengthSigned1.setOnItemSelectedListener(this);
        spnLengthSigned2.setOnItemSelectedListener(this);
        spnLengthSigned3.setOnItemSelectedListener(this);
        spnLengthSigned4.setOnItemSelectedListener(this);
        spnLengthSigned5.setOnItemSelectedListener(this);
        spnAnswerUnit.setOnItemSelectedListener(this);
        btnCalc.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) c).collapsingToolbar.setTitle(
            getResources().getString(R.string.geometry_ag_distance_point_to_rect));
        ((FormulaActivity) c).headerImage
            .setImageResource(R.drawable.img_f1d_ag_distance_point_to_rect_d);
        // initViews must come before reset so the answer spinner has its adapter before reset
        // selects a position in it.
        initViews();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for other items leaves them to other handlers.
        if(item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexSelected(int position) {
        mode = position;
        initViews();
        reset();
    }

    /**
     * Loads the equation image, title, result symbol and answer unit adapter for the current mode,
     * then makes all five rows visible.
     */
    public final void initViews() {
        Resources res = c.getResources();
        if(mode == 0) {
            imbEquation.setImageResource(imageIds[0]);
            txvUnknown.setText(res.getString(titleIds[0]));
            unitSymbol = res.getString(symbolIds[0]);
            unitAdapter = createUnitAdapter(unitArrayIds[0]);

            lnlLengthSigned1.setVisibility(View.VISIBLE);
            lnlLengthSigned2.setVisibility(View.VISIBLE);
            lnlLengthSigned3.setVisibility(View.VISIBLE);
            lnlLengthSigned4.setVisibility(View.VISIBLE);
            lnlLengthSigned5.setVisibility(View.VISIBLE);
            // The NEXT actions chain focus through the fields; only y gets DONE, which
            // onEditorAction turns into a calculation.
            tieCoeffA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            tieCoeffB.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            tieCoeffC.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            tiePointX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            tiePointY.setImeOptions(EditorInfo.IME_ACTION_DONE);
            tieCoeffA.requestFocus();
        }

        spnAnswerUnit.setAdapter(unitAdapter);
        // Plays the spin effect on the equation image with no end callback.
        ViewEffects.spin(imbEquation, null);
    }

    /**
     * Returns the screen to its start state: values zeroed, all six spinners on the same position
     * 3, fields emptied and the answer shown as "-".
     */
    public final void reset() {
        coeffA = 0.;
        coeffB = 0.;
        coeffC = 0.;
        pointX = 0.;
        pointY = 0.;
        distance = 0.;
        spnLengthSigned1.setSelection(3);
        spnLengthSigned2.setSelection(3);
        spnLengthSigned3.setSelection(3);
        spnLengthSigned4.setSelection(3);
        spnLengthSigned5.setSelection(3);
        spnAnswerUnit.setSelection(3);
        // Each setText("") fires afterTextChanged with an empty Editable, which focuses that
        // field's layout and clears errors; the final requestFocus puts focus back on a.
        tieCoeffA.setText("");
        tieCoeffB.setText("");
        tieCoeffC.setText("");
        tiePointX.setText("");
        tiePointY.setText("");
        showResult(null);
        clearErrors();
        tieCoeffA.requestFocus();
    }

    /**
     * Parses and converts a, b, c, x, y in that order; the first failure marks that field and
     * returns, so fields parsed before it keep their new values while later ones keep old values.
     */
    public final void calculate() {
        if(mode == 0) {
            try {
                coeffA = UnitConverter.parseInput(c, tieCoeffA);
                coeffA = UnitConverter.convertLength(
                    coeffA,
                    spnLengthSigned1.getSelectedItemPosition(),
                    spnAnswerUnit.getSelectedItemPosition());
            }
            catch(NumberFormatException | NullPointerException e) {
                showError(c, tilCoeffA, e.getMessage());
                return;
            }
            try {
                coeffB = UnitConverter.parseInput(c, tieCoeffB);
                coeffB = UnitConverter.convertLength(
                    coeffB,
                    spnLengthSigned2.getSelectedItemPosition(),
                    spnAnswerUnit.getSelectedItemPosition());
            }
            catch(NumberFormatException | NullPointerException e) {
                showError(c, tilCoeffB, e.getMessage());
                return;
            }
            try {
                coeffC = UnitConverter.parseInput(c, tieCoeffC);
                coeffC = UnitConverter.convertLength(
                    coeffC,
                    spnLengthSigned3.getSelectedItemPosition(),
                    spnAnswerUnit.getSelectedItemPosition());
            }
            catch(NumberFormatException | NullPointerException e) {
                showError(c, tilCoeffC, e.getMessage());
                return;
            }
            try {
                pointX = UnitConverter.parseInput(c, tiePointX);
                pointX = UnitConverter.convertLength(
                    pointX,
                    spnLengthSigned4.getSelectedItemPosition(),
                    spnAnswerUnit.getSelectedItemPosition());
            }
            catch(NumberFormatException | NullPointerException e) {
                showError(c, tilPointX, e.getMessage());
                return;
            }
            try {
                pointY = UnitConverter.parseInput(c, tiePointY);
                pointY = UnitConverter.convertLength(
                    pointY,
                    spnLengthSigned5.getSelectedItemPosition(),
                    spnAnswerUnit.getSelectedItemPosition());
            }
            catch(NumberFormatException | NullPointerException e) {
                showError(c, tilPointY, e.getMessage());
                return;
            }
            try {
                // Example: a = 3, b = 4, c = -10 and point (5, 5) give denominator sqrt(9 + 16) =
                // 5 and distance |4*5 + 3*5 - 10| / 5 = 25 / 5 = 5.
                double denominator = Math.sqrt(coeffA * coeffA + coeffB * coeffB);
                // With a and b both zero there is no line, so both fields get the division error;
                // showError also resets the answer to "-", and focus ends on b.
                if(denominator == 0) {
                    showError(c, tilCoeffA, getString(R.string.error_div_0));
                    showError(c, tilCoeffB, getString(R.string.error_div_0));
                    return;
                }
                // Distance from the point (x, y) to the line ax + by + c = 0
                distance = Math.abs(coeffB * pointY + coeffA * pointX + coeffC)
                    / denominator;
            }
            catch(Exception e) {
                showError(c, tilCoeffA, getString(R.string.error_unsuited_value));
                return;
            }
            showResult(distance);
        }
    }

    /**
     * A non-null value is rendered from the result symbol, the answer spinner's text and the
     * value, then the keyboard hides, the app bar collapses and errors clear; null shows "-",
     * which afterTextChanged checks for.
     */
    public final void showResult(Double value) {
        if(value != null) {
            txvAnswer.setText(Html.fromHtml(saveFormulaResult(
                unitSymbol, getSpinnerValue(spnAnswerUnit), value)));
            hideKeyboard(c, tiePointY);
            ((FormulaActivity) c).appBar.setExpanded(false);
            clearErrors();
        }
        else {
            txvAnswer.setText("-");
        }
    }

    @Override
    public void onClick(View v) {
        // Each action runs in onAnimationEnd, so it happens only after the press effect finishes.
        switch(v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(imbEquation, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = c.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per mode from the parallel arrays for the host to
                        // display.
                        for(int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(titleIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(imbCopy, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the shown answer, passing distance along with it.
                        copyResultIfValid(c, txvAnswer, distance);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(btnCalc, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Only DONE is consumed; returning false for NEXT lets the system move focus to the next
        // field.
        if(id == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // A unit change recalculates only when all five fields have text; otherwise the answer
        // goes back to "-".
        if(areAllFilled(new EditText[] {tieCoeffA, tieCoeffB, tieCoeffC, tiePointX, tiePointY})) {
            calculate();
        }
        else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Three cases: an emptied field, a field at or over the maximum length, and any other
        // text.
        if(editable.length() <= 0) {
            if(editable == tieCoeffA.getEditableText()) {
                tilCoeffA.requestFocus();
            }
            else if(editable == tieCoeffB.getEditableText()) {
                tilCoeffB.requestFocus();
            }
            else if(editable == tieCoeffC.getEditableText()) {
                tilCoeffC.requestFocus();
            }
            else if(editable == tiePointX.getEditableText()) {
                tilPointX.requestFocus();
            }
            else if(editable == tiePointY.getEditableText()) {
                tilPointY.requestFocus();
            }
            clearErrors();
            // Clears a shown answer only if it is not already "-", and zeroes distance so the copy
            // button has no stale value.
            if(!ViewUtils.isEmpty(txvAnswer) && !txvAnswer.getText().equals("-")) {
                distance = 0.;
                showResult(null);
            }
        }
        else if(editable.length() >= getTieMaxLength()) {
            if(editable == tieCoeffA.getEditableText()) {
                tilCoeffA.setError(getErrorMessage(2));
            }
            else if(editable == tieCoeffB.getEditableText()) {
                tilCoeffB.setError(getErrorMessage(2));
            }
            else if(editable == tieCoeffC.getEditableText()) {
                tilCoeffC.setError(getErrorMessage(2));
            }
            else if (editable == tiePointX.getEditableText()) {
                tilPointX.setError(getErrorMessage(2));
            }
            else if (editable == tiePointY.getEditableText()) {
                tilPointY.setError(getErrorMessage(2));
            }
        }
        else {
            // Any other edit clears errors on all five fields, including those left by calculate.
            clearErrors();
        }
    }

    /**
     * Clears every field's error text, then disables error display so the layouts drop the error
     * area.
     */
    public final void clearErrors() {
        tilCoeffA.setError(null);
        tilCoeffB.setError(null);
        tilCoeffC.setError(null);
        tilPointX.setError(null);
        tilPointY.setError(null);
        tilCoeffA.setErrorEnabled(false);
        tilCoeffB.setErrorEnabled(false);
        tilCoeffC.setErrorEnabled(false);
        tilPointX.setErrorEnabled(false);
        tilPointY.setErrorEnabled(false);
    }

    /**
     * Marks one field with the message, focuses it and opens the keyboard; showResult(null)
     * replaces any earlier answer with "-".
     */
    public final void showError(Context context, TextInputLayout textInputLayout, String message) {
        textInputLayout.setError(message);
        textInputLayout.requestFocus();
        showKeyboard(context, textInputLayout);
        showResult(null);
    }
}
