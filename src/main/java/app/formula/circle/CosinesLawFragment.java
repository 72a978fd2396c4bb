/*
 * Android fragment that solves the law of cosines in two modes: mode 0 finds side a from sides b,
 * c and the angle between them, and mode 1 finds that angle from all three sides. The lifecycle
 * callbacks look up the views and attach this fragment as the listener for the buttons, text
 * fields and unit spinners, then updateUi and reset prepare the layout for the current mode. A
 * calculation starts from the calculate button, the keyboard's Done key or any spinner change.
 * calculate reads the visible inputs, converts them to common units and computes the unknown, then
 * passes it to showResult or sends a message to showInputError. The mode field is shared by
 * calculate, updateUi, reset and onIndexSelected; it picks which fields show and which branch
 * runs, and onIndexSelected changes it and redraws.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.CosineLawCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Calculator used to solve Cosines Law for triangles.
 */

public class CosinesLawFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    //region FIELDS

    // Calculator
    public int mode = 0;
    /**
     * These boxed values are null until reset sets them to 0. calculate stores its inputs here
     * after unit conversion, with lengths in the unit at spinner index 3 and the angle in unit
     * index 1. result holds the unknown converted to the answer spinner's unit, and the copy
     * button reads it.
     */
    public Double sideA, sideB, sideC, angle, result;
    /**
     * Symbol shown in front of the formatted answer; updateUi sets it from symbolIds for the
     * current mode.
     */
    public String unknownSymbol;
    public CosineLawCalculator calculator;

    /**
     * The four arrays below are indexed by mode: entry 0 belongs to solving side a and entry 1 to
     * solving angle alpha. A new mode needs an entry in the same position of each array, plus a
     * case in the switches of calculate and updateUi.
     */
    public final int[] formulaImages = {
            R.drawable.img_f1d_calc_trigonometry_cosines_law_a,
            R.drawable.img_f1d_calc_trigonometry_cosines_law_alpha
    };
    public final int[] unknownNameIds = {
            R.string.var_length_side_a,
            R.string.var_angle_alpha
    };
    public final int[] symbolIds = {
            R.string.var_length_symbol_a_small,
            R.string.var_angle_symbol_alpha
    };
    /**
     * Unit lists for the answer spinner; the length list also feeds the side inputs, and the angle
     * list feeds the angle input.
     */
    public final int[] unitArrayIds = {
            R.array.units_length,
            R.array.units_angle
    };

    // UI Elements
    public Context hostContext;
    public ImageButton equationButton, copyButton;
    /**
     * Host activity, saved in onAttach; it receives the list of formulas when the equation button
     * is pressed.
     */
    public ItemsCallback formulaListener;
    public TextView unknownLabel, answerView, length1View, length2View, length3View, angle1View;
    public LinearLayout length1Layout, length2Layout, length3Layout, angle1Layout;
    public TextInputEditText length1Input, length2Input, length3Input, angle1Input;
    public TextInputLayout length1InputLayout, length2InputLayout, length3InputLayout, angle1InputLayout;
    public Spinner length1Unit, length2Unit, length3Unit, angle1Unit, answerUnit;
    public Button calcButton;
    public SpinnerAdapter unitAdapter;

    //endregion

    //region FRAGMENT METHODS

    @Override  //Create callback to this context.
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement ItemsCallback, because the
        // equation button later calls it with no null check. onActivityCreated and showResult also
        // cast this same context to FormulaActivity, so the host must be that activity as well.
        if (!(context instanceof ItemsCallback)) throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
        formulaListener = (ItemsCallback) context;
        hostContext = context;
    }

    @Override //Inflate view and map UI elements.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are only looked up here. Text, adapters and listeners are assigned in
        // onViewCreated, and the mode-dependent layout is set in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_f1d_trigonometry_cosines_law, container, false);

        //Get a reference of all elements in this fragment by finding their views.
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        length1View = rootView.findViewById(R.id.txv_length_1);
        length2View = rootView.findViewById(R.id.txv_length_2);
        length3View = rootView.findViewById(R.id.txv_length_3);
        angle1View = rootView.findViewById(R.id.txv_angle_1);
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        length3Layout = rootView.findViewById(R.id.lnl_length_3);
        angle1Layout = rootView.findViewById(R.id.lnl_angle_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        length3Input = rootView.findViewById(R.id.tie_length_3);
        angle1Input = rootView.findViewById(R.id.tie_angle_1);
        length1InputLayout = rootView.findViewById(R.id.til_length_1);
        length2InputLayout = rootView.findViewById(R.id.til_length_2);
        length3InputLayout = rootView.findViewById(R.id.til_length_3);
        angle1InputLayout = rootView.findViewById(R.id.til_angle_1);
        length1Unit = rootView.findViewById(R.id.spn_length_1);
        length2Unit = rootView.findViewById(R.id.spn_length_2);
        length3Unit = rootView.findViewById(R.id.spn_length_3);
        angle1Unit = rootView.findViewById(R.id.spn_angle_1);
        answerUnit = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override  //Perform the final initialization once the parent activity is fully created and return.
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the listeners are already attached when reset clears the
        // inputs and changes the spinner selections.
        super.onActivityCreated(savedInstanceState);

        //Set formula title and image.
        String title = getResources().getString(R.string.geometry_trigonometry_cosines_law);

        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_trigonometry_cosines_law);

        //Initialize calculator
        calculator = new CosineLawCalculator(hostContext);

        // updateUi must come before reset: updateUi installs the answer spinner's adapter for the
        // current mode, and reset then selects a position in it (index 0 for angles, 3 for
        // lengths).
        updateUi();
        reset();
    }

    @Override  //Assign resources to the UI
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The side a and angle labels come from the mode arrays, so they match the symbols used in
        // the answer; Html.fromHtml renders any markup in the string resources.
        length1View.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
        length2View.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_b_small)));
        length3View.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_c_small)));
        angle1View.setText(Html.fromHtml(getResources().getString(symbolIds[1])));
        length1InputLayout.setHint(Html.fromHtml(getResources().getString(unknownNameIds[0])));
        length2InputLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_side_b)));
        length3InputLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_side_c)));
        angle1InputLayout.setHint(Html.fromHtml(getResources().getString(unknownNameIds[1])));

        // Each input spinner gets its own adapter. The answer spinner's adapter is left to
        // updateUi, because its unit list changes with the mode.
        length1Unit.setAdapter(createUnitAdapter(unitArrayIds[0]));
        length2Unit.setAdapter(createUnitAdapter(R.array.units_length));
        length3Unit.setAdapter(createUnitAdapter(R.array.units_length));
        angle1Unit.setAdapter(createUnitAdapter(unitArrayIds[1]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        angle1Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        angle1Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        // The answer spinner also reports to onItemSelected, so changing the answer unit runs the
        // whole calculation again rather than converting the shown value.
        length1Unit.setOnItemSelectedListener(this);
        length2Unit.setOnItemSelectedListener(this);
        angle1Unit.setOnItemSelectedListener(this);
        length3Unit.setOnItemSelectedListener(this);
        answerUnit.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);  //Allow to inflate it's own custom Options Menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override  //Delete all inputs and result when user selects erase from the options menu.
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for any other item lets the host handle it.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    //endregion

    //region CALCULATION METHODS

    //Check the mode and calculate the unknown using the corresponding method.
    public final void calculate() {
        // Only modes 0 and 1 have a branch; any other value leaves the fields and the answer
        // untouched. In both branches an input error breaks out of the switch, so only the first
        // bad field is marked and showResult is skipped.
        switch (mode) {

            case 0:  //Solve for side 'a'

                try {
                    // Each length is parsed and converted from its spinner's unit into the unit at
                    // index 3, so b and c share one unit before they are combined. A
                    // NumberFormatException or NullPointerException from this step puts its
                    // message on that field.
                    sideB = UnitConverter.convertLength(UnitConverter.parseInput(hostContext, length2Input), length2Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, length2InputLayout, nfe.getMessage());
                    break;
                }
                try {
                    sideC = UnitConverter.convertLength(UnitConverter.parseInput(hostContext, length3Input), length3Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, length3InputLayout, nfe.getMessage());
                    break;
                }
                try {
                    // The angle is converted into unit index 1, which the checks below compare
                    // against Math.PI and pass to Math.cos.
                    angle = UnitConverter.convertAngle(UnitConverter.parseInput(hostContext, angle1Input), angle1Unit.getSelectedItemPosition(), 1);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, angle1InputLayout, nfe.getMessage());
                    break;
                }

                try {
                    //sqrt(b^2 + c^2 - 2bc cos A)
                    double b = sideB;
                    double c = sideC;
                    double alpha = angle;
                    // Angles above pi (180 degrees) are rejected; exactly pi passes and gives a =
                    // b + c.
                    if (alpha > Math.PI) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_180));
                    }
                    // Example: b = 3, c = 4 and alpha = pi/2 give cos 0, so squared = 16 + 9 - 0 =
                    // 25 and a = 5. With alpha = pi/3, cos is 0.5, so squared = 25 - 0.5 * 24 = 13
                    // and a is about 3.606.
                    double squared = c * c + b * b - Math.cos(alpha) * (b * 2.0 * c);
                    // Guards Math.sqrt, which would return NaN for a negative argument.
                    if (squared < 0.0) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_unsuited_value));
                    }
                    sideA = Math.sqrt(squared);

                    //Convert sideA, which is in the base length unit, to the unit the user selected.
                    result = UnitConverter.convertLength(sideA, 3, answerUnit.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    // Both messages thrown above appear on the angle field, and so does any
                    // IllegalArgumentException from the result conversion.
                    showInputError(hostContext, angle1InputLayout, iae.getMessage());
                    break;
                }
                // result, not sideA, is shown, so the answer is in the answer spinner's unit.
                showResult(result);

                break;

            case 1:  //Solve for angle 'A'

                try {
                    // All three sides are converted into the same length unit (index 3) before the
                    // angle is computed, so inputs in mixed units still give a consistent angle.
                    sideA = UnitConverter.convertLength(UnitConverter.parseInput(hostContext, length1Input), length1Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, length1InputLayout, nfe.getMessage());
                    break;
                }
                try {
                    sideB = UnitConverter.convertLength(UnitConverter.parseInput(hostContext, length2Input), length2Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, length2InputLayout, nfe.getMessage());
                    break;
                }
                try {
                    sideC = UnitConverter.convertLength(UnitConverter.parseInput(hostContext, length3Input), length3Unit.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showInputError(hostContext, length3InputLayout, nfe.getMessage());
                    break;
                }

                try {
                    // The exception type decides where the error shows: an ArithmeticException
                    // marks one side, and an IllegalArgumentException marks all three.
                    angle = calculator.getAngleFromThreeSides(sideA, sideB, sideC);

                    //Convert angle, which is base radians, to the unit the user selected.
                    result = UnitConverter.convertAngle(angle, 1, answerUnit.getSelectedItemPosition());
                } catch (ArithmeticException ae) {
                    // sideB is unboxed and compared with 0: a zero b marks the b field, and any
                    // other value marks the c field.
                    TextInputLayout invalidInput = (sideB == 0) ? length2InputLayout : length3InputLayout;
                    showInputError(hostContext, invalidInput, ae.getMessage());
                    break;
                } catch (IllegalArgumentException iae) {
                    // The same message goes on all three side fields. showInputError requests
                    // focus for each in turn, so the c field is the last to request it.
                    showInputError(hostContext, length1InputLayout, iae.getMessage());
                    showInputError(hostContext, length2InputLayout, iae.getMessage());
                    showInputError(hostContext, length3InputLayout, iae.getMessage());
                    break;
                }
                showResult(result);
                break;
        }
    }

    //endregion

    //region UI METHODS

    //Show and hide input fields according to user selection. Also update the equation's
    //image, local variables and labels and change the units shown to the user.
    public final void updateUi() {
        Resources resources = hostContext.getResources();

        switch (mode) {

            case (0):  // Solve for side 'a'

                // The equation image, unknown label, answer symbol and answer unit list all come
                // from index 0 of the mode arrays.
                equationButton.setImageResource(formulaImages[0]);
                unknownLabel.setText(resources.getString(unknownNameIds[0]));
                unknownSymbol = resources.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);

                //Show or hide input layouts:
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                length3Layout.setVisibility(View.VISIBLE);
                angle1Layout.setVisibility(View.VISIBLE);

                //Indicate available keys on keyboards:
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // The IME actions chain Next through the visible fields and end with Done on the
                // last one, which onEditorAction turns into a calculation; the hidden field gets
                // no action.
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.requestFocus();  //Focus on first field

                break;

            case (1):  // Solve for angle 'A'

                equationButton.setImageResource(formulaImages[1]);
                unknownLabel.setText(resources.getString(unknownNameIds[1]));
                unknownSymbol = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);

                //Show or hide input layouts:
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                length3Layout.setVisibility(View.VISIBLE);
                angle1Layout.setVisibility(View.GONE);

                //Indicate available keys on keyboards:
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // In this mode the last visible field is side c, so it carries Done.
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.requestFocus();  //Focus on first field

                break;
        }


        // The new adapter replaces the old list, so the earlier answer-unit selection does not
        // carry over. reset runs after updateUi in both callers and selects the default position.
        answerUnit.setAdapter(unitAdapter);

        // ViewEffects.spin gets the equation button and no animation listener, so nothing waits
        // for the spin to finish.
        ViewEffects.spin(equationButton, null);
    }

    //Display the value of the unknown in the result field, and hide keyboard.
    public final void showResult(Double result) {
        // A null result shows a dash instead; showInputError, reset and incomplete input all clear
        // the answer this way.
        if (result != null) {

            //Get the current symbol selected by the spinner.
            String currentUnit = getSpinnerValue(answerUnit);

            //Format the returned answer to the format stipulated by the app.
            String formattedAnswer = saveFormulaResult(unknownSymbol, currentUnit, result);

            //Show the answer and hide the keyboard.
            answerView.setText(Html.fromHtml(formattedAnswer));
            // length3Input is passed here because it is visible in both modes.
            hideKeyboard(hostContext, length3Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            // Errors are cleared only after a successful result, so an earlier field error
            // disappears once the inputs work.
            clearErrors();

        } else answerView.setText("-");
    }

    //endregion

    //region OTHER METHODS

    //Clear all fields and values.
    public final void reset() {
        // The fields hold 0, not null, after the first reset.
        sideA = sideB = angle = sideC = result = 0d;

        // Lengths default to spinner index 3, the same unit calculate converts into, and the angle
        // defaults to index 0. The answer spinner uses 0 in angle mode and 3 in length mode,
        // matching the list updateUi installed.
        length1Unit.setSelection(3);
        length2Unit.setSelection(3);
        length3Unit.setSelection(3);
        angle1Unit.setSelection(0);
        answerUnit.setSelection((mode == 1) ? 0 : 3);
        // Clearing each text fires afterTextChanged with an empty text, which also clears errors
        // and the answer.
        length1Input.setText("");
        length2Input.setText("");
        angle1Input.setText("");
        length3Input.setText("");
        showResult(null);
        clearErrors();
        // Focus goes to the first visible field of the mode: side b when solving for a, and side a
        // when solving for the angle.
        EditText edtFocus = (mode == 0) ? length2Input : length1Input;
        edtFocus.requestFocus();
    }

    //Clear all errors and hide error labels.
    public final void clearErrors() {
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length3InputLayout.setError(null);
        angle1InputLayout.setError(null);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
        length3InputLayout.setErrorEnabled(false);
        angle1InputLayout.setErrorEnabled(false);
    }

    //Set the error on the proper input layout, focus it and hide the result.
    public final void showInputError(Context context, TextInputLayout layout, String message) {
        // showResult(null) removes any earlier answer, so it does not stay next to the error.
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    //endregion

    //region INTERFACE METHODS

    @Override  //Changes the text in the equation according to the given mode.
    public void onIndexSelected(int index) {
        // updateUi switches the layout and answer units first, then reset clears every input, so
        // values typed in the old mode are dropped.
        mode = index;
        updateUi();
        reset();
    }

    @Override  //Listens and responds to a click on any useful button
    public void onClick(View view) {
        View anchorView;  //needed to execute an animation

        // Each button's action runs in onAnimationEnd of the press effect, so it happens after the
        // animation rather than at the touch.
        switch (view.getId()) {

            case R.id.imb_equation:

                anchorView = equationButton;
                AnimatorListenerAdapter formulaAnimator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //When animation ends, pass the list of formulas to the listener.
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Tags are built in mode order, so tag i pairs formulaImages[i] with
                        // unknownNameIds[i], the same index used for mode in calculate and
                        // updateUi.
                        for (int i = 0; i < formulaImages.length; i++) {
                            tags.add(new Tag(formulaImages[i], resources.getString(unknownNameIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                };
                ViewEffects.press(anchorView, formulaAnimator);
                break;

            case R.id.imb_copy:

                anchorView = copyButton;
                AnimatorListenerAdapter copyAnimator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the stored result field, which is already in the answer's unit,
                        // and passes the answer view along with it.
                        copyResultIfValid(hostContext, answerView, result); //When animation ends, copy the result
                    }
                };
                ViewEffects.press(anchorView, copyAnimator);
                break;

            case R.id.btn_calc:

                anchorView = calcButton;
                AnimatorListenerAdapter calculateAnimator = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate(); //When animation ends, solve the triangle.
                    }
                };
                ViewEffects.press(anchorView, calculateAnimator);
                break;
        }
    }

    @Override  //Call the calculate() method when the user press the Done key.
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the Done action calculates; returning false for Next leaves focus movement to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override  //Executes the calculation method when any item is selected on a SpinnerInput
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // All four inputs are passed, including the one hidden in the current mode, which reset
        // left empty.
        EditText[] inputs = {length1Input, length2Input, length3Input, angle1Input};
        if (isAllButOneFilled(inputs)) {
            calculate();
        } else {
            showResult(null);  //If user inputs are incomplete, hide result.
        }
    }

    //Required by OnItemSelectedListener() interface. No need to implement.
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //Required by TextWatcher() interface. No need to implement.
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    //Required by TextWatcher() interface. No need to implement.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs on every edit of any of the four inputs, including the setText calls in reset. It never
     * calculates, so new answers come only from the button, the Done key or a spinner change.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        // An emptied field moves focus to its own layout; the field is matched by comparing
        // identity against each input's Editable.
        if (editable.length() <= 0)
        {
            // If an input was emptied, set focus at the corresponding layout,
            // clear the errors and hide the result.
            if (editable == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (editable == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            } else if (editable == length3Input.getEditableText()) {
                length3InputLayout.requestFocus();
            } else if (editable == angle1Input.getEditableText()) {
                angle1InputLayout.requestFocus();
            }

            clearErrors();

            // result is reset to 0 and the dash restored only when an answer is on display; while
            // a dash already shows, emptying fields does nothing more.
            if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
                result = 0d;
                showResult(null);
            }

        }
        else if (editable.length() >= getTieMaxLength()) {
            // Mark the input that reached the maximum length.
            TextInputLayout currentLayout;
            // At or above the length from getTieMaxLength, the field's own layout gets message 2
            // from getErrorMessage, and an Editable matching no input returns without marking
            // anything. Any other length clears the errors on all four fields, including those set
            // by calculate.
            if (editable == length1Input.getEditableText()) {
                currentLayout = length1InputLayout;
            } else if (editable == length2Input.getEditableText()) {
                currentLayout = length2InputLayout;
            } else if (editable == length3Input.getEditableText()) {
                currentLayout = length3InputLayout;
            } else if (editable == angle1Input.getEditableText()) {
                currentLayout = angle1InputLayout;
            } else {
                return;
            }
            currentLayout.setError(getErrorMessage(2));
        }
        else clearErrors();
    }

    //endregion
}
