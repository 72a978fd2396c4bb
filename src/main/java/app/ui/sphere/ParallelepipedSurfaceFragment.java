/*
 * Solves for one quantity of a rectangular box from the other three: either the surface area S =
 * 2(ab + ac + bc) or one of the edges a, b, c, with a unit spinner beside every input and beside
 * the answer. The integer mode picks the unknown. refreshMode hides that quantity's input row and
 * rebinds the answer spinner. calculate parses the visible inputs, converts them to the unit at
 * spinner index 3, computes there and converts the result to the answer unit before showResult
 * prints it. Typing, keyboard Done, spinner changes and the buttons all lead into calculate,
 * resetFields or showResult, and input failures go through showInputError, which marks the field
 * and blanks the answer. Views are bound in onCreateView, wired in onViewCreated and initialised
 * in onActivityCreated, which must run refreshMode before resetFields.
 */
package app.ui.sphere;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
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
import app.geometry.solid.FrustumFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Implements five listener interfaces itself, so one instance handles mode selection from the
 * host, clicks on the three buttons, keyboard actions, spinner selections and text edits on all
 * four inputs. Each handler tells its sources apart by view id or by Editable identity.
 */
public class ParallelepipedSurfaceFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
        TextWatcher {
    /**
     * Captured in onAttach. It is also cast to FormulaActivity in onActivityCreated and
     * showResult, so the host must be that activity as well as an ItemsCallback, or those casts
     * throw ClassCastException.
     */
    public Context hostContext;
    /**
     * Host callback that receives the list of solvable quantities when the equation button's
     * animation ends.
     */
    public ItemsCallback listener;

    public ImageButton equationButton,
            copyButton;

    /**
     * unknownLabel names the current unknown and changes with the mode, while the four row labels
     * show fixed symbols set once in onViewCreated.
     */
    public TextView unknownLabel,
            answerView,
            area1Label,
            length1Label,
            length2Label,
            length3Label;

    /**
     * Whole input rows; refreshMode sets the row of the current unknown to GONE and the other
     * three to VISIBLE.
     */
    public LinearLayout area1Layout,
            length1Layout,
            length2Layout,
            length3Layout;

    /**
     * calculate reads only the inputs whose rows refreshMode leaves visible; the hidden one is
     * ignored in the current mode.
     */
    public TextInputEditText area1Input,
            length1Input,
            length2Input,
            length3Input;
    public TextInputLayout area1InputLayout,
            length1InputLayout,
            length2InputLayout,
            length3InputLayout;

    /**
     * answerSpinner's adapter follows the mode: area units in mode 0 and length units otherwise.
     * Each input spinner keeps the adapter it gets in onViewCreated.
     */
    public Spinner area1Spinner,
            length1Spinner,
            length2Spinner,
            length3Spinner,
            answerSpinner;

    public Button calcButton;
    /**
     * Created in onActivityCreated; calculate uses it only in modes 1 to 3, to derive a missing
     * edge.
     */
    public FrustumFormulas calculator;
    /**
     * Adapter last built by refreshMode for the answer spinner; it is replaced on every mode
     * change.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Working values in the unit at spinner index 3. firstValue always holds the area S, and
     * secondValue, thirdValue and fourthValue hold the edges from the length1, length2 and length3
     * inputs, whichever of them is the unknown. answer is the result already converted to the
     * answer spinner's unit, and the copy button passes it on.
     */
    public Double answer,
            firstValue,
            secondValue,
            thirdValue,
            fourthValue;
    /**
     * Symbol of the current unknown; set by refreshMode and put in front of the result text by
     * showResult.
     */
    public String symbolText;
    /**
     * Index of the unknown quantity: 0 for the area and 1 to 3 for the edges. It indexes the four
     * arrays below, and values outside 0 to 3 match no case in calculate or refreshMode.
     */
    public int mode;

    /**
     * Four parallel arrays indexed the same way: entry 0 describes the surface area and entries 1
     * to 3 the edges a, b and c. Entry k is mode k's unknown in refreshMode and also the k-th
     * input row in onViewCreated, so the row order area1, length1, length2, length3 must stay
     * aligned with these arrays.
     */
    public final int[]
            imageIds = {
            R.drawable.img_f3d_calc_parallelepiped_surface_by_edge_s,
            R.drawable.img_f3d_calc_parallelepiped_surface_by_edge_a,
            R.drawable.img_f3d_calc_parallelepiped_surface_by_edge_b,
            R.drawable.img_f3d_calc_parallelepiped_surface_by_edge_c
    }, labelIds = {
            R.string.var_area_surface,
            R.string.var_length_edge_a,
            R.string.var_length_edge_b,
            R.string.var_length_edge_c
    }, symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_c_small
    }, unitIds = {
            R.array.units_area,
            R.array.units_length,
            R.array.units_length,
            R.array.units_length
    };

    /**
     * Starts in mode 0, so the first screen solves for the surface area from three edges.
     */
    public ParallelepipedSurfaceFragment() {
        // Required empty public constructor
        mode = 0;
    }

    /**
     * Runs once views, hostContext and listeners exist. It sets the host's toolbar title and
     * header image, creates the calculator, then applies the mode. refreshMode must come before
     * resetFields, because resetFields selects index 3 on answerSpinner, and only refreshMode
     * gives that spinner an adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FormulaActivity activity = (FormulaActivity) hostContext;
        String subtitle = getResources().getString(R.string.geometry_parallelepiped);
        activity.collapsingToolbar.setTitle(subtitle);
        activity.headerImage.setImageResource(R.drawable.img_f3d_parallelepiped_surface_by_edge_s);

        calculator = new FrustumFormulas(hostContext);

        refreshMode();

        resetFields();
    }

    /**
     * Reads the three known inputs for the current mode in a fixed order and stops at the first
     * one that fails to parse or convert, flagging it through showInputError. Values parsed before
     * the failure stay in their fields. Every input is converted to the unit at spinner index 3
     * and the unknown is computed there; only the result is converted to the answer spinner's unit
     * before showResult.
     */
    @SuppressWarnings("ConstantConditions")
    public final void calculate() {
        // Mode 3 solves for edge c from S, a and b.
        switch (mode) {
            case 3:
                // A NumberFormatException or NullPointerException while parsing or converting the
                // area flags that field, and break leaves the switch without reading the later
                // inputs.
                try {
                    firstValue = UnitConverter.parseInput(hostContext, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, area1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    secondValue = UnitConverter.parseInput(hostContext, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    thirdValue = UnitConverter.parseInput(hostContext, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length2InputLayout, exception.getMessage());
                    break;
                }

                // The area and the two known edges go to computeRingThickness, and its return is
                // taken as edge c. An ArithmeticException is shown on a single edge field; an
                // IllegalArgumentException is shown on all three inputs of this mode.
                try {
                    fourthValue = calculator.computeRingThickness(firstValue, secondValue, thirdValue);
                    answer = UnitConverter.convertLength(fourthValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException arithmeticException) {
                    String message = arithmeticException.getMessage();
                    // secondValue is edge a in base units. If a = 0 the message goes to length1;
                    // for a = 2 and b = 0 it goes to length2.
                    TextInputLayout inputLayout = secondValue == 0 ? length1InputLayout : length2InputLayout;
                    showInputError(hostContext, inputLayout, message);
                    break;
                } catch (IllegalArgumentException illegalArgumentException) {
                    showInputError(hostContext, area1InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length1InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length2InputLayout, illegalArgumentException.getMessage());
                    break;
                }
                showResult(answer);
                break;
            // Mode 2 solves for edge b from S, a and c; the result lands in thirdValue, so each
            // quantity keeps its own field.
            case 2:
                try {
                    firstValue = UnitConverter.parseInput(hostContext, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, area1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    secondValue = UnitConverter.parseInput(hostContext, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    // Edge c is read into fourthValue, which leaves thirdValue for the computed b.
                    fourthValue = UnitConverter.parseInput(hostContext, length3Input);
                    fourthValue = UnitConverter.convertLength(fourthValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length3InputLayout, exception.getMessage());
                    break;
                }

                try {
                    thirdValue = calculator.computeRingThickness(firstValue, secondValue, fourthValue);
                    answer = UnitConverter.convertLength(thirdValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException arithmeticException) {
                    String message = arithmeticException.getMessage();
                    // With a = 0 the message goes to length1; otherwise it is pinned on length3,
                    // the other known edge.
                    TextInputLayout inputLayout = secondValue == 0 ? length1InputLayout : length3InputLayout;
                    showInputError(hostContext, inputLayout, message);
                    break;
                } catch (IllegalArgumentException illegalArgumentException) {
                    showInputError(hostContext, area1InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length1InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length3InputLayout, illegalArgumentException.getMessage());
                    break;
                }
                showResult(answer);
                break;
            // Mode 1 solves for edge a from S, b and c, with the result in secondValue.
            case 1:
                try {
                    firstValue = UnitConverter.parseInput(hostContext, area1Input);
                    firstValue = UnitConverter.convertArea(firstValue, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, area1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    thirdValue = UnitConverter.parseInput(hostContext, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length2InputLayout, exception.getMessage());
                    break;
                }

                try {
                    fourthValue = UnitConverter.parseInput(hostContext, length3Input);
                    fourthValue = UnitConverter.convertLength(fourthValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length3InputLayout, exception.getMessage());
                    break;
                }

                try {
                    secondValue = calculator.computeRingThickness(firstValue, thirdValue, fourthValue);
                    answer = UnitConverter.convertLength(secondValue, 3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException arithmeticException) {
                    String message = arithmeticException.getMessage();
                    // The zero check falls on b, the first of the two known edges: b = 0 flags
                    // length2, and anything else flags length3.
                    TextInputLayout inputLayout = thirdValue == 0 ? length2InputLayout : length3InputLayout;
                    showInputError(hostContext, inputLayout, message);
                    break;
                } catch (IllegalArgumentException illegalArgumentException) {
                    showInputError(hostContext, area1InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length2InputLayout, illegalArgumentException.getMessage());
                    showInputError(hostContext, length3InputLayout, illegalArgumentException.getMessage());
                    break;
                }
                showResult(answer);
                break;
            // Mode 0 needs no calculator call: the three edges are combined directly into the
            // area.
            case 0:
                try {
                    secondValue = UnitConverter.parseInput(hostContext, length1Input);
                    secondValue = UnitConverter.convertLength(secondValue, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length1InputLayout, exception.getMessage());
                    break;
                }

                try {
                    thirdValue = UnitConverter.parseInput(hostContext, length2Input);
                    thirdValue = UnitConverter.convertLength(thirdValue, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length2InputLayout, exception.getMessage());
                    break;
                }

                try {
                    fourthValue = UnitConverter.parseInput(hostContext, length3Input);
                    fourthValue = UnitConverter.convertLength(fourthValue, length3Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    showInputError(hostContext, length3InputLayout, exception.getMessage());
                    break;
                }

                // Surface area: 2(ab + ac + bc)
                firstValue = (thirdValue * fourthValue + (secondValue * fourthValue + secondValue * thirdValue)) * 2.0;
                // For edges a = 1, b = 2, c = 3 in base units, the expression above gives (2*3 +
                // (1*3 + 1*2)) * 2 = (6 + 5) * 2 = 22. convertArea then moves that value from area
                // index 3 to the chosen answer unit.
                answer = UnitConverter.convertArea(firstValue, 3, answerSpinner.getSelectedItemPosition());
                showResult(answer);
        }
    }

    /**
     * Reconfigures the screen for the current mode without touching input text. It shows the
     * unknown's picture, name and symbol, hides the unknown's input row and switches the answer
     * spinner to area or length units. The last visible input gets Done, which onEditorAction
     * turns into a calculation; earlier visible inputs get Next and the hidden one gets None. It
     * needs hostContext and the bound views, so it cannot run before onAttach and onCreateView.
     */
    public final void refreshMode() {
        android.content.res.Resources resources = hostContext.getResources();
        switch (mode) {
            case 3:
                equationButton.setImageResource(imageIds[3]);
                unknownLabel.setText(resources.getString(labelIds[3]));
                symbolText = resources.getString(symbolIds[3]);

                // Built here but attached to answerSpinner only after the switch, in one place for
                // all modes.
                unitAdapter = createUnitAdapter(unitIds[3]);

                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                length3Layout.setVisibility(View.GONE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

                area1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(resources.getString(labelIds[2]));
                symbolText = resources.getString(symbolIds[2]);

                unitAdapter = createUnitAdapter(unitIds[2]);

                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                length3Layout.setVisibility(View.VISIBLE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                area1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                symbolText = resources.getString(symbolIds[1]);

                unitAdapter = createUnitAdapter(unitIds[1]);

                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                length3Layout.setVisibility(View.VISIBLE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                area1Input.requestFocus();
                break;
            // In mode 0 the area row is hidden, so focus starts on edge a instead of the area
            // input.
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                symbolText = resources.getString(symbolIds[0]);

                unitAdapter = createUnitAdapter(unitIds[0]);

                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                length3Layout.setVisibility(View.VISIBLE);

                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

                length1Input.requestFocus();
        }

        // onActivityCreated and onIndexSelected both follow this call with resetFields, which
        // selects index 3 on the new adapter.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null value means no result. The answer shows "-", and errors, keyboard and app bar are
     * left alone, so showInputError can blank the answer without wiping the error it just set. A
     * real value is formatted by saveFormulaResult with the current symbol and answer unit and
     * rendered as HTML. Then the keyboard is hidden, the host's app bar collapsed and every field
     * error cleared.
     */
    public final void showResult(Double value) {
        if (value != null) {
            String result = saveFormulaResult(symbolText, getSpinnerValue(answerSpinner), value);
            answerView.setText(Html.fromHtml(result));
            CalculatorFragment.hideKeyboard(hostContext, length3Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);

            clearErrors();
        } else answerView.setText("-");
    }

    /**
     * Rejects any host that does not implement ItemsCallback with a RuntimeException at attach
     * time, before any callback is needed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        } else {
            listener = (ItemsCallback) context;
            hostContext = context;
        }
    }

    /**
     * Opting into the options menu makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates menu_formula; its erase action is handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * Only inflates the layout and looks up views. Listeners, adapters and texts come later in
     * onViewCreated, and mode-dependent state comes from refreshMode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_f3d_parallelepiped_surface, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);

        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        length3Label = rootView.findViewById(R.id.txv_length_3);

        area1Layout = rootView.findViewById(R.id.lnl_area_1);
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        length3Layout = rootView.findViewById(R.id.lnl_length_3);

        area1Input = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        length3Input = rootView.findViewById(R.id.tie_length_3);

        area1InputLayout = rootView.findViewById(R.id.til_area_1);
        length1InputLayout = rootView.findViewById(R.id.til_length_1);
        length2InputLayout = rootView.findViewById(R.id.til_length_2);
        length3InputLayout = rootView.findViewById(R.id.til_length_3);

        area1Spinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);
        length3Spinner = rootView.findViewById(R.id.spn_length_3);
        answerSpinner = rootView.findViewById(R.id.spn_answer);

        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    /**
     * Handles only the erase action; returning false for anything else leaves the item to other
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetFields();

            return true;
        } else return false;
    }

    /**
     * Fills labels, hints and unit spinners in input order from entries 0 to 3 of the arrays: area
     * first, then the three edges. Every spinner and text input shares this one listener object,
     * so a unit change or an edit in any field reaches the same handlers. The input spinners get
     * their adapters here, before resetFields selects index 3 on them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], area1Label);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setText(getResources(), symbolIds[3], length3Label);

        ViewUtils.setHint(getResources(), labelIds[0], area1InputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], length1InputLayout);
        ViewUtils.setHint(getResources(), labelIds[2], length2InputLayout);
        ViewUtils.setHint(getResources(), labelIds[3], length3InputLayout);

        area1Spinner.setAdapter(createUnitAdapter(unitIds[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitIds[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitIds[2]));
        length3Spinner.setAdapter(createUnitAdapter(unitIds[3]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        length3Input.setOnEditorActionListener(this);
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        length3Input.addTextChangedListener(this);
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        length3Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * One watcher serves all four inputs, so the changed field is found by comparing the Editable
     * with each input's own Editable by reference. Reaching the maximum length puts an error on
     * that field, and any shorter non-empty text clears all errors. Emptying a field focuses its
     * layout and clears errors. If a real answer is shown, it also zeroes answer and replaces the
     * text with "-", because the result no longer matches the inputs.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            if (editable.length() >= getTieMaxLength()) {
                TextInputLayout inputLayout;
                if (editable == area1Input.getEditableText()) inputLayout = area1InputLayout;
                else if (editable == length1Input.getEditableText()) inputLayout = length1InputLayout;
                else if (editable == length2Input.getEditableText()) inputLayout = length2InputLayout;
                else {
                    // An Editable that belongs to none of the four inputs gets no error.
                    if (editable != length3Input.getEditableText()) return;
                    inputLayout = length3InputLayout;
                }

                inputLayout.setError(getErrorMessage(2));
            } else clearErrors();
        } else {
            TextInputLayout inputLayout;
            if (editable == area1Input.getEditableText()) inputLayout = area1InputLayout;
            else if (editable == length1Input.getEditableText()) inputLayout = length1InputLayout;
            else if (editable == length2Input.getEditableText()) inputLayout = length2InputLayout;
            else if (editable == length3Input.getEditableText()) inputLayout = length3InputLayout;
            else inputLayout = null;
            // resetFields empties all four inputs one after another, so this focus request fires
            // for each of them. The final focus request in resetFields runs after these and
            // decides where focus ends up.
            if (inputLayout != null) inputLayout.requestFocus();
            clearErrors();

            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                answer = 0D;
                showResult(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    /**
     * Switches to the quantity at index, reconfigures the screen and clears all inputs and
     * results, so values from the previous mode never carry over.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;

        refreshMode();

        resetFields();
    }

    /**
     * Each of the three buttons first plays a press animation, and its action starts only in
     * onAnimationEnd, after the animation finishes. Any other view returns before animating.
     */
    @Override
    public void onClick(View view) {
        View buttonToAnimate;
        AnimatorListenerAdapter animatorListener;

        switch (view.getId()) {
            case R.id.imb_equation:
                buttonToAnimate = equationButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);

                        android.content.res.Resources resources = hostContext.getResources();
                        // Builds one Tag per quantity in array order, pairing its picture with its
                        // name, so list position i matches the entries refreshMode uses for mode
                        // i.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }

                        listener.onItemsChanged(tags);
                    }
                };

                break;
            case R.id.imb_copy:
                buttonToAnimate = copyButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);

                        // Passes the numeric answer along with the answer view; after a reset the
                        // answer is 0.
                        copyResultIfValid(hostContext, answerView, answer);
                    }
                };

                break;
            case R.id.btn_calc:
                buttonToAnimate = calcButton;
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);

                        calculate();
                    }
                };

                break;
            default:
                return;
        }
        ViewEffects.press(buttonToAnimate, animatorListener);
    }

    /**
     * Only Done triggers a calculation, and refreshMode gives Done to the last visible input
     * alone. Returning false for Next lets the framework move focus to the following field.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            calculate();

            return true;
        } else return false;
    }

    /**
     * Any unit change, in an input spinner or in the answer spinner, recomputes when
     * isAllButOneFilled accepts the four inputs, so the shown result follows the selected units.
     * Otherwise the answer is blanked to "-".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (isAllButOneFilled(new EditText[]{length1Input, length2Input, length3Input, area1Input})) {
            calculate();
        } else showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    /**
     * Returns the form to its starting state for the current mode. It zeroes all values, selects
     * index 3 on every spinner (the base unit calculate converts through), empties the inputs and
     * blanks the answer. All spinners, answerSpinner included, must already have adapters, so it
     * can run only after onViewCreated and refreshMode.
     */
    public final void resetFields() {
        firstValue = 0D;
        secondValue = 0D;
        thirdValue = 0D;
        fourthValue = 0D;
        answer = 0D;

        area1Spinner.setSelection(3);
        length1Spinner.setSelection(3);
        length2Spinner.setSelection(3);
        length3Spinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Each setText("") runs afterTextChanged right away with an empty Editable, which focuses
        // that field and clears errors.
        area1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");
        length3Input.setText("");

        showResult(null);

        clearErrors();

        // Focus goes to the first visible input: edge a in mode 0, where the area row is hidden,
        // and the area input in every other mode.
        if (mode == 0)
            length1Input.requestFocus();
        else {
            area1Input.requestFocus();
        }
    }

    /**
     * Resets both the message and the enabled error state on all four layouts, whether or not
     * their rows are visible.
     */
    public final void clearErrors() {
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        length3InputLayout.setError(null);
        area1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
        length3InputLayout.setErrorEnabled(false);
    }

    /**
     * Marks one field with the message, moves focus and the keyboard to it and blanks the answer.
     * showResult(null) leaves errors in place, so the message stays visible. After a calculator
     * failure the caller may call this up to three times, and each call moves focus, so the last
     * flagged field ends up focused.
     */
    public final void showInputError(Context context, TextInputLayout inputLayout, String message) {
        inputLayout.setError(message);
        inputLayout.requestFocus();
        CalculatorFragment.showKeyboard(context, inputLayout);

        showResult(null);
    }
}
