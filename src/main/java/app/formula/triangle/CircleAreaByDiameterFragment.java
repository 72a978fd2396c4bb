package app.formula.triangle;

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
import app.geometry.formulas.SegmentCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

public class CircleAreaByDiameterFragment extends CalculatorFragment
		implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemSelectedListener, TextWatcher {

	// Listeners
	public ItemsCallback formulaListener;

	// Views
	public TextInputEditText areaInput, lengthInput;
	public TextInputLayout areaInputLayout, lengthInputLayout;
	public LinearLayout areaLayout, lengthLayout;
	public Spinner areaUnitSpinner, lengthUnitSpinner, answerUnitSpinner;

	public Button calcButton;
	public ImageButton equationButton;
	public ImageButton copyButton;

	public TextView unknownText;
	public TextView areaText, lengthText;
	public TextView answerText;

	// Others
	public Context hostContext;
	public SpinnerAdapter unitsAdapter;
	public SegmentCalc circleCalculator;

	public String resultSymbol;

	/**
	 * 0 means the area is unknown and 1 means the diameter is unknown. Any other value makes
	 * calculate() and updateForMode() do nothing.
	 */
	public int mode = 0;
	public Double area, diameter;
	public Double result;

	// Changing elements within fragment
	public final int[] drawableIds = {R.drawable.img_f2d_calc_circle_area_by_diameter_a,
			R.drawable.img_f2d_calc_circle_area_by_diameter_d};
	/**
	 * Like drawableIds, entry 0 of each array belongs to the area and entry 1 to the diameter. The
	 * mode selects the entry, so all four arrays must stay the same length and in the same order.
	 */
	public final int[] labelIds = {R.string.var_area, R.string.var_length_diameter};
	public final int[] symbolIds = {R.string.var_area_symbol_a_big, R.string.var_length_symbol_d_small};
	public final int[] unitArrayIds = {R.array.units_area, R.array.units_length};

	// region OVERRIDE
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set title
		((FormulaActivity)hostContext).collapsingToolbar.setTitle(
				getResources().getString(R.string.geometry_circle));
		((FormulaActivity)hostContext).headerImage.setImageResource(R.drawable.img_f2d_circle_area_by_diameter_a);
		// Instance objects
		circleCalculator = new SegmentCalc(hostContext);
		// Set units according to mode
		updateForMode();
		// Reset fields
		resetFields();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// When Fragment is attached to the activity, try to make sure this activity implements listener;
		if (context instanceof ItemsCallback) {
			// hostContext is set only here. Every later cast to FormulaActivity and every resource
			// lookup depends on the fragment having been attached to an ItemsCallback host.
			formulaListener = (ItemsCallback)context;
			hostContext = context;
		} else throw new RuntimeException(context.toString() + " Must implements OnFormulaChoiceListener()!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set fragment to show options menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu, adding items to action bar if it is present.
		inflater.inflate(R.menu.menu_formula, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the Layout of the Fragment
		View rootview = inflater.inflate(R.layout.fragment_f2d_circle_area_by_diameter, container, false);

		// Instance View Objects
		equationButton = rootview.findViewById(R.id.imb_equation);
		copyButton = rootview.findViewById(R.id.imb_copy);

		unknownText = rootview.findViewById(R.id.txv_unknown);
		answerText = rootview.findViewById(R.id.txv_answer);

		areaText = rootview.findViewById(R.id.txv_area_1);
		lengthText = rootview.findViewById(R.id.txv_length_1);

		areaLayout = rootview.findViewById(R.id.lnl_area_1);
		lengthLayout = rootview.findViewById(R.id.lnl_length_1);

		areaInput = rootview.findViewById(R.id.tie_area_1);
		lengthInput = rootview.findViewById(R.id.tie_length_1);
		areaInputLayout = rootview.findViewById(R.id.til_area_1);
		lengthInputLayout = rootview.findViewById(R.id.til_length_1);

		areaUnitSpinner = rootview.findViewById(R.id.spn_area_1);
		lengthUnitSpinner = rootview.findViewById(R.id.spn_length_1);
		answerUnitSpinner = rootview.findViewById(R.id.spn_answer);
		calcButton = rootview.findViewById(R.id.btn_calc);

		return rootview;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_erase) {
			resetFields();
			return true;
		}

		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set unit labels
		areaText.setText(getResources().getString(symbolIds[0]));
		lengthText.setText(getResources().getString(symbolIds[1]));

		// Set keys labels
		areaInputLayout.setHint(getResources().getString(labelIds[0]));
		lengthInputLayout.setHint(getResources().getString(labelIds[1]));

		// Set units adapter
		areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
		lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

		// Set listeners
		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);

		areaInput.setOnEditorActionListener(this);
		lengthInput.setOnEditorActionListener(this);

		areaInput.addTextChangedListener(this);
		lengthInput.addTextChangedListener(this);

		areaUnitSpinner.setOnItemSelectedListener(this);
		lengthUnitSpinner.setOnItemSelectedListener(this);
		answerUnitSpinner.setOnItemSelectedListener(this);

		calcButton.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		/* Checks for text set requirements
		   before proceeding with either listener. */
		if (s.length() > 0) { // Some text was set
			/* Text reached the maximum length,
			   so as soon as this length is
			   detected, it shows error.
			*/
			if (s.length() >= getTieMaxLength()) {
				if (s == areaInput.getEditableText()) {
					areaInputLayout.setError(getErrorMessage(2));
				} else if (s == lengthInput.getEditableText()) {
					lengthInputLayout.setError(getErrorMessage(2));
				}
			} else { // Text is valid
				clearErrors();
			}
		} else { // No text is set
			// Set focus on a given empty TextInputLayout
			if (s == areaInput.getEditableText()) {
				areaInputLayout.requestFocus();
			} else if (s == lengthInput.getEditableText()) {
				lengthInputLayout.requestFocus();
			}
			// Clear errors and requirements
			clearErrors();
			// Delete current result
			if (!answerText.getText().toString().isEmpty() &&
					!answerText.getText().equals("-")) { // Returns true if there was an result before
				// The stored result is zeroed along with the display when an input is emptied, so
				// copying does not pick up the old value.
				result = 0D;
				showResult(null);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onIndexSelected(int position) {
		mode = position;
		// The mode is switched first so that the answer adapter and visible input match before the
		// fields are cleared.
		updateForMode();
		resetFields();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imb_equation:
				ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Instance an array with equation drawables
						Resources res = hostContext.getResources();
						// Instance the list
						ArrayList<Tag> items = new ArrayList<>();
						// Set list items
						for (int i = 0; i < drawableIds.length; i++)
							items.add(new Tag(drawableIds[i], res.getString(labelIds[i])));
						// Call listener
						formulaListener.onItemsChanged(items);
					}
				});
				break;
			case R.id.imb_copy:
				ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						copyResultIfValid(hostContext, answerText, result);
					}
				});
				break;
			case R.id.btn_calc:
				// Return result
				ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// The calculation runs in onAnimationEnd, so it happens only after the
						// listener's animation has finished.
						calculate();
					}
				});
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 6 is EditorInfo.IME_ACTION_DONE. updateForMode() sets that action only on the visible
		// input, and the hidden one gets IME_ACTION_NONE.
		if (actionId == EditorInfo.IME_ACTION_DONE) { // actionId is used for capturing the intention specified in XML
			calculate();
			return true;
		} else return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Calculate if there're fields to proceed
		if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) {
			calculate();
		} else { // Delete current result
			showResult(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// region OTHER METHODS

	public final void resetFields() {
		// Reset objects
		area = diameter = result = 0D;
		// Reset spinners
		areaUnitSpinner.setSelection(3);
		lengthUnitSpinner.setSelection(3);
		answerUnitSpinner.setSelection(3);
		// Set texts and focus
		areaInput.setText("");
		lengthInput.setText("");
		showResult(null);
		clearErrors();
		(mode == 0 ? lengthInput : areaInput).requestFocus();
	}

	public final void showResult(Double d) {
		if (null != d) {
			String strResult = saveFormulaResult(resultSymbol,
					getSpinnerValue(answerUnitSpinner), d);
			// saveFormulaResult() returns markup, so it is rendered with Html.fromHtml rather than
			// shown as plain text.
			answerText.setText(Html.fromHtml(strResult));
			// Hide keyboard
			hideKeyboard(hostContext, lengthInput);
			// Scroll to top
			((FormulaActivity)hostContext).appBar.setExpanded(false);
			// Clear errors and requirements
			clearErrors();
		} else
			answerText.setText("-");
	}

	public final void calculate() {
		switch (mode) {
			case 0: // Discover area
				try {
					// The input is converted from its selected unit to unit index 3. Both formulas
					// work only in that shared base unit.
					diameter = UnitConverter.parseInput(hostContext, lengthInput);
					diameter = UnitConverter.convertLength(diameter,
							lengthUnitSpinner.getSelectedItemPosition(), 3);
				} catch (NumberFormatException | NullPointerException e) { // Text is not valid
					lengthInputLayout.setError(e.getMessage());
					lengthInputLayout.requestFocus();
					showKeyboard(hostContext, lengthInputLayout);
					// Clears result
					showResult(null);
					break;
				}
				// Area from diameter in the base unit, πd²/4. For example, d = 2 gives π·4/4 ≈
				// 3.14159. The answer is then converted from index 3 to the unit chosen in the
				// answer spinner.
				area = circleCalculator.getPi() * diameter * diameter / 4.0;
				result = UnitConverter.convertArea(area, 3, answerUnitSpinner.getSelectedItemPosition());

				showResult(result);
				break;
			case 1: // Discover length
				try {
					area = UnitConverter.parseInput(hostContext, areaInput);
					area = UnitConverter.convertArea(area,
							areaUnitSpinner.getSelectedItemPosition(), 3);
				} catch (NumberFormatException | NullPointerException e) { // Text is not valid
					areaInputLayout.setError(e.getMessage());
					areaInputLayout.requestFocus();
					showKeyboard(hostContext, areaInputLayout);
					// Clears result
					showResult(null);
					break;
				}
				// This inverts πd²/4 as d = √(4A/π). For example, A ≈ 3.14159 gives √4 = 2. A
				// negative parsed area would give NaN here.
				diameter = Math.sqrt(area * 4.0 / circleCalculator.getPi());
				result = UnitConverter.convertLength(diameter, 3, answerUnitSpinner.getSelectedItemPosition());

				showResult(result);
				break;
		}
	}

	public final void updateForMode() {

		Resources res = hostContext.getResources();
		switch (mode) {
			case 0: // Area is unknown
				equationButton.setImageResource(drawableIds[0]);
				unknownText.setText(res.getString(labelIds[0]));
				resultSymbol = res.getString(symbolIds[0]);
				// Set unit adapters
				unitsAdapter = createUnitAdapter(unitArrayIds[0]);
				// Set Input visibility
				areaLayout.setVisibility(View.GONE);
				lengthLayout.setVisibility(View.VISIBLE);
				areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
				lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// Request focus
				lengthInput.requestFocus();
				break;
			case 1: // Diameter is unknown
				equationButton.setImageResource(drawableIds[1]);
				unknownText.setText(res.getString(labelIds[1]));
				resultSymbol = res.getString(symbolIds[1]);
				// Set unit adapters
				unitsAdapter = createUnitAdapter(unitArrayIds[1]);
				// Set Input visibility
				areaLayout.setVisibility(View.VISIBLE);
				lengthLayout.setVisibility(View.GONE);
				areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
				// Request focus
				areaInput.requestFocus();
				break;
		}

		// Update results unit adapter
		answerUnitSpinner.setAdapter(unitsAdapter);
		// Update image
		ViewEffects.spin(equationButton, null);
	}

	public final void clearErrors() {
		areaInputLayout.setError(null);
		lengthInputLayout.setError(null);
		// Disabling the error, not just nulling it, also drops the space the layout reserves for
		// the error line.
		areaInputLayout.setErrorEnabled(false);
		lengthInputLayout.setErrorEnabled(false);
	}

	// endregion
}
