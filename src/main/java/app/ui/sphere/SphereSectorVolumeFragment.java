/*
 * Calculates one of three spherical-sector quantities (volume V, radius r or height h) from the
 * other two, using V = 2πr²h/3. The field mode picks the unknown quantity, and configureMode hides
 * that quantity's input row, chains the keyboard actions through the visible rows and gives the
 * answer spinner the unknown's unit list. calculate parses the two visible inputs, converts them
 * to the shared unit index 3, applies the formula and converts the result to the unit chosen in
 * the answer spinner. The text watcher, Done key, spinner selections and calculate button all feed
 * into calculate or showResult. onAttach must run before anything else, because hostContext is set
 * there and every later step uses it.
 */
package app.ui.sphere;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
import static android.view.inputmethod.EditorInfo.IME_ACTION_NEXT;
import static android.view.inputmethod.EditorInfo.IME_ACTION_NONE;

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
import app.geometry.solid.FrustumSurfaceFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

public class SphereSectorVolumeFragment extends CalculatorFragment implements
        IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Set only in onAttach, and only when the host implements ItemsCallback. It serves as the
     * Context and is also cast to FormulaActivity for the toolbar, header and app bar.
     */
    public Context hostContext;

    /**
     * Index of the unknown quantity: 0 is volume, 1 is radius, 2 is height. onIndexSelected
     * changes it.
     */
    public int mode = 0;
    public ImageButton equationButton;
    public ImageButton copyButton;
    public TextView unitLabel, answerView;
    public TextView volumeSymbolView;
    public TextView lengthSymbolView1;
    public TextView lengthSymbolView2;
    public LinearLayout volumeRow;
    public LinearLayout lengthRow1;
    public LinearLayout lengthRow2;
    public TextInputEditText volumeInput;
    public TextInputEditText lengthInput1;
    public TextInputEditText lengthInput2;
    public TextInputLayout volumeLayout;
    public TextInputLayout lengthLayout1;
    public TextInputLayout lengthLayout2;

    public Spinner volumeSpinner;
    public Spinner lengthSpinner1;
    public Spinner lengthSpinner2;
    public Spinner answerSpinner;
    public Button calcButton;

    /**
     * volumeValue, radiusValue and heightValue are held after conversion to unit index 3.
     * resultValue is in the answer spinner's unit and is what the copy button copies.
     */
    public Double volumeValue, radiusValue, heightValue, resultValue;
    /**
     * Symbol of the current unknown, set by configureMode and passed to saveFormulaResult.
     */
    public String unitSymbol;
    public SpinnerAdapter unitAdapter;
    /**
     * Each of these four arrays is indexed both by mode and by input row (0 volume, 1 radius, 2
     * height), so index i describes the quantity that mode i solves for and row i asks for.
     */
    public final int[] modeIconIds = {
            R.drawable.img_f3d_calc_sphere_sector_volume_by_radius_v,
            R.drawable.img_f3d_calc_sphere_sector_volume_by_radius_r,
            R.drawable.img_f3d_calc_sphere_sector_volume_by_radius_h
    };
    public final int[] modeLabelIds = {
            R.string.var_volume,
            R.string.var_length_radius,
            R.string.var_length_height
    };
    public final int[] modeSymbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_r_small,
            R.string.var_length_symbol_h_small
    };
    public final int[] modeUnitArrayIds = {
            R.array.units_volume,
            R.array.units_length,
            R.array.units_length
    };

    public ItemsCallback choiceListener;

    /**
     * Created in onActivityCreated; calculate takes π and its error strings from it.
     */
    public FrustumSurfaceFormulas calculator;

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field focuses its own layout, clears errors and resets the answer to the dash
        // placeholder unless it already shows one, so a result never outlives its input.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            } else if (s == lengthInput1.getEditableText()) {
                lengthLayout1.requestFocus();
            } else if (s == lengthInput2.getEditableText()) {
                lengthLayout2.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                resultValue = 0d;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            TextInputLayout il = null;
            if (s == volumeInput.getEditableText()) {
                il = volumeLayout;
            } else if (s == lengthInput1.getEditableText()) {
                il = lengthLayout1;
            } else if (s == lengthInput2.getEditableText()) {
                il = lengthLayout2;
            }

            if (il != null) { il.setError(getErrorMessage(2)); }

        } else {
            // clearErrors wipes all three layouts, so valid typing in any field also removes
            // errors shown on the others.
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onIndexSelected(int index) {
        mode = index;

        configureMode();
        resetFields();
    }

    @Override
    public void onClick(View v) {
        View vv;
        AnimatorListenerAdapter ala;
        // Each case only prepares its action. ViewEffects.press runs the action in onAnimationEnd,
        // so calculation, copying or the mode list happen after the press animation finishes.
        switch (v.getId()) {
            // calculate
            case R.id.btn_calc:

                vv = calcButton;
                ala = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();

                    }
                };
                break;
            // copy
            case R.id.imb_copy:

                vv = copyButton;
                ala = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        copyResultIfValid(hostContext, answerView, resultValue);
                    }
                };
                break;
            // switch
            case R.id.imb_equation:
                vv = equationButton;
                ala = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        Resources r = hostContext.getResources();
                        ArrayList<Tag> items = new ArrayList<>();
                        // Builds one Tag per mode from the parallel icon and label arrays, in mode
                        // order, so a list position matches a mode index.
                        for (int i = 0; i < modeIconIds.length; i++) {
                            items.add(new Tag(modeIconIds[i], r.getString(modeLabelIds[i])));
                        }
                        choiceListener.onItemsChanged(items);
                    }
                };
                break;
            default:
                vv = null;
                ala = null;
                break;
        }
        if (vv != null) { ViewEffects.press(vv, ala); }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates. Returning false for Next lets the TextView handle the action
        // itself and move focus to the next field.
        if (actionId == IME_ACTION_DONE) {
            calculate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemsCallback, or attaching fails with a RuntimeException.
        if (context instanceof ItemsCallback) {
            choiceListener = (ItemsCallback) context;
            hostContext = context;
        } else {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This cast requires the host to also be a FormulaActivity, or a ClassCastException is
        // thrown.
        FormulaActivity fa = (FormulaActivity) hostContext;
        String title = getResources().getString(R.string.geometry_sphere_sector);
        fa.collapsingToolbar.setTitle(title);
        ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f3d_sphere_sector_volume_by_radius_v);

        calculator = new FrustumSurfaceFormulas(hostContext);

        // This runs after onCreateView and onViewCreated, so the views and listeners already exist
        // when the mode is applied.
        configureMode();
        resetFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_f3d_sphere_sector_volume_by_radius, container, false);

        // Only looks up views here; onViewCreated sets their text, adapters and listeners.
        equationButton = v.findViewById(R.id.imb_equation);
        copyButton = v.findViewById(R.id.imb_copy);
        unitLabel = v.findViewById(R.id.txv_unknown);
        answerView = v.findViewById(R.id.txv_answer);

        volumeSymbolView = v.findViewById(R.id.txv_volume_1);
        lengthSymbolView1 = v.findViewById(R.id.txv_length_1);
        lengthSymbolView2 = v.findViewById(R.id.txv_length_2);

        volumeRow = v.findViewById(R.id.lnl_volume_1);
        lengthRow1 = v.findViewById(R.id.lnl_length_1);
        lengthRow2 = v.findViewById(R.id.lnl_length_2);

        volumeInput = v.findViewById(R.id.tie_volume_1);
        lengthInput1 = v.findViewById(R.id.tie_length_1);
        lengthInput2 = v.findViewById(R.id.tie_length_2);

        volumeLayout = v.findViewById(R.id.til_volume_1);
        lengthLayout1 = v.findViewById(R.id.til_length_1);
        lengthLayout2 = v.findViewById(R.id.til_length_2);

        volumeSpinner = v.findViewById(R.id.spn_volume_1);
        lengthSpinner1 = v.findViewById(R.id.spn_length_1);
        lengthSpinner2 = v.findViewById(R.id.spn_length_2);

        answerSpinner = v.findViewById(R.id.spn_answer);
        calcButton = v.findViewById(R.id.btn_calc);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_erase) {
            resetFields();

            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Each input row keeps a fixed symbol, hint and unit list whatever the mode. Only the
        // answer spinner's adapter changes, in configureMode.
        ViewUtils.setText(getResources(), modeSymbolIds[0], volumeSymbolView);
        ViewUtils.setText(getResources(), modeSymbolIds[1], lengthSymbolView1);
        ViewUtils.setText(getResources(), modeSymbolIds[2], lengthSymbolView2);

        ViewUtils.setHint(getResources(), modeLabelIds[0], volumeLayout);
        ViewUtils.setHint(getResources(), modeLabelIds[1], lengthLayout1);
        ViewUtils.setHint(getResources(), modeLabelIds[2], lengthLayout2);

        volumeSpinner.setAdapter(createUnitAdapter(modeUnitArrayIds[0]));
        lengthSpinner1.setAdapter(createUnitAdapter(modeUnitArrayIds[1]));
        lengthSpinner2.setAdapter(createUnitAdapter(modeUnitArrayIds[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        lengthInput1.setOnEditorActionListener(this);
        lengthInput2.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        volumeSpinner.setOnItemSelectedListener(this);
        lengthSpinner1.setOnItemSelectedListener(this);
        lengthSpinner2.setOnItemSelectedListener(this);
        // The answer spinner is also watched, so picking another result unit recomputes the
        // answer.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The unknown's row is hidden and emptied by resetFields, so a unit change recalculates
        // when isAllButOneFilled accepts the three inputs and otherwise shows the dash.
        if (isAllButOneFilled(new EditText[]{volumeInput, lengthInput1, lengthInput2})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public final void resetFields() {
        // resultValue is zeroed too, so the copy button has no stale result to copy.
        volumeValue = radiusValue = heightValue = resultValue = 0d;

        // Every spinner goes to position 3. In onIndexSelected this runs after configureMode, so
        // the new answer adapter also starts at position 3. Spinner positions are passed to
        // UnitConverter as unit indices, so this is the same index calculate converts to.
        volumeSpinner.setSelection(3);
        lengthSpinner1.setSelection(3);
        lengthSpinner2.setSelection(3);
        answerSpinner.setSelection(3);

        // Clearing the text fires afterTextChanged with an empty Editable for each field.
        volumeInput.setText("");
        lengthInput1.setText("");
        lengthInput2.setText("");

        showResult(null);
        clearErrors();

        // Focuses the first visible row: the radius row when volume is unknown, otherwise the
        // volume row.
        View v = mode == 0 ? lengthInput1 : volumeInput;
        v.requestFocus();
    }

    public final void configureMode() {
        Resources r = hostContext.getResources();

        // In each case the unknown's row is GONE with no IME action, the first visible row gets
        // Next and the last visible row gets Done, so the Done key triggers calculate through
        // onEditorAction.
        switch (mode) {

            case 0:
                equationButton.setImageResource(modeIconIds[0]);

                unitLabel.setText(r.getString(modeLabelIds[0]));
                unitSymbol = r.getString(modeSymbolIds[0]);
                unitAdapter = createUnitAdapter(modeUnitArrayIds[0]);

                volumeRow.setVisibility(GONE);
                lengthRow1.setVisibility(VISIBLE);
                lengthRow2.setVisibility(VISIBLE);

                volumeInput.setImeOptions(IME_ACTION_NONE);
                lengthInput1.setImeOptions(IME_ACTION_NEXT);
                lengthInput2.setImeOptions(IME_ACTION_DONE);

                lengthInput1.requestFocus();
                break;

            case 1:
                equationButton.setImageResource(modeIconIds[1]);

                unitLabel.setText(r.getString(modeLabelIds[1]));
                unitSymbol = r.getString(modeSymbolIds[1]);
                unitAdapter = createUnitAdapter(modeUnitArrayIds[1]);

                volumeRow.setVisibility(VISIBLE);
                lengthRow1.setVisibility(GONE);
                lengthRow2.setVisibility(VISIBLE);

                volumeInput.setImeOptions(IME_ACTION_NEXT);
                lengthInput1.setImeOptions(IME_ACTION_NONE);
                lengthInput2.setImeOptions(IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;

            case 2:
                equationButton.setImageResource(modeIconIds[2]);

                unitLabel.setText(r.getString(modeLabelIds[2]));
                unitSymbol = r.getString(modeSymbolIds[2]);
                unitAdapter = createUnitAdapter(modeUnitArrayIds[2]);

                volumeRow.setVisibility(VISIBLE);
                lengthRow1.setVisibility(VISIBLE);
                lengthRow2.setVisibility(GONE);

                volumeInput.setImeOptions(IME_ACTION_NEXT);
                lengthInput1.setImeOptions(IME_ACTION_DONE);
                lengthInput2.setImeOptions(IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
        }

        // The answer unit list follows the unknown: volume units in mode 0 and length units in
        // modes 1 and 2.
        answerSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    public final void calculate() {
        Double result;

        switch (mode) {

            // Volume from radius and height. Example: r = 2 and h = 3 give V = 2π·4·3/3 = 8π ≈
            // 25.13 in unit index 3, then that value is converted to the answer unit.
            case 0: {
                try {
                    // A parse failure flags the radius layout and returns before the height is
                    // read, so only the first bad field is reported.
                    radiusValue = UnitConverter.parseInput(hostContext, lengthInput1);
                    radiusValue = UnitConverter.convertLength(radiusValue,
                            lengthSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try {
                    heightValue = UnitConverter.parseInput(hostContext, lengthInput2);
                    heightValue = UnitConverter.convertLength(heightValue,
                            lengthSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try {
                    double radius = radiusValue;
                    double height = heightValue;
                    // the sector's height cannot exceed the sphere's diameter
                    if (height > radius * 2.0) {
                        // Reported on the height layout, the field this rule checks.
                        throw new IllegalArgumentException(calculator.getString(R.string.error_sphere_sector_h));
                    }
                    // V = 2 * pi * r^2 * h / 3
                    volumeValue = calculator.getPi() * 2.0 * radius * radius * height / 3.0;
                    result = resultValue = UnitConverter.convertVolume(volumeValue,
                            3, answerSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException e) {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                break;
            }
            // Radius from volume and height. Example: V = 8π and h = 3 give r = √(24π / 6π) = √4 =
            // 2.
            case 1: {
                try {
                    volumeValue = UnitConverter.parseInput(hostContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    heightValue = UnitConverter.parseInput(hostContext, lengthInput2);
                    heightValue = UnitConverter.convertLength(heightValue,
                            lengthSpinner2.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                try {
                    double volume = volumeValue;
                    double height = heightValue;
                    // Double division by zero yields Infinity or NaN rather than throwing, so the
                    // zero height is rejected explicitly to get an ArithmeticException and its
                    // message.
                    if (height == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // r = sqrt(3V / (2 * pi * h))
                    radiusValue = Math.sqrt(volume * 3.0 / (calculator.getPi() * 2.0 * height));
                    result = resultValue = UnitConverter.convertLength(radiusValue,
                            3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    return;
                }
                break;
            }
            // Height from volume and radius. Example: V = 8π and r = 2 give h = 24π / (2π·4) = 3.
            case 2: {
                try {
                    volumeValue = UnitConverter.parseInput(hostContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue,
                            volumeSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, volumeLayout, e.getMessage());
                    return;
                }
                try {
                    radiusValue = UnitConverter.parseInput(hostContext, lengthInput1);
                    radiusValue = UnitConverter.convertLength(radiusValue,
                            lengthSpinner1.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException e) {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                try {
                    double volume = volumeValue;
                    double radius = radiusValue;
                    // Same explicit zero check, here on the radius, because the formula divides by
                    // r². The error is flagged on the radius layout.
                    if (radius == 0.0) {
                        throw new ArithmeticException(calculator.getString(R.string.error_div_0));
                    }
                    // h = 3V / (2 * pi * r^2)
                    heightValue = volume * 3.0 / (calculator.getPi() * 2.0 * radius * radius);
                    result = resultValue = UnitConverter.convertLength(heightValue,
                            3, answerSpinner.getSelectedItemPosition());
                } catch (ArithmeticException e) {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    return;
                }
                break;
            }
            default:
                // An unknown mode leaves the answer and the stored values untouched.
                return;
        }

        showResult(result);
    }

    public final void clearErrors() {
        volumeLayout.setError(null);
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);

        // Turning error mode off after clearing the message also drops the space the error line
        // took up.
        volumeLayout.setErrorEnabled(false);
        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
    }

    /**
     * Shows the message on the given layout, moves focus and the keyboard there, and replaces any
     * previous answer with the dash, so no result stays visible next to an error.
     */
    public final void showInputError(Context context, TextInputLayout textInputLayout, String errorMsg) {
        textInputLayout.setError(errorMsg);
        textInputLayout.requestFocus();
        showKeyboard(context, textInputLayout);
        showResult(null);
    }

    public final void showResult(Double result) {
        if (result != null) {
            // The answer is built from the unknown's symbol, the answer spinner's unit text and
            // the value, then rendered as HTML, so the returned string may carry markup.
            String answer = saveFormulaResult(unitSymbol, getSpinnerValue(answerSpinner), result.doubleValue());

            answerView.setText(Html.fromHtml(answer));

            // A successful result hides the keyboard, collapses the app bar so the answer is
            // visible, and clears any leftover input errors.
            hideKeyboard(hostContext, lengthInput2);
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerView.setText("-");
        }
    }

}
