/*
 * Calculates one unknown of a hollow sphere from the other two values the user types in, each with
 * its own unit. formulaType picks the unknown: volume, outer radius or inner radius.
 * applyTypeLayout hides that row and sets the answer units and focus. calculate parses the visible
 * inputs, converts them to spinner position 3 as a common base unit, solves V = 4π(R³ − r³)/3 for
 * the chosen quantity and converts the result to the answer spinner's unit. The text, editor,
 * spinner and click listeners all lead into calculate, showResult or reset. The host must
 * implement ItemsCallback and be a FormulaActivity, and onActivityCreated builds the calculator
 * before the first layout and reset run.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.ZoneFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * Acts as its own listener for every input, spinner and button, so each callback tells its sources
 * apart by view id or by comparing Editable instances.
 */
public class SphereHollowVolumeFragment extends CalculatorFragment implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,//For On Editor Action
        AdapterView.OnItemSelectedListener, //For Spinner
        TextWatcher { //Text changed

    //Global Scope
    public Context activityContext;
    /**
     * Index 0, 1 or 2 of the unknown: volume, bigger radius or smaller radius. It selects the
     * matching entry in each parallel array below and the branch taken in applyTypeLayout,
     * calculate and reset.
     */
    public int formulaType = 0; //So the listener can set this
    /**
     * Parallel to formulaTitles by index. The equation button's loop runs over this array's length
     * and reads formulaTitles at the same index, so both arrays must stay the same length.
     */
    public final int[] formulaImages = {R.drawable.img_f3d_calc_sphere_hollow_volume_by_radius_v,
                                        R.drawable.img_f3d_calc_sphere_hollow_volume_by_radius_rb,
                                        R.drawable.img_f3d_calc_sphere_hollow_volume_by_radius_rs};
    public ImageButton equationButton, copyButton;

    /**
     * Used for the unknown label, the input hints and the formula list. The symbols below label
     * the rows and supply unitSymbol.
     */
    public final int[] formulaTitles = {R.string.var_volume,
            R.string.var_length_radius_bigger,
            R.string.var_length_radius_smaller};
    public final int[] formulaSymbols = {R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_r_big,
            R.string.var_length_symbol_r_small};
    /**
     * One unit list per quantity. The input spinners get these in fixed order, while the answer
     * spinner is rebuilt from the entry at formulaType.
     */
    public final int[] unitArrays = {R.array.units_volume,
            R.array.units_length, R.array.units_length};
    /**
     * Set from formulaSymbols at formulaType in applyTypeLayout and passed to saveFormulaResult
     * along with the answer.
     */
    public String unitSymbol;  //Symbol shown with the result

    public TextView unknownLabel, answerView, volume1Text, length1Label, length2Label;

    public TextInputEditText volumeInput, length1Input, length2Input;
    public TextInputLayout volumeLayout, length1Layout, length2Layout;
    public LinearLayout volumeRow, length1Row, length2Row;

    public Spinner volumeSpinner, length1Spinner, length2Spinner, answerSpinner;
    /**
     * Adapter for the answer spinner only; it is replaced each time applyTypeLayout runs.
     */
    public SpinnerAdapter unitAdapter; //The units of this fragment
    public Button calcButton;

    public ZoneFormulas calculator;
    /**
     * Boxed so showResult can take null. After calculate, the input values are held in the base
     * unit at spinner position 3, while answerValue is in the answer spinner's unit and is what
     * the copy button hands on.
     */
    public Double volumeValue, length1Value, length2Value, answerValue;
    /**
     * The attached context, checked in onAttach; the equation button gives it the list of formula
     * pictures.
     */
    public ItemsCallback formulaListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for the erase
        // action.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_f3d_sphere_hollow_volume_by_radius, container, false);

        //Image buttons
        equationButton = viewRoot.findViewById(R.id.imb_equation);
        copyButton = viewRoot.findViewById(R.id.imb_copy);
        //Text Views
        unknownLabel = viewRoot.findViewById(R.id.txv_unknown);
        answerView = viewRoot.findViewById(R.id.txv_answer);
        volume1Text = viewRoot.findViewById(R.id.txv_volume_1);
        length1Label = viewRoot.findViewById(R.id.txv_length_1);
        length2Label = viewRoot.findViewById(R.id.txv_length_2);

        volumeRow = viewRoot.findViewById(R.id.lnl_volume_1);
        length1Row = viewRoot.findViewById(R.id.lnl_length_1);
        length2Row = viewRoot.findViewById(R.id.lnl_length_2);

        //Input Views
        volumeInput = viewRoot.findViewById(R.id.tie_volume_1);
        length1Input = viewRoot.findViewById(R.id.tie_length_1);
        length2Input = viewRoot.findViewById(R.id.tie_length_2);
        //Input layouts
        volumeLayout = viewRoot.findViewById(R.id.til_volume_1);
        length1Layout = viewRoot.findViewById(R.id.til_length_1);
        length2Layout = viewRoot.findViewById(R.id.til_length_2);
        //Spinners
        volumeSpinner = viewRoot.findViewById(R.id.spn_volume_1);
        length1Spinner = viewRoot.findViewById(R.id.spn_length_1);
        length2Spinner = viewRoot.findViewById(R.id.spn_length_2);
        answerSpinner = viewRoot.findViewById(R.id.spn_answer);

        //Buttons
        calcButton = viewRoot.findViewById(R.id.btn_calc);

        // Only looks views up here. Labels, adapters and listeners are set in onViewCreated, and
        // the layout that depends on the formula waits for onActivityCreated.
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Register views, etc...
        ViewUtils.setText(getResources(), formulaSymbols[0], volume1Text);
        ViewUtils.setText(getResources(), formulaSymbols[1], length1Label);
        ViewUtils.setText(getResources(), formulaSymbols[2], length2Label);
        ViewUtils.setHint(getResources(), formulaTitles[0], volumeLayout);
        ViewUtils.setHint(getResources(), formulaTitles[1], length1Layout);
        ViewUtils.setHint(getResources(), formulaTitles[2], length2Layout);
        //Set spinners, etc...
        volumeSpinner.setAdapter(createUnitAdapter(unitArrays[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrays[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrays[2]));
        //Set listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // One watcher serves all three inputs, so afterTextChanged finds the field by comparing
        // the Editable it receives with each input's getEditableText.
        volumeInput.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        // The answer spinner gets this listener too, so changing the output unit recalculates or
        // clears the result.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onAttach having stored the context; the cast fails if the host is not a
        // FormulaActivity.
        FormulaActivity activity = (FormulaActivity) activityContext;
        String title = getResources().getString(R.string.geometry_sphere_hollow);
        activity.collapsingToolbar.setTitle(title);
        activity.headerImage.setImageResource(R.drawable.img_f3d_sphere_hollow_volume_by_radius_v);

        //Create calculator
        calculator = new ZoneFormulas(activityContext);
        //Set the layout according to type
        applyTypeLayout();
        //Initial call(resets too)
        reset();

    }//Activity created

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so formulaListener is never cast from an unsuitable host later on.
        if (!(context instanceof ItemsCallback)) throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        //Register listener
        formulaListener = (ItemsCallback) context;
        //Local
        activityContext = context;
    }

    @Override
    public void onIndexSelected(int position) {
        //Set and re-apply layout
        formulaType = position;
        // The layout is applied first so that reset focuses and clears the inputs of the new
        // unknown; any earlier answer and entries are dropped.
        applyTypeLayout();
        //As in calcBtn
        reset();
    }

    @Override
    public void afterTextChanged(Editable s) {
        LinearLayout linearLayout;
        if (s.length() > 0) {
            // At or past the maximum length, the edited field's layout shows error message 2.
            // Shorter non-empty text clears all errors instead.
            if (s.length() >= getTieMaxLength()) {
                TextInputLayout layout = null;
                // Compares by identity. If the Editable belongs to none of the three inputs,
                // layout stays null and no error is set.
                if (s == volumeInput.getEditableText()) layout = volumeLayout;
                else if (s == length1Input.getEditableText()) layout = length1Layout;
                else if (s == length2Input.getEditableText()) layout = length2Layout;
                if (layout != null) layout.setError(getErrorMessage(2));
            } else clearErrors();
        } else {
            //Set focus visible when text empty
            if (s == volumeInput.getEditableText()) {
                linearLayout = volumeLayout;
                linearLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                linearLayout = length1Layout;
                linearLayout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                linearLayout = length2Layout;
                linearLayout.requestFocus();
            }
            // Emptying any input makes the shown answer stale, so a real answer is zeroed and the
            // view returns to "-". A view already empty or showing "-" is left as it is.
            clearErrors();
            //Reset the view
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                //Reset answer if has answer
                answerValue = 0.0;
                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onClick(View target) {
        //Add click animation to button groups
        switch (target.getId()) {
            case R.id.btn_calc:
                // The action runs in onAnimationEnd, after the press animation finishes, not at
                // the moment of the click.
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
                        copyResultIfValid(activityContext, answerView, answerValue);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //Build the list of formula images with their titles
                        Resources resources = activityContext.getResources();
                        ArrayList<Tag> listItems = new ArrayList<>();
                        // Builds one Tag per formula, pairing picture i with title i, so the host
                        // can show all three equations.
                        for (int i = 0; i < formulaImages.length; i++) {
                            listItems.add(new Tag(formulaImages[i], resources.getString(formulaTitles[i])));
                        }
                        formulaListener.onItemsChanged(listItems);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done key calculates. applyTypeLayout gives Done to the last visible input and
        // Next to the one before it; other actions return false and are left to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * A unit change recalculates when all but one input is filled; otherwise the answer resets to
     * "-". This also runs when the answer spinner changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        //On spinner item/unit change listener
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, volumeInput})) calculate();
        else showResult(null);//Reset
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    public final void applyTypeLayout() {
        //Get resources for easier
        Resources r = activityContext.getResources();
        EditText focusedInput = null;
        // In each branch the hidden row is the unknown, the two visible rows hold the known
        // values, and the hidden input gets IME_ACTION_NONE. Any other formulaType changes nothing
        // and focuses nothing.
        switch (formulaType) {
            case 0:
                equationButton.setImageResource(formulaImages[0]);
                unknownLabel.setText(r.getString(formulaTitles[0]));
                unitSymbol = r.getString(formulaSymbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);
                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                //Set action and focus on first visible
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                focusedInput = length1Input;
                break;
            case 1:
                equationButton.setImageResource(formulaImages[1]);
                unknownLabel.setText(r.getString(formulaTitles[1]));
                unitSymbol = r.getString(formulaSymbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                //Set action and focus on first visible
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                focusedInput = volumeInput;
                break;
            case 2:
                equationButton.setImageResource(formulaImages[2]);
                unknownLabel.setText(r.getString(formulaTitles[2]));
                unitSymbol = r.getString(formulaSymbols[2]);//Same
                unitAdapter = createUnitAdapter(unitArrays[2]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                //Set action and focus on first visible
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                focusedInput = volumeInput;
                break;
        }
        //Focus on input of the picked formula
        if (focusedInput != null) focusedInput.requestFocus();
        //Apply unit
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void calculate() {
        String exceptionMessage;
        TextInputLayout layout;
        // Each input is parsed and converted in its own try. A failure sets layout and message,
        // then breaks out of the switch to the single showError call at the end. Every successful
        // path returns before reaching that call.
        switch (formulaType) {
            case 0:
                //Get input values, converted to the base unit
                try {
                    length1Value = UnitConverter.parseInput(activityContext, length1Input);//r_big
                    // Converts from the selected unit position to position 3, the base unit used
                    // for all arithmetic here and the default selection in reset.
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    layout = length1Layout;
                    exceptionMessage = e.getMessage();
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(activityContext, length2Input);//r_small
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e1) {
                    layout = length2Layout;
                    exceptionMessage = e1.getMessage();
                    break;
                }
                try {
                    //Calculate, throw if r_big^3 - r_small^3 is negative
                    double radiusCubeDiff = length1Value * length1Value * length1Value - length2Value * length2Value * length2Value;
                    // If R is smaller than r, the difference is negative, so an error is shown on
                    // the bigger-radius field instead of a negative volume.
                    if (radiusCubeDiff < 0.0) throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                    // Example, if getPi() returns π: R = 2 and r = 1 give 8 − 1 = 7, and V =
                    // 4π·7/3 ≈ 29.32 in the base unit.
                    volumeValue = calculator.getPi() * 4.0 * radiusCubeDiff / 3.0;
                    //Apply answer unit
                    answerValue = UnitConverter.convertVolume(volumeValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e2) {
                    layout = length1Layout;
                    exceptionMessage = e2.getMessage();
                    break;
                }
                //Display and clean input views
                showResult(answerValue);
                return;
            case 1:
                try {
                    volumeValue = UnitConverter.parseInput(activityContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e3) {
                    layout = volumeLayout;
                    exceptionMessage = e3.getMessage();
                    break;
                }
                try {
                    length2Value = UnitConverter.parseInput(activityContext, length2Input);//r_small
                    length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e4) {
                    layout = length2Layout;
                    exceptionMessage = e4.getMessage();
                    break;
                }
                // Inverts the volume formula as R = cbrt(3V/(4π) + r³). With V ≈ 29.32 and r = 1
                // this is cbrt(7 + 1) = 2.
                length1Value = Math.cbrt(3.0 * volumeValue/(4*calculator.getPi()) + length2Value*length2Value*length2Value);//r_big
                //Apply answer unit and display and clean input views
                answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
                showResult(answerValue);
                return;
            case 2:
                try {
                    volumeValue = UnitConverter.parseInput(activityContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e5) {
                    layout = volumeLayout;
                    exceptionMessage = e5.getMessage();
                    break;
                }
                try {
                    length1Value = UnitConverter.parseInput(activityContext, length1Input);//r_big
                    length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e6) {
                    layout = length1Layout;
                    exceptionMessage = e6.getMessage();
                    break;
                }
                try {
                    //Calculate r_small, throw if r_big^3 - V*3/(4pi) is < 0
                    double radiusSSquare  = length1Value*length1Value*length1Value - 3.0 * volumeValue/(4.0*calculator.getPi());
                    // radiusSSquare holds r³ = R³ − 3V/(4π). Below zero, the volume is too large
                    // for the given outer radius, and the error goes on the volume field.
                    if (radiusSSquare < 0) throw new IllegalArgumentException(calculator.getString(R.string.error_sphere_hollow_rs));
                    // With R = 2 and V ≈ 29.32, this gives 8 − 7 = 1, and cbrt returns r = 1.
                    length2Value = Math.cbrt(radiusSSquare);//r_small
                    //Apply answer unit
                    answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e7) {
                    layout = volumeLayout;
                    exceptionMessage = e7.getMessage();
                    break;
                }
                //Display and clean input views
                showResult(answerValue);
                return;
            // Returning here means the code after the switch is reached only through the break
            // paths, each of which sets layout and exceptionMessage first.
            default:
                return;
        }
        showError(activityContext, layout, exceptionMessage);
    }

    public final void showResult(Double result) {
        //Reset result view
        if (result != null) {
            //set answer for calc
            String answerSymbol = getSpinnerValue(answerSpinner);
            // A null result only resets the answer view to "-"; nothing else changes.
            double answer = result;
            String finalAnswer = saveFormulaResult(unitSymbol, answerSymbol, answer);
            // fromHtml is used so that markup in the formatted text is rendered rather than shown
            // literally.
            answerView.setText(Html.fromHtml(finalAnswer));
            //After done with all hide keyboard, collapse toolbar and do final first/empty states
            hideKeyboard(activityContext, length2Input);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            // After a result, the keyboard is hidden using length2Input's window, the app bar
            // collapses, and any leftover input errors are cleared.
            clearErrors();
        } else answerView.setText("-");
    }

    public final void reset() {
        //Set values to default
        Double zero = 0.0;
        // All four fields point to one boxed zero. Double is immutable, so reassigning one field
        // later leaves the others at 0.0.
        volumeValue = zero;
        length1Value = zero;
        length2Value = zero;
        answerValue = zero;
        //Set tool views to default
        volumeSpinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        answerSpinner.setSelection(3);
        //Set the first used input values to default
        volumeInput.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        //Focus on desired text input for current formula
        EditText focusedInput;
        switch (formulaType) {
            case 0:
                focusedInput = length1Input;
                break;
            case 1:
            case 2:
            default:
                focusedInput = volumeInput;
                break;
        }
        focusedInput.requestFocus();
    }

    public final void clearErrors() {
        //Resets input errors
        volumeLayout.setError(null);
        length1Layout.setError(null);
        length2Layout.setError(null);
        // Disabling the error also frees the space the error line took under each field, until
        // setError shows an error again.
        volumeLayout.setErrorEnabled(false);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
    }

    public final void showError(Context context, TextInputLayout layout, String message) {
        // The message comes from the parse or range exception. Focus and the keyboard go to the
        // failing field, and the old answer is replaced by "-".
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    /**
     *** OPTIONS MENU *********************************
     ***************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the right menu
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the erase item is handled here; returning false lets other items reach other
        // handlers.
        switch (menuItem.getItemId()) {
            case R.id.action_erase:
                reset();
                return true;
            default:
                return false;
        }
    }


}
