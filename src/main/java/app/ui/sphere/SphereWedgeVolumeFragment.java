/*
 * Calculator screen for a spherical wedge that solves V = 2·r³·α/3 for whichever of volume, radius
 * or central angle the current mode marks as unknown. The host's index selection sets mode, then
 * setupMode reshapes the rows, the answer unit list and the keyboard actions, and reset clears the
 * inputs. Those two must run in that order, because reset picks answer-unit indexes for the
 * adapter setupMode just installed. Known inputs are parsed and converted into calculation units,
 * the unknown is computed and converted into the answer unit, and showResult renders it. showError
 * and clearErrors manage per-field errors shared by the text, spinner and button listeners.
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
import app.geometry.solid.CircleSectorFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/**
 * One instance serves as the listener for all inputs, spinners and buttons, so each handler tells
 * its source apart by view id or by the identity of the Editable it receives.
 */
public class SphereWedgeVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Built in onActivityCreated from the attached context; calculate uses it for the radius and
     * angle solutions and for the full-turn error text.
     */
    public CircleSectorFormulas calculator;

    /**
     * Index of the unknown: 0 volume, 1 radius, 2 angle. It selects the branch in calculate,
     * setupMode and reset, and indexes the parallel resource arrays below.
     */
    public int mode = 0;

    public ItemsCallback formulaListener;

    /**
     * Volume, length and angle hold the last parsed or computed values in calculation units (unit
     * index 3 for volume and length, index 1 for angle). resultValue holds the unknown converted
     * into the answer spinner's unit, and it is the value the copy action uses.
     */
    public Double volumeValue, lengthValue, angleValue, resultValue;

    public ImageButton equationButton, copyButton;

    public TextView unknownLabel, answerView, volumeLabel, lengthLabel, angleLabel;

    public LinearLayout volumeRow, lengthRow, angleRow;

    public TextInputEditText volumeInput, lengthInput, angleInput;

    public TextInputLayout volumeLayout, lengthLayout, angleLayout;

    public SpinnerAdapter unitAdapter;

    public Spinner volumeUnitSpinner, lengthUnitSpinner, angleUnitSpinner, answerUnitSpinner;

    public Button calcButton;

    /**
     * Symbol of the current unknown, set by setupMode and passed to saveFormulaResult when the
     * answer is rendered.
     */
    public String resultUnitSymbol;

    /**
     * Set in onAttach and cast to FormulaActivity in several places, so the host must be that
     * activity as well as an ItemsCallback, or those casts throw ClassCastException.
     */
    public Context fragmentContext;

    /**
     * Parallel to labelIds, symbolIds and unitArrayIds: entry i belongs to mode i. The equation
     * click builds one Tag per index from imageIds and labelIds, so the arrays must keep the same
     * length and order.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_sphere_wedge_volume_by_radius_v,
            R.drawable.img_f3d_calc_sphere_wedge_volume_by_radius_r,
            R.drawable.img_f3d_calc_sphere_wedge_volume_by_radius_alpha
    };

    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_radius,
            R.string.var_angle_central
    };

    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_r_small,
            R.string.var_angle_symbol_alpha
    };

    public final int[] unitArrayIds = {
            R.array.units_volume,
            R.array.units_length,
            R.array.units_angle,
    };

    /**
     * In the fragment lifecycle this runs after onCreateView and onViewCreated, so every view
     * field is bound before setupMode and reset touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FormulaActivity activity = ((FormulaActivity)fragmentContext);

        activity.collapsingToolbar.setTitle(getString(R.string.geometry_sphere_wedge));
        ((FormulaActivity)fragmentContext).headerImage.setImageResource(R.drawable.img_f3d_sphere_wedge_volume_by_radius_v);

        calculator = new CircleSectorFormulas(fragmentContext);

        // setupMode replaces the answer spinner's adapter before reset chooses its selection, so
        // the index reset picks refers to the right unit list.
        setupMode();
        reset();
    }

    /**
     * Reads only the two known fields for the current mode and converts each into calculation
     * units. The first parse or range failure goes to showError on the matching field and returns
     * early, so showResult is reached only when all three steps succeed.
     */
    public final void calculate() {
        switch (mode) {
            case 0: { // volume
                try {
                    lengthValue = UnitConverter.parseInput(fragmentContext, lengthInput);
                    // Converts from the spinner's selected unit into unit index 3, the same index
                    // the volume result is later converted back from.
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, lengthLayout, npe.getMessage());
                    return;
                }
                try {
                    angleValue = UnitConverter.parseInput(fragmentContext, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleUnitSpinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, angleLayout, npe.getMessage());
                    return;
                }
                // The range check throws inside this try, so its message reaches the angle field
                // through the same IllegalArgumentException handler as any conversion failure.
                try {
                    // the central angle may not exceed 2*pi rad (360 degrees)
                    if (angleValue > 6.283185307179586) {
                        throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
                    }
                    // V = 2 * r^3 * alpha / 3
                    volumeValue = 2.0 * lengthValue * lengthValue * lengthValue * angleValue / 3.0;
                    // With r = 3 and alpha = pi/2 ≈ 1.5708 in calculation units, volumeValue =
                    // 2·27·1.5708/3 ≈ 28.27, which is then converted from unit 3 into the answer
                    // spinner's unit.
                    resultValue = UnitConverter.convertVolume(volumeValue, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException iae) {
                    showError(fragmentContext, angleLayout, iae.getMessage());
                    return;
                }
                break;
            }
            case 1: { // radius
                try {
                    volumeValue = UnitConverter.parseInput(fragmentContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, volumeLayout, npe.getMessage());
                    return;
                }
                try {
                    angleValue = UnitConverter.parseInput(fragmentContext, angleInput);
                    angleValue = UnitConverter.convertAngle(angleValue, angleUnitSpinner.getSelectedItemPosition(),
                            1);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, angleLayout, npe.getMessage());
                    return;
                }
                try {
                    // Exceptions of either type from computeCbrtRadius are reported under the
                    // angle field, since radius has no input row in this mode.
                    lengthValue = calculator.computeCbrtRadius(volumeValue, angleValue);
                    resultValue = UnitConverter.convertLength(lengthValue, 3,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (IllegalArgumentException | ArithmeticException iae) {
                    showError(fragmentContext, angleLayout, iae.getMessage());
                    return;
                }
                break;
            }
            case 2: { // angle
                try {
                    volumeValue = UnitConverter.parseInput(fragmentContext, volumeInput);
                    volumeValue = UnitConverter.convertVolume(volumeValue, volumeUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, volumeLayout, npe.getMessage());
                    return;
                }
                try {
                    lengthValue = UnitConverter.parseInput(fragmentContext, lengthInput);
                    lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(),
                            3);
                } catch (NumberFormatException | NullPointerException npe) {
                    showError(fragmentContext, lengthLayout, npe.getMessage());
                    return;
                }
                try {
                    // Failures from computeAngleFromSector are split: an ArithmeticException is
                    // shown under the length field, an IllegalArgumentException under the angle
                    // field.
                    angleValue = calculator.computeAngleFromSector(volumeValue, lengthValue);
                    resultValue = UnitConverter.convertAngle(angleValue, 1,
                            answerUnitSpinner.getSelectedItemPosition());
                } catch (ArithmeticException iae) {
                    showError(fragmentContext, lengthLayout, iae.getMessage());
                    return;
                } catch (IllegalArgumentException iae) {
                    showError(fragmentContext, angleLayout, iae.getMessage());
                    return;
                }
                break;
            }
            // An unrecognised mode leaves the answer view and the stored values untouched.
            default:
                return;
        }

        showResult(resultValue);
    }

    /**
     * Reconfigures the form for the current mode. It hides the unknown's row and shows the other
     * two, sets the equation image, unknown label and symbol, and builds the answer unit adapter
     * from that quantity's unit array. An out-of-range mode changes none of these but still
     * reattaches the previous unitAdapter and spins the equation button.
     */
    public final void setupMode() {
        final Resources r = fragmentContext.getResources();

        switch (mode) {
            case 0: { // volume
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(r.getString(labelIds[0]));
                resultUnitSymbol = r.getString(symbolIds[0]);

                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                volumeRow.setVisibility(View.GONE);
                lengthRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.VISIBLE);

                // The hidden row gets IME_ACTION_NONE, the first visible input NEXT and the last
                // visible one DONE, which is the action onEditorAction treats as a request to
                // calculate.
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Focus goes to the first visible input of the mode.
                lengthInput.requestFocus();
                break;
            }
            case 1: { // radius
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(r.getString(labelIds[1]));
                resultUnitSymbol = r.getString(symbolIds[1]);

                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.GONE);
                angleRow.setVisibility(View.VISIBLE);

                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                volumeInput.requestFocus();
                break;
            }
            case 2:  // angle
                equationButton.setImageResource(imageIds[2]);
                unknownLabel.setText(r.getString(labelIds[2]));
                resultUnitSymbol = r.getString(symbolIds[2]);

                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                volumeRow.setVisibility(View.VISIBLE);
                lengthRow.setVisibility(View.VISIBLE);
                angleRow.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                angleInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                volumeInput.requestFocus();
                break;
            default:
                break;
        }

        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time with a RuntimeException when the host cannot receive the formula
        // list built on an equation click.
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
        } else throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                " Must implements OnFormulaChoiceListener()!"));

        this.fragmentContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called, and those
        // provide the erase action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and binds views; listeners and adapters are attached later in
        // onViewCreated.
        View currentView = inflater.inflate(R.layout.fragment_f3d_sphere_wedge_volume_by_radius, container, false);

        equationButton = currentView.findViewById(R.id.imb_equation);
        copyButton = currentView.findViewById(R.id.imb_copy);
        unknownLabel = currentView.findViewById(R.id.txv_unknown);
        answerView = currentView.findViewById(R.id.txv_answer);
        volumeLabel = currentView.findViewById(R.id.txv_volume_1);
        lengthLabel = currentView.findViewById(R.id.txv_length_1);
        angleLabel = currentView.findViewById(R.id.txv_angle_1);
        volumeRow = currentView.findViewById(R.id.lnl_volume_1);
        lengthRow = currentView.findViewById(R.id.lnl_length_1);
        angleRow = currentView.findViewById(R.id.lnl_angle_1);
        volumeInput = currentView.findViewById(R.id.tie_volume_1);
        lengthInput = currentView.findViewById(R.id.tie_length_1);
        angleInput = currentView.findViewById(R.id.tie_angle_1);
        volumeLayout = currentView.findViewById(R.id.til_volume_1);
        lengthLayout = currentView.findViewById(R.id.til_length_1);
        angleLayout = currentView.findViewById(R.id.til_angle_1);
        volumeUnitSpinner = currentView.findViewById(R.id.spn_volume_1);
        lengthUnitSpinner = currentView.findViewById(R.id.spn_length_1);
        angleUnitSpinner = currentView.findViewById(R.id.spn_angle_1);
        answerUnitSpinner = currentView.findViewById(R.id.spn_answer);
        calcButton = currentView.findViewById(R.id.btn_calc);

        return currentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Erase clears the inputs but keeps the current mode. Any other item returns false so the
        // host can handle it.
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Gives each input row its fixed symbol, its hint and its own quantity's unit list, then
     * registers this fragment for every input, spinner and button event.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);
        ViewUtils.setText(getResources(), symbolIds[2], angleLabel);

        ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthLayout);
        ViewUtils.setHint(getResources(), labelIds[2], angleLayout);

        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        angleUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[2]));

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        angleInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        angleInput.addTextChangedListener(this);
        volumeUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        angleUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * Runs for all three inputs. The Editable is matched by identity against each field's
     * getEditableText to find which field changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field clears every error. If an answer is on screen, it also zeroes
        // resultValue and shows the placeholder, so neither outlives the removed input.
        if (s.length() <= 0) {
            if (s == volumeInput.getEditableText())
                volumeLayout.requestFocus();
            else if (s == lengthInput.getEditableText())
                lengthLayout.requestFocus();
            else if (s == angleInput.getEditableText())
                angleLayout.requestFocus();
            clearErrors();

            // The "-" text is what showResult(null) writes, so an answer that is already cleared
            // is left alone.
            if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
                resultValue = 0.0;
                showResult(null);
            }
        } else {
            // Reaching getTieMaxLength shows error message 2 under the edited field only. Any
            // shorter non-empty text clears the errors on all three fields.
            if (s.length() >= getTieMaxLength()) {
                if (s == volumeInput.getEditableText())
                    volumeLayout.setError(getErrorMessage(2));
                else if (s == lengthInput.getEditableText())
                    lengthLayout.setError(getErrorMessage(2));
                else if (s == angleInput.getEditableText())
                    angleLayout.setError(getErrorMessage(2));
            } else {
                clearErrors();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called by the host when another unknown is chosen. setupMode must come before reset so the
     * answer spinner's selection applies to the new unit list.
     */
    @Override
    public void onIndexSelected(int position) {
        mode = position;
        setupMode();
        reset();
    }

    /**
     * Each button first plays a press animation and performs its action in onAnimationEnd, so
     * calculating, copying or publishing the formula list happens only after the animation ends.
     * Unknown ids return before any animation starts.
     */
    @Override
    public void onClick(View v) {
        View animatedView;
        AnimatorListenerAdapter listener;
        switch (v.getId()) {
            case R.id.btn_calc:
                animatedView = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                animatedView = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies resultValue as last stored, which reset and emptied inputs set to
                        // 0.0, without re-reading the inputs.
                        copyResultIfValid(fragmentContext, answerView, resultValue);
                    }
                };
                break;
            case R.id.imb_equation:
                animatedView = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Resources resources = fragmentContext.getResources();
                        // One Tag per mode index, pairing the equation image and the label of the
                        // same index.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(tags);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(animatedView, listener);
    }

    /**
     * Only DONE calculates, and only the last visible input of a mode carries DONE. Other actions
     * return false so the system handles them, for example moving focus on NEXT.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * Any unit change, including the answer unit, recalculates when isAllButOneFilled accepts the
     * three inputs; otherwise the placeholder is shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isAllButOneFilled(new EditText[]{volumeInput, lengthInput, angleInput}))
            calculate();
        else
            showResult(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * A non-null value is formatted with the unknown's symbol and the answer spinner's selected
     * text. The keyboard is then hidden, the app bar collapsed and errors cleared. A null value
     * shows "-".
     */
    public final void showResult(Double result) {
        if (result != null) {
            answerView.setText(Html.fromHtml(saveFormulaResult(resultUnitSymbol,
                    getSpinnerValue(answerUnitSpinner), result)));
            hideKeyboard(fragmentContext, angleInput);
            ((FormulaActivity)fragmentContext).appBar.setExpanded(false);
            clearErrors();
        } else
            answerView.setText("-");
    }

    /**
     * Zeroes the stored values, restores the default units and empties all inputs. With the
     * watchers registered in onViewCreated, emptying the inputs runs afterTextChanged for each
     * field.
     */
    public final void reset() {
        volumeValue = lengthValue = angleValue = resultValue = 0.0;
        // Index 3 is the default for the volume and length lists and 0 for angles. The answer
        // spinner follows the same rule and uses 0 in angle mode, because setupMode then gave it
        // the angle list.
        volumeUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        angleUnitSpinner.setSelection(0);
        if (mode == 2)
            answerUnitSpinner.setSelection(0);
        else
            answerUnitSpinner.setSelection(3);

        volumeInput.setText("");
        lengthInput.setText("");
        angleInput.setText("");

        showResult(null);
        clearErrors();
        // Mode 0 hides the volume row, so focus starts on length; modes 1 and 2 start on volume.
        if (mode == 0)
            lengthInput.requestFocus();
        else
            volumeInput.requestFocus();
    }

    /**
     * Disabling error mode as well as clearing the text removes the space each TextInputLayout
     * reserves for its error line.
     */
    public final void clearErrors() {
        volumeLayout.setError(null);
        lengthLayout.setError(null);
        angleLayout.setError(null);

        volumeLayout.setErrorEnabled(false);
        lengthLayout.setErrorEnabled(false);
        angleLayout.setErrorEnabled(false);
    }

    /**
     * Used by calculate on the first failure. It marks the field, focuses it with the keyboard
     * open, and replaces any earlier answer with the placeholder so a stale result is not shown
     * beside the error.
     */
    public final void showError(Context context, TextInputLayout layout, String errorMessage) {
        layout.setError(errorMessage);
        layout.requestFocus();
        showKeyboard(context, layout);
        showResult(null);
    }
}
