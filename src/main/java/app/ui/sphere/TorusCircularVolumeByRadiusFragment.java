/*
 * Solves the circular torus volume relation V = 2π²·R·r² for whichever of volume, larger radius R
 * or smaller radius r is unknown, using the other two values the user enters. The mode field picks
 * the unknown. configureMode shows the two matching input rows and the answer units. calculate
 * parses both inputs, converts them to the unit at spinner position 3, applies the formula and
 * converts the result to the answer spinner's unit for showResult. The callbacks depend on each
 * other in order: onAttach stores the context, onCreateView finds the views, onViewCreated wires
 * adapters and listeners, and onActivityCreated builds the calculator and resets the form.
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

import app.adapter.SpinnerAdapter;
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solid.PanelFormulaHolder;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class TorusCircularVolumeByRadiusFragment extends CalculatorFragment
    implements
    IndexCallback,
    View.OnClickListener, TextView.OnEditorActionListener,
    AdapterView.OnItemSelectedListener,
    TextWatcher {
	
	/**
	 * Supplies getPi and localized error strings to calculate; it is created in onActivityCreated,
	 * so calculate must not run before then.
	 */
	public PanelFormulaHolder calculator;
	
	/**
	 * Set in onAttach; other methods cast it to FormulaActivity, so the host must be both an
	 * ItemsCallback and a FormulaActivity.
	 */
	public Context fragmentContext;
	public ItemsCallback formulaChoiceListener;
	
	public SpinnerAdapter unitAdapter;
	
	public ImageButton equationButton;
	public ImageButton copyButton;
	
	public TextView unknownTextView;
	public TextView answerTextView;
	public TextView volumeTextView;
	public TextView length1TextView;
	public TextView length2TextView;
	
	public LinearLayout volumeLayout;
	public LinearLayout length1Layout;
	public LinearLayout length2Layout;
	
	public TextInputEditText volumeInput;
	public TextInputEditText length1Input;
	public TextInputEditText length2Input;
	
	public TextInputLayout volumeInputLayout;
	public TextInputLayout length1InputLayout;
	public TextInputLayout length2InputLayout;
	
	public Spinner volumeSpinner;
	public Spinner length1Spinner;
	public Spinner length2Spinner;
	public Spinner answerSpinner;
	
	public Button calcButton;
	
	/**
	 * Selects the unknown: 0 is volume, 1 is the larger radius, 2 is the smaller radius. It also
	 * indexes the four resource arrays below, so their order must stay aligned with these cases.
	 */
	public int mode = 0;
	
	/**
	 * After calculate, these three hold values in the position-3 base unit, while answer holds the
	 * result in the answer spinner's unit, which is the value the copy button uses.
	 */
	public Double volume;
	public Double length1;
	public Double length2;
	public Double answer;
	public String unknownSymbol;
	
	public final int[] imageResIds = {
	    R.drawable.img_f3d_calc_torus_circular_volume_by_radius_v,
	    R.drawable.img_f3d_calc_torus_circular_volume_by_radius_rb,
	    R.drawable.img_f3d_calc_torus_circular_volume_by_radius_rs
	};
	
	public final int[] labelResIds = {
	    R.string.var_volume,
	    R.string.var_length_radius_bigger,
	    R.string.var_length_radius_smaller
	};
	
	public final int[] symbolResIds = {
	    R.string.var_volume_symbol_v_big,
	    R.string.var_length_symbol_r_big,
	    R.string.var_length_symbol_r_small
	};
	
	/**
	 * The two radii share the length unit array, so the spinners for both radii list the same
	 * units and position 3 names the same base unit.
	 */
	public final int[] unitArrayResIds = {
	    R.array.units_volume,
	    R.array.units_length,
	    R.array.units_length
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String title = getResources().getString(R.string.geometry_torus_circular);
		((FormulaActivity) fragmentContext).collapsingToolbar.setTitle(title);
		((FormulaActivity) fragmentContext).headerImage.setImageResource(
		    R.drawable.img_f3d_torus_circular_volume_by_radius_v
		);
		
		// configureMode must come before reset, because reset selects position 3 on answerSpinner,
		// whose adapter configureMode installs.
		calculator = new PanelFormulaHolder(fragmentContext);
		
		configureMode();
		reset();
	}
	
	/**
	 * Each case parses its two visible inputs and stops at the first one that fails, showing the
	 * error on that field's layout. It then computes the unknown in base units, stores it in
	 * answer converted to the chosen unit and displays it.
	 */
	public final void calculate() {
		Double result;
		
		switch (mode) {
			// Fórmula para volume (V)
			case 0:
				try {
					length1 = UnitConverter.parseInput(fragmentContext, length1Input);
					length1 = UnitConverter.convertLength(
					    length1, length1Spinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, length1InputLayout, e.getMessage());
					return;
				}
				
				try {
					length2 = UnitConverter.parseInput(fragmentContext, length2Input);
					length2 = UnitConverter.convertLength(
					    length2, length2Spinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, length2InputLayout, e.getMessage());
					return;
				}
				
				try {
					double radiusBigger = length1;
					double radiusSmaller = length2;
					// A larger radius smaller than the tube radius is rejected before computing
					// and reported on the larger-radius field.
					if (radiusBigger < radiusSmaller) {
						throw new IllegalArgumentException(calculator.getString(R.string.error_r_smaller));
					}
					// V = 2π²·R·r²
					double twoPi = calculator.getPi() * 2.0;
					// This is π·2π·R·r². For example, if getPi returns π, then R = 3 and r = 1 in
					// base units give 6π², about 59.22.
					volume = calculator.getPi() * twoPi * radiusBigger * radiusSmaller * radiusSmaller;
					result = answer = UnitConverter.convertVolume(
					    volume, 3,
					    answerSpinner.getSelectedItemPosition()
					);
				} catch (IllegalArgumentException ex) {
					showInputError(fragmentContext, length1InputLayout, ex.getMessage());
					return;
				}
				showResult(result);
				break;
			// Fórmula para raio do maior círculo (R_B)
			case 1:
				try {
					volume = UnitConverter.parseInput(fragmentContext, volumeInput);
					volume = UnitConverter.convertVolume(
					    volume, volumeSpinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, volumeInputLayout, e.getMessage());
					return;
				}
				
				try {
					length2 = UnitConverter.parseInput(fragmentContext, length2Input);
					length2 = UnitConverter.convertLength(
					    length2, length2Spinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, length2InputLayout, e.getMessage());
					return;
				}
				
				try {
					double volumeValue = volume;
					double radiusSmaller = length2;
					// Floating-point division by zero yields infinity rather than throwing, so
					// this explicit check is what turns r = 0 into a division error.
					if (radiusSmaller == 0.0) {
						throw new ArithmeticException(calculator.getString(R.string.error_div_0));
					}
					// R = V / (2π²·r²)
					double twoPi = calculator.getPi() * 2.0;
					// V divided by 2π²·r². For example, V ≈ 59.22 and r = 1 give R = 59.22 / 19.74
					// = 3.
					length1 = volumeValue / (calculator.getPi() * twoPi * radiusSmaller * radiusSmaller);
					result = answer = UnitConverter.convertLength(
					    length1, 3,
					    answerSpinner.getSelectedItemPosition()
					);
				} catch (ArithmeticException ex) {
					showInputError(fragmentContext, length2InputLayout, ex.getMessage());
					return;
				}
				showResult(result);
				break;
			// Fórmula para raio smaller (R_S)
			case 2:
				try {
					volume = UnitConverter.parseInput(fragmentContext, volumeInput);
					volume = UnitConverter.convertVolume(
					    volume, volumeSpinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, volumeInputLayout, e.getMessage());
					return;
				}
				
				try {
					length1 = UnitConverter.parseInput(fragmentContext, length1Input);
					length1 = UnitConverter.convertLength(
					    length1, length1Spinner.getSelectedItemPosition(), 3
					);
				} catch (NumberFormatException | NullPointerException e) {
					showInputError(fragmentContext, length1InputLayout, e.getMessage());
					return;
				}
				
				try {
					double volumeValue = volume;
					double radiusBigger = length1;
					// Like mode 1, a zero larger radius would give an infinite quotient, so it is
					// rejected here and the error is shown on the larger-radius field.
					if (radiusBigger == 0.0) {
						throw new ArithmeticException(calculator.getString(R.string.error_div_0));
					}
					// r = √(V / (2π²·R))
					double twoPi = calculator.getPi() * 2.0;
					// The square root of V / (2π²·R). For example, V ≈ 59.22 and R = 3 give
					// √(59.22 / 59.22) = 1.
					length2 = Math.sqrt(volumeValue / (calculator.getPi() * twoPi * radiusBigger));
					result = answer = UnitConverter.convertLength(
					    length2, 3,
					    answerSpinner.getSelectedItemPosition()
					);
				} catch (ArithmeticException ex) {
					showInputError(fragmentContext, length1InputLayout, ex.getMessage());
					return;
				}
				showResult(result);
				break;
		}
	}
	
	/**
	 * Every case follows the same recipe. It shows the equation image and label for the unknown
	 * and remembers its symbol for showResult. It builds the answer unit list from the unknown's
	 * unit array and hides the row of the unknown. It sets the IME actions so the first visible
	 * input offers Next and the last offers Done, which onEditorAction turns into a calculation.
	 * The hidden input gets None.
	 */
	public final void configureMode() {
		Resources resources = fragmentContext.getResources();
		
		switch (mode) {
			// Fórmula para volume (V)
			case 0:
				equationButton.setImageResource(imageResIds[0]);
				unknownTextView.setText(resources.getString(labelResIds[0]));
				unknownSymbol = resources.getString(symbolResIds[0]);
				unitAdapter = createUnitAdapter(unitArrayResIds[0]);
				
				volumeLayout.setVisibility(View.GONE);
				length1Layout.setVisibility(View.VISIBLE);
				length2Layout.setVisibility(View.VISIBLE);
				
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				
				length1Input.requestFocus();
				break;
			// Fórmula para raio do maior círculo (R_B)
			case 1:
				equationButton.setImageResource(imageResIds[1]);
				unknownTextView.setText(resources.getString(labelResIds[1]));
				unknownSymbol = resources.getString(symbolResIds[1]);
				unitAdapter = createUnitAdapter(unitArrayResIds[1]);
				
				volumeLayout.setVisibility(View.VISIBLE);
				length1Layout.setVisibility(View.GONE);
				length2Layout.setVisibility(View.VISIBLE);
				
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				
				volumeInput.requestFocus();
				break;
			// Fórmula para raio smaller (R_S)
			case 2:
				equationButton.setImageResource(imageResIds[2]);
				unknownTextView.setText(resources.getString(labelResIds[2]));
				unknownSymbol = resources.getString(symbolResIds[2]);
				unitAdapter = createUnitAdapter(unitArrayResIds[2]);
				
				volumeLayout.setVisibility(View.VISIBLE);
				length1Layout.setVisibility(View.VISIBLE);
				length2Layout.setVisibility(View.GONE);
				
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
				
				volumeInput.requestFocus();
				break;
		}
		
		// The answer spinner gets a fresh adapter on every mode change, because the unknown
		// switches between volume and length units.
		answerSpinner.setAdapter(unitAdapter);
		
		ViewEffects.spin(equationButton, null);
	}
	
	/**
	 * A null value means there is no valid answer and shows "-". afterTextChanged compares against
	 * that same text, so the two must stay in sync.
	 */
	public final void showResult(Double resultValue) {
		if (resultValue != null) {
			// saveFormulaResult combines the unknown's symbol, the selected answer unit label and
			// the number into the HTML text that is shown.
			String copyable = saveFormulaResult(
			    unknownSymbol, getSpinnerValue(answerSpinner),
			    resultValue.doubleValue()
			);
			
			answerTextView.setText(Html.fromHtml(copyable));
			hideKeyboard(fragmentContext, length2Input);
			((FormulaActivity) fragmentContext).appBar.setExpanded(false);
			clearErrors();
		} else {
			answerTextView.setText("-");
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The host must implement ItemsCallback, because the equation button sends its formula
		// choices there. Any other host fails fast here instead of failing later at the first
		// click.
		if (context instanceof ItemsCallback) {
			formulaChoiceListener = (ItemsCallback) context;
			fragmentContext = context;
		} else {
			throw new RuntimeException(
			    context.toString() + " Must implements OnFormulaChoiceListener()!"
			);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this call the fragment's menu, including the erase action handled in
		// onOptionsItemSelected, would not be added.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_formula, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Only looks up views here. Adapters and listeners are attached in onViewCreated, once
		// every reference is set.
		View view = inflater.inflate(
		    R.layout.fragment_f3d_torus_circular_volume_by_radius, container, false
		);
		
		equationButton = view.findViewById(R.id.imb_equation);
		copyButton = view.findViewById(R.id.imb_copy);
		
		unknownTextView = view.findViewById(R.id.txv_unknown);
		answerTextView = view.findViewById(R.id.txv_answer);
		
		volumeTextView = view.findViewById(R.id.txv_volume_1);
		length1TextView = view.findViewById(R.id.txv_length_1);
		length2TextView = view.findViewById(R.id.txv_length_2);
		
		volumeLayout = view.findViewById(R.id.lnl_volume_1);
		length1Layout = view.findViewById(R.id.lnl_length_1);
		length2Layout = view.findViewById(R.id.lnl_length_2);
		
		volumeInput = view.findViewById(R.id.tie_volume_1);
		length1Input = view.findViewById(R.id.tie_length_1);
		length2Input = view.findViewById(R.id.tie_length_2);
		
		volumeInputLayout = view.findViewById(R.id.til_volume_1);
		length1InputLayout = view.findViewById(R.id.til_length_1);
		length2InputLayout = view.findViewById(R.id.til_length_2);
		
		volumeSpinner = view.findViewById(R.id.spn_volume_1);
		length1Spinner = view.findViewById(R.id.spn_length_1);
		length2Spinner = view.findViewById(R.id.spn_length_2);
		answerSpinner = view.findViewById(R.id.spn_answer);
		
		calcButton = view.findViewById(R.id.btn_calc);
		
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the erase action is consumed. Any other item returns false so the host can handle
		// it.
		if (menuItem.getItemId() == R.id.action_erase) {
			reset();
			return true;
		}
		return false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The three labels, hints and unit spinners are fixed per field, while configureMode only
		// changes which rows are visible.
		ViewUtils.setText(getResources(), symbolResIds[0], volumeTextView);
		ViewUtils.setText(getResources(), symbolResIds[1], length1TextView);
		ViewUtils.setText(getResources(), symbolResIds[2], length2TextView);
		
		ViewUtils.setHint(getResources(), labelResIds[0], volumeInputLayout);
		ViewUtils.setHint(getResources(), labelResIds[1], length1InputLayout);
		ViewUtils.setHint(getResources(), labelResIds[2], length2InputLayout);
		
		volumeSpinner.setAdapter(createUnitAdapter(unitArrayResIds[0]));
		length1Spinner.setAdapter(createUnitAdapter(unitArrayResIds[1]));
		length2Spinner.setAdapter(createUnitAdapter(unitArrayResIds[2]));
		
		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		
		volumeInput.setOnEditorActionListener(this);
		length1Input.setOnEditorActionListener(this);
		length2Input.setOnEditorActionListener(this);
		
		// One watcher serves all three fields, and afterTextChanged tells them apart by comparing
		// the Editable instances.
		volumeInput.addTextChangedListener(this);
		length1Input.addTextChangedListener(this);
		length2Input.addTextChangedListener(this);
		
		volumeSpinner.setOnItemSelectedListener(this);
		length1Spinner.setOnItemSelectedListener(this);
		length2Spinner.setOnItemSelectedListener(this);
		// answerSpinner shares the selection listener, so changing the answer unit recalculates
		// when the inputs allow it.
		answerSpinner.setOnItemSelectedListener(this);
		
		calcButton.setOnClickListener(this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() <= 0) {
			if (s == volumeInput.getEditableText())
				volumeInputLayout.requestFocus();
			else if (s == length1Input.getEditableText())
				length1InputLayout.requestFocus();
			else if (s == length2Input.getEditableText())
				length2InputLayout.requestFocus();
			
			clearErrors();
			
			if (!ViewUtils.isEmpty(answerTextView)) {
				if (!answerTextView.getText().equals("-")) {
					answer = 0.0;
					showResult(null);
				}
			}
		} else if (s.length() >= getTieMaxLength()) {
			if (s == volumeInput.getEditableText())
				volumeInputLayout.setError(getErrorMessage(2));
			else if (s == length1Input.getEditableText())
				length1InputLayout.setError(getErrorMessage(2));
			else if (s == length2Input.getEditableText())
				length2InputLayout.setError(getErrorMessage(2));
		} else clearErrors();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onIndexSelected(int index) {
		mode = index;
		
		configureMode();
		reset();
	}
	
	@Override
	public void onClick(View v) {
		// Each button first plays the press animation, and its action runs only in onAnimationEnd.
		// Views this switch does not list return early without animating.
		int viewId = v.getId();
		
		View animationItem;
		AnimatorListenerAdapter animationListener;
		
		switch (viewId) {
			case R.id.btn_calc:
				animationItem = calcButton;
				animationListener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						
						calculate();
					}
				};
				break;
			case R.id.imb_copy:
				animationItem = copyButton;
				animationListener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						
						// Passes answer, which holds the result in the chosen unit, and
						// answerTextView, which may read "-" after a reset.
						copyResultIfValid(fragmentContext, answerTextView, answer);
					}
				};
				break;
			case R.id.imb_equation:
				animationItem = equationButton;
				animationListener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						
						Resources resources = fragmentContext.getResources();
						// Builds one tag per mode, in the order of the resource arrays, so a tag's
						// position in the list matches the mode number used by calculate and
						// configureMode.
						ArrayList<Tag> tags = new ArrayList<>();
						for (int i = 0; i < imageResIds.length; i++) {
							tags.add(new Tag(imageResIds[i], resources.getString(labelResIds[i])));
						}
						formulaChoiceListener.onItemsChanged(tags);
					}
				};
				break;
			default: return;
		}
		
		ViewEffects.press(animationItem, animationListener);
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// Only Done triggers a calculation. configureMode gives Done to the last visible input of
		// the current mode.
		if (i == EditorInfo.IME_ACTION_DONE) {
			calculate();
			return true;
		} else return false;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A unit change recalculates at once when isAllButOneFilled accepts the three inputs.
		// Otherwise it clears the shown answer, so a result is never left under a unit it was not
		// computed in.
		if (isAllButOneFilled(new EditText[] { length1Input, length2Input, volumeInput })) calculate();
		else showResult(null);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	public final void reset() {
		// Zeroes the stored values and returns every spinner to position 3, the base-unit position
		// calculate converts through.
		volume = length1 = length2 = answer = 0.0;
		
		volumeSpinner.setSelection(3);
		length1Spinner.setSelection(3);
		length2Spinner.setSelection(3);
		answerSpinner.setSelection(3);
		
		volumeInput.setText("");
		length1Input.setText("");
		length2Input.setText("");
		
		showResult(null);
		clearErrors();
		
		// Focus goes to the first visible input: the larger radius when volume is the unknown,
		// otherwise the volume field.
		if (mode == 0) length1Input.requestFocus();
		else volumeInput.requestFocus();
	}
	
	/**
	 * Clears the error text and also disables the error area on all three layouts, including the
	 * hidden one.
	 */
	public final void clearErrors() {
		volumeInputLayout.setError(null);
		length1InputLayout.setError(null);
		length2InputLayout.setError(null);
		
		volumeInputLayout.setErrorEnabled(false);
		length1InputLayout.setErrorEnabled(false);
		length2InputLayout.setErrorEnabled(false);
	}
	
	/**
	 * Marks one field, focuses it and opens the keyboard for correction. It also clears the shown
	 * answer so a stale result is not left next to the error.
	 */
	public final void showInputError(Context context, TextInputLayout inputLayout, String error) {
		inputLayout.setError(error);
		inputLayout.requestFocus();
		
		showKeyboard(context, inputLayout);
		
		showResult(null);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
