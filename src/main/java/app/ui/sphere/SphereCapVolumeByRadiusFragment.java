/*
 * Drives a two-mode sphere cap calculator screen. Mode 0 computes volume from radius and height,
 * and mode 1 computes radius from volume and height. Lifecycle callbacks find the views and set
 * labels, unit adapters and listeners, then updateMode and reset shape the form for the current
 * mode. A calculation starts from the Calculate button, the keyboard Done action or a spinner
 * selection. calculate parses the visible fields, converts them to unit index 3, applies the
 * formula, converts the value to the answer unit and passes it to showResult, while showError
 * marks the first bad field.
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
import app.geometry.solid.PolygonFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * Calculates the volume of a sphere cap from its radius and height, or the radius
 * from its volume and height.
 */
public class SphereCapVolumeByRadiusFragment
		extends CalculatorFragment
		implements
		IndexCallback,
		View.OnClickListener,
		TextView.OnEditorActionListener,
		AdapterView.OnItemSelectedListener,
		TextWatcher {

	/**
	 * Set in onAttach to the host, which must implement ItemsCallback; the casts in
	 * onActivityCreated and showResult also require it to be a FormulaActivity.
	 */
	public Context fragmentContext;
	public ItemsCallback formulaListener;
	public PolygonFormulas formulaHelper; //Formulas helper

	public ImageButton equationButton;
	public ImageButton copyButton;
	public TextView unknownLabel;
	public TextView answerView;

	public LinearLayout volumeRow;
	public LinearLayout length1Row;
	public LinearLayout length2Row;

	public TextView volumeLabel;
	public TextView length1Label;
	public TextView length2Label;

	public TextInputEditText volumeInput;
	public TextInputEditText length1Input;
	public TextInputEditText length2Input;

	public TextInputLayout volumeLayout;
	public TextInputLayout length1Layout;
	public TextInputLayout length2Layout;

	public Spinner volumeUnitSpinner;
	public Spinner length1UnitSpinner;
	public Spinner length2UnitSpinner;
	public Spinner answerUnitSpinner;

	public Button calcButton;
	/**
	 * Working values in the common unit, index 3 of each unit list; only resultValue is in the
	 * answer spinner's unit, and it is the value the copy action passes on.
	 */
	public Double volumeValue;
	public Double length1Value;
	public Double length2Value;
	public Double resultValue;
	public String symbol; //the symbol of the variable that is being calculated.

	public SpinnerAdapter unitAdapter;

	/**
	 * Selects the unknown: 0 for volume, 1 for radius. It indexes imageIds, labelIds, symbolIds
	 * and unitArrayIds, so those arrays must keep the same length and order.
	 */
	public int mode = 0;
	/**
	 * Entry i is the equation image for mode i, paired by index with labelIds and symbolIds.
	 */
	public final int[] imageIds = {
			R.drawable.img_f3d_calc_sphere_cap_volume_by_radius_v,
			R.drawable.img_f3d_calc_sphere_cap_volume_by_radius_r
	};

	public final int[] labelIds = {
			R.string.var_volume,
			R.string.var_length_radius
	};

	public final int[] symbolIds = {
			R.string.var_volume_symbol_v_big,
			R.string.var_length_symbol_r_small
	};
	public final int[] unitArrayIds = {R.array.units_volume, R.array.units_length};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String title = getResources().getString(R.string.geometry_sphere_cap); //set header title and image.
		((FormulaActivity) fragmentContext)
				.collapsingToolbar
				.setTitle(title);
		((FormulaActivity) fragmentContext)
				.headerImage
				.setImageResource(R.drawable.img_f3d_sphere_cap_volume_by_radius_v);


		// Runs after onCreateView and onViewCreated in the fragment lifecycle, so every view
		// exists and every listener is set before updateMode and reset touch them; updateMode goes
		// first so reset selects position 3 in the answer spinner's new adapter.
		formulaHelper = new PolygonFormulas(fragmentContext);
		updateMode();
		reset();

	}

	/**
	 * Each parse step catches its own failure, shows it on that field's layout and breaks out of
	 * the switch, so only the first bad field is reported and no formula runs on stale values.
	 */
	public final void calculate() {
		switch (mode) {
			case 0: {

				try {
					length1Value = UnitConverter.parseInput(fragmentContext, length1Input);
					length1Value = UnitConverter.convertLength(
							length1Value,
							length1UnitSpinner.getSelectedItemPosition(),
							3
					);
				} catch (NumberFormatException | NullPointerException e) {

					showError(
							fragmentContext,
							length1Layout,
							e.getMessage());
					break;
				}


				try {
					length2Value = UnitConverter.parseInput(fragmentContext, length2Input);
					length2Value = UnitConverter.convertLength(
							length2Value,
							length2UnitSpinner.getSelectedItemPosition(),
							3
					); //convert to the common unit (index 3).
				} catch (NumberFormatException | NullPointerException e) {

					showError(
							fragmentContext,
							length2Layout,
							e.getMessage());
					break;
				}

				// Two checks guard the cap. With r = 1 and h = 4, r - h/3 = -0.33 and fails the
				// first; with r = 1 and h = 2.5, r - h/3 = 0.17 passes, but h exceeds 2r = 2 and
				// fails the second. A valid case, r = 2 and h = 1, gives a difference of 1.667
				// and, taking getPi() as π, V ≈ 5.236. Both messages go to the height field's
				// layout.
				try {
					double radius = length1Value;
					double height = length2Value;
					double difference = radius - height / 3.0;
					if (difference < 0.0) {
						throw new IllegalArgumentException(formulaHelper.getString(R.string.error_sphere_cap_r));
					}
					if (height > radius * 2.0) {
						throw new IllegalArgumentException(formulaHelper.getString(R.string.error_sphere_h));
					}
					//V = pi * h^2 * (r - h / 3)
					volumeValue = formulaHelper.getPi() * height * height * difference;

					//convert from the common unit to the selected answer unit.
					resultValue = UnitConverter.convertVolume(volumeValue, 3, answerUnitSpinner.getSelectedItemPosition());


				} catch (IllegalArgumentException e) {

					showError(
							fragmentContext,
							length2Layout,
							e.getMessage());
					return;
				}
				showResult(resultValue);
				break;
			}
			case 1: {

				//the radius is calculated from volume and height.
				try {
					volumeValue = UnitConverter.parseInput(fragmentContext, volumeInput);
					volumeValue = UnitConverter.convertVolume(
							volumeValue,
							volumeUnitSpinner.getSelectedItemPosition(),
							3
					);

				} catch (NumberFormatException | NullPointerException e) {

					showError(
							fragmentContext,
							volumeLayout,
							e.getMessage());
					break;
				}


				try {
					length2Value = UnitConverter.parseInput(fragmentContext, length2Input);
					length2Value = UnitConverter.convertLength(
							length2Value,
							length2UnitSpinner.getSelectedItemPosition(),
							3
					); //convert to the common unit (index 3).
				} catch (NumberFormatException | NullPointerException e) {

					showError(
							fragmentContext,
							length2Layout,
							e.getMessage());
					break;
				}

				// Double division by zero yields infinity or NaN rather than throwing, so a zero
				// height is rejected explicitly. Example: V = 5.236 and h = 1 give r = 1/3 +
				// 5.236/π ≈ 0.333 + 1.667 = 2, the inverse of the mode 0 case.
				try {
					double volume = volumeValue;
					double height = length2Value;
					if (height == 0.0) {
						throw new ArithmeticException(formulaHelper.getString(R.string.error_div_0));
					}
					//r = h / 3 + V / (pi * h^2)
					length1Value = height / 3.0 + volume / (formulaHelper.getPi() * height * height);

					//convert from the common unit to the selected answer unit.
					resultValue = UnitConverter.convertLength(length1Value, 3, answerUnitSpinner.getSelectedItemPosition());


				} catch (ArithmeticException e) {

					showError(
							fragmentContext,
							length2Layout,
							e.getMessage());
					return;
				}
				showResult(resultValue);
				break;
			}
		}
	}

	/**
	 * Only modes 0 and 1 change the views. The hidden row's field gets IME_ACTION_NONE, and the
	 * height field always comes last with DONE, which onEditorAction turns into a calculation. The
	 * answer spinner gets a fresh adapter: volume units in mode 0, length units in mode 1.
	 */
	public final void updateMode() {
		Resources res = fragmentContext.getResources();

		switch (mode) {
			case 0: {
				//Volume calculation.
				//update image and label
				equationButton.setImageResource(imageIds[mode]);
				unknownLabel.setText(res.getString(labelIds[mode]));
				symbol = res.getString(symbolIds[mode]);
				unitAdapter = createUnitAdapter(unitArrayIds[mode]);
				//update field visibility
				volumeRow.setVisibility(View.GONE);
				length1Row.setVisibility(View.VISIBLE);
				length2Row.setVisibility(View.VISIBLE);
				//update imeOptions
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				//set focus
				length1Input.requestFocus();
				break;
			}
			case 1: {
				//Radius calculation.
				equationButton.setImageResource(imageIds[mode]);
				unknownLabel.setText(res.getString(labelIds[mode]));
				symbol = res.getString(symbolIds[mode]);
				unitAdapter = createUnitAdapter(unitArrayIds[mode]);
				//update field visibility
				length1Row.setVisibility(View.GONE);
				length2Row.setVisibility(View.VISIBLE);
				volumeRow.setVisibility(View.VISIBLE);
				//update imeOptions
				volumeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				length1Input.setImeOptions(EditorInfo.IME_ACTION_NONE);
				length2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				//set focus
				volumeInput.requestFocus();
				break;
			}
		}
		answerUnitSpinner.setAdapter(unitAdapter);
		ViewEffects.spin(equationButton, null);
	}


	/**
	 * Generic method that shows the calculation result in the {@link TextView} and
	 * reset the error displayed in the fields.
	 *
	 * @param result The result.
	 */
	public final void showResult(Double result) {

		// A null result shows "-". Otherwise the text comes from saveFormulaResult with the mode's
		// symbol and the selected answer unit, then the keyboard is hidden.
		if (result != null) {
			String spnValue = getSpinnerValue(answerUnitSpinner);
			String resultHtml = saveFormulaResult(symbol, spnValue, result);

			answerView.setText(Html.fromHtml(resultHtml));
			hideKeyboard(fragmentContext, length2Input);
			((FormulaActivity) fragmentContext)
					.appBar
					.setExpanded(false);
			//collapse the app bar of the activity.
			clearErrors();
			//and we must not forget to clear errors.
		} else {
			answerView.setText("-");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The check makes a host without ItemsCallback fail at attach time, not at the first
		// equation click.
		if (context instanceof ItemsCallback) {
			formulaListener = (ItemsCallback) context;
			fragmentContext = context;
		} else {
			throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); //make fragment have the option menu.
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_formula, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only looks views up; listeners and adapters are set in onViewCreated, and mode-dependent
		// state in onActivityCreated.
		View rootView = inflater.inflate(R.layout.fragment_f3d_sphere_cap_volume_by_radius, container, false);
		//The equation button.
		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton = rootView.findViewById(R.id.imb_copy);
		//labels and TextView
		unknownLabel = rootView.findViewById(R.id.txv_unknown);
		answerView = rootView.findViewById(R.id.txv_answer);
		volumeLabel = rootView.findViewById(R.id.txv_volume_1);
		length1Label = rootView.findViewById(R.id.txv_length_1);
		length2Label = rootView.findViewById(R.id.txv_length_2);
		//LinearLayouts
		volumeRow = rootView.findViewById(R.id.lnl_volume_1);
		length1Row = rootView.findViewById(R.id.lnl_length_1);
		length2Row = rootView.findViewById(R.id.lnl_length_2);
		//Input Fields.
		volumeInput = rootView.findViewById(R.id.tie_volume_1);
		length1Input = rootView.findViewById(R.id.tie_length_1);
		length2Input = rootView.findViewById(R.id.tie_length_2);

		/*TextInputLayouts to show errors*/
		volumeLayout = rootView.findViewById(R.id.til_volume_1);
		length1Layout = rootView.findViewById(R.id.til_length_1);
		length2Layout = rootView.findViewById(R.id.til_length_2);
		//The Unit Spinners
		volumeUnitSpinner = rootView.findViewById(R.id.spn_volume_1);
		length1UnitSpinner = rootView.findViewById(R.id.spn_length_1);
		length2UnitSpinner = rootView.findViewById(R.id.spn_length_2);
		answerUnitSpinner = rootView.findViewById(R.id.spn_answer);
		//And the Calculate button.
		calcButton = rootView.findViewById(R.id.btn_calc);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_erase) {
			reset();
			return true;
		}
		// Returning false lets other handlers process menu items other than erase.
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		/*setting the symbols that appear in the labels.*/

		ViewUtils.setText(getResources(), symbolIds[0], volumeLabel);
		// The height row keeps its h symbol and height hint in both modes, so it is set directly
		// instead of through the mode arrays.
		ViewUtils.setText(getResources(), symbolIds[1], length1Label);
		length2Label.setText(Html.fromHtml(getResources().getString(R.string.var_length_symbol_h_small)));

		/*Also we will set the styled string for the hint in the text input layouts.*/
		ViewUtils.setHint(getResources(), labelIds[0], volumeLayout);
		ViewUtils.setHint(getResources(), labelIds[1], length1Layout);
		length2Layout.setHint(Html.fromHtml(getResources().getString(R.string.var_length_height)));


		final int DEF_MODE = 0;
		// unitArrayIds[0] is the volume list and unitArrayIds[1] the length list, so the volume
		// spinner gets volume units and both length spinners get length units.
		volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[DEF_MODE]));
		length1UnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[DEF_MODE + 1]));
		length2UnitSpinner.setAdapter(createUnitAdapter(R.array.units_length));


		//Listen user input.
		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		volumeInput.setOnEditorActionListener(this);
		length1Input.setOnEditorActionListener(this);
		length2Input.setOnEditorActionListener(this);
		volumeInput.addTextChangedListener(this);
		length1Input.addTextChangedListener(this);
		length2Input.addTextChangedListener(this);
		volumeUnitSpinner.setOnItemSelectedListener(this);
		length1UnitSpinner.setOnItemSelectedListener(this);
		length2UnitSpinner.setOnItemSelectedListener(this);
		answerUnitSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Three cases. A field at or over getTieMaxLength gets error message 2 on its own layout,
		// and an Editable belonging to no input is ignored. A shorter non-empty field clears the
		// errors of all three layouts. An emptied field takes focus and blanks any answer on
		// display.
		if (s.length() > 0) {
			if (s.length() >= getTieMaxLength()) {
				if (s == volumeInput.getEditableText()) {
					volumeLayout.setError(getErrorMessage(2));
				} else if (s == length1Input.getEditableText()) {
					length1Layout.setError(getErrorMessage(2));
				} else if (s == length2Input.getEditableText()) {
					length2Layout.setError(getErrorMessage(2));
				} else {
					return;
				}
			} else {
				//no error encountered.
				clearErrors();
			}
		} else {

			if (s == volumeInput.getEditableText()) {
				volumeLayout.requestFocus();
			} else if (s == length1Input.getEditableText()) {
				length1Layout.requestFocus();
			} else if (s == length2Input.getEditableText()) {
				length2Layout.requestFocus();
			}

			clearErrors();

			if (!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-")) {
				// Zeroing resultValue drops the stale answer that the copy action would otherwise
				// read.
				resultValue = 0.0;
				showResult(null);
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onIndexSelected(int index) {
		// updateMode must run before reset so the fresh answer adapter gets the default selection
		// and focus lands on the new mode's first visible field.
		mode = index;
		updateMode();
		reset();
	}

	@Override
	public void onClick(View v) {

		// Each action runs in the press animation's end callback, so it takes effect only after
		// the effect finishes.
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
						copyResultIfValid(fragmentContext, answerView, resultValue);
					}
				});
				break;
			case R.id.imb_equation:
				ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						Resources resources = fragmentContext.getResources();
						// Builds one Tag per mode, in mode order, pairing each equation image with
						// its label, and hands the list to the host through ItemsCallback.
						ArrayList<Tag> tags = new ArrayList<>();
						for (int i = 0; i < imageIds.length; i++) {
							tags.add(new Tag(imageIds[i], resources.getString(labelIds[i])));
						}
						formulaListener.onItemsChanged(tags);
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//press the keyboard Done button to calculate an answer.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			calculate();
			return true;
		}
		return false;
	}

	/**
	 * Fires for all four unit spinners. A calculation runs only when isAllButOneFilled accepts the
	 * three inputs; otherwise the answer shows "-".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//Special solution for Spinner. If conditions are met, calculate when a user selects an item in the spinner.
		if (
				isAllButOneFilled(
						new EditText[]{
								volumeInput,
								length1Input,
								length2Input
						}
				)
				) {
			//there is one empty field. calculate.
			calculate();
		} else {
			//there is more than one empty field, so show nothing.
			showResult(null);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Position 3 is the same unit index that calculate converts through.
	 */
	public final void reset() {
		//Reset variable values to zero
		volumeValue = length1Value = length2Value = resultValue = 0.0;

		//Reset spinner values to the default unit.
		volumeUnitSpinner.setSelection(3);
		length1UnitSpinner.setSelection(3);
		length2UnitSpinner.setSelection(3);
		answerUnitSpinner.setSelection(3);
		//Reset input fields to empty

		volumeInput.setText("");
		length1Input.setText("");
		length2Input.setText("");
		//Show nothing in the answerView

		showResult(null);
		// Errors are cleared and focus is set last, after the afterTextChanged calls from clearing
		// the inputs may have moved focus to their layouts.
		clearErrors();
		(mode == 0 ? length1Input : volumeInput).requestFocus();

	}

	/**
	 * Clears all three layouts whatever field changed; disabling error mode after nulling the
	 * message also drops the error area the layout reserves.
	 */
	public final void clearErrors() {
		//clear errors.
		volumeLayout.setError(null);
		length1Layout.setError(null);
		length2Layout.setError(null);
		//reset the layout too.
		volumeLayout.setErrorEnabled(false);
		length1Layout.setErrorEnabled(false);
		length2Layout.setErrorEnabled(false);
	}

	/**
	 * Blanks the answer as well, so a failed calculation never leaves a number from an earlier run
	 * on screen; errors on other layouts stay in place.
	 */
	public final void showError(Context context, TextInputLayout currentLayout, String message) {
		currentLayout.setError(message);
		currentLayout.requestFocus();
		showKeyboard(context, currentLayout);
		showResult(null);
	}
}
