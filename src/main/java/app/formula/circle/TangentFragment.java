/*
 * Android fragment that solves the tangent relation of a right triangle for one unknown: angle
 * alpha, side a or side b, given the other two. The field mode picks the unknown, and updateMode
 * hides that input row, chains the keyboard actions and gives the answer spinner its unit list.
 * calculate parses each visible input, converts it to one working unit, computes, and converts the
 * result to the answer unit before showResult displays it. Text, keyboard, spinner and click
 * listeners all lead back into calculate, showResult or resetFields. The views bound in
 * onCreateView must exist before onActivityCreated calls updateMode and resetFields.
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
import app.geometry.solver.CotangentCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The fragment is its own listener for every widget it owns, and it receives the chosen unknown
 * through IndexCallback.onIndexSelected.
 */
public class TangentFragment extends CalculatorFragment
    implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
    AdapterView.OnItemSelectedListener, TextWatcher {

  /**
   * The four ALL_* arrays are parallel and indexed by mode: position 0 is angle alpha, 1 is side a
   * and 2 is side b, so an entry added to one array needs a matching entry at the same position in
   * the others.
   */
  public final int[] ALL_IMAGE_IDS =
      {
          R.drawable.img_f1d_calc_trigonometry_tangent_by_side_angle,
          R.drawable.img_f1d_calc_trigonometry_tangent_by_side_a,
          R.drawable.img_f1d_calc_trigonometry_tangent_by_side_b
      };

  public final int[] ALL_LABEL_IDS =
      {
          R.string.var_angle_alpha,
          R.string.var_length_side_a,
          R.string.var_length_side_b
      };

  public final int[] ALL_SYMBOL_IDS =
      {
          R.string.var_angle_symbol_alpha,
          R.string.var_length_symbol_a_small,
          R.string.var_length_symbol_b_small
      };

  /**
   * Spinner positions index these unit arrays, and calculate treats angle position 1 and length
   * position 3 as its working units. Math.atan2 and Math.tan work in radians, so angle position 1
   * is used as radians.
   */
  public final int[] ALL_UNIT_ARRAY_IDS =
      {
          R.array.units_angle,
          R.array.units_length,
          R.array.units_length
      };

  /**
   * These values match the positions in the ALL_* arrays and the index passed to onIndexSelected.
   */
  private static final int CALCULATE_ANGLE = 0;
  private static final int CALCULATE_A = 1;
  private static final int CALCULATE_B = 2;

  // Instance variables

  public CotangentCalc calculator;
  /**
   * Set only in onAttach. It is also cast to FormulaActivity in onActivityCreated and showResult,
   * so the host must be that activity as well as an ItemsCallback.
   */
  public Context context;
  public ItemsCallback formulaListener;

  public int mode = CALCULATE_ANGLE;
  /**
   * Both are refreshed by updateMode for the current unknown; unitName is the unknown's symbol,
   * which showResult passes on when it formats the answer.
   */
  public String unitName;
  public SpinnerAdapter unitAdapter;

  // View objects

  public ImageButton equationBtn, copyBtn;
  public TextView unknownLabel, answerLabel, angle1Label, length1Label, length2Label;
  public LinearLayout angle1Row, length1Row, length2Row;
  public TextInputEditText angle1Input, length1Input, length2Input;
  public TextInputLayout angle1InputLayout, length1InputLayout, length2InputLayout;
  public Spinner angle1Spinner, length1Spinner, length2Spinner, answerSpinner;
  public Button calculateBtn;

  // Variables

  public Double angle1Value, length1Value, length2Value, answerValue;

  // ======================
  // FRAGMENT LIFECYCLE
  // ======================

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    // This runs after onCreateView and onViewCreated, so the views and listeners that updateMode
    // and resetFields use are already in place.
    super.onActivityCreated(savedInstanceState);

    FormulaActivity activity = (FormulaActivity) context;
    String title = getResources().getString(R.string.geometry_trigonometry_tangent);
    activity.collapsingToolbar.setTitle(title);
    activity.headerImage.setImageResource(R.drawable.img_f1d_trigonometry_tangent);

    calculator = new CotangentCalc(context);

    updateMode();
    resetFields();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    // The host is checked before context is stored, so a host without ItemsCallback fails at
    // attach time instead of later at the first click on the equation button.
    if (context instanceof ItemsCallback) {
      this.formulaListener = (ItemsCallback) context;
      this.context = context;
    } else {
      throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
          " Must implements OnFormulaChoiceListener()!"));
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this call, onCreateOptionsMenu is not called and the erase action never appears.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_f1d_trigonometry_tangent, container, false);

    equationBtn = rootView.findViewById(R.id.imb_equation);
    copyBtn = rootView.findViewById(R.id.imb_copy);

    unknownLabel = rootView.findViewById(R.id.txv_unknown);
    answerLabel = rootView.findViewById(R.id.txv_answer);
    angle1Label = rootView.findViewById(R.id.txv_angle_1);
    length1Label = rootView.findViewById(R.id.txv_length_1);
    length2Label = rootView.findViewById(R.id.txv_length_2);

    angle1Row = rootView.findViewById(R.id.lnl_angle_1);
    length1Row = rootView.findViewById(R.id.lnl_length_1);
    length2Row = rootView.findViewById(R.id.lnl_length_2);

    angle1Input = rootView.findViewById(R.id.tie_angle_1);
    length1Input = rootView.findViewById(R.id.tie_length_1);
    length2Input = rootView.findViewById(R.id.tie_length_2);

    angle1InputLayout = rootView.findViewById(R.id.til_angle_1);
    length1InputLayout = rootView.findViewById(R.id.til_length_1);
    length2InputLayout = rootView.findViewById(R.id.til_length_2);

    angle1Spinner = rootView.findViewById(R.id.spn_angle_1);
    length1Spinner = rootView.findViewById(R.id.spn_length_1);
    length2Spinner = rootView.findViewById(R.id.spn_length_2);

    answerSpinner = rootView.findViewById(R.id.spn_answer);

    calculateBtn = rootView.findViewById(R.id.btn_calc);

    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Each row label shows the short symbol, while the hint inside the field shows the full label.
    ViewUtils.setText(getResources(), ALL_SYMBOL_IDS[0], angle1Label);
    ViewUtils.setText(getResources(), ALL_SYMBOL_IDS[1], length1Label);
    ViewUtils.setText(getResources(), ALL_SYMBOL_IDS[2], length2Label);

    ViewUtils.setHint(getResources(), ALL_LABEL_IDS[0], angle1InputLayout);
    ViewUtils.setHint(getResources(), ALL_LABEL_IDS[1], length1InputLayout);
    ViewUtils.setHint(getResources(), ALL_LABEL_IDS[2], length2InputLayout);

    // Each input spinner gets its own adapter. The answer spinner is set in updateMode because its
    // unit list depends on the unknown.
    angle1Spinner.setAdapter(createUnitAdapter(ALL_UNIT_ARRAY_IDS[0]));
    length1Spinner.setAdapter(createUnitAdapter(ALL_UNIT_ARRAY_IDS[1]));
    length2Spinner.setAdapter(createUnitAdapter(ALL_UNIT_ARRAY_IDS[2]));

    equationBtn.setOnClickListener(this);
    copyBtn.setOnClickListener(this);

    angle1Input.setOnEditorActionListener(this);
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);

    // These watchers are registered before onActivityCreated runs resetFields, so the setText("")
    // calls there reach afterTextChanged as well.
    angle1Input.addTextChangedListener(this);
    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);

    angle1Spinner.setOnItemSelectedListener(this);
    length1Spinner.setOnItemSelectedListener(this);
    length2Spinner.setOnItemSelectedListener(this);
    answerSpinner.setOnItemSelectedListener(this);

    calculateBtn.setOnClickListener(this);
  }

  // ==============
  // OPTIONS MENU
  // ==============

  @Override public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  /**
   * Only the erase action is handled here; other items return false so the activity can still
   * process them.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.action_erase:
        resetFields();
        handled = true;
        break;
    }
    return handled;
  }

  // ====================
  // TEXTWATCHER METHODS
  // ====================

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

  /**
   * The Editable is matched to its field by identity against each input's getEditableText. When
   * the text reaches getTieMaxLength, an error goes on that field's layout; below the limit,
   * clearErrors removes the errors from all three layouts, not only from this one. Emptying a
   * field focuses it and drops any shown result.
   */
  @Override public void afterTextChanged(Editable s) {
    if (s.length() > 0) {
      int maxLength = getTieMaxLength();
      if (s.length() >= maxLength) {

        TextInputLayout layout;
        if (s == angle1Input.getEditableText()) {
          layout = angle1InputLayout;
        } else if (s == length1Input.getEditableText()) {
          layout = length1InputLayout;
        } else if (s == length2Input.getEditableText()) {
          layout = length2InputLayout;
        } else
          return;

        layout.setError(getErrorMessage(2));

      } else clearErrors();

    } else {

      if (s == angle1Input.getEditableText()) {
        angle1InputLayout.requestFocus();
      } else if (s == length1Input.getEditableText()) {
        length1InputLayout.requestFocus();
      } else if (s == length2Input.getEditableText()) {
        length2InputLayout.requestFocus();
      }

      clearErrors();

      // If a result is currently shown, discard it.
      if (!ViewUtils.isEmpty(answerLabel) && !(answerLabel.getText().equals("-"))) {
        // Clear the result
        answerValue = 0.0;
        // showResult(null) puts back the "-" placeholder, so later empty edits skip this branch.
        showResult(null);
      }
    }
  }

  // ====================
  // ONCLICK METHODS
  // ====================

  @Override public void onClick(View v) {
    // Each action runs in onAnimationEnd, after the press effect finishes, so it reads the inputs
    // and the result as they are at that moment, not at the tap.
    switch (v.getId()) {

      case R.id.btn_calc:
        ViewEffects.press(calculateBtn, new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        });
        break;

      case R.id.imb_copy:
        ViewEffects.press(copyBtn, new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            copyResultIfValid(context, answerLabel, answerValue);
          }
        });
        break;

      case R.id.imb_equation:
        ViewEffects.press(equationBtn, new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Resources resources = context.getResources();
            // The list follows the mode order, so position i describes the formula for mode i. It
            // is handed to the host through ItemsCallback.
            ArrayList<Tag> buttonInfoList = new ArrayList<>();
            for (int i = 0; i < ALL_IMAGE_IDS.length; i++) {
              buttonInfoList.add(new Tag(ALL_IMAGE_IDS[i], resources.getString(ALL_LABEL_IDS[i])));
            }
            formulaListener.onItemsChanged(buttonInfoList);
          }
        });
        break;

      default: break;
    }
  }

  /**
   * Only DONE starts a calculation. updateMode puts DONE on the last visible field, and returning
   * false for NEXT leaves the system to move focus to the next field.
   */
  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      handled = true;
    }
    return handled;
  }

  // =======================================
  // IMPLEMENTED SPINNER FUNCTIONS
  // =======================================

  @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // This runs when any unit spinner, including the answer spinner, changes. It recalculates
    // right away if the inputs allow it; otherwise it clears the result so no answer stays labeled
    // with the wrong unit. The hidden field is part of the check, and resetFields leaves it empty.
    if (isAllButOneFilled(new EditText[]{angle1Input, length1Input, length2Input})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  @Override public void onNothingSelected(AdapterView<?> parent) {}

  /**
   * updateMode runs before resetFields, so the answer spinner already holds the new unit list when
   * resetFields picks its position.
   */
  @Override public void onIndexSelected(int chosenIndex) {
    mode = chosenIndex;
    updateMode();
    resetFields();
  }

  /**
   * For each unknown, this sets the equation image, the unknown's label, the answer units and the
   * row visibility. It then focuses the first visible input.
   */
  public final void updateMode() {

    Resources res = this.context.getResources();

    switch (mode) {

      case CALCULATE_ANGLE:

        equationBtn.setImageResource(ALL_IMAGE_IDS[0]);
        unknownLabel.setText(res.getString(ALL_LABEL_IDS[0]));

        unitName = res.getString(ALL_SYMBOL_IDS[0]);
        unitAdapter = createUnitAdapter(ALL_UNIT_ARRAY_IDS[0]);

        // The hidden row is the unknown, and the IME options lead NEXT from the first visible
        // field to the second, whose DONE triggers calculate through onEditorAction.
        angle1Row.setVisibility(View.GONE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.VISIBLE);

        angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        length1Input.requestFocus();
        break;

      case CALCULATE_A:

        equationBtn.setImageResource(ALL_IMAGE_IDS[1]);
        unknownLabel.setText(res.getString(ALL_LABEL_IDS[1]));

        unitName = res.getString(ALL_SYMBOL_IDS[1]);
        unitAdapter = createUnitAdapter(ALL_UNIT_ARRAY_IDS[1]);

        angle1Row.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.GONE);
        length2Row.setVisibility(View.VISIBLE);

        angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        angle1Input.requestFocus();
        break;

      case CALCULATE_B:

        equationBtn.setImageResource(ALL_IMAGE_IDS[2]);
        unknownLabel.setText(res.getString(ALL_LABEL_IDS[2]));

        unitName = res.getString(ALL_SYMBOL_IDS[2]);
        unitAdapter = createUnitAdapter(ALL_UNIT_ARRAY_IDS[2]);

        angle1Row.setVisibility(View.VISIBLE);
        length1Row.setVisibility(View.VISIBLE);
        length2Row.setVisibility(View.GONE);

        angle1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

        angle1Input.requestFocus();
        break;
    }

    // A new adapter resets the answer spinner's selection, and resetFields then sets the default
    // unit for it.
    answerSpinner.setAdapter(unitAdapter);

    // The spin effect gets no listener because nothing has to wait for it to end.
    ViewEffects.spin(equationBtn, null);
  }

  // ===========================
  // FUNCTIONS TO UPDATE INFO
  // ===========================

  // Inputs are converted to the angle unit at index 1 and the length unit at index 3
  // before calculating; the result is converted back to the unit chosen for the answer.
  public final void calculate() {

    // Each step is guarded on its own. A break inside a catch leaves the whole switch, so the
    // first bad input shows its error on its own field, and later steps and showResult are
    // skipped.
    switch (mode) {

      case CALCULATE_ANGLE:
        try {
          length1Value = UnitConverter.parseInput(context, length1Input);
          // Both sides are converted to the same length unit, position 3. Their ratio, and so the
          // angle, does not depend on which units the user picked.
          length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, length1InputLayout, e.getMessage());
          break;
        }

        try {
          length2Value = UnitConverter.parseInput(context, length2Input);
          length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, length2InputLayout, e.getMessage());
          break;
        }

        try {
          // A side b of zero is rejected before atan2 and reported with the division-by-zero
          // message.
          if (length2Value == 0.0) {
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }
          // Example: a = 3 and b = 4 give atan2(3, 4) ≈ 0.6435 rad. With degrees selected on the
          // answer spinner, that shows as about 36.87.
          angle1Value = Math.atan2(length1Value, length2Value);
          answerValue = UnitConverter.convertAngle(angle1Value, 1, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException e) {
          showInputError(context, length2InputLayout, e.getMessage());
          break;
        }

        showResult(answerValue);
        break;

      case CALCULATE_A:
        try {
          angle1Value = UnitConverter.parseInput(context, angle1Input);
          angle1Value = UnitConverter.convertAngle(angle1Value, angle1Spinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, angle1InputLayout, e.getMessage());
          break;
        }

        try {
          length2Value = UnitConverter.parseInput(context, length2Input);
          length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, length2InputLayout, e.getMessage());
          break;
        }

        try {
          // The tangent is undefined at a right angle and beyond
          if (angle1Value >= Math.PI / 2) {
            throw new IllegalArgumentException(calculator.getString(R.string.error_angle_90_or_equ));
          }
          // Example: alpha = 45° becomes about 0.7854 rad, and with b = 2 the result is a =
          // tan(0.7854) × 2 ≈ 2.0, in the working length unit before conversion.
          length1Value = Math.tan(angle1Value) * length2Value;
          answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
        } catch (IllegalArgumentException e) {
          showInputError(context, angle1InputLayout, e.getMessage());
          break;
        }

        showResult(answerValue);
        break;

      case CALCULATE_B:
        try {
          angle1Value = UnitConverter.parseInput(context, angle1Input);
          angle1Value = UnitConverter.convertAngle(angle1Value, angle1Spinner.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, angle1InputLayout, e.getMessage());
          break;
        }

        try {
          length1Value = UnitConverter.parseInput(context, length1Input);
          length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, length1InputLayout, e.getMessage());
          break;
        }

        try {
          // Side a and the angle are passed in their working units. Any ArithmeticException or
          // IllegalArgumentException the calculator throws is shown on the angle field.
          length2Value = calculator.sideOverTangent(length1Value, angle1Value);
          answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException | IllegalArgumentException e) {
          showInputError(context, angle1InputLayout, e.getMessage());
          break;
        }

        showResult(answerValue);
        break;
    }
  }

  /**
   * This restores the defaults: angle inputs use position 0, lengths use the working length
   * position 3, and the answer uses position 0 in angle mode and 3 otherwise. Clearing the three
   * texts also runs afterTextChanged for each field.
   */
  public final void resetFields() {
    angle1Value = length1Value = length2Value = answerValue = 0.0;

    angle1Spinner.setSelection(0);
    length1Spinner.setSelection(3);
    length2Spinner.setSelection(3);
    if (mode == CALCULATE_ANGLE)
      answerSpinner.setSelection(0);
    else answerSpinner.setSelection(3);

    angle1Input.setText ("");
    length1Input.setText("");
    length2Input.setText("");

    showResult(null);
    clearErrors();

    // The focus target matches the first visible row that updateMode leaves for the current mode.
    if (mode == CALCULATE_ANGLE)
      length1Input.requestFocus();
    else angle1Input.requestFocus();
  }

  /**
   * Both calls are made: setError(null) removes the message, and setErrorEnabled(false) also
   * removes the space the layout kept for it.
   */
  public final void clearErrors() {
    angle1InputLayout.setError(null);
    length1InputLayout.setError(null);
    length2InputLayout.setError(null);

    angle1InputLayout.setErrorEnabled(false);
    length1InputLayout.setErrorEnabled(false);
    length2InputLayout.setErrorEnabled(false);
  }

  /**
   * The result is cleared along with setting the error, so an earlier answer is never shown next
   * to an input error.
   */
  public final void showInputError(Context context, TextInputLayout layout, String errorMessage) {
    layout.setError(errorMessage);
    layout.requestFocus();
    showKeyboard(context, layout);
    showResult(null);
  }

  /**
   * A null result shows the "-" placeholder that afterTextChanged checks for. Otherwise the
   * unknown's symbol, the selected answer unit and the value go to saveFormulaResult, whose
   * returned string is rendered as HTML. The app bar is then collapsed and all field errors are
   * cleared.
   */
  public final void showResult(Double result) {
    if (result != null) {

      String unitName = this.unitName;
      String spinnerIndex = getSpinnerValue(answerSpinner);

      String resultString = saveFormulaResult(unitName, spinnerIndex, result);
      answerLabel.setText(Html.fromHtml(resultString));

      hideKeyboard(context, length2Input);
      ((FormulaActivity) context).appBar.setExpanded(false);
      clearErrors();

    } else answerLabel.setText("-");
  }
}
