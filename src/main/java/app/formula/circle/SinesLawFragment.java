/*
 * Runs a law-of-sines calculator screen with four modes: mode 0 solves side a, mode 1 side b, mode
 * 2 angle alpha and mode 3 angle beta, each from the other three values. The active mode hides the
 * row of the unknown value, sets which input ends with a Done action and swaps the answer
 * spinner's unit list between lengths and angles. The calculate method parses the three visible
 * inputs, converts each to a common unit index, calls SineLawSolver, converts the answer to the
 * unit in the answer spinner and passes it to showResult. Input problems are shown on the matching
 * TextInputLayout through showError, which also resets the answer to "-". The host must implement
 * ItemsCallback and is also cast to FormulaActivity, so it has to be both.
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
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.SineLawSolver;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

import java.util.ArrayList;

/**
 * A single instance serves as the listener for clicks, editor actions, spinner selections and text
 * changes, so each callback has to work out for itself which view fired.
 */
public class SinesLawFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Receives the list of equation images and titles when the equation button is pressed; set in
     * onAttach.
     */
    public ItemsCallback listener;
    /**
     * Unit list for the answer spinner, rebuilt on each mode change: length units in modes 0 and
     * 1, angle units in modes 2 and 3.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * The attached host, kept so it can later be cast to FormulaActivity for its toolbar, header
     * image and app bar.
     */
    public Context CONTEXT;
    public SineLawSolver solver;

    public Button calcButton;
    public ImageButton equationButton, copyButton;

    public TextView unknownLabel, answerView, length1Label, length2Label, angle1Label, angle2Label;
    public LinearLayout length1Row, length2Row, angle1Row, angle2Row;

    public TextInputEditText length1Input, length2Input, angle1Input, angle2Input;
    public TextInputLayout length1Layout, length2Layout, angle1Layout, angle2Layout;
    public Spinner length1Spinner, length2Spinner, angle1Spinner, angle2Spinner, answerSpinner;

    /**
     * Working values for calculate; inputs are held in the common units (length index 3, angle
     * index 1), while result and angle_gamma are already converted to the answer spinner's unit
     * for display and copying.
     */
    public Double side_a, side_b, angle_alpha, angle_beta, angle_gamma, result;

    /**
     * Display symbol of the unknown value, passed to saveFormulaResult in showResult.
     */
    public String symbol;

    public int mode = 0; /* this determines which of the four formulas will be solved */

    /**
     * The four arrays below run in parallel and are indexed by mode, so entry i of each describes
     * the unknown solved in mode i.
     */
    public final int[] imageResIds = {
            R.drawable.img_f1d_calc_trigonometry_sines_law_a,
            R.drawable.img_f1d_calc_trigonometry_sines_law_b,
            R.drawable.img_f1d_calc_trigonometry_sines_law_alpha,
            R.drawable.img_f1d_calc_trigonometry_sines_law_beta
    };

    public final int[] titleResIds = {
            R.string.var_length_side_a,
            R.string.var_length_side_b,
            R.string.var_angle_alpha,
            R.string.var_angle_beta
    };

    public final int[] symbolResIds = {
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_angle_symbol_alpha,
            R.string.var_angle_symbol_beta
    };

    /**
     * Length units for the two sides and angle units for the two angles; this order also sets
     * which kind of unit list the answer spinner gets in each mode.
     */
    public final int[] unitArrayResIds = {
            R.array.units_length,
            R.array.units_length,
            R.array.units_angle,
            R.array.units_angle
    };

    @Override
    public void onAttach(Context context) {
        // Stores the host before any view work, because onActivityCreated and the click handlers
        // rely on CONTEXT and listener.
        super.onAttach(context);
        // Rejects any host that cannot take the equation list; the later FormulaActivity casts are
        // not checked here.
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            CONTEXT = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the erase action in menu_formula appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears all inputs and the answer; any other item is left to other
        // handlers by returning false.
        if (item.getItemId() == R.id.action_erase) {
            resetFields();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; labels, adapters and listeners are set in onViewCreated
        // and the mode layout in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_f1d_trigonometry_sines_law, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);

        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        angle1Label = rootView.findViewById(R.id.txv_angle_1);
        angle2Label = rootView.findViewById(R.id.txv_angle_2);

        length1Row = rootView.findViewById(R.id.lnl_length_1);
        length2Row = rootView.findViewById(R.id.lnl_length_2);
        angle1Row = rootView.findViewById(R.id.lnl_angle_1);
        angle2Row = rootView.findViewById(R.id.lnl_angle_2);

        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        angle1Input = rootView.findViewById(R.id.tie_angle_1);
        angle2Input = rootView.findViewById(R.id.tie_angle_2);

        length1Layout = rootView.findViewById(R.id.til_length_1);
        length2Layout = rootView.findViewById(R.id.til_length_2);
        angle1Layout = rootView.findViewById(R.id.til_angle_1);
        angle2Layout = rootView.findViewById(R.id.til_angle_2);

        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        angle1Spinner = rootView.findViewById(R.id.spn_angle_1);
        angle2Spinner = rootView.findViewById(R.id.spn_angle_2);
        answerSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Labels show the short symbols and the input hints show the full titles, using entries 0
        // to 3 of each array for side a, side b, alpha and beta.
        ViewUtils.setText(getResources(), symbolResIds[0], length1Label);
        ViewUtils.setText(getResources(), symbolResIds[1], length2Label);
        ViewUtils.setText(getResources(), symbolResIds[2], angle1Label);
        ViewUtils.setText(getResources(), symbolResIds[3], angle2Label);

        ViewUtils.setHint(getResources(), titleResIds[0], length1Layout);
        ViewUtils.setHint(getResources(), titleResIds[1], length2Layout);
        ViewUtils.setHint(getResources(), titleResIds[2], angle1Layout);
        ViewUtils.setHint(getResources(), titleResIds[3], angle2Layout);

        // Each input spinner gets its own adapter for its kind of unit, while answerSpinner gets
        // its adapter later in updateForMode.
        length1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[0]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrayResIds[1]));
        angle1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[2]));
        angle2Spinner.setAdapter(createUnitAdapter(unitArrayResIds[3]));

        /* Sets the listeners */
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // Only a Done action does work in onEditorAction, and updateForMode decides which input
        // carries that action.
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        angle2Input.setOnEditorActionListener(this);
        angle1Input.setOnEditorActionListener(this);
        // Each edit runs afterTextChanged, which clears errors and blanks a stale answer when a
        // field is emptied.
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        angle2Input.addTextChangedListener(this);
        angle1Input.addTextChangedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        angle2Spinner.setOnItemSelectedListener(this);
        angle1Spinner.setOnItemSelectedListener(this);
        // answerSpinner is included so that picking a new result unit recalculates through
        // onItemSelected.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FormulaActivity) CONTEXT).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_trigonometry_sines_law));
        ((FormulaActivity) CONTEXT).headerImage.setImageResource(R.drawable.img_f1d_trigonometry_sines_law);

        // The solver is created here, so calculate must not be called before this step.
        solver = new SineLawSolver(CONTEXT);

        // updateForMode has to run before resetFields, because it installs the answerSpinner
        // adapter that resetFields then selects an index in.
        updateForMode();
        resetFields();
    }

    /**
     * Called when a formula item of the list is selected.
     *
     * @param position The selected formula item number of a list of formulas.
     */
    @Override
    public void onIndexSelected(int position) {

        // Takes the chosen formula position as the new mode, which must be 0 to 3, since
        // updateForMode and calculate match only those values and would otherwise leave the screen
        // unchanged.
        mode = position;

        updateForMode();
        // Resetting after a mode change drops values and errors that belonged to the old formula
        // and chooses the default answer unit for the new one.
        resetFields();
    }

    /**
     * Handles the click events.
     *
     * @param view The registered View which has been clicked.
     */
    @Override
    public void onClick(View view) {
        // Each action runs only after the press animation ends, so the work takes place in the
        // animator listener and not straight away.
        switch (view.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Copies the fields into final locals before building the list, which
                        // pairs each equation image with its title: four Tag entries in mode
                        // order.
                        final Context _CONTEXT = CONTEXT;
                        final int[] _IMAGE_RES = imageResIds;
                        final int[] _TITLE_RES = titleResIds;

                        final Resources _RESOURCES = _CONTEXT.getResources();

                        ArrayList<Tag> tagsList = new ArrayList<>();

                        Tag tag; // A holder.

                        for (int i = 0; i < _IMAGE_RES.length; i++) {
                            tag = new Tag(_IMAGE_RES[i], _RESOURCES.getString(_TITLE_RES[i]));
                            tagsList.add(tag);
                        }

                        listener.onItemsChanged(tagsList);
                    }
                });
                break;

            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the last displayed result; result is 0.0 after a reset or after
                        // an input is emptied.
                        copyResultIfValid(CONTEXT, answerView, result);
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

    /**
     * <p>Called when an action is being performed.</p>
     *
     * @param v        The view that was clicked.
     * @param actionId Identifier of the action.  This will be either the
     *                 identifier you supplied, or {@link EditorInfo#IME_NULL
     *                 EditorInfo.IME_NULL} if being called due to the enter key
     *                 being pressed.
     * @param event    If triggered by an enter key, this is the event;
     *                 otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action calculates and consumes the event; Next and other actions return
        // false so the system can still move focus.
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
                return false;
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    /**
     * Runs for every spinner, including the answer spinner and the selections made in resetFields,
     * and recalculates only when isAllButOneFilled accepts the four inputs.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!isAllButOneFilled(new EditText[]{length1Input, length2Input, angle1Input, angle2Input}))
            showResult(null);
        else calculate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Uses one watcher for all four inputs, so the changed field is found by comparing the
     * Editable with each input's editable by identity.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field clears every error and, if an answer is showing, sets result to 0.0 and
        // shows "-", so a copy cannot pick up a value that no longer matches the inputs.
        if (s.length() <= 0) {


            if (s == length1Input.getEditableText()) {
                length1Layout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2Layout.requestFocus();
            } else if (s == angle1Input.getEditableText()) {
                angle1Layout.requestFocus();
            } else if (s == angle2Input.getEditableText()) {
                angle2Layout.requestFocus();
            }

            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == length1Input.getEditableText()) {
                length1Layout.setError(getErrorMessage(2));
            } else if (s == length2Input.getEditableText()) {
                length2Layout.setError(getErrorMessage(2));
            } else if (s == angle1Input.getEditableText()) {
                angle1Layout.setError(getErrorMessage(2));
            } else if (s == angle2Input.getEditableText()) {
                angle2Layout.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    /**
     * Restores the start state for the current mode: all working values become 0.0, input units go
     * to index 3 for lengths and 0 for angles, and all inputs are emptied.
     */
    public final void resetFields() {
        side_a = side_b = angle_beta = angle_alpha = angle_gamma = result = 0.0;
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        angle1Spinner.setSelection(0);
        angle2Spinner.setSelection(0);
        // The answer default follows the adapter updateForMode installed: index 0 of the angle
        // list in modes 2 and 3, index 3 of the length list in modes 0 and 1, the same default as
        // the length inputs.
        if (mode == 2 || mode == 3) {
            answerSpinner.setSelection(0);
        } else {
            answerSpinner.setSelection(3);
        }
        // Each setText("") runs afterTextChanged with an empty value, so clearing also removes
        // errors along the way.
        length1Input.setText("");
        length2Input.setText("");
        angle2Input.setText("");
        angle1Input.setText("");
        showResult(null);
        clearErrors();
        // Mode 0 hides the length1 row, so focus goes to length2; every other mode starts at
        // length1.
        if (mode == 0) {
            length2Input.requestFocus();
        } else length1Input.requestFocus();
    }

    /**
     * Turning error display off after clearing the message lets each layout drop the space it
     * reserved for an error line.
     */
    public final void clearErrors() {
        length1Layout.setError(null);
        length2Layout.setError(null);
        angle1Layout.setError(null);
        angle2Layout.setError(null);
        length1Layout.setErrorEnabled(false);
        length2Layout.setErrorEnabled(false);
        angle1Layout.setErrorEnabled(false);
        angle2Layout.setErrorEnabled(false);
    }

    /**
     * Sets up the screen for the current mode; the four cases differ only in the index used and in
     * which row is hidden.
     */
    public final void updateForMode() {
        final Resources res = CONTEXT.getResources();

        switch (mode) {
            case (0):
                equationButton.setImageResource(imageResIds[0]);
                unknownLabel.setText(res.getString(titleResIds[0]));
                symbol = res.getString(symbolResIds[0]);

                // The answer unit list matches the kind of the unknown, for example length units
                // in mode 0 and angle units in mode 2.
                unitAdapter = createUnitAdapter(
                        unitArrayResIds[0]
                );

                // The unknown's own input row is hidden, leaving the three values the formula
                // needs.
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.VISIBLE);

                // The hidden input gets IME_ACTION_NONE and the last visible input gets Done, so
                // onEditorAction calculates from the final field while the others move to the next
                // field.
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length2Input.requestFocus();
                break;

            case (1):
                equationButton.setImageResource(imageResIds[1]);
                unknownLabel.setText(res.getString(titleResIds[1]));
                symbol = res.getString(symbolResIds[1]);

                unitAdapter = createUnitAdapter(
                        unitArrayResIds[1]
                );

                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.VISIBLE);

                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
                break;

            case (2):
                equationButton.setImageResource(imageResIds[2]);
                unknownLabel.setText(res.getString(titleResIds[2]));
                symbol = res.getString(symbolResIds[2]);

                unitAdapter = createUnitAdapter(
                        unitArrayResIds[2]
                );

                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.GONE);
                angle2Row.setVisibility(View.VISIBLE);

                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
                break;

            case (3):
                equationButton.setImageResource(imageResIds[3]);
                unknownLabel.setText(res.getString(titleResIds[3]));
                symbol = res.getString(symbolResIds[3]);

                unitAdapter = createUnitAdapter(
                        unitArrayResIds[3]
                );

                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                angle1Row.setVisibility(View.VISIBLE);
                angle2Row.setVisibility(View.GONE);

                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With angle2 hidden in mode 3, angle1 is the last visible field and takes the
                // Done action.
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                length1Input.requestFocus();
                break;
        }

        // Setting a new adapter resets the answer spinner's choice, which is why resetFields runs
        // after this method to pick the default unit.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value shows "-"; any other value is formatted with the current symbol and the unit
     * chosen in answerSpinner, and rendered as HTML.
     */
    public final void showResult(@Nullable Double toShow) {
        if (toShow != null) {
            String resultText;

            switch (mode) {
                // Angle modes show two lines, the angle found and angle_gamma, its supplement,
                // which has the same sine and so also fits the inputs.
                case 2:
                case 3:
                    resultText = saveFormulaResult(symbol, getSpinnerValue(answerSpinner), toShow) + "<br/>" +
                            saveFormulaResult(symbol, getSpinnerValue(answerSpinner), angle_gamma);
                    break;
                default: resultText = saveFormulaResult(symbol, getSpinnerValue(answerSpinner), toShow);
            }

            answerView.setText(Html.fromHtml(resultText));
            // Once an answer is shown the keyboard is hidden, the app bar collapses and earlier
            // input errors are removed.
            hideKeyboard(CONTEXT, angle1Input);
            ((FormulaActivity) CONTEXT).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

    /**
     * Each case reads and converts its three inputs in order and breaks out of the switch on the
     * first failure, so later fields are not parsed and the answer is not updated.
     */
    public final void calculate() {
        switch (mode) {
            case 0:
                try {
                    // Lengths are converted from the unit chosen in their spinner to unit index 3,
                    // and angles to index 1, before they reach the solver.
                    side_b = UnitConverter.parseInput(CONTEXT, length2Input);
                    side_b = UnitConverter.convertLength(side_b, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length2Layout, e.getMessage());
                    break;
                }

                try {
                    angle_alpha = UnitConverter.parseInput(CONTEXT, angle1Input);
                    angle_alpha = UnitConverter.convertAngle(angle_alpha, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    break;
                }

                try {
                    angle_beta = UnitConverter.parseInput(CONTEXT, angle2Input);
                    angle_beta = UnitConverter.convertAngle(angle_beta, angle2Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }

                try {
                    // The known side goes first, then the angle opposite the unknown side, then
                    // the angle opposite the known side, the same order used in mode 1.
                    side_a = solver.sideFromSines(side_b, angle_alpha, angle_beta);
                    result = UnitConverter.convertLength(side_a, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }
                showResult(result);
                break;

            case 1:
                try {
                    side_a = UnitConverter.parseInput(CONTEXT, length1Input);
                    side_a = UnitConverter.convertLength(side_a, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    break;
                }

                try {
                    angle_alpha = UnitConverter.parseInput(CONTEXT, angle1Input);
                    angle_alpha = UnitConverter.convertAngle(angle_alpha, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    break;
                }

                try {
                    angle_beta = UnitConverter.parseInput(CONTEXT, angle2Input);
                    angle_beta = UnitConverter.convertAngle(angle_beta, angle2Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }

                try {
                    // Same call as mode 0 with the roles swapped: side a is known, beta is
                    // opposite the unknown side b and alpha is opposite side a.
                    side_b = solver.sideFromSines(side_a, angle_beta, angle_alpha);
                    result = UnitConverter.convertLength(side_b, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }
                showResult(result);
                break;

            case 2:
                try {
                    side_a = UnitConverter.parseInput(CONTEXT, length1Input);
                    side_a = UnitConverter.convertLength(side_a, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    break;
                }

                try {
                    side_b = UnitConverter.parseInput(CONTEXT, length2Input);
                    side_b = UnitConverter.convertLength(side_b, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length2Layout, e.getMessage());
                    break;
                }

                try {
                    angle_beta = UnitConverter.parseInput(CONTEXT, angle2Input);
                    angle_beta = UnitConverter.convertAngle(angle_beta, angle2Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }

                try {
                    // The angle is found from beta and the two sides; subtracting from Math.PI
                    // treats unit index 1 as radians, for example an alpha of 0.5236 gives a gamma
                    // of about 2.6180.
                    angle_alpha = solver.arcSineAngle(angle_beta, side_a, side_b);
                    result = UnitConverter.convertAngle(angle_alpha, 1, answerSpinner.getSelectedItemPosition());
                    // angle_gamma is taken from the angle still in index 1 units and only then
                    // converted, since subtracting after conversion would mix units.
                    angle_gamma = Math.PI - angle_alpha;
                    angle_gamma = UnitConverter.convertAngle(angle_gamma, 1, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(CONTEXT, length2Layout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    showError(CONTEXT, length2Layout, e.getMessage());
                    showError(CONTEXT, angle2Layout, e.getMessage());
                    break;
                }
                showResult(result);
                break;

            case 3:
                try {
                    side_a = UnitConverter.parseInput(CONTEXT, length1Input);
                    side_a = UnitConverter.convertLength(side_a, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    break;
                }

                try {
                    side_b = UnitConverter.parseInput(CONTEXT, length2Input);
                    side_b = UnitConverter.convertLength(side_b, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, length2Layout, e.getMessage());
                    break;
                }

                try {
                    angle_alpha = UnitConverter.parseInput(CONTEXT, angle1Input);
                    angle_alpha = UnitConverter.convertAngle(angle_alpha, angle1Spinner.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    break;
                }

                try {
                    // Mirrors mode 2 with alpha known and the sides given in the opposite order,
                    // so the solved angle is beta and gamma is its supplement.
                    angle_beta = solver.arcSineAngle(angle_alpha, side_b, side_a);
                    result = UnitConverter.convertAngle(angle_beta, 1, answerSpinner.getSelectedItemPosition());
                    angle_gamma = Math.PI - angle_beta;
                    angle_gamma = UnitConverter.convertAngle(angle_gamma, 1, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    break;
                } catch (IllegalArgumentException e) {
                    showError(CONTEXT, length1Layout, e.getMessage());
                    showError(CONTEXT, length2Layout, e.getMessage());
                    showError(CONTEXT, angle1Layout, e.getMessage());
                    break;
                }
                showResult(result);
                break;
        }
    }

    /**
     * Flags one field, gives it focus with the keyboard open and sets the answer to "-"; when
     * called several times in a row, the last field flagged keeps the focus.
     */
    public final void showError(Context context, TextInputLayout layout, String error) {
        layout.setError(error);
        layout.requestFocus();
        CalculatorFragment.showKeyboard(context, layout);
        showResult(null);
    }
}
