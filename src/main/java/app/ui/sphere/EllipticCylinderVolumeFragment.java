/*
 * Calculates one unknown of an elliptic cylinder, V = p·a·b·h, where p is calculator.getPi(). The
 * unknown is the volume or semi-axis a, b or height h, chosen by mode. The fragment hides the
 * unknown's input row, reads the other three inputs, converts them to unit position 3, and solves
 * for the unknown. It then converts the answer to the unit chosen in the answer spinner and shows
 * it. Setup follows the fragment lifecycle: onAttach stores the host, onCreateView finds the
 * views, onViewCreated wires adapters and listeners, and onActivityCreated builds the calculator
 * and calls applyMode then reset.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.LensFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Fragment that is its own listener for clicks, IME actions, spinner selections and text changes,
 * so one set of handlers serves all four input rows; onIndexSelected switches which variable is
 * solved for.
 */
public class EllipticCylinderVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Host context stored in onAttach; it is later cast to FormulaActivity for its toolbar, header
     * image and app bar.
     */
    public Context context;
    /**
     * Host as ItemsCallback; it receives the list of formula images when the equation button is
     * pressed.
     */
    public ItemsCallback listener;
    /**
     * Created in onActivityCreated; used here only for getPi and for the divide-by-zero message
     * string.
     */
    public LensFormulas calculator;

    /**
     * Index of the unknown: 0 volume, 1 semi-axis a, 2 semi-axis b, 3 height; it also indexes the
     * four resource arrays below.
     */
    public int mode = 0;
    public Spinner volumeSpinner, length1Spinner, length2Spinner, length3Spinner,
            answerSpinner;
    public Button calcButton;
    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView,
            volumeLabel, length1Label, length2Label, length3Label;
    public TextInputEditText volumeInput, length1Input,
            length2Input, length3Input;
    public TextInputLayout volumeLayout, length1Layout,
            length2Layout, length3Layout;
    public LinearLayout volumeRow, length1Row, length2Row, length3Row;

    /**
     * Input values held in unit position 3 after conversion; result is in the answer spinner's
     * unit. reset sets all five to 0.0.
     */
    public Double volume, length1, length2, length3, result;

    /**
     * Symbol of the current unknown, set by applyMode and passed to saveFormulaResult when
     * formatting the answer.
     */
    public String unitSymbol;
    /**
     * Unit list for the unknown, rebuilt by applyMode and installed only on answerSpinner.
     */
    public SpinnerAdapter unitsAdapter;

    /**
     * Equation images, one per mode, in the order volume, a, b, h; the same order is kept by
     * titleIds, symbolIds and unitArrayIds.
     */
    public final int[] imageIds = new int[]{R.drawable.img_f3d_calc_cylinder_elliptic_volume_by_semi_axes_v,
            R.drawable.img_f3d_calc_cylinder_elliptic_volume_by_semi_axes_a,
            R.drawable.img_f3d_calc_cylinder_elliptic_volume_by_semi_axes_b,
            R.drawable.img_f3d_calc_cylinder_elliptic_volume_by_semi_axes_h};

    /**
     * Names used as input hints and as the unknown's label, and paired with imageIds when the
     * equation list is built.
     */
    public final int[] titleIds = new int[]{R.string.var_volume,
            R.string.var_length_semiaxe_a,
            R.string.var_length_semiaxe_b,
            R.string.var_length_height};

    /**
     * Short symbols shown beside each input row; applyMode also takes the unknown's symbol from
     * here.
     */
    public final int[] symbolIds = new int[]{R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_h_small};

    /**
     * Unit lists per variable: index 0 gets volume units, the three lengths share one length list.
     */
    public final int[] unitArrayIds = new int[]{R.array.units_volume,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not run, so the
        // erase action would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment system adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_f3d_cylinder_elliptic_volume_by_semi_axes, container, false);

        // Only looks views up here; adapters and listeners are attached in onViewCreated after
        // this view is returned.
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        volumeLabel = view.findViewById(R.id.txv_volume_1);
        length1Label = view.findViewById(R.id.txv_length_1);
        length2Label = view.findViewById(R.id.txv_length_2);
        length3Label = view.findViewById(R.id.txv_length_3);

        volumeRow = view.findViewById(R.id.lnl_volume_1);
        length1Row = view.findViewById(R.id.lnl_length_1);
        length2Row = view.findViewById(R.id.lnl_length_2);
        length3Row = view.findViewById(R.id.lnl_length_3);

        volumeInput = view.findViewById(R.id.tie_volume_1);
        length1Input = view.findViewById(R.id.tie_length_1);
        length2Input = view.findViewById(R.id.tie_length_2);
        length3Input = view.findViewById(R.id.tie_length_3);

        volumeLayout = view.findViewById(R.id.til_volume_1);
        length1Layout = view.findViewById(R.id.til_length_1);
        length2Layout = view.findViewById(R.id.til_length_2);
        length3Layout = view.findViewById(R.id.til_length_3);

        volumeSpinner = view.findViewById(R.id.spn_volume_1);
        length1Spinner = view.findViewById(R.id.spn_length_1);
        length2Spinner = view.findViewById(R.id.spn_length_2);
        length3Spinner = view.findViewById(R.id.spn_length_3);

        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be a FormulaActivity; any other host fails with ClassCastException.
        // The context was set in onAttach, which runs before this.
        FormulaActivity activity = (FormulaActivity) context;

        final String formulaTitle = getResources().getString(R.string.geometry_cylinder_elliptic);

        activity.collapsingToolbar.setTitle(formulaTitle);
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_cylinder_elliptic_volume_by_semi_axes_v);

        // Built before applyMode and reset so that any later calculate call has pi available.
        calculator = new LensFormulas(context);

        // applyMode must come first: it installs answerSpinner's adapter, which reset needs before
        // selecting position 3, and it sets the mode-dependent focus and visibility that reset
        // relies on.
        applyMode();

        reset();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback; otherwise attaching fails at once with a
        // RuntimeException rather than later on the equation button.
        if (context instanceof ItemsCallback)
            listener = (ItemsCallback) context;
        else
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");

        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each row gets the symbol and hint at the same array index, so row 0 is volume and rows 1
        // to 3 are a, b and h.
        volumeLabel.setText(getResources().getString(symbolIds[0]));
        length1Label.setText(getResources().getString(symbolIds[1]));
        length2Label.setText(getResources().getString(symbolIds[2]));
        length3Label.setText(getResources().getString(symbolIds[3]));

        volumeLayout.setHint(getResources().getString(titleIds[0]));
        length1Layout.setHint(getResources().getString(titleIds[1]));
        length2Layout.setHint(getResources().getString(titleIds[2]));
        length3Layout.setHint(getResources().getString(titleIds[3]));

        // Each input spinner gets its own adapter; answerSpinner is left to applyMode because its
        // units depend on the mode.
        volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        length3Spinner.setAdapter(createUnitAdapter(unitArrayIds[3]));

        // All buttons share onClick, which tells them apart by view id.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);

        // One watcher serves all four inputs; afterTextChanged finds the source by comparing the
        // Editable with each input's editable text.
        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);

        // answerSpinner is included so that changing the answer's unit recomputes the shown value.
        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        length3Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Erase clears all inputs and the answer; any other item returns false so it is handled
        // elsewhere.
        if (id == R.id.action_erase) {
            reset();

            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        View button;
        AnimatorListenerAdapter adapter;

        // Each case picks the pressed view and an action to run when ViewEffects.press finishes
        // its animation, so work happens after the press effect. Unknown ids return before press;
        // this also keeps button and adapter definitely assigned.
        switch (view.getId()) {
            case R.id.btn_calc:
                button = calcButton;

                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        calculate();
                    }
                };

                break;
            case R.id.imb_copy:
                button = copyButton;

                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Passes the result field, which reset and empty inputs set to 0.0,
                        // together with the shown text for copyResultIfValid to check.
                        copyResultIfValid(context, answerView, result);
                    }
                };

                break;
            case R.id.imb_equation:
                button = equationButton;

                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = context.getResources();
                        ArrayList<Tag> items = new ArrayList<>();

                        // Builds one Tag per formula variant, pairing each image with its title at
                        // the same index; that gives four items in volume, a, b, h order.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(titleIds[i])));
                        }

                        listener.onItemsChanged(items);
                    }
                };

                break;
            default:
                return;
        }

        ViewEffects.press(button, adapter);
    }

    @Override
    public void onIndexSelected(int index) {
        // Switching the unknown rebuilds rows and units, then clears every input, because values
        // typed for the old unknown no longer fit.
        mode = index;

        applyMode();

        reset();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done, set on the last visible input by applyMode, triggers a calculation; other
        // actions return false so default behaviour such as moving to the next field still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();

            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One row is always hidden and empty, so "all but one filled" means every visible input
        // has text; in that case a unit change recomputes, otherwise the answer shows "-".
        if (isAllButOneFilled(new EditText[]{volumeInput, length1Input, length2Input, length3Input}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text at or beyond getTieMaxLength marks only the edited field's layout with an
        // error; shorter text clears errors on all four layouts.
        if (s.length() > 0) {
            if (s.length() >= getTieMaxLength()) {
                if (s == volumeInput.getEditableText())
                    volumeLayout.setError(getErrorMessage(2));
                else if (s == length1Input.getEditableText())
                    length1Layout.setError(getErrorMessage(2));
                else if (s == length2Input.getEditableText())
                    length2Layout.setError(getErrorMessage(2));
                else if (s == length3Input.getEditableText())
                    length3Layout.setError(getErrorMessage(2));
            } else {
                clearErrors();
            }
        } else {
            // Emptied field: focus moves to its layout, errors are cleared, and any shown answer
            // is replaced with "-".
            if (s == volumeInput.getEditableText())
                volumeLayout.requestFocus();
            else if (s == length1Input.getEditableText())
                length1Layout.requestFocus();
            else if (s == length2Input.getEditableText())
                length2Layout.requestFocus();
            else if (s == length3Input.getEditableText())
                length3Layout.requestFocus();

            clearErrors();

            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                // Zeroes result so the copy button does not act on a value computed from inputs
                // that are now empty.
                result = 0.0;

                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void reset() {
        // The chained assignment gives all five fields the same boxed 0.0.
        volume = length1 = length2 = length3 = result = 0.0;

        // Position 3 is selected in every spinner, which is also the unit position calculate
        // converts inputs to and from; answerSpinner needs the adapter applyMode installed.
        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        length3Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText("") runs afterTextChanged with empty text, which moves focus to that field;
        // the requestFocus at the end of reset sets where focus ends up.
        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");

        showResult(null);

        clearErrors();

        /* Focus the first visible input. */
        EditText input = this.mode == 0 ? length1Input : volumeInput;

        // Mode 0 hides the volume row, so length1 is its first visible input; every other mode
        // shows the volume row first.
        input.requestFocus();
    }

    /**
     * Errors are removed from all four layouts; disabling them as well collapses the space each
     * layout keeps for its error text.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        length3Layout.setError(null);

        volumeLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
        length3Layout.setErrorEnabled(false);
    }

    /**
     * Each case shows the unknown's equation image and title, hides its row, and sets IME actions.
     * Hidden rows get NONE, the last visible input gets DONE (which reaches onEditorAction), and
     * the rest get NEXT. A mode outside 0 to 3 matches no case and leaves the earlier unitsAdapter
     * on answerSpinner.
     */
    public final void applyMode() {
        Resources resources = context.getResources();
        EditText input;

        switch (mode) {
            case 0: // Volume
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(titleIds[0]));

                unitSymbol = resources.getString(symbolIds[0]);
                unitsAdapter = createUnitAdapter(unitArrayIds[0]);

                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                input = length1Input;

                input.requestFocus();

                break;
            // Semi-axis a is unknown: length1Row is hidden, and length3 is the last visible input,
            // so it gets Done.
            case 1: // Semi eixo a
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(titleIds[1]));

                unitSymbol = resources.getString(symbolIds[1]);
                unitsAdapter = createUnitAdapter(unitArrayIds[1]);

                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                input = volumeInput;

                input.requestFocus();

                break;
            // Semi-axis b is unknown: only length2Row is hidden, and length3 again finishes with
            // Done.
            case 2: // Semi eixo b
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(resources.getString(titleIds[2]));

                unitSymbol = resources.getString(symbolIds[2]);
                unitsAdapter = createUnitAdapter(unitArrayIds[2]);

                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                input = volumeInput;

                input.requestFocus();

                break;
            // Height is unknown: length3Row is hidden, so Done moves to length2, the last visible
            // input.
            case 3: // Altura
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(resources.getString(titleIds[3]));

                unitSymbol = resources.getString(symbolIds[3]);
                unitsAdapter = createUnitAdapter(unitArrayIds[3]);

                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                input = volumeInput;

                input.requestFocus();

                break;
        }

        // The answer spinner lists volume units in mode 0 and length units in the other modes,
        // taken from unitArrayIds at the mode index.
        answerSpinner.setAdapter(unitsAdapter);

        // Animates the equation button after its image changes; no listener is needed.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * For the current mode, calculate parses the three visible inputs in row order and converts
     * each to unit position 3. The first input that fails puts its message on that field's layout
     * and returns. Fields parsed before the failure keep their new values. On success it solves V
     * = p·a·b·h for the unknown and converts the answer to the answerSpinner unit.
     */
    public final void calculate() {
        TextInputLayout errorInput;
        String errorMessage;

        switch (mode) {
            case 0:
                try {
                    // parseInput signals bad or missing input with NumberFormatException or
                    // NullPointerException; the exception's message becomes the field's error
                    // text.
                    length1 = UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input),
                            length1Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length1Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length2 = UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input),
                            length2Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length2Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length3 = UnitConverter.convertLength(UnitConverter.parseInput(context, length3Input),
                            length3Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length3Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                // Example with all spinners at position 3: a = 2, b = 3, h = 5 gives volume =
                // getPi() · 30, then converted from position 3 to the answer unit.
                volume = calculator.getPi() * length1 * length2 * length3;
                result = UnitConverter.convertVolume(volume,
                        3,
                        answerSpinner.getSelectedItemPosition());

                showResult(result);

                break;
            case 1:
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = volumeLayout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length2 = UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input),
                            length2Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length2Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length3 = UnitConverter.convertLength(UnitConverter.parseInput(context, length3Input),
                            length3Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length3Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    // Checked explicitly because dividing a double by zero yields infinity or NaN
                    // instead of throwing, so this throw is the only way to reach the catch below.
                    if (length2 * length3 == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));

                    // Example: volume = 60·p, b = 3, h = 5 gives a = 60·p / (p·15) = 4 in unit
                    // position 3.
                    length1 = volume / (calculator.getPi() * length2 * length3);
                    result = UnitConverter.convertLength(length1,
                            3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException exception) {
                    // The error goes to b's field when b is zero, and otherwise to h's field,
                    // since the product was zero.
                    errorInput = length2 == 0.0 ? length2Layout : length3Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                showResult(result);

                break;
            case 2:
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = volumeLayout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length1 = UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input),
                            length1Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length1Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length3 = UnitConverter.convertLength(UnitConverter.parseInput(context, length3Input),
                            length3Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length3Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    // Same zero guard as mode 1, here on a and h, which divide the volume to give
                    // b.
                    if (length1 * length3 == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));

                    // Example: volume = 24·p, a = 2, h = 4 gives b = 24·p / (p·8) = 3.
                    length2 = volume / (calculator.getPi() * length1 * length3);
                    result = UnitConverter.convertLength(length2,
                            3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException exception) {
                    // Blames a's field when a is zero, otherwise h's field.
                    errorInput = length1 == 0.0 ? length1Layout : length3Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                showResult(result);

                break;
            case 3:
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput),
                            volumeSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = volumeLayout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length1 = UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input),
                            length1Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length1Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    length2 = UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input),
                            length2Spinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException exception) {
                    errorInput = length2Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                try {
                    // Zero guard on the base a·b before solving for height.
                    if (length1 * length2 == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));

                    // Example: volume = 30·p, a = 2, b = 3 gives h = 30·p / (p·6) = 5.
                    length3 = volume / (calculator.getPi() * length1 * length2);
                    result = UnitConverter.convertLength(length3,
                            3,
                            answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException exception) {
                    // Blames a's field when a is zero, otherwise b's field.
                    errorInput = length1 == 0.0 ? length1Layout : length2Layout;
                    errorMessage = exception.getMessage();

                    showError(context, errorInput, errorMessage);

                    return;
                }

                showResult(result);

                break;
        }
    }

    /**
     * Puts the message on the failing layout, focuses it and opens the keyboard, then replaces any
     * old answer with "-" so no stale value stays next to an error.
     */
    public final void showError(Context context, TextInputLayout errorInput, String errorMessage) {
        errorInput.setError(errorMessage);
        errorInput.requestFocus();

        showKeyboard(context, errorInput);

        showResult(null);
    }

    /**
     * null shows "-". A number is formatted by saveFormulaResult from the unknown's symbol, the
     * answer spinner's current unit text and the value, then rendered as HTML.
     */
    public final void showResult(Double result) {
        if (result == null) {
            answerView.setText("-");
        } else {
            answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result)));

            // length3Input is passed whichever field had focus; it serves only as a view in this
            // layout for hideKeyboard.
            hideKeyboard(context, length3Input);

            FormulaActivity formulaActivity = (FormulaActivity) context;

            // Collapses the host's app bar after a successful result; this, like the cast above
            // it, needs a FormulaActivity host.
            formulaActivity.appBar.setExpanded(false);

            // A successful result removes any error left on the layouts by an earlier failed
            // attempt.
            clearErrors();
        }
    }
}
