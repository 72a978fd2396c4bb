/*
 * Runs a calculator screen for a cylinder's total surface area, base radius and height, and solves
 * for whichever one of the three is chosen as the unknown. onCreateView looks up the views,
 * onViewCreated wires labels, adapters and listeners, and onActivityCreated builds the
 * CylinderFormulas helper and then calls configureForMode and resetFields. The shared mode field
 * picks the hidden input row and the formula that calculate applies. calculate converts the two
 * given inputs to unit index 3, computes, and converts back to the answer spinner's unit;
 * showResult or showError then updates the answer label. The host switches modes through
 * onIndexSelected after the equation button sends it the list of choices.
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

import java.util.ArrayList;

import util.ViewEffects;
import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.CylinderFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

public class CylinderSurfaceFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Set only in onAttach and later cast to FormulaActivity, so the host must be a
     * FormulaActivity as well as an ItemsCallback.
     */
    public Context hostContext;
    public CylinderFormulas calculator;
    public ItemsCallback formulaChoiceListener;
    /**
     * Index of the unknown: 0 is surface area, 1 is base radius, 2 is height. It indexes every
     * parallel array below, which must keep that order.
     */
    public int mode = 0;
    public final int[] cylinderIcons = new int[]{
            R.drawable.img_f3d_calc_cylinder_surface_by_radius_s,
            R.drawable.img_f3d_calc_cylinder_surface_by_radius_r,
            R.drawable.img_f3d_calc_cylinder_surface_by_radius_h
    };
    public final int[] variableTitles = new int[]{
            R.string.var_area_surface,
            R.string.var_length_radius_base,
            R.string.var_length_height
    };
    /**
     * Symbol of the current unknown, set by configureForMode and shown by showResult beside the
     * answer.
     */
    public String variableSymbol;
    public final int[] variableSymbols = new int[]{
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_r_small,
            R.string.var_length_symbol_h_small
    };
    public final int[] unitArrays = new int[]{
            R.array.units_area,
            R.array.units_length,
            R.array.units_length
    };
    /**
     * Built per mode for the answer spinner, so its list is area units when solving for area and
     * length units otherwise.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * value1 is area, value2 radius, value3 height, each held in unit index 3 once converted;
     * result holds the answer in the answer spinner's unit.
     */
    public Double value1;
    public Double value2;
    public Double value3;
    public Double result;
    public TextView unknownLabel;
    public TextView answerLabel;
    public TextView area1Label;
    public TextView length1Label;
    public TextView length2Label;
    public TextInputLayout area1InputLayout;
    public TextInputLayout length1InputLayout;
    public TextInputLayout length2InputLayout;
    public TextInputEditText area1Input;
    public TextInputEditText length1Input;
    public TextInputEditText length2Input;
    public ImageButton equationButton;
    public ImageButton copyButton;
    public LinearLayout area1Layout;
    public LinearLayout length1Layout;
    public LinearLayout length2Layout;
    public Spinner area1Spinner;
    public Spinner length1Spinner;
    public Spinner length2Spinner;
    public Spinner answerSpinner;
    public Button calcButton;

    /**
     * Rejects any host that does not implement ItemsCallback by throwing, so hostContext and
     * formulaChoiceListener are non-null once attach succeeds.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaChoiceListener = (ItemsCallback) context;
            this.hostContext = context;
        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks views up here; listeners and adapters are attached in onViewCreated, which
        // runs after this returns.
        View rootView = inflater.inflate(R.layout.fragment_f3d_cylinder_surface_by_radius, container, false);

        equationButton = rootView.findViewById(R.id.imb_equation);
        copyButton = rootView.findViewById(R.id.imb_copy);
        unknownLabel = rootView.findViewById(R.id.txv_unknown);
        answerLabel = rootView.findViewById(R.id.txv_answer);
        area1Label = rootView.findViewById(R.id.txv_area_1);
        length1Label = rootView.findViewById(R.id.txv_length_1);
        length2Label = rootView.findViewById(R.id.txv_length_2);
        area1Layout = rootView.findViewById(R.id.lnl_area_1);
        length1Layout = rootView.findViewById(R.id.lnl_length_1);
        length2Layout = rootView.findViewById(R.id.lnl_length_2);
        area1Input = rootView.findViewById(R.id.tie_area_1);
        length1Input = rootView.findViewById(R.id.tie_length_1);
        length2Input = rootView.findViewById(R.id.tie_length_2);
        area1InputLayout = rootView.findViewById(R.id.til_area_1);
        length1InputLayout = rootView.findViewById(R.id.til_length_1);
        length2InputLayout = rootView.findViewById(R.id.til_length_2);

        area1Spinner = rootView.findViewById(R.id.spn_area_1);
        length1Spinner = rootView.findViewById(R.id.spn_length_1);
        length2Spinner = rootView.findViewById(R.id.spn_length_2);

        answerSpinner = rootView.findViewById(R.id.spn_answer);
        calcButton = rootView.findViewById(R.id.btn_calc);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_erase) {
            resetFields();
            return true;
        }
        // Returning false leaves any other menu item for the host to handle.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), variableSymbols[0], area1Label);
        ViewUtils.setText(getResources(), variableSymbols[1], length1Label);
        ViewUtils.setText(getResources(), variableSymbols[2], length2Label);
        ViewUtils.setHint(getResources(), variableTitles[0], area1InputLayout);
        ViewUtils.setHint(getResources(), variableTitles[1], length1InputLayout);
        ViewUtils.setHint(getResources(), variableTitles[2], length2InputLayout);
        // Each input spinner keeps the fixed unit list of its own row whatever the mode; only
        // answerSpinner's adapter changes, in configureForMode.
        area1Spinner.setAdapter(createUnitAdapter(unitArrays[0]));
        length1Spinner.setAdapter(createUnitAdapter(unitArrays[1]));
        length2Spinner.setAdapter(createUnitAdapter(unitArrays[2]));
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        area1Input.setOnEditorActionListener(this);
        length1Input.setOnEditorActionListener(this);
        length2Input.setOnEditorActionListener(this);
        // The same fragment instance watches all three fields, so afterTextChanged tells them
        // apart by comparing the Editable it receives.
        area1Input.addTextChangedListener(this);
        length1Input.addTextChangedListener(this);
        length2Input.addTextChangedListener(this);
        area1Spinner.setOnItemSelectedListener(this);
        length1Spinner.setOnItemSelectedListener(this);
        length2Spinner.setOnItemSelectedListener(this);
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getResources().getString(R.string.geometry_cylinder);
        ((FormulaActivity) hostContext).collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f3d_cylinder_surface_by_radius_s);
        // Must exist before calculate can run, since modes 0 and 1 read pi and the solvers from
        // it.
        calculator = new CylinderFormulas(hostContext);
        // Runs before resetFields so answerSpinner already has an adapter when resetFields selects
        // position 3 on it.
        configureForMode();
        resetFields();
    }

    /**
     * Hides the unknown's row and sets keyboard actions on the two visible fields: the first gets
     * NEXT and the second DONE, which onEditorAction turns into calculate. For example, mode 1
     * shows area (NEXT) and height (DONE) and hides radius (NONE). A mode outside 0 to 2 matches
     * no case and keeps the previous adapter and symbol.
     */
    public final void configureForMode() {
        Resources res = hostContext.getResources();
        switch (mode) {
            case 0:
                equationButton.setImageResource(cylinderIcons[0]);
                unknownLabel.setText(res.getString(variableTitles[0]));
                variableSymbol = res.getString(variableSymbols[0]);
                unitAdapter = createUnitAdapter(unitArrays[0]);
                area1Layout.setVisibility(View.GONE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length1Input.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(cylinderIcons[1]);
                unknownLabel.setText(res.getString(variableTitles[1]));
                variableSymbol = res.getString(variableSymbols[1]);
                unitAdapter = createUnitAdapter(unitArrays[1]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.GONE);
                length2Layout.setVisibility(View.VISIBLE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                area1Input.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(cylinderIcons[2]);
                unknownLabel.setText(res.getString(variableTitles[2]));
                variableSymbol = res.getString(variableSymbols[2]);
                unitAdapter = createUnitAdapter(unitArrays[2]);
                area1Layout.setVisibility(View.VISIBLE);
                length1Layout.setVisibility(View.VISIBLE);
                length2Layout.setVisibility(View.GONE);
                area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
                area1Input.requestFocus();
                break;
        }
        answerSpinner.setAdapter(unitAdapter);
        // Plays the spin effect on the icon each time the mode is applied.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * For each mode the two visible inputs are parsed in order; a parse failure puts the error on
     * that field and breaks out of the switch, so the second field is not read and no result is
     * shown.
     */
    public final void calculate() {
        // Inputs are converted to unit index 3 before calculating; the result is
        // converted from unit index 3 to the unit chosen in the answer spinner.
        switch (mode) {
            case 0:
                try {
                    value2 = UnitConverter.parseInput(hostContext, length1Input);
                    value2 = UnitConverter.convertLength(value2, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, length1InputLayout, exp.getMessage());
                    break;
                }
                try {
                    value3 = UnitConverter.parseInput(hostContext, length2Input);
                    value3 = UnitConverter.convertLength(value3, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, length2InputLayout, exp.getMessage());
                    break;
                }
                // Total surface S = 2πr(r + h). For example r = 1 and h = 2 give 2π·1·3 = 6π ≈
                // 18.85 in the area unit at index 3, then converted to the answer unit.
                value1 = (2 * calculator.getPi() * value2) * (value2 + value3);
                result = UnitConverter.convertArea(value1, 3, answerSpinner.getSelectedItemPosition());
                showResult(result);
                break;
            case 1:
                try {
                    value1 = UnitConverter.parseInput(hostContext, area1Input);
                    value1 = UnitConverter.convertArea(value1, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, area1InputLayout, exp.getMessage());
                    break;
                }
                try {
                    value3 = UnitConverter.parseInput(hostContext, length2Input);
                    value3 = UnitConverter.convertLength(value3, length2Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, length2InputLayout, exp.getMessage());
                    break;
                }
                try {
                    // The radius solver may throw IllegalArgumentException; the error goes to the
                    // area field when the converted area is zero, else to the height field.
                    value2 = calculator.computeCylinderRadius(value1, value3);
                    result = UnitConverter.convertLength(value2, 3, answerSpinner.getSelectedItemPosition());
                    showResult(result);
                } catch (IllegalArgumentException exp) {
                    View viewToFocus = value1 == 0 ? area1InputLayout : length2InputLayout;
                    showError(hostContext, (TextInputLayout) viewToFocus, exp.getMessage());
                }
                break;
            case 2:
                try {
                    value1 = UnitConverter.parseInput(hostContext, area1Input);
                    value1 = UnitConverter.convertArea(value1, area1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, area1InputLayout, exp.getMessage());
                    break;
                }
                try {
                    value2 = UnitConverter.parseInput(hostContext, length1Input);
                    value2 = UnitConverter.convertLength(value2, length1Spinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exp) {
                    showError(hostContext, length1InputLayout, exp.getMessage());
                    break;
                }
                try {
                    // An ArithmeticException from the height solver is shown on the radius field
                    // and an IllegalArgumentException on the area field.
                    value3 = calculator.computeCylinderHeight(value1, value2);
                    result = UnitConverter.convertLength(value3, 3, answerSpinner.getSelectedItemPosition());
                    showResult(result);
                } catch (ArithmeticException exp) {
                    showError(hostContext, length1InputLayout, exp.getMessage());
                } catch (IllegalArgumentException exp) {
                    showError(hostContext, area1InputLayout, exp.getMessage());
                }
                break;
        }
    }

    /**
     * Marks the field, moves focus and the keyboard to it, and blanks the answer to "-" so no
     * stale value stays beside an error.
     */
    public final void showError(Context context, TextInputLayout viewToFocus, String message) {
        viewToFocus.setError(message);
        viewToFocus.requestFocus();
        CalculatorFragment.showKeyboard(context, viewToFocus);
        showResult(null);
    }

    /**
     * A null result shows "-". Otherwise the label gets the HTML from saveFormulaResult, built
     * from the unknown's symbol, the answer spinner's unit text and the value; the keyboard is
     * hidden, the app bar collapses and all field errors clear.
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerLabel.setText(Html.fromHtml(saveFormulaResult(variableSymbol, getSpinnerValue(answerSpinner), result)));
            CalculatorFragment.hideKeyboard(hostContext, length2Input);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerLabel.setText("-");
        }
    }

    /**
     * Zeroes the values and selects unit index 3 on every spinner, the same index calculate
     * converts through, so by default no scaling happens. Clearing the texts also runs
     * afterTextChanged with empty input for each field.
     */
    public final void resetFields() {
        value1 = 0.0;
        value2 = 0.0;
        value3 = 0.0;
        result = 0.0;
        //noinspection MagicNumber
        area1Spinner.setSelection(3);
        //noinspection MagicNumber
        length1Spinner.setSelection(3);
        //noinspection MagicNumber
        length2Spinner.setSelection(3);
        //noinspection MagicNumber
        answerSpinner.setSelection(3);
        area1Input.setText("");
        length1Input.setText("");
        length2Input.setText("");
        showResult(null);
        clearErrors();
        // Focuses the first visible field: radius when solving for area, area in the other two
        // modes.
        if (this.mode == 0) {
            length1Input.requestFocus();
        } else {
            area1Input.requestFocus();
        }
    }

    /**
     * Clears all three fields together, so an edit in one field also removes errors shown on the
     * others.
     */
    public final void clearErrors() {
        area1InputLayout.setError(null);
        length1InputLayout.setError(null);
        length2InputLayout.setError(null);
        area1InputLayout.setErrorEnabled(false);
        length1InputLayout.setErrorEnabled(false);
        length2InputLayout.setErrorEnabled(false);
    }

    /**
     * Called by the host with the position picked from the list sent by the equation button;
     * positions match mode because that list is built from the same arrays in order.
     */
    @Override
    public void onIndexSelected(int i) {
        mode = i;
        configureForMode();
        resetFields();
    }

    @Override
    public void onClick(View v) {
        // Each action runs only after the button's press animation ends, not at the moment of the
        // click.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per icon with the matching title, so position i in the
                        // host's list stands for mode i.
                        for (int i = 0; i < cylinderIcons.length; i++) {
                            items.add(new Tag(cylinderIcons[i], resources.getString(variableTitles[i])));
                        }
                        formulaChoiceListener.onItemsChanged(items);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hands the label and the stored result to the shared copy helper, which
                        // decides whether there is a value to copy.
                        CalculatorFragment.copyResultIfValid(hostContext, answerLabel, result);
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
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean consumed = false;
        // Only DONE triggers a calculation, and it is consumed; NEXT returns false so the default
        // focus move still happens.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Any spinner change, the answer unit included, recalculates when isAllButOneFilled
        // accepts the three inputs; otherwise the answer is blanked rather than left in an old
        // unit.
        boolean allButOneFilled = isAllButOneFilled(new EditText[]{length1Input, length2Input, area1Input});
        if (allButOneFilled) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do here
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do here
    }

    @Override
    public void afterTextChanged(Editable s) {

        // An emptied field takes focus, all errors clear, and a shown answer is dropped together
        // with its stored result.
        if (s.length() <= 0) {
            if (s == area1Input.getEditableText()) {
                area1InputLayout.requestFocus();
            } else if (s == length1Input.getEditableText()) {
                length1InputLayout.requestFocus();
            } else if (s == length2Input.getEditableText()) {
                length2InputLayout.requestFocus();
            }
            clearErrors();
            // Skips the reset when the label is already empty or shows "-", so clearing a field
            // does not repeat work.
            if (!ViewUtils.isEmpty(answerLabel) && !answerLabel.getText().equals("-")) {
                this.result = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout view;
            if (s == area1Input.getEditableText()) {
                view = area1InputLayout;
            } else if (s == length1Input.getEditableText()) {
                view = length1InputLayout;
            } else if (s == length2Input.getEditableText()) {
                view = length2InputLayout;
            } else {
                return;
            }
            view.setError(getErrorMessage(2));
        } else {
            // Any other edit of length between one and the limit clears errors on all fields.
            clearErrors();
        }
    }
}
