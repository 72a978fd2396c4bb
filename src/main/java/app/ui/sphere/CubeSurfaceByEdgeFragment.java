/*
 * Calculates a cube's surface area from its edge length (mode 0) or the edge from the surface area
 * (mode 1), with unit selection for both the input and the answer. The hosting activity supplies
 * the mode through onIndexSelected, which calls updateView to show the matching input and answer
 * units and then reset to clear state. Calculation runs from the calc button, the keyboard's Done
 * action or a unit spinner change. Each input is converted to the unit at spinner position 3, the
 * formula is applied, and the value is converted to the answer spinner's unit before showResult
 * formats it.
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
import app.geometry.solid.ToroidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * The fragment acts as its own listener for clicks, editor actions, spinner selections and text
 * changes, so each of those callbacks has to tell its sources apart by view id or Editable.
 */
public class CubeSurfaceByEdgeFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Assigned in onAttach from the host context, which must implement ItemsCallback; it receives
     * the formula image list built by the equation button.
     */
    public ItemsCallback listener;
    public Context context;

    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unitLabel, answerView, area1View, length1View;
    public LinearLayout areaLayout, lengthLayout;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;

    public SpinnerAdapter unitAdapter;
    /**
     * Created in onActivityCreated; calculate applies the cube formulas inline and does not call
     * it.
     */
    public ToroidFormulas calculator;

    // 0: surface from edge, 1: edge from surface
    public int mode = 0;

    /**
     * The four arrays below are indexed by mode, so entry 0 describes the surface area and entry 1
     * the edge length.
     */
    public final int[] drawableIds = {
            R.drawable.img_f3d_calc_cube_surface_by_edge_s,
            R.drawable.img_f3d_calc_cube_surface_by_edge_l
    };

    public final int[] nameIds = {
            R.string.var_area_surface,
            R.string.var_length_edge
    };

    public final int[] symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_l_big
    };

    /**
     * Entry 0 holds area units and entry 1 length units, so each mode's answer spinner gets the
     * unit list of the quantity it outputs.
     */
    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length
    };

    /**
     * Set by updateView to the symbol of the quantity being solved for, and passed by showResult
     * into the formatted answer.
     */
    public String unitSymbol;

    /**
     * Working values kept in the units at spinner position 3; result is the answer converted to
     * the selected answer unit and is what the copy button copies.
     */
    public Double area, edge, result;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            // Failing fast here means listener is never null when the equation button later calls
            // it.
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(requireContext().getString(R.string.geometry_cube));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_cube_surface_by_edge_s);
        calculator = new ToroidFormulas(context);
        // updateView has to run before reset, because it installs the answer spinner's adapter
        // that reset then selects position 3 on.
        updateView();
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_f3d_cube_surface_by_edge, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unitLabel = view.findViewById(R.id.txv_unknown);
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

        answerUnitSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.setText(requireContext(), symbolIds[0], area1View);
        ViewUtils.setText(requireContext(), symbolIds[1], length1View);
        ViewUtils.setHint(requireContext(), nameIds[0], areaInputLayout);
        ViewUtils.setHint(requireContext(), nameIds[1], lengthInputLayout);

        // Set Adapters
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        // Set Listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);

        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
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
    public void onIndexSelected(int index) {
        // Switching modes discards any previous input and result, because the previous mode's
        // values are in different units.
        mode = index;
        updateView();
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_equation:
                // Every action waits for the press animation to finish, so the work runs in
                // onAnimationEnd and not at the moment of the click.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per mode, pairing each formula image with its quantity
                        // name, so the host receives both variants in mode order.
                        for (int i = 0; i < drawableIds.length; i++) {
                            tags.add(new Tag(drawableIds[i], resources.getString(nameIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                });
                break;
            case R.id.btn_calc:
                // Button Animation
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
                        copyResultIfValid(context, answerView, result);
                    }
                });
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A unit change re-runs the calculation only when the inherited isAllButOneFilled check
        // passes for the two inputs; otherwise the answer is shown as "-".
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the visible input has IME_ACTION_DONE, set by updateView, so pressing Done
        // calculates from that field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A cleared field gets focus and its errors removed, and a shown answer is replaced by "-"
        // with result set to 0.0, so a stale result can't be copied.
        if (editable.length() <= 0) {
            TextInputLayout inputLayout = null;
            if (editable == areaInput.getEditableText()) {
                inputLayout = areaInputLayout;
            } else if (editable == lengthInput.getEditableText()) {
                inputLayout = lengthInputLayout;
            }
            if (inputLayout != null) inputLayout.requestFocus();
            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        } else if (editable.length() >= getTieMaxLength()) {
            TextInputLayout inputLayout = null;
            if (editable == areaInput.getEditableText()) {
                inputLayout = areaInputLayout;
            } else if (editable == lengthInput.getEditableText()) {
                inputLayout = lengthInputLayout;
            }
            if (inputLayout != null) inputLayout.setError(getErrorMessage(2));
        } else {
            clearErrors();
        }
    }

    public final void reset() {
        // Clearing the inputs below also fires afterTextChanged with empty text, which clears
        // errors and requests focus on a field's layout before reset moves focus to the visible
        // input.
        area = edge = result = 0.0;

        // Position 3 is the same unit calculate converts to internally, so by default the entered
        // values need no scaling.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        areaInput.setText("");
        lengthInput.setText("");

        showResult(null);
        clearErrors();

        (mode == 0 ? lengthInput : areaInput).requestFocus();
    }

    public final void updateView() {
        Resources resources = context.getResources();

        // Mode 0 shows only the length input and offers area units for the answer; mode 1 does the
        // reverse. For any other mode, the views stay as they are and the answer spinner gets
        // whatever unitAdapter last held.
        switch (mode) {
            case 0:
                equationButton.setImageResource(drawableIds[0]);
                unitLabel.setText(resources.getString(nameIds[0]));
                unitSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                // The hidden input gets IME_ACTION_NONE so only the visible one triggers calculate
                // through onEditorAction.
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                lengthInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(drawableIds[1]);
                unitLabel.setText(resources.getString(nameIds[1]));
                unitSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                areaInput.requestFocus();
                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);
        // Spins the equation button once its image has been swapped, as a cue that the mode
        // changed.
        ViewEffects.spin(equationButton, null);
    }

    // Inputs are converted to the unit at position 3 before the formula is applied
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // A parse or conversion failure puts the exception message on the input's
                    // layout, refocuses it with the keyboard open and shows "-". The earlier
                    // result is left unchanged.
                    edge = UnitConverter.parseInput(context, lengthInput);
                    edge = UnitConverter.convertLength(edge, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    lengthInputLayout.setError(e.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    showResult(null);
                    return;
                }
                // The surface is six square faces: an edge of 2 gives 6 × 2 × 2 = 24 in the
                // matching area unit before conversion to the answer unit.
                area = 6.0 * edge * edge;
                result = UnitConverter.convertArea(area, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(result);
                break;
            case 1:
                try {
                    area = UnitConverter.parseInput(context, areaInput);
                    area = UnitConverter.convertArea(area, areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    areaInputLayout.setError(e.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    showResult(null);
                    return;
                }
                // This inverts 6·e²: an area of 24 gives sqrt(24 / 6) = sqrt(4) = 2.
                edge = Math.sqrt(area / 6.0);
                result = UnitConverter.convertLength(edge, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(result);
                break;
        }
    }

    /**
     * The parameter shadows the result field, so passing null only changes the display and leaves
     * the stored result as it was.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // The answer text is built from unitSymbol, the answer spinner's current unit and the
            // value, then rendered as HTML.
            String resultString = saveFormulaResult(unitSymbol,
                    getSpinnerValue(answerUnitSpinner),
                    result);
            hideKeyboard(context, lengthInput);
            answerView.setText(Html.fromHtml(resultString));
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Disabling the error as well as nulling it removes the space the layouts reserve for error
     * text.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
