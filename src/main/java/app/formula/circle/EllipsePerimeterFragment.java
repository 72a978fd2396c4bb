/*
 * Computes the perimeter of an ellipse from its two semi-axes a and b, each entered with its own
 * length unit, and shows the result in a unit chosen on a separate spinner. Calculation can be
 * triggered in three ways: the calc button, the keyboard's Done action, or a unit change once both
 * inputs are filled. calculate() parses both fields, converts them to unit index 3, applies
 * Ramanujan's approximation, converts the result to the result unit, and passes it to
 * showResult(). The host must implement ItemsCallback and is also cast to FormulaActivity.
 * onActivityCreated() must run setupViews() before reset() so the result spinner has an adapter
 * before its selection is set.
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

import androidx.annotation.NonNull;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorM;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, text changes, spinner selections and
 * equation-index changes, so each callback tells its sources apart by view id or by Editable
 * identity.
 */
public class EllipsePerimeterFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {
    public ItemsCallback listener;
    public Context c;
    public ExtraCalculatorM solver;
    public SpinnerAdapter unitAdapter;
    public ImageButton eButton, cButton;
    public TextView unknownT, resultT, length1T, length2T, length3T;
    public LinearLayout length1L, length2L, length3L;
    public TextInputEditText length1E, length2E, length3E;
    public TextInputLayout length1I, length2I, length3I;
    public Spinner spnUnits1, spnUnits2, spnUnits3, spnResult;
    public Button calcButton;
    /**
     * result holds the perimeter in unit index 3, value holds it in the result spinner's unit, and
     * value is what the copy button uses.
     */
    public Double result, length2, length3, value;
    public String sym;

    /**
     * Only mode 0 (perimeter from semi-axes) is handled, so setupViews() and calculate() do
     * nothing for any other index.
     */
    public int mode = 0;
    /**
     * These four arrays are indexed by mode and each holds a single entry, for mode 0.
     */
    public final int[] imgs = new int[]{R.drawable.img_f1d_calc_ellipse_perimeter_by_axes_p};
    public final int[] text = new int[]{R.string.var_length_perimeter};
    public final int[] syms = new int[]{R.string.var_length_symbol_p_big};
    public final int[] units = new int[]{R.array.units_length};

    // Override Methods.

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        // The same context is cast to FormulaActivity later without a check, so a host that
        // implements ItemsCallback but is not a FormulaActivity fails at that cast instead of
        // here.
        if (c instanceof ItemsCallback) {
            listener = (ItemsCallback) c;
            this.c = c;
        } else {
            throw new RuntimeException(c.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle saveIS) {
        super.onCreate(saveIS);

        // Without this, the erase item from menu_formula would never be delivered to
        // onOptionsItemSelected().
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater i, ViewGroup c, Bundle sIS) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = i.inflate(R.layout.fragment_f1d_ellipse_perimeter_by_axes, c, false);

        eButton = v.findViewById(R.id.imb_equation);
        cButton = v.findViewById(R.id.imb_copy);
        unknownT = v.findViewById(R.id.txv_unknown);
        resultT = v.findViewById(R.id.txv_answer);
        length1T = v.findViewById(R.id.txv_length_1);
        length2T = v.findViewById(R.id.txv_length_2);
        length3T = v.findViewById(R.id.txv_length_3);
        length1L = v.findViewById(R.id.lnl_length_1);
        length2L = v.findViewById(R.id.lnl_length_2);
        length3L = v.findViewById(R.id.lnl_length_3);
        length1E = v.findViewById(R.id.tie_length_1);
        length2E = v.findViewById(R.id.tie_length_2);
        length3E = v.findViewById(R.id.tie_length_3);
        length1I = v.findViewById(R.id.til_length_1);
        length2I = v.findViewById(R.id.til_length_2);
        length3I = v.findViewById(R.id.til_length_3);
        spnUnits1 = v.findViewById(R.id.spn_length_1);
        spnUnits2 = v.findViewById(R.id.spn_length_2);
        spnUnits3 = v.findViewById(R.id.spn_length_3);
        spnResult = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle sIS) {

        // The first row is the perimeter row; it gets a label and hint here even though mode 0
        // hides it.
        ViewUtils.setText(getResources(), syms[0], length1T);
        length2T.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_a_small)));
        length3T.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_b_small)));

        ViewUtils.setHint(getResources(), text[0], length1I);
        length2I.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_a)));
        length3I.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_b)));

        spnUnits1.setAdapter(createUnitAdapter(units[0]));
        spnUnits2.setAdapter(createUnitAdapter(R.array.units_length));
        spnUnits3.setAdapter(createUnitAdapter(R.array.units_length));

        eButton.setOnClickListener(this);
        cButton.setOnClickListener(this);
        length1E.setOnEditorActionListener(this);
        length2E.setOnEditorActionListener(this);
        length3E.setOnEditorActionListener(this);
        length1E.addTextChangedListener(this);
        length2E.addTextChangedListener(this);
        length3E.addTextChangedListener(this);
        spnUnits1.setOnItemSelectedListener(this);
        spnUnits2.setOnItemSelectedListener(this);
        spnUnits3.setOnItemSelectedListener(this);
        spnResult.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle saveIS) {
        super.onActivityCreated(saveIS);

        ((FormulaActivity) c).collapsingToolbar.setTitle(getResources().getString(
                R.string.geometry_ellipse));

        ((FormulaActivity) c).headerImage.setImageResource(
                R.drawable.img_f1d_ellipse_perimeter_by_axes_p);

        // The solver needs the context stored in onAttach() and is only used for its value of pi.
        solver = new ExtraCalculatorM(c);

        setupViews();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater i) {
        i.inflate(R.menu.menu_formula, m);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*Nothing.*/}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {/*Nothing.*/}

    @Override
    public void afterTextChanged(Editable s) {
        // The three branches handle a cleared field, a field at or past the maximum length, and
        // any other edit, in which case all errors are cleared.
        int length = s.length();

        if (length <= 0) {
            TextInputLayout i = null;

            // The field that changed is found by comparing Editable references, because one
            // watcher serves all three inputs.
            if (s == length1E.getEditableText()) {
                i = length1I;
                i.requestFocus();
            } else if (s == length2E.getEditableText()) {
                i = length2I;
                i.requestFocus();
            } else if (s == length3E.getEditableText()) {
                i = length3I;
                i.requestFocus();
            }
            clearErrors();

            // "-" is the placeholder written by showResult(null), so clearing an input wipes a
            // real result and resets value to 0.
            if (!ViewUtils.isEmpty(resultT) && !resultT.getText().equals("-")) {
                value = 0D;
                showResult(null);
            }
        } else if (length >= getTieMaxLength()) {
            TextInputLayout i = null;

            if (s == length1E.getEditableText()) {
                i = length1I;
            } else if (s == length2E.getEditableText()) {
                i = length2I;
            } else if (s == length3E.getEditableText()) {
                i = length3I;
            } else {
                return;
            }

            i.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    @Override
    public void onClick(View v) {
        // The real action runs only when the press animation ends, so calculating, copying or
        // listing equations waits until the button effect has finished.
        AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                switch (v.getId()) {
                    case R.id.btn_calc:
                        calculate();
                        break;
                    case R.id.imb_copy:
                        copyResultIfValid(c, resultT, value);
                        break;
                    case R.id.imb_equation:
                        ArrayList<Tag> ds = new ArrayList<>();
                        Resources r = c.getResources();

                        // Builds one Tag per equation image, each paired with the text of its
                        // unknown, and hands the list to the host.
                        for (int i = 0; i < imgs.length; i++) {
                            ds.add(new Tag(imgs[i], r.getString(text[i])));
                        }
                        listener.onItemsChanged(ds);
                        break;
                }
            }
        };

        switch (v.getId()) {
            case R.id.btn_calc:
                ViewEffects.press(calcButton, l);
                break;
            case R.id.imb_copy:
                ViewEffects.press(cButton, l);
                break;
            case R.id.imb_equation:
                ViewEffects.press(eButton, l);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent e) {
        // In mode 0 only the b field is set to IME_ACTION_DONE, so pressing Done there runs the
        // calculation.
        if (id == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
        // The perimeter field is included in the list, so with it empty in mode 0 the check passes
        // once a and b are both filled, and a unit change then recalculates at once.
        if (isAllButOneFilled(new EditText[]{length2E, length3E, length1E})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> p) {/*Nothing.*/}

    @Override
    public void onIndexSelected(int index) {
        // Changing the formula index rebuilds the views and clears all inputs, so values never
        // carry over between modes.
        mode = index;

        setupViews();
        reset();
    }

    // My Methods.

    public final void setupViews() {
        Resources r = c.getResources();

        // Mode 0 hides the perimeter row and chains the keyboard so Next moves from a to b and
        // Done on b calculates.
        if (mode == 0) {
            eButton.setImageResource(imgs[0]);
            unknownT.setText(r.getString(text[0]));

            sym = r.getString(syms[0]);
            unitAdapter = createUnitAdapter(units[0]);

            length1L.setVisibility(View.GONE);
            length2L.setVisibility(View.VISIBLE);
            length3L.setVisibility(View.VISIBLE);
            length1E.setImeOptions(EditorInfo.IME_ACTION_NONE);
            length2E.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            length3E.setImeOptions(EditorInfo.IME_ACTION_DONE);

            length2E.requestFocus();
        }

        // The result spinner gets the adapter chosen for the current mode's unknown.
        spnResult.setAdapter(unitAdapter);
        ViewEffects.spin(eButton, null);
    }

    public final void reset() {
        result = 0D;
        length2 = length3 = value = 0D;

        // Index 3 is the same base unit that calculate() converts into, so a fresh start converts
        // nothing.
        spnUnits1.setSelection(3);
        spnUnits2.setSelection(3);
        spnUnits3.setSelection(3);
        spnResult.setSelection(3);

        length1E.setText("");
        length2E.setText("");
        length3E.setText("");

        showResult(null);
        clearErrors();

        // Focus goes to the first visible input of the current mode, which is a for mode 0.
        EditText e = length1E;
        if (mode == 0) {
            e = length2E;
        }
        e.requestFocus();
    }

    public final void calculate() {
        if (mode == 0) {
            try {
                // Each input is parsed and converted to unit index 3. On failure the exception
                // message is shown on that field, the keyboard is opened there, the result is
                // reset to "-", and calculation stops before b is read.
                length2 = UnitConverter.parseInput(c, length2E);
                length2 = UnitConverter.convertLength(length2,
                        spnUnits2.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                length2I.setError(e.getMessage());
                length2I.requestFocus();
                CalculatorFragment.showKeyboard(c, length2I);
                showResult(null);
                return;
            }

            try {
                length3 = UnitConverter.parseInput(c, length3E);
                length3 = UnitConverter.convertLength(length3,
                        spnUnits3.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                length3I.setError(e.getMessage());
                length3I.requestFocus();
                CalculatorFragment.showKeyboard(c, length3I);
                showResult(null);
                return;
            }

            // P = pi * [3 * (a + b) - raiz( (a + 3 * b) * (3 * a + b) ) ]

            double pi = solver.getPi();

            // Example: a = b = 1 gives pi·(6 − √(4·4)) = 2π ≈ 6.283, the circumference of a unit
            // circle. With a = 2 and b = 1 it gives pi·(9 − √35) ≈ pi·3.084 ≈ 9.689.
            result = pi * ((3D * (length2 + length3)) -
                    (Math.sqrt((length2 + 3D * length3) * (3D * length2 + length3)))
            );

            // Converts from base unit index 3 into the unit picked on the result spinner; result
            // itself stays in the base unit.
            value = UnitConverter.convertLength(result, 3,
                    spnResult.getSelectedItemPosition());

            showResult(value);
        }
    }

    public final void showResult(Double result) {
        if (result != null) {
            // The text is built from the unknown's symbol, the selected unit label and the value,
            // then rendered as HTML.
            resultT.setText(Html.fromHtml(saveFormulaResult(
                    sym, getSpinnerValue(spnResult), result)));

            // Hides the keyboard and collapses the app bar so the result is visible, then clears
            // errors left by earlier failed inputs.
            CalculatorFragment.hideKeyboard(c, length3E);
            ((FormulaActivity) c).appBar.setExpanded(false);
            clearErrors();
        } else {
            // A null result always shows "-", which afterTextChanged() treats as having no result.
            resultT.setText("-");
        }
    }

    /**
     * Disabling error display after nulling the text also drops the space TextInputLayout reserves
     * for the error line.
     */
    public final void clearErrors() {
        length1I.setError(null);
        length2I.setError(null);
        length3I.setError(null);

        length1I.setErrorEnabled(false);
        length2I.setErrorEnabled(false);
        length3I.setErrorEnabled(false);
    }
}
