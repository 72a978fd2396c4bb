/*
 * Hosts a calculator for the formula V = b·h·l/2, solving for whichever of the four variables the
 * current mode marks as unknown. The host activity supplies the context and the formula-list
 * callback in onAttach, onCreateView binds the views, and onViewCreated fills labels, hints and
 * unit spinners and registers this fragment as their listener. onActivityCreated then runs
 * configureMode and reset. After that, button presses, the keyboard Done action and spinner
 * changes all lead to calculate, which parses the visible inputs, converts them to one common
 * unit, applies the formula and hands the value to showResult.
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

import app.fragment.CalculatorFragment;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.adapter.SpinnerAdapter;
import app.geometry.solid.TetrahedronFormulas;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * One object plays every listener role, so each handler must tell its sources apart by view id or
 * by comparing Editable instances.
 */
public class TriangularPrismVolumeFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

	/* Class variables */
	public Context context;
	/**
	 * Receives the list of selectable formulas when the equation button is pressed; set in
	 * onAttach, which throws if the host does not implement it.
	 */
	public ItemsCallback formulaListener;
	/**
	 * Index of the unknown: 0 volume, 1 base, 2 height, 3 length. It indexes the four id arrays
	 * below and selects the switch case in calculate and configureMode.
	 */
	public int mode = 0;
	/**
	 * Symbol of the unknown, set by configureMode and passed into the result text by showResult.
	 */
	public String unitSymbol;
	/**
	 * Holds the adapter that configureMode builds for the answer spinner, with volume units in
	 * mode 0 and length units otherwise.
	 */
	public SpinnerAdapter unitsAdapter;
	/**
	 * valueA to valueD hold V, b, h and l after conversion to unit position 3. resultValue is the
	 * answer in the answer spinner's unit, and it is the value the copy button uses.
	 */
	public Double valueA, valueB, valueC, valueD, resultValue;

	/* Bindable views */
	public ImageButton equationButton, copyButton;
	public TextView unknownLabel, answerView, volumeLabel, lengthLabel1, lengthLabel2, lengthLabel3;
	public LinearLayout volumeRow, lengthRow1, lengthRow2, lengthRow3;
	public Spinner volumeUnitSpinner, lengthUnitSpinner1, lengthUnitSpinner2, lengthUnitSpinner3, answerUnitSpinner;
	public TextInputEditText volumeInput, lengthInput1, lengthInput2, lengthInput3;
	public TextInputLayout volumeLayout, lengthLayout1, lengthLayout2, lengthLayout3;
	public Button calcButton;
	/**
	 * All four arrays are indexed by mode, so they must keep the same order and length.
	 * imageIds.length also sets how many formula tags onClick sends.
	 */
	public final int[] imageIds = {
			R.drawable.img_f3d_calc_prism_triangular_volume_by_height_v,
			R.drawable.img_f3d_calc_prism_triangular_volume_by_height_b,
			R.drawable.img_f3d_calc_prism_triangular_volume_by_height_h,
			R.drawable.img_f3d_calc_prism_triangular_volume_by_height_l
	};
	public final int[] labelIds = {
			R.string.var_volume,
			R.string.var_length_base,
			R.string.var_length_height,
			R.string.var_length
	};
	public final int[] symbolIds = {
			R.string.var_volume_symbol_v_big,
			R.string.var_length_symbol_b_small,
			R.string.var_length_symbol_h_small,
			R.string.var_length_symbol_l_big
	};
	/**
	 * Position 0 gives the volume spinner volume units; the three length spinners get length
	 * units.
	 */
	public final int[] unitArrayIds = {
			R.array.units_volume,
			R.array.units_length,
			R.array.units_length,
			R.array.units_length
	};

	/**
	 * In this class it is used only to fetch the divide-by-zero message string.
	 */
	public TetrahedronFormulas calculator;

	// onActivityCreated()
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// configureMode and reset need the views bound in onCreateView and the context stored in
		// onAttach, so they are deferred to this callback.
		super.onActivityCreated(savedInstanceState);

		// Set toolbar elements
		((FormulaActivity) context).collapsingToolbar.setTitle(this.getString(R.string.geometry_prism_triangular));
		((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_prism_triangular_volume_by_height_v);

		// Instantiate TetrahedronFormulas
		calculator = new TetrahedronFormulas(context);

		// Initialize formula
		configureMode();
		// configureMode runs first so that the answer spinner already has its new adapter when
		// reset selects position 3 in it.
		reset();
	}

	/**
	 * Parse the inputs of the current mode, calculate the unknown and show it.
	 */
	public final void calculate() {
		// Each case reads only the three inputs visible in that mode and returns at the first one
		// that fails to parse, leaving that field's error shown. Modes outside 0 to 3 do nothing.
		switch (mode) {
			case 0: // v
			{
				/* Step 1. Parse, convert and store inputs. */
				try
				{
					valueB = UnitConverter.parseInput(context, lengthInput1);
					// Every input is converted from its own spinner's unit to unit position 3, so
					// the formula always works with one consistent unit.
					valueB = UnitConverter.convertLength(valueB, lengthUnitSpinner1.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout1, e.getMessage());
					return;
				}
				try
				{
					valueC = UnitConverter.parseInput(context, lengthInput2);
					valueC = UnitConverter.convertLength(valueC, lengthUnitSpinner2.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout2, e.getMessage());
					return;
				}
				try
				{
					valueD = UnitConverter.parseInput(context, lengthInput3);
					valueD = UnitConverter.convertLength(valueD, lengthUnitSpinner3.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout3, e.getMessage());
					return;
				}
				/* Step 2. Use formula to calculate and show result. */
				// V = b * h * l / 2
				valueA = valueB * valueC * valueD / 2.0;
				// Example: b=3, h=4, l=5 in the same unit gives V = 3·4·5/2 = 30, which is then
				// converted from position 3 to the unit chosen in the answer spinner.
				resultValue = UnitConverter.convertVolume(valueA,3, answerUnitSpinner.getSelectedItemPosition());
				showResult(resultValue);
			}
			break;
			case 1: // b
			{
				/* Step 1. Parse, convert and store inputs. */
				try
				{
					valueA = UnitConverter.parseInput(context, volumeInput);
					valueA = UnitConverter.convertVolume(valueA, volumeUnitSpinner.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, volumeLayout, e.getMessage());
					return;
				}
				try
				{
					valueC = UnitConverter.parseInput(context, lengthInput2);
					valueC = UnitConverter.convertLength(valueC, lengthUnitSpinner2.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout2, e.getMessage());
					return;
				}
				try
				{
					valueD = UnitConverter.parseInput(context, lengthInput3);
					valueD = UnitConverter.convertLength(valueD, lengthUnitSpinner3.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout3, e.getMessage());
					return;
				}
				try
				{
					/* Step 2. Use formula to calculate and show result. */
					// b = 2V / (h * l)
					double divisor = valueC * valueD;
					// An explicit check is needed because double division by zero yields Infinity
					// or NaN and never throws. Throwing here routes the zero case to the catch
					// below.
					if (divisor == 0.0) throw new ArithmeticException(calculator.getString(R.string.error_div_0));
					// Example: V=30, h=4, l=5 gives divisor 20 and b = 60/20 = 3.
					valueB = valueA * 2.0 / divisor;
					resultValue = UnitConverter.convertLength(valueB, 3, answerUnitSpinner.getSelectedItemPosition());
					showResult(resultValue);
				}
				catch (ArithmeticException e)
				{
					// The zero factor's field gets the error. If both factors are zero, the height
					// field is chosen.
					if(valueC == 0.0) showInputError(context, lengthLayout2, e.getMessage());
					else showInputError(context, lengthLayout3, e.getMessage());
					return;
				}
			}
			break;
			case 2: // h
			{
				/* Step 1. Parse, convert and store inputs. */
				try
				{
					valueA = UnitConverter.parseInput(context, volumeInput);
					valueA = UnitConverter.convertVolume(valueA, volumeUnitSpinner.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, volumeLayout, e.getMessage());
					return;
				}
				try
				{
					valueB = UnitConverter.parseInput(context, lengthInput1);
					valueB = UnitConverter.convertLength(valueB, lengthUnitSpinner1.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout1, e.getMessage());
					return;
				}
				try
				{
					valueD = UnitConverter.parseInput(context, lengthInput3);
					valueD = UnitConverter.convertLength(valueD, lengthUnitSpinner3.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout3, e.getMessage());
					return;
				}
				try
				{
					/* Step 2. Use formula to calculate and show result. */
					// h = 2V / (b * l)
					double divisor = valueB * valueD;
					if (divisor == 0.0) throw new ArithmeticException(calculator.getString(R.string.error_div_0));
					valueC = valueA * 2.0 / divisor;
					resultValue = UnitConverter.convertLength(valueC, 3, answerUnitSpinner.getSelectedItemPosition());
					showResult(resultValue);
				}
				catch (ArithmeticException e)
				{
					// When both b and l are zero, the base field is the one marked.
					if(valueB == 0.0) showInputError(context, lengthLayout1, e.getMessage());
					else showInputError(context, lengthLayout3, e.getMessage());
					return;
				}
			}
			break;
			case 3: // l
			{
				/* Step 1. Parse, convert and store inputs. */
				try
				{
					valueA = UnitConverter.parseInput(context, volumeInput);
					valueA = UnitConverter.convertVolume(valueA, volumeUnitSpinner.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, volumeLayout, e.getMessage());
					return;
				}
				try
				{
					valueB = UnitConverter.parseInput(context, lengthInput1);
					valueB = UnitConverter.convertLength(valueB, lengthUnitSpinner1.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout1, e.getMessage());
					return;
				}
				try
				{
					valueC = UnitConverter.parseInput(context, lengthInput2);
					valueC = UnitConverter.convertLength(valueC, lengthUnitSpinner2.getSelectedItemPosition(),3);
				}
				catch (NumberFormatException | NullPointerException e)
				{
					showInputError(context, lengthLayout2, e.getMessage());
					return;
				}
				try
				{
					/* Step 2. Use formula to calculate and show result. */
					// l = 2V / (b * h)
					double divisor = valueB * valueC;
					if (divisor == 0.0) throw new ArithmeticException(calculator.getString(R.string.error_div_0));
					valueD = valueA * 2.0 / divisor;
					resultValue = UnitConverter.convertLength(valueD, 3, answerUnitSpinner.getSelectedItemPosition());
					showResult(resultValue);
				}
				catch (ArithmeticException e)
				{
					// When both b and h are zero, the base field is the one marked.
					if(valueB == 0.0) showInputError(context, lengthLayout1, e.getMessage());
					else showInputError(context, lengthLayout2, e.getMessage());
					return;
				}
			}
		}
	}

	/**
	 * Configure UI elements specific to each mode.
	 */
	public final void configureMode() {
		Resources res = context.getResources();
		// Each case hides the row of the unknown and builds an IME chain of Next across the
		// visible inputs. The last visible input ends with Done, which onEditorAction turns into
		// calculate.
		switch (mode) {
			case 0: // v
			{
				equationButton.setImageResource(imageIds[0]);
				unknownLabel.setText(res.getString(labelIds[0]));
				unitSymbol = res.getString(symbolIds[0]);
				unitsAdapter = createUnitAdapter(unitArrayIds[0]);
				// Set visible elements of input panel
				volumeRow.setVisibility(View.GONE);
				// Mode 0 solves for volume, so the volume row is hidden and the three length rows
				// are shown.
				lengthRow1.setVisibility(View.VISIBLE);
				lengthRow2.setVisibility(View.VISIBLE);
				lengthRow3.setVisibility(View.VISIBLE);
				// Set focus chain for input panel
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
				// The hidden field gets IME_ACTION_NONE so it takes no part in the chain.
				lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
				lengthInput1.requestFocus();
			}
			break;
			case 1: // b
			{
				equationButton.setImageResource(imageIds[1]);
				unknownLabel.setText(res.getString(labelIds[1]));
				unitSymbol = res.getString(symbolIds[1]);
				unitsAdapter = createUnitAdapter(unitArrayIds[1]);
				// Set visible elements of input panel
				volumeRow.setVisibility(View.VISIBLE);
				lengthRow1.setVisibility(View.GONE);
				lengthRow2.setVisibility(View.VISIBLE);
				lengthRow3.setVisibility(View.VISIBLE);
				// Set focus chain for input panel
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
				lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
				volumeInput.requestFocus();
			}
			break;
			case 2: // h
			{
				equationButton.setImageResource(imageIds[2]);
				unknownLabel.setText(res.getString(labelIds[2]));
				unitSymbol = res.getString(symbolIds[2]);
				unitsAdapter = createUnitAdapter(unitArrayIds[2]);
				// Set visible elements of input panel
				volumeRow.setVisibility(View.VISIBLE);
				lengthRow1.setVisibility(View.VISIBLE);
				lengthRow2.setVisibility(View.GONE);
				lengthRow3.setVisibility(View.VISIBLE);
				// Set focus chain for input panel
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
				lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
				volumeInput.requestFocus();
			}
			break;
			case 3: // l
			{
				equationButton.setImageResource(imageIds[3]);
				unknownLabel.setText(res.getString(labelIds[3]));
				unitSymbol = res.getString(symbolIds[3]);
				unitsAdapter = createUnitAdapter(unitArrayIds[3]);
				// Set visible elements of input panel
				volumeRow.setVisibility(View.VISIBLE);
				lengthRow1.setVisibility(View.VISIBLE);
				lengthRow2.setVisibility(View.VISIBLE);
				lengthRow3.setVisibility(View.GONE);
				// Set focus chain for input panel
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				lengthInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);
				lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
				volumeInput.requestFocus();
			}
		}
		// The answer spinner's adapter is swapped on every mode change because the unknown
		// switches between volume and length units.
		answerUnitSpinner.setAdapter(unitsAdapter);
		ViewEffects.spin(equationButton, null);
	}



	/**
	 * Reset the calculator and discard all values.
	 */
	public final void reset() {
		// Values return to 0.0 rather than null; resultValue of 0.0 is also what afterTextChanged
		// stores when an input is emptied.
		valueA = valueB = valueC = valueD = resultValue = 0.0;
		volumeUnitSpinner.setSelection(3);
		lengthUnitSpinner1.setSelection(3);
		lengthUnitSpinner2.setSelection(3);
		lengthUnitSpinner3.setSelection(3);
		answerUnitSpinner.setSelection(3);
		// Clearing each field fires afterTextChanged with an empty Editable, which moves focus and
		// clears errors before the explicit calls below.
		volumeInput.setText("");
		lengthInput1.setText("");
		lengthInput2.setText("");
		lengthInput3.setText("");
		showResult(null);
		clearErrors();
		// Focus goes to the first visible input: lengthInput1 in mode 0, where the volume row is
		// hidden, and the volume input otherwise.
		if(mode == 0) lengthInput1.requestFocus();
		else volumeInput.requestFocus();
	}

	/**
	 * Remove error from all layouts.
	 */
	public final void clearErrors() {
		// Clears the messages on all four layouts regardless of which one set an error.
		volumeLayout.setError(null);
		lengthLayout1.setError(null);
		lengthLayout2.setError(null);
		lengthLayout3.setError(null);
		// Disabling the error state as well drops the space the layouts keep for an error line.
		volumeLayout.setErrorEnabled(false);
		lengthLayout1.setErrorEnabled(false);
		lengthLayout2.setErrorEnabled(false);
		lengthLayout3.setErrorEnabled(false);
	}

	/**
	 * When input is invalid, show error message.
	 */
	public final void showInputError(Context context, TextInputLayout layout, String message) {
		// Besides marking the field, this focuses it, opens the keyboard and replaces the answer
		// with "-" so no stale result stays beside an error.
		layout.setError(message);
		layout.requestFocus();
		showKeyboard(context, layout);
		showResult(null);
	}

	/* Show result on UI under the current unit symbol, or "-" when there is none. */
	public final void showResult(Double result) {
		// A null result shows "-". A non-null result is formatted as HTML from the unit symbol,
		// the selected answer unit and the value, then rendered with Html.fromHtml.
		if (result != null)
		{
			answerView.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerUnitSpinner), result)));
			// On success the keyboard is hidden, the app bar is collapsed and any error left from
			// an earlier failed attempt is cleared.
			hideKeyboard(context, lengthInput3);
			((FormulaActivity) context).appBar.setExpanded(false);
			clearErrors();
		}
		else answerView.setText("-");
	}



	/* Necessary implementations */
	@Override
	public void onIndexSelected(int i) {
		// Called with a formula index from the host. The order matters: mode must change before
		// configureMode reads it, and reset must come after the adapter swap.
		mode = i;
		configureMode();
		reset();
	}

	@Override
	public void onClick(View v) {
		// Each button first plays a press animation, and its action runs only when the animation
		// ends.
		switch (v.getId())
		{
			case R.id.imb_equation:
				ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						// One Tag is built per mode from its image and label, so the list matches
						// the mode indexes that onIndexSelected later receives.
						ArrayList<Tag> items = new ArrayList<>();
						Resources res = context.getResources();
						for(int i = 0; i < imageIds.length; i++) {
							items.add(new Tag(imageIds[i], res.getString(labelIds[i])));
						}
						formulaListener.onItemsChanged(items);
					}
				});
				break;
			case R.id.imb_copy:
				ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						copyResultIfValid(context, answerView, resultValue);
					}
				});
				break;
			case R.id.btn_calc:
				ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						calculate();
					}
				});
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Only Done triggers a calculation. Next and other actions return false so the default
		// focus movement still happens.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			calculate();
			return true;
		} else return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Any spinner change, including the answer unit, recalculates when exactly the needed
		// inputs are filled; otherwise the answer shows "-".
		if (isAllButOneFilled(new EditText[]{lengthInput1, lengthInput2, lengthInput3, volumeInput})) calculate();
		else showResult(null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Emptying a field focuses its layout, clears errors and, if a result is shown, zeroes
		// resultValue and shows "-". Reaching the maximum length marks that field with an error.
		// Any other edit clears all errors.
		if (editable.length() <= 0) {
			if (editable == volumeInput.getEditableText()) volumeLayout.requestFocus();
			else if (editable == lengthInput1.getEditableText()) lengthLayout1.requestFocus();
			else if (editable == lengthInput2.getEditableText()) lengthLayout2.requestFocus();
			else if (editable == lengthInput3.getEditableText()) lengthLayout3.requestFocus();
			clearErrors();
			// The check compares against "-" so that showResult is not called again when no result
			// is shown.
			if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
				resultValue = 0.0;
				showResult(null);
			}
		} else if (editable.length() >= getTieMaxLength()) {
			// The Editable is matched by identity to find its layout; an unmatched Editable
			// returns without setting an error.
			TextInputLayout layoutToSetError;
			if (editable == volumeInput.getEditableText()) layoutToSetError = volumeLayout;
			else if (editable == lengthInput1.getEditableText()) layoutToSetError = lengthLayout1;
			else if (editable == lengthInput2.getEditableText()) layoutToSetError = lengthLayout2;
			else if (editable == lengthInput3.getEditableText()) layoutToSetError = lengthLayout3;
			else return;
			layoutToSetError.setError(getErrorMessage(2));
		} else clearErrors();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must implement ItemsCallback or the fragment fails at attach time. The stored
		// context is later cast to FormulaActivity for the toolbar, header and app bar.
		if (context instanceof ItemsCallback) {
			formulaListener = (ItemsCallback) context;
		} else {
			throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
		}
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the erase action would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_formula, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_f3d_prism_triangular_volume_height, container, false);

		// Bind views
		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton = rootView.findViewById(R.id.imb_copy);
		unknownLabel = rootView.findViewById(R.id.txv_unknown);
		answerView = rootView.findViewById(R.id.txv_answer);
		volumeLabel = rootView.findViewById(R.id.txv_volume_1);
		lengthLabel1 = rootView.findViewById(R.id.txv_length_1);
		lengthLabel2 = rootView.findViewById(R.id.txv_length_2);
		lengthLabel3 = rootView.findViewById(R.id.txv_length_3);
		volumeRow = rootView.findViewById(R.id.lnl_volume_1);
		lengthRow1 = rootView.findViewById(R.id.lnl_length_1);
		lengthRow2 = rootView.findViewById(R.id.lnl_length_2);
		lengthRow3 = rootView.findViewById(R.id.lnl_length_3);
		volumeInput = rootView.findViewById(R.id.tie_volume_1);
		lengthInput1 = rootView.findViewById(R.id.tie_length_1);
		lengthInput2 = rootView.findViewById(R.id.tie_length_2);
		lengthInput3 = rootView.findViewById(R.id.tie_length_3);
		volumeLayout = rootView.findViewById(R.id.til_volume_1);
		lengthLayout1 = rootView.findViewById(R.id.til_length_1);
		lengthLayout2 = rootView.findViewById(R.id.til_length_2);
		lengthLayout3 = rootView.findViewById(R.id.til_length_3);
		volumeUnitSpinner = rootView.findViewById(R.id.spn_volume_1);
		lengthUnitSpinner1 = rootView.findViewById(R.id.spn_length_1);
		lengthUnitSpinner2 = rootView.findViewById(R.id.spn_length_2);
		lengthUnitSpinner3 = rootView.findViewById(R.id.spn_length_3);
		answerUnitSpinner = rootView.findViewById(R.id.spn_answer);
		calcButton = rootView.findViewById(R.id.btn_calc);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the erase item is handled. Returning false for other items lets them be processed
		// elsewhere.
		if (item.getItemId() == R.id.action_erase) {
			reset();
			return true;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Labels show each variable's symbol and hints show its name, in the same index order as
		// mode.
		ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
		ViewUtils.setText(getResources(), symbolIds[1], lengthLabel1);
		ViewUtils.setText(getResources(), symbolIds[2], lengthLabel2);
		ViewUtils.setText(getResources(), symbolIds[3], lengthLabel3);

		ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
		ViewUtils.setHint(getResources(), labelIds[1], lengthLayout1);
		ViewUtils.setHint(getResources(), labelIds[2], lengthLayout2);
		ViewUtils.setHint(getResources(), labelIds[3], lengthLayout3);

		volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
		lengthUnitSpinner1.setAdapter(createUnitAdapter(unitArrayIds[1]));
		lengthUnitSpinner2.setAdapter(createUnitAdapter(unitArrayIds[2]));
		lengthUnitSpinner3.setAdapter(createUnitAdapter(unitArrayIds[3]));

		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		volumeInput.setOnEditorActionListener(this);
		lengthInput1.setOnEditorActionListener(this);
		lengthInput2.setOnEditorActionListener(this);
		lengthInput3.setOnEditorActionListener(this);
		volumeInput.addTextChangedListener(this);
		lengthInput1.addTextChangedListener(this);
		lengthInput2.addTextChangedListener(this);
		lengthInput3.addTextChangedListener(this);
		volumeUnitSpinner.setOnItemSelectedListener(this);
		lengthUnitSpinner1.setOnItemSelectedListener(this);
		lengthUnitSpinner2.setOnItemSelectedListener(this);
		lengthUnitSpinner3.setOnItemSelectedListener(this);
		// Registering the answer spinner too means that changing the output unit recalculates
		// through onItemSelected.
		answerUnitSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);
	}
}
