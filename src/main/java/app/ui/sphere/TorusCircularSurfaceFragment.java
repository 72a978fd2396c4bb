/*
 * Solves the torus surface relation S = 4π²·Rb·Rs for whichever one of the three quantities the
 * user picks, taking the other two as inputs. The host's choice arrives through onIndexSelected as
 * formulaType (0 = S, 1 = Rb, 2 = Rs). setupFormulaType then hides the unknown's row, sets
 * keyboard actions and installs the answer unit list. calculate parses the two visible inputs and
 * converts them to unit index 3. It solves, converts to the answer spinner's unit and hands the
 * value to showResult. The host must implement ItemsCallback and also be a FormulaActivity, and
 * the views bound in onCreateView must exist before onActivityCreated runs setupFormulaType and
 * resetForm.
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
import app.geometry.solid.ScreenFormulaHolder;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;
import util.ViewUtils;

/** Torus Circular Surface Fragment ({@link CalculatorFragment}). */
public class TorusCircularSurfaceFragment extends CalculatorFragment
    implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
               AdapterView.OnItemSelectedListener, TextWatcher {

  /**
   * Created in onActivityCreated from the host context; calculate reads π and the error strings
   * from it.
   */
  public ScreenFormulaHolder calculator;

  // View.
  public ImageButton  equationButton, copyButton;
  /**
   * Row containers; setupFormulaType hides the row of the quantity being solved for and shows the
   * other two.
   */
  public LinearLayout area1Layout, length1Layout, length2Layout;
  public TextView     unknownLabel, answerView;
  public TextView     area1View, length1View, length2View;
  /**
   * afterTextChanged identifies the edited field by comparing its Editable by identity against
   * these three inputs' Editables.
   */
  public TextInputEditText area1Input, length1Input, length2Input;
  public TextInputLayout   area1InputLayout, length1InputLayout, length2InputLayout;
  /**
   * resetForm selects position 3 in all four spinners, the same index calculate uses as its common
   * working unit.
   */
  public Spinner   area1Spinner, length1Spinner, length2Spinner, answerSpinner;
  /**
   * Rebuilt by setupFormulaType from the unit array of the current unknown and set on
   * answerSpinner, so the answer lists area units for S and length units for Rb or Rs.
   */
  public SpinnerAdapter unitAdapter;
  public Button calcButton;

  // Values.
  public Double  value1, value2, value3, result;
  /**
   * Symbol of the current unknown, passed to saveFormulaResult when a result is shown.
   */
  public String  unitSymbol;
  /**
   * Selects both the visible rows and the branch of calculate; values outside 0..2 make calculate
   * return without showing anything.
   */
  public int     formulaType = 0;
  /**
   * Set in onAttach and cast to FormulaActivity in several places, so the host must be of both
   * types.
   */
  public Context hostContext;

  // Listener.
  public ItemsCallback formulaListener;

  // Images, labels, unit symbols and units.
  public final int[] imageResIds = {
      R.drawable.img_f3d_calc_torus_circular_surface_by_radius_s,
      R.drawable.img_f3d_calc_torus_circular_surface_by_radius_rb,
      R.drawable.img_f3d_calc_torus_circular_surface_by_radius_rs};
  /**
   * Index-aligned with imageResIds, symbolResIds and unitArrayResIds: index i describes the
   * quantity that formulaType i solves for.
   */
  public final int[] labelResIds = {
      R.string.var_area_surface, // Area_1 (S)
      R.string.var_length_radius_bigger, // Length_1 (Rb)
      R.string.var_length_radius_smaller}; // Length_2 (Rs)
  public final int[] symbolResIds = {
      R.string.var_area_surface_symbol_s_big,
      R.string.var_length_symbol_r_big,
      R.string.var_length_symbol_r_small};
  /**
   * Area units for S, length units for both radii.
   */
  public final int[] unitArrayResIds
      = {R.array.units_area, R.array.units_length, R.array.units_length};

  // Life cycle.
  @Override
  public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState);
    // The cast throws ClassCastException if the host is not a FormulaActivity.
    FormulaActivity act = ((FormulaActivity) hostContext);
    String title = getResources().getString(R.string.geometry_torus_circular);
    act.collapsingToolbar.setTitle(title);
    act.headerImage.setImageResource(R.drawable.img_f3d_torus_circular_surface_by_radius_s);

    // Built here rather than at construction because hostContext is only set in onAttach.
    calculator = new ScreenFormulaHolder(hostContext);

    // setupFormulaType runs first because it installs the answer adapter in which resetForm then
    // selects position 3.
    setupFormulaType();
    resetForm();
  }

  @Override
  public void onAttach(Context context) { super.onAttach(context);
    // Any host that does not implement ItemsCallback fails fast here, before hostContext is
    // assigned.
    if (context instanceof ItemsCallback) {
      formulaListener = (ItemsCallback) context;
      hostContext = context;
    } else {
      throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
    // invoked.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
    mi.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v
        = inflater.inflate(R.layout.fragment_f3d_torus_circular_surface_by_radius, container, false);

    // Find layout views.
    // ImageButton & TextView.
    equationButton = v.findViewById(R.id.imb_equation); copyButton = v.findViewById(R.id.imb_copy);
    unknownLabel = v.findViewById(R.id.txv_unknown); answerView = v.findViewById(R.id.txv_answer);
    area1View = v.findViewById(R.id.txv_area_1); length1View = v.findViewById(R.id.txv_length_1);
    length2View = v.findViewById(R.id.txv_length_2);

    // LinearLayout.
    area1Layout = v.findViewById(R.id.lnl_area_1); length1Layout = v.findViewById(R.id.lnl_length_1);
    length2Layout = v.findViewById(R.id.lnl_length_2);

    // EditText.
    area1Input = v.findViewById(R.id.tie_area_1); length1Input = v.findViewById(R.id.tie_length_1);
    length2Input = v.findViewById(R.id.tie_length_2);

    // TextInputLayout.
    area1InputLayout = v.findViewById(R.id.til_area_1);
    length1InputLayout = v.findViewById(R.id.til_length_1);
    length2InputLayout = v.findViewById(R.id.til_length_2);

    // Spinner.
    area1Spinner = v.findViewById(R.id.spn_area_1);
    length1Spinner = v.findViewById(R.id.spn_length_1);
    length2Spinner = v.findViewById(R.id.spn_length_2); answerSpinner = v.findViewById(R.id.spn_answer);

    // Button.
    calcButton = v.findViewById(R.id.btn_calc);
    // Only looks views up; adapters, texts and listeners are attached in onViewCreated.
    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Only the erase action is handled; returning false lets other menu items reach other
    // handlers.
    switch (menuItem.getItemId()) {
      case R.id.action_erase:
        resetForm();
        return true;
    }
    return false;
  }

  @Override
  public void onViewCreated (View view, Bundle savedInstanceState) {
    // Define variable symbols.
    ViewUtils.setText(getResources(), symbolResIds[0], area1View);
    ViewUtils.setText(getResources(), symbolResIds[1], length1View);
    ViewUtils.setText(getResources(), symbolResIds[2], length2View);

    // Set labels.
    ViewUtils.setHint(getResources(), labelResIds[0], area1InputLayout);
    ViewUtils.setHint(getResources(), labelResIds[1], length1InputLayout);
    ViewUtils.setHint(getResources(), labelResIds[2], length2InputLayout);

    // Set units.
    area1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[0]));
    length1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[1]));
    length2Spinner.setAdapter(createUnitAdapter(unitArrayResIds[2]));

    // Set listeners.
    equationButton.setOnClickListener(this); copyButton.setOnClickListener(this);
    // The fragment is the single listener for every button, input and spinner, so each callback
    // must work out which view fired.
    area1Input.setOnEditorActionListener(this); length1Input.setOnEditorActionListener(this);
    length2Input.setOnEditorActionListener(this); area1Input.addTextChangedListener(this);
    length1Input.addTextChangedListener(this); length2Input.addTextChangedListener(this);
    area1Spinner.setOnItemSelectedListener(this); length1Spinner.setOnItemSelectedListener(this);
    length2Spinner.setOnItemSelectedListener(this); answerSpinner.setOnItemSelectedListener(this);
    calcButton.setOnClickListener(this);
  }


  // Interface overridden.
  @Override public void afterTextChanged(Editable s) {
    final int len = s.length();
    if (len <= 0) { // text is empty.
      final Editable a1 = area1Input.getEditableText(),
                     a2 = length1Input.getEditableText(), a3 = length2Input.getEditableText();

      // Focus moves to the layout of the field that was just emptied.
      if      (s == a1) { area1InputLayout.requestFocus(); }
      else if (s == a2) { length1InputLayout.requestFocus(); }
      else if (s == a3) { length2InputLayout.requestFocus(); }
      clearErrors();

      // But if the answer is not cleared yet. Not first calculation.
      if ( !ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
        result = 0d; showResult(null);
      }

    } else if (len >= getTieMaxLength()) { // text is too long.
      TextInputLayout il;
      final Editable a1 = area1Input.getEditableText(),
                     a2 = length1Input.getEditableText(), a3 = length2Input.getEditableText();
      if      (s == a1) { il = area1InputLayout; }
      else if (s == a2) { il = length1InputLayout; }
      else if (s == a3) { il = length2InputLayout; }
      else { return; }
      il.setError(getErrorMessage(2));
    } else { // text length is within limits.
      // A valid length clears errors on all three layouts, not only the edited one.
      clearErrors();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public void onIndexSelected(int position) {
    // The position is used directly as formulaType, so the sender's order must match the Tag list
    // built in onClick.
    formulaType = position;
    setupFormulaType();
    // The old inputs are discarded because the set of visible fields has just changed.
    resetForm();
  }

  @Override public void onClick(View view) {
    // Each button's action runs only after the ViewEffects.press animation ends, through the
    // listener built below.
    AnimatorListenerAdapter lis;
    View v;
    switch (view.getId()) {
      case R.id.imb_equation:
        v = equationButton;
        lis = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animator) { super.onAnimationEnd(animator);
            Resources res = hostContext.getResources();
            ArrayList<Tag> list = new ArrayList<>();
            // One Tag per formula variant, pairing image i with label i, handed to the host so the
            // user can pick a variant.
            for (int i = 0; i < imageResIds.length; i++)
              list.add(new Tag(imageResIds[i], res.getString(labelResIds[i])));
            formulaListener.onItemsChanged(list);
          }
        };
        break;
      case R.id.imb_copy:
        v = copyButton;
        lis = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animator) { super.onAnimationEnd(animator);
            // Copies the displayed answer; copyResultIfValid decides whether the current result
            // qualifies.
            copyResultIfValid(hostContext, answerView, result);
          }
        };
        break;
      case R.id.btn_calc:
        v = calcButton;
        lis = new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animator) { super.onAnimationEnd(animator);
            calculate();
          }
        };
        break;
      // Views other than the three buttons are ignored and get no press animation.
      default: return;
    }
    ViewEffects.press(v, lis);
  }
  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the Done action calculates; setupFormulaType gives Done to the last visible input, so
    // pressing Next just moves focus.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    }
    return false;
  }

  @Override public void onItemSelected(
      AdapterView<?> parent, View view, int position, long id) {
    // Any unit change recalculates when isAllButOneFilled accepts the three inputs, and otherwise
    // replaces the answer with "-".
    if (isAllButOneFilled(new EditText[] {length1Input, length2Input, area1Input}))
      calculate();
    else showResult(null);
  }
  @Override public void onNothingSelected(AdapterView<?> parent) { }
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

  // Fragment methods.
  public final void calculate() {
    // Each case parses the two known inputs in order; the first that fails puts its message on
    // that field's layout and returns, leaving result at its previous value.
    Context ctx;
    TextInputLayout il;
    switch (formulaType) {
      case 0: // Area_1
        try { // parse input.
          value2 = UnitConverter.parseInput(hostContext, length1Input); // Length_1 (Rb)
          // Converts from the chosen unit to unit index 3; every case computes in that unit and
          // converts only the final answer to the answer spinner's unit.
          value2 = UnitConverter.convertLength(value2, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = length1InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        try { // parse input.
          value3 = UnitConverter.parseInput(hostContext, length2Input); // Length_2 (Rs)
          value3 = UnitConverter.convertLength(value3, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = length2InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        // With getPi() as π, Rb = 3 and Rs = 1 give S = 4 × 9.8696 × 3 × 1 ≈ 118.44, in unit index 3
        // squared.
        try {
          // S = 4 * pi^2 * Rb * Rs, Rb must not be smaller than Rs.
          if (value2 < value3) {
            // Rb equal to Rs is accepted; only a strictly smaller Rb is rejected, with the message
            // placed on the Rb field.
            throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
          }
          // π·(π·4) is 4π², roughly 39.478.
          value1 = calculator.getPi() * (calculator.getPi() * 4.0) * value2 * value3;
          result = UnitConverter.convertArea(value1, 3, answerSpinner.getSelectedItemPosition());
        } catch (IllegalArgumentException E) {
          ctx = hostContext;
          // The guard's IllegalArgumentException is reported on the Rb field.
          il = length1InputLayout;
          showError(ctx, il, E.getMessage());
          return;
        }
        break;

      case 1: // Length_1
        try { // parse input.
          value1 = UnitConverter.parseInput(hostContext, area1Input); // Area_1 (S)
          value1 = UnitConverter.convertArea(value1, area1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = area1InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        try { // parse input.
          value3 = UnitConverter.parseInput(hostContext, length2Input); // Length_2 (Rs)
          value3 = UnitConverter.convertLength(value3, length2Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = length2InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        try {
          // Rb = S / (4 * pi^2 * Rs).
          if (value3 == 0.0) {
            // Only an exact 0.0 is rejected here, as it would make the divisor 4π²·Rs zero.
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }
          // With S = 118.44 and Rs = 1 in unit index 3, Rb = 118.44 / (39.478 × 1) ≈ 3.0, undoing
          // the example above.
          value2 = value1 / (calculator.getPi() * (calculator.getPi() * 4.0) * value3);
          result = UnitConverter.convertLength(value2, 3, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException E) {
          ctx = hostContext;
          // The division error is reported on the Rs field, whose value is the divisor.
          il = length2InputLayout;
          showError(ctx, il, E.getMessage());
          return;
        }
        break;

      case 2: // Length_2
        try { // parse input.
          value1 = UnitConverter.parseInput(hostContext, area1Input); // Area_1 (S)
          value1 = UnitConverter.convertArea(value1, area1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = area1InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        try { // parse input.
          value2 = UnitConverter.parseInput(hostContext, length1Input); // Length_1 (Rb)
          value2 = UnitConverter.convertLength(value2, length1Spinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          ctx = hostContext;
          il = length1InputLayout;
          showError(ctx, il, e.getMessage());
          return;
        }
        try {
          // Rs = S / (4 * pi^2 * Rb).
          if (value2 == 0.0) {
            // An exact zero Rb would make the divisor zero, so it is rejected before dividing.
            throw new ArithmeticException(calculator.getString(R.string.error_div_0));
          }
          // With S = 118.44 and Rb = 3, Rs = 118.44 / (39.478 × 3) ≈ 1.0.
          value3 = value1 / (calculator.getPi() * (calculator.getPi() * 4.0) * value2);
          result = UnitConverter.convertLength(value3, 3, answerSpinner.getSelectedItemPosition());
        } catch (ArithmeticException E) {
          ctx = hostContext;
          // Here the divisor is Rb, so the error goes on the Rb field.
          il = length1InputLayout;
          showError(ctx, il, E.getMessage());
          return;
        }
        break;

      // No branch matched, so nothing is displayed and result is unchanged.
      default: return;
    }
    // Reached only when parsing, the guard and the conversion all succeeded.
    showResult(result);
  }

  /**
   * Switches the screen to the variant chosen by formulaType: equation image, unknown label,
   * answer units, visible rows and keyboard actions.
   */
  public final void setupFormulaType() {
    Resources res = hostContext.getResources();
    switch (formulaType) {
      case 0: // Area_1
        equationButton.setImageResource(imageResIds[0]);
        unknownLabel.setText(res.getString(labelResIds[0]));
        unitSymbol = res.getString(symbolResIds[0]); // S
        unitAdapter = createUnitAdapter(unitArrayResIds[0]);
        // The unknown's row is hidden; the first visible input gets Next, the second gets Done,
        // and the hidden one gets None.
        area1Layout.setVisibility(LinearLayout.GONE);
        length1Layout.setVisibility(LinearLayout.VISIBLE);
        length2Layout.setVisibility(LinearLayout.VISIBLE);
        area1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        length1Input.requestFocus();
        break;
      case 1: // Length_1
        equationButton.setImageResource(imageResIds[1]);
        unknownLabel.setText(res.getString(labelResIds[1]));
        unitSymbol = res.getString(symbolResIds[1]); // Rb
        unitAdapter = createUnitAdapter(unitArrayResIds[1]);
        area1Layout.setVisibility(LinearLayout.VISIBLE);
        length1Layout.setVisibility(LinearLayout.GONE);
        length2Layout.setVisibility(LinearLayout.VISIBLE);
        area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        area1Input.requestFocus();
        break;
      case 2: // Length_2
        equationButton.setImageResource(imageResIds[2]);
        unknownLabel.setText(res.getString(labelResIds[2]));
        unitSymbol  = res.getString(symbolResIds[2]); // Rs
        unitAdapter = createUnitAdapter(unitArrayResIds[2]);
        area1Layout.setVisibility(LinearLayout.VISIBLE);
        length1Layout.setVisibility(LinearLayout.VISIBLE);
        length2Layout.setVisibility(LinearLayout.GONE);
        area1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        area1Input.requestFocus();
        break;
    }
    // Set after the switch, so an unmatched formulaType keeps the adapter from the previous
    // variant.
    answerSpinner.setAdapter(unitAdapter);
    // Spins the equation button with no end listener.
    ViewEffects.spin(equationButton, null);
  }

  /**
   * A null value shows "-"; otherwise saveFormulaResult builds HTML from the unknown's symbol, the
   * selected answer unit and the value.
   */
  public final void showResult(Double value) {
    if (value != null) {
      answerView.setText(Html.fromHtml(saveFormulaResult(
          unitSymbol, getSpinnerValue(answerSpinner), value)));
      // Hides the keyboard, collapses the host's app bar and clears any field errors once a real
      // answer is shown.
      hideKeyboard(hostContext, length2Input);
      ((FormulaActivity) hostContext).appBar.setExpanded(false);
      clearErrors();
    } else {
      answerView.setText("-");
    }
  }

  public final void resetForm() {
    // Zeroes all stored values, so the copy action sees a result of 0 after a reset.
    value1 = value2 = value3 = result = 0d;
    // Position 3 matches the working unit index in calculate, so default inputs need no real
    // conversion.
    area1Spinner.setSelection(3);
    length1Spinner.setSelection(3);
    length2Spinner.setSelection(3);
    answerSpinner.setSelection(3);
    // Each setText("") fires afterTextChanged with empty text, which moves focus and clears
    // errors; the focus is settled again below.
    area1Input.setText(""); length1Input.setText(""); length2Input.setText("");
    showResult(null);
    clearErrors();
    // Focus goes to the first visible input: Rb when solving for S, S otherwise.
    if (formulaType == 0) length1Input.requestFocus();
    else                      area1Input.requestFocus();
  }

  /**
   * Removes error messages from all three layouts and disables their error display.
   */
  public final void clearErrors() {
    area1InputLayout.setError(null); length1InputLayout.setError(null); length2InputLayout.setError(null);
    area1InputLayout.setErrorEnabled(false); length1InputLayout.setErrorEnabled(false); length2InputLayout.setErrorEnabled(false);
  }

  /**
   * Puts the message on the given layout, focuses it, opens the keyboard and replaces the answer
   * with "-" without changing result.
   */
  public final void showError(Context ctx, TextInputLayout il, String msg) {
    il.setError(msg);
    il.requestFocus();
    showKeyboard(ctx, il);
    showResult(null);
  }

}
