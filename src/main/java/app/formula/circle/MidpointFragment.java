/*
 * Calculates the midpoint of a 2D segment from four coordinate fields, each with its own length
 * unit, and shows the result in a chosen answer unit. The lifecycle callbacks set things up in
 * order: onAttach stores the host, onCreateView binds the views, onViewCreated sets labels,
 * adapters and listeners, and onActivityCreated configures the views for the current mode and
 * resets them. The inputs are converted to the unit at spinner position 3, averaged, and then
 * converted to the answer unit. Calculation is triggered by the calc button, the Done key on the
 * last field, or a unit change when all four fields are filled.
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
import app.geometry.solver.ExtraCalculatorH;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class MidpointFragment extends CalculatorFragment implements IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher
{
  /**
   * Set in onAttach to the host activity, which is cast to FormulaActivity for the toolbar, header
   * and app bar, so that host must also be a FormulaActivity.
   */
  public Context hostContext;
  /**
   * The same host object as hostContext, used to send the list of formula variants when the
   * equation button is tapped.
   */
  public ItemsCallback formulaListener;

  /**
   * Index into imageResIds, titleResIds and unitsResIds; each array has one entry, so only mode 0
   * does anything in calculate and configureViews.
   */
  public int mode = 0;
  public final int[] imageResIds = new int[] {
      R.drawable.img_f1d_calc_ag_midpoint_2d_xm_ym };
  public final int[] titleResIds = new int[] {
      R.string.geometry_ag_midpoint_2d };
  public final int[] unitsResIds = new int[] {
      R.array.units_length };

  // Helper Calculator
  public ExtraCalculatorH calculator;

  // UI
  public ImageButton equationButton;
  public ImageButton copyButton;
  public TextView unknownTextView;
  public TextView lengthLabel1;
  public TextView lengthLabel2;
  public TextView lengthLabel3;
  public TextView lengthLabel4;
  public LinearLayout lengthLayout1;
  public LinearLayout lengthLayout2;
  public LinearLayout lengthLayout3;
  public LinearLayout lengthLayout4;
  public TextInputLayout lengthInputLayout1;
  public TextInputLayout lengthInputLayout2;
  public TextInputLayout lengthInputLayout3;
  public TextInputLayout lengthInputLayout4;
  public TextInputEditText lengthInput1;
  public TextInputEditText lengthInput2;
  public TextInputEditText lengthInput3;
  public TextInputEditText lengthInput4;
  public Spinner lengthUnitSpinner1;
  public Spinner lengthUnitSpinner2;
  public Spinner lengthUnitSpinner3;
  public Spinner lengthUnitSpinner4;
  public TextView answerTextView;

  public Spinner answerUnitSpinner;
  public Button calcButton;

  public SpinnerAdapter unitsAdapter;

  // Values
  public Double pointX1;
  public Double pointY1;
  public Double pointX2;
  public Double pointY2;
  
  // Answer
  public Double[] midpointCoords;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // Runs after onCreateView and onViewCreated, so every bound view exists before configureViews
    // and reset touch them.
    super.onActivityCreated(savedInstanceState);

    // Get strings resources according to current locale
    String toolbarTitle = getResources().getString(R.string.geometry_ag_midpoint_2d);

    // Configure parent activity
    FormulaActivity activity = (FormulaActivity) hostContext;
    activity.collapsingToolbar.setTitle(toolbarTitle);
    ((FormulaActivity) hostContext).headerImage.setImageResource(R.drawable.img_f1d_ag_midpoint_2d);

    // Initialize Calculators
    calculator = new ExtraCalculatorH(hostContext);

    // Layout initialization
    configureViews();
    reset();
  }

  /**
   * Stops at the first field that fails to parse, shows the error on that field and returns;
   * fields parsed before it keep their new values. For example, with x1 = 2, y1 = -1, x2 = 6 and
   * y2 = 3 in one unit, the midpoint is ((2+6)/2, (-1+3)/2) = (4, 1) before it is converted to the
   * answer unit.
   */
  public final void calculate()
  {
    if (mode == 0) {
      // Get user inputs
      try {
        // Each value is parsed and then converted from its own spinner's unit to position 3, so
        // points entered in mixed units are averaged in one common unit.
        pointX1 = UnitConverter.parseInput(hostContext, lengthInput1);
        pointX1 = UnitConverter.convertLength(pointX1, lengthUnitSpinner1.getSelectedItemPosition(), 3);
      }
      catch (NumberFormatException | NullPointerException nfe) {
        showError(hostContext, lengthInputLayout1, nfe.getMessage());
        return;
      }

      try {
        pointY1 = UnitConverter.parseInput(hostContext, lengthInput2);
        pointY1 = UnitConverter.convertLength(pointY1, lengthUnitSpinner2.getSelectedItemPosition(), 3);
      }
      catch (NumberFormatException | NullPointerException nfe) {
        showError(hostContext, lengthInputLayout2, nfe.getMessage());
        return;
      }

      try {
        pointX2 = UnitConverter.parseInput(hostContext, lengthInput3);
        pointX2 = UnitConverter.convertLength(pointX2, lengthUnitSpinner3.getSelectedItemPosition(), 3);
      }
      catch (NumberFormatException | NullPointerException nfe) {
        showError(hostContext, lengthInputLayout3, nfe.getMessage());
        return;
      }

      try {
        pointY2 = UnitConverter.parseInput(hostContext, lengthInput4);
        pointY2 = UnitConverter.convertLength(pointY2, lengthUnitSpinner4.getSelectedItemPosition(), 3);
      }
      catch (NumberFormatException | NullPointerException nfe) {
        showError(hostContext, lengthInputLayout4, nfe.getMessage());
        return;
      }

      // Midpoint of the segment between both points
      midpointCoords = new Double[] { (pointX1 + pointX2) / 2.0, (pointY1 + pointY2) / 2.0 };
      // Both coordinates are converted back from position 3 to the unit chosen in the answer
      // spinner.
      double midpointX = UnitConverter.convertLength(midpointCoords[0], 3,
          answerUnitSpinner.getSelectedItemPosition());
      double midpointY = UnitConverter.convertLength(midpointCoords[1], 3,
          answerUnitSpinner.getSelectedItemPosition());

      // The converted pair replaces midpointCoords, so the stored answer follows the displayed
      // unit.
      showResult(midpointCoords = new Double[] { midpointX, midpointY });
    }
  }

  public final void configureViews()
  {
    // Needs the views bound in onCreateView and hostContext set in onAttach, so it must not run
    // before both.
    Resources res = hostContext.getResources();

    if (mode == 0) {
      // Image of the equation
      equationButton.setImageResource(imageResIds[0]);

      unknownTextView.setText(res.getString(titleResIds[0]));

      // The adapter built here is kept in unitsAdapter and handed to the answer spinner below; the
      // four input spinners got their own adapters in onViewCreated.
      unitsAdapter = createUnitAdapter(unitsResIds[0]);

      // Update views visibility
      lengthLayout1.setVisibility(View.VISIBLE);
      lengthLayout2.setVisibility(View.VISIBLE);
      lengthLayout3.setVisibility(View.VISIBLE);
      lengthLayout4.setVisibility(View.VISIBLE);

      lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      // Only the last field gets Done, which onEditorAction turns into a calculation; the others
      // use Next to move focus along.
      lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);

      lengthInput1.requestFocus();
    }

    // Apply view configuration
    answerUnitSpinner.setAdapter(unitsAdapter);
    
    // Apply animation to equation button
    ViewEffects.spin(equationButton, null);
  }

  /**
   * Puts every value back to zero, every unit spinner back to position 3, and every field back to
   * empty.
   */
  public final void reset()
  {
    // Reset global vars
    pointX1 = pointY1 = pointX2 = pointY2 = 0.0;
    midpointCoords = new Double[] { 0.0, 0.0 };

    // Reset views
    lengthUnitSpinner1.setSelection(3);
    lengthUnitSpinner2.setSelection(3);
    lengthUnitSpinner3.setSelection(3);
    lengthUnitSpinner4.setSelection(3);
    answerUnitSpinner.setSelection(3);

    // Reset inputs
    lengthInput1.setText("");
    lengthInput2.setText("");
    lengthInput3.setText("");
    lengthInput4.setText("");

    showResult(null);
    clearErrors();
    lengthInput1.requestFocus();
  }

  /**
   * A null argument shows the "-" placeholder. Otherwise both coordinates are formatted with the
   * answer unit, joined with an HTML line break, and rendered as two lines.
   */
  public final void showResult(Double[] midpointCoords)
  {
    if (midpointCoords != null) {
      double x = midpointCoords[0];
      double y = midpointCoords[1];
      String xStr = getResources().getString(R.string.var_point_symbol_xm_small);
      String yStr = getResources().getString(R.string.var_point_symbol_ym_small);
      String xResult = saveFormulaResult(xStr, getSpinnerValue(answerUnitSpinner), x);
      String yResult = saveFormulaResult(yStr, getSpinnerValue(answerUnitSpinner), y);
      String result = xResult + "<br />" + yResult;
      answerTextView.setText(Html.fromHtml(result));

      // Hide soft keyboard, show result and clear errors
      CalculatorFragment.hideKeyboard(hostContext, lengthInput4);
      FormulaActivity activity = (FormulaActivity) hostContext;
      activity.appBar.setExpanded(false);
      clearErrors();
    }
    else {
      answerTextView.setText("-");
    }
  }

  /**
   * Marks the field, focuses it and opens the keyboard for correction; the answer is reset to "-"
   * so a stale result never sits next to an error.
   */
  public final void showError(Context context, TextInputLayout tilView, String message)
  {
    tilView.setError(message);
    tilView.requestFocus();
    CalculatorFragment.showKeyboard(context, tilView);
    showResult(null);
  }

  public final void clearErrors()
  {
    // All four fields are cleared together, not only the one that changed, so a fix on one field
    // also removes the errors on the others.
    lengthInputLayout1.setError(null);
    lengthInputLayout2.setError(null);
    lengthInputLayout3.setError(null);
    lengthInputLayout4.setError(null);

    // Turning error display off after clearing the text also drops the space the layout keeps for
    // an error line.
    lengthInputLayout1.setErrorEnabled(false);
    lengthInputLayout2.setErrorEnabled(false);
    lengthInputLayout3.setErrorEnabled(false);
    lengthInputLayout4.setErrorEnabled(false);
  }

  /* IndexCallback */
  @Override
  public void onIndexSelected(int index)
  {
    // A new mode changes which views and units apply, so the views are configured first and then
    // every input and result is cleared.
    mode = index;

    configureViews();
    reset();
  }

  /* Override Methods */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    // Fails fast if the host cannot receive item callbacks, since the equation button later
    // depends on that callback.
    if (!(context instanceof ItemsCallback)) {
      throw new RuntimeException(context + 
          " Must implements OnFormulaChoiceListener()!");
    }

    formulaListener = (ItemsCallback) context;
    hostContext = context;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the erase action does not appear.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_f1d_ag_midpoint_2d, container, false);

    equationButton = rootView.findViewById(R.id.imb_equation);
    copyButton = rootView.findViewById(R.id.imb_copy);
    unknownTextView = rootView.findViewById(R.id.txv_unknown);
    answerTextView = rootView.findViewById(R.id.txv_answer);

    lengthLabel1 = rootView.findViewById(R.id.txv_length_signed_1);
    lengthLabel2 = rootView.findViewById(R.id.txv_length_signed_2);
    lengthLabel3 = rootView.findViewById(R.id.txv_length_signed_3);
    lengthLabel4 = rootView.findViewById(R.id.txv_length_signed_4);

    lengthLayout1 = rootView.findViewById(R.id.lnl_length_signed_1);
    lengthLayout2 = rootView.findViewById(R.id.lnl_length_signed_2);
    lengthLayout3 = rootView.findViewById(R.id.lnl_length_signed_3);
    lengthLayout4 = rootView.findViewById(R.id.lnl_length_signed_4);

    lengthInputLayout1 = rootView.findViewById(R.id.til_length_signed_1);
    lengthInputLayout2 = rootView.findViewById(R.id.til_length_signed_2);
    lengthInputLayout3 = rootView.findViewById(R.id.til_length_signed_3);
    lengthInputLayout4 = rootView.findViewById(R.id.til_length_signed_4);

    lengthInput1 = rootView.findViewById(R.id.tie_length_signed_1);
    lengthInput2 = rootView.findViewById(R.id.tie_length_signed_2);
    lengthInput3 = rootView.findViewById(R.id.tie_length_signed_3);
    lengthInput4 = rootView.findViewById(R.id.tie_length_signed_4);

    lengthUnitSpinner1 = rootView.findViewById(R.id.spn_length_signed_1);
    lengthUnitSpinner2 = rootView.findViewById(R.id.spn_length_signed_2);
    lengthUnitSpinner3 = rootView.findViewById(R.id.spn_length_signed_3);
    lengthUnitSpinner4 = rootView.findViewById(R.id.spn_length_signed_4);
    answerUnitSpinner = rootView.findViewById(R.id.spn_answer);
    calcButton = rootView.findViewById(R.id.btn_calc);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // Labels and hints are rendered with Html.fromHtml, so the string resources may hold markup
    // such as subscripts.
    lengthLabel1.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
    lengthLabel2.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
    lengthLabel3.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
    lengthLabel4.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));

    lengthInputLayout1.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
    lengthInputLayout2.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
    lengthInputLayout3.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
    lengthInputLayout4.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));

    // Each input spinner gets its own adapter instance from the same length-unit array.
    lengthUnitSpinner1.setAdapter(createUnitAdapter(R.array.units_length));
    lengthUnitSpinner2.setAdapter(createUnitAdapter(R.array.units_length));
    lengthUnitSpinner3.setAdapter(createUnitAdapter(R.array.units_length));
    lengthUnitSpinner4.setAdapter(createUnitAdapter(R.array.units_length));

    /* Listeners */
    equationButton.setOnClickListener(this);
    copyButton.setOnClickListener(this);
    // Tapping copy goes through onClick, while a long press is handled by copyListener.
    copyButton.setOnLongClickListener(copyListener);
    lengthInput1.setOnEditorActionListener(this);
    lengthInput2.setOnEditorActionListener(this);
    lengthInput3.setOnEditorActionListener(this);
    lengthInput4.setOnEditorActionListener(this);
    // One watcher serves all four fields; afterTextChanged tells them apart by comparing the
    // Editable instances.
    lengthInput1.addTextChangedListener(this);
    lengthInput3.addTextChangedListener(this);
    lengthInput2.addTextChangedListener(this);
    lengthInput4.addTextChangedListener(this);

    // The answer spinner shares this listener, so changing either an input unit or the output unit
    // recalculates.
    lengthUnitSpinner1.setOnItemSelectedListener(this);
    lengthUnitSpinner2.setOnItemSelectedListener(this);
    lengthUnitSpinner3.setOnItemSelectedListener(this);
    lengthUnitSpinner4.setOnItemSelectedListener(this);
    answerUnitSpinner.setOnItemSelectedListener(this);

    calcButton.setOnClickListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_formula, menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId()) {
      // Erase clears everything through reset and consumes the event; any other item returns false
      // so other handlers can take it.
      case R.id.action_erase:
        reset();
        return true;
    }
    return false;
  }

  @Override
  public void onClick(final View view)
  {
    // Each action runs in onAnimationEnd after ViewEffects.press, so the press animation finishes
    // before the work starts.
    int id = view.getId();
    AnimatorListenerAdapter adapter = null;
    View outView = null;

    switch (id) {
      case R.id.btn_calc:
        outView = calcButton;
        adapter = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            super.onAnimationEnd(animation);
            calculate();
          }
        };
        break;

      case R.id.imb_copy:
        outView = copyButton;
        adapter = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            super.onAnimationEnd(animation);
            // Copies the value on display; before any calculation midpointCoords holds the zeros
            // set by reset, so it is never null here.
            copyResultIfValid(hostContext, answerTextView, midpointCoords[0]);
          }
        };
        break;

      case R.id.imb_equation:
        outView = equationButton;
        adapter = new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            super.onAnimationEnd(animation);

            // Callback to hosting activity
            ArrayList<Tag> items = new ArrayList<>();
            Resources res = hostContext.getResources();

            for (int i = 0; i < imageResIds.length; i++) {
              items.add(new Tag(imageResIds[i], res.getString(titleResIds[i])));
            }

            formulaListener.onItemsChanged(items);
          }
        };
        break;
    }

    // A view with an unknown id leaves both variables null, so nothing is animated or run.
    if (outView != null && adapter != null) {
      ViewEffects.press(outView, adapter);
    }
  }

  /* OnEditorActionListener */
  @Override
  public boolean onEditorAction(TextView textView, int id, KeyEvent event)
  {
    // Returning false for Next lets the system move focus to the next field as it would by
    // default.
    if (id == EditorInfo.IME_ACTION_DONE) {
      calculate();

      return true;
    }
    return false;
  }

  /* AdapterView Listeners */
  @Override
  public void onNothingSelected(AdapterView<?> adapterView)
  {
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
  {
    // A unit change recalculates only when all four inputs are filled; otherwise
    // the answer is cleared to "-".
    EditText[] inputs = new EditText[] { lengthInput1, lengthInput2, lengthInput3, lengthInput4 };

    if (areAllFilled(inputs)) {
      calculate();
    }
    else {
      showResult(null);
    }
  }

  /* TextWatcher Listeners */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // Stays null when the text is empty and does not belong to any of the four fields; in that
    // case only the later steps run.
    TextInputLayout inputLayout = null;
    
    if (s.length() > 0) {
      // At or over the maximum length, the matching field gets the error for code 2 while its text
      // is kept.
      if (s.length() >= getTieMaxLength()) {
        if (s == lengthInput1.getEditableText()) {
          inputLayout = lengthInputLayout1;
        }
        else if (s == lengthInput2.getEditableText()) {
          inputLayout = lengthInputLayout2;
        }
        else if (s == lengthInput3.getEditableText()) {
          inputLayout = lengthInputLayout3;
        }
        else if (s == lengthInput4.getEditableText()) {
          inputLayout = lengthInputLayout4;
        }
        else {
          // An Editable that belongs to none of the four fields is ignored.
          return;
        }

        inputLayout.setError(getErrorMessage(2));
      }
      else {
        // Text below the limit clears the errors on every field, not only this one.
        clearErrors();
      }
    }
    else {
      // An emptied field takes focus so the user can type into it again.
      if (s == lengthInput1.getEditableText()) {
        inputLayout = lengthInputLayout1;
        inputLayout.requestFocus();
      }
      else if (s == lengthInput2.getEditableText()) {
        inputLayout = lengthInputLayout2;
        inputLayout.requestFocus();
      }
      else if (s == lengthInput3.getEditableText()) {
        inputLayout = lengthInputLayout3;
        inputLayout.requestFocus();
      }
      else if (s == lengthInput4.getEditableText()) {
        inputLayout = lengthInputLayout4;
        inputLayout.requestFocus();
      }
      
      clearErrors();
      
      // Only when the answer shows a result is it reset to "-" and the stored midpoint zeroed, so
      // a cleared input never sits beside an answer from old values.
      if (!answerTextView.getText().toString().isEmpty() && !answerTextView.getText().equals("-")) {
        midpointCoords = new Double[] { 0.0, 0.0 };
        showResult(null);
      }
    }
  }
}
