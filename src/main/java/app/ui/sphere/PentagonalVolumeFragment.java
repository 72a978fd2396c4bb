/*
 * Calculates one unknown of a regular pentagonal prism (volume V, base edge l or height h) from
 * the other two, with a unit choice for each input and for the answer. formulaType (0, 1 or 2, set
 * through onIndexSelected) picks the unknown. updateForFormulaType hides that unknown's input, and
 * calculate parses the visible inputs, converts them into the unit at position 3 of their unit
 * arrays, applies V = 5·l²·h / (4·tan 36°) or its inverse, and converts back into the answer unit.
 * The lifecycle order matters: onAttach stores the context and callback, onCreateView binds views,
 * onViewCreated wires labels and listeners, and onActivityCreated applies the default formula and
 * reset values.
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
import app.geometry.solid.PrismFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Prisms
 */
public class PentagonalVolumeFragment extends CalculatorFragment implements IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener,
    TextWatcher {

  public ImageButton copyButton;
  public ImageButton equationButton;
  public Button calcButton;
  public Spinner answerSpinner;
  /**
   * Adapter for the answer spinner, rebuilt by updateForFormulaType from the unknown's unit array:
   * volume units for type 0, length units for types 1 and 2.
   */
  public SpinnerAdapter unitAdapter;
  public Spinner lengthSpinner1;
  public Spinner lengthSpinner2;
  public Spinner volumeSpinner;
  public TextInputEditText lengthInput1;
  public TextInputEditText lengthInput2;
  public TextInputEditText volumeInput;
  public TextInputLayout lengthInputLayout1;
  public TextInputLayout lengthInputLayout2;
  public TextInputLayout volumeInputLayout;
  public TextView volumeView;
  public TextView lengthView1;
  public TextView lengthView2;
  public TextView unknownLabel;
  public TextView answerView;
  public LinearLayout lengthLayout1;
  public LinearLayout lengthLayout2;
  public LinearLayout volumeLayout;

  public PrismFormulas calculator;
  public ItemsCallback listener;
  /**
   * Parsed inputs and computed unknowns, held in the base unit (spinner position 3) once
   * converted; answerValue instead holds the result in the answer spinner's unit and is what the
   * copy button passes on.
   */
  public Double lengthValue1;
  public Double lengthValue2;
  public Double volumeValue;
  public Double answerValue;
  /**
   * Index of the unknown (0 volume, 1 edge, 2 height); it selects the branch in calculate and
   * updateForFormulaType and indexes the four arrays below.
   */
  public int formulaType = 0;
  /**
   * Symbol of the current unknown, passed to saveFormulaResult whenever a result is shown.
   */
  public String unitSymbol;
  /**
   * Equation images in formulaType order, also sent as tags when the equation button is pressed.
   */
  public final int[] drawableIds = {
      R.drawable.img_f3d_calc_prism_pentagonal_volume_by_edge_v,
      R.drawable.img_f3d_calc_prism_pentagonal_volume_by_edge_l,
      R.drawable.img_f3d_calc_prism_pentagonal_volume_by_edge_h
  };
  /**
   * Labels in formulaType order; onViewCreated uses the same indices to label the inputs (0
   * volume, 1 edge, 2 height) regardless of formulaType.
   */
  public final int[] labelIds = {
      R.string.var_volume,
      R.string.var_length_edge,
      R.string.var_length_height
  };
  public final int[] symbolIds = {
      R.string.var_volume_symbol_v_big,
      R.string.var_length_symbol_l_big,
      R.string.var_length_symbol_h_small
  };
  /**
   * Unit array per quantity; position 3 of each is both the unit calculate works in and the
   * default selection applied by resetFields.
   */
  public final int[] unitArrayIds = {
      R.array.units_volume,
      R.array.units_length,
      R.array.units_length
  };
  /**
   * Set in onAttach; it is cast to FormulaActivity for the header and app bar, so the host must be
   * that activity.
   */
  public Context context;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // By now onCreateView and onViewCreated have run, so every view that updateForFormulaType and
    // resetFields touch is already bound.
    super.onActivityCreated(savedInstanceState);
    // set name and image on activity header
    ((FormulaActivity) context).collapsingToolbar
        .setTitle(getResources().getString(R.string.geometry_prism_pentagonal_regular));
    ((FormulaActivity) context).headerImage
        .setImageResource(R.drawable.img_f3d_prism_pentagonal_volume_by_edge_v);
    // init calculator
    calculator = new PrismFormulas(context);
    // init screen by default formula type
    updateForFormulaType();
    // set default values
    resetFields();
  }

  /**
   * A break inside a catch leaves the whole switch, so the first bad field gets the error and
   * nothing further is computed. Worked check with l = h = 1 in base units: tan 36° ≈ 0.7265, so
   * case 0 gives V = 5 / 2.906 ≈ 1.7205, and feeding V ≈ 1.7205 into case 1 (with h = 1) or case 2
   * (with l = 1) returns 1.
   */
  public final void calculate() {
    // check for input errors and calculate the answer
    switch (formulaType) {
      case 0:
        try {
          // parseInput throws NumberFormatException or NullPointerException for unusable text, and
          // the exception message becomes the field's error; a parsed value is then converted from
          // the selected unit into position 3.
          lengthValue1 = UnitConverter
              .parseInput(context, lengthInput1);

          lengthValue1 = UnitConverter
              .convertLength(
                  lengthValue1, lengthSpinner1
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, lengthInputLayout1, e.getMessage());
          break;
        }
        try {
          lengthValue2 = UnitConverter
              .parseInput(context, lengthInput2);

          lengthValue2 = UnitConverter
              .convertLength(
                  lengthValue2, lengthSpinner2
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, lengthInputLayout2, e.getMessage());
          break;
        }

        // V = 5 * l^2 * h / (4 * tan(36°))
        volumeValue = 5.0 * lengthValue1 * lengthValue1 * lengthValue2
            / (Math.tan(Math.toRadians(36.0)) * 4.0);

        // The volume is in the base unit and is converted into the answer spinner's unit, which
        // holds volume units in this formula type.
        answerValue = UnitConverter
            .convertVolume(
                volumeValue, 3, answerSpinner
                    .getSelectedItemPosition()
            );

        showResult(answerValue);
        break;
      case 1:
        try {
          volumeValue = UnitConverter
              .parseInput(context, volumeInput);

          volumeValue = UnitConverter
              .convertVolume(
                  volumeValue, volumeSpinner
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, volumeInputLayout, e.getMessage());
          break;
        }
        try {
          lengthValue2 = UnitConverter
              .parseInput(context, lengthInput2);

          lengthValue2 = UnitConverter
              .convertLength(
                  lengthValue2, lengthSpinner2
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, lengthInputLayout2, e.getMessage());
          break;
        }
        try {
          // Dividing a double by zero yields Infinity or NaN rather than throwing, so a zero
          // height is turned into an ArithmeticException here; the catch below shows its message
          // on the height field.
          if (lengthValue2 == 0.0) {
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }

          // l = sqrt(4 * V * tan(36°) / (5 * h))
          lengthValue1 = Math.sqrt(Math.tan(Math.toRadians(36.0))
              * (volumeValue * 4.0) / (lengthValue2 * 5.0));

          // The edge is in the base length unit and is converted into the answer spinner's length
          // unit.
          answerValue = UnitConverter
              .convertLength(
                  lengthValue1, 3, answerSpinner
                      .getSelectedItemPosition()
              );
        } catch (ArithmeticException e) {
          showInputError(context, lengthInputLayout2, e.getMessage());
          break;
        }

        showResult(answerValue);
        break;
      case 2:
        try {
          volumeValue = UnitConverter
              .parseInput(context, volumeInput);

          volumeValue = UnitConverter
              .convertVolume(
                  volumeValue, volumeSpinner
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, volumeInputLayout, e.getMessage());
          break;
        }
        try {
          lengthValue1 = UnitConverter
              .parseInput(context, lengthInput1);

          lengthValue1 = UnitConverter
              .convertLength(
                  lengthValue1, lengthSpinner1
                      .getSelectedItemPosition(), 3
              );
        } catch (NumberFormatException | NullPointerException e) {
          showInputError(context, lengthInputLayout1, e.getMessage());
          break;
        }
        try {
          // The edge is squared in the denominator, so a zero edge is rejected the same way and
          // reported on the edge field.
          if (lengthValue1 == 0.0) {
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }

          // h = 4 * V * tan(36°) / (5 * l^2)
          lengthValue2 = Math.tan(Math.toRadians(36.0)) * (volumeValue * 4.0)
              / (5.0 * lengthValue1 * lengthValue1);

          answerValue = UnitConverter
              .convertLength(
                  lengthValue2, 3, answerSpinner
                      .getSelectedItemPosition()
              );
        } catch (ArithmeticException e) {
          showInputError(context, lengthInputLayout1, e.getMessage());
          break;
        }

        showResult(answerValue);
        break;
    }
  }

  /**
   * Shows only the two known inputs. The unknown's field gets IME_ACTION_NONE, the first shown
   * field NEXT and the second DONE, so the keyboard's Done key reaches onEditorAction and
   * calculates. Both callers run resetFields afterwards, which puts the new answer adapter at
   * position 3.
   */
  public final void updateForFormulaType() {
    final Resources r = context.getResources();
    // update visible fields and other UI elements
    switch (formulaType) {
      case 0:
        equationButton.setImageResource(drawableIds[0]);
        unknownLabel.setText(r.getString(labelIds[0]));
        unitSymbol = r.getString(symbolIds[0]);
        unitAdapter = createUnitAdapter(unitArrayIds[0]);

        volumeLayout.setVisibility(View.GONE);
        lengthLayout1.setVisibility(View.VISIBLE);
        lengthLayout2.setVisibility(View.VISIBLE);

        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lengthInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Focus goes to the first visible input; resetFields repeats the same choice.
        lengthInput1.requestFocus();
        break;

      case 1:
        equationButton.setImageResource(drawableIds[1]);
        unknownLabel.setText(r.getString(labelIds[1]));
        unitSymbol = r.getString(symbolIds[1]);
        unitAdapter = createUnitAdapter(unitArrayIds[1]);

        volumeLayout.setVisibility(View.VISIBLE);
        lengthLayout1.setVisibility(View.GONE);
        lengthLayout2.setVisibility(View.VISIBLE);

        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
        lengthInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);

        volumeInput.requestFocus();
        break;

      case 2:
        equationButton.setImageResource(drawableIds[2]);
        unknownLabel.setText(r.getString(labelIds[2]));
        unitSymbol = r.getString(symbolIds[2]);
        unitAdapter = createUnitAdapter(unitArrayIds[2]);

        volumeLayout.setVisibility(View.VISIBLE);
        lengthLayout1.setVisibility(View.VISIBLE);
        lengthLayout2.setVisibility(View.GONE);

        volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lengthInput1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);

        volumeInput.requestFocus();
        break;
    }
    // Switching adapters lets the answer spinner offer volume or length units to match the
    // unknown.
    answerSpinner.setAdapter(unitAdapter);
    ViewEffects.spin(equationButton, null);
  }

  /**
   * A null result only sets the answer to "-" and leaves errors in place, which showInputError
   * depends on. A value is formatted with unitSymbol and the answer spinner's selected unit; then
   * the keyboard is hidden, the app bar collapsed and all field errors cleared.
   */
  public final void showResult(Double result) {
    if (result != null) {
      answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
          getSpinnerValue(answerSpinner), result)));
      hideKeyboard(context, lengthInput2);
      ((FormulaActivity) context).appBar.setExpanded(false);
      clearErrors();

    } else {
      answerView.setText("-");
    }
  }

  // Accessible Scope

  @Override
  public void onAttach(Context context) {
    // The host must implement ItemsCallback, which receives the formula tags from the equation
    // button; any other host fails here with a RuntimeException. The stored context serves
    // resources, activity casts and keyboard handling throughout.
    super.onAttach(context);
    // make sure the activity implements OnFormulaChoiceListener
    if (context instanceof ItemsCallback) {
      listener = (ItemsCallback) context;
    } else {
      throw new RuntimeException(context
          + " Must implements OnFormulaChoiceListener()!");
    }
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the erase
    // action would not appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Only binds views here; labels, adapters and listeners follow in onViewCreated, and
    // formula-specific state in onActivityCreated.
    final View rootView = inflater
        .inflate(R.layout.fragment_f3d_prism_pentagonal_volume_by_edge,
            container, false);
    // get views from layout
    equationButton = rootView.findViewById(R.id.imb_equation);
    copyButton = rootView.findViewById(R.id.imb_copy);
    unknownLabel = rootView.findViewById(R.id.txv_unknown);
    answerView = rootView.findViewById(R.id.txv_answer);
    volumeView = rootView.findViewById(R.id.txv_volume_1);
    lengthView1 = rootView.findViewById(R.id.txv_length_1);
    lengthView2 = rootView.findViewById(R.id.txv_length_2);
    volumeLayout = rootView.findViewById(R.id.lnl_volume_1);
    lengthLayout1 = rootView.findViewById(R.id.lnl_length_1);
    lengthLayout2 = rootView.findViewById(R.id.lnl_length_2);
    volumeInput = rootView.findViewById(R.id.tie_volume_1);
    lengthInput1 = rootView.findViewById(R.id.tie_length_1);
    lengthInput2 = rootView.findViewById(R.id.tie_length_2);
    volumeInputLayout = rootView.findViewById(R.id.til_volume_1);
    lengthInputLayout1 = rootView.findViewById(R.id.til_length_1);
    lengthInputLayout2 = rootView.findViewById(R.id.til_length_2);
    volumeSpinner = rootView.findViewById(R.id.spn_volume_1);
    lengthSpinner1 = rootView.findViewById(R.id.spn_length_1);
    lengthSpinner2 = rootView.findViewById(R.id.spn_length_2);
    answerSpinner = rootView.findViewById(R.id.spn_answer);
    calcButton = rootView.findViewById(R.id.btn_calc);
    // return rootView
    return rootView;
  }

  /**
   * Only the erase action is consumed; returning false leaves other items to other handlers.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    /*
     * Erase fields
     */
    if (item.getItemId() == R
        .id.action_erase) {
      resetFields();
      return true;
    }
    return false;
  }

  /**
   * The answer spinner gets no adapter here because updateForFormulaType supplies one that depends
   * on the unknown.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // set symbols and hints
    volumeView.setText(getResources().getString(
        symbolIds[0]));

    lengthView1.setText(getResources().getString(
        symbolIds[1]));

    lengthView2.setText(getResources().getString(
        symbolIds[2]));

    volumeInputLayout.setHint(getResources().getString(
        labelIds[0]));

    lengthInputLayout1.setHint(getResources().getString(
        labelIds[1]));

    lengthInputLayout2.setHint(getResources().getString(
        labelIds[2]));

    // set spinner adapters
    volumeSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
    lengthSpinner1.setAdapter(createUnitAdapter(unitArrayIds[1]));
    lengthSpinner2.setAdapter(createUnitAdapter(unitArrayIds[2]));
    // set listeners
    equationButton.setOnClickListener(this);
    // This fragment handles every click, editor action, text change and spinner selection itself,
    // telling sources apart by view id or by comparing editables.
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
    answerSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }

  /**
   * The edited field is found by comparing its Editable with each input's by reference. Non-empty
   * text at or above getTieMaxLength marks only that field; shorter text clears every field's
   * error. When a field is emptied, errors end up cleared, and a shown answer is replaced by "-"
   * with answerValue reset to 0, so no stale result remains.
   */
  @Override
  public void afterTextChanged(Editable editable) {
    // check for length and notify error if necessary
    if (editable.length() > 0) {
      if (editable.length() >= getTieMaxLength()) {
        if (editable == volumeInput.getEditableText()) {
          volumeInputLayout.setError(
              getErrorMessage(2));
        } else if (editable == lengthInput1.getEditableText()) {
          lengthInputLayout1.setError(
              getErrorMessage(2));
        } else if (editable == lengthInput2.getEditableText()) {
          lengthInputLayout2.setError(
              getErrorMessage(2));
        }
      } else {
        clearErrors();
      }

    } else {
      if (editable == volumeInput.getEditableText()) {
        volumeInputLayout.setError(
            getErrorMessage(2));
      } else if (editable == lengthInput1.getEditableText()) {
        lengthInputLayout1.setError(
            getErrorMessage(2));
      } else if (editable == lengthInput2.getEditableText()) {
        lengthInputLayout2.setError(
            getErrorMessage(2));
      }
      clearErrors();
      // An answer counts as shown when its text is non-empty and not "-"; resetFields reaches this
      // path too, since it empties all three inputs.
      if (!answerView.getText().toString().isEmpty() && !answerView
          .getText().equals("-")) {
        answerValue = 0D;
        showResult(null);
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
  }

  @Override
  public void onIndexSelected(int position) {
    // updateForFormulaType must run before resetFields so the reset sees the new type and focuses
    // a field that is visible for it.
    formulaType = position;
    updateForFormulaType();
    resetFields();
  }

  @Override
  public void onClick(View v) {
    // Each action runs in onAnimationEnd, after the press animation finishes, not at the tap
    // itself.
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
            copyResultIfValid(context, answerView, answerValue);
          }
        });
        break;

      case R.id.imb_equation:
        ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // one tag per formula: image and label
            Resources resources = context.getResources();
            // One tag per formula, in formulaType order, so position i of the list matches branch
            // i of calculate and updateForFormulaType.
            ArrayList<Tag> tags = new ArrayList<>();
            for (int i = 0; i < drawableIds.length; i++) {
              tags.add(new Tag(drawableIds[i], resources.getString(labelIds[i])));
            }
            listener.onItemsChanged(tags);
          }
        });
        break;
    }

  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only Done, which updateForFormulaType puts on the last visible field, calculates; for Next,
    // returning false leaves focus movement to the system.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    }
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Any unit change, including the answer unit, recalculates when isAllButOneFilled holds for
    // the three inputs, so the answer follows the selected units; otherwise the answer is cleared
    // to "-".
    if (isAllButOneFilled(new EditText[]{
        lengthInput1, lengthInput2, volumeInput
    })) {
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

  // Reset | Clear

  public final void resetFields() {
    // Zeroes all values, sets every spinner to position 3 and empties the inputs, which fires
    // afterTextChanged for each field. Focus then goes to the first visible input: edge for type
    // 0, volume for types 1 and 2.
    lengthValue1 = 0D;
    lengthValue2 = 0D;
    volumeValue = 0D;
    answerValue = 0D;
    // Define default selection for spinners
    volumeSpinner.setSelection(
        3);
    lengthSpinner1.setSelection(
        3);
    lengthSpinner2.setSelection(
        3);
    answerSpinner.setSelection(
        3);
    // Edit fields
    volumeInput.setText("");
    lengthInput1
        .setText("");
    lengthInput2
        .setText("");
    showResult(null);
    clearErrors();
    ((
        formulaType == 0) ?
        lengthInput1 :
        volumeInput
    ).requestFocus();
  }

  /**
   * Clear Input Layout Errors
   */
  public final void clearErrors() {
    // setError(null) removes the message and setErrorEnabled(false) also drops the space reserved
    // for it; all three layouts are cleared, hidden ones included.
    volumeInputLayout.setError(null);
    lengthInputLayout1.setError(null);
    lengthInputLayout2.setError(null);
    volumeInputLayout.setErrorEnabled(false);
    lengthInputLayout1.setErrorEnabled(false);
    lengthInputLayout2.setErrorEnabled(false);
  }

  /**
   * Puts the message on the failing field, focuses it and shows the keyboard so it can be
   * corrected; showResult(null) then replaces the answer with "-" without clearing the error just
   * set.
   */
  public final void showInputError(Context context, TextInputLayout textInputLayout, String error) {
    // notify error
    textInputLayout.setError(error);
    // set focus on wrong edit text field
    textInputLayout.requestFocus();
    // show keyboard
    showKeyboard(context, textInputLayout);
    // clear previous result
    showResult(null);
  }

}
