/*
 * Computes either the volume of an ellipsoid from its three semiaxes or one semiaxis from the
 * volume and the other two, chosen by formulaVariant (0 gives the volume, 1 to 3 give a, b or c).
 * onCreateView binds the views, onViewCreated sets the fixed labels and hooks every listener to
 * this fragment, and onActivityCreated builds the calculator and then runs setupVariant and reset;
 * onIndexSelected repeats those last two steps when another variant is picked. calculate converts
 * the visible inputs to unit index 3, solves, and converts the answer to the answer spinner's unit
 * before showResult displays it. It runs from the calculate button, the IME Done action or a
 * spinner change, while afterTextChanged clears or flags errors as text is edited.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.TorusFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/* 简化说明：
   - 该片段用于计算椭球体的体积，或通过体积和两个半轴长度计算未知的半轴长度。
   - 通过用户输入的半轴长度和体积，计算出椭球体的体积或未知的半轴长度。
   - 提供单位转换功能，支持输入和输出单位的转换。
   - 支持一键复制结果和显示计算公式的功能。*/
public class EllipsoidVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    // 常量定义
    private static final int HEADER_IMAGE_RESOURCE = R.drawable.img_f3d_ellipsoid_volume_by_semiaxe_v;
    /**
     * Set in onAttach from the host context; onClick hands it the list of formula choices built
     * from the four arrays below.
     */
    public ItemsCallback listener;
    /**
     * The host passed to onAttach; it is also cast to FormulaActivity in showResult and
     * onActivityCreated, so the host must be both an ItemsCallback and a FormulaActivity.
     */
    public Context context;
    public TextView volumeLabel, lengthLabel1, lengthLabel2, lengthLabel3, unknownLabel;
    public TextView answerLabel;
    public ImageButton equationButton, copyButton;
    public LinearLayout volumeRow, lengthRow1, lengthRow2, lengthRow3;
    public TextInputEditText volumeInput, lengthInput1, lengthInput2, lengthInput3;
    public TextInputLayout volumeInputLayout, lengthInputLayout1, lengthInputLayout2, lengthInputLayout3;
    public Spinner volumeUnitSpinner, lengthUnitSpinner1, lengthUnitSpinner2, lengthUnitSpinner3, answerUnitSpinner;
    /**
     * Rebuilt by setupVariant for the answer spinner only: volume units when variant 0 solves for
     * volume, length units when a semiaxis is the unknown.
     */
    public SpinnerAdapter unitsAdapter;
    public Button calcButton;
    /**
     * Created in onActivityCreated before setupVariant and reset run, so calculate relies on that
     * step having happened first.
     */
    public TorusFormulas calculator;
    /**
     * Symbol of the current unknown, taken from SYMBOL_STRING_IDS by setupVariant and passed to
     * saveFormulaResult when a result is shown.
     */
    public String unitSymbol;
    /**
     * Selects the unknown: 0 solves for volume, 1, 2 and 3 solve for semiaxis a, b and c; the same
     * value indexes the four arrays below.
     */
    public int formulaVariant = 0; // 默认使用第一个公式
    /**
     * Inputs and unknowns are kept in unit index 3 after conversion, while resultValue is in the
     * answer spinner's unit and is what the copy button copies; reset sets all five to 0.0.
     */
    public Double volumeValue, semiaxisA, semiaxisB, semiaxisC, resultValue;

    // Define final arrays for IDs
    public final int[] EQUATION_BUTTON_IMAGES = {R.drawable.img_f3d_calc_ellipsoid_volume_by_semiaxe_v, R.drawable.img_f3d_calc_ellipsoid_volume_by_semiaxe_a, R.drawable.img_f3d_calc_ellipsoid_volume_by_semiaxe_b, R.drawable.img_f3d_calc_ellipsoid_volume_by_semiaxe_c};
    /**
     * All four arrays share one order (0 volume, 1 to 3 semiaxes a, b, c): setupVariant indexes
     * them by formulaVariant, onViewCreated uses index 0 for the volume row and 1 to 3 for the
     * length rows, and onClick pairs images with names by index, so a change to one array must be
     * made to all four in the same position.
     */
    public final int[] NAME_STRING_IDS = {R.string.var_volume, R.string.var_length_semiaxe_a, R.string.var_length_semiaxe_b, R.string.var_length_semiaxe_c};
    public final int[] SYMBOL_STRING_IDS = {R.string.var_volume_symbol_v_big, R.string.var_length_symbol_a_small, R.string.var_length_symbol_b_small, R.string.var_length_symbol_c_small};
    public final int[] UNITS_ARRAY_IDS = {R.array.units_volume, R.array.units_length, R.array.units_length, R.array.units_length};

    // 根据当前公式变体计算体积或未知的半轴长度
    public final void calculate() {
        // Each case parses the three visible inputs in order, converting each from its own
        // spinner's unit to index 3; the first bad input puts its message on that field's layout
        // and returns, so later fields are not read and earlier ones keep their newly parsed
        // values.
        switch (formulaVariant) {
            case 0:
                try {
                    // Any NumberFormatException or NullPointerException from parsing or converting
                    // is caught and its message becomes the error text of this field's layout.
                    semiaxisA = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput1), lengthUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout1, e.getMessage());
                    return;
                }
                try {
                    semiaxisB = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput2), lengthUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout2, e.getMessage());
                    return;
                }
                try {
                    semiaxisC = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput3), lengthUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout3, e.getMessage());
                    return;
                }
                // V = 4πabc/3 using calculator.getPi(); for example, if getPi() returns 3.14159, a
                // = 1, b = 2, c = 3 gives 4 × 3.14159 × 6 / 3 ≈ 25.13 in the volume unit matching
                // index 3.
                volumeValue = (4 * calculator.getPi() * semiaxisA * semiaxisB * semiaxisC) / 3;
                // The volume is computed in index 3 and only converted to the answer spinner's
                // unit here, so changing that spinner changes only the display, not the
                // calculation.
                resultValue = UnitConverter.convertVolume(volumeValue, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(resultValue);
                break;
            case 1:
                try {
                    volumeValue = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput), volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeInputLayout, e.getMessage());
                    return;
                }
                try {
                    semiaxisB = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput2), lengthUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout2, e.getMessage());
                    return;
                }
                try {
                    semiaxisC = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput3), lengthUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout3, e.getMessage());
                    return;
                }
                try {
                    // The calculator gets the volume and the two known semiaxes, all in index 3,
                    // and its return value is stored as the unknown a before conversion to the
                    // answer unit.
                    semiaxisA = calculator.computeTorusVolumeRatio(volumeValue, semiaxisB, semiaxisC);
                    resultValue = UnitConverter.convertLength(semiaxisA, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    // An ArithmeticException is shown on the first known semiaxis if it is zero,
                    // otherwise on the second; the same rule is used for b in case 2 and c in case
                    // 3.
                    showError(context, semiaxisB == 0 ? lengthInputLayout2 : lengthInputLayout3, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            case 2:
                try {
                    volumeValue = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput), volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeInputLayout, e.getMessage());
                    return;
                }
                try {
                    semiaxisA = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput1), lengthUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout1, e.getMessage());
                    return;
                }
                try {
                    semiaxisC = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput3), lengthUnitSpinner3.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout3, e.getMessage());
                    return;
                }
                try {
                    // Same pattern as case 1 with a and c known; the return value is stored as
                    // semiaxis b.
                    semiaxisB = calculator.computeTorusVolumeRatio(volumeValue, semiaxisA, semiaxisC);
                    resultValue = UnitConverter.convertLength(semiaxisB, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, semiaxisA == 0 ? lengthInputLayout1 : lengthInputLayout3, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
            case 3:
                try {
                    volumeValue = UnitConverter.convertVolume(UnitConverter.parseInput(context, volumeInput), volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, volumeInputLayout, e.getMessage());
                    return;
                }
                try {
                    semiaxisA = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput1), lengthUnitSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout1, e.getMessage());
                    return;
                }
                try {
                    semiaxisB = UnitConverter.convertLength(UnitConverter.parseInput(context, lengthInput2), lengthUnitSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showError(context, lengthInputLayout2, e.getMessage());
                    return;
                }
                try {
                    // Same pattern with a and b known; the return value is stored as semiaxis c.
                    semiaxisC = calculator.computeTorusVolumeRatio(volumeValue, semiaxisA, semiaxisB);
                    resultValue = UnitConverter.convertLength(semiaxisC, 3, answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showError(context, semiaxisA == 0 ? lengthInputLayout1 : lengthInputLayout2, e.getMessage());
                    return;
                }
                showResult(resultValue);
                break;
        }
    }

    // 设置布局和与公式变体相关的值
    public final void setupVariant() {
        // Each case hides the row of the unknown, gives the last visible input IME_ACTION_DONE so
        // the keyboard's Done key triggers calculate through onEditorAction, gives the hidden
        // input IME_ACTION_NONE, and focuses the first visible input.
        Resources resources = context.getResources();
        switch (formulaVariant) {
            case 0:
                // 设置公式按钮、标签、单位
                equationButton.setImageResource(EQUATION_BUTTON_IMAGES[0]);
                unknownLabel.setText(resources.getString(NAME_STRING_IDS[0]));
                unitSymbol = resources.getString(SYMBOL_STRING_IDS[0]);
                unitsAdapter = createUnitAdapter(UNITS_ARRAY_IDS[0]);
                // 设置可见行
                volumeRow.setVisibility(View.GONE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                // 设置 ImeOptions
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // 设置焦点
                lengthInput1.requestFocus();
                break;
            case 1:
                // 设置公式按钮、标签、单位
                equationButton.setImageResource(EQUATION_BUTTON_IMAGES[1]);
                unknownLabel.setText(resources.getString(NAME_STRING_IDS[1]));
                unitSymbol = resources.getString(SYMBOL_STRING_IDS[1]);
                unitsAdapter = createUnitAdapter(UNITS_ARRAY_IDS[1]);
                // 设置可见行
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.GONE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                // 设置 ImeOptions
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // 设置焦点
                volumeInput.requestFocus();
                break;
            case 2:
                // 设置公式按钮、标签、单位
                equationButton.setImageResource(EQUATION_BUTTON_IMAGES[2]);
                unknownLabel.setText(resources.getString(NAME_STRING_IDS[2]));
                unitSymbol = resources.getString(SYMBOL_STRING_IDS[2]);
                unitsAdapter = createUnitAdapter(UNITS_ARRAY_IDS[2]);
                // 设置可见行
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.GONE);
                lengthRow3.setVisibility(View.VISIBLE);
                // 设置 ImeOptions
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // 设置焦点
                volumeInput.requestFocus();
                break;
            case 3:
                // 设置公式按钮、标签、单位
                equationButton.setImageResource(EQUATION_BUTTON_IMAGES[3]);
                unknownLabel.setText(resources.getString(NAME_STRING_IDS[3]));
                unitSymbol = resources.getString(SYMBOL_STRING_IDS[3]);
                unitsAdapter = createUnitAdapter(UNITS_ARRAY_IDS[3]);
                // 设置可见行
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.GONE);
                // 设置 ImeOptions
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With row 3 hidden, lengthInput2 is the last visible field, so it receives Done
                // instead of lengthInput3.
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // 设置焦点
                volumeInput.requestFocus();
                break;
        }
        // The answer adapter is swapped only after the switch; both callers then run reset, which
        // sets the new adapter's selection to index 3.
        answerUnitSpinner.setAdapter(unitsAdapter);
        ViewEffects.spin(equationButton, null);
    }

    // 清除错误状态
    public final void clearErrors() {
        // Errors are cleared on all four layouts at once, so clearing one field's state also
        // removes errors shown on the others; setErrorEnabled(false) also removes the space the
        // error text took.
        volumeInputLayout.setError(null);
        lengthInputLayout1.setError(null);
        lengthInputLayout2.setError(null);
        lengthInputLayout3.setError(null);
        volumeInputLayout.setErrorEnabled(false);
        lengthInputLayout1.setErrorEnabled(false);
        lengthInputLayout2.setErrorEnabled(false);
        lengthInputLayout3.setErrorEnabled(false);
    }

    // 显示结果
    public final void showResult(Double result) {
        // A null result shows the "-" placeholder, which afterTextChanged checks for; a real
        // result is formatted by saveFormulaResult with the unknown's symbol and the answer unit,
        // rendered as HTML, and the app bar collapses so the answer can be seen.
        if (result != null) {
            answerLabel.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerUnitSpinner), result)));
            hideKeyboard(context, lengthInput3);
            ((FormulaActivity) context).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerLabel.setText("-");
        }
    }

    // 显示错误信息
    public final void showError(Context context, TextInputLayout layout, String errorMessage) {
        // The error is set before focus and keyboard, and the result is then blanked so an earlier
        // answer is not left beside the error.
        layout.setError(errorMessage);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }

    // 重置所有输入、结果和界面状态
    public final void reset() {
        // Values are zeroed first so the copy path and later calculations see no earlier results.
        volumeValue = 0.0;
        semiaxisA = 0.0;
        semiaxisB = 0.0;
        semiaxisC = 0.0;
        resultValue = 0.0;

        // Every spinner is set to position 3, the same index calculate converts into, so by
        // default the inputs need no unit conversion; changing a selection can also fire
        // onItemSelected.
        volumeUnitSpinner.setSelection(3);
        lengthUnitSpinner1.setSelection(3);
        lengthUnitSpinner2.setSelection(3);
        lengthUnitSpinner3.setSelection(3);
        answerUnitSpinner.setSelection(3);

        // Emptying each field sends it through the empty-text branch of afterTextChanged.
        volumeInput.setText("");
        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");

        showResult(null);
        clearErrors();

        // 设置焦点
        if (formulaVariant == 0) {
            lengthInput1.requestFocus();
        } else {
            volumeInput.requestFocus();
        }
    }

    // 绑定回调，初始化调用
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemsCallback or the attach fails with a RuntimeException; the
        // same context is kept for resources, casts and keyboard calls.
        if (!(context instanceof ItemsCallback)) {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
        listener = (ItemsCallback) context;
        this.context = context;
    }

    // 创建界面时调用
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // 启用选项菜单
    }

    // 活动创建完成后设置标题栏
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and header image are set on the host's toolbar, which needs the FormulaActivity
        // cast to succeed.
        String headerTitle = getResources().getString(R.string.geometry_ellipsoid);
        ((FormulaActivity) context).collapsingToolbar.setTitle(headerTitle);
        ((FormulaActivity) context).headerImage.setImageResource(HEADER_IMAGE_RESOURCE);
        // The calculator has to exist before setupVariant and reset, and setupVariant must run
        // before reset so reset selects position 3 in the answer adapter it installs.
        calculator = new TorusFormulas(context);
        setupVariant();
        reset();
    }

    // 加载菜单资源时调用
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only action_erase from this menu is handled below; other items return false so the host
        // can handle them.
        inflater.inflate(R.menu.menu_formula, menu);
    }

    // 处理选项菜单项选择时调用
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The erase action runs reset, which clears inputs, units and result for the current
        // variant without changing formulaVariant.
        if (menuItem.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    // 创建用户界面时调用
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Only looks up views; labels, adapters and listeners are set later in onViewCreated and
        // setupVariant, which need these fields to be non-null.
        View root = inflater.inflate(R.layout.fragment_f3d_ellipsoid_volume_by_semiaxe, viewGroup, false);
        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);
        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerLabel = root.findViewById(R.id.txv_answer);
        volumeLabel = root.findViewById(R.id.txv_volume_1);
        lengthLabel1 = root.findViewById(R.id.txv_length_1);
        lengthLabel2 = root.findViewById(R.id.txv_length_2);
        lengthLabel3 = root.findViewById(R.id.txv_length_3);
        volumeRow = root.findViewById(R.id.lnl_volume_1);
        lengthRow1 = root.findViewById(R.id.lnl_length_1);
        lengthRow2 = root.findViewById(R.id.lnl_length_2);
        lengthRow3 = root.findViewById(R.id.lnl_length_3);
        volumeInput = root.findViewById(R.id.tie_volume_1);
        lengthInput1 = root.findViewById(R.id.tie_length_1);
        lengthInput2 = root.findViewById(R.id.tie_length_2);
        lengthInput3 = root.findViewById(R.id.tie_length_3);
        volumeInputLayout = root.findViewById(R.id.til_volume_1);
        lengthInputLayout1 = root.findViewById(R.id.til_length_1);
        lengthInputLayout2 = root.findViewById(R.id.til_length_2);
        lengthInputLayout3 = root.findViewById(R.id.til_length_3);
        volumeUnitSpinner = root.findViewById(R.id.spn_volume_1);
        lengthUnitSpinner1 = root.findViewById(R.id.spn_length_1);
        lengthUnitSpinner2 = root.findViewById(R.id.spn_length_2);
        lengthUnitSpinner3 = root.findViewById(R.id.spn_length_3);
        answerUnitSpinner = root.findViewById(R.id.spn_answer);
        calcButton = root.findViewById(R.id.btn_calc);
        return root;
    }

    // 当视图创建完成时调用
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels and hints stay fixed per row using the array order; only the unknown label and
        // the answer spinner change with the variant.
        volumeLabel.setText(Html.fromHtml(getResources().getString(SYMBOL_STRING_IDS[0])));
        lengthLabel1.setText(Html.fromHtml(getResources().getString(SYMBOL_STRING_IDS[1])));
        lengthLabel2.setText(Html.fromHtml(getResources().getString(SYMBOL_STRING_IDS[2])));
        lengthLabel3.setText(Html.fromHtml(getResources().getString(SYMBOL_STRING_IDS[3])));
        volumeInputLayout.setHint(Html.fromHtml(getResources().getString(NAME_STRING_IDS[0])));
        lengthInputLayout1.setHint(Html.fromHtml(getResources().getString(NAME_STRING_IDS[1])));
        lengthInputLayout2.setHint(Html.fromHtml(getResources().getString(NAME_STRING_IDS[2])));
        lengthInputLayout3.setHint(Html.fromHtml(getResources().getString(NAME_STRING_IDS[3])));
        // Input unit spinners get fixed adapters here, volume units for the volume row and length
        // units for the semiaxes; the answer spinner's adapter is left to setupVariant.
        volumeUnitSpinner.setAdapter(createUnitAdapter(UNITS_ARRAY_IDS[0]));
        lengthUnitSpinner1.setAdapter(createUnitAdapter(UNITS_ARRAY_IDS[1]));
        lengthUnitSpinner2.setAdapter(createUnitAdapter(UNITS_ARRAY_IDS[2]));
        lengthUnitSpinner3.setAdapter(createUnitAdapter(UNITS_ARRAY_IDS[3]));
        // This fragment is the single listener for clicks, editor actions, text changes and
        // spinner selections, and each handler tells the sources apart.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);
        volumeUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner1.setOnItemSelectedListener(this);
        lengthUnitSpinner2.setOnItemSelectedListener(this);
        lengthUnitSpinner3.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    // 处理按钮点击事件
    @Override
    public void onClick(View view) {
        // Each action runs in onAnimationEnd of the press animation, so the work starts only after
        // the button effect finishes.
        switch (view.getId()) {
            case R.id.btn_calc:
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
                        // Copies using resultValue, which afterTextChanged resets to 0.0 when an
                        // input is emptied while an answer is shown.
                        copyResultIfValid(context, answerLabel, resultValue);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // 为每个公式图片配上对应的变量名称
                        Resources resources = context.getResources();
                        // Tags are built in array order, the same order setupVariant uses for
                        // formulaVariant, so a choice's position in this list matches the index
                        // passed back to onIndexSelected.
                        ArrayList<Tag> itemsList = new ArrayList<>();
                        for (int i = 0; i < EQUATION_BUTTON_IMAGES.length; i++) {
                            itemsList.add(new Tag(EQUATION_BUTTON_IMAGES[i], resources.getString(NAME_STRING_IDS[i])));
                        }
                        listener.onItemsChanged(itemsList);
                    }
                });
                break;
        }
    }

    // 当文本编辑器中的动作发生时调用
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates; returning false for other actions such as Next lets the system
        // move focus to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    // 当选择项发生变化时调用
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change recalculates when isAllButOneFilled accepts the four inputs;
        // otherwise the answer is blanked so it never shows a value for units it was not computed
        // with.
        if (isAllButOneFilled(new EditText[]{lengthInput1, lengthInput2, lengthInput3, volumeInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    // 当没有选择项时调用
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // 文本变化前调用
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // 当文本发生变化后调用
    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is matched by identity against each field's getEditableText to find which
        // layout belongs to the edited input.
        TextInputLayout inputLayout = null;

        // An emptied field takes focus on its layout, clears all errors and, if a real answer is
        // showing, zeros resultValue and shows "-" so a stale result cannot be copied.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                inputLayout = volumeInputLayout;
            } else if (s == lengthInput1.getEditableText()) {
                inputLayout = lengthInputLayout1;
            } else if (s == lengthInput2.getEditableText()) {
                inputLayout = lengthInputLayout2;
            } else if (s == lengthInput3.getEditableText()) {
                inputLayout = lengthInputLayout3;
            }

            if (inputLayout != null) {
                inputLayout.requestFocus();
            }

            clearErrors();

            if (!answerLabel.getText().toString().isEmpty() && !answerLabel.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
            return;
        }

        // At or beyond getTieMaxLength the field gets error message 2 and the method returns
        // early, so the error stays until the text is shortened or emptied.
        if (s.length() >= getTieMaxLength()) {
            if (s == volumeInput.getEditableText()) {
                inputLayout = volumeInputLayout;
            } else if (s == lengthInput1.getEditableText()) {
                inputLayout = lengthInputLayout1;
            } else if (s == lengthInput2.getEditableText()) {
                inputLayout = lengthInputLayout2;
            } else if (s == lengthInput3.getEditableText()) {
                inputLayout = lengthInputLayout3;
            } else {
                // Text from an unrecognised source is ignored without touching any error state.
                return;
            }

            inputLayout.setError(getErrorMessage(2));
            return;
        }

        // Normal-length text clears the errors on every layout, including errors on other fields
        // left by an earlier calculate.
        clearErrors();
    }

    // 当索引被选择时调用
    @Override
    public void onIndexSelected(int index) {
        // The new index becomes formulaVariant, then the layout is rebuilt and all inputs cleared,
        // so values typed under the previous variant are not carried over.
        formulaVariant = index;
        setupVariant();
        reset();
    }
}
