/*
 * Computes a regular pentagon's area from its apothem, or the apothem from its area, in a
 * calculator fragment hosted by the formula activity. formulaMode picks the direction. updateView
 * swaps the visible input row, equation image, answer label and answer unit list, and resetForm
 * clears the inputs and sets every unit spinner to position 3. calculate parses the visible field,
 * converts it to unit index 3, applies the formula, converts the result into the answer spinner's
 * unit and passes it to showResult. The calculate button, the keyboard Done action and a unit
 * change all lead to calculate; typing only updates errors and clears a stale answer.
 */
package app.formula.triangle;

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
import app.geometry.formulas.ToroidCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

public class PentagonApothemFragment extends CalculatorFragment implements
        IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /* 0:{length},
       1:{area}
    */
    public int formulaMode = 0;

    /**
     * Set only in onAttach, and later cast to FormulaActivity for the toolbar, header image and
     * app bar, so the host must be that activity as well as an ItemsCallback.
     */
    public Context activityContext;
    /**
     * Holds the answer spinner's adapter built by updateView: area units in mode 0, length units
     * in mode 1.
     */
    public SpinnerAdapter unitsAdapter;
    public ItemsCallback formulaChoiceListener;
    public ToroidCalc calculator;

    //Defining variables
    public Double areaValue, apothemValue, answerValue;
    /**
     * Symbol shown beside the answer: the area symbol in mode 0 and the apothem symbol in mode 1,
     * set by updateView.
     */
    public String answerSymbol;

    //Defining UI components
    public TextView txvUnknown;
    public TextView txvAnswer;
    public TextView txvArea;
    public TextView txvLength;
    public LinearLayout lnlArea;
    public LinearLayout lnlLength;
    public TextInputEditText tieArea;
    public TextInputEditText tieLength;
    public TextInputLayout tilArea;
    public TextInputLayout tilLength;
    public Spinner spnArea;
    public Spinner spnLength;
    public Spinner spnAnswer;
    public Button btnCalculate;
    public ImageButton btnEquation;
    public ImageButton btnCopy;

    /**
     * Index 0 of these four arrays belongs to area and index 1 to the apothem. onViewCreated uses
     * them by input row, while updateView and the equation chooser use them by formulaMode, whose
     * unknown for mode 0 is area and for mode 1 is the apothem.
     */
    public final int[] imageIds = {
            R.drawable.img_f2d_calc_pentagon_inscribed_area_by_apothem_a,
            R.drawable.img_f2d_calc_pentagon_inscribed_area_by_apothem_ap
    };

    public final int[] labelIds = {
            R.string.var_area,
            R.string.var_length_apothem
    };

    public final int[] symbolIds = {
            R.string.var_area_symbol_a_big,
            R.string.var_length_symbol_a_small
    };

    public final int[] unitArrayIds = {
            R.array.units_area,
            R.array.units_length
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //Enabling options menu
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            this.formulaChoiceListener = (ItemsCallback) context;
            this.activityContext = context;
        } else {
            // Fails at attach time rather than later, because the equation chooser sends its items
            // through formulaChoiceListener.
            throw new RuntimeException(context.getClass().getName() + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getResources().getString(R.string.geometry_pentagon_regular);
        ((FormulaActivity) activityContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) activityContext).headerImage.setImageResource(R.drawable.img_f2d_pentagon_inscribed_area_by_apothem_a);

        // updateView and resetForm need the views from onCreateView and the adapters from
        // onViewCreated, which have already run by this point. updateView must come first so that
        // spnAnswer has an adapter when resetForm selects position 3 in it.
        calculator = new ToroidCalc(activityContext);

        updateView();
        resetForm();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_f2d_pentagon_inscribed_area_by_apothem, container, false);

        btnEquation = rootView.findViewById(R.id.imb_equation);
        btnCopy = rootView.findViewById(R.id.imb_copy);
        txvUnknown = rootView.findViewById(R.id.txv_unknown);
        txvAnswer = rootView.findViewById(R.id.txv_answer);

        txvArea = rootView.findViewById(R.id.txv_area_1);
        txvLength = rootView.findViewById(R.id.txv_length_1);

        lnlArea = rootView.findViewById(R.id.lnl_area_1);
        lnlLength = rootView.findViewById(R.id.lnl_length_1);

        tieArea = rootView.findViewById(R.id.tie_area_1);
        tieLength = rootView.findViewById(R.id.tie_length_1);

        tilArea = rootView.findViewById(R.id.til_area_1);
        tilLength = rootView.findViewById(R.id.til_length_1);

        spnArea = rootView.findViewById(R.id.spn_area_1);
        spnLength = rootView.findViewById(R.id.spn_length_1);

        spnAnswer = rootView.findViewById(R.id.spn_answer);
        btnCalculate = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Labels each input row by index: row 0 is area and row 1 is the apothem length, whichever
        // mode is active.
        ViewUtils.setText(getResources(), symbolIds[0], txvArea);
        ViewUtils.setText(getResources(), symbolIds[1], txvLength);

        ViewUtils.setHint(getResources(), labelIds[0], tilArea);
        ViewUtils.setHint(getResources(), labelIds[1], tilLength);

        spnArea.setAdapter(createUnitAdapter(unitArrayIds[0]));
        spnLength.setAdapter(createUnitAdapter(unitArrayIds[1]));

        btnEquation.setOnClickListener(this);
        btnCopy.setOnClickListener(this);

        tieArea.setOnEditorActionListener(this);
        tieLength.setOnEditorActionListener(this);

        tieArea.addTextChangedListener(this);
        tieLength.addTextChangedListener(this);

        // All three spinners share onItemSelected, so changing any unit re-runs the calculation
        // when the inputs allow it.
        spnArea.setOnItemSelectedListener(this);
        spnLength.setOnItemSelectedListener(this);
        spnAnswer.setOnItemSelectedListener(this);

        btnCalculate.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_erase: //Clear view
                resetForm();
                return true;
        }
        return false;
    }

    /**
     * Switching formula clears both fields and resets units. An index other than 0 or 1 matches no
     * case, so updateView keeps the previous answer adapter and calculate does nothing.
     */
    @Override
    public void onIndexSelected(final int index) {
        formulaMode = index;
        updateView();
        resetForm();
    }

    //-----------------------------------------
    //Calculation Methods---------------------------------
    /*
            Available Calculations:
                0:{length},
                1:{area}
     */

    public final void calculate() {
        // Each case stores the raw parsed value first and then overwrites it with the value
        // converted from the chosen unit to unit index 3. Both formulas work in that common unit.
        // On a parse failure the error is shown on the field, the answer becomes "-" and break
        // leaves the switch without computing.
        switch (formulaMode) {

            //Calculate based on length
            case 0:
                //Reading from input fields
                try {
                    this.apothemValue = UnitConverter.convertLength(apothemValue = UnitConverter.parseInput(activityContext, tieLength), spnLength.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    tilLength.setError(e.getMessage());
                    tilLength.requestFocus();
                    showKeyboard(activityContext, tilLength);
                    showResult(null);

                    //exits the method
                    break;
                }
                // Regular pentagon: A = 5 * ap^2 * tan(36 deg)
                this.areaValue = Math.tan(Math.toRadians(36.0)) * (5.0 * apothemValue * apothemValue);
                // Example: an apothem of 2 gives 5 * 4 = 20, and tan 36° ≈ 0.7265, so the area ≈
                // 14.53 in unit index 3 before conversion to the answer unit.
                showResult(answerValue = UnitConverter.convertArea(areaValue, 3, spnAnswer.getSelectedItemPosition()));
                break;

            //Calculate based on area
            case 1:
                try {
                    this.areaValue = UnitConverter.convertArea(areaValue = UnitConverter.parseInput(activityContext, tieArea), spnArea.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    tilArea.setError(e.getMessage());
                    tilArea.requestFocus();
                    showKeyboard(activityContext, tilArea);
                    showResult(null);
                    //exits the method
                    break;
                }
                // Regular pentagon: ap = sqrt(A / (5 * tan(36 deg)))
                this.apothemValue = Math.sqrt(areaValue / (Math.tan(Math.toRadians(36.0)) * 5.0));
                // Inverse of mode 0. An area of 14.53 divided by 5 * 0.7265 ≈ 3.633 gives 4.0,
                // whose square root is 2. A negative area gives NaN here.
                showResult(answerValue = UnitConverter.convertLength(apothemValue, 3, spnAnswer.getSelectedItemPosition()));
                break;
        }
    }

    /*
        This method gets index to get the corresponding image/formula to unknownValue for that specific index
      */
    public final void updateView() {
        // Mode 0 hides the area row and shows the length row; mode 1 does the reverse. Only the
        // visible field gets IME_ACTION_DONE, so onEditorAction calculates from the visible field
        // only.
        Resources res = activityContext.getResources();
        switch (formulaMode) {
            case 0: //Length
                btnEquation.setImageResource(imageIds[0]);
                txvUnknown.setText(res.getString(labelIds[0]));
                answerSymbol = res.getString(symbolIds[0]);

                unitsAdapter = createUnitAdapter(unitArrayIds[0]);

                //Defining input row visibility
                lnlArea.setVisibility(View.GONE);
                lnlLength.setVisibility(View.VISIBLE);
                tieArea.setImeOptions(EditorInfo.IME_ACTION_NONE);
                tieLength.setImeOptions(EditorInfo.IME_ACTION_DONE);

                tieLength.requestFocus();
                break;

            case 1: //Area
                btnEquation.setImageResource(imageIds[1]);
                txvUnknown.setText(res.getString(labelIds[1]));
                answerSymbol = res.getString(symbolIds[1]);

                unitsAdapter = createUnitAdapter(unitArrayIds[1]);

                //Defining input row visibility
                lnlArea.setVisibility(View.VISIBLE);
                lnlLength.setVisibility(View.GONE);
                tieArea.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tieLength.setImeOptions(EditorInfo.IME_ACTION_NONE);

                tieArea.requestFocus();
                break;
        }
        // Replacing the adapter discards the old unit list, because the answer unit kind (area or
        // length) changes with the mode.
        spnAnswer.setAdapter(unitsAdapter);

        // Spins the equation button so the swapped image is noticeable.
        ViewEffects.spin(btnEquation, null);
    }

    //Display the value to view value
    public final void showResult(final Double answer) {

        // A null answer only sets "-" and leaves errors and the keyboard alone. A real answer is
        // saved and formatted through saveFormulaResult with the answer spinner's unit, then the
        // keyboard is hidden, the app bar is collapsed and field errors are cleared.
        if (answer != null) {
            txvAnswer.setText(Html.fromHtml(
                    saveFormulaResult(
                            answerSymbol,
                            getSpinnerValue(spnAnswer),
                            answer.doubleValue())));
            hideKeyboard(activityContext, tieLength);
            ((FormulaActivity) activityContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            txvAnswer.setText("-");
        }
    }

    /*
    This method resets all form fields
     */
    public final void resetForm() {
        // answerValue goes back to 0.0 so that the copy action no longer sees the previous result.
        areaValue = apothemValue = answerValue = 0.0;

        // Position 3 is chosen in every spinner to match unit index 3, the common unit that
        // calculate converts through.
        spnArea.setSelection(3);
        spnLength.setSelection(3);
        spnAnswer.setSelection(3);

        tieArea.setText("");
        tieLength.setText("");

        showResult(null);
        clearErrors();

        // Focus follows the mode, the same way updateView does: length field for mode 0, area
        // field for mode 1.
        if (formulaMode == 0) {
            tieLength.requestFocus();
        } else {
            tieArea.requestFocus();
        }
    }

    public final void clearErrors() {
        tilArea.setError(null);
        tilLength.setError(null);

        // Turning error display off collapses the space that TextInputLayout reserves for the
        // message. Setting the error to null alone would keep that space.
        tilArea.setErrorEnabled(false);
        tilLength.setErrorEnabled(false);
    }


    /*
            Procedural implementation
     */
    @Override
    public void onClick(final View view) {
        // Each action runs only in onAnimationEnd, after the press animation has finished, so the
        // calculation or copy happens once the button feedback completes.
        switch (view.getId()) {
            case R.id.btn_calc:
                ViewEffects.press(btnCalculate, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                });
                break;

            case R.id.imb_equation:
                ViewEffects.press(btnEquation, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);

                        final Context context = activityContext;
                        // Builds one Tag per formula, pairing each equation image with its
                        // unknown's label. The list position therefore matches the formulaMode
                        // index for that formula.
                        final int[] imageIds = PentagonApothemFragment.this.imageIds;
                        final int[] labelIds = PentagonApothemFragment.this.labelIds;
                        final Resources res = context.getResources();

                        final ArrayList<Tag> formulaItems = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            formulaItems.add(new Tag(
                                    imageIds[i],
                                    res.getString(labelIds[i]))
                            );
                        }

                        formulaChoiceListener.onItemsChanged(formulaItems);
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(btnCopy, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes answerValue rather than the displayed text. It is 0.0 after a
                        // reset or a cleared field, which lets the helper decide whether anything
                        // is worth copying.
                        copyResultIfValid(activityContext, txvAnswer, answerValue);
                    }
                });
                break;

        }
    }

    //On keybord 'Done'
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only Done triggers a calculation; any other action returns false so the default handling
        // still applies.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    //on spinner unit selected
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Both fields are passed because the hidden one is always emptied by resetForm on a mode
        // switch. The helper's check therefore depends on the visible field alone, and otherwise
        // the answer is reset to "-".
        if (isAllButOneFilled(new EditText[]{tieLength, tieArea})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        //ignore
    }

    /*
        On field input changed procedural-----------------------------------------------------
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        //ignore
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        //ignore
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Fields are told apart by comparing the Editable instance, since one watcher serves both
        // inputs.
        if (editable.length() > 0) {
            /*
                If the input has reached the limit of the field, an error
                message is shown on that field
             */
            if (editable.length() >= getTieMaxLength()) {

                if (editable == tieArea.getEditableText()) { //Area
                    tilArea.setError(getErrorMessage(2));

                } else if (editable == tieLength.getEditableText()) { //Length
                    tilLength.setError(getErrorMessage(2));
                }

            } else {
                clearErrors();
            }

        } else { //Length is equals to 0

            if (editable == tieArea.getEditableText()) { //Area
                tilArea.requestFocus();

            } else if (editable == tieLength.getEditableText()) { //Length
                tilLength.requestFocus();
            }

            clearErrors();

            // Runs only when an answer is actually shown. Clearing a field then drops the stored
            // result to 0.0 and shows "-", so a stale result cannot be copied.
            if (!ViewUtils.isEmpty(txvAnswer) && !txvAnswer.getText().equals("-")) {
                answerValue = 0.0;

                showResult(null);
            }
        }
    }

}
