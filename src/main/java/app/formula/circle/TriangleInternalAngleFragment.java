/*
 * Solves for one of a triangle's three internal angles from the other two. The user picks which
 * angle is unknown and the unit of each input and of the answer. The field mode (0, 1 or 2)
 * selects the unknown angle: configureMode hides that angle's input row and sets the equation
 * image and keyboard actions, and calculate reads only the two visible inputs. Each input is
 * parsed and converted into the unit at spinner position 1, passed to ThirdAngleCalculator, and
 * the result is converted into the answer spinner's unit before showResult writes it. Views are
 * found in onCreateView and wired in onViewCreated; onActivityCreated then builds the calculator
 * and applies the mode, and the host must be a FormulaActivity that implements ItemsCallback.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ThirdAngleCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

public class TriangleInternalAngleFragment extends CalculatorFragment implements View.OnClickListener, TextView.OnEditorActionListener, Spinner.OnItemSelectedListener, TextWatcher, IndexCallback {

    /**
     * Set in onAttach from the host. The equation button hands it the list of selectable angle
     * formulas.
     */
    public ItemsCallback         formulaListener;
    /**
     * The same object as formulaListener. It is cast to FormulaActivity in onActivityCreated and
     * showResult, so the host must be that activity class.
     */
    public Context               hostContext;
    /**
     * Created only in onActivityCreated, so calculate must not run before that callback.
     */
    public ThirdAngleCalculator  calculator;
    public ImageButton           equationButton;
    public ImageButton           copyButton;
    public TextView              unknownLabel;
    public TextView              answerView;
    public TextView              angleLabel1;
    public TextView              angleLabel2;
    public TextView              angleLabel3;
    public LinearLayout          angleLayout1;
    public LinearLayout          angleLayout2;
    public LinearLayout          angleLayout3;
    public TextInputEditText     angleInput1;
    public TextInputEditText     angleInput2;
    public TextInputEditText     angleInput3;
    public TextInputLayout       angleInputLayout1;
    public TextInputLayout       angleInputLayout2;
    public TextInputLayout       angleInputLayout3;
    public Spinner               angleSpinner1;
    public Spinner               angleSpinner2;
    public Spinner               angleSpinner3;
    public Spinner               answerSpinner;
    public SpinnerAdapter    unitsAdapter;
    /**
     * angleValue1 to angleValue3 hold each angle in the common unit (spinner position 1) after
     * conversion. The unknown one receives the calculator's output, and reset sets all of them to
     * zero.
     */
    public Double                angleValue1;
    public Double                angleValue2;
    public Double                angleValue3;
    /**
     * Holds the answer already converted into the answer spinner's unit. The copy button passes it
     * to copyResultIfValid, and reset and afterTextChanged set it back to zero.
     */
    public Double                resultValue;
    public Button                calcButton;
    /**
     * Symbol of the unknown angle. configureMode sets it, and showResult uses it to format the
     * answer text.
     */
    public String symbolText = null;
    /** The mode: index of the angle being calculated. */
    public int mode = 0;

    /**
     * Equation images indexed by mode. imageIds, labelIds and symbolIds must keep the same angle
     * order, because onClick pairs imageIds[i] with labelIds[i] and configureMode uses the mode as
     * the index into all of them.
     */
    public final int[] imageIds =
            {
                    R.drawable.img_f1d_calc_triangle_internal_angle_alpha,
                    R.drawable.img_f1d_calc_triangle_internal_angle_beta,
                    R.drawable.img_f1d_calc_triangle_internal_angle_gamma,
            };

    /** The resource labels collection. */
    public final int[] labelIds =
            {
                    R.string.var_angle_alpha,
                    R.string.var_angle_beta,
                    R.string.var_angle_gamma,

            };

    /**
     * Symbols used as the labels of the input rows and, for the unknown angle, in the formatted
     * answer.
     */
    public final int[] symbolIds =
            {
                    R.string.var_angle_symbol_alpha,
                    R.string.var_angle_symbol_beta,
                    R.string.var_angle_symbol_gama,
            };

    /** The resource units ids. */
    public final int[] unitIds =
            {
                    R.array.units_angle,
                    R.array.units_angle,
                    R.array.units_angle,
            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This cast works only when the host is a FormulaActivity. The title and header image are
        // set here because the toolbar belongs to the activity.
        FormulaActivity activity = (FormulaActivity) hostContext;
        String formulaName = getResources().getString(R.string.geometry_triangle_internal_angle);
        activity.collapsingToolbar.setTitle(formulaName);
        activity.headerImage.setImageResource(R.drawable.img_f1d_triangle_internal_angle_by_angle_alpha);
        // The calculator must exist before reset, configureMode or any listener can reach
        // calculate. reset runs after configureMode so the inputs start empty and focus lands on
        // the first visible row.
        calculator = new ThirdAngleCalculator(hostContext);
        configureMode();
        reset();
    }

    public final void calculate()
    {
        // Each case has the same three steps with different indices: read two inputs, compute the
        // third angle, show it. There is no default branch, so a mode outside 0 to 2 does nothing.
        switch (mode)
        {
            case 0:
                try
                {
                    // The input is parsed, then converted from the unit picked in its spinner into
                    // the unit at position 1. A NumberFormatException or NullPointerException puts
                    // its message on this field's layout and returns, so the second input is never
                    // read.
                    angleValue2 = UnitConverter.parseInput(hostContext, angleInput2);
                    angleValue2 = UnitConverter.convertAngle(angleValue2, angleSpinner2.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout2, inputEx.getMessage());
                    return;
                }
                try
                {
                    angleValue3 = UnitConverter.parseInput(hostContext, angleInput3);
                    angleValue3 = UnitConverter.convertAngle(angleValue3, angleSpinner3.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout3, inputEx.getMessage());
                    return;
                }
                try
                {
                    // The calculator works in the common unit. Only its result is converted into
                    // the unit chosen in the answer spinner.
                    angleValue1 = calculator.getThirdAngle(angleValue2, angleValue3);
                    resultValue = UnitConverter.convertAngle(angleValue1, 1, answerSpinner.getSelectedItemPosition());
                }
                catch (IllegalArgumentException argEx)
                {
                    // The calculator rejected the pair, so the message goes to a zero input first.
                    // For example, with angleValue2 = 0 and angleValue3 = 45, only layout 2 gets
                    // the message; with both non-zero, both layouts get it.
                    if (angleValue2 == 0)
                    {
                        showError(hostContext, angleInputLayout2, argEx.getMessage());

                    } else if (angleValue3 == 0)
                    {
                        showError(hostContext, angleInputLayout3, argEx.getMessage());
                    } else
                    {
                        showError(hostContext, angleInputLayout2, argEx.getMessage());
                        showError(hostContext, angleInputLayout3, argEx.getMessage());
                    }
                    return;
                }
                // On success showResult also clears any errors left from an earlier attempt.
                showResult(resultValue);
                break;
            // Mirrors case 0 with the second angle unknown: it reads inputs 1 and 3 and writes
            // angleValue2.
            case 1:
                try
                {
                    angleValue1 = UnitConverter.parseInput(hostContext, angleInput1);
                    angleValue1 = UnitConverter.convertAngle(angleValue1, angleSpinner1.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout1, inputEx.getMessage());
                    return;
                }
                try
                {
                    angleValue3 = UnitConverter.parseInput(hostContext, angleInput3);
                    angleValue3 = UnitConverter.convertAngle(angleValue3, angleSpinner3.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout3, inputEx.getMessage());
                    return;
                }
                try
                {
                    angleValue2 = calculator.getThirdAngle(angleValue1, angleValue3);
                    resultValue = UnitConverter.convertAngle(angleValue2, 1, answerSpinner.getSelectedItemPosition());
                }
                catch (IllegalArgumentException argEx)
                {
                    if (angleValue1 == 0)
                    {
                        showError(hostContext, angleInputLayout1, argEx.getMessage());

                    } else if (angleValue3 == 0)
                    {
                        showError(hostContext, angleInputLayout3, argEx.getMessage());
                    } else
                    {
                        showError(hostContext, angleInputLayout1, argEx.getMessage());
                        showError(hostContext, angleInputLayout3, argEx.getMessage());
                    }
                    return;
                }
                showResult(resultValue);
                break;

            // Mirrors case 0 with the third angle unknown: it reads inputs 1 and 2 and writes
            // angleValue3.
            case 2:
                try
                {
                    angleValue1 = UnitConverter.parseInput(hostContext, angleInput1);
                    angleValue1 = UnitConverter.convertAngle(angleValue1, angleSpinner1.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout1, inputEx.getMessage());
                    return;
                }
                try
                {
                    angleValue2 = UnitConverter.parseInput(hostContext, angleInput2);
                    angleValue2 = UnitConverter.convertAngle(angleValue2, angleSpinner2.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException inputEx)
                {
                    showError(hostContext, angleInputLayout2, inputEx.getMessage());
                    return;
                }
                try
                {
                    angleValue3 = calculator.getThirdAngle(angleValue1, angleValue2);
                    resultValue = UnitConverter.convertAngle(angleValue3, 1, answerSpinner.getSelectedItemPosition());
                }
                catch (IllegalArgumentException argEx)
                {
                    if (angleValue1 == 0)
                    {
                        showError(hostContext, angleInputLayout1, argEx.getMessage());

                    } else if (angleValue2 == 0)
                    {
                        showError(hostContext, angleInputLayout2, argEx.getMessage());
                    } else
                    {
                        showError(hostContext, angleInputLayout1, argEx.getMessage());
                        showError(hostContext, angleInputLayout2, argEx.getMessage());
                    }
                    return;
                }
                showResult(resultValue);
                break;
        }
    }

    public final void configureMode()
    {
        Resources res = hostContext.getResources();
        // Each case hides the unknown angle's row and gives the hidden input IME_ACTION_NONE. The
        // first visible input gets NEXT and the last visible one gets DONE, so pressing done there
        // reaches calculate through onEditorAction.
        switch (mode)
        {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                symbolText = res.getString(symbolIds[0]);
                unitsAdapter = createUnitAdapter(unitIds[0]);
                angleLayout1.setVisibility(View.GONE);
                angleLayout2.setVisibility(View.VISIBLE);
                angleLayout3.setVisibility(View.VISIBLE);
                angleInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput2.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                symbolText = res.getString(symbolIds[1]);
                unitsAdapter = createUnitAdapter(unitIds[1]);
                angleLayout1.setVisibility(View.VISIBLE);
                angleLayout2.setVisibility(View.GONE);
                angleLayout3.setVisibility(View.VISIBLE);
                angleInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput1.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                symbolText = res.getString(symbolIds[2]);
                unitsAdapter = createUnitAdapter(unitIds[2]);
                angleLayout1.setVisibility(View.VISIBLE);
                angleLayout2.setVisibility(View.VISIBLE);
                angleLayout3.setVisibility(View.GONE);
                angleInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput1.requestFocus();
                break;
        }

        // The adapter for the answer spinner is built inside the switch and applied here, so every
        // mode shares this step.
        answerSpinner.setAdapter(unitsAdapter);
        // A visual spin with no listener, so nothing waits for it to finish.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * The null branch only writes the "-" placeholder and leaves errors in place. That is why
     * showError can call it right after setting an error.
     */
    public final void showResult(Double resultValue)
    {
        if (resultValue != null)
        {
            // The returned text is rendered as HTML. It combines the unknown angle's symbol, the
            // answer spinner's unit and the value.
            String result = saveFormulaResult(symbolText, getSpinnerValue(answerSpinner), resultValue);
            answerView.setText(Html.fromHtml(result));
            // After a successful result the keyboard is hidden, the app bar is collapsed and old
            // input errors are cleared.
            hideKeyboard(hostContext, angleInput3);
            (((FormulaActivity) hostContext)).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without ItemsCallback fails at attach time with a RuntimeException, before any
        // view work runs.
        if (context instanceof ItemsCallback)//check for the listener
        {
            formulaListener = (ItemsCallback) context;
            hostContext = context;
        } else
        {
            throw new RuntimeException(String.valueOf(context.toString()) + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the erase action handled in
        // onOptionsItemSelected would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only looks up views here. Listeners are attached in onViewCreated, and the texts and
        // visibility that depend on the mode are set in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_f1d_triangle_internal_angle, container, false);
        this.equationButton = view.findViewById(R.id.imb_equation);
        this.copyButton = view.findViewById(R.id.imb_copy);
        this.unknownLabel = view.findViewById(R.id.txv_unknown);
        this.answerView = view.findViewById(R.id.txv_answer);
        this.angleLabel1 = view.findViewById(R.id.txv_angle_1);
        this.angleLabel2 = view.findViewById(R.id.txv_angle_2);
        this.angleLabel3 = view.findViewById(R.id.txv_angle_3);
        this.angleLayout1 = view.findViewById(R.id.lnl_angle_1);
        this.angleLayout2 = view.findViewById(R.id.lnl_angle_2);
        this.angleLayout3 = view.findViewById(R.id.lnl_angle_3);
        this.angleInput1 = view.findViewById(R.id.tie_angle_1);
        this.angleInput2 = view.findViewById(R.id.tie_angle_2);
        this.angleInput3 = view.findViewById(R.id.tie_angle_3);
        this.angleInputLayout1 = view.findViewById(R.id.til_angle_1);
        this.angleInputLayout2 = view.findViewById(R.id.til_angle_2);
        this.angleInputLayout3 = view.findViewById(R.id.til_angle_3);
        this.angleSpinner1 = view.findViewById(R.id.spn_angle_1);
        this.angleSpinner2 = view.findViewById(R.id.spn_angle_2);
        this.angleSpinner3 = view.findViewById(R.id.spn_angle_3);
        this.answerSpinner = view.findViewById(R.id.spn_answer);
        this.calcButton = view.findViewById(R.id.btn_calc);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        // Erase clears everything. Other items return false so other handlers can process them.
        if (id == R.id.action_erase)
        {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Each row's label shows the angle symbol and its hint shows the angle name. Each input
        // spinner gets its own adapter over the same units array.
        ViewUtils.setText(getResources(), symbolIds[0], angleLabel1);
        ViewUtils.setText(getResources(), symbolIds[1], angleLabel2);
        ViewUtils.setText(getResources(), symbolIds[2], angleLabel3);

        ViewUtils.setHint(getResources(), labelIds[0], angleInputLayout1);
        ViewUtils.setHint(getResources(), labelIds[1], angleInputLayout2);
        ViewUtils.setHint(getResources(), labelIds[2], angleInputLayout3);

        angleSpinner1.setAdapter(createUnitAdapter(unitIds[0]));
        angleSpinner2.setAdapter(createUnitAdapter(unitIds[1]));
        angleSpinner3.setAdapter(createUnitAdapter(unitIds[2]));

        // This one object is the listener for every click, editor action, text change and spinner
        // selection. onClick dispatches by view id.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        angleInput1.setOnEditorActionListener(this);
        angleInput2.setOnEditorActionListener(this);
        angleInput3.setOnEditorActionListener(this);

        angleInput1.addTextChangedListener(this);
        angleInput2.addTextChangedListener(this);
        angleInput3.addTextChangedListener(this);

        angleSpinner1.setOnItemSelectedListener(this);
        angleSpinner2.setOnItemSelectedListener(this);
        angleSpinner3.setOnItemSelectedListener(this);

        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable)
    {

        // Three cases: empty text resets errors and the answer; text at or past the maximum length
        // flags that field; any other length clears errors.
        if (editable.length() <= 0)
        {

            // The Editable is compared by identity with each input's own Editable to find which
            // field changed.
            if (editable == angleInput1.getEditableText())
                angleInputLayout1.requestFocus();
            else if (editable == angleInput2.getEditableText())
                angleInputLayout2.requestFocus();
            else if (editable == angleInput3.getEditableText())
                angleInputLayout3.requestFocus();

            clearErrors();

            // A shown answer is blanked only if one is displayed. "-" is the placeholder that
            // showResult writes for null.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-"))
            {
                resultValue = 0d;
                showResult(null);
            }
        }
        else if (editable.length() >= getTieMaxLength())
        {
            // Stays null if the Editable matches none of the three inputs, and then no error is
            // set. getErrorMessage(2) supplies the text shown for this case.
            TextInputLayout textInputLayout = null;
            if (editable == angleInput1.getEditableText())
                textInputLayout = angleInputLayout1;
            else if (editable == angleInput2.getEditableText())
                textInputLayout = angleInputLayout2;
            else if (editable == angleInput3.getEditableText())
                textInputLayout = angleInputLayout3;

            if (textInputLayout != null)
                textInputLayout.setError(getErrorMessage(2));

        } else
            clearErrors();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3)
    {
    }

    /**
     * Switching the unknown angle reconfigures the views and wipes all inputs, so values from the
     * previous mode never carry over.
     */
    @Override
    public void onIndexSelected(int index)
    {
        mode = index;
        configureMode();
        reset();
    }

    @Override
    public void onClick(View view)
    {
        View v;
        AnimatorListenerAdapter listener;
        // Each case picks the pressed view and what to run when the press animation ends. An
        // unknown id returns before animating.
        switch (view.getId())
        {
            case R.id.imb_equation:
                v = equationButton;
                listener = new AnimatorListenerAdapter()
                {
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        Resources res = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per mode from imageIds[i] and labelIds[i], so the list
                        // order matches the mode index.
                        for (int i = 0; i < imageIds.length; ++i)
                        {
                            Tag item = new Tag(imageIds[i], res.getString(labelIds[i]));
                            items.add(item);
                        }
                        formulaListener.onItemsChanged(items);
                    }
                };
                break;

            case R.id.imb_copy:
                v = copyButton;
                listener = new AnimatorListenerAdapter()
                {
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // Copies whatever resultValue holds when the animation ends.
                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                };
                break;

            case R.id.btn_calc:
                v = calcButton;
                listener = new AnimatorListenerAdapter()
                {
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            default:
                return;
        }

        ViewEffects.press(v, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only DONE calculates. Returning false for other actions leaves NEXT to the system's
        // default focus handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // A unit change on any spinner recalculates only when isAllButOneFilled accepts the three
        // inputs. Otherwise the answer is blanked.
        EditText editText1 = angleInput2;
        EditText editText2 = angleInput3;
        EditText editText3 = angleInput1;
        if (!isAllButOneFilled(new EditText[]{editText1, editText2, editText3}))
        {
            showResult(null);
            return;
        }
        calculate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3)
    {
    }

    /**
     * Reset input and result fields.
     */
    public final void reset()
    {
        // A single boxed zero is shared by all four value fields.
        Double nr = 0d;
        angleValue1 = nr;
        angleValue2 = nr;
        angleValue3 = nr;
        resultValue = nr;

        // Every spinner goes back to its first unit.
        angleSpinner1.setSelection(0);
        angleSpinner2.setSelection(0);
        angleSpinner3.setSelection(0);
        answerSpinner.setSelection(0);

        // Setting empty text fires afterTextChanged with an empty Editable for each field, which
        // also clears errors and the answer.
        angleInput1.setText("");
        angleInput2.setText("");
        angleInput3.setText("");

        showResult(null);
        clearErrors();

        // Focuses the first visible input. Mode 0 hides input 1, so input 2 gets focus, which
        // matches configureMode.
        if (mode == 0)
            angleInput2.requestFocus();
        else
            angleInput1.requestFocus();
    }

    public final void clearErrors()
    {
        // Clearing the text first and then disabling the error slot removes both the message and
        // the space it reserves.
        angleInputLayout1.setError(null);
        angleInputLayout2.setError(null);
        angleInputLayout3.setError(null);

        angleInputLayout1.setErrorEnabled(false);
        angleInputLayout2.setErrorEnabled(false);
        angleInputLayout3.setErrorEnabled(false);
    }

    /**
     * The error stays visible, because showResult(null) does not clear errors. The keyboard opens
     * on the failing field, and the old answer is replaced by "-".
     */
    public final void showError(Context context, TextInputLayout textInputLayout, String message)
    {
        textInputLayout.setError(message);
        textInputLayout.requestFocus();
        showKeyboard(context, textInputLayout);
        showResult(null);
    }
}
