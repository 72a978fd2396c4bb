/*
 * Calculates a sphere's volume from its diameter, or its diameter from its volume, as a calculator
 * screen inside a FormulaActivity host. `mode` selects the direction and drives which input row is
 * visible, which unit list the answer spinner offers and which formula `calculate` applies. Each
 * input is converted from its spinner's unit to the unit at position 3, the formula runs in that
 * unit, and the result is converted to the answer spinner's unit before `showAnswer` renders it.
 * The views must be bound in onCreateView and given adapters in onViewCreated before
 * onActivityCreated calls refreshInputs and clearFields, because both read those views and
 * spinners.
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
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solid.SectorSurfaceFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

public class SphereVolumeByDiameterFragment extends CalculatorFragment implements IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

  public Context context;
  /**
   * Host activity cast in onAttach; it receives the formula image list when the equation button is
   * pressed.
   */
  public ItemsCallback formulaListener;
  /**
   * 0 computes volume from diameter and 1 computes diameter from volume; onIndexSelected changes
   * it, and any other value makes refreshInputs and calculate do nothing.
   */
  public int mode = 0;

  /**
   * The four arrays below run in parallel by variable: index 0 is the volume and index 1 is the
   * diameter, so index `mode` names the unknown in refreshInputs.
   */
  public final int[] imageIds = new int[]{
      R.drawable.img_f3d_calc_sphere_volume_by_diameter_v,
      R.drawable.img_f3d_calc_sphere_volume_by_diameter_d};

  public final int[] nameIds = new int[]{
      R.string.var_volume,
      R.string.var_length_diameter};

  public final int[] symbolIds = new int[]{
      R.string.var_volume_symbol_v_big,
      R.string.var_length_symbol_d_big};

  public final int[] unitIds = new int[]{
      R.array.units_volume,
      R.array.units_length};

  public SectorSurfaceFormulas formulaHelper;

  public ImageButton equationButton;
  public ImageButton copyButton;
  public TextView unknownTextView;
  public TextView answerTextView;

  public TextView volumeTextView;
  public TextView lengthTextView;

  public LinearLayout volumeLayout;
  public LinearLayout lengthLayout;

  public TextInputEditText volumeEditText;
  public TextInputEditText lengthEditText;

  public TextInputLayout volumeInputLayout;
  public TextInputLayout lengthInputLayout;

  public Spinner volumeSpinner;
  public Spinner lengthSpinner;
  public Spinner answerSpinner;

  public Button calcButton;
  public SpinnerAdapter unitsAdapter;

  /**
   * Both hold values in the unit at spinner position 3, the unit each formula works in, not the
   * unit the user picked.
   */
  public Double volume;
  public Double diameter;

  public String symbol;
  /**
   * The result in the unit chosen on the answer spinner; copyResultIfValid reads it.
   */
  public Double answer;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host must be a FormulaActivity as well as an ItemsCallback, or this cast throws
    // ClassCastException.
    FormulaActivity activity = (FormulaActivity) context;

    // Set the title of the action bar
    String geomFigName = getResources().getString(R.string.geometry_sphere);
    activity.collapsingToolbar.setTitle(geomFigName);

    ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_sphere_volume_by_diameter_v);

    // Created here rather than in onCreate because it needs the context saved in onAttach.
    formulaHelper = new SectorSurfaceFormulas(context);
    // refreshInputs must run before clearFields so the answer spinner has its adapter before
    // clearFields selects position 3 on it.
    refreshInputs();
    clearFields();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Verify that the host activity implements the callback interface
    if (!(context instanceof ItemsCallback)) {
      // Fails fast, because the equation button later calls formulaListener without a null check.
      throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
    }
    formulaListener = (ItemsCallback) context;
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the fragment's erase menu item would never be created or routed to
    // onOptionsItemSelected.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_formula, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_f3d_sphere_volume_by_diametro, container, false);

    equationButton = v.findViewById(R.id.imb_equation);
    copyButton = v.findViewById(R.id.imb_copy);
    unknownTextView = v.findViewById(R.id.txv_unknown);
    answerTextView = v.findViewById(R.id.txv_answer);

    volumeTextView = v.findViewById(R.id.txv_volume_1);
    lengthTextView = v.findViewById(R.id.txv_length_1);

    volumeLayout = v.findViewById(R.id.lnl_volume_1);
    lengthLayout = v.findViewById(R.id.lnl_length_1);

    volumeEditText = v.findViewById(R.id.tie_volume_1);
    lengthEditText = v.findViewById(R.id.tie_length_1);

    volumeInputLayout = v.findViewById(R.id.til_volume_1);
    lengthInputLayout = v.findViewById(R.id.til_length_1);

    volumeSpinner = v.findViewById(R.id.spn_volume_1);
    lengthSpinner = v.findViewById(R.id.spn_length_1);
    answerSpinner = v.findViewById(R.id.spn_answer);

    calcButton = v.findViewById(R.id.btn_calc);
    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_erase) {
      clearFields();
      return true;
    }
    // Returning false lets the host activity handle any other menu item.
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    volumeTextView.setText(getResources().getString(symbolIds[0]));
    lengthTextView.setText(getResources().getString(symbolIds[1]));

    volumeInputLayout.setHint(getResources().getString(nameIds[0]));
    lengthInputLayout.setHint(getResources().getString(nameIds[1]));

    // The volume and length spinners keep fixed unit lists; only the answer spinner's list is
    // swapped by refreshInputs.
    volumeSpinner.setAdapter(createUnitAdapter(unitIds[0]));
    lengthSpinner.setAdapter(createUnitAdapter(unitIds[1]));

    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);

    volumeEditText.setOnEditorActionListener(this);
    lengthEditText.setOnEditorActionListener(this);

    volumeEditText.addTextChangedListener(this);
    lengthEditText.addTextChangedListener(this);

    volumeSpinner.setOnItemSelectedListener(this);
    lengthSpinner.setOnItemSelectedListener(this);

    answerSpinner.setOnItemSelectedListener(this);

    calcButton.setOnClickListener(this);
  }

  /**
   * Resets every value to zero and every spinner to position 3, the same unit the formulas use
   * internally.
   */
  public final void clearFields() {
    volume = 0.0;
    diameter = 0.0;
    answer = 0.0;

    volumeSpinner.setSelection(3);
    lengthSpinner.setSelection(3);
    answerSpinner.setSelection(3);

    // Emptying the text fires afterTextChanged, which clears errors and resets a shown answer
    // before showAnswer(null) writes the dash.
    volumeEditText.setText("");
    lengthEditText.setText("");

    showAnswer(null);
    clearErrors();

    // Focuses the field that is visible in the current mode: the length input in mode 0 and the
    // volume input otherwise.
    EditText focusLayout = mode == 0 ? lengthEditText : volumeEditText;
    focusLayout.requestFocus();
  }

  public final void clearErrors() {
    volumeInputLayout.setError(null);
    lengthInputLayout.setError(null);

    volumeInputLayout.setErrorEnabled(false);
    lengthInputLayout.setErrorEnabled(false);
  }

  @Override
  public void onIndexSelected(int index) {
    mode = index;
    refreshInputs();
    clearFields();
  }

  @Override
  public void onClick(View v) {
    View view;
    AnimatorListenerAdapter listener;
    // Each button first plays the press effect, and its action runs only when that animation ends;
    // an unknown id returns before any effect plays.
    switch (v.getId()) {

      case R.id.btn_calc:
        view = calcButton;
        listener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            calculate();
          }
        };
        break;

      case R.id.imb_copy:
        view = copyButton;
        listener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            copyResultIfValid(context, answerTextView, answer);
          }
        };
        break;

      case R.id.imb_equation:
        view = equationButton;
        listener = new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Resources resources = context.getResources();
            // Sends one Tag per variable, pairing its formula image with its name, so the host can
            // show both forms of the formula.
            ArrayList<Tag> list = new ArrayList<>();
            for (int i = 0; i < imageIds.length; i++) {
              list.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
            }
            formulaListener.onItemsChanged(list);
          }
        };
        break;

      default:
        return;
    }
    ViewEffects.press(view, listener);
  }

  public final void calculate() {
    switch (mode) {
      case 0: // Volume from diameter
        try {
          diameter = UnitConverter.parseInput(context, lengthEditText);
          // Converts from the picked unit to position 3; for example, a diameter of 2 in that unit
          // gives a volume of about 4.19, taking getPi() as π.
          diameter = UnitConverter.convertLength(diameter,
              lengthSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          lengthInputLayout.setError(e.getMessage());
          lengthInputLayout.requestFocus();
          showKeyboard(context, lengthInputLayout);
          showAnswer(null);
          return;
        }
        // Sphere volume V = πd³/6; it is computed in the base unit and then converted to the
        // answer spinner's unit.
        volume = (formulaHelper.getPi() * diameter * diameter * diameter) / 6;
        answer = UnitConverter.convertVolume(volume, 3, answerSpinner.getSelectedItemPosition());
        break;
      case 1: // Diameter from volume
        try {
          volume = UnitConverter.parseInput(context, volumeEditText);
          volume = UnitConverter.convertVolume(volume,
              volumeSpinner.getSelectedItemPosition(), 3);
        } catch (NumberFormatException | NullPointerException e) {
          volumeInputLayout.setError(e.getMessage());
          volumeInputLayout.requestFocus();
          showKeyboard(context, volumeInputLayout);
          showAnswer(null);
          return;
        }
        // Inverse of the volume formula, d = ∛(6V/π); for example, V ≈ 4.18879 gives ∛8 = 2.
        diameter = Math.cbrt((volume * 6) / formulaHelper.getPi());
        answer = UnitConverter.convertLength(diameter, 3, answerSpinner.getSelectedItemPosition());
        break;
      default:
        return;
    }
    showAnswer(answer);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the visible field has IME_ACTION_DONE set by refreshInputs, so only it triggers a
    // calculation from the keyboard.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      calculate();
      return true;
    }
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Changing any unit spinner recalculates at once when isAllButOneFilled accepts the two
    // inputs; otherwise the stale answer is replaced by a dash.
    if (isAllButOneFilled(new EditText[]{lengthEditText, volumeEditText})) calculate();
    else showAnswer(null);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    TextInputLayout textInputLayout;

    // Matches the edited field by comparing its Editable instance, since one watcher serves both
    // inputs.
    if (s.length() > 0) {
      // Text at or above getTieMaxLength shows a warning on that field; shorter non-empty text
      // clears both fields' errors.
      if (s.length() >= getTieMaxLength()) {
        if (s == volumeEditText.getEditableText()) {
          textInputLayout = volumeInputLayout;
        } else if (s == lengthEditText.getEditableText()) {
          textInputLayout = lengthInputLayout;
        } else return;
        textInputLayout.setError(getErrorMessage(2));
      } else clearErrors();
    } else {
      if (s == volumeEditText.getEditableText()) {
        textInputLayout = volumeInputLayout;
        textInputLayout.requestFocus();
      } else if (s == lengthEditText.getEditableText()) {
        textInputLayout = lengthInputLayout;
        textInputLayout.requestFocus();
      }
      clearErrors();
      if (!answerTextView.getText().toString().isEmpty() && !answerTextView.getText().equals("-")) {
        answer = 0.0;
        showAnswer(null);
      }
    }
  }

  /**
   * Sets up the screen for the current mode: the unknown's image, name and symbol, the answer unit
   * list, which input row shows and which field completes on DONE.
   */
  public final void refreshInputs() {
    Resources res = context.getResources();
    switch (mode) {
      case 0:
        equationButton.setImageResource(imageIds[0]);
        unknownTextView.setText(res.getString(nameIds[0]));
        symbol = res.getString(symbolIds[0]);
        unitsAdapter = createUnitAdapter(unitIds[0]);
        // Mode 0 shows only the diameter input, and its answer spinner lists volume units.
        volumeLayout.setVisibility(View.GONE);
        lengthLayout.setVisibility(View.VISIBLE);
        volumeEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        lengthEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lengthEditText.requestFocus();
        break;
      case 1:
        equationButton.setImageResource(imageIds[1]);
        unknownTextView.setText(res.getString(nameIds[1]));
        symbol = res.getString(symbolIds[1]);
        unitsAdapter = createUnitAdapter(unitIds[1]);
        volumeLayout.setVisibility(View.VISIBLE);
        lengthLayout.setVisibility(View.GONE);
        volumeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lengthEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        volumeEditText.requestFocus();
        break;
    }
    // If mode is neither 0 nor 1, unitsAdapter keeps its previous value.
    answerSpinner.setAdapter(unitsAdapter);
    ViewEffects.spin(equationButton, null);
  }

  /**
   * Passing null shows a dash and leaves the keyboard and app bar as they are.
   */
  public final void showAnswer(Double answer) {
    if (answer == null) {
      answerTextView.setText("-");
      return;
    }
    // Formats the result with the unknown's symbol and the unit text selected on the answer
    // spinner, then renders that string as HTML.
    String asw = saveFormulaResult(symbol, getSpinnerValue(answerSpinner), answer);
    answerTextView.setText(Html.fromHtml(asw));
    CalculatorFragment.hideKeyboard(context, lengthEditText);
    ((FormulaActivity) context).appBar.setExpanded(false);
    clearErrors();
  }
}
