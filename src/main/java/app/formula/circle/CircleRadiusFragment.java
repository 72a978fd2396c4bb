/*
 * An Android calculator screen that solves C = 2πr for a circle: mode 0 computes the circumference
 * from a radius, and mode 1 computes the radius from a circumference. onAttach stores the host,
 * onCreateView binds the views, onViewCreated fills labels and spinners and registers listeners,
 * and onActivityCreated builds the calculator and then runs updateLayout and reset. The Done key,
 * the calculate button and spinner changes all lead to calculate. It parses the visible input,
 * converts it to unit position 3, applies the formula, converts the result to the answer spinner's
 * unit and hands it to showResult. The host sends mode changes back through onIndexSelected.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorL;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Throughout, the "length1" fields hold the circumference and the "length2" fields hold the
 * radius, whatever the mode.
 */
public class CircleRadiusFragment extends CalculatorFragment
		implements
		IndexCallback,
		View.OnClickListener,
		TextView.OnEditorActionListener,
		AdapterView.OnItemSelectedListener,
		TextWatcher {
	
	/**
	 * Rebuilt by updateLayout for the current mode and set only on answerSpinner.
	 */
	public SpinnerAdapter unitAdapter;
	/**
	 * The host activity, cast in onAttach; it receives the list of modes when the equation button
	 * is pressed.
	 */
	public ItemsCallback listener;
	public Context hostContext;
	/**
	 * Symbol of the current unknown, passed to saveFormulaResult to label the answer.
	 */
	public String variableSymbol;
	/**
	 * Created in onActivityCreated; only getPi is used here.
	 */
	public ExtraCalculatorL calculator;
	
	/**
	 * 0 means solve for the circumference, 1 means solve for the radius; it indexes the four
	 * arrays below.
	 */
	public int mode = 0;
	
	// Images, labels and symbols for each mode
	public final int[] imageIds = {
			R.drawable.img_f1d_calc_circle_perimeter_by_radius_c,
			R.drawable.img_f1d_calc_circle_perimeter_by_radius_r};
	/**
	 * Index 0 describes the circumference and index 1 the radius; onViewCreated also relies on
	 * this order to label length1 and length2.
	 */
	public final int[] labelIds = {
			R.string.var_length_circumference,
			R.string.var_length_radius};
	public final int[] symbolIds = {
			R.string.var_length_symbol_c_big,
			R.string.var_length_symbol_r_small};
			
	// Measure units for each mode
	public final int[] unitIds = {
			R.array.units_length,
			R.array.units_length};
	
	public Spinner
			length1Spinner,
			length2Spinner,
			answerSpinner;
	public TextView
			length1TextView,
			length2TextView,
			answerTextView,
			unknownTextView;
	public LinearLayout
			length1Layout,
			length2Layout;
	public TextInputLayout
			length1InputLayout,
			length2InputLayout;
	public TextInputEditText
			length1Input,
			length2Input;
	public Button calcButton;
	public ImageButton
			equationButton,
			copyButton;
	
	/**
	 * Boxed values reset to 0 by reset. length1Value and length2Value are held in unit position 3,
	 * and answerValue is in the answer spinner's unit.
	 */
	public Double
			length1Value,
			length2Value,
			answerValue;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Assumes the host is a FormulaActivity, because its toolbar, header image and app bar are
		// used directly.
		super.onActivityCreated(savedInstanceState);
		
		// Initializing
		((FormulaActivity) hostContext).collapsingToolbar.setTitle(
				getResources().getString(R.string.geometry_circle));
		((FormulaActivity) hostContext).headerImage.setImageResource(
				R.drawable.img_f1d_circle_perimeter_by_radius_c);
		// Must exist before calculate runs, so it is created before updateLayout and reset.
		calculator = new ExtraCalculatorL(hostContext);
		
		updateLayout();
		// Runs after updateLayout so that answerSpinner.setSelection(3) applies to the adapter for
		// the new mode.
		reset();
	}
	
	/**
	 * Example: in mode 0, a radius of 5 in unit position 3 gives 2π·5 ≈ 31.416, converted to the
	 * answer unit. Mode 1 reverses this: 31.416 / (2π) ≈ 5.
	 */
	public final void calculate() {
		switch (mode) {
			// CALCULATING CIRCUMFERENCE
			case 0:
				try {
					// Gathering data
					length2Value = UnitConverter.parseInput(hostContext, length2Input);
					// Normalises the typed value from the selected unit to position 3, the common
					// unit used by the formula.
					length2Value = UnitConverter.convertLength(length2Value, length2Spinner.getSelectedItemPosition(), 3);
				} catch (NumberFormatException | NullPointerException ex) {
					length2InputLayout.setError(ex.getMessage());
					length2InputLayout.requestFocus();
					showKeyboard(hostContext, length2InputLayout);
					showResult(null);
					break;
				}
				
				// Calculating
				length1Value = calculator.getPi() * 2.0 * length2Value;
				// Converts back from position 3 to the unit chosen for the answer.
				answerValue = UnitConverter.convertLength(length1Value, 3, answerSpinner.getSelectedItemPosition());
				
				showResult(answerValue);
				break;
			
			// CALCULATING RADIUS
			case 1:
				try {
					// Gathering data
					length1Value = UnitConverter.parseInput(hostContext, length1Input);
					length1Value = UnitConverter.convertLength(length1Value, length1Spinner.getSelectedItemPosition(), 3);
				} catch (NumberFormatException | NullPointerException ex) {
					length1InputLayout.setError(ex.getMessage());
					length1InputLayout.requestFocus();
					showKeyboard(hostContext, length1InputLayout);
					showResult(null);
					break;
				}
				
				// Calculating
				length2Value = length1Value / (calculator.getPi() * 2.0);
				answerValue = UnitConverter.convertLength(length2Value, 3, answerSpinner.getSelectedItemPosition());
				
				showResult(answerValue);
				break;
		}
	}
	
	/**
	 * Shows only the input for the known value and gives it IME_ACTION_DONE, so its keyboard's
	 * Done key reaches calculate through onEditorAction.
	 */
	public final void updateLayout() {
		Resources resources = hostContext.getResources();
		
		switch (mode) {
			// CALCULATING CIRCUMFERENCE
			case 0:
				equationButton.setImageResource(imageIds[0]);
				unknownTextView.setText(resources.getString(labelIds[0]));
				variableSymbol = resources.getString(symbolIds[0]);
				unitAdapter = createUnitAdapter(unitIds[0]);
				length1Layout.setVisibility(View.GONE);
				length2Layout.setVisibility(View.VISIBLE);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				length2Input.requestFocus();
				break;
			
			// CALCULATING RADIUS
			case 1:
				equationButton.setImageResource(imageIds[1]);
				unknownTextView.setText(resources.getString(labelIds[1]));
				variableSymbol = resources.getString(symbolIds[1]);
				unitAdapter = createUnitAdapter(unitIds[1]);
				length1Layout.setVisibility(View.VISIBLE);
				length2Layout.setVisibility(View.GONE);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length1Input.requestFocus();
				break;
		}
		
		// The answer spinner gets a fresh adapter, and its selection is set again by reset.
		answerSpinner.setAdapter(unitAdapter);
		ViewEffects.spin(equationButton, null);
	}
	
	/**
	 * A null result shows "-", the marker that afterTextChanged checks to tell an empty answer.
	 */
	public final void showResult(Double result) {
		if (result != null) {
			String answer = saveFormulaResult(variableSymbol, getSpinnerValue(answerSpinner), result.doubleValue());
			answerTextView.setText(Html.fromHtml(answer));
			
			// Slide up AppBar after result shown
			hideKeyboard(hostContext, length2Input);
			((FormulaActivity) hostContext).appBar.setExpanded(false);
			
			// A successful result clears any error left on either input.
			clearErrors();
		} else {
			answerTextView.setText("-");
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Throws for any host that does not implement ItemsCallback, so listener and hostContext
		// are never left null after attach.
		if (context instanceof ItemsCallback) {
			listener = (ItemsCallback) context;
			hostContext = context;
		} else {
			throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_formula, menu);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_f1d_circle_perimeter_by_radius, container, false);
		
		// Initializing variables
		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton = rootView.findViewById(R.id.imb_copy);
		unknownTextView = rootView.findViewById(R.id.txv_unknown);
		answerTextView = rootView.findViewById(R.id.txv_answer);
		length1TextView = rootView.findViewById(R.id.txv_length_1);
		length2TextView = rootView.findViewById(R.id.txv_length_2);
		length1Layout = rootView.findViewById(R.id.lnl_length_1);
		length2Layout = rootView.findViewById(R.id.lnl_length_2);
		length1Input = rootView.findViewById(R.id.tie_length_1);
		length2Input = rootView.findViewById(R.id.tie_length_2);
		length1InputLayout = rootView.findViewById(R.id.til_length_1);
		length2InputLayout = rootView.findViewById(R.id.til_length_2);
		length1Spinner = rootView.findViewById(R.id.spn_length_1);
		length2Spinner = rootView.findViewById(R.id.spn_length_2);
		answerSpinner = rootView.findViewById(R.id.spn_answer);
		calcButton = rootView.findViewById(R.id.btn_calc);
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The erase action clears everything; other items return false so other handlers can
			// process them.
			case R.id.action_erase:
				reset();
				return true;
		}
		
		return false;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Setting variables content
		length1TextView.setText(getResources().getString(symbolIds[0]));
		length2TextView.setText(getResources().getString(symbolIds[1]));
		length1InputLayout.setHint(getResources().getString(labelIds[0]));
		length2InputLayout.setHint(getResources().getString(labelIds[1]));
		
		// Setting spinner contents
		length1Spinner.setAdapter(createUnitAdapter(unitIds[0]));
		length2Spinner.setAdapter(createUnitAdapter(unitIds[1]));
		
		// Setting click and text listeners
		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		// Both editors are wired, but only the one updateLayout gave IME_ACTION_DONE triggers a
		// calculation.
		length1Input.setOnEditorActionListener(this);
		length2Input.setOnEditorActionListener(this);
		length1Input.addTextChangedListener(this);
		length2Input.addTextChangedListener(this);
		// Changing any unit recalculates or clears the answer through onItemSelected.
		length1Spinner.setOnItemSelectedListener(this);
		length2Spinner.setOnItemSelectedListener(this);
		answerSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Below getTieMaxLength characters, errors are cleared. At or beyond it, the field that
		// owns this Editable, matched by identity, shows error message 2.
		if (s.length() > 0) {
			if (s.length() < getTieMaxLength())
				clearErrors();
			else {
				if (s == length1Input.getEditableText())
					length1InputLayout.setError(getErrorMessage(2));
				else if (s == length2Input.getEditableText())
					length2InputLayout.setError(getErrorMessage(2));
			}
		} else {
			// Emptying a field refocuses it and clears a displayed numeric answer, zeroing
			// answerValue so copy has nothing stale.
			if (s == length1Input.getEditableText())
				length1InputLayout.requestFocus();
			else if (s == length2Input.getEditableText())
				length2InputLayout.requestFocus();
			
			clearErrors();
			
			if (!answerTextView.getText().toString().isEmpty() && !answerTextView.getText().equals("-")) {
				answerValue = 0d;
				showResult(null);
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}
	
	/**
	 * Switching mode rebuilds the layout and then wipes the inputs typed for the previous mode.
	 */
	@Override
	public void onIndexSelected(int index) {
		mode = index;
		
		updateLayout();
		reset();
	}
	
	/**
	 * Each button's action runs only when its press animation ends. Unknown ids return before any
	 * animation starts.
	 */
	@Override
	public void onClick(View view) {
		AnimatorListenerAdapter listener;
		View view2animate;
		
		switch (view.getId()) {
			case R.id.imb_equation:
				view2animate = equationButton;
				listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						// Builds one Tag per mode, pairing its image with its label, for the host
						// to present.
						ArrayList<Tag> data = new ArrayList<>();
						for (int i = 0; i < imageIds.length; i++)
							data.add(new Tag(imageIds[i], hostContext.getResources().getString(labelIds[i])));
						
						CircleRadiusFragment.this.listener.onItemsChanged(data);
					}
				};
				break;
			
			case R.id.imb_copy:
				view2animate = copyButton;
				listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						// Copies using answerValue, which showResult leaves unchanged and
						// afterTextChanged or reset set to 0.
						copyResultIfValid(hostContext, answerTextView, answerValue);
					}
				};
				break;
			
			case R.id.btn_calc:
				view2animate = calcButton;
				listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						calculate();
					}
				};
				break;
			
			default:
				return;
		}
		
		ViewEffects.press(view2animate, listener);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is consumed; returning false for other actions keeps the editor's default
		// handling.
		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				calculate();
				return true;
		}
		
		return false;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Recalculates when isAllButOneFilled accepts the two inputs, otherwise shows "-". This
		// also runs when reset changes the spinner selections.
		if (isAllButOneFilled(new EditText[]{length2Input, length1Input}))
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
	 * Every spinner goes to position 3, the same base position calculate converts through.
	 * Clearing the text also runs afterTextChanged's empty branch.
	 */
	public final void reset() {
		length1Value =
		length2Value =
				answerValue = 0d;
		length1Spinner.setSelection(3);
		length2Spinner.setSelection(3);
		answerSpinner.setSelection(3);
		length1Input.setText("");
		length2Input.setText("");
		showResult(null);
		clearErrors();
		
		// length2Input requires focus in mode 0
		// length1Input requires focus in mode 1
		if (mode == 0)
			length2Input.requestFocus();
		else
			length1Input.requestFocus();
	}
	
	/**
	 * Clears both fields whatever the mode. Disabling the error also removes the space the error
	 * text took.
	 */
	public final void clearErrors() {
		length1InputLayout.setError(null);
		length2InputLayout.setError(null);
		length1InputLayout.setErrorEnabled(false);
		length2InputLayout.setErrorEnabled(false);
	}
}
