/*
 * Solves a circular segment in one of two modes: mode 0 finds the area from the radius and central
 * angle, and mode 1 finds the radius from the area and angle. Each input is parsed, converted to
 * unit index 3 for lengths and areas and index 1 for angles, solved, then converted into the unit
 * picked on the answer spinner and shown. The lifecycle sets things up in order: onAttach stores
 * the host, onCreateView binds the views, onViewCreated wires adapters and listeners, and
 * onActivityCreated builds the calculator before applying the mode. The host changes the mode
 * through onIndexSelected and gets the formula choices from the equation button.
 */
package app.formula.triangle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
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

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.formulas.CircleSegmentRadiusCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, editor actions, text changes and spinner picks, so every
 * input path ends in calculateArea or showResult.
 */
public class CircularSegmentAreaFragment extends CalculatorFragment implements IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
    TextWatcher {

  // imagens, nomes e símbolos de cada incógnita respectivamente
  public final int[] imageIds = {
      R.drawable.img_f2d_calc_circle_segment_area_by_radius_a,
      R.drawable.img_f2d_calc_circle_segment_area_by_radius_r
  };
  /**
   * Indexed by mode, like imageIds, so entry 0 names the mode 0 unknown (area) and entry 1 the
   * mode 1 unknown (radius).
   */
  public final int[] labelIds = {
      R.string.var_area,
      R.string.var_length_radius
  };
  public final int[] symbolIds = {R.string.var_area_symbol_a_big, R.string.var_length_symbol_r_small};

  /**
   * Unit arrays for the answer spinner per mode: area units when area is the unknown, length units
   * when the radius is.
   */
  public final int[] unitIds = {R.array.units_area, R.array.units_length};
  /**
   * Must be 0 or 1. Each switch here handles only those values, and the per-mode arrays have two
   * entries.
   */
  public int mode = 0;
  /**
   * Set in onAttach and cast to FormulaActivity in several places, so the host must be both an
   * ItemsCallback and a FormulaActivity.
   */
  public Context hostContext;
  public Button calcButton;
  public ItemsCallback formulaListener;
  public ImageButton equationButton, copyButton;
  public TextView answerView, unknownLabel, areaView, lengthView, angleView;
  public TextInputEditText areaInput, lengthInput, angleInput;
  public TextInputLayout areaInputLayout, lengthInputLayout, angleInputLayout;
  public LinearLayout areaLayout, lengthLayout, angleLayout;
  public Spinner areaUnitSpinner, lengthUnitSpinner, angleUnitSpinner, answerUnitSpinner;
  public SpinnerAdapter unitAdapter;
  public CircleSegmentRadiusCalc calculator;
  /**
   * After parsing, areaValue, lengthValue and angleValue hold base-unit numbers. resultValue holds
   * the answer in the answer unit and is what the copy button passes on.
   */
  public Double areaValue, lengthValue, angleValue, resultValue;
  public String resultSymbol;

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateView and onViewCreated, so every view field is bound before setupMode and
    // resetFields touch them.
    super.onActivityCreated(savedInstanceState);
    ((FormulaActivity) hostContext).collapsingToolbar.setTitle(
        getString(R.string.geometry_circle_segment));
    ((FormulaActivity) hostContext).headerImage.setImageResource(
        R.drawable.img_f2d_circle_segment_area_by_radius_a);
    calculator = new CircleSegmentRadiusCalc(hostContext);
    setupMode();
    resetFields();
  }

  @SuppressWarnings("ConstantConditions")
  public final void calculateArea() {

    // Each case stops at the first field that fails, shows its error there and leaves the answer
    // as "-".
    switch (mode) {

      case 0:

        try {
          lengthValue = UnitConverter.parseInput(hostContext, lengthInput);
          // Converts from the unit picked on the spinner to unit index 3, which the formula and
          // the later area conversion both use.
          lengthValue = UnitConverter.convertLength(lengthValue, lengthUnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(hostContext, lengthInputLayout, e.getMessage());
          return;
        }
        try {
          angleValue = UnitConverter.parseInput(hostContext, angleInput);
          // Index 1 is the angle unit the checks treat as radians: the limit below is 2π and
          // Math.sin takes radians.
          angleValue = UnitConverter.convertAngle(angleValue, angleUnitSpinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException e) {
          showError(hostContext, angleInputLayout, e.getMessage());
          return;
        }
        try {
          double radius = lengthValue;
          double angle = angleValue;

          // o ângulo central (em radianos) não pode passar de 360°
          if (angle > 2 * Math.PI) {
            throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
          }

          // For any angle of zero or more, α − sin α is never negative, so the next check fails
          // only for negative angles.
          double factor = angle - Math.sin(angle);

          if (factor < 0.0) {
            throw new IllegalArgumentException(calculator.getString(R.string.error_area_negative));
          }

          // A = r² (α - sen α) / 2
          areaValue = radius * radius * factor / 2.0;
          // Converts back from base index 3 into the unit on the answer spinner.
          resultValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());
        } catch (IllegalArgumentException e) {
          showError(hostContext, angleInputLayout, e.getMessage());
          return;
        }

        showResult(resultValue);
        break;

      case 1: {

        try {
          areaValue = UnitConverter.parseInput(hostContext, areaInput);
          // Area input is turned into the same base index 3 that radiusFromSegment receives.
          areaValue = UnitConverter.convertArea(areaValue, areaUnitSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showError(hostContext, areaInputLayout, e.getMessage());
          return;
        }
        try {
          angleValue = UnitConverter.parseInput(hostContext, angleInput);
          angleValue = UnitConverter.convertAngle(angleValue, angleUnitSpinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException e) {
          showError(hostContext, angleInputLayout, e.getMessage());
          return;
        }
        try {
          // Errors from the calculator come as ArithmeticException or IllegalArgumentException,
          // and both are shown on the angle field.
          lengthValue = calculator.radiusFromSegment(areaValue, angleValue);
          resultValue = UnitConverter.convertLength(lengthValue, 3, answerUnitSpinner.getSelectedItemPosition());
        } catch (ArithmeticException | IllegalArgumentException e) {
          showError(hostContext, angleInputLayout, e.getMessage());
          return;
        }

        showResult(resultValue);
        break;
      }
    }
  }

  /**
   * Changes the visible fields, the unknown's label, symbol and image, and the answer units to
   * match mode. Call it before resetFields so focus lands on the right first field.
   */
  public final void setupMode() {

    Resources resources = hostContext.getResources();

    switch (mode) {

      case 0:

        equationButton.setImageResource(imageIds[0]);
        unknownLabel.setText(resources.getString(labelIds[0]));
        resultSymbol = resources.getString(symbolIds[0]);
        // The answer spinner gets the unit array of the unknown, so its positions mean area units
        // in mode 0 and length units in mode 1.
        unitAdapter = createUnitAdapter(unitIds[0]);
        lengthLayout.setVisibility(View.VISIBLE);
        angleLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.GONE);
        // IME options chain the visible fields: NEXT moves to the angle, and DONE on the angle
        // runs the calculation through onEditorAction. The hidden field gets NONE.
        areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        lengthInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lengthInput.requestFocus();
        break;

      case 1:

        equationButton.setImageResource(imageIds[1]);
        unknownLabel.setText(resources.getString(labelIds[1]));
        resultSymbol = resources.getString(symbolIds[1]);
        unitAdapter = createUnitAdapter(unitIds[1]);
        lengthLayout.setVisibility(View.GONE);
        angleLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.VISIBLE);
        areaInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        angleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        areaInput.requestFocus();
        break;
    }

    answerUnitSpinner.setAdapter(unitAdapter);
    ViewEffects.spin(equationButton, null);
  }

  @SuppressWarnings("ConstantConditions")
  public final void showResult(Double answer) {

    if (answer != null) {
      answerView.setText(Html.fromHtml(
          saveFormulaResult(resultSymbol, getSpinnerValue(answerUnitSpinner), answer)));
      hideKeyboard(hostContext, angleInput);
      ((FormulaActivity) hostContext).appBar.setExpanded(false);
      // Errors are cleared only on success. showError calls this method with null, so the error it
      // just set stays.
      clearErrors();
    } else {
      answerView.setText("-");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ItemsCallback) {
      formulaListener = (ItemsCallback) context;
      hostContext = context;
    } else {
      // Fails fast when the host cannot receive the formula list.
      throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to run and add the erase action.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_f2d_circular_segment_area_by_radius,
        container, false);

    equationButton = view.findViewById(R.id.imb_equation);
    copyButton = view.findViewById(R.id.imb_copy);
    unknownLabel = view.findViewById(R.id.txv_unknown);
    answerView = view.findViewById(R.id.txv_answer);
    areaView = view.findViewById(R.id.txv_area_1);
    lengthView = view.findViewById(R.id.txv_length_1);
    angleView = view.findViewById(R.id.txv_angle_1);
    areaLayout = view.findViewById(R.id.lnl_area_1);
    lengthLayout = view.findViewById(R.id.lnl_length_1);
    angleLayout = view.findViewById(R.id.lnl_angle_1);
    areaInput = view.findViewById(R.id.tie_area_1);
    lengthInput = view.findViewById(R.id.tie_length_1);
    angleInput = view.findViewById(R.id.tie_angle_1);
    areaInputLayout = view.findViewById(R.id.til_area_1);
    lengthInputLayout = view.findViewById(R.id.til_length_1);
    angleInputLayout = view.findViewById(R.id.til_angle_1);
    areaUnitSpinner = view.findViewById(R.id.spn_area_1);
    lengthUnitSpinner = view.findViewById(R.id.spn_length_1);
    angleUnitSpinner = view.findViewById(R.id.spn_angle_1);
    answerUnitSpinner = view.findViewById(R.id.spn_answer);
    calcButton = view.findViewById(R.id.btn_calc);
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.action_erase) {
      // Erasing keeps the current mode and only resets values, units and text.
      resetFields();
      return true;
    }
    return false;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

    // The static labels use the mode 0 symbol and label for area and the mode 1 ones for length,
    // because those arrays are ordered area then length.
    areaView.setText(Html.fromHtml(getResources().getString(symbolIds[0])));
    lengthView.setText(Html.fromHtml(getResources().getString(symbolIds[1])));
    angleView.setText(Html.fromHtml(getResources().getString(R.string.var_angle_symbol_alpha)));
    areaInputLayout.setHint(Html.fromHtml(getResources().getString(labelIds[0])));
    lengthInputLayout.setHint(Html.fromHtml(getResources().getString(labelIds[1])));
    angleInputLayout.setHint(Html.fromHtml(getResources().getString(R.string.var_angle_central)));
    
    areaUnitSpinner.setAdapter(createUnitAdapter(unitIds[0]));
    lengthUnitSpinner.setAdapter(createUnitAdapter(unitIds[1]));
    // Every input spinner, and the answer spinner, shares this fragment as listener, so any unit
    // change can recalculate.
    angleUnitSpinner.setAdapter(createUnitAdapter(R.array.units_angle));

    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    areaInput.setOnEditorActionListener(this);
    lengthInput.setOnEditorActionListener(this);
    angleInput.setOnEditorActionListener(this);
    areaInput.addTextChangedListener(this);
    lengthInput.addTextChangedListener(this);
    angleInput.addTextChangedListener(this);
    areaUnitSpinner.setOnItemSelectedListener(this);
    lengthUnitSpinner.setOnItemSelectedListener(this);
    angleUnitSpinner.setOnItemSelectedListener(this);
    answerUnitSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  @Override
  public void afterTextChanged(Editable editable) {

    if (editable.length() > 0) {

      // At or past the base class's maximum length, that field gets error message 2 and earlier
      // errors on other fields stay.
      if (editable.length() >= getTieMaxLength()) {

        if (editable == areaInput.getEditableText()) {
          areaInputLayout.setError(getErrorMessage(2));
        } else if (editable == lengthInput.getEditableText()) {
          lengthInputLayout.setError(getErrorMessage(2));
        } else if (editable == angleInput.getEditableText()) {
          angleInputLayout.setError(getErrorMessage(2));
        } else return;

      } else {
        clearErrors();
      }

    } else {

      // When a field is emptied, focus goes back to that field's layout and all errors are
      // cleared.
      if (editable == areaInput.getEditableText()) {
        areaInputLayout.requestFocus();
      } else if (editable == lengthInput.getEditableText()) {
        lengthInputLayout.requestFocus();
      } else if (editable == angleInput.getEditableText()) {
        angleInputLayout.requestFocus();
      }

      clearErrors();

      // Only when an answer is on screen does it zero resultValue and put back "-". An answer
      // already cleared is left as it is.
      if (!(answerView.getText().toString().isEmpty() || answerView.getText().equals("-"))) {
        resultValue = 0D;
        showResult(null);
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onIndexSelected(int index) {
    // The new mode must be stored before setupMode reads it, and resetFields comes last so the
    // cleared fields match the new layout.
    mode = index;
    setupMode();
    resetFields();
  }

  @Override
  public void onClick(View view) {

    AnimatorListenerAdapter animatorListenerAdapter;

    // Each action waits for the press animation to end, so the click feels done before the work
    // runs.
    switch (view.getId()) {

      case R.id.btn_calc:

        animatorListenerAdapter = new AnimatorListenerAdapter() {

          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculateArea();
          }
        };

        ViewEffects.press(calcButton, animatorListenerAdapter);
        break;

      case R.id.imb_copy:

        animatorListenerAdapter = new AnimatorListenerAdapter() {

          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            copyResultIfValid(hostContext, answerView, resultValue);
          }
        };

        ViewEffects.press(copyButton, animatorListenerAdapter);
        break;

      case R.id.imb_equation:

        animatorListenerAdapter = new AnimatorListenerAdapter() {

          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            Resources resources = hostContext.getResources();
            ArrayList<Tag> tags = new ArrayList<>();

            // Tags pair each image with its name in mode order, so a selected position maps
            // straight back to mode.
            for (int i = 0; i < imageIds.length; i++) {
              tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
            }

            // The list holds one Tag for each mode, two in all, built from imageIds and labelIds.
            formulaListener.onItemsChanged(tags);
          }
        };

        ViewEffects.press(equationButton, animatorListenerAdapter);
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only DONE starts a calculation. NEXT returns false, so the system moves focus as usual.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculateArea();
      return true;
    }
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // A unit change recalculates only when the base class's fill check passes for the three
    // inputs. Otherwise it clears the answer.
    if (isAllButOneFilled(new EditText[]{areaInput, lengthInput, angleInput})) {
      calculateArea();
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

    // All values go back to 0 rather than null, so copying after a reset gets 0.
    areaValue = lengthValue = angleValue = resultValue = 0D;

    // Default unit positions: index 3 for area, length and answer, which is also the base the
    // calculations use, and index 0 for the angle.
    areaUnitSpinner.setSelection(3);
    lengthUnitSpinner.setSelection(3);
    angleUnitSpinner.setSelection(0);
    answerUnitSpinner.setSelection(3);

    areaInput.setText("");
    lengthInput.setText("");
    angleInput.setText("");

    showResult(null);
    clearErrors();

    // Focus goes to the first visible input: length in mode 0, area in mode 1.
    if (mode == 0) {
      lengthInput.requestFocus();
    } else {
      areaInput.requestFocus();
    }
  }

  public final void clearErrors() {

    areaInputLayout.setError(null);
    lengthInputLayout.setError(null);
    angleInputLayout.setError(null);

    // Disabling error after clearing the text also removes the error space from each
    // TextInputLayout.
    areaInputLayout.setErrorEnabled(false);
    lengthInputLayout.setErrorEnabled(false);
    angleInputLayout.setErrorEnabled(false);
  }

  /**
   * Marks one field, focuses it, opens the keyboard and resets the answer to "-". Other fields'
   * errors are left as they are.
   */
  public final void showError(Context context, TextInputLayout tie, String message) {
    tie.setError(message);
    tie.requestFocus();
    showKeyboard(context, tie);
    showResult(null);
  }
}
