/*
 * Solves a circle chord for whichever of chord length, radius or central angle is unknown, using
 * the other two values the user types with their chosen units. FORMULA_INDEX picks the unknown and
 * indexes the parallel drawableIds, labelIds, symbolIds and unitArrayIds arrays, so
 * configureInputs hides that quantity's input and gives the answer spinner the matching unit list.
 * Inputs are converted to working units (length position 3, angle position 1) before solving, and
 * the answer is converted to the answer spinner's unit and displayed by showResult. onAttach,
 * onCreateView and onActivityCreated must run before configureInputs or resetInputs, because both
 * use the bound views and the stored context. Button presses, the keyboard's done action, unit
 * changes and formula-index changes from the host all lead to calculate, resetInputs or a cleared
 * result.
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
import app.geometry.solver.ChordCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, keyboard actions, text edits, spinner selections and index
 * changes, so each callback below has to work out which view or editable fired it.
 */
public class CircleChordFragment extends CalculatorFragment
    implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher,
    AdapterView.OnItemSelectedListener, IndexCallback {

  // CALCULATOR
  public ChordCalculator calculator;
  // === VIEWS ===
  public ImageButton equationButton;
  public TextView unknownLabel;
  public TextView answerView;
  public Button calcButton;
  public ImageButton copyButton;
  // Labels
  public TextView length1View;
  public TextView length2View;
  public TextView angle1View;
  // Layouts
  public LinearLayout length1Layout;
  public LinearLayout length2Layout;
  public LinearLayout angle1Layout;
  // Inputs
  public TextInputEditText length1Input;
  public TextInputEditText length2Input;
  public TextInputEditText angle1Input;
  // InputLayouts
  public TextInputLayout length1InputLayout;
  public TextInputLayout length2InputLayout;
  public TextInputLayout angle1InputLayout;
  // Spinners(units)
  public Spinner length1Unit;
  public Spinner length2Unit;
  public Spinner angle1Unit;
  public Spinner answerUnit;
  /**
   * Rebuilt by configureInputs from the unknown's unit array, so the answer spinner lists length
   * units or angle units to match what is being solved.
   */
  public SpinnerAdapter unitsAdapter;
  // === VALUES ===
  public Double length1Value;
  /**
   * After calculate converts them, the length values are in length position 3 and the angle is in
   * angle position 1, the units the formulas work in.
   */
  public Double length2Value;
  public Double angle1Value;
  /**
   * Null until resetInputs sets it to 0.0. calculate stores the answer here already converted to
   * the answer spinner's unit, and the copy button passes it to copyResultIfValid.
   */
  public Double answerValue;
  // Helpers
  public String answerSymbol;
  // Formula Index variable
  public int FORMULA_INDEX = 0;
  // Drawable IDs
  public final int[] drawableIds = {
      R.drawable.img_f1d_calc_circle_chord_by_radius_l,
      R.drawable.img_f1d_calc_circle_chord_by_radius_r,
      R.drawable.img_f1d_calc_circle_chord_by_radius_alpha
  };
  // String resources IDs
  public final int[] labelIds = {
      R.string.var_length_chord,
      R.string.var_length_radius,
      R.string.var_angle_central
  };
  // String symbols IDs
  public final int[] symbolIds = {
      R.string.var_length_symbol_l_big,
      R.string.var_length_symbol_r_small,
      R.string.var_angle_symbol_alpha
  };
  // Spinner resources IDs
  public final int[] unitArrayIds = {
      R.array.units_length, R.array.units_length, R.array.units_angle
  };
  // ITEMS CALLBACK
  public ItemsCallback formulaListener;
  /**
   * Host saved by onAttach. It is cast to FormulaActivity for toolbar and app bar access, and is
   * also used for resources, input parsing and the keyboard helpers.
   */
  public Context context;

  /**
   * A host that is not an ItemsCallback is rejected with a RuntimeException, because the equation
   * button later sends its Tag list to formulaListener.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof ItemsCallback)) {
      throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }
    formulaListener = (ItemsCallback) context;
    this.context = context;
  }

  /**
   * Runs after onCreateView has bound the views, so the views can be configured here.
   * configureInputs must come before resetInputs, because the reset selects a default position on
   * the answer spinner adapter that configureInputs attaches.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // ACTIVITY TOOLBAR UPDATE
    ((FormulaActivity) context).collapsingToolbar
        .setTitle(getResources().getString(R.string.geometry_circle_chord));
    ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_circle_chord_by_radius_l);
    // BUILD CALCULATOR
    calculator = new ChordCalculator(context);
    // Build inputView
    configureInputs();
    // Reset all views
    resetInputs();
  }

  /**
   * Without setHasOptionsMenu(true), onCreateOptionsMenu is not called and the erase action never
   * appears.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Properly sets up menu
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_formula, menu);
  }

  /**
   * Only the erase item is handled; returning false for any other item leaves it for the host
   * activity to process.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Erase all inputs and results
    if (item.getItemId() == R.id.action_erase) {
      resetInputs();
      return true;
    }
    return false;
  }

  /**
   * Only inflates the layout and stores view references; listeners and adapters are attached
   * afterwards in onViewCreated.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate UI
    View rootView = inflater.inflate(R.layout.fragment_f1d_circle_chord_by_radius, container, false);
    // === BIND VIEWS ===
    equationButton = rootView.findViewById(R.id.imb_equation);
    copyButton = rootView.findViewById(R.id.imb_copy);
    unknownLabel = rootView.findViewById(R.id.txv_unknown);
    answerView = rootView.findViewById(R.id.txv_answer);
    length1View = rootView.findViewById(R.id.txv_length_1);
    length2View = rootView.findViewById(R.id.txv_length_2);
    angle1View = rootView.findViewById(R.id.txv_angle_1);
    length1Layout = rootView.findViewById(R.id.lnl_length_1);
    length2Layout = rootView.findViewById(R.id.lnl_length_2);
    angle1Layout = rootView.findViewById(R.id.lnl_angle_1);
    length1Input = rootView.findViewById(R.id.tie_length_1);
    length2Input = rootView.findViewById(R.id.tie_length_2);
    angle1Input = rootView.findViewById(R.id.tie_angle_1);
    length1InputLayout = rootView.findViewById(R.id.til_length_1);
    length2InputLayout = rootView.findViewById(R.id.til_length_2);
    angle1InputLayout = rootView.findViewById(R.id.til_angle_1);
    length1Unit = rootView.findViewById(R.id.spn_length_1);
    length2Unit = rootView.findViewById(R.id.spn_length_2);
    angle1Unit = rootView.findViewById(R.id.spn_angle_1);
    answerUnit = rootView.findViewById(R.id.spn_answer);
    calcButton = rootView.findViewById(R.id.btn_calc);
    return rootView;
  }

  /**
   * Labels show symbols and input hints show full names, both read from the same index of the
   * parallel arrays. The answer spinner gets no adapter here because configureInputs supplies one
   * for each unknown.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Set labels
    length1View.setText(getResources().getString(symbolIds[0]));
    length2View.setText(getResources().getString(symbolIds[1]));
    angle1View.setText(getResources().getString(symbolIds[2]));
    // Hint on blank inputs
    length1InputLayout.setHint(getResources().getString(labelIds[0]));
    length2InputLayout.setHint(getResources().getString(labelIds[1]));
    angle1InputLayout.setHint(getResources().getString(labelIds[2]));

    // SPINNERS SETUP
    length1Unit.setAdapter(createUnitAdapter(unitArrayIds[0]));
    length2Unit.setAdapter(createUnitAdapter(unitArrayIds[1]));
    angle1Unit.setAdapter(createUnitAdapter(unitArrayIds[2]));

    // BUTTON LISTENERS
    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);

    // Keyboard listener (IME)
    length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this);
    angle1Input.setOnEditorActionListener(this);

    // Set TextWatchers for note display
    length1Input.addTextChangedListener(this);
    length2Input.addTextChangedListener(this);
    angle1Input.addTextChangedListener(this);

    // Spinners' listeners
    length1Unit.setOnItemSelectedListener(this);
    length2Unit.setOnItemSelectedListener(this);
    angle1Unit.setOnItemSelectedListener(this);
    answerUnit.setOnItemSelectedListener(this);

    // Set listener
    calcButton.setOnClickListener(this);
  }

  /**
   * Shows only the two inputs for the known quantities. The first visible input gets
   * IME_ACTION_NEXT and the second gets IME_ACTION_DONE, which onEditorAction turns into
   * calculate; the hidden input gets IME_ACTION_NONE. For example, index 0 hides the chord input
   * and focuses the radius input.
   */
  public final void configureInputs() {
    // Define a Resources instance to user
    Resources resources = context.getResources();
    // An index outside 0 to 2 matches no case, so the views and unitsAdapter keep whatever the
    // previous call left.
    switch (FORMULA_INDEX) {
      case 0:
        equationButton.setImageResource(drawableIds[0]);
        unknownLabel.setText(resources.getString(labelIds[0]));
        answerSymbol = resources.getString(symbolIds[0]);

        unitsAdapter = createUnitAdapter(unitArrayIds[0]);
        length1Layout.setVisibility(View.GONE);
        length2Layout.setVisibility(View.VISIBLE);
        angle1Layout.setVisibility(View.VISIBLE);

        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Call up keyboard
        length2Input.requestFocus();
        break;
      case 1:
        equationButton.setImageResource(drawableIds[1]);
        unknownLabel.setText(resources.getString(labelIds[1]));
        answerSymbol = resources.getString(symbolIds[1]);

        unitsAdapter = createUnitAdapter(unitArrayIds[1]);
        length1Layout.setVisibility(View.VISIBLE);
        length2Layout.setVisibility(View.GONE);
        angle1Layout.setVisibility(View.VISIBLE);

        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        angle1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Call up keyboard
        length1Input.requestFocus();
        break;
      case 2:
        equationButton.setImageResource(drawableIds[2]);
        unknownLabel.setText(resources.getString(labelIds[2]));
        answerSymbol = resources.getString(symbolIds[2]);

        unitsAdapter = createUnitAdapter(unitArrayIds[2]);
        length1Layout.setVisibility(View.VISIBLE);
        length2Layout.setVisibility(View.VISIBLE);
        angle1Layout.setVisibility(View.GONE);

        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        angle1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);

        // Call up keyboard
        length1Input.requestFocus();
        break;
    }
    // Set adapter
    answerUnit.setAdapter(unitsAdapter);
    ViewEffects.spin(equationButton, null);
  }

  /**
   * Calculates unknown value based on given parameters. Makes conversions to inner
   * calculator unit values and then back to those chosen by the user, if needed.
   * If an invalid value is provided, an error is shown on the related input.
   */
  public final void calculate() {
    // Each case parses and converts its two known inputs in order. The first failure puts an error
    // on that input and breaks out, so later inputs are not checked and no result is shown.
    switch (FORMULA_INDEX) {
      case 0:
        // The radius is converted from the spinner's selected unit to length position 3, the unit
        // every formula here works in.
        try {
          length2Value =
              UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input),
                  length2Unit.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
          // A NumberFormatException or NullPointerException from parsing is reported on the radius
          // field with the exception's message.
          showInputError(context, length2InputLayout, ex.getMessage());
          break;
        }
        try {
          angle1Value =
              UnitConverter.convertAngle(UnitConverter.parseInput(context, angle1Input),
                  angle1Unit.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException ex) {
          showInputError(context, angle1InputLayout, ex.getMessage());
          break;
        }
        // Calculate
        try {
          // The central angle can't exceed a full turn
          if (angle1Value > 6.283185307179586) {
            // Comparing with 2π and passing the value to Math.sin both show that the angle is in
            // radians at this point; the error text comes from the calculator's string resources.
            throw new IllegalArgumentException(calculator.getString(R.string.error_angle_360));
          }
          // Computes the chord length as 2r·sin(α/2). For r = 5 and α = π, sin(π/2) = 1, so L =
          // 10, the diameter; for α = π/3, sin(π/6) = 0.5, so L = 5.
          length1Value = Math.sin(angle1Value / 2.0) * (length2Value * 2.0);
          // length1Value keeps the working-unit value; only answerValue is converted from position
          // 3 to the answer spinner's unit.
          answerValue =
              UnitConverter.convertLength(length1Value, 3,
                  answerUnit.getSelectedItemPosition());
        } catch (IllegalArgumentException ex) {
          showInputError(context, angle1InputLayout, ex.getMessage());
          break;
        }
        // Display outcome
        showResult(answerValue);
        break;
      case 1:
        try {
          length1Value =
              UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input),
                  length1Unit.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
          showInputError(context, length1InputLayout, ex.getMessage());
          break;
        }
        try {
          angle1Value =
              UnitConverter.convertAngle(UnitConverter.parseInput(context, angle1Input),
                  angle1Unit.getSelectedItemPosition(), 1);
        } catch (NumberFormatException | NullPointerException ex) {
          showInputError(context, angle1InputLayout, ex.getMessage());
          break;
        }
        // Calculate
        try {
          // The radius is solved by the calculator. Both its ArithmeticException and its
          // IllegalArgumentException are reported on the angle field.
          length2Value = calculator.getChordRadius(length1Value, angle1Value);
          answerValue =
              UnitConverter.convertLength(length2Value, 3,
                  answerUnit.getSelectedItemPosition());
        } catch (ArithmeticException ex) {
          showInputError(context, angle1InputLayout, ex.getMessage());
          break;
        } catch (IllegalArgumentException ex) {
          showInputError(context, angle1InputLayout, ex.getMessage());
          break;
        }
        // Display outcome
        showResult(answerValue);
        break;
      case 2:
        try {
          length1Value =
              UnitConverter.convertLength(UnitConverter.parseInput(context, length1Input),
                  length1Unit.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
          showInputError(context, length1InputLayout, ex.getMessage());
          break;
        }
        try {
          length2Value =
              UnitConverter.convertLength(UnitConverter.parseInput(context, length2Input),
                  length2Unit.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException ex) {
          showInputError(context, length2InputLayout, ex.getMessage());
          break;
        }
        // Calculate
        try {
          // The angle is solved by the calculator and then converted from angle position 1 to the
          // answer unit. An ArithmeticException marks the radius field, while an
          // IllegalArgumentException marks both length fields.
          angle1Value = calculator.getChordCentralAngle(length1Value, length2Value);
          answerValue =
              UnitConverter.convertAngle(angle1Value, 1, answerUnit.getSelectedItemPosition());
        } catch (ArithmeticException ex) {
          showInputError(context, length2InputLayout, ex.getMessage());
          break;
        } catch (IllegalArgumentException ex) {
          showInputError(context, length1InputLayout, ex.getMessage());
          showInputError(context, length2InputLayout, ex.getMessage());
          break;
        }
        // Display outcome
        showResult(answerValue);
        break;
    }
  }

  /**
   * Displays the result received as parameter in the appropriate view.
   * If the given argument is null then the result view will be cleared.
   *
   * @param result The calculation result or null.
   */
  public final void showResult(Double result) {
    // A non-null result is formatted by saveFormulaResult from the answer symbol, the answer
    // spinner's current text and the value, then rendered as HTML. angle1Input is passed to
    // hideKeyboard even when that input is hidden.
    if (result != null) {
      // Display result / If no result, the view should display '-'
      answerView.setText(
          Html.fromHtml(
              saveFormulaResult(answerSymbol, getSpinnerValue(answerUnit), result)
          )
      );
      // Hide keyboard now (best UX)
      CalculatorFragment.hideKeyboard(context, angle1Input);
      // Collapse appBar to display results
      ((FormulaActivity) context).appBar.setExpanded(false);
      // Clear errors
      clearErrors();
    } else {
      // Clear result field
      answerView.setText("-");
    }
  }

  /**
   * Zeroes all values, restores the default unit positions, blanks the inputs and the result, and
   * clears errors. Length spinners default to position 3, the unit calculate converts to. The
   * answer spinner defaults to position 0 when the angle is solved and position 3 otherwise,
   * matching the adapter configureInputs attached.
   */
  public final void resetInputs() {
    // Reset values
    length1Value = 0.0;
    length2Value = 0.0;
    angle1Value = 0.0;
    answerValue = 0.0;

    // Reset units (defaults choice)
    length1Unit.setSelection(3);
    length2Unit.setSelection(3);
    angle1Unit.setSelection(0);
    // Special default for angles answer selection
    if (FORMULA_INDEX == 2){
      answerUnit.setSelection(0);
    }
    else {
      answerUnit.setSelection(3);
    }

    // Clear inputs
    length1Input.setText("");
    length2Input.setText("");
    angle1Input.setText("");
    // Clear unknownView
    showResult(null);
    // Clear error messages (if any)
    clearErrors();
    // Put focus on first input
    if (FORMULA_INDEX == 0) {
      // Index 0 hides the chord input, so focus goes to the radius input; the other two formulas
      // show the chord input and focus it first.
      length2Input.requestFocus();
    } else {
      length1Input.requestFocus();
    }
  }

  //region HELPER METHODS
  /**
   * Erases all input errors related to the views of this fragment instance.
   */
  public final void clearErrors() {
    // Clears every layout's error, not only the one being edited, and disables each error area.
    length1InputLayout.setError(null);
    length2InputLayout.setError(null);
    angle1InputLayout.setError(null);
    length1InputLayout.setErrorEnabled(false);
    length2InputLayout.setErrorEnabled(false);
    angle1InputLayout.setErrorEnabled(false);
  }

  /**
   * Displays an error in a certain TextInputLayout, sets the focus to it and allows
   * it to be filled up.
   *
   * @param inputLayout The TextInputLayout to be updated
   * @param errormsg The error message to be displayed.
   */
  public final void showInputError(Context context, TextInputLayout inputLayout, String errormsg) {
    // Display error and force focus
    inputLayout.setError(errormsg);
    // showResult(null) runs last and blanks the answer, so a failed calculation never leaves an
    // earlier result on screen. Callers pass the context field as the context argument.
    inputLayout.requestFocus();
    // Show keyboard for user input again
    CalculatorFragment.showKeyboard(context, inputLayout);
    // Hide result view and/or display '-'
    showResult(null);
  }
  //endregion

  //region LISTENER METHODS - IMPLEMENTATION
  @Override public void onClick(View view) {
    // Each button plays a press animation and acts only when the animation ends, so the effect of
    // a tap follows the animation.
    switch (view.getId()) {
      case R.id.btn_calc:
        AnimatorListenerAdapter animListener = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        };
        ViewEffects.press(calcButton, animListener);
        break;
      // answerValue may be 0.0 here after a reset or after an input was emptied.
      case R.id.imb_copy:
        animListener = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            CalculatorFragment.copyResultIfValid(context, answerView, answerValue);
          }
        };
        ViewEffects.press(copyButton, animListener);
        break;
      case R.id.imb_equation:
        animListener = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Construct tags
            Resources resources = context.getResources();
            // One Tag per formula is built from the same index of drawableIds and labelIds, so
            // list position i describes formula index i; the host receives the list through
            // onItemsChanged.
            ArrayList<Tag> tags = new ArrayList<>();
            for (int i = 0; i < drawableIds.length; i++) {
              tags.add(new Tag(drawableIds[i], resources.getString(labelIds[i])));
            }
            // Callback
            formulaListener.onItemsChanged(tags);
          }
        };
        ViewEffects.press(equationButton, animListener);
        break;
      default:
        break;
    }
  }

  /**
   * Only the done action calculates. Returning false for NEXT leaves focus movement to the system,
   * and configureInputs gives DONE to the last visible input.
   */
  @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    if (i == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only afterTextChanged does any work; the two watcher callbacks here are required by
   * TextWatcher and are empty.
   */
  @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  /**
   * Handles three cases. An emptied field takes focus, clears all errors and blanks any displayed
   * result. A field at or beyond getTieMaxLength gets error message 2 on its layout. Any other
   * length clears all errors. Editables are compared by identity to find which input changed.
   */
  @Override public void afterTextChanged(Editable editable) {
    // Ignore error, focus and clear answer view text
    if (editable.length() <= 0) {
      // Set focus to the emptied field
      if (editable == length1Input.getEditableText()) {
        length1InputLayout.requestFocus();
      } else if (editable == length2Input.getEditableText()) {
        length2InputLayout.requestFocus();
      } else if (editable ==
          angle1Input.getEditableText()) {
        angle1InputLayout.requestFocus();
      }
      clearErrors();
      // Clear answer view
      if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
        // Resetting answerValue means it no longer holds the result that is being cleared from the
        // view.
        answerValue = 0.0;
        showResult(null);
      }
    }
    // Set error on text input
    else if (editable.length() >= getTieMaxLength()) {
      if (editable == length1Input.getEditableText()) {
        length1InputLayout.setError(getErrorMessage(2));
      } else if (editable == length2Input.getEditableText()) {
        length2InputLayout.setError(getErrorMessage(2));
      } else if (editable == angle1Input.getEditableText()) {
        angle1InputLayout.setError(getErrorMessage(2));
      }
    }
    // Clear errors when inputs are valid
    else {
      clearErrors();
    }
  }

  /**
   * Called when the host reports a formula choice. configureInputs must come before resetInputs,
   * so the new answer adapter is in place before its default unit is selected and focus lands on a
   * visible input.
   */
  @Override public void onIndexSelected(int position) {
    // Set formula index
    FORMULA_INDEX = position;
    // Configure inputs
    configureInputs();
    resetInputs();
  }

  /**
   * Fires for any of the four spinners, and may also fire when resetInputs selects defaults. It
   * recalculates when isAllButOneFilled accepts the three inputs; otherwise it clears the result.
   */
  @SuppressWarnings("ConstantConditions") @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Recalculate if the inputs are filled up
    if (isAllButOneFilled(new EditText[]{length2Input, angle1Input, length1Input})) {
      calculate();
    } else {
      showResult(null);
    }
  }

  /**
   * When nothing is selected, the current result is left unchanged.
   */
  @Override public void onNothingSelected(AdapterView<?> parent) {
  }

  //endregion

}
