/*
 * Computes the surface area of an ellipsoid from its three semi-axes, each entered with its own
 * length unit, and shows the result in a chosen area unit. The host activity is stored once in
 * onAttach and used both as a callback target and as the FormulaActivity whose toolbar, header and
 * app bar are changed. Setup follows the fragment lifecycle: views are bound in onCreateView,
 * given labels, adapters and listeners in onViewCreated, then configured and cleared in
 * onActivityCreated once the calculator exists. Edits, unit changes, the keyboard's Done action
 * and the calculate button all end in calculate, which writes the shared fields and updates the
 * answer view through showAnswer.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.SphereFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class EllipsoidSurfaceFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Index into the parallel resource arrays below; configureMode has a branch only for 0, and
     * calculate computes only when it is 0.
     */
    public int mode = 0;

    /**
     * The same object as listener; it is also cast to FormulaActivity elsewhere, so the host must
     * be both an ItemsCallback and a FormulaActivity.
     */
    public Context hostContext;
    public ItemsCallback listener;

    public ImageButton equationButton;
    public ImageButton copyButton;

    public TextView unknownLabel;
    public TextView answerView;
    public TextView areaLabel;
    public TextView lengthLabel1;
    public TextView lengthLabel2;
    public TextView lengthLabel3;

    public LinearLayout areaRow;
    public LinearLayout lengthRow1;
    public LinearLayout lengthRow2;
    public LinearLayout lengthRow3;

    public TextInputEditText areaInput;
    public TextInputEditText lengthInput1;
    public TextInputEditText lengthInput2;
    public TextInputEditText lengthInput3;

    public TextInputLayout areaLayout;
    public TextInputLayout lengthLayout1;
    public TextInputLayout lengthLayout2;
    public TextInputLayout lengthLayout3;

    public Spinner areaSpinner;
    public Spinner lengthUnitSpinner1;
    public Spinner lengthUnitSpinner2;
    public Spinner lengthUnitSpinner3;
    public Spinner answerSpinner;

    public Button calcButton;

    public SpinnerAdapter unitsAdapter;

    /* Calculator */
    public SphereFormulas calculator;

    /**
     * Working values shared by calculate, resetAll and the copy action; resetAll sets them all to
     * 0.0, and a failed parse in calculate leaves the later semi-axes at their previous values.
     */
    public Double area, semiaxisA, semiaxisB, semiaxisC, answer;

    /**
     * Symbol text from symbolIds, passed to saveFormulaResult so the answer is labelled with it.
     */
    public String areaSymbol;

    /**
     * The four arrays below are parallel and indexed by mode, with one entry each; onClick walks
     * equationImageIds and reads titleIds at the same index, so the arrays must keep equal
     * lengths.
     */
    public final int[] equationImageIds = new int[]{
            R.drawable.img_f3d_calc_ellipsoid_surface_by_semiaxes_s,
    };

    public final int[] titleIds = new int[]{
            R.string.var_area_surface,
    };

    public final int[] symbolIds = new int[]{
            R.string.var_area_surface_symbol_s_big,
    };

    public final int[] unitArrayIds = new int[]{
            R.array.units_area,
    };

    @Override
    public void onIndexSelected(int index) {
        // The mode is changed before configureMode so that branch sees the new value, and resetAll
        // then clears inputs left from the previous mode.
        mode = index;
        configureMode();
        resetAll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects any host that cannot receive the equation list, failing at attach time rather
        // than later on the first equation tap.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(
                getString(R.string.geometry_ellipsoid)
        );
        ((FormulaActivity) hostContext).headerImage.setImageResource(
                R.drawable.img_f3d_ellipsoid_surface_by_semiaxe_s
        );

        // Created here rather than in onCreate because it is built from hostContext; it must exist
        // before calculate runs, since calculate reads getPi from it.
        calculator = new SphereFormulas(hostContext);

        // Runs after onCreateView and onViewCreated, so every bound view is already non-null when
        // configureMode and resetAll touch it.
        configureMode();
        resetAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_f3d_ellipsoid_surface_by_semiaxes, container, false);

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);

        unknownLabel = v.findViewById(R.id.txv_unknown);
        answerView = v.findViewById(R.id.txv_answer);

        areaLabel = v.findViewById(R.id.txv_area_1);
        lengthLabel1 = v.findViewById(R.id.txv_length_1);
        lengthLabel2 = v.findViewById(R.id.txv_length_2);
        lengthLabel3 = v.findViewById(R.id.txv_length_3);

        areaRow = v.findViewById(R.id.lnl_area_1);
        lengthRow1 = v.findViewById(R.id.lnl_length_1);
        lengthRow2 = v.findViewById(R.id.lnl_length_2);
        lengthRow3 = v.findViewById(R.id.lnl_length_3);

        areaInput = v.findViewById(R.id.tie_area_1);
        lengthInput1 = v.findViewById(R.id.tie_length_1);
        lengthInput2 = v.findViewById(R.id.tie_length_2);
        lengthInput3 = v.findViewById(R.id.tie_length_3);

        areaLayout = v.findViewById(R.id.til_area_1);
        lengthLayout1 = v.findViewById(R.id.til_length_1);
        lengthLayout2 = v.findViewById(R.id.til_length_2);
        lengthLayout3 = v.findViewById(R.id.til_length_3);

        areaSpinner = v.findViewById(R.id.spn_area_1);
        lengthUnitSpinner1 = v.findViewById(R.id.spn_length_1);
        lengthUnitSpinner2 = v.findViewById(R.id.spn_length_2);
        lengthUnitSpinner3 = v.findViewById(R.id.spn_length_3);
        answerSpinner = v.findViewById(R.id.spn_answer);

        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {

        // The label strings are parsed with Html.fromHtml, so sub- and superscript markup in the
        // resources renders as formatting.
        areaLabel.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
        lengthLabel1.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_a_small)));
        lengthLabel2.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_b_small)));
        lengthLabel3.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_c_small)));

        areaLayout.setHint(Html.fromHtml(getResources().getString(titleIds[0])));
        lengthLayout1.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_a)));
        lengthLayout2.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_b)));
        lengthLayout3.setHint(Html.fromHtml(getResources().getString(R.string.var_length_semiaxe_c)));

        // The area spinner and the three length spinners each get a separate adapter. The answer
        // spinner gets unitsAdapter later, in configureMode.
        areaSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner1.setAdapter(createUnitAdapter(R.array.units_length));
        lengthUnitSpinner2.setAdapter(createUnitAdapter(R.array.units_length));
        lengthUnitSpinner3.setAdapter(createUnitAdapter(R.array.units_length));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);

        areaSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner1.setOnItemSelectedListener(this);
        lengthUnitSpinner2.setOnItemSelectedListener(this);
        lengthUnitSpinner3.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Applies the current mode to the layout. The only branch, mode 0, hides the area row, shows
     * the three length rows, and chains the keyboard actions so Next moves through a and b and
     * Done on c triggers calculate.
     */
    public final void configureMode() {

        final Resources res = hostContext.getResources();

        if (mode == 0) {
            equationButton.setImageResource(equationImageIds[0]);
            unknownLabel.setText(res.getString(titleIds[0]));

            areaSymbol = res.getString(symbolIds[0]);
            // The answer spinner is filled with area units here, because the result of mode 0 is
            // an area.
            unitsAdapter = createUnitAdapter(unitArrayIds[0]);

            areaRow.setVisibility(View.GONE);
            lengthRow1.setVisibility(View.VISIBLE);
            lengthRow2.setVisibility(View.VISIBLE);
            lengthRow3.setVisibility(View.VISIBLE);

            areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);

            lengthInput1.requestFocus();
        }

        // Done outside the branch, so the answer spinner always gets whatever unitsAdapter holds
        // at this point.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the erase action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase item is handled; returning false for anything else lets other handlers
        // process the item.
        if (item.getItemId() == R.id.action_erase) {
            resetAll();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_equation:
                // The listed actions run in onAnimationEnd of the listener handed to ViewEffects.press, not at
                // click time.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Builds one Tag per equation image, paired with its title, and hands the
                        // list to the host through ItemsCallback.
                        ArrayList<Tag> tags = new ArrayList<>();
                        Resources res = hostContext.getResources();

                        for (int i = 0; i < equationImageIds.length; i++) {
                            Tag tag = new Tag(equationImageIds[i], res.getString(titleIds[i]));
                            tags.add(tag);
                        }

                        listener.onItemsChanged(tags);
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the numeric answer field together with the text view; resetAll
                        // sets that field to 0.0 and a cleared input in afterTextChanged sets it
                        // again.
                        copyResultIfValid(hostContext, answerView, answer);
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

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done, set on the third semi-axis by configureMode, starts a calculation. Returning
        // false for Next lets the system move focus to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change, including on the answer spinner, recalculates at once when the
        // base-class fill check passes for the four inputs; otherwise the answer is shown as "-".
        if (isAllButOneFilled(new EditText[]{lengthInput1, lengthInput2, lengthInput3, areaInput})) {
            calculate();
        } else {
            showAnswer(null);
        }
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

    @Override
    public void afterTextChanged(Editable s) {

        if (s.length() > 0) {
            // Input at or beyond getTieMaxLength marks only the field being edited. Any shorter
            // non-empty edit clears the errors on all four fields.
            if (s.length() >= getTieMaxLength()) {
                // Compared by identity to find which field the Editable belongs to, since one
                // watcher is shared by all four inputs.
                if (s == areaInput.getEditableText()) {
                    areaLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput1.getEditableText()) {
                    lengthLayout1.setError(getErrorMessage(2));
                } else if (s == lengthInput2.getEditableText()) {
                    lengthLayout2.setError(getErrorMessage(2));
                } else if (s == lengthInput3.getEditableText()) {
                    lengthLayout3.setError(getErrorMessage(2));
                }

            } else {
                clearErrors();
            }

        } else {
            // An emptied field keeps focus and resets the shown answer, so a stale result does not
            // stay next to a blank input.
            if (s == areaInput.getEditableText()) {
                areaLayout.requestFocus();
            } else if (s == lengthInput1.getEditableText()) {
                lengthLayout1.requestFocus();
            } else if (s == lengthInput2.getEditableText()) {
                lengthLayout2.requestFocus();
            } else if (s == lengthInput3.getEditableText()) {
                lengthLayout3.requestFocus();
            }

            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answer = 0.0;
                showAnswer(null);
            }
        }
    }

    /**
     * Parses the three semi-axes in order a, b, c and stops at the first bad one, marking only
     * that field. Each length is converted with target index 3 and the area converted back from
     * index 3 to the answer unit. Example: a = b = c = 2 gives each product 2^3.215, so mean =
     * (2^3.215)^(1/1.6075) = 4 and area = 16 · getPi(), matching 4πr² for a sphere.
     */
    public final void calculate() {
        if (mode == 0) {
            try {
                semiaxisA = UnitConverter.convertLength(
                        UnitConverter.parseInput(hostContext, lengthInput1),
                        lengthUnitSpinner1.getSelectedItemPosition(),
                        3
                );
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(hostContext, lengthLayout1, e.getMessage());
                return;
            }

            try {
                semiaxisB = UnitConverter.convertLength(
                        UnitConverter.parseInput(hostContext, lengthInput2),
                        lengthUnitSpinner2.getSelectedItemPosition(),
                        3
                );
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(hostContext, lengthLayout2, e.getMessage());
                return;
            }

            try {
                semiaxisC = UnitConverter.convertLength(
                        UnitConverter.parseInput(hostContext, lengthInput3),
                        lengthUnitSpinner3.getSelectedItemPosition(),
                        3
                );
            } catch (NumberFormatException | NullPointerException e) {
                showInputError(hostContext, lengthLayout3, e.getMessage());
                return;
            }

            // S = 4 * pi * ((a^p * b^p + a^p * c^p + b^p * c^p) / 3)^(1 / p), with p = 1.6075
            double productAB = Math.pow(semiaxisB, 1.6075) * Math.pow(semiaxisA, 1.6075);
            double productAC = Math.pow(semiaxisC, 1.6075) * Math.pow(semiaxisA, 1.6075);
            double productBC = Math.pow(semiaxisB, 1.6075) * Math.pow(semiaxisC, 1.6075);
            // The exponent 0.6220839813374806 equals 1/1.6075, undoing the power applied to each
            // semi-axis.
            double mean = Math.pow((productAB + productAC + productBC) / 3.0, 0.6220839813374806);

            area = calculator.getPi() * 4.0 * mean;

            answer = UnitConverter.convertArea(
                    area,
                    3,
                    answerSpinner.getSelectedItemPosition()
            );

            showAnswer(answer);
        }
    }

    public final void resetAll() {
        // Chained assignment gives all five boxed fields the same 0.0 value.
        area = semiaxisA = semiaxisB = semiaxisC = answer = 0.0;

        // Position 3 on every spinner matches the index that calculate converts through, so after
        // a reset the input and output units share that index.
        areaSpinner.setSelection(3);
        lengthUnitSpinner1.setSelection(3);
        lengthUnitSpinner2.setSelection(3);
        lengthUnitSpinner3.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText("") fires afterTextChanged on its empty branch, which requests focus on
        // that field's layout. The focus request at the end of this method runs last, so it
        // decides which field keeps focus.
        areaInput.setText("");
        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");

        showAnswer(null);
        clearErrors();

        View v;
        // Mode 0 focuses the first semi-axis; every other mode falls back to the area input.
        switch (mode) {
            case 0:
                v = lengthInput1;
                break;

            default:
                v = areaInput;
        }

        v.requestFocus();
    }

    /**
     * The parameter shadows the answer field, so callers can pass null to show "-" without
     * changing the stored value.
     */
    public final void showAnswer(Double answer) {
        if (answer != null) {
            answerView.setText(Html.fromHtml(
                    saveFormulaResult(
                            areaSymbol,
                            getSpinnerValue(answerSpinner),
                            answer
                    )
            ));

            // A shown result hides the keyboard and collapses the app bar so the answer is in
            // view. It also clears any field errors left from an earlier failed attempt.
            hideKeyboard(hostContext, lengthInput3);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            clearErrors();

        } else {
            answerView.setText("-");
        }
    }

    public final void clearErrors() {
        areaLayout.setError(null);
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);
        lengthLayout3.setError(null);

        // Clearing the message alone is not enough; error mode is also disabled on each layout.
        areaLayout.setErrorEnabled(false);
        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
        lengthLayout3.setErrorEnabled(false);
    }

    /**
     * Calls showAnswer(null), which only resets the text and does not call clearErrors, so the
     * error just set stays visible while the keyboard opens on that field.
     */
    public final void showInputError(Context context, TextInputLayout layout, String error) {
        layout.setError(error);
        layout.requestFocus();

        showKeyboard(context, layout);
        showAnswer(null);
    }
}
