/*
 * Runs a triangle perimeter calculator screen that solves for one of four lengths: the perimeter
 * or one of the sides a, b or c. The integer mode picks the unknown, and updateFormulaLayout hides
 * that quantity's input row. Typing, the Done key, the calculate button and spinner changes all
 * lead into calculate. calculate parses the visible inputs, converts each to the unit at spinner
 * position 3, and either sums the sides or asks RemainingSideCalculator for the missing side. The
 * result is then converted to the answer spinner's unit and shown by showResult. Views must be
 * bound in onCreateView and wired in onViewCreated before onActivityCreated builds the calculator
 * and applies the first layout.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.RemainingSideCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * Acts as its own listener for every input, spinner and button, and takes mode changes from the
 * host through onIndexSelected.
 */
public class TrianglePerimeterFragment extends CalculatorFragment
        implements IndexCallback,
                    View.OnClickListener,
                    TextView.OnEditorActionListener,
                    AdapterView.OnItemSelectedListener,
                    TextWatcher {

    // References
    public ItemsCallback formulaListener;
    /**
     * Set only in onAttach, and later cast to FormulaActivity to reach its toolbar, header image
     * and app bar, so the host must be that activity as well as an ItemsCallback.
     */
    public Context context;

    // Views
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unknownLabel;
    public TextView answerView;
    /**
     * Each row holds one quantity in a fixed order: row 1 is the perimeter and rows 2 to 4 are
     * sides a, b and c, matching indexes 0 to 3 of the resource arrays below.
     */
    public LinearLayout lengthRow1;
    public LinearLayout lengthRow2;
    public LinearLayout lengthRow3;
    public LinearLayout lengthRow4;
    /**
     * Each input's text changes and editor actions come back to this fragment, which tells them
     * apart by comparing Editable objects or view ids.
     */
    public TextInputEditText lengthInput1;
    public TextInputEditText lengthInput2;
    public TextInputEditText lengthInput3;
    public TextInputEditText lengthInput4;
    public TextInputLayout lengthLayout1;
    public TextInputLayout lengthLayout2;
    public TextInputLayout lengthLayout3;
    public TextInputLayout lengthLayout4;
    public Spinner unitSpinner1;
    public Spinner unitSpinner2;
    public Spinner unitSpinner3;
    public Spinner unitSpinner4;
    /**
     * Its adapter is replaced on every mode change with unitAdapter, and its selected position is
     * the unit the final result is converted into.
     */
    public Spinner answerSpinner;
    /**
     * Rebuilt by updateFormulaLayout for the current mode and handed to answerSpinner.
     */
    public SpinnerAdapter unitAdapter;
    public TextView lengthView1;
    public TextView lengthView2;
    public TextView lengthView3;
    public TextView lengthView4;
    public Button calcButton;

    // Variables
    public int mode = 0;
    /**
     * Created in onActivityCreated, so calculate must not run for a side before that point.
     */
    public RemainingSideCalculator calculator;
    /**
     * After a successful calculate these four fields hold lengths in the unit at spinner position
     * 3; the field for the unknown quantity holds the computed value.
     */
    public Double firstLength;
    public Double secondLength;
    public Double thirdLength;
    public Double fourthLength;
    /**
     * The answer in the unit chosen on answerSpinner; it is what the copy button passes to
     * copyResultIfValid, and it is reset to zero when the fields are cleared.
     */
    public Double resultValue;
    /**
     * The symbol of the quantity being solved, taken from symbolResIds for the current mode and
     * used to label the formatted answer.
     */
    public String variableSymbol;

    // Resources
    public final int[] imageResIds = {
            R.drawable.img_f1d_calc_triangle_perimeter_by_side_p,
            R.drawable.img_f1d_calc_triangle_perimeter_by_side_a,
            R.drawable.img_f1d_calc_triangle_perimeter_by_side_b,
            R.drawable.img_f1d_calc_triangle_perimeter_by_side_c
    };
    /**
     * Indexed by mode for the unknown label, and by row (1 to 4) for the input hints, so both
     * orders must stay identical.
     */
    public final int[] labelResIds = {
            R.string.var_length_perimeter,
            R.string.var_length_side_a,
            R.string.var_length_side_b,
            R.string.var_length_side_c
    };
    /**
     * Symbols follow the same index order as labelResIds and imageResIds, and are written into
     * lengthView1 to lengthView4 in that order.
     */
    public final int[] symbolResIds = {
            R.string.var_length_symbol_p_big,
            R.string.var_length_symbol_a_small,
            R.string.var_length_symbol_b_small,
            R.string.var_length_symbol_c_small
    };
    /**
     * All four quantities share the same length unit list, so the spinner positions mean the same
     * unit in every row and on the answer spinner.
     */
    public final int[] unitArrayResIds = {
            R.array.units_length, R.array.units_length, R.array.units_length, R.array.units_length
    };

    // Inherited methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback; any other host makes attachment fail with a
        // RuntimeException instead of failing later when the equation button is pressed.
        if ( context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            this.context = context;
        } else
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast without a check, so a host that is an ItemsCallback but not a FormulaActivity fails
        // here with a ClassCastException.
        FormulaActivity activity = (FormulaActivity) context;
        String title = getResources().getString(R.string.geometry_triangle);
        activity.collapsingToolbar.setTitle(title);
        ((FormulaActivity)context).headerImage.setImageResource(R.drawable.img_f1d_triangle_perimeter_by_sides_p);
        // The order matters: updateFormulaLayout sets the answer spinner's adapter, and
        // resetFields then selects position 3 on every spinner, which needs the adapters from
        // onViewCreated and this method in place.
        calculator = new RemainingSideCalculator(context);
        updateFormulaLayout();
        resetFields();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu(true) in onCreate is what makes the framework call this method.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase action is handled; returning false for any other item lets the menu event
        // pass on to other handlers.
        switch(item.getItemId()) {
            case R.id.action_erase: {
                resetFields();
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment framework attach the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_f1d_triangle_perimeter_by_side, container, false);
        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerView = rootView.findViewById(R.id.txv_answer);
        lengthView1 = rootView.findViewById(R.id.txv_length_1);
        lengthView2 = rootView.findViewById(R.id.txv_length_2);
        lengthView3 = rootView.findViewById(R.id.txv_length_3);
        lengthView4 = rootView.findViewById(R.id.txv_length_4);
        lengthRow1 = rootView.findViewById(R.id.lnl_length_1);
        lengthRow2 = rootView.findViewById(R.id.lnl_length_2);
        lengthRow3 = rootView.findViewById(R.id.lnl_length_3);
        lengthRow4 = rootView.findViewById(R.id.lnl_length_4);
        lengthInput1 = rootView.findViewById(R.id.tie_length_1);
        lengthInput2 = rootView.findViewById(R.id.tie_length_2);
        lengthInput3 = rootView.findViewById(R.id.tie_length_3);
        lengthInput4 = rootView.findViewById(R.id.tie_length_4);
        lengthLayout1 = rootView.findViewById(R.id.til_length_1);
        lengthLayout2 = rootView.findViewById(R.id.til_length_2);
        lengthLayout3 = rootView.findViewById(R.id.til_length_3);
        lengthLayout4 = rootView.findViewById(R.id.til_length_4);
        unitSpinner1 = rootView.findViewById(R.id.spn_length_1);
        unitSpinner2 = rootView.findViewById(R.id.spn_length_2);
        unitSpinner3 = rootView.findViewById(R.id.spn_length_3);
        unitSpinner4 = rootView.findViewById(R.id.spn_length_4);
        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each TextView and hint gets the symbol or label at the same index, so row n always shows
        // quantity n minus one from the resource arrays.
        ViewUtils.setText(getResources(), symbolResIds[0], lengthView1);
        ViewUtils.setText(getResources(), symbolResIds[1], lengthView2);
        ViewUtils.setText(getResources(), symbolResIds[2], lengthView3);
        ViewUtils.setText(getResources(), symbolResIds[3], lengthView4);
        ViewUtils.setHint(getResources(), labelResIds[0], lengthLayout1);
        ViewUtils.setHint(getResources(), labelResIds[1], lengthLayout2);
        ViewUtils.setHint(getResources(), labelResIds[2], lengthLayout3);
        ViewUtils.setHint(getResources(), labelResIds[3], lengthLayout4);
        // The row spinners get their adapters once here, while answerSpinner gets a new one on
        // every mode change in updateFormulaLayout.
        unitSpinner1.setAdapter(createUnitAdapter(unitArrayResIds[0]));
        unitSpinner2.setAdapter(createUnitAdapter(unitArrayResIds[1]));
        unitSpinner3.setAdapter(createUnitAdapter(unitArrayResIds[2]));
        unitSpinner4.setAdapter(createUnitAdapter(unitArrayResIds[3]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);
        lengthInput4.setOnEditorActionListener(this);
        // The same watcher serves all four inputs; afterTextChanged works out which input changed
        // by comparing its Editable with each input's.
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);
        lengthInput4.addTextChangedListener(this);
        unitSpinner1.setOnItemSelectedListener(this);
        unitSpinner2.setOnItemSelectedListener(this);
        unitSpinner3.setOnItemSelectedListener(this);
        unitSpinner4.setOnItemSelectedListener(this);
        // A change on any of the five spinners goes to onItemSelected, so a new unit choice
        // updates the answer without pressing calculate.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    // Interface methods
    @Override // IndexCallback
    public void onIndexSelected(int index) {
        // The index from the host becomes the unknown: 0 is the perimeter and 1 to 3 are sides a,
        // b and c; changing it clears all inputs and the answer.
        mode = index;
        updateFormulaLayout();
        resetFields();
    }

    @Override // View.OnClickListener
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imb_equation: {
                // Each button's action runs only when its press animation ends, so several quick
                // taps can queue several actions.
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = context.getResources();
                        ArrayList<Tag> equationTags = new ArrayList<>();
                        // Builds one Tag per mode, pairing each formula image with its label, and
                        // sends the list of four to the host through onItemsChanged.
                        for (int i = 0; i < imageResIds.length; i++) {
                            equationTags.add(new Tag(imageResIds[i], resources.getString(labelResIds[i])));
                        }
                        formulaListener.onItemsChanged(equationTags);
                    }
                });
                break;
            }
            case R.id.imb_copy: {
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Passes the stored resultValue rather than the answer text, so what is
                        // copied is the last value set by calculate or a reset.
                        copyResultIfValid(context, answerView, resultValue);
                    }
                });
                break;
            }
            case R.id.btn_calc: {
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
    }

    @Override // TextView.OnEditorActionListener
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Done action starts a calculation; updateFormulaLayout gives Done to the last
        // visible input, and returning false for Next lets the system move focus as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    @Override // TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override // TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override // TextWatcher
    public void afterTextChanged(Editable s) {
        // An emptied input takes focus on its layout, drops all errors and, if an answer is
        // showing, resets resultValue to zero and brings back the placeholder.
        if (s.length() <= 0) { // If it is empty,
            if (s == lengthInput1.getEditableText()) lengthLayout1.requestFocus();
            else if (s == lengthInput2.getEditableText()) lengthLayout2.requestFocus();
            else if (s == lengthInput3.getEditableText()) lengthLayout3.requestFocus();
            else if (s == lengthInput4.getEditableText()) lengthLayout4.requestFocus();
            clearErrors(); // Clear the errors.
            // Skips the reset when the answer view is empty or already shows the placeholder dash.
            if(!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                resultValue = 0D;
                showResult(null); // Clear the results.
            }
        } else if (s.length() >= getTieMaxLength()) { // If it reaches the maximum length,
            // Finds the layout of the input that reached getTieMaxLength(); text from any other
            // Editable returns without showing an error.
            TextInputLayout layout = null;
            if (s == lengthInput1.getEditableText()) layout = lengthLayout1;
            else if (s == lengthInput2.getEditableText()) layout = lengthLayout2;
            else if (s == lengthInput3.getEditableText()) layout = lengthLayout3;
            else if (s == lengthInput4.getEditableText()) layout = lengthLayout4;
            else return;
            // The error shows while the text stays at or above the limit; dropping below the limit
            // clears it through the final else branch.
            layout.setError(getErrorMessage(2)); // Show an error.
        } else // Otherwise,
            clearErrors(); // Clear errors.
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Recomputes when isAllButOneFilled accepts the four inputs, with the perimeter input
        // passed last; otherwise the placeholder answer is shown.
        if ( isAllButOneFilled(new EditText[]{lengthInput2, lengthInput3, lengthInput4, lengthInput1}) ) calculate();
        else showResult(null);
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    // Auxiliary methods
    public final void calculate() {
        // Each branch reads only the three inputs that are known in that mode and never parses the
        // field of the unknown.
        String errorMessage;
        TextInputLayout tilError;

        // Any mode outside 0 to 3 matches no case, so nothing is parsed and the answer stays as it
        // was.
        switch(mode) {
            case 0: // Perimeter
                try {
                    // Each length is parsed, then converted from its row's unit to the unit at
                    // position 3, so lengths entered in different units can be combined.
                    secondLength = UnitConverter.parseInput(context, lengthInput2);
                    secondLength = UnitConverter.convertLength(secondLength, unitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    // A parse failure puts the exception message under the input that failed and
                    // stops the whole calculation, so only the first bad input in row order is
                    // flagged.
                    tilError = lengthLayout2;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    thirdLength = UnitConverter.parseInput(context, lengthInput3);
                    thirdLength = UnitConverter.convertLength(thirdLength, unitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout3;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    fourthLength = UnitConverter.parseInput(context, lengthInput4);
                    fourthLength = UnitConverter.convertLength(fourthLength, unitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout4;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                // The perimeter is the sum of the three sides.
                firstLength = secondLength + thirdLength + fourthLength;
                // The sum is converted from position 3 to the answer unit; with every spinner on
                // position 3, sides 3, 4 and 5 give firstLength 12 before this conversion.
                resultValue = UnitConverter.convertLength(firstLength, 3, answerSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            // Side a is found from the perimeter and the other two sides; inputs are read in row
            // order 1, 3, 4.
            case 1: // A
                try {
                    firstLength = UnitConverter.parseInput(context, lengthInput1);
                    firstLength = UnitConverter.convertLength(firstLength, unitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout1;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    thirdLength = UnitConverter.parseInput(context, lengthInput3);
                    thirdLength = UnitConverter.convertLength(thirdLength, unitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout3;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    fourthLength = UnitConverter.parseInput(context, lengthInput4);
                    fourthLength = UnitConverter.convertLength(fourthLength, unitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout4;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    // Any IllegalArgumentException raised while finding the side or converting the
                    // result is shown on the perimeter input, since the perimeter is the value
                    // checked against the other sides.
                    secondLength = calculator.getRemainingSide(firstLength, thirdLength, fourthLength);
                    resultValue = UnitConverter.convertLength(secondLength, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    tilError = lengthLayout1;
                    errorMessage = iae.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                showResult(resultValue);
                break;
            // Side b uses the perimeter, side a and side c, read in row order 1, 2, 4.
            case 2: // B
                try {
                    firstLength = UnitConverter.parseInput(context, lengthInput1);
                    firstLength = UnitConverter.convertLength(firstLength, unitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout1;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    secondLength = UnitConverter.parseInput(context, lengthInput2);
                    secondLength = UnitConverter.convertLength(secondLength, unitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout2;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    fourthLength = UnitConverter.parseInput(context, lengthInput4);
                    fourthLength = UnitConverter.convertLength(fourthLength, unitSpinner4.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout4;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    // Same call as in the side a case, with the known sides a and c passed after
                    // the perimeter.
                    thirdLength = calculator.getRemainingSide(firstLength, secondLength, fourthLength);
                    resultValue = UnitConverter.convertLength(thirdLength, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    tilError = lengthLayout1;
                    errorMessage = iae.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                showResult(resultValue);
                break;
            // Side c uses the perimeter, side a and side b, read in row order 1, 2, 3; errors from
            // the calculator are again placed on the perimeter input.
            case 3: // C
                try {
                    firstLength = UnitConverter.parseInput(context, lengthInput1);
                    firstLength = UnitConverter.convertLength(firstLength, unitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout1;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    secondLength = UnitConverter.parseInput(context, lengthInput2);
                    secondLength = UnitConverter.convertLength(secondLength, unitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout2;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    thirdLength = UnitConverter.parseInput(context, lengthInput3);
                    thirdLength = UnitConverter.convertLength(thirdLength, unitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    tilError = lengthLayout3;
                    errorMessage = nfe.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                try {
                    // The result is stored in fourthLength, then converted from position 3 to the
                    // answer unit.
                    fourthLength = calculator.getRemainingSide(firstLength, secondLength, thirdLength);
                    resultValue = UnitConverter.convertLength(fourthLength, 3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    tilError = lengthLayout1;
                    errorMessage = iae.getMessage();
                    showInputError(context, tilError, errorMessage);
                    return;
                }
                showResult(resultValue);
        }
    }

    /**
     * For the current mode it sets the formula image, unknown label, symbol and answer adapter,
     * hides the unknown's row and shows the other three.
     */
    public final void updateFormulaLayout() {
        Resources rs = context.getResources();
        switch(mode) {
            case 0:
                equationButton.setImageResource(imageResIds[0]);
                unknownLabel.setText(rs.getString(labelResIds[0]));
                variableSymbol = rs.getString(symbolResIds[0]);
                unitAdapter = createUnitAdapter(unitArrayResIds[0]);
                // Only the hidden row gets IME_ACTION_NONE; the visible rows get Next in order and
                // the last visible one gets Done, which is the action that triggers calculate.
                lengthRow1.setVisibility(View.GONE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                // In perimeter mode the first visible input is side a, so focus goes to
                // lengthInput2 instead of lengthInput1.
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput2.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageResIds[1]);
                unknownLabel.setText(rs.getString(labelResIds[1]));
                variableSymbol = rs.getString(symbolResIds[1]);
                unitAdapter = createUnitAdapter(unitArrayResIds[1]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.GONE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput1.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(imageResIds[2]);
                unknownLabel.setText(rs.getString(labelResIds[2]));
                variableSymbol = rs.getString(symbolResIds[2]);
                unitAdapter = createUnitAdapter(unitArrayResIds[2]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.GONE);
                lengthRow4.setVisibility(View.VISIBLE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput1.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(imageResIds[3]);
                unknownLabel.setText(rs.getString(labelResIds[3]));
                variableSymbol = rs.getString(symbolResIds[3]);
                unitAdapter = createUnitAdapter(unitArrayResIds[3]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.GONE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput1.requestFocus();
        }
        // Setting a new adapter on the answer spinner may reset its selection, which is why
        // resetFields sets position 3 again right after this method on every mode change.
        answerSpinner.setAdapter(unitAdapter);
        // A spin animation on the equation button signals the mode change.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * Sets every stored length and the result to zero, puts all five spinners on position 3,
     * empties the inputs and shows the placeholder answer.
     */
    public final void resetFields() {
        firstLength = 0D;
        secondLength = 0D;
        thirdLength = 0D;
        fourthLength = 0D;
        resultValue = 0D;
        // Position 3 is also the unit that calculate converts through, so after a reset the
        // entered values are already in that unit.
        unitSpinner1.setSelection(3);
        unitSpinner2.setSelection(3);
        unitSpinner3.setSelection(3);
        unitSpinner4.setSelection(3);
        answerSpinner.setSelection(3);
        // Emptying each input runs afterTextChanged, which moves focus to that input's layout; the
        // final focus call therefore has to come last so the first visible input ends up focused.
        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");
        lengthInput4.setText("");
        showResult(null);
        clearErrors();
        (mode == 0 ? lengthInput2 : lengthInput1).requestFocus();
    }

    /**
     * A null result shows the placeholder dash; a value is formatted as HTML with the unknown's
     * symbol and the answer unit's label.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // The unit label comes from answerSpinner's current item, so the shown label always
            // matches the unit resultValue was converted into.
            String tspr = getSpinnerValue(answerSpinner);
            answerView.setText(Html.fromHtml(saveFormulaResult(variableSymbol, tspr, result)));
            // The keyboard is hidden through lengthInput4 whichever input had focus, and the app
            // bar is collapsed so the answer is in view.
            hideKeyboard(context, lengthInput4);
            ((FormulaActivity)context).appBar.setExpanded(false);
            // Any error left from an earlier failed attempt is removed once a valid result is
            // shown.
            clearErrors();
        } else {
            // The dash is also what afterTextChanged checks to decide whether an answer is
            // showing.
            answerView.setText("-");
        }
    }

    /**
     * Clears the message on all four layouts, then disables their error state so they no longer
     * keep space for an error line.
     */
    public final void clearErrors() {
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);
        lengthLayout3.setError(null);
        lengthLayout4.setError(null);
        // Disabling must come after setError(null); otherwise the old message could stay attached
        // to the layout.
        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
        lengthLayout3.setErrorEnabled(false);
        lengthLayout4.setErrorEnabled(false);
    }

    /**
     * Called by every failing branch of calculate: it shows the message on the given layout,
     * focuses it and opens the keyboard so the value can be corrected.
     */
    public final void showInputError(Context context, TextInputLayout tilError, String errorMessage) {
        tilError.setError(errorMessage);
        tilError.requestFocus();
        showKeyboard(context, tilError);
        // The placeholder replaces any earlier answer so a stale value is not shown next to an
        // error, though resultValue itself is left unchanged.
        showResult(null);
    }
}
