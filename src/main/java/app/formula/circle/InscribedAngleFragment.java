/*
 * An Android fragment that turns one angle into another. In mode 0 it reads the second field,
 * checks it is at most π radians and doubles it; in mode 1 it reads the first field, checks it is
 * at most 2π and halves it. Widgets are bound in onCreateView and wired in onViewCreated.
 * onActivityCreated then builds the helper, configures the current mode and clears the form, so it
 * must run before any calculation. The fields mode, angleSymbol and unitAdapter are set per mode
 * and read by calculate and showResult, while the three Double fields hold the latest values.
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
import util.ViewEffects;
import app.geometry.solver.ExtraCalculatorI;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

public class InscribedAngleFragment
        extends app.fragment.CalculatorFragment
        implements IndexCallback, View.OnClickListener,
                   TextView.OnEditorActionListener,
                   TextWatcher, AdapterView.OnItemSelectedListener
{
    /* Objects */
    public Context                hostContext;
    /**
     * The host activity, set in onAttach. The equation button sends it the list of formula tags.
     */
    public ItemsCallback          formulaListener;
    /**
     * Created in onActivityCreated and used by calculate only to look up range-error strings, so
     * calculate must not run before that point.
     */
    public ExtraCalculatorI helper;
    /**
     * Rebuilt from the current mode's unit array in updateForMode and attached to the answer
     * spinner.
     */
    public SpinnerAdapter unitAdapter;

    /* Widgets */
    public ImageButton   equationButton;
    public ImageButton   copyButton;
    public TextView      unknownLabel;
    public TextView      answerView;
    public TextView      angle1SymbolView;
    public TextView      angle2SymbolView;

    public LinearLayout  angle1Layout;
    public LinearLayout  angle2Layout;
    public TextInputEditText angle1Input;
    public TextInputEditText angle2Input;
    public TextInputLayout   angle1InputLayout;
    public TextInputLayout   angle2InputLayout;

    public Spinner angle1UnitSpinner;
    public Spinner angle2UnitSpinner;
    public Spinner answerUnitSpinner;

    public Button        calcButton;

    /* Auxiliary Variables */
    public int     mode = 0;
    /**
     * The current mode's symbol string, set in updateForMode and passed into the result text built
     * by showResult.
     */
    public String  angleSymbol;
    /**
     * Kept in the unit at spinner index 1 (radians by the comment in calculate). In mode 0 it is
     * derived, and in mode 1 it is parsed from the first field.
     */
    public Double  centralAngle;
    /**
     * Also kept in radians: parsed from the second field in mode 0, or half of centralAngle in
     * mode 1.
     */
    public Double  inputAngle;
    /**
     * The result in the answer spinner's unit, read by the copy button. It is zeroed by reset and
     * whenever a field is emptied while an answer is shown.
     */
    public Double  answerValue;

    /**
     * This array and the two below are parallel and indexed by mode (0 or 1), so their orders must
     * stay in step with the cases in updateForMode and calculate.
     */
    public final int[] imageIds = {
            R.drawable.img_f1d_calc_angle_inscribed_alpha,
            R.drawable.img_f1d_calc_angle_inscribed_beta
    };

    public final int[] labelIds = {
            R.string.var_angle_alpha,
            R.string.var_angle_beta
    };

    public final int[] symbolIds = {
            R.string.var_angle_symbol_alpha,
            R.string.var_angle_symbol_beta
    };

    /**
     * Both entries point at the same angle unit list, so a spinner position means the same unit
     * for the inputs and the answer, as UnitConverter.convertAngle expects.
     */
    public final int[] unitArrayIds = {
            R.array.units_angle,
            R.array.units_angle
    };

    /* Lifecycle Methods */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Check if parent activity implements the interface methods
        if (!(context instanceof ItemsCallback)) {
            // The host must implement ItemsCallback or attaching fails at once. Later code also
            // casts hostContext to FormulaActivity, so the host must be that class too.
            throw new RuntimeException(
                    context.toString() + " Must implements OnFormulaChoiceListener()!");
        } else {  formulaListener = (ItemsCallback) context;  }

        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the erase action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentRootView = inflater.inflate(
                R.layout.fragment_f1d_angle_inscribed, container, false);

        /* Initialize Widgets */
        //Image Buttons
        equationButton = fragmentRootView.findViewById(R.id.imb_equation);
        copyButton     = fragmentRootView.findViewById(R.id.imb_copy);

        // Text Views
        unknownLabel      = fragmentRootView.findViewById(R.id.txv_unknown);
        answerView        = fragmentRootView.findViewById(R.id.txv_answer);
        angle1SymbolView  = fragmentRootView.findViewById(R.id.txv_angle_1);
        angle2SymbolView  = fragmentRootView.findViewById(R.id.txv_angle_2);

        // Layouts
        angle1Layout    = fragmentRootView.findViewById(R.id.lnl_angle_1);
        angle2Layout    = fragmentRootView.findViewById(R.id.lnl_angle_2);

        // Editors
        angle1Input     = fragmentRootView.findViewById(R.id.tie_angle_1);
        angle2Input     = fragmentRootView.findViewById(R.id.tie_angle_2);
        angle1InputLayout = fragmentRootView.findViewById(R.id.til_angle_1);
        angle2InputLayout = fragmentRootView.findViewById(R.id.til_angle_2);

        // Spinners
        angle1UnitSpinner = fragmentRootView.findViewById(R.id.spn_angle_1);
        angle2UnitSpinner = fragmentRootView.findViewById(R.id.spn_angle_2);
        answerUnitSpinner = fragmentRootView.findViewById(R.id.spn_answer);

        // Button
        calcButton = fragmentRootView.findViewById(R.id.btn_calc);

        return fragmentRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The symbol and hint strings are parsed as HTML so any markup in the resources renders as
        // formatting.
        angle1SymbolView.setText(
                Html.fromHtml(getResources().getString(R.string.var_angle_symbol_alpha)));
        angle2SymbolView.setText(
                Html.fromHtml(getResources().getString(R.string.var_angle_symbol_beta)));

        angle1InputLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_angle_alpha)));
        angle2InputLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_angle_beta)));
        // Set Adapters and Listeners
        angle1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        angle2UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        // All three buttons share onClick, which tells them apart by view id.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        angle1Input.setOnEditorActionListener(this);
        angle2Input.setOnEditorActionListener(this);

        // Both fields share one watcher, so afterTextChanged must compare Editable identity to
        // find which field changed.
        angle1Input.addTextChangedListener(this);
        angle2Input.addTextChangedListener(this);

        angle1UnitSpinner.setOnItemSelectedListener(this);
        angle2UnitSpinner.setOnItemSelectedListener(this);
        // A change of unit on any spinner reruns the calculation through onItemSelected.
        answerUnitSpinner.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* Top Bar Title */
        String geometry_name = getResources().getString(R.string.geometry_angle_inscribed);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(geometry_name);

        /* Slider Image */
        ((FormulaActivity) hostContext)
                .headerImage
                .setImageResource(R.drawable.img_f1d_angle_inscribed_alpha);

        /* Extra Variables */
        helper = new ExtraCalculatorI(hostContext);

        // Must run before reset, because reset selects position 0 on the answer spinner, and that
        // spinner only gets its adapter in updateForMode.
        updateForMode();

        reset();
    }

    /* Listeners Methods */
    // Menu Options Listener
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        // Returning false lets other handlers process menu items this fragment does not own.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    // Selection Item - Buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_copy:
                // Each button plays its press effect first; the action runs only in
                // onAnimationEnd, after the effect finishes.
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                });
                break;

            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // One Tag per mode is built in index order, so list position i pairs
                        // imageIds[i] with labelIds[i], the same index that mode uses.
                        for (int i = 0; i < imageIds.length; i++) {
                            items.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(items);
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
        }
    }

    // Check Input Length
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // When the text reaches the base class's maximum length, error 2 is set only on the
            // field that changed. A shorter, non-empty text clears both fields' errors.
            if (s.length() >= getTieMaxLength()) {
                if (s == angle1Input.getEditableText()) {
                    angle1InputLayout.setError(getErrorMessage(2));
                } else if (s == angle2Input.getEditableText()) {
                    angle2InputLayout.setError(getErrorMessage(2));
                }
            } else { clearErrors(); }

        } else {
            // An emptied field takes focus so the user can retype in it.
            if (s == angle1Input.getEditableText()) {
                angle1InputLayout.requestFocus();
            } else if (s == angle2Input.getEditableText()) {
                angle2InputLayout.requestFocus();
            }
            clearErrors();
            // The answer is cleared only if one is shown, meaning the text is neither empty nor
            // the "-" placeholder.
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                answerValue = 0D;
                showResult(null);
            }
        }
    }

    // Keyboard Done Action
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the visible field has IME_ACTION_DONE (set in updateForMode), so Done on the
        // keyboard triggers a calculation from that field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    // Selection of a Spinner Item
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The base-class check receives the second field first, then the first. If it fails, the
        // result resets to "-" instead of being recalculated.
        if (isAllButOneFilled(new EditText[]{ angle2Input, angle1Input })) {
            calculate();
        }
        else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    // Receive selected formula index
    @Override
    public void onIndexSelected(int position) {
        // Changing mode reconfigures the layout and wipes inputs and values, so no answer from the
        // other mode stays on screen.
        mode = position;
        updateForMode();
        reset();
    }

    /* Calculation Methods */
    public final void calculate() {
        // Stays 0 until a case succeeds. The default case returns early, so an unknown mode
        // changes nothing on screen.
        Double answer = 0D;

        // Unit index 1 (radians) is used for the range checks
        switch (mode) {
            // Mode 0: the second field is converted to radians before the range check, so the π
            // limit holds for any input unit. Example: 0.5 rad gives 1.0 rad, while 4 rad fails
            // because 4 > π ≈ 3.1416.
            case 0:
                try {
                    // A parse failure ends with a NumberFormatException or NullPointerException.
                    // Its message is shown on the field's layout, and calculate returns without
                    // touching the result fields.
                    inputAngle = UnitConverter.parseInput(hostContext, angle2Input);
                    inputAngle = UnitConverter.convertAngle(
                            inputAngle, angle2UnitSpinner.getSelectedItemPosition(),
                            1
                    );
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    return;
                }
                try {
                    if (inputAngle > Math.PI) {
                        throw new IllegalArgumentException(
                                helper.getString(R.string.error_angle_180));
                    }
                    // The only arithmetic in this mode. The radian value is then converted from
                    // index 1 to the answer spinner's unit.
                    centralAngle = inputAngle * 2.0;
                    answerValue = UnitConverter.convertAngle(
                            centralAngle, 1,
                            answerUnitSpinner.getSelectedItemPosition()
                        );
                    answer = answerValue;

                } catch (IllegalArgumentException e) {
                    // The range error is routed through the same display path as a parse error.
                    showError(hostContext, angle2InputLayout, e.getMessage());
                    return;
                }
                break;
            // Mode 1 mirrors mode 0 but reads the first field and halves it. Example: 3 rad gives
            // 1.5 rad, while 7 rad fails because 7 > 2π ≈ 6.283.
            case 1:
                try {
                    // Get Input
                    centralAngle = UnitConverter.parseInput(hostContext, angle1Input);
                    centralAngle = UnitConverter.convertAngle(
                            centralAngle, angle1UnitSpinner.getSelectedItemPosition(),
                            1
                    );
                } catch (NumberFormatException | NullPointerException e) {
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    return;
                }
                try {
                    // Calculate
                    if (centralAngle > 2 * Math.PI) {
                        // The limit is compared in radians, so a 400-degree input also fails once
                        // it is converted.
                        throw new IllegalArgumentException(
                                helper.getString(R.string.error_angle_360));
                    }
                    // Half of the central value, still in radians until it is converted for
                    // display.
                    inputAngle = centralAngle / 2.0;
                    answerValue = UnitConverter.convertAngle(
                            inputAngle, 1,
                            answerUnitSpinner.getSelectedItemPosition()
                    );
                    answer = answerValue;

                } catch (IllegalArgumentException e) {
                    showError(hostContext, angle1InputLayout, e.getMessage());
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only after a case succeeds, so a failed calculation always leaves "-" shown
        // through showError.
        showResult(answer);
    }

    /* Other Methods */
    public final void updateForMode() {
        // Each case swaps the equation image, unknown label, symbol and unit list, shows only the
        // field that case reads, and focuses it.
        Resources resources = hostContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                angleSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                angle1Layout.setVisibility(View.GONE);
                angle2Layout.setVisibility(View.VISIBLE);

                // The hidden field gets IME_ACTION_NONE so that only the visible one fires
                // onEditorAction with Done.
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                angle2Input.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                angleSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                angle1Layout.setVisibility(View.VISIBLE);
                angle2Layout.setVisibility(View.GONE);

                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                angle1Input.requestFocus();
                break;
        }
        // The answer spinner is rebound to the unit list built by the case that just ran.
        answerUnitSpinner.setAdapter(unitAdapter);

        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null answer means "no result" and shows "-". A value is formatted with the current symbol
     * and the answer spinner's selected unit.
     */
    public final void showResult(Double answer) {
        if (answer != null) {
            // The base-class saveFormulaResult builds the HTML string that is rendered below.
            String answerText = saveFormulaResult(
                    angleSymbol, getSpinnerValue(answerUnitSpinner), answer);
            answerView.setText(Html.fromHtml(answerText));

            // On success the keyboard is hidden, the host's app bar collapses and both field
            // errors are cleared.
            hideKeyboard(hostContext, angle2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        }
        else { answerView.setText("-"); }
    }

    /**
     * Sets every spinner to position 0, empties both fields, zeroes the three values and shows
     * "-".
     */
    public final void reset() {
        // Clear Fields
        angle1UnitSpinner.setSelection(0);
        angle2UnitSpinner.setSelection(0);
        answerUnitSpinner.setSelection(0);

        // Emptying each field fires afterTextChanged's empty branch, which requests focus on that
        // field's layout. The focus call at the end of reset then decides which field keeps focus.
        angle1Input.setText("");
        angle2Input.setText("");

        centralAngle  = 0D;
        inputAngle  = 0D;
        answerValue = 0D;

        // Shown explicitly, because the watcher only clears an answer that is actually displayed.
        showResult(null);
        clearErrors();
        // Focus goes to the field the current mode reads, matching updateForMode.
        if (mode == 0) { angle2Input.requestFocus(); }
        else { angle1Input.requestFocus(); }
    }

    public final void clearErrors() {
        // The error text is cleared on both fields, not just one, since a message may sit on
        // either.
        angle1InputLayout.setError(null);
        angle2InputLayout.setError(null);
        // Disabling the error also removes the space TextInputLayout reserves for the message.
        angle1InputLayout.setErrorEnabled(false);
        angle2InputLayout.setErrorEnabled(false);
    }

    /**
     * Puts msg on the given layout, focuses it and opens the keyboard, then resets the result to
     * "-" so no stale answer remains.
     */
    public final void showError(Context context, TextInputLayout layout, String msg) {
        layout.setError(msg);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
}
