/*
 * Shows a calculator screen that computes the volume of a truncated cone from its larger radius,
 * smaller radius and height, each entered with its own length unit. onCreateView binds the views,
 * and onViewCreated sets their labels, unit adapters and listeners. configureViews and reset run
 * later, once the host activity exists, so every listener is already attached when the fields are
 * first cleared. Spinner changes, the keyboard Done action and the calculate button lead to
 * calculate, which parses the inputs, normalises them to spinner position 3, applies the frustum
 * formula and converts the volume to the chosen answer unit. The host must implement ItemsCallback
 * and be a FormulaActivity, because it receives formula tags and has its toolbar and app bar
 * changed.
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
import app.geometry.solid.DodecahedronFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class TruncatedConeVolumeFragment extends CalculatorFragment
    implements IndexCallback, View.OnClickListener,
    TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher
{
    /**
     * Selects which unknown the screen solves for; configureViews and calculate act only when it
     * is 0, where volume is the unknown.
     */
    public int mode = 0;

    public ImageButton equationButton, copyButton;
    public TextView unknownLabel, answerView;
    public TextView volumeView, bigRadiusLabel, smallRadiusLabel, heightLabel;
    public LinearLayout volumeRow, bigRadiusRow, smallRadiusRow, heightRow;
    public TextInputEditText
        volumeInput, bigRadiusInput, smallRadiusInput, heightInput;
    public TextInputLayout
        volumeLayout, bigRadiusLayout, smallRadiusLayout, heightLayout;
    public Spinner
        volumeUnitSpinner,
        bigRadiusUnitSpinner, smallRadiusUnitSpinner, heightUnitSpinner,
        answerUnitSpinner;
    public Button calcButton;
    public SpinnerAdapter unitAdapter;

    public String volumeSymbol;
    /**
     * Boxed working values; reset sets them all to 0.0 so none is null before the first
     * calculation.
     */
    public Double volume, bigRadius, smallRadius, height, answer;

    public Context hostContext;
    public ItemsCallback formulaListener;
    public DodecahedronFormulas calculator;

    /**
     * imageIds and nameIds are read as parallel arrays by index in the equation-button handler, so
     * both must keep the same length and order.
     */
    public final int[] imageIds = new int[] {
        R.drawable.img_f3d_calc_cone_truncated_volume_by_radius_v
    };
    public final int[] unitArrayIds = new int[] {
        R.array.units_volume
    };

    public final int[] nameIds = new int[] {
        R.string.var_volume
    };

    public final int[] symbolIds = new int[] {
        R.string.var_volume_symbol_v_big
    };

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);

        // The host is checked here because it later receives formula tags through onItemsChanged;
        // a host without ItemsCallback fails at attach time rather than on the first button press.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context.toString()
                + " Must implements OnFormulaChoiceListener()!");
        }
        formulaListener = (ItemsCallback) context;
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, so the erase action would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(
            R.layout.fragment_f3d_cone_truncated_volume_by_radius,
            container, false
        );

        equationButton = fragmentView.findViewById(R.id.imb_equation);
        copyButton = fragmentView.findViewById(R.id.imb_copy);

        unknownLabel = fragmentView.findViewById(R.id.txv_unknown);
        answerView = (TextView)  fragmentView.findViewById(R.id.txv_answer);

        volumeView = fragmentView.findViewById(R.id.txv_volume_1);
        bigRadiusLabel = fragmentView.findViewById(R.id.txv_length_1);
        smallRadiusLabel = fragmentView.findViewById(R.id.txv_length_2);
        heightLabel = fragmentView.findViewById(R.id.txv_length_3);

        volumeRow = fragmentView.findViewById(R.id.lnl_volume_1);
        bigRadiusRow = fragmentView.findViewById(R.id.lnl_length_1);
        smallRadiusRow = fragmentView.findViewById(R.id.lnl_length_2);
        heightRow = fragmentView.findViewById(R.id.lnl_length_3);

        volumeInput = fragmentView.findViewById(R.id.tie_volume_1);
        bigRadiusInput = fragmentView.findViewById(R.id.tie_length_1);
        smallRadiusInput = fragmentView.findViewById(R.id.tie_length_2);
        heightInput = fragmentView.findViewById(R.id.tie_length_3);

        volumeLayout = fragmentView.findViewById(R.id.til_volume_1);
        bigRadiusLayout = fragmentView.findViewById(R.id.til_length_1);
        smallRadiusLayout = fragmentView.findViewById(R.id.til_length_2);
        heightLayout = fragmentView.findViewById(R.id.til_length_3);

        volumeUnitSpinner = fragmentView.findViewById(R.id.spn_volume_1);
        bigRadiusUnitSpinner = fragmentView.findViewById(R.id.spn_length_1);
        smallRadiusUnitSpinner = fragmentView.findViewById(R.id.spn_length_2);
        heightUnitSpinner = fragmentView.findViewById(R.id.spn_length_3);
        answerUnitSpinner = fragmentView.findViewById(R.id.spn_answer);

        calcButton = fragmentView.findViewById(R.id.btn_calc);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Casting hostContext to FormulaActivity throws a ClassCastException if the host is any
        // other ItemsCallback activity.
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) hostContext).collapsingToolbar
            .setTitle(getResources().getString(R.string.geometry_cone_truncated_parallel));
        ((FormulaActivity) hostContext).headerImage
            .setImageResource(R.drawable.img_f3d_cone_truncated_volume_by_radius_v);

        // The calculator object is used in calculate for pi and for the error string when the
        // radii are in the wrong order.
        calculator = new DodecahedronFormulas(hostContext);

        // configureViews must run before reset, because reset clears errors and moves focus in
        // fields whose visibility and IME actions configureViews has just set.
        configureViews();
        reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Symbol and name strings contain HTML markup such as sub- or superscripts, so they go
        // through Html.fromHtml instead of plain setText.
        volumeView.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
        bigRadiusLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_r_big)));
        smallRadiusLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_r_small)));
        heightLabel.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_h_small)));

        volumeLayout.setHint(Html.fromHtml(getResources().getString(nameIds[0])));
        bigRadiusLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_radius_bigger)));
        smallRadiusLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_radius_smaller)));
        heightLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_height)));

        // Each input spinner gets its own adapter instance from createUnitAdapter; the answer
        // spinner gets its adapter later in configureViews, because its unit list depends on the
        // unknown.
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        bigRadiusUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        smallRadiusUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));
        heightUnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // All four inputs share this fragment as editor, text and selection listener; the handlers
        // tell the fields apart by comparing the Editable or by scanning them together.
        volumeInput.setOnEditorActionListener(this);
        bigRadiusInput.setOnEditorActionListener(this);
        smallRadiusInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);

        volumeInput.addTextChangedListener(this);
        bigRadiusInput.addTextChangedListener(this);
        smallRadiusInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);

        volumeUnitSpinner.setOnItemSelectedListener(this);
        bigRadiusUnitSpinner.setOnItemSelectedListener(this);
        smallRadiusUnitSpinner.setOnItemSelectedListener(this);
        heightUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onIndexSelected(int index) {
        // A new index from the host rebuilds the layout for that unknown and then clears all
        // inputs and the answer.
        mode = index;
        configureViews();
        reset();
    }

    @Override
    public void onClick(View clickedView) {
        AnimatorListenerAdapter listener;
        View target;

        // Each button first plays the press animation and performs its action in onAnimationEnd,
        // so the action starts only after the effect finishes.
        switch (clickedView.getId()) {
            case R.id.imb_equation:
                target = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources resources = TruncatedConeVolumeFragment.this.
                            hostContext.getResources();

                        ArrayList<Tag> tags = new ArrayList<>();
                        // Builds one Tag per formula image, pairing imageIds[i] with the name at
                        // nameIds[i]; with the current single entries the host receives a
                        // one-element list.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
                        }

                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            case R.id.imb_copy:
                target = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, answer);
                    }
                };
                break;
            case R.id.btn_calc:
                target = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default: return;
        }
        ViewEffects.press(target, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action triggers a calculation. In mode 0 only heightInput has Done, so the
        // other fields return false and let the system move focus to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.length();

        // An emptied field takes focus, drops any error and, if an answer is shown, resets answer
        // to 0.0 and puts back the placeholder.
        if (length <= 0) {
            if (editable == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            } else if (editable == bigRadiusInput.getEditableText()) {
                bigRadiusLayout.requestFocus();
            } else if (editable == smallRadiusInput.getEditableText()) {
                smallRadiusLayout.requestFocus();
            } else if (editable == heightInput.getEditableText()) {
                heightLayout.requestFocus();
            }

            clearErrors();

            if (!answerView.getText().toString().isEmpty()
                && !answerView.getText().equals("-")) {
                answer = 0.0D;
                showAnswer(null);
            }
        }
        else if (length >= getTieMaxLength()) {
            TextInputLayout currentLayout = null;

            if (editable == volumeInput.getEditableText()) {
                currentLayout = volumeLayout;
            } else if (editable == bigRadiusInput.getEditableText()) {
                currentLayout = bigRadiusLayout;
            } else if (editable == smallRadiusInput.getEditableText()) {
                currentLayout = smallRadiusLayout;
            } else if (editable == heightInput.getEditableText()) {
                currentLayout = heightLayout;
            }

            if (currentLayout == null) return;

            currentLayout.setError(getErrorMessage(2));
        }
        else {
            clearErrors();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // In mode 0 the volume field is hidden and empty, so a change to any unit spinner
        // recalculates as soon as the three other fields are filled, per isAllButOneFilled.
        // Otherwise the answer is blanked to the placeholder.
        EditText[] views = new EditText[] {
            bigRadiusInput, smallRadiusInput, heightInput, volumeInput
        };

        if (isAllButOneFilled(views)) {
            calculate();
        }
        else showAnswer(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            case R.id.action_erase:
                reset();
                break;
            default:
                // Returning false for any item other than erase lets the activity or other
                // fragments handle it.
                value = false;
                break;
        }
        return value;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    public final void configureViews() {
        Resources resources = hostContext.getResources();

        // For mode 0 the volume row is hidden because volume is the result; the three length rows
        // are shown, and their IME actions form a chain next, next, done ending at height.
        if (mode == 0) {
            equationButton.setImageResource(imageIds[0]);

            unknownLabel.setText(resources.getString(nameIds[0]));

            volumeSymbol = resources.getString(symbolIds[0]);
            // The answer spinner uses a fresh adapter built from the volume unit array, since the
            // answer is a volume.
            unitAdapter = createUnitAdapter(unitArrayIds[0]);

            volumeRow.setVisibility(View.GONE);

            bigRadiusRow.setVisibility(View.VISIBLE);
            smallRadiusRow.setVisibility(View.VISIBLE);
            heightRow.setVisibility(View.VISIBLE);

            volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            bigRadiusInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            smallRadiusInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            bigRadiusInput.requestFocus();
        }

        answerUnitSpinner.setAdapter(unitAdapter);

        ViewEffects.spin(equationButton, null);
    }

    public final void reset() {
        volume = 0.0D;
        bigRadius = 0.0D; smallRadius = 0.0D;
        height = 0.0D;

        // Every spinner goes back to position 3, the same position calculate uses as its common
        // unit, so a fresh screen converts nothing.
        volumeUnitSpinner.setSelection(3);
        bigRadiusUnitSpinner.setSelection(3);
        smallRadiusUnitSpinner.setSelection(3);
        heightUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // answer is zeroed before the fields are cleared. Each setText("") also fires
        // afterTextChanged with length 0, which clears errors and may show the placeholder again.
        answer = 0.0D;
        volumeInput.setText("");
        bigRadiusInput.setText("");
        smallRadiusInput.setText("");
        heightInput.setText("");
        showAnswer(null);

        clearErrors();

        // Focus goes to the first visible input: big radius when volume is the unknown, otherwise
        // the volume field.
        if (mode == 0) {
            bigRadiusInput.requestFocus();
        }
        else {
            volumeInput.requestFocus();
        }
    }

    public final void clearErrors() {
        // Errors are cleared and error display is also disabled, which collapses the space
        // TextInputLayout reserves for an error line.
        volumeLayout.setError(null);
        bigRadiusLayout.setError(null);
        smallRadiusLayout.setError(null);
        heightLayout.setError(null);

        volumeLayout.setErrorEnabled(false);
        bigRadiusLayout.setErrorEnabled(false);
        smallRadiusLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    public final void calculate() {
        RuntimeException exception;

        // Fields are parsed in order big radius, small radius, height. The first one that fails to
        // parse gets the error message and stops the calculation, so later fields are not checked
        // in the same pass.
        if (mode == 0) {
            try {
                bigRadius = UnitConverter.parseInput(hostContext, bigRadiusInput);
                // Each length is converted from its spinner's unit to position 3, so all three
                // values share one unit before they are combined.
                bigRadius = UnitConverter.convertLength(bigRadius, bigRadiusUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                exception = e;
                showError(hostContext, bigRadiusLayout, exception.getMessage());
                return;
            }

            try {
                smallRadius = UnitConverter.parseInput(hostContext, smallRadiusInput);
                smallRadius = UnitConverter.convertLength(smallRadius, smallRadiusUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                exception = e;
                showError(hostContext, smallRadiusLayout, exception.getMessage());
                return;
            }

            try {
                height = UnitConverter.parseInput(hostContext, heightInput);
                height = UnitConverter.convertLength(height, heightUnitSpinner.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException e) {
                exception = e;
                showError(hostContext, heightLayout, exception.getMessage());
                return;
            }

            try {
                // Worked case: R = 3, r = 1, h = 2 gives (1 + 3 + 9) * (pi * 2) / 3 = 26pi/3,
                // about 27.23 cubic units at position 3.
                double bigR = bigRadius;
                double smallR = smallRadius;
                double h = height;
                // Equal radii are accepted, giving the cylinder volume pi * r^2 * h. Only a larger
                // radius smaller than the smaller radius is rejected, and its error is shown on
                // the big-radius field.
                if (bigR < smallR) {
                    throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                }
                // Frustum volume: V = pi * h * (R^2 + R*r + r^2) / 3
                volume = (smallR * smallR + (bigR * smallR + bigR * bigR))
                    * (calculator.getPi() * h) / 3.0;
                // The volume, computed in the cubic unit that matches position 3, is converted to
                // whatever unit the answer spinner shows.
                answer = UnitConverter.convertVolume(volume, 3, answerUnitSpinner.getSelectedItemPosition());
            } catch (IllegalArgumentException e) {
                showError(hostContext, bigRadiusLayout, e.getMessage());
                return;
            }
        } else {
            // Any mode other than 0 leaves answer and the display unchanged.
            return;
        }

        showAnswer(answer);
    }

    /**
     * Shows the message on the given layout, focuses it, opens the keyboard for correction and
     * blanks the answer, so a stale result never sits beside an error.
     */
    public final void showError(Context context, TextInputLayout layout, String errorMessage) {
        layout.setError(errorMessage);
        layout.requestFocus();

        showKeyboard(context, layout);
        showAnswer(null);
    }

    public final void showAnswer(Double result) {
        // A non-null result is formatted with the volume symbol and the unit name from the answer
        // spinner. The keyboard is then hidden, the host's app bar collapsed so the result is
        // visible, and leftover errors cleared.
        if (result != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(
                volumeSymbol, getSpinnerValue(answerUnitSpinner), result)
            ));

            hideKeyboard(hostContext, heightInput);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            clearErrors();
        }
        else {
            // null always means no valid result, shown as the "-" placeholder; afterTextChanged
            // checks for this text.
            answerView.setText("-");
        }
    }
}
