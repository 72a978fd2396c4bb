/*
 * Computes either the surface area of a regular octahedron from its edge (mode 0) or the edge from
 * the surface area (mode 1). `calculate` parses the visible input through `UnitConverter` and
 * converts it to unit index 3, which every formula uses as its base unit. It then applies the
 * formula, converts the result to the unit picked in the answer spinner, and hands it to
 * `showResult`. `onIndexSelected` switches `mode` and then calls `updateForMode` followed by
 * `reset`, which swap the visible input, the answer units and the symbol. A calculation starts
 * from the calc button once its press effect ends, from the IME Done action on the active input,
 * or from a spinner selection when the inputs allow it.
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
import app.geometry.solid.BoxFormulas;
import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class OctahedronSurfaceByEdgeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {
    /**
     * Set in `onAttach` and later cast to `FormulaActivity` in `onActivityCreated` and
     * `showResult`, so the host must be that activity as well as an `ItemsCallback`.
     */
    public Context hostContext;
    public ItemsCallback listener;
    public ImageButton equationButton, copyButton;
    public TextView unknownText, answerText, areaText, lengthText;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public Spinner areaSpinner, lengthSpinner, answerSpinner;
    public Button calcButton;
    public SpinnerAdapter unitsAdapter;
    /**
     * After `calculate`, `areaValue` and `lengthValue` hold values in base unit index 3, while
     * `answerValue` is in the answer spinner's unit. `reset` sets all three back to 0.0.
     */
    public Double areaValue, lengthValue, answerValue;
    public BoxFormulas calculator;
    /**
     * 0 means the surface area is unknown and the edge is entered; 1 means the edge is unknown and
     * the area is entered. It indexes the parallel arrays below.
     */
    public int mode = 0;
    public String symbol;
    /**
     * The four arrays are parallel and indexed by `mode`. The equation button pairs `images[i]`
     * with `unknownNames[i]`, so those two must keep the same length.
     */
    public final int[] images = new int[]{
            R.drawable.img_f3d_calc_octahedron_surface_by_edge_s,
            R.drawable.img_f3d_calc_octahedron_surface_by_edge_l};
    public final int[] unknownNames = new int[]{
            R.string.var_area_surface,
            R.string.var_length_edge};
    public final int[] symbols = new int[]{
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_l_big};
    /**
     * Entry 0 feeds the area input spinner and, in mode 0, the answer spinner; entry 1 does the
     * same for length.
     */
    public final int[] unitArrays = new int[]{
            R.array.units_area,
            R.array.units_length};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws `ClassCastException` if the host is not a `FormulaActivity`.
        FormulaActivity activity = (FormulaActivity) hostContext;

        String gTitle = getResources().getString(R.string.geometry_octahedron_regular);
        activity.collapsingToolbar.setTitle(gTitle);

        activity.headerImage.setImageResource(R.drawable.img_f3d_octahedron_surface_by_edge_s);

        calculator = new BoxFormulas(hostContext);

        // `updateForMode` must run before `reset`, because it gives the answer spinner its adapter
        // and `reset` then selects index 3 on that spinner.
        updateForMode();
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, `onCreateOptionsMenu` is not called and the erase action handled in
        // `onOptionsItemSelected` never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes `false` so the fragment manager, not the inflater, attaches the view to the
        // container.
        View v = inflater.inflate(
                R.layout.fragment_f3d_octahedron_surface_by_edge, container, false
        );

        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unknownText = v.findViewById(R.id.txv_unknown);
        answerText = v.findViewById(R.id.txv_answer);
        areaText = v.findViewById(R.id.txv_area_1);
        lengthText = v.findViewById(R.id.txv_length_1);
        areaLayout = v.findViewById(R.id.lnl_area_1);
        lengthLayout = v.findViewById(R.id.lnl_length_1);
        areaInput = v.findViewById(R.id.tie_area_1);
        lengthInput = v.findViewById(R.id.tie_length_1);
        areaInputLayout = v.findViewById(R.id.til_area_1);
        lengthInputLayout = v.findViewById(R.id.til_length_1);
        areaSpinner = v.findViewById(R.id.spn_area_1);
        lengthSpinner = v.findViewById(R.id.spn_length_1);
        answerSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    /**
     * Runs right after `onCreateView`, so the views found there are already bound here. The answer
     * spinner's adapter is set later, in `updateForMode`.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        areaText.setText(getResources().getString(symbols[0]));
        lengthText.setText(getResources().getString(symbols[1]));

        areaInputLayout.setHint(getResources().getString(unknownNames[0]));
        lengthInputLayout.setHint(getResources().getString(unknownNames[1]));

        areaSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        lengthSpinner.setAdapter(createUnitAdapter(unitArrays[1]));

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Restores the default state. `setText("")` also triggers `afterTextChanged` with empty text,
     * which clears errors and focuses the matching layout before this method sets the final focus.
     */
    public final void reset() {
        areaValue = 0.0;
        lengthValue = 0.0;
        answerValue = 0.0;

        // Index 3 is the same index `calculate` uses as its base unit when calling the converters.
        areaSpinner.setSelection(3);
        lengthSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);

        clearErrors();

        EditText focus;
        // Focuses the input that `updateForMode` made visible for the current mode.
        focus = mode == 0 ? lengthInput : areaInput;
        focus.requestFocus();
    }

    /**
     * Clears the message with `setError(null)` and then disables error display on both layouts,
     * whichever one is visible.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    /**
     * Only the input for the current mode is read. If parsing or conversion throws, the
     * exception's message becomes the field error, the keyboard reopens, the answer shows "-", and
     * the method returns before any formula runs.
     */
    public final void calculate() {
        TextInputEditText inputField;
        int selectedUnit;

        String errorString;

        // A `mode` other than 0 or 1 matches no case, so nothing is computed or shown.
        switch (mode) {
            case 0:
                inputField = lengthInput;

                selectedUnit = lengthSpinner.getSelectedItemPosition();

                try {
                    lengthValue = UnitConverter.parseInput(hostContext, inputField);
                    lengthValue = UnitConverter.convertLength(lengthValue, selectedUnit, 3);
                } catch (NumberFormatException | NullPointerException e) {
                    errorString = e.getMessage();
                    lengthInputLayout.setError(errorString);
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    return;
                }

                // Surface of a regular octahedron: 2 * sqrt(3) * edge^2
                areaValue = Math.sqrt(3.0) * (2.0 * lengthValue * lengthValue);

                // Converts from base unit 3 to the answer spinner's position. In mode 0 that
                // spinner holds the area units set by `updateForMode`.
                answerValue = UnitConverter.convertArea(
                        areaValue,
                        3,
                        answerSpinner.getSelectedItemPosition()
                );
                showResult(answerValue);
                break;
            case 1:
                inputField = areaInput;

                selectedUnit = areaSpinner.getSelectedItemPosition();

                try {
                    areaValue = UnitConverter.parseInput(hostContext, inputField);
                    areaValue = UnitConverter.convertArea(areaValue, selectedUnit, 3);
                } catch (NumberFormatException | NullPointerException e) {
                    errorString = e.getMessage();
                    areaInputLayout.setError(errorString);
                    areaInputLayout.requestFocus();
                    showKeyboard(hostContext, areaInputLayout);
                    showResult(null);
                    return;
                }

                // Edge from the surface: sqrt(sqrt(3) * surface / 6)
                lengthValue = Math.sqrt(Math.sqrt(3.0) * areaValue / 6.0);

                // Example: an area of 13.8564 in base units gives sqrt(1.73205 × 13.8564 / 6) =
                // sqrt(24 / 6) = 2. That value is then converted from index 3 to the chosen length
                // unit, and it matches an edge of 2 giving 2·√3·4 ≈ 13.8564.
                answerValue = UnitConverter.convertLength(
                        lengthValue,
                        3,
                        answerSpinner.getSelectedItemPosition()
                );
                showResult(answerValue);
                break;
        }
    }

    /**
     * A null argument only writes "-". A value is formatted by `saveFormulaResult` with the
     * current symbol and the selected answer unit, rendered as HTML, and then the keyboard is
     * hidden, the app bar collapsed and errors cleared.
     */
    public final void showResult(Double result) {
        if (result != null) {
            String ansText = saveFormulaResult(symbol, getSpinnerValue(answerSpinner), result);
            answerText.setText(
                    Html.fromHtml(ansText)
            );

            hideKeyboard(hostContext, lengthInput);

            FormulaActivity activity = (FormulaActivity) hostContext;
            activity.appBar.setExpanded(false);

            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * Both inputs share this watcher. The edited field is found by comparing the `Editable`
     * instance with each input's editable text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // An empty field clears errors and, if an answer is on screen, zeroes `answerValue` and
        // blanks the result, so a stale answer does not outlive its input.
        if (s.length() <= 0) {
            if (s == areaInput.getEditableText()) {
                areaInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();

            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                answerValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            String error = getErrorMessage(2);
            TextInputLayout inputLayout;
            if (s == areaInput.getEditableText()) {
                inputLayout = areaInputLayout;
            } else if (s == lengthInput.getEditableText()) {
                inputLayout = lengthInputLayout;
            } else {
                inputLayout = null;
            }
            if (inputLayout != null) {
                inputLayout.setError(error);
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each handled button runs its action in the press effect's `onAnimationEnd`, so the work
     * happens only after `ViewEffects.press` finishes. An unhandled id returns before any effect
     * plays.
     */
    @Override
    public void onClick(View v) {
        View view;
        AnimatorListenerAdapter listener;
        switch (v.getId()) {
            case R.id.btn_calc:
                view = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_equation:
                view = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        // Builds one `Tag` per mode, pairing the picture with the unknown's name,
                        // and passes the list to the host through `ItemsCallback`.
                        ArrayList<Tag> list = new ArrayList<>();
                        for (int i = 0; i < images.length; i++) {
                            list.add(new Tag(images[i], resources.getString(unknownNames[i])));
                        }
                        OctahedronSurfaceByEdgeFragment.this.listener.onItemsChanged(list);
                    }
                };
                break;
            case R.id.imb_copy:
                view = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the shown text and `answerValue`; after `reset` or a failed
                        // calculation the value is 0.0 and the text is "-".
                        copyResultIfValid(hostContext, answerText, answerValue);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(view, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only `IME_ACTION_DONE` calculates. `updateForMode` gives Done only to the visible input
        // and sets the hidden one to `IME_ACTION_NONE`.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * Shared by all three spinners. A unit change recalculates when `isAllButOneFilled` accepts
     * the two inputs; otherwise the result is blanked. A new answer unit therefore shows a freshly
     * converted value rather than a stale one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement `ItemsCallback`, or attaching fails with a `RuntimeException`.
        // `hostContext` is stored only after that check passes.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " Must implements OnFormulaChoiceListener()!"
            );
        }

        hostContext = context;
    }

    @Override
    public void onIndexSelected(int index) {
        // `reset` follows `updateForMode` so that values are cleared and focus lands on the input
        // the new mode shows.
        mode = index;
        updateForMode();
        reset();
    }

    /**
     * Mode 0 shows the length input and answers in area units; mode 1 shows the area input and
     * answers in length units. For any other mode the views stay as they were, but the current
     * `unitsAdapter` is still reapplied and the spin effect still plays.
     */
    public final void updateForMode() {
        Resources res = hostContext.getResources();

        switch (mode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownText.setText(res.getString(unknownNames[0]));
                symbol = res.getString(symbols[0]);
                unitsAdapter = createUnitAdapter(unitArrays[0]);

                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput.requestFocus();

                break;
            case 1:
                equationButton.setImageResource(images[1]);
                unknownText.setText(res.getString(unknownNames[1]));
                symbol = res.getString(symbols[1]);
                unitsAdapter = createUnitAdapter(unitArrays[1]);

                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();

                break;
        }
        // Installing a new adapter drops the previous answer selection, which is why callers
        // follow this with `reset` to select index 3 again.
        answerSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }
}
