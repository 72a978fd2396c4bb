/*
 * A calculator screen for a barrel-like solid that links volume V, bigger radius R, smaller radius
 * r and height h; the selected variant picks which one is unknown, hides its row and solves it
 * from the other three. Each known value is converted from its spinner's unit to unit position 3
 * and solved, either inline (variant 0) or through SphericalCapFormulas. The answer is then
 * converted to the answer spinner's unit. Views are bound in onCreateView and wired in
 * onViewCreated, and onActivityCreated then builds the calculator, applies the variant and resets.
 * Both updateForVariant and onActivityCreated cast c, so they need onAttach to have run. A new
 * variant arrives through onIndexSelected, after the equation button has handed the host the
 * formula list through choiceListener.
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
import app.geometry.solid.SphericalCapFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

public class BarrelVolumeByRadiusFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Created in onActivityCreated. Supplies pi, localized error strings and the three solve
     * methods used by variants 1 to 3.
     */
    public SphericalCapFormulas calculator;
    /**
     * Selects the unknown: 0 solves V, 1 solves R, 2 solves r, 3 solves h. It also indexes the
     * four parallel arrays below, so their entry order must stay V, R, r, h.
     */
    public int variant = 0;

    /**
     * Entry i is the equation image for variant i. Entry 0 is shown on the equation button, and
     * the whole array becomes the choice list in onClick.
     */
    public final int[] drawableIds = new int[]{
            R.drawable.img_f3d_calc_barrel_volume_by_radius_v,
            R.drawable.img_f3d_calc_barrel_volume_by_radius_rb,
            R.drawable.img_f3d_calc_barrel_volume_by_radius_rs,
            R.drawable.img_f3d_calc_barrel_volume_by_radius_h};

    public final int[] labelIds = new int[]{R.string.var_volume,
            R.string.var_length_radius_bigger, R.string.var_length_radius_smaller,
            R.string.var_length_height};

    /**
     * Used twice: as the fixed row labels in onViewCreated, and, per variant, as the unknown's
     * symbol printed with the result.
     */
    public final int[] symbolIds = new int[]{R.string.var_volume_symbol_v_big, R.string.var_length_symbol_r_big,
            R.string.var_length_symbol_r_small, R.string.var_length_symbol_h_small};

    /**
     * The first entry holds volume units and the rest hold length units. updateForVariant gives
     * the answer spinner the array matching the unknown, so only that spinner changes its unit
     * list.
     */
    public final int[] unitArrayIds = new int[]{R.array.units_volume, R.array.units_length, R.array.units_length,
            R.array.units_length};

    /**
     * Set by updateForVariant and read by showResult to prefix the formatted answer.
     */
    public String unknownSymbol;
    /**
     * choiceListener and c both hold the attached context and are set together in onAttach. Every
     * method that calls c.getResources() or casts c to FormulaActivity depends on that having
     * happened.
     */
    public ItemsCallback choiceListener;
    public Context c;

    public ImageButton equationButton, copyButton;
    public Button calcButton;
    public TextView unknownLabel, answerView, volumeLabel, length1Label, length2Label, length3Label;
    public LinearLayout volumeRow, length1Row, length2Row, length3Row;
    /**
     * Binding in onCreateView maps tie_length_1 to the bigger radius, tie_length_2 to the smaller
     * radius and tie_length_3 to the height. The layouts and spinners below follow the same
     * numbering.
     */
    public TextInputEditText volumeInput, radiusBiggerInput, radiusSmallerInput, heightInput;
    public TextInputLayout volumeLayout, radiusBiggerLayout, radiusSmallerLayout, heightLayout;
    public Spinner volumeUnitSpinner,  radiusBiggerUnitSpinner, radiusSmallerUnitSpinner,
            heightUnitSpinner, answerUnitSpinner;

    public SpinnerAdapter unitAdapter;

    /**
     * The inputs hold values already converted to unit position 3, while result holds the answer
     * in the answer spinner's unit. reset sets all of them to 0.0.
     */
    public Double volume, radiusBigger, height, radiusSmaller, result;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The header title and image are fixed for this screen, whatever the variant. The
        // calculator is built here because it needs the context stored by onAttach.
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) c).collapsingToolbar.setTitle(
                getResources().getString(R.string.geometry_barrel_elliptical));
        ((FormulaActivity) c).headerImage.setImageResource(
                R.drawable.img_f3d_barrel_volume_by_radius_v);
        calculator = new SphericalCapFormulas(c);
        // updateForVariant must come before reset, because reset focuses the first visible input
        // and that choice depends on variant.
        updateForVariant();
        reset();
    }

    /**
     * Each case parses the three known fields in a fixed order and converts each from its own unit
     * to position 3. The first field that fails is marked through showError and the case is left
     * with break, so later fields are not checked and the answer shows "-". The solve step runs
     * only after all three values parse, and its result is converted from position 3 to the answer
     * unit before showResult.
     */
    public final void calculate() {
        switch (variant) {
            case 0:
                try {
                    // parseInput can throw NumberFormatException or NullPointerException. Both are
                    // reported on the field being read, using the exception's message as the error
                    // text.
                    radiusBigger = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusBiggerInput), radiusBiggerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusBiggerLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusSmaller = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusSmallerInput), radiusSmallerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusSmallerLayout, nfe.getMessage());
                    break;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            heightInput), heightUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, heightLayout, nfe.getMessage());
                    break;
                }
                try {
                    // R may equal r, but R below r is rejected, with the error shown on the
                    // bigger-radius field. Worked example with r = 1, R = 2, h = 3: (1 + 2·4) ·
                    // (π·3) / 3 = 9π ≈ 28.27 in the volume unit matching position 3, before
                    // conversion to the answer unit.
                    if (radiusBigger < radiusSmaller)
                        throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
                    // V = pi * h * (r^2 + 2R^2) / 3
                    volume = (radiusSmaller * radiusSmaller + 2.0 * radiusBigger * radiusBigger)
                            * (calculator.getPi() * height) / 3.0;
                    result = UnitConverter.convertVolume(volume, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException ia) {
                    showError(c, radiusBiggerLayout, ia.getMessage());
                    break;
                }
                showResult(result);
                break;
            // Variant 1 reads V, r and h and solves for R.
            case 1:
                try {
                    // Volume input goes through convertVolume, while the two lengths go through
                    // convertLength, each with its own spinner position.
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(c,
                            volumeInput), volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, volumeLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusSmaller = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusSmallerInput), radiusSmallerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusSmallerLayout, nfe.getMessage());
                    break;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            heightInput), heightUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, heightLayout, nfe.getMessage());
                    break;
                }
                try {
                    // The catch order matters: Java requires the subclass NumberFormatException to
                    // be caught before IllegalArgumentException. Number and arithmetic failures
                    // are marked on the height field, and any other IllegalArgumentException on
                    // the volume field.
                    radiusBigger = calculator.computeCapRadius(volume, height, radiusSmaller);
                    result = UnitConverter.convertLength(radiusBigger, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, heightLayout, nfe.getMessage());
                    break;
                } catch (ArithmeticException ae) {
                    showError(c, heightLayout, ae.getMessage());
                    break;
                } catch (IllegalArgumentException ia) {
                    showError(c, volumeLayout, ia.getMessage());
                    break;
                }
                showResult(result);
                break;
            // Variant 2 mirrors variant 1 but reads R instead of r and solves for r with
            // computeCapBase. Its error routing is the same.
            case 2:
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(c,
                            volumeInput), volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, volumeLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusBigger = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusBiggerInput), radiusBiggerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusBiggerLayout, nfe.getMessage());
                    break;
                }
                try {
                    height = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            heightInput), heightUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, heightLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusSmaller = calculator.computeCapBase(volume, height, radiusBigger);
                    result = UnitConverter.convertLength(radiusSmaller, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, heightLayout, nfe.getMessage());
                    break;
                } catch (ArithmeticException ae) {
                    showError(c, heightLayout, ae.getMessage());
                    break;
                } catch (IllegalArgumentException ia) {
                    showError(c, volumeLayout, ia.getMessage());
                    break;
                }
                showResult(result);
                break;
            // Variant 3 reads V, R and r and solves for h.
            case 3:
                try {
                    volume = UnitConverter.convertVolume(UnitConverter.parseInput(c,
                            volumeInput), volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, volumeLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusBigger = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusBiggerInput), radiusBiggerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusBiggerLayout, nfe.getMessage());
                    break;
                }
                try {
                    radiusSmaller = UnitConverter.convertLength(UnitConverter.parseInput(c,
                            radiusSmallerInput), radiusSmallerUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException nfe) {
                    showError(c, radiusSmallerLayout, nfe.getMessage());
                    break;
                }
                try {
                    // An IllegalArgumentException, including a NumberFormatException, is marked on
                    // the bigger radius. An ArithmeticException marks both radii; because the
                    // second showError also requests focus, focus ends on the smaller-radius
                    // field.
                    height = calculator.computeSphericalHeight(volume, radiusBigger, radiusSmaller);
                    result = UnitConverter.convertLength(height, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException ia) {
                    showError(c, radiusBiggerLayout, ia.getMessage());
                    break;
                } catch (ArithmeticException ae) {
                    showError(c, radiusBiggerLayout, ae.getMessage());
                    showError(c, radiusSmallerLayout, ae.getMessage());
                    break;
                }
                showResult(result);
                break;
        }
    }

    /**
     * For each variant this sets the equation image, the unknown's label and symbol, and the
     * answer unit list, then hides the unknown's row. IME actions chain NEXT through the visible
     * fields and end with DONE on the last visible one, so pressing DONE there triggers calculate
     * through onEditorAction. The hidden field gets NONE.
     */
    public final void updateForVariant() {
        Resources res = c.getResources();
        switch (variant) {
            case 0:
                equationButton.setImageResource(drawableIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                unknownSymbol = res.getString(symbolIds[0]);
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                volumeRow.setVisibility(View.GONE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Variant 0 hides the volume row, so focus starts at the bigger radius. Every
                // other variant starts at the volume field.
                radiusBiggerInput.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(drawableIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                unknownSymbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.GONE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
            case 2:
                equationButton.setImageResource(drawableIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                unknownSymbol = res.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.GONE);
                length3Row.setVisibility(View.VISIBLE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                volumeInput.requestFocus();
                break;
            case 3:
                equationButton.setImageResource(drawableIds[3]);
                unknownLabel.setText(res.getString(labelIds[3]));
                unknownSymbol = res.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                volumeRow.setVisibility(View.VISIBLE);
                length1Row.setVisibility(View.VISIBLE);
                length2Row.setVisibility(View.VISIBLE);
                length3Row.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                radiusBiggerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // With height hidden in variant 3, the smaller radius is the last visible field
                // and so takes DONE.
                radiusSmallerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
        }
        // Swapping in a new adapter changes the answer spinner's list, and reset, called after
        // this in both callers, selects position 3 on it.
        answerUnitSpinner.setAdapter(unitAdapter);
        // Animation only; the null argument means no completion listener.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A non-null value is formatted as HTML from the unknown's symbol, the answer unit's text and
     * the value. The keyboard is then hidden, the app bar collapsed and every field error cleared.
     * Only this branch clears errors, so showError can call showResult(null) without erasing the
     * message it just set.
     */
    public final void showResult(Double value) {
        if (value != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(unknownSymbol,
                    getSpinnerValue(answerUnitSpinner), value)));
            hideKeyboard(c, heightInput);
            ((FormulaActivity) c).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemsCallback))
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
        choiceListener = (ItemsCallback) context;
        c = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here. Listeners and adapters are attached in onViewCreated, once all
        // these fields are set.
        View root = inflater.inflate(R.layout.fragment_f3d_barrel_volume_by_radius,
                container, false);
        equationButton = root.findViewById(R.id.imb_equation);
        copyButton = root.findViewById(R.id.imb_copy);
        unknownLabel = root.findViewById(R.id.txv_unknown);
        answerView = root.findViewById(R.id.txv_answer);
        volumeLabel = root.findViewById(R.id.txv_volume_1);
        length1Label = root.findViewById(R.id.txv_length_1);
        length2Label = root.findViewById(R.id.txv_length_2);
        length3Label = root.findViewById(R.id.txv_length_3);
        volumeRow = root.findViewById(R.id.lnl_volume_1);
        length1Row = root.findViewById(R.id.lnl_length_1);
        length2Row = root.findViewById(R.id.lnl_length_2);
        length3Row = root.findViewById(R.id.lnl_length_3);
        volumeInput = root.findViewById(R.id.tie_volume_1);
        radiusBiggerInput = root.findViewById(R.id.tie_length_1);
        radiusSmallerInput = root.findViewById(R.id.tie_length_2);
        heightInput = root.findViewById(R.id.tie_length_3);
        volumeLayout = root.findViewById(R.id.til_volume_1);
        radiusBiggerLayout = root.findViewById(R.id.til_length_1);
        radiusSmallerLayout = root.findViewById(R.id.til_length_2);
        heightLayout = root.findViewById(R.id.til_length_3);
        volumeUnitSpinner = root.findViewById(R.id.spn_volume_1);
        radiusBiggerUnitSpinner = root.findViewById(R.id.spn_length_1);
        radiusSmallerUnitSpinner = root.findViewById(R.id.spn_length_2);
        heightUnitSpinner = root.findViewById(R.id.spn_length_3);
        answerUnitSpinner = root.findViewById(R.id.spn_answer);
        calcButton = root.findViewById(R.id.btn_calc);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears every input and unit choice. Any other item returns false, so
        // other handlers still see it.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(getResources(), symbolIds[1], length1Label);
        ViewUtils.setText(getResources(), symbolIds[2], length2Label);
        ViewUtils.setText(getResources(), symbolIds[3], length3Label);
        ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
        ViewUtils.setHint(getResources(), labelIds[1], radiusBiggerLayout);
        ViewUtils.setHint(getResources(), labelIds[2], radiusSmallerLayout);
        ViewUtils.setHint(getResources(), labelIds[3], heightLayout);
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        radiusBiggerUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        radiusSmallerUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));
        heightUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[3]));
        // The fragment itself handles every click, editor action, text change and spinner
        // selection. Each callback therefore tells its source apart by view id or by comparing
        // Editable references.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        radiusBiggerInput.setOnEditorActionListener(this);
        radiusSmallerInput.setOnEditorActionListener(this);
        heightInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        radiusBiggerInput.addTextChangedListener(this);
        radiusSmallerInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);
        volumeUnitSpinner.setOnItemSelectedListener(this);
        radiusBiggerUnitSpinner.setOnItemSelectedListener(this);
        radiusSmallerUnitSpinner.setOnItemSelectedListener(this);
        heightUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // A field that becomes empty gets its layout focused and all errors cleared. If the answer
        // currently shows a value rather than empty or "-", result is zeroed and "-" is shown, so
        // an answer from old input is not left on screen.
        if (edt.length() <= 0) {
            if (edt == volumeInput.getEditableText()) {
                volumeLayout.requestFocus();
            }
            else if (edt == radiusBiggerInput.getEditableText()) {
                radiusBiggerLayout.requestFocus();
            }
            else if (edt == radiusSmallerInput.getEditableText()) {
                radiusSmallerLayout.requestFocus();
            }
            else if (edt == heightInput.getEditableText()) {
                heightLayout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                result = 0.0;
                showResult(null);
            }
        }
        else if (edt.length() >= getTieMaxLength()) {
            if (edt == volumeInput.getEditableText())
                volumeLayout.setError(getErrorMessage(2));
            else if (edt == radiusBiggerInput.getEditableText())
                radiusBiggerLayout.setError(getErrorMessage(2));
            else if (edt == radiusSmallerInput.getEditableText())
                radiusSmallerLayout.setError(getErrorMessage(2));
            else if (edt == heightInput.getEditableText())
                heightLayout.setError(getErrorMessage(2));
        }
        else
            clearErrors();
    }

    @Override
    public void beforeTextChanged(CharSequence chs, int start, int count, int after) { }

    @Override
    public void onIndexSelected(int index) {
        variant = index;
        updateForVariant();
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each action runs only once its button's press animation ends, through the listener given
        // to ViewEffects.press.
        switch (v.getId()) {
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
                        // result is passed along with the answer view, so copyResultIfValid
                        // decides what counts as valid.
                        copyResultIfValid(c, answerView, result);
                    }
                });
                break;
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = c.getResources();
                        ArrayList<Tag> formulas = new ArrayList<>();
                        // Tags are added in variant order, so position i describes variant i,
                        // matching the index expected by onIndexSelected.
                        for (int i = 0; i < drawableIds.length; i++) {
                            formulas.add(new Tag(drawableIds[i], resources.getString(labelIds[i])));
                        }
                        choiceListener.onItemsChanged(formulas);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // NEXT returns false so the default handling can move focus. DONE, set only on the last
        // visible field, runs the calculation and consumes the event.
        switch (action) {
            case EditorInfo.IME_ACTION_NEXT:
                break;
            case EditorInfo.IME_ACTION_DONE:
                calculate();
                return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change, input or answer unit, recalculates when isAllButOneFilled accepts
        // the four inputs, so changing a unit refreshes the answer. Otherwise the answer shows
        // "-".
        if (isAllButOneFilled(new EditText[]{radiusBiggerInput, radiusSmallerInput, heightInput,
                volumeInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Values are zeroed and every spinner is set to position 3, the same position calculate
     * converts through. Clearing the texts fires afterTextChanged, which moves focus field by
     * field, so the final requestFocus is what decides where focus ends.
     */
    public final void reset() {
        volume = 0.0;
        radiusBigger = 0.0;
        radiusSmaller = 0.0;
        height = 0.0;
        result = 0.0;
        volumeUnitSpinner.setSelection(3);
        radiusBiggerUnitSpinner.setSelection(3);
        radiusSmallerUnitSpinner.setSelection(3);
        heightUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        volumeInput.setText("");
        radiusBiggerInput.setText("");
        radiusSmallerInput.setText("");
        heightInput.setText("");
        showResult(null);
        clearErrors();
        (variant == 0 ? radiusBiggerInput : volumeInput).requestFocus();
    }

    /**
     * Clearing the message alone leaves the error area enabled. Disabling it as well removes that
     * space from all four layouts.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        radiusBiggerLayout.setError(null);
        radiusSmallerLayout.setError(null);
        heightLayout.setError(null);
        volumeLayout.setErrorEnabled(false);
        radiusBiggerLayout.setErrorEnabled(false);
        radiusSmallerLayout.setErrorEnabled(false);
        heightLayout.setErrorEnabled(false);
    }

    /**
     * The message is shown on til, which is focused with the keyboard raised. showResult(null)
     * then replaces any earlier answer with "-", but errors already shown on other fields stay
     * until cleared.
     */
    public final void showError(Context context, TextInputLayout til, String message) {
        til.setError(message);
        til.requestFocus();
        showKeyboard(context, til);
        showResult(null);
    }
}
