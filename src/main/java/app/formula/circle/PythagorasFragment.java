/*
 * Runs a right-triangle calculator screen that solves for one unknown side: mode 0 finds the
 * hypotenuse from both legs, and modes 1 and 2 find one leg from the hypotenuse and the other leg.
 * calculate parses the two visible inputs, converts each from its spinner's unit to unit position
 * 3, computes, then converts the answer to the answer spinner's unit and hands it to showResult.
 * onIndexSelected stores the mode, then updateMode hides the unknown's field and swaps the answer
 * units, and reset clears everything. The lifecycle runs in order: onAttach stores the host,
 * onCreateView finds the views, onViewCreated wires adapters and listeners, and onActivityCreated
 * builds the calculator and applies the mode.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.SpinnerAdapter;
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solver.LegCalculator;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

/**
 * By the cases in calculate, value1 is the hypotenuse, value2 side a and value3 side b. All state
 * sits in public fields shared by every callback below.
 */
public class PythagorasFragment extends CalculatorFragment implements
		IndexCallback, OnClickListener, OnEditorActionListener,
		OnItemSelectedListener, TextWatcher {

	public ImageButton copyButton, equationButton;
	public TextView answerView, length1View, length2View, length3View,
			unknownLabel;
	public Button calcButton;
	public TextInputEditText input1, input2, input3;
	public TextInputLayout inputLayout1, inputLayout2, inputLayout3;
	public LinearLayout lengthLayout1, lengthLayout2, lengthLayout3;
	public Spinner spinner1, spinner2, spinner3, answerSpinner;
	public SpinnerAdapter unitsAdapter;
	public ItemsCallback listener;
	public Context context;
	public LegCalculator calculator;

	/**
	 * Boxed Doubles, so showResult can receive null. After conversion the three lengths are in
	 * unit position 3, while result is in the answer spinner's unit.
	 */
	public Double value1, value2, value3, result;
	/**
	 * Index into the four parallel arrays below; only 0, 1 and 2 match a case in calculate and
	 * updateMode.
	 */
	public int mode = 0;
	public String unitSymbol;

	/**
	 * Parallel arrays in the order hypotenuse, side a, side b, so index i describes field i + 1
	 * and mode i has field i + 1 as its unknown.
	 */
	public final int drawableIds[] = {
			R.drawable.img_f1d_calc_triangle_rectangle_pythagoras_c,
			R.drawable.img_f1d_calc_triangle_rectangle_pythagoras_a,
			R.drawable.img_f1d_calc_triangle_rectangle_pythagoras_b };
	public final int labelIds[] = { R.string.var_length_hypotenuse,
			R.string.var_length_side_a, R.string.var_length_side_b };
	public final int symbolIds[] = { R.string.var_length_symbol_c_small,
			R.string.var_length_symbol_a_small, R.string.var_length_symbol_b_small };
	public final int unitArrayIds[] = { R.array.units_length,
			R.array.units_length, R.array.units_length };

	/**
	 * Each case reads only the two known inputs. Any failure shows an error on one field and
	 * breaks out of the switch, so no later step runs and the answer reads "-".
	 */
	public final void calculate() {

		switch (mode) {
		case 0: //Hypotenuse

			// Legs input
			try {
				// parseInput can throw NumberFormatException or NullPointerException; both are
				// caught and their message becomes the field's error.
				value2 = UnitConverter.parseInput(context, input2);
				// Spinner positions are used as unit indices: this converts from the chosen unit
				// to position 3, the common unit every case computes in.
				value2 = UnitConverter.convertLength(value2, spinner2
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout2, e.getMessage());
				break;
			}

			try {
				value3 = UnitConverter.parseInput(context, input3);
				value3 = UnitConverter.convertLength(value3, spinner3
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout3, e.getMessage());
				break;
			}

			// Calculate the hypotenuse
			value1 = Math.sqrt(value3 * value3 + value2 * value2);

			// Show result
			result = UnitConverter.convertLength(value1,
					3,
					answerSpinner.getSelectedItemPosition());

			// Before the final conversion, legs of 3 and 4 give value1 = sqrt(9 + 16) = 5. This
			// case has no IllegalArgumentException handler, unlike modes 1 and 2.
			showResult(result);

			break;

		case 1: // Side a

			// Hypotenuse input
			try {
				value1 = UnitConverter.parseInput(context, input1);
				value1 = UnitConverter.convertLength(value1, spinner1
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout1, e.getMessage());
				break;
			}

			try {
				value3 = UnitConverter.parseInput(context, input3);
				value3 = UnitConverter.convertLength(value3, spinner3
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout3, e.getMessage());
				break;
			}

			// Calculate side a
			try {
				// Any IllegalArgumentException from the leg calculation or from converting its
				// result lands in the catch below and is reported on the hypotenuse field.
				value2 = calculator.getLegLength(value1, value3);

				// Show result
				result = UnitConverter.convertLength(value2,
						3,
						answerSpinner.getSelectedItemPosition());
			} catch (IllegalArgumentException e) {
				showInputError(context, inputLayout1, e.getMessage());
				break;
			}

			// Reached only after both inputs parsed and the leg was computed and converted.
			showResult(result);
			break;

		case 2: // Side b

			// Hypotenuse input
			try {
				value1 = UnitConverter.parseInput(context, input1);
				value1 = UnitConverter.convertLength(value1, spinner1
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout1, e.getMessage());
				break;
			}

			// Side a input
			try {
				value2 = UnitConverter.parseInput(context, input2);
				value2 = UnitConverter.convertLength(value2, spinner2
						.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showInputError(context, inputLayout2, e.getMessage());
				break;
			}

			// Calculate side b
			try {
				// Mode 2 passes side a as the known leg; the other arguments match mode 1.
				value3 = calculator.getLegLength(value1, value2);

				// Show result
				result = UnitConverter.convertLength(value3,
						3,
						answerSpinner.getSelectedItemPosition());
			} catch (IllegalArgumentException e) {
				// As in mode 1, the error is placed on the hypotenuse field, inputLayout1.
				showInputError(context, inputLayout1, e.getMessage());
				break;
			}

			showResult(result);
			break;
		}
	}

	/**
	 * Only the field for the unknown is hidden. The first visible input gets NEXT and the second
	 * gets DONE, which triggers calculate through onEditorAction. Focus goes to the first visible
	 * input. For a mode outside 0 to 2 no case runs, and the answer spinner gets whatever adapter
	 * was built last.
	 */
	public final void updateMode() {

		EditText focusView;

		// Resources
		Resources res = context.getResources();

		switch (mode) {

		case 0:

			equationButton.setImageResource(drawableIds[0]);
			unknownLabel.setText(res.getString(labelIds[0]));
			unitSymbol = res.getString(symbolIds[0]);
			unitsAdapter = createUnitAdapter(unitArrayIds[0]);
			lengthLayout1.setVisibility(View.GONE);
			lengthLayout2.setVisibility(View.VISIBLE);
			lengthLayout3.setVisibility(View.VISIBLE);
			input1.setImeOptions(EditorInfo.IME_ACTION_NONE);
			input2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
			focusView = input2;
			focusView.requestFocus();
			break;

		case 1:

			equationButton.setImageResource(drawableIds[1]);
			unknownLabel.setText(res.getString(labelIds[1]));
			unitSymbol = res.getString(symbolIds[1]);
			unitsAdapter = createUnitAdapter(unitArrayIds[1]);
			lengthLayout1.setVisibility(View.VISIBLE);
			lengthLayout2.setVisibility(View.GONE);
			lengthLayout3.setVisibility(View.VISIBLE);
			input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			input2.setImeOptions(EditorInfo.IME_ACTION_NONE);
			input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
			focusView = input1;
			focusView.requestFocus();
			break;

		case 2:

			equationButton.setImageResource(drawableIds[2]);
			unknownLabel.setText(res.getString(labelIds[2]));
			unitSymbol = res.getString(symbolIds[2]);
			unitsAdapter = createUnitAdapter(unitArrayIds[2]);
			lengthLayout1.setVisibility(View.VISIBLE);
			lengthLayout2.setVisibility(View.VISIBLE);
			lengthLayout3.setVisibility(View.GONE);
			input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			input2.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input3.setImeOptions(EditorInfo.IME_ACTION_NONE);
			focusView = input1;
			focusView.requestFocus();
			break;

		}

		// Placed after the switch so the answer spinner always receives the adapter chosen for the
		// current mode; reset's setSelection(3) relies on it being set.
		answerSpinner.setAdapter(unitsAdapter);

		/* Animate changes */
		ViewEffects.spin(equationButton, null);
	}

	/**
	 * A non-null value is formatted by saveFormulaResult with the unknown's symbol and the answer
	 * unit, rendered as HTML, and followed by hiding the keyboard, collapsing the host's app bar
	 * and clearing errors. The host must be a FormulaActivity for that cast.
	 */
	public final void showResult(Double result) {
		if (result != null) {
			final String answerString = saveFormulaResult(unitSymbol,
					getSpinnerValue(answerSpinner), result);
			answerView.setText(Html.fromHtml(answerString));
			hideKeyboard(context, input3);
			((FormulaActivity) context).appBar.setExpanded(false);
			clearErrors();
		} else {
			// "-" is the empty-answer marker that afterTextChanged checks before clearing the
			// answer again.
			answerView.setText("-");
		}
	}

	/**
	 * showResult(null) only resets the answer to "-"; it does not call clearErrors, so the message
	 * just set stays visible.
	 */
	public final void showInputError(Context context, TextInputLayout inputLayout,
			String message) {
		inputLayout.setError(message);
		inputLayout.requestFocus();
		showKeyboard(context, inputLayout);
		showResult(null);
	}

	/**
	 * Clears the text and disables the error state on all three layouts, whichever field caused
	 * the error.
	 */
	public final void clearErrors() {
		inputLayout1.setError(null);
		inputLayout2.setError(null);
		inputLayout3.setError(null);
		inputLayout1.setErrorEnabled(false);
		inputLayout2.setErrorEnabled(false);
		inputLayout3.setErrorEnabled(false);
	}

	// Reset input fields and result text
	public final void reset() {

		// The spinners return to position 3, the same unit index calculate converts through.
		// Setting each text to "" runs afterTextChanged with an empty field.
		value1 = 0.0;
		value2 = 0.0;
		value3 = 0.0;
		result = 0.0;

		spinner1.setSelection(3);
		spinner2.setSelection(3);
		spinner3.setSelection(3);
		answerSpinner.setSelection(3);
		input1.setText("");
		input2.setText("");
		input3.setText("");

		showResult(null);
		clearErrors();

		// Mode 0 hides field 1, so focus starts on input2; the other modes start on input1.
		EditText focusView = (mode == 0) ? input2 : input1;

		focusView.requestFocus();

	}

	/**
	 * The Bundle parameter shadows the context field, so this.context is used for the host.
	 * updateMode must run before reset so the answer spinner has its adapter before reset selects
	 * position 3.
	 */
	@Override
	public void onActivityCreated(Bundle context) {
		super.onActivityCreated(context);

		String s = getString(R.string.geometry_trigonometry_pythagoras);

		FormulaActivity fa = (FormulaActivity) this.context;
		fa.collapsingToolbar.setTitle(s);
		fa.headerImage.setImageResource(R.drawable.img_f1d_trigonometry_pythagoras);

		// The calculator must exist before calculate runs in modes 1 or 2.
		calculator = new LegCalculator(this.context);

		updateMode();

		reset();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof ItemsCallback) {
			listener = (ItemsCallback) context;
			this.context = context;
		} else {
			throw new RuntimeException(context.toString()
					+ " Must implements OnFormulaChoiceListener()!");
		}

	}

	@Override
	public void onCreate(Bundle context) {
		super.onCreate(context);

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(
				R.layout.fragment_f1d_trigonometry_pythagoras, container, false);

		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton = rootView.findViewById(R.id.imb_copy);
		unknownLabel = rootView.findViewById(R.id.txv_unknown);
		answerView = rootView.findViewById(R.id.txv_answer);
		length1View = rootView.findViewById(R.id.txv_length_1);
		length2View = rootView.findViewById(R.id.txv_length_2);
		length3View = rootView.findViewById(R.id.txv_length_3);
		lengthLayout1 = rootView.findViewById(R.id.lnl_length_1);
		lengthLayout2 = rootView.findViewById(R.id.lnl_length_2);
		lengthLayout3 = rootView.findViewById(R.id.lnl_length_3);
		input1 = rootView.findViewById(R.id.tie_length_1);
		input2 = rootView.findViewById(R.id.tie_length_2);
		input3 = rootView.findViewById(R.id.tie_length_3);
		inputLayout1 = rootView.findViewById(R.id.til_length_1);
		inputLayout2 = rootView.findViewById(R.id.til_length_2);
		inputLayout3 = rootView.findViewById(R.id.til_length_3);
		spinner1 = rootView.findViewById(R.id.spn_length_1);
		spinner2 = rootView.findViewById(R.id.spn_length_2);
		spinner3 = rootView.findViewById(R.id.spn_length_3);
		answerSpinner = rootView.findViewById(R.id.spn_answer);
		calcButton = rootView.findViewById(R.id.btn_calc);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_formula, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the erase action is handled; returning false for other items leaves them to other
		// handlers.
		if (id == R.id.action_erase) {
			this.reset();
			return true;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// All three fields are labeled whatever the mode; updateMode controls which ones are
		// visible.
		length1View.setText(getResources().getString(symbolIds[0]));
		length2View.setText(getResources().getString(symbolIds[1]));
		length3View.setText(getResources().getString(symbolIds[2]));

		inputLayout1.setHint(getResources().getString(labelIds[0]));
		inputLayout2.setHint(getResources().getString(labelIds[1]));
		inputLayout3.setHint(getResources().getString(labelIds[2]));

		spinner1.setAdapter(createUnitAdapter(unitArrayIds[0]));
		spinner2.setAdapter(createUnitAdapter(unitArrayIds[1]));
		spinner3.setAdapter(createUnitAdapter(unitArrayIds[2]));

		// Set listeners
		equationButton.setOnClickListener(this);
		// The fragment is the single listener for clicks, editor actions, text changes and spinner
		// selections, so the handlers below tell sources apart by view id or by comparing
		// Editables.
		copyButton.setOnClickListener(this);
		input1.setOnEditorActionListener(this);
		input2.setOnEditorActionListener(this);
		input3.setOnEditorActionListener(this);
		input1.addTextChangedListener(this);
		input2.addTextChangedListener(this);
		input3.addTextChangedListener(this);
		spinner1.setOnItemSelectedListener(this);
		spinner2.setOnItemSelectedListener(this);
		spinner3.setOnItemSelectedListener(this);
		answerSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);
	}

	/**
	 * Sets the mode first, then updateMode, then reset, so the new answer units exist before reset
	 * selects position 3 and moves focus.
	 */
	@Override
	public void onIndexSelected(int index) {

		// Save mode
		mode = index;

		// Update mode
		updateMode();

		// Reset fields
		reset();
	}

	/**
	 * Each button's action is deferred to the end of its press animation. The equation button
	 * sends the listener one Tag per mode, the copy button copies the current result, and the calc
	 * button runs calculate.
	 */
	@Override
	public void onClick(View view) {

		// Both stay null for an unmatched id, which skips the animation and the action.
		AnimatorListenerAdapter animatorListenerAdapter = null;
		View animatedView = null;

		switch (view.getId()) {

		case R.id.imb_equation:

			animatedView = equationButton;

			animatorListenerAdapter = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					super.onAnimationEnd(anim);

					Resources resources = context.getResources();
					ArrayList<Tag> tags = new ArrayList<>();
					// Loops over all three modes; tag i pairs drawableIds[i] with labelIds[i], so
					// tag i corresponds to mode i.
					for (int i = 0; i < drawableIds.length; i++) {
						tags.add(new Tag(drawableIds[i],
								resources.getString(labelIds[i])));
					}

					listener.onItemsChanged(tags);
				}
			};

			break;

		case R.id.imb_copy:

			animatedView = copyButton;

			animatorListenerAdapter = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					super.onAnimationEnd(anim);

					copyResultIfValid(context, answerView, result);

				}
			};

			break;

		case R.id.btn_calc:

			animatedView = calcButton;

			animatorListenerAdapter = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					super.onAnimationEnd(anim);

					calculate();

				}
			};

			break;
		}

		/* Animate click */
		if (animatedView != null)
			ViewEffects.press(animatedView, animatorListenerAdapter);
	}

	/**
	 * Only DONE recalculates, and updateMode gives DONE to the last visible field. Returning false
	 * for NEXT leaves focus movement to the system.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			calculate();
			return true;
		}
		return false;
	}

	/**
	 * Fires for any of the four spinners. When isAllButOneFilled accepts the three inputs, a unit
	 * change recalculates right away; otherwise the answer resets to "-".
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (isAllButOneFilled(new EditText[] { input2, input3, input1 })) {
			calculate();
		} else {
			showResult(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// Not implemented
	}

	/**
	 * The changed field is identified by comparing the Editable's identity with each input's.
	 * Emptying a field clears all errors and drops a shown answer; reaching getTieMaxLength sets
	 * error 2 on that field; any other length clears all errors, including errors on other fields.
	 */
	@Override
	public void afterTextChanged(Editable editable) {

		if (editable.length() <= 0) {

			if(editable == input1.getEditableText()) {
				inputLayout1.requestFocus();
			} else if(editable == input2.getEditableText()) {
				inputLayout2.requestFocus();
			} else if(editable == input3.getEditableText()) {
				inputLayout3.requestFocus();
			}

			clearErrors();

			// A result is dropped only when the answer view holds something other than empty text
			// or the "-" marker.
			if (!answerView.getText().toString().isEmpty()
					&& !answerView.getText().equals("-")) {
				result = 0.0;
				showResult(null);
			}

		} else if (editable.length() >= getTieMaxLength()) {

			TextInputLayout inputLayout = null;

			if(editable == input1.getEditableText()) {
				inputLayout = inputLayout1;
			} else if(editable == input2.getEditableText()) {
				inputLayout = inputLayout2;
			} else if(editable == input3.getEditableText()) {
				inputLayout = inputLayout3;
			} else {
				// Returns when the Editable matches no input, since inputLayout would still be
				// null.
				return;
			}

			inputLayout.setError(getErrorMessage(2));

		} else {
			clearErrors();
		}
	}

	/**
	 * Empty because TextWatcher requires it; all checks happen in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {
		// Not Implemented
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before,
			int count) {
		// Not Implemented
	}
}
