/*
 * Solves the pyramid relation V = A·h/3 for the volume, the base area or the height, whichever the
 * index from onIndexSelected picks. selectedMode decides which input row is hidden, which label,
 * symbol and unit list name the unknown, and which two inputs calculate() reads. Those inputs are
 * parsed and converted from their spinner's unit to unit index 3, combined, then converted from
 * index 3 into the answer spinner's unit and shown by showAnswer. Views are bound in onCreateView
 * and wired in onViewCreated, and onActivityCreated then runs updateMode and reset, which both
 * need those views and the attached context.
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
import app.geometry.solid.CylinderShellFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The fragment is its own listener for button clicks, IME actions, spinner selections and text
 * edits, so one set of handlers serves all three inputs and all four spinners.
 */
public class PyramidVolumeByAreaFragment extends CalculatorFragment
        implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Index into labels, symbols, unitArrays and images: 0 solves for volume, 1 for base area and
     * 2 for height. With any other value calculate returns without a result, and updateMode leaves
     * the mode-specific views as they were.
     */
    public int selectedMode = 0;

    public TextView unknownLabel, volumeView, areaView, lengthView, answerView;
    /**
     * Set by updateMode from symbols and passed by showAnswer to label the result.
     */
    public String unknownSymbol;
    public LinearLayout volumeLayout, areaLayout, lengthLayout;
    public Spinner volumeUnitSpinner, areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;
    /**
     * Rebuilt by each updateMode call from the unknown's unit array and set on answerUnitSpinner,
     * so the output units always match the quantity being solved.
     */
    public SpinnerAdapter unitAdapter;
    public TextInputEditText volumeInput, areaInput, lengthInput;
    public TextInputLayout volumeInputLayout, areaInputLayout, lengthInputLayout;
    public ImageButton equationButton, copyButton;
    public Button calcButton;

    /**
     * After calculate, volume, area and length hold values in unit index 3, while answer holds the
     * result in the answer spinner's unit. reset sets all four to 0.
     */
    public Double answer, volume, area, length;

    /**
     * Created in onActivityCreated; in this class it is only used to look up the division-by-zero
     * message.
     */
    public CylinderShellFormulas calculator;

    /**
     * The host context cast in onAttach; it receives the formula image tags when the equation
     * button is pressed.
     */
    public ItemsCallback listener;

    public Context context;

    /**
     * The host must implement ItemsCallback, or the cast fails and attaching throws a
     * RuntimeException. The context is kept for resources, input parsing and the FormulaActivity
     * casts later on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ItemsCallback) context;
            this.context = context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    /**
     * labels, symbols, unitArrays and images are parallel arrays: index i belongs to mode i.
     * onViewCreated, updateMode and the equation tags index them together, so reordering one means
     * reordering all of them.
     */
    public final int[] labels = new int[]{
            R.string.var_volume,
            R.string.var_area_base,
            R.string.var_length_height};

    public final int[] symbols = new int[]{
            R.string.var_volume_symbol_v_big,
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_h_small};

    public final int[] unitArrays = new int[]{
            R.array.units_volume,
            R.array.units_area,
            R.array.units_length};

    /**
     * The formula image for each mode, shown on the equation button and sent with the tags.
     */
    public final int[] images = new int[]{
            R.drawable.img_f3d_calc_pyramid_volume_by_area_v,
            R.drawable.img_f3d_calc_pyramid_volume_by_area_a,
            R.drawable.img_f3d_calc_pyramid_volume_by_area_h};

    public PyramidVolumeByAreaFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected run for the erase action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_f3d_pyramid_volume_by_area, container, false);
        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);
        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerView = root.findViewById(R.id.txv_answer);
        volumeView = root.findViewById(R.id.txv_volume_1);
        areaView = root.findViewById(R.id.txv_area_1);
        lengthView = root.findViewById(R.id.txv_length_1);
        volumeLayout = root.findViewById(R.id.lnl_volume_1);
        areaLayout = root.findViewById(R.id.lnl_area_1);
        lengthLayout = root.findViewById(R.id.lnl_length_1);
        volumeInput = root.findViewById(R.id.tie_volume_1);
        areaInput = root.findViewById(R.id.tie_area_1);
        lengthInput = root.findViewById(R.id.tie_length_1);
        volumeInputLayout = root.findViewById(R.id.til_volume_1);
        areaInputLayout = root.findViewById(R.id.til_area_1);
        lengthInputLayout = root.findViewById(R.id.til_length_1);
        volumeUnitSpinner = root.findViewById(R.id.spn_volume_1);
        areaUnitSpinner = root.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = root.findViewById(R.id.spn_length_1);
        answerUnitSpinner = root.findViewById(R.id.spn_answer);
        calcButton = root.findViewById(R.id.btn_calc);
        return root;
    }

    /**
     * Each row gets its fixed symbol, hint and unit list here. The answer spinner gets no adapter
     * yet because its units depend on the mode, and updateMode sets it.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbols[0], volumeView);
        ViewUtils.setText(getResources(), symbols[1], areaView);
        ViewUtils.setText(getResources(), symbols[2], lengthView);
        ViewUtils.setHint(getResources(), labels[0], volumeInputLayout);
        ViewUtils.setHint(getResources(), labels[1], areaInputLayout);
        ViewUtils.setHint(getResources(), labels[2], lengthInputLayout);
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrays[1]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrays[2]));

        // One click listener for three buttons; onClick tells them apart by view id.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        volumeInput.setOnEditorActionListener(this);
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        // Watching all three inputs with one watcher works because afterTextChanged compares the
        // Editable it gets against each input's text.
        volumeInput.addTextChangedListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);

        volumeUnitSpinner.setOnItemSelectedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        // The answer spinner is also listened to, so changing the output unit recalculates the
        // shown result.
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Runs after the views are bound. It casts the context to FormulaActivity for the toolbar
     * title and header image, so the host must be a FormulaActivity as well as an ItemsCallback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) context).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_pyramid));
        ((FormulaActivity) context).headerImage.setImageResource(
                R.drawable.img_f3d_pyramid_volume_by_area_v);

        // Must exist before calculate runs, since calculate reads its error string for zero
        // divisors.
        calculator = new CylinderShellFormulas(context);

        // updateMode comes first because it installs the answer spinner's adapter, and reset then
        // selects position 3 in that adapter.
        updateMode();
        reset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only the erase action is handled here; other items return false so other handlers can still
     * process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Switching the unknown rebuilds the layout and then clears every input, so values typed for
     * the old unknown never feed the new formula.
     */
    @Override
    public void onIndexSelected(int n) {
        selectedMode = n;
        updateMode();
        reset();
    }

    /**
     * Each action runs only when the press animation ends, through the listener passed to
     * ViewEffects.press. An unrecognised id returns before any animation starts.
     */
    @Override
    public void onClick(View v) {
        View target;
        AnimatorListenerAdapter adapter;

        switch (v.getId()) {
            case R.id.btn_calc:
                target = calcButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(context, answerView, answer);
                    }
                };
                break;
            case R.id.imb_equation:
                target = equationButton;
                adapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Builds three tags in mode order, each pairing a formula image with its
                        // label, and hands the list to the host.
                        Resources resources = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < images.length; i++) {
                            tags.add(new Tag(images[i], resources.getString(labels[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                };
                break;
            default:
                return;
        }

        ViewEffects.press(target, adapter);
    }

    /**
     * Only Done computes. updateMode gives Next to the first visible input and Done to the second,
     * so Next moves focus while the last field triggers calculate. Returning false for other
     * actions leaves them to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        } else
            return false;
    }

    /**
     * Any unit change recalculates when isAllButOneFilled accepts the three inputs; otherwise the
     * answer is reset to "-". The list includes the hidden input for the unknown, which reset
     * leaves empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> p, View v, int pos, long row) {
        if (isAllButOneFilled(new EditText[]{areaInput, lengthInput, volumeInput}))
            calculate();
        else
            showAnswer(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> p) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Handles three cases by text length. An emptied field moves focus to its own layout, clears
     * errors and blanks any shown answer. A length under getTieMaxLength clears errors, and a
     * length at or over it puts getErrorMessage(2) on the edited field's layout. The edited field
     * is found by comparing Editable identity.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText())
                volumeInputLayout.requestFocus();
            else if (s == areaInput.getEditableText())
                areaInputLayout.requestFocus();
            else if (s == lengthInput.getEditableText())
                lengthInputLayout.requestFocus();

            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answer = 0d;
                showAnswer(null);
            }
        } else if (s.length() < getTieMaxLength())
            clearErrors();
        else if (s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText())
                volumeInputLayout.setError(getErrorMessage(2));

            else if (s == areaInput.getEditableText())
                areaInputLayout.setError(getErrorMessage(2));

            else if (s == lengthInput.getEditableText())
                lengthInputLayout.setError(getErrorMessage(2));

            else
                return;
        }
    }

    /**
     * Zeroes the stored values, sets all four spinners to position 3, empties the inputs (each
     * setText also runs afterTextChanged), shows "-" and clears errors. Focus then goes to the
     * first visible input: area in mode 0, volume in every other mode.
     */
    public final void reset() {
        answer = volume = area = length = 0d;
        volumeUnitSpinner.setSelection(3);
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        volumeInput.setText("");
        areaInput.setText("");
        lengthInput.setText("");
        showAnswer(null);
        clearErrors();
        if (selectedMode != 0)
            volumeInput.requestFocus();
        else
            areaInput.requestFocus();
    }

    /**
     * Clears the message and disables the error state on all three layouts. This runs whenever an
     * answer is shown or an input drops below the length limit.
     */
    public final void clearErrors() {
        volumeInputLayout.setError(null);
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);

        volumeInputLayout.setErrorEnabled(false);
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    /**
     * Hides the unknown's row and gives the two visible inputs Next and Done, with None on the
     * hidden one. Replacing the answer spinner's adapter drops its old selection, which is why
     * onIndexSelected and onActivityCreated call reset right after. The method ends with a spin
     * animation on the equation button.
     */
    public final void updateMode() {
        Resources resources = context.getResources();

        switch (selectedMode) {
            case 0:
                equationButton.setImageResource(images[0]);
                unknownLabel.setText(resources.getString(labels[0]));
                unknownSymbol = resources.getString(symbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);

                volumeLayout.setVisibility(View.GONE);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                areaInput.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(images[1]);
                unknownLabel.setText(resources.getString(labels[1]));
                unknownSymbol = resources.getString(symbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);

                volumeLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;

            case 2:
                equationButton.setImageResource(images[2]);
                unknownLabel.setText(resources.getString(labels[2]));
                unknownSymbol = resources.getString(symbols[2]);
                unitAdapter = createUnitAdapter(unitArrays[2]);

                volumeLayout.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Works in two phases. First it parses the two known inputs and converts each from its spinner
     * unit to unit index 3. tie tracks the input being parsed, so a NumberFormatException or
     * NullPointerException marks that field. Then it applies the formula in unit 3 and converts
     * the result into the answer spinner's unit.
     */
    public final void calculate() {
        TextInputEditText tie = null;
        Double result;
        try {
            switch (selectedMode) {
                case 0:
                    tie = areaInput;
                    // The inner assignment briefly stores the raw parsed value; the outer one
                    // replaces it with the value converted to unit 3.
                    area = UnitConverter.convertArea(area = UnitConverter.parseInput(context, tie),
                            areaUnitSpinner.getSelectedItemPosition(), 3);
                    tie = lengthInput;
                    length = UnitConverter.convertLength(length = UnitConverter.parseInput(context, tie),
                            lengthUnitSpinner.getSelectedItemPosition(), 3);
                    break;

                case 1:
                    tie = volumeInput;
                    volume = UnitConverter.convertVolume(volume = UnitConverter.parseInput(context, tie),
                            volumeUnitSpinner.getSelectedItemPosition(), 3);
                    tie = lengthInput;
                    length = UnitConverter.convertLength(length = UnitConverter.parseInput(context, tie),
                            lengthUnitSpinner.getSelectedItemPosition(), 3);
                    break;

                case 2:
                    tie = volumeInput;
                    volume = UnitConverter.convertVolume(volume = UnitConverter.parseInput(context, tie),
                            volumeUnitSpinner.getSelectedItemPosition(), 3);
                    tie = areaInput;
                    area = UnitConverter.convertArea(area = UnitConverter.parseInput(context, tie),
                            areaUnitSpinner.getSelectedItemPosition(), 3);
                    break;

                default:
                    return;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // tie is set before each parse, so the error lands on the input that failed, and any
            // input other than volume or area falls to length.
            showError(context, tie == volumeInput ? volumeInputLayout :
                    tie == areaInput ? areaInputLayout : lengthInputLayout, e.getMessage());
            return;
        }

        // V = A * h / 3, solved for the unknown value
        switch (selectedMode) {
            case 0:
                // For example, with A = 12 and h = 5 in unit 3, volume = 12·5/3 = 20, which is
                // then converted from unit 3 to the chosen answer unit.
                result = answer = UnitConverter.convertVolume(volume = area * length / 3.0,
                        3, answerUnitSpinner.getSelectedItemPosition());
                break;

            case 1:
                try {
                    // Explicit check, because double division by zero gives Infinity or NaN
                    // instead of throwing. For example, with V = 20 and h = 5, A = 20·3/5 = 12.
                    if (length == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    result = answer = UnitConverter.convertArea(area = volume * 3.0 / length,
                            3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, lengthInputLayout, e.getMessage());
                    return;
                }
                break;

            case 2:
                try {
                    // Same zero guard on the base area. For example, with V = 20 and A = 12, h =
                    // 60/12 = 5.
                    if (area == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    result = answer = UnitConverter.convertLength(length = volume * 3.0 / area,
                            3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, areaInputLayout, e.getMessage());
                    return;
                }
                break;

            default:
                return;
        }
        // Every path that reaches this line has assigned result, so showAnswer gets a value to
        // render.
        showAnswer(result);
    }

    /**
     * The parameter shadows the answer field. Null shows "-". Otherwise the unknown's symbol, the
     * answer spinner's value and the number go to saveFormulaResult, whose string is rendered as
     * HTML, and then the keyboard is hidden, the app bar collapsed and errors cleared.
     */
    public final void showAnswer(Double answer) {
        if (answer != null) {
            FormulaActivity formulaActivity = ((FormulaActivity) context);
            answerView.setText(Html.fromHtml(saveFormulaResult(
                    unknownSymbol, getSpinnerValue(answerUnitSpinner),
                    answer)));
            hideKeyboard(context, lengthInput);
            formulaActivity.appBar.setExpanded(false);
            clearErrors();
        } else answerView.setText("-");
    }

    /**
     * Marks the given layout, focuses it and opens the keyboard, then blanks the answer so a stale
     * result does not stay beside an error.
     */
    public final void showError(Context context, TextInputLayout source, String message) {
        source.setError(message);
        source.requestFocus();
        showKeyboard(context, source);
        showAnswer(null);
    }
}
