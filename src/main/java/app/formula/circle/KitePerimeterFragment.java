/*
 * Runs a kite perimeter calculator with three modes: find the perimeter P from sides a and b, find
 * a from P and b, or find b from P and a. The field mode picks which of the three input rows is
 * hidden and which formula calculate applies. Every value is parsed, converted to the unit at
 * spinner position 3, combined, then converted to the unit picked in the answer spinner. Lifecycle
 * callbacks bind views, then wire listeners, then build the layout for the current mode. Picking a
 * new index through onIndexSelected rebuilds the layout and clears all inputs.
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
import app.geometry.solver.ExtraCalculatorP;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Acts as its own listener for clicks, keyboard actions, spinner choices and text edits, so each
 * handler must first work out which view fired.
 */
public class KitePerimeterFragment extends CalculatorFragment
		implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
               AdapterView.OnItemSelectedListener, TextWatcher
{

	/**
	 * Receives the list of formula variants when the equation button is pressed. It is set in
	 * onAttach, and attaching fails if the host does not provide it.
	 */
	public ItemsCallback listener;
	public Context context;
	public ExtraCalculatorP calculator;
	public String unitSymbol;
	public SpinnerAdapter unitsAdapter;

	/**
	 * Selects the unknown: 0 solves for perimeter, 1 for side a, 2 for side b. It also indexes
	 * drawableIds, labelIds, symbolIds and unitIds.
	 */
	public int mode = 0;
	/**
	 * These hold the last parsed or computed lengths, already converted to the unit at spinner
	 * position 3.
	 */
	public Double perimeter;
	public Double sideA;
	public Double sideB;
	/**
	 * Holds the last answer in the answer spinner's unit. The copy action reads it, so it is reset
	 * to 0.0 whenever the answer is cleared.
	 */
	public Double result;

	public ImageButton equationButton;
	public ImageButton copyButton;
	public TextView unknownLabel;
	public TextView answerText;

	public LinearLayout length1Layout;
	public LinearLayout length2Layout;
	public LinearLayout length3Layout;
	public TextView length1Text;
	public TextView length2Text;
	public TextView length3Text;
	public TextInputLayout inputLayout1;
	public TextInputLayout inputLayout2;
	public TextInputLayout inputLayout3;
	public TextInputEditText input1;
	public TextInputEditText input2;
	public TextInputEditText input3;
	public Spinner unitSpinner1;
	public Spinner unitSpinner2;
	public Spinner unitSpinner3;
	public Spinner answerSpinner;

	public Button calcButton;

	/**
	 * Slot 0 belongs to P (input1 and row 1), slot 1 to a (input2), and slot 2 to b (input3). The
	 * same slot order is used by labelIds, symbolIds and unitIds, and it matches the mode numbers.
	 */
	public final int[] drawableIds = new int[] {
			R.drawable.img_f1d_calc_kite_perimeter_by_side_p,
			R.drawable.img_f1d_calc_kite_perimeter_by_side_a,
			R.drawable.img_f1d_calc_kite_perimeter_by_side_b
	};
	public final int[] labelIds = new int[] {R.string.var_length_perimeter,
			R.string.var_length_side_a,
			R.string.var_length_side_b
	};
	public final int[] symbolIds = new int[] {R.string.var_length_symbol_p_big,
			R.string.var_length_symbol_a_small,
			R.string.var_length_symbol_b_small
	};
	public final int[] unitIds = new int[] {R.array.units_length,
			R.array.units_length,
			R.array.units_length
	};

	// Fragment lifecycle

	@Override
	public void onAttach(Context context)
	{
		// The field context is set only when the host implements ItemsCallback; otherwise
		// attaching throws and nothing is stored.
		super.onAttach(context);
		if (context instanceof ItemsCallback)
		{
			listener = (ItemsCallback) context;
			this.context = context;
		}
		else
			throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
					" Must implements OnFormulaChoiceListener()!"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the erase action from menu_formula would never appear or reach
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This only binds views. Labels and listeners are set in onViewCreated, and the layout for
		// the current mode is built in onActivityCreated, after both have run.
		final View rootView = inflater.inflate(
				R.layout.fragment_f1d_kite_perimeter_by_side, container, false);

		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton = rootView.findViewById(R.id.imb_copy);
		unknownLabel = rootView.findViewById(R.id.txv_unknown);
		answerText = rootView.findViewById(R.id.txv_answer);

		length1Text = rootView.findViewById(R.id.txv_length_1);
		length2Text = rootView.findViewById(R.id.txv_length_2);
		length3Text = rootView.findViewById(R.id.txv_length_3);

		length1Layout = rootView.findViewById(R.id.lnl_length_1);
		length2Layout = rootView.findViewById(R.id.lnl_length_2);
		length3Layout = rootView.findViewById(R.id.lnl_length_3);

		input1 = rootView.findViewById(R.id.tie_length_1);
		input2 = rootView.findViewById(R.id.tie_length_2);
		input3 = rootView.findViewById(R.id.tie_length_3);
		inputLayout1 = rootView.findViewById(R.id.til_length_1);
		inputLayout2 = rootView.findViewById(R.id.til_length_2);
		inputLayout3 = rootView.findViewById(R.id.til_length_3);

		unitSpinner1 = rootView.findViewById(R.id.spn_length_1);
		unitSpinner2 = rootView.findViewById(R.id.spn_length_2);
		unitSpinner3 = rootView.findViewById(R.id.spn_length_3);
		answerSpinner = rootView.findViewById(R.id.spn_answer);
		calcButton = rootView.findViewById(R.id.btn_calc);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The calculator must exist before updateFormulaLayout and resetFields run, since
		// calculate reads its error strings. Both calls need the views bound in onCreateView.
		super.onActivityCreated(savedInstanceState);

		final String title = getString(R.string.geometry_kite);
		final FormulaActivity formulaActivity = ((FormulaActivity) context);
		formulaActivity.collapsingToolbar.setTitle(title);
		((FormulaActivity) context).headerImage
				.setImageResource(R.drawable.img_f1d_kite_perimeter_by_side_p);

		calculator = new ExtraCalculatorP(context);
		updateFormulaLayout();
		resetFields();
	}

	// Menus

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_formula, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The erase action returns the fragment to its initial state: empty inputs, every spinner
		// at position 3, and the answer shown as "-".
		if (item.getItemId() == R.id.action_erase)
		{
			resetFields();
			return true;
		}
		return false;
	}

	// Input UI

	@Override
	public void onViewCreated(View view, Bundle savedInstancesState)
	{
		// All three rows get their symbol, hint and unit list here, even the row that
		// updateFormulaLayout later hides.
		ViewUtils.setText(getResources(), symbolIds[0], length1Text);
		ViewUtils.setText(getResources(), symbolIds[1], length2Text);
		ViewUtils.setText(getResources(), symbolIds[2], length3Text);

		ViewUtils.setHint(getResources(), labelIds[0], inputLayout1);
		ViewUtils.setHint(getResources(), labelIds[1], inputLayout2);
		ViewUtils.setHint(getResources(), labelIds[2], inputLayout3);

		unitSpinner1.setAdapter(createUnitAdapter(unitIds[0]));
		unitSpinner2.setAdapter(createUnitAdapter(unitIds[1]));
		unitSpinner3.setAdapter(createUnitAdapter(unitIds[2]));

		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);

		input1.setOnEditorActionListener(this);
		input2.setOnEditorActionListener(this);
		input3.setOnEditorActionListener(this);
		input1.addTextChangedListener(this);
		input2.addTextChangedListener(this);
		input3.addTextChangedListener(this);
		unitSpinner1.setOnItemSelectedListener(this);
		unitSpinner2.setOnItemSelectedListener(this);
		unitSpinner3.setOnItemSelectedListener(this);
		answerSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		AnimatorListenerAdapter c;
		View v;

		// Each action runs in onAnimationEnd of the listener passed to ViewEffects.press, so it happens only
		// when that animator ends, not on the click itself.
		switch (view.getId())
		{
			case R.id.imb_equation:
				v = equationButton;
				c = new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						super.onAnimationEnd(animation);
						final Resources resources = context.getResources();
						final ArrayList<Tag> items = new ArrayList<>();
						for (int i = 0; i < drawableIds.length; i++)
							items.add(new Tag(drawableIds[i], resources.getString(labelIds[i])));
						// The list order matches the mode numbers, so the index returned through
						// onIndexSelected can be used directly as the mode.
						listener.onItemsChanged(items);
					}
				};
				break;
			case R.id.imb_copy:
				v = copyButton;
				c = new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						super.onAnimationEnd(animation);
						// It copies the value held in result, not the formatted text in
						// answerText.
						copyResultIfValid(context, answerText, result);
					}
				};
				break;
			case R.id.btn_calc:
				v = calcButton;
				c = new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						super.onAnimationEnd(animation);
						calculate();
					}
				};
				break;
			default:
				return;
		}
		ViewEffects.press(v, c);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// An empty field, a field at or past the length limit, and any other length each lead to a
		// different branch.
		final int maxLength = getTieMaxLength();
		final int charCount = editable.length();

		if (charCount <= 0)
		{
			// Clearing a field moves focus to its layout and removes every error. If an answer was
			// shown, result is reset to 0.0 so the copy action cannot reuse the old value.
			if (editable == input1.getEditableText())
				inputLayout1.requestFocus();
			else if (editable == input2.getEditableText())
				inputLayout2.requestFocus();
			else if (editable == input3.getEditableText())
				inputLayout3.requestFocus();
			clearErrors();
			if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-"))
			{
				result = 0.0;
				showResult(null);
			}
		}
		else if (charCount >= maxLength)
		{
			final TextInputLayout layout;
			if (editable == input1.getEditableText())
				layout = inputLayout1;
			else if (editable == input2.getEditableText())
				layout = inputLayout2;
			else if (editable == input3.getEditableText())
				layout = inputLayout3;
			else
				return;
			// Only the field that reached the limit shows the error. Removing a character goes
			// back through the final else, which clears errors on all three layouts.
			layout.setError(getErrorMessage(2));
		}
		else clearErrors();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// The last visible input is given IME_ACTION_DONE by updateFormulaLayout, so pressing Done
		// there starts the calculation.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			calculate();
			return true;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// A change of unit, whether on an input or the answer, recalculates at once when the
		// helper reports the inputs filled. Otherwise the answer goes back to "-".
		if (isAllButOneFilled(new EditText[] {input2, input3, input1}))
			calculate();
		else showResult(null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	// Calculation

	public final void calculate()
	{
		// Each branch parses and converts its two inputs in order and stops at the first failure,
		// marking that field's layout. Values of mode outside 0 to 2 do nothing.
		switch (mode)
		{
			case 0:
				try
				{
					sideA = UnitConverter.parseInput(context, input2);
					sideA = UnitConverter.convertLength(sideA, unitSpinner2.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout2, e.getMessage());
					return;
				}
				try
				{
					sideB = UnitConverter.parseInput(context, input3);
					sideB = UnitConverter.convertLength(sideB, unitSpinner3.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout3, e.getMessage());
					return;
				}
				// P = 2(a + b)
				perimeter = (sideA + sideB) * 2.0;
				result = UnitConverter.convertLength(perimeter, 3, answerSpinner.getSelectedItemPosition());
				showResult(result);
				break;
			case 1:
				try
				{
					perimeter = UnitConverter.parseInput(context, input1);
					perimeter = UnitConverter.convertLength(perimeter, unitSpinner1.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout1, e.getMessage());
					return;
				}
				try
				{
					sideB = UnitConverter.parseInput(context, input3);
					sideB = UnitConverter.convertLength(sideB, unitSpinner3.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout3, e.getMessage());
					return;
				}
				try
				{
					// a = P/2 - b
					final double side = perimeter / 2.0 - sideB;
					// Example: P = 10 and b = 7 give a = 5 − 7 = −2, which is rejected. P = 10 and
					// b = 3 give a = 2. The error is marked on the perimeter field.
					if (side < 0.0)
						throw new IllegalArgumentException(calculator.getString(R.string.error_kite_b_bigger));
					sideA = side;
					result = UnitConverter.convertLength(sideA, 3, answerSpinner.getSelectedItemPosition());
				}
				catch (IllegalArgumentException e)
				{
					showInputError(context, inputLayout1, e.getMessage());
					return;
				}
				showResult(result);
				break;
			case 2:
				try
				{
					perimeter = UnitConverter.parseInput(context, input1);
					perimeter = UnitConverter.convertLength(perimeter, unitSpinner1.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout1, e.getMessage());
					return;
				}
				try
				{
					sideA = UnitConverter.parseInput(context, input2);
					sideA = UnitConverter.convertLength(sideA, unitSpinner2.getSelectedItemPosition(), 3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, inputLayout2, e.getMessage());
					return;
				}
				try
				{
					// b = P/2 - a
					final double side = perimeter / 2.0 - sideA;
					// This mirrors mode 1: P = 10 and a = 6 give b = −1, which is rejected and
					// marked on the perimeter field.
					if (side < 0.0)
						throw new IllegalArgumentException(calculator.getString(R.string.error_kite_a_bigger));
					sideB = side;
					result = UnitConverter.convertLength(sideB, 3, answerSpinner.getSelectedItemPosition());
				}
				catch (IllegalArgumentException e)
				{
					showInputError(context, inputLayout1, e.getMessage());
					return;
				}
				showResult(result);
		}
	}

	// Private methods

	public final void updateFormulaLayout()
	{
		final Resources resources = context.getResources();
		// The row for the unknown is hidden. Visible rows get NEXT, then DONE on the last one, and
		// the hidden row gets NONE, so the keyboard walks only through the inputs that are shown.
		switch (mode)
		{
			case 0:
				equationButton.setImageResource(drawableIds[0]);
				unknownLabel.setText(resources.getString(labelIds[0]));
				unitSymbol = resources.getString(symbolIds[0]);
				unitsAdapter = createUnitAdapter(unitIds[0]);

				length1Layout.setVisibility(View.GONE);
				length2Layout.setVisibility(View.VISIBLE);
				length3Layout.setVisibility(View.VISIBLE);
				input1.setImeOptions(EditorInfo.IME_ACTION_NONE);
				input2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
				input2.requestFocus();
				break;
			case 1:
				equationButton.setImageResource(drawableIds[1]);
				unknownLabel.setText(resources.getString(labelIds[1]));
				unitSymbol = resources.getString(symbolIds[1]);
				unitsAdapter = createUnitAdapter(unitIds[1]);

				length1Layout.setVisibility(View.VISIBLE);
				length2Layout.setVisibility(View.GONE);
				length3Layout.setVisibility(View.VISIBLE);
				input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				input2.setImeOptions(EditorInfo.IME_ACTION_NONE);
				input3.setImeOptions(EditorInfo.IME_ACTION_DONE);
				input1.requestFocus();
				break;
			case 2:
				equationButton.setImageResource(drawableIds[2]);
				unknownLabel.setText(resources.getString(labelIds[2]));
				unitSymbol = resources.getString(symbolIds[2]);
				unitsAdapter = createUnitAdapter(unitIds[2]);

				length1Layout.setVisibility(View.VISIBLE);
				length2Layout.setVisibility(View.VISIBLE);
				length3Layout.setVisibility(View.GONE);
				input1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				input2.setImeOptions(EditorInfo.IME_ACTION_DONE);
				input3.setImeOptions(EditorInfo.IME_ACTION_NONE);
				input1.requestFocus();
		}

		// The answer spinner receives a new adapter each time the mode changes, built from the
		// unknown's unit array.
		answerSpinner.setAdapter(unitsAdapter);
		ViewEffects.spin(equationButton, null);
	}

	public final void resetFields()
	{
		// Clearing each text field calls afterTextChanged with length 0. The spinners are set back
		// to position 3, the same index calculate uses as its base unit.
		perimeter = 0.0;
		sideA = 0.0;
		sideB = 0.0;
		result = 0.0;
		unitSpinner1.setSelection(3);
		unitSpinner2.setSelection(3);
		unitSpinner3.setSelection(3);
		answerSpinner.setSelection(3);
		input1.setText("");
		input2.setText("");
		input3.setText("");
		showResult(null);
		// Focus goes to the first visible input; in mode 0 row 1 is hidden, so input2 is used.
		clearErrors();
		(mode == 0 ? input2 : input1).requestFocus();
	}

	public final void clearErrors()
	{
		inputLayout1.setError(null);
		inputLayout2.setError(null);
		inputLayout3.setError(null);
		inputLayout1.setErrorEnabled(false);
		inputLayout2.setErrorEnabled(false);
		inputLayout3.setErrorEnabled(false);
	}

	public final void showResult(Double result)
	{
		if (result != null)
		{
			// The answer is formatted with the symbol and unit of the current mode, after which
			// the keyboard is hidden and the app bar collapsed so the answer can be seen.
			answerText.setText(Html.fromHtml(saveFormulaResult(unitSymbol,
					getSpinnerValue(answerSpinner), result)));
			hideKeyboard(context, input3);
			((FormulaActivity)context).appBar
					.setExpanded(false);
			clearErrors();
		}
		else answerText.setText("-");
	}

	public final void showInputError(Context context, TextInputLayout inputLayout, String errorMessage)
	{
		// The error appears on the failing field, which gets focus and the keyboard, and any old
		// answer is replaced by "-".
		inputLayout.setError(errorMessage);
		inputLayout.requestFocus();
		showKeyboard(context, inputLayout);
		showResult(null);
	}

	@Override
	public void onIndexSelected(int index)
	{
		// The index is taken as the mode without a range check. Any value from 0 to 2 picks a
		// formula, and the inputs are then cleared for the new layout.
		mode = index;
		updateFormulaLayout();
		resetFields();
	}

}
