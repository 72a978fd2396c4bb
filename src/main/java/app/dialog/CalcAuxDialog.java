/*
 * Shows a small calculator dialog for one auxiliary operation, picked by an integer in the
 * fragment arguments, and reports back to the host activity through two listener interfaces it
 * must implement. onCreateDialog reads the choice, builds and labels the views, shows only the
 * inputs that operation reads and gives the last visible field the Done action. A calculation
 * starts from the Done key or the calculate button; calcSelected and its helper methods parse each
 * visible field with UnitConverter, check the domain, and then either set the answer through
 * showResult or mark the failing field through showError. The parsed values, the last result and
 * the hasResult flag live in fields shared by all these paths, and the clear, copy and cancel
 * listeners read or reset them.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorJ;
import app.units.UnitConverter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog for one auxiliary operation chosen by the "arg_choice_dialog" argument. Each choice shows
 * only the inputs it uses: x, y, z, or an angle with a unit spinner. calcSelected must handle the
 * same choice numbers as the layout switch in onCreateDialog, or the visible fields and the
 * computation will not match.
 */
@SuppressWarnings("CanBeFinal")
public class CalcAuxDialog extends DialogFragment implements TextView.OnEditorActionListener, TextWatcher {

    /**
     * Set to true by showResult on the first successful calculation and never set back to false in
     * this class, so a later error or clear still reports true to onAuxEnd when Cancel is pressed.
     */
    public boolean hasResult = false;
    /**
     * The host activity stored by onAttach; onCreateDialog casts it to Activity for its layout
     * inflater and reads resources through it, so onAttach must have run before the dialog is
     * built.
     */
    public Context context;
    /**
     * Created anew in each onCreateDialog; the calculations use it for their error strings and, in
     * choices 8 to 11, for the value of pi.
     */
    public ExtraCalculatorJ calculator;
    /**
     * Both listeners point at the same host context and are assigned only in onAttach, which
     * throws if the host lacks either interface.
     */
    public OnCalcAuxChangeListener auxChangeListener;
    public OnCalcAuxEndListener auxEndListener;
    /**
     * Error text that afterTextChanged puts on a field once it reaches maxInputLength characters;
     * loaded from resources in onCreateDialog.
     */
    public String overflowMessage;
    /**
     * choice selects both the visible rows in onCreateDialog and the formula in calcSelected;
     * maxInputLength is the character count at which a field gets the overflow error.
     */
    public int choice, maxInputLength;
    /**
     * Assigned in onCreateView and passed as the parent when onCreateDialog inflates the dialog
     * layout.
     */
    public ViewGroup dialogContainer;
    /**
     * Containers that onCreateDialog shows or hides per choice, so only the inputs the chosen
     * formula reads are visible.
     */
    public LinearLayout layoutX, layoutY, layoutZ, layoutAngle;
    /**
     * Shows the formatted result, or "-" when there is none yet, after a clear, or after a failed
     * attempt.
     */
    public TextView answerView;
    /**
     * Inputs read by UnitConverter.parseInput; each also reports text changes to afterTextChanged
     * and editor actions to onEditorAction.
     */
    public TextInputEditText inputX, inputY, inputZ, inputAngle;
    /**
     * Wrappers that carry the per-field error text and the end icon wired to the matching clear
     * listener.
     */
    public TextInputLayout inputLayoutX, inputLayoutY, inputLayoutZ, inputLayoutAngle;
    /**
     * Its selected position, not its text, is passed to UnitConverter.convertAngle in choices 15
     * to 17.
     */
    public Spinner angleUnitSpinner;
    /**
     * Starts calcSelected once its press animation ends, through calcClickListener.
     */
    public Button calcButton;
    /**
     * All three buttons share calcClickListener, which tells them apart by view id; copyButton
     * also has copyLongClickListener, and equationButton shows the formula image chosen in
     * onCreateDialog.
     */
    public ImageButton equationButton, copyButton;
    /**
     * These are boxed Doubles. Comparisons like valueY == 0.0 against a primitive literal unbox
     * and compare by value. onCreateDialog sets all of them to 0.0 before any arithmetic reads
     * them.
     */
    public Double valueX, valueY, valueZ, valueAngle, result;

    /**
     * Binds the host as both listeners before any view exists, so a host missing either interface
     * fails here with a RuntimeException rather than later when a button or Cancel is pressed. The
     * context is kept for resources, inflation and keyboard calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both checks test the one context, so the same object must implement both interfaces.
        if (context instanceof OnCalcAuxChangeListener) {
            auxChangeListener = (OnCalcAuxChangeListener) context;
        } else {
            throw new RuntimeException(context
                    + " Must implements OnCalcAuxChangeListener()!");
        }

        if (context instanceof OnCalcAuxEndListener) {
            auxEndListener = (OnCalcAuxEndListener) context;
        } else {
            throw new RuntimeException(context
                    + " Must implements OnCalcAuxEndListener()!");
        }

        // Stored only after both checks pass, so a failed check leaves this field as it was.
        this.context = context;
    }

    /**
     * Inflates the layout only to look up the scv_dialog container; returning null leaves the
     * dialog built in onCreateDialog to supply the visible content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calc_aux, container, false);
        dialogContainer = view.findViewById(R.id.scv_dialog);
        return null;
    }

    /**
     * Builds the whole alert dialog each time it is called: reads the choice, creates the
     * calculator, finds and labels the views, wires every listener, resets values and fields, then
     * shows the rows for the chosen operation. The text watchers are attached before the fields
     * are emptied, so that emptying also runs afterTextChanged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Without arguments choice keeps its field value, 0 (x + y) on a new instance; with
        // arguments that lack the key it becomes 3 (x / y).
        if (args != null) {
            choice = args.getInt("arg_choice_dialog", 3);
        }

        // The builder is themed with R.style.DialogStyle; the Activity cast on the next line
        // throws ClassCastException if the host context is not an Activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // v is searched for every widget below and later set as the dialog's content, so all the
        // ids used here must be reachable from it.
        View v = inflater.inflate(R.layout.dialog_calc_aux, dialogContainer);

        calculator = new ExtraCalculatorJ(context);
        // Both values are read once per dialog and used only by afterTextChanged.
        overflowMessage = context.getResources().getString(R.string.error_digits_overflow);
        maxInputLength = context.getResources().getInteger(R.integer.TieMaxLength);

        //instancia os widgets da interface
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        calcButton = v.findViewById(R.id.btn_calc);

        layoutX = v.findViewById(R.id.lnl_x);
        layoutY = v.findViewById(R.id.lnl_y);
        layoutZ = v.findViewById(R.id.lnl_z);
        layoutAngle = v.findViewById(R.id.lnl_angle_1);
        TextView varX = v.findViewById(R.id.txv_x);
        TextView varY = v.findViewById(R.id.txv_y);
        TextView varZ = v.findViewById(R.id.txv_z);
        TextView varAngle = v.findViewById(R.id.txv_angle_1);

        inputX = v.findViewById(R.id.tie_x);
        inputY = v.findViewById(R.id.tie_y);
        inputZ = v.findViewById(R.id.tie_z);
        inputAngle = v.findViewById(R.id.tie_angle_1);
        inputLayoutX = v.findViewById(R.id.til_x);
        inputLayoutY = v.findViewById(R.id.til_y);
        inputLayoutZ = v.findViewById(R.id.til_z);
        inputLayoutAngle = v.findViewById(R.id.til_angle_1);
        angleUnitSpinner = v.findViewById(R.id.spn_angle_1);
        // The spinner lists the names in R.array.units_angle; convertAngle later receives the
        // selected position, so the array order must match the unit positions convertAngle
        // expects.
        String[] arrayAngles = getResources().getStringArray(R.array.units_angle);
        SpinnerAdapter arrayAngleAdapter = new SpinnerAdapter(context, arrayAngles, 0);
        angleUnitSpinner.setAdapter(arrayAngleAdapter);
        answerView = v.findViewById(R.id.txv_answer);


        //define textos dos widgets
        varX.setText(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_x)));
        varY.setText(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_y)));
        varZ.setText(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_z)));
        varAngle.setText(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_alpha)));

        inputLayoutX.setHint(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_x)));
        inputLayoutY.setHint(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_y)));
        inputLayoutZ.setHint(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_z)));
        inputLayoutAngle.setHint(Html.fromHtml(getResources().getString(R.string.calc_auxiliary_var_alpha)));


        //define listeners dos widgets
        calcButton.setOnClickListener(calcClickListener);
        equationButton.setOnClickListener(calcClickListener);
        copyButton.setOnClickListener(calcClickListener);
        // The long-click listener returns true, so a long press shows its toast without also
        // running the copy click.
        copyButton.setOnLongClickListener(copyLongClickListener);

        // The dialog itself is the TextWatcher for all four inputs, which is why afterTextChanged
        // has to find the changed field by comparing Editables.
        inputX.addTextChangedListener(this);
        inputY.addTextChangedListener(this);
        inputZ.addTextChangedListener(this);
        inputAngle.addTextChangedListener(this);

        // Every input sends its editor actions here, but only IME_ACTION_DONE triggers a
        // calculation; the options set in the switch below decide which field carries Done.
        inputX.setOnEditorActionListener(this);
        inputY.setOnEditorActionListener(this);
        inputZ.setOnEditorActionListener(this);
        inputAngle.setOnEditorActionListener(this);

        // Each end icon empties only its own field and value, but it also blanks the answer and
        // every error.
        inputLayoutX.setEndIconOnClickListener(clearXListener);
        inputLayoutY.setEndIconOnClickListener(clearYListener);
        inputLayoutZ.setEndIconOnClickListener(clearZListener);
        inputLayoutAngle.setEndIconOnClickListener(clearAngleListener);

        //inicialização
        valueX = valueY = valueZ = valueAngle = result = 0.0;
        // These setText calls run afterTextChanged with empty text, which clears all errors as
        // long as maxInputLength is above 0.
        inputX.setText("");
        inputY.setText("");
        inputZ.setText("");
        inputAngle.setText("");
        // hasResult is not touched here, so it keeps whatever value the instance already had.
        showResult(null);
        clearErrors();
        // Default focus; the switch below moves it to the first visible field, which is inputAngle
        // for 15 to 17 and inputY for 10.
        inputX.requestFocus();

        //layout de entrada de acordo com a operação escolhida pelo usuário
        switch (choice) {
            // Each case sets the formula image, shows the rows the formula reads, gives the last
            // visible input IME_ACTION_DONE and earlier ones IME_ACTION_NEXT, and sets hidden ones
            // to IME_ACTION_NONE. A value with no case here, such as 27, leaves visibility and
            // image as the layout defines them, and calcSelected does nothing for it. Cases are
            // matched by value, so their order here does not matter.
            case 0: // x + y
                equationButton.setImageResource(R.drawable.img_calc_x_plus_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                // With x on Next and y on Done, the keyboard moves from x to y and then calculates
                // from y.
                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 1: // x - y
                equationButton.setImageResource(R.drawable.img_calc_x_minus_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 2: // x * y
                equationButton.setImageResource(R.drawable.img_calc_x_multiply_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 3: // x / y
                equationButton.setImageResource(R.drawable.img_calc_x_div_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            // Single-input cases put Done on x itself, so pressing Done in x calculates at once.
            case 4: // raiz de x
                equationButton.setImageResource(R.drawable.img_calc_root_rx);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 5: // y * raiz de x
                equationButton.setImageResource(R.drawable.img_calc_root_yrx);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            // y is hidden here, so Next from x moves on to the next visible input, z, which
            // carries Done.
            case 6: // raiz de x / z
                equationButton.setImageResource(R.drawable.img_calc_root_rx_z);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.VISIBLE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            // All three number rows are visible; x and y carry Next and only z carries Done.
            case 7: // y * raiz de x / z
                equationButton.setImageResource(R.drawable.img_calc_root_yrx_z);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.VISIBLE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 12: // x^2
                equationButton.setImageResource(R.drawable.img_calc_power_x2);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 13: // x^3
                equationButton.setImageResource(R.drawable.img_calc_power_x3);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 14: // x^y
                equationButton.setImageResource(R.drawable.img_calc_power_xy);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            // The trigonometric cases show only the angle row with its unit spinner and put both
            // focus and Done on inputAngle.
            case 15: // sen
                equationButton.setImageResource(R.drawable.img_calc_trig_sin);
                layoutX.setVisibility(View.GONE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.VISIBLE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputAngle.requestFocus();
                break;
            case 16: // cos
                equationButton.setImageResource(R.drawable.img_calc_trig_cos);
                layoutX.setVisibility(View.GONE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.VISIBLE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputAngle.requestFocus();
                break;
            case 17: // tan
                equationButton.setImageResource(R.drawable.img_calc_trig_tan);
                layoutX.setVisibility(View.GONE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.VISIBLE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputAngle.requestFocus();
                break;
            // The inverse cases take a plain number in x rather than an angle, so the angle row
            // and its spinner stay hidden.
            case 18: // arcsen
                equationButton.setImageResource(R.drawable.img_calc_trig_asin);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 19: // arccos
                equationButton.setImageResource(R.drawable.img_calc_trig_acos);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 20: // arctan
                equationButton.setImageResource(R.drawable.img_calc_trig_atan);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 21: // 2^x
                equationButton.setImageResource(R.drawable.img_calc_exp_2x);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 22: // e^x
                equationButton.setImageResource(R.drawable.img_calc_exp_ex);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 23: // 1 / x
                equationButton.setImageResource(R.drawable.img_calc_exp_inv_x);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 24: // log10
                equationButton.setImageResource(R.drawable.img_calc_log_10);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 25: // ln
                equationButton.setImageResource(R.drawable.img_calc_log_e);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 26: // log de x na base y
                equationButton.setImageResource(R.drawable.img_calc_log_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            // Only y is visible, since pi is the numerator; focus therefore goes to inputY instead
            // of inputX.
            case 10: // pi / y
                equationButton.setImageResource(R.drawable.img_calc_pi_pi_y);
                layoutX.setVisibility(View.GONE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputY.requestFocus();
                break;
            case 9: // x / pi
                equationButton.setImageResource(R.drawable.img_calc_pi_x_pi);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 11: // pi * x / y
                equationButton.setImageResource(R.drawable.img_calc_pi_xpi_y);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.VISIBLE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputY.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
            case 8: // pi * x
                equationButton.setImageResource(R.drawable.img_calc_pi_xpi);
                layoutX.setVisibility(View.VISIBLE);
                layoutY.setVisibility(View.GONE);
                layoutZ.setVisibility(View.GONE);
                layoutAngle.setVisibility(View.GONE);

                inputX.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputY.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputZ.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputAngle.setImeOptions(EditorInfo.IME_ACTION_NONE);
                inputX.requestFocus();
                break;
        }

        //anima o botao da equação
        ViewEffects.spin(equationButton, null);

        // The view holding all the widgets becomes the dialog body; only a negative button is
        // added, so calculation starts from inside the body, not from the dialog's own buttons.
        dialog.setView(v);

        // Cancel goes through cancelListener, which reports hasResult to the host before the
        // dialog closes.
        dialog.setNegativeButton(getString(R.string.system_cancel), cancelListener);
        return dialog.create();
    }

    /**
     * Returning true for Done marks the action as handled; any other action returns false so the
     * framework applies its default, such as moving focus on Next.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calcSelected();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Puts the overflow error on whichever field reached maxInputLength characters, found by
     * comparing s with each field's Editable by reference; it does not block typing. With a limit
     * of 12, typing the twelfth character into y sets y's error, and deleting back to 11
     * characters clears the errors on all four fields, including any left by showError.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() >= maxInputLength){
            if (s ==  inputX.getEditableText())
                inputLayoutX.setError(overflowMessage);
            else if (s ==  inputY.getEditableText())
                inputLayoutY.setError(overflowMessage);
            else if (s ==  inputZ.getEditableText())
                inputLayoutZ.setError(overflowMessage);
            else if (s ==  inputAngle.getEditableText())
                inputLayoutAngle.setError(overflowMessage);
        } else {
            clearErrors();
        }
    }

    /**
     * Setting the error to null removes its text; setErrorEnabled(false) also hides the error
     * area. All four layouts are reset whether visible or not.
     */
    public final void clearErrors() {
        inputLayoutX.setError(null);
        inputLayoutY.setError(null);
        inputLayoutZ.setError(null);
        inputLayoutAngle.setError(null);
        inputLayoutX.setErrorEnabled(false);
        inputLayoutY.setErrorEnabled(false);
        inputLayoutZ.setErrorEnabled(false);
        inputLayoutAngle.setErrorEnabled(false);
    }

    /**
     * Marks one field with a message, moves focus there, opens the keyboard and replaces the
     * answer with "-". It leaves result and hasResult unchanged, so result can still hold an
     * earlier answer. The context parameter is used only for the keyboard call.
     */
    public final void showError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        CalculatorFragment.showKeyboard(context, inputLayout);
        CalcAuxDialog.this.showResult(null);
    }

    /**
     * A non-null value is formatted by CalculatorFragment.formatNumber, rendered as HTML and sets
     * hasResult; the keyboard is hidden using inputX as the anchor even when x is not shown. Null
     * writes "-" and leaves errors and hasResult as they are.
     */
    public final void showResult(Double resultValue) {
        if (null != resultValue) {
            answerView.setText(Html.fromHtml(CalculatorFragment.formatNumber(resultValue)));
            CalculatorFragment.hideKeyboard(this.context, this.inputX);
            clearErrors();
            this.hasResult = true;
        } else
            answerView.setText("-");
    }

    /**
     * Runs the formula for choice. Each case parses its inputs in screen order and stops at the
     * first that fails, so with bad x and bad y only x is marked. A break inside a catch leaves
     * the whole switch, and fields not yet parsed keep their earlier values. Choices 19 and 21 to
     * 26 call helper methods that stop with return in the same way.
     */
    public final void calcSelected(){
        switch (choice){
            case 0: // x + y
                // parseInput signals unreadable text with NumberFormatException or
                // NullPointerException; the exception message becomes the field's error text.
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                // Unboxes both Doubles, adds them, and boxes the sum back into result; x = 2, y =
                // 3 shows 5.
                result = valueX + valueY;
                showResult(result);
                break;
            case 1: // x - y
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                result = valueX - valueY;
                showResult(result);
                break;
            case 2: // x * y
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                result = valueX * valueY;
                showResult(result);
                break;
            case 3: // x / y
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                // Double division by zero would give Infinity instead of throwing, so a zero y is
                // turned into an ArithmeticException by hand to reach the shared error path.
                // Unboxed 0.0 and -0.0 compare equal, so both are caught; x = 6, y = 4 gives 1.5.
                try {
                    if (valueY == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    result = valueX / valueY;
                    showResult(result);
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutY, e.getMessage());
                }
                break;
            case 4: // raiz de x
                try{
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                result = Math.sqrt(valueX);
                showResult(result);
                break;
            case 5: // y * raiz de x
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                // The root is taken before the multiplication; x = 9, y = 2 gives 3 * 2 = 6.
                result = Math.sqrt(valueX) * valueY;
                showResult(result);
                break;
            case 6: // raiz de x / z
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueZ = UnitConverter.parseInput(context, inputZ);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutZ, e.getMessage());
                    break;
                }
                // Only z is tested, since x is under the root rather than in the divisor; x = 16,
                // z = 2 gives 4 / 2 = 2.
                try {
                    if (valueZ == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    result = Math.sqrt(valueX) / valueZ;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutZ, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 7: // y * raiz de x / z
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                try {
                    valueZ = UnitConverter.parseInput(context, inputZ);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutZ, e.getMessage());
                    break;
                }
                try {
                    if (valueZ == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    // Evaluated left to right: x = 16, y = 3, z = 2 gives 4 * 3 = 12, then 12 / 2
                    // = 6.
                    result = Math.sqrt(valueX) * valueY / valueZ;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutZ, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 12: // x^2
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    // x times itself; x = -3 gives 9.
                    result = valueX * valueX;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 13: // x^3
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    // Three factors keep the sign of x; x = -2 gives -8.
                    result = valueX * valueX * valueX;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 14: // x^y
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                // Inputs are bounded only from above: x beyond 1E12 or y beyond 100. When y is
                // over 100 the error goes to y with " (>100)", even if x is also too large;
                // otherwise x gets " (>1E12)". x = 2, y = 150 marks y; x = 2E12, y = 3 marks x.
                try {
                    if (valueX > 1E12 || valueY > 100.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
                    result = Math.pow(valueX, valueY);
                } catch (IllegalArgumentException e) {
                    showError(context, (valueY > 100) ? inputLayoutY : inputLayoutX,
                            ((valueY > 100) ? (e.getMessage() + " (>100)") : (e.getMessage() + " (>1E12)")));
                    break;
                }
                // The bounds still let the power overflow: x = 1E12, y = 100 passes the check but
                // gives about 1E1200, which is Infinity as a double, so it is caught here and
                // reported on x.
                if (result.isInfinite()) {
                    showError(context, inputLayoutX, calculator.getString(R.string.error_unsuited_value));
                    break;
                }
                showResult(result);
                break;
            case 15: // sen
                try{
                    // Parsing and the unit call share one try, so a failure in either marks the
                    // angle field. convertAngle receives the parsed value, the spinner position
                    // and the constant 1 before the value reaches Math.sin.
                    valueAngle = UnitConverter.parseInput(context, inputAngle);
                    valueAngle = UnitConverter.convertAngle(valueAngle,
                            angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutAngle, e.getMessage());
                    break;
                }
                result = Math.sin(valueAngle);
                showResult(result);
                break;
            case 16: // cos
                try{
                    // Same parse-and-convert step as choice 15, feeding Math.cos.
                    valueAngle = UnitConverter.parseInput(context, inputAngle);
                    valueAngle = UnitConverter.convertAngle(valueAngle,
                            angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutAngle, e.getMessage());
                    break;
                }
                result = Math.cos(valueAngle);
                showResult(result);
                break;
            case 17: // tan
                try{
                    // Same parse-and-convert step as choice 15, feeding Math.tan.
                    valueAngle = UnitConverter.parseInput(context, inputAngle);
                    valueAngle = UnitConverter.convertAngle(valueAngle,
                            angleUnitSpinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutAngle, e.getMessage());
                    break;
                }
                result = Math.tan(valueAngle);
                showResult(result);
                break;
            case 18: // arcsen, em graus
                try{
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try{
                    // Values outside -1..1 are rejected before Math.asin, and the radian result is
                    // turned into degrees, so x = 0.5 gives about 30 and x = 1.5 marks x.
                    if (Math.abs(valueX) > 1.0)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_arcsin_90));
                    result = Math.toDegrees(Math.asin(valueX));
                } catch (IllegalArgumentException e){
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 19: // arccos
                // Choice 19 and choices 21 to 26 delegate to helper methods that follow the same
                // parse, check, show steps.
                calcArccos();
                break;
            case 20: // arctan, em graus
                try{
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e){
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                // atan accepts any x, so no domain check is needed; x = 1 gives 45 degrees and
                // very large x approaches 90.
                result = Math.toDegrees(Math.atan(valueX));
                showResult(result);
                break;
            case 21: // 2^x
                calcTwoPowerX();
                break;
            case 22: // e^x
                calcExpX();
                break;
            case 23: // 1 / x
                calcReciprocal();
                break;
            case 24: // log10
                calcLog10();
                break;
            case 25: // ln
                calcNaturalLog();
                break;
            case 26: // log de x na base y
                calcLogBase();
                break;
            case 10: // pi / y
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                try {
                    // pi comes from calculator.getPi(); a zero y is rejected as in choice 3, and y
                    // = 2 gives half of that pi.
                    if (valueY == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    result = calculator.getPi() / valueY;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                showResult(result);
                break;
            case 8: // pi * x
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                // Only x is read, and no input is a divisor, so there is no zero check; x = 2
                // gives twice the calculator's pi.
                result = calculator.getPi() * valueX;
                showResult(result);
                break;
            case 9: // x / pi
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                // The divisor is the calculator's pi, not an input, so no zero check is made here.
                result = valueX / calculator.getPi();
                showResult(result);
                break;
            case 11: // pi * x / y
                try {
                    valueX = UnitConverter.parseInput(context, inputX);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutX, e.getMessage());
                    break;
                }
                try {
                    valueY = UnitConverter.parseInput(context, inputY);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                try {
                    if (valueY == 0.0)
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    // Evaluated as (pi * x) / y after the zero check on y; x = 3, y = 4 gives
                    // three quarters of pi.
                    result = calculator.getPi() * valueX / valueY;
                } catch (ArithmeticException e) {
                    showError(context, inputLayoutY, e.getMessage());
                    break;
                }
                showResult(result);
                break;
        }
    }

    /**
     * Same steps as the arcsine case in calcSelected, with its own error string: reject |x| > 1,
     * then turn Math.acos from radians into degrees. x = 0 gives 90, x = -1 gives 180, x = 1 gives
     * 0.
     */
    public final void calcArccos() {
        try{
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e){
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try{
            if (Math.abs(valueX) > 1.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_arccos_90));
            result = Math.toDegrees(Math.acos(valueX));
        } catch (IllegalArgumentException e){
            showError(context, inputLayoutX, e.getMessage());
            return;
        }
        showResult(result);
    }

    /**
     * Logarithm of x to base y by change of base, log10(x) / log10(y); x = 8, y = 2 gives about 3.
     * Inputs must have x > 0, y > 0 and y not 1, since log10(1) = 0 would be the divisor.
     */
    public final void calcLogBase() {
        try {
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            valueY = UnitConverter.parseInput(context, inputY);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutY, e.getMessage());
            return;
        }

        try {
            if (valueX <= 0.0 || valueY <= 0.0 || valueY == 1.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
            result = Math.log10(valueX) / Math.log10(valueY);
        } catch (IllegalArgumentException e) {
            // Marks x when x is not positive, otherwise y; so x = 8, y = 1 marks y, and x = -1, y
            // = 1 marks x.
            showError(context, (valueX <= 0) ? inputLayoutX : inputLayoutY, e.getMessage());
            return;
        }
        showResult(result);
    }

    /**
     * Natural logarithm of x; zero and negative x are rejected before Math.log. x = 1 gives 0, and
     * x = Math.E gives 1.
     */
    public final void calcNaturalLog() {
        try {
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            if (valueX <= 0.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
            result = Math.log(valueX);
        } catch (IllegalArgumentException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }
        showResult(result);
    }

    /**
     * Base-10 logarithm with the same positivity check as calcNaturalLog; x = 1000 gives 3.
     */
    public final void calcLog10() {
        try {
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            if (valueX <= 0.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
            result = Math.log10(valueX);
        } catch (IllegalArgumentException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }
        showResult(result);
    }

    /**
     * A zero x is turned into an ArithmeticException, since 1.0 / 0.0 would give Infinity instead
     * of throwing. x = 4 gives 0.25, x = -0.5 gives -2.
     */
    public final void calcReciprocal() {
        try {
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            if (valueX == 0.0)
                throw new ArithmeticException(calculator.getString(R.string.error_div_0));
            result = 1.0 / valueX;
        } catch (ArithmeticException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }
        showResult(result);
    }

    /**
     * e raised to x through Math.pow with Math.E; x = 0 gives 1 and x = 1 gives about 2.718.
     */
    public final void calcExpX() {
        try {
            valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            // Only the upper bound of 709 is checked (e^709 ≈ 8.2E307, below Double.MAX_VALUE).
            // Negative x passes and gives results between 0 and 1.
            if (valueX > 709.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
            result = Math.pow(Math.E, valueX);
        } catch (IllegalArgumentException e) {
            // The suffix names the bound that was passed, so the user sees which limit applies.
            showError(context, inputLayoutX, e.getMessage() + " (>709)");
            return;
        }
        showResult(result);
    }

    /**
     * 2 raised to x. Inputs above 1000 are rejected with " (>1000)"; 2^1000 is about 1.07E301,
     * still within double range. Negative x passes, so x = -1 gives 0.5 and x = 10 gives 1024.
     */
    public final void calcTwoPowerX() {
        try {
           valueX = UnitConverter.parseInput(context, inputX);
        } catch (NumberFormatException | NullPointerException e) {
            showError(context, inputLayoutX, e.getMessage());
            return;
        }

        try {
            if (valueX > 1000.0)
                throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
            result = Math.pow(2.0, valueX);
        } catch (IllegalArgumentException e) {
            showError(context, inputLayoutX, e.getMessage() + " (>1000)");
            return;
        }
        showResult(result);
    }

    /**
     * Notified when the equation button's animation ends, before dismiss is called.
     */
    public interface OnCalcAuxChangeListener {
        void onAuxChange();
    }

    /**
     * Called by cancelListener with hasResult, which is true once any calculation in this dialog
     * instance has succeeded.
     */
    public interface OnCalcAuxEndListener {
        void onAuxEnd(boolean hasResult);
    }

    /**
     * Each button's work runs in onAnimationEnd of the adapter passed to ViewEffects.press, not at click time.
     */
    public final View.OnClickListener calcClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            View view;
            AnimatorListenerAdapter adapter;
            // Each branch picks the view to animate and what to do when its press animation ends;
            // ViewEffects.press then runs both.
            switch(v.getId()){
                case R.id.btn_calc:
                    view = calcButton;
                    adapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Same entry point that the Done key reaches through onEditorAction.
                            CalcAuxDialog.this.calcSelected();
                        }
                    };
                    break;
                case R.id.imb_equation:
                    view = equationButton;
                    adapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The change listener is told before dismiss runs.
                            auxChangeListener.onAuxChange();
                            dismiss();
                        }
                    };
                    break;
                case R.id.imb_copy:
                    view = copyButton;
                    adapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Passes the current result field together with answerView; after a
                            // failed attempt result can still hold the previous answer while the
                            // view shows "-", and after a clear it holds 0.0, so deciding what is
                            // copied is left to copyResultIfValid.
                            CalculatorFragment.copyResultIfValid(CalcAuxDialog.this.context,
                                    CalcAuxDialog.this.answerView, CalcAuxDialog.this.result);
                        }
                    };
                    break;
                // Unknown ids return early. Without this, view and adapter would be unassigned at
                // the ViewEffects.press call and the code would not compile.
                default:
                    return;
            }

            ViewEffects.press(view, adapter);
        }
    };

    /**
     * Resets x and result to 0.0 and empties the field; the empty text also runs afterTextChanged,
     * and showResult(null) puts "-" back in the answer. hasResult keeps its value.
     */
    public final View.OnClickListener clearXListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            valueX = 0.0;
            result = valueX;
            inputX.setText("");
            showResult(null);
            clearErrors();
            inputX.requestFocus();
        }
    };

    /**
     * Same steps as clearXListener, for y and its field.
     */
    public final View.OnClickListener clearYListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            valueY = 0.0;
            result = valueY;
            inputY.setText("");
            showResult(null);
            clearErrors();
            inputY.requestFocus();
        }
    };

    /**
     * Same steps as clearXListener, for z and its field.
     */
    public final View.OnClickListener clearZListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            valueZ = 0.0;
            result = valueZ;
            inputZ.setText("");
            showResult(null);
            clearErrors();
            inputZ.requestFocus();
        }
    };

    /**
     * Same steps as clearXListener, for the angle field; the spinner selection is left as it is.
     */
    public final View.OnClickListener clearAngleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            valueAngle = 0.0;
            result = valueAngle;
            inputAngle.setText("");
            showResult(null);
            clearErrors();
            inputAngle.requestFocus();
        }
    };

    /**
     * Returning true consumes the long press, so the copy action in calcClickListener does not
     * also run; the toast only shows the system_copy text.
     */
    public final View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ViewEffects.toast(context, CalcAuxDialog.this.getResources().getString(R.string.system_copy));
            return true;
        }
    };

    /**
     * Reports hasResult to the host before cancelling. It is attached only to the negative button,
     * so closing the dialog by back press or by touching outside does not call onAuxEnd from here.
     */
    public final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            auxEndListener.onAuxEnd(hasResult);
            dialog.cancel();
        }
    };
}
