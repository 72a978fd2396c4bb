/*
 * Lets the user enter the x and y coordinates of three points, each with its own length unit, and
 * computes the triangle's area in a chosen area unit. The input widgets, spinners and buttons all
 * route back to calculateArea, which parses and converts every coordinate to the unit at position
 * 3, checks the points with triangleValidator, applies the shoelace formula and passes the result
 * to showResult. The host must be both an ItemsCallback and a FormulaActivity. The host's
 * collapsing toolbar and header image are set up once the activity exists. The mode field selects
 * the layout, and only mode 0 is handled.
 */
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
import app.geometry.formulas.ConeCalc;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewEffects;

/**
 * Registers itself as the listener for clicks, keyboard actions, spinner selections, text changes
 * and index callbacks, so each handler below must tell its sources apart by view id or by the
 * Editable it receives.
 */
public class TriangleAreaByPointsFragment extends CalculatorFragment
		implements IndexCallback,
		           View.OnClickListener,
		           TextView.OnEditorActionListener,
		           AdapterView.OnItemSelectedListener,
		           TextWatcher {

	/**
	 * Kept from onAttach and later cast to FormulaActivity, so any host that is not a
	 * FormulaActivity fails with a ClassCastException in onActivityCreated or showResult.
	 */
	public Context hostContext;
	public ItemsCallback listener;
	public ImageButton equationButton, copyButton;
	public TextInputLayout x1Layout, y1Layout, x2Layout, y2Layout, x3Layout, y3Layout;
	public TextInputEditText x1Input, y1Input, x2Input, y2Input, x3Input, y3Input;
	public TextView unknownLabel, answerView, px1Label, py1Label, px2Label, py2Label, px3Label, py3Label;
	public LinearLayout row1Layout, row2Layout, row3Layout, row4Layout, row5Layout, row6Layout;
	public Spinner unit1Spinner, unit2Spinner, unit3Spinner, unit4Spinner, unit5Spinner, unit6Spinner;
	public Spinner answerUnitSpinner;
	public Button calcButton;
	public String areaSymbol;
	public SpinnerAdapter unitAdapter;

	/**
	 * Working values in the unit at spinner position 3 after conversion, except areaValue, which
	 * holds the area in the answer spinner's unit; resetFields sets them all to 0.0.
	 */
	public Double x1Value, y1Value, x2Value, y2Value, x3Value, y3Value, areaValue;

	/**
	 * Index into the four arrays below; only 0 changes the layout or runs a calculation, and any
	 * other value leaves updateLayout reapplying the previous adapter and calculateArea doing
	 * nothing.
	 */
	public int mode = 0;
	/**
	 * These four arrays are read in parallel by mode index, and the equation button pairs
	 * imageIds[i] with nameIds[i], so they must keep the same length.
	 */
	public final int[] imageIds= {
			R.drawable.img_f2d_calc_triangle_area_by_points_a
	};
	public final int[] nameIds= {
			R.string.var_area
	};
	public final int[] symbolIds = {
			R.string.var_area_symbol_a_big
	};
	public final int[] unitArrayIds = {
			R.array.units_area
	};
	/**
	 * Created in onActivityCreated, so calculateArea can only run after that callback.
	 */
	public ConeCalc         triangleValidator;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is checked only for ItemsCallback here, although later code also casts it to
		// FormulaActivity.
		if(context instanceof ItemsCallback) {
			listener = (ItemsCallback) context;
			hostContext = context;
		} else {
			throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Indica que o fragmento terá seu próprio menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//noinspection ConstantConditions
		((FormulaActivity) hostContext).collapsingToolbar.setTitle(
				getString(R.string.geometry_triangle));
		((FormulaActivity) hostContext).headerImage.
				setImageResource(R.drawable.img_f2d_triangle_area_by_points_a);

		// updateLayout must run before resetFields, because updateLayout gives answerUnitSpinner
		// its adapter and resetFields then selects position 3 in it.
		triangleValidator = new ConeCalc(hostContext);

		updateLayout();
		resetFields();
	}

	/**
	 * Only looks up views; labels, adapters and listeners are attached in onViewCreated, which the
	 * framework calls after this returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Infla o layout para o fragmento
		View rootView = inflater.inflate(R.layout.fragment_f2d_triangle_area_by_points, container, false);
		//instancia os componentes
		equationButton = rootView.findViewById(R.id.imb_equation);
		copyButton     = rootView.findViewById(R.id.imb_copy);
		unknownLabel   = rootView.findViewById(R.id.txv_unknown);
		answerView     = rootView.findViewById(R.id.txv_answer);
		px1Label       = rootView.findViewById(R.id.txv_length_signed_1);
		py1Label       = rootView.findViewById(R.id.txv_length_signed_2);
		px2Label       = rootView.findViewById(R.id.txv_length_signed_3);
		py2Label       = rootView.findViewById(R.id.txv_length_signed_4);
		px3Label       = rootView.findViewById(R.id.txv_length_signed_5);
		py3Label       = rootView.findViewById(R.id.txv_length_signed_6);
		row1Layout     = rootView.findViewById(R.id.lnl_length_signed_1);
		row2Layout     = rootView.findViewById(R.id.lnl_length_signed_2);
		row3Layout     = rootView.findViewById(R.id.lnl_length_signed_3);
		row4Layout     = rootView.findViewById(R.id.lnl_length_signed_4);
		row5Layout     = rootView.findViewById(R.id.lnl_length_signed_5);
		row6Layout     = rootView.findViewById(R.id.lnl_length_signed_6);
		x1Input        = rootView.findViewById(R.id.tie_length_signed_1);
		y1Input        = rootView.findViewById(R.id.tie_length_signed_2);
		x2Input        = rootView.findViewById(R.id.tie_length_signed_3);
		y2Input        = rootView.findViewById(R.id.tie_length_signed_4);
		x3Input        = rootView.findViewById(R.id.tie_length_signed_5);
		y3Input        = rootView.findViewById(R.id.tie_length_signed_6);
		x1Layout       = rootView.findViewById(R.id.til_length_signed_1);
		y1Layout       = rootView.findViewById(R.id.til_length_signed_2);
		x2Layout       = rootView.findViewById(R.id.til_length_signed_3);
		y2Layout       = rootView.findViewById(R.id.til_length_signed_4);
		x3Layout       = rootView.findViewById(R.id.til_length_signed_5);
		y3Layout       = rootView.findViewById(R.id.til_length_signed_6);
		unit1Spinner    = rootView.findViewById(R.id.spn_length_signed_1);
		unit2Spinner    = rootView.findViewById(R.id.spn_length_signed_2);
		unit3Spinner    = rootView.findViewById(R.id.spn_length_signed_3);
		unit4Spinner    = rootView.findViewById(R.id.spn_length_signed_4);
		unit5Spinner    = rootView.findViewById(R.id.spn_length_signed_5);
		unit6Spinner    = rootView.findViewById(R.id.spn_length_signed_6);
		answerUnitSpinner = rootView.findViewById(R.id.spn_answer);
		calcButton     = rootView.findViewById(R.id.btn_calc);
		return rootView;
	}

	/**
	 * The label and hint strings are parsed as HTML so they can carry markup such as subscripts.
	 * The six coordinate spinners each get their own length adapter, while the answer spinner gets
	 * its area adapter later in updateLayout.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//Atribui os valores a serem usados para cada FormattedText
		px1Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_px1_small)));
		py1Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_py1_small)));
		px2Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_px2_small)));
		py2Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_py2_small)));
		px3Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_px3_small)));
		py3Label.setText(
				Html.fromHtml(
						getString(
								R.string.var_point_symbol_py3_small)));
		//Insere os valores de hint
		x1Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_x1)));
		y1Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_y1)));
		x2Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_x2)));
		y2Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_y2)));
		x3Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_x3)));
		y3Layout.setHint(
				Html.fromHtml(
						getString(
								R.string.var_point_y3)));
		unit1Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		unit2Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		unit3Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		unit4Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		unit5Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		unit6Spinner.setAdapter(createUnitAdapter(R.array.units_length));
		//Atribui os listeners de clique
		equationButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		x1Input.setOnEditorActionListener(this);
		y1Input.setOnEditorActionListener(this);
		x2Input.setOnEditorActionListener(this);
		y2Input.setOnEditorActionListener(this);
		x3Input.setOnEditorActionListener(this);
		y3Input.setOnEditorActionListener(this);
		x1Input.addTextChangedListener(this);
		y1Input.addTextChangedListener(this);
		x2Input.addTextChangedListener(this);
		y2Input.addTextChangedListener(this);
		x3Input.addTextChangedListener(this);
		y3Input.addTextChangedListener(this);
		unit1Spinner.setOnItemSelectedListener(this);
		unit2Spinner.setOnItemSelectedListener(this);
		unit3Spinner.setOnItemSelectedListener(this);
		unit4Spinner.setOnItemSelectedListener(this);
		unit5Spinner.setOnItemSelectedListener(this);
		unit6Spinner.setOnItemSelectedListener(this);
		answerUnitSpinner.setOnItemSelectedListener(this);
		calcButton.setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_formula, menu);
	}

	/**
	 * The erase item clears every field and result; returning false for other items lets other
	 * handlers process them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.action_erase:
				resetFields();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Each button first plays a press animation, and its action runs only when that animation
	 * ends, so a tap has a short delay before anything happens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_calc:
				ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						calculateArea();
					}
				});
				break;
			case R.id.imb_copy:
				ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Passes the stored areaValue along with the displayed text; after a reset
						// or a cleared input areaValue is 0.0.
						copyResultIfValid(hostContext, answerView, areaValue);
					}
				});
				break;
			case R.id.imb_equation:
				ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						Resources resources = hostContext.getResources();
						ArrayList<Tag> list = new ArrayList<>();
						// Builds one Tag per mode entry from the image and name arrays and hands
						// the whole list to the host through ItemsCallback.
						for (int i = 0; i < imageIds.length; i++) {
							list.add(new Tag(imageIds[i], resources.getString(nameIds[i])));
						}
						listener.onItemsChanged(list);
					}
				});
				break;
		}
	}


	/**
	 * Only the Done action triggers a calculation, and updateLayout gives that action to y3Input
	 * alone; returning false for Next lets the keyboard move focus to the following field.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			calculateArea();
			return true;
		}
		return false;
	}

	/**
	 * Shared by all seven spinners: changing any unit recalculates at once if all six inputs hold
	 * text, otherwise the answer is reset to "-".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (areAllFilled(new EditText[]{x1Input, y1Input, x2Input, y2Input, x3Input, y3Input})) {
			calculateArea();
		} else {
			showResult(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Switching mode rebuilds the layout and wipes all inputs, so values typed under one mode
	 * never carry over.
	 */
	@Override
	public void onIndexSelected(int position) {
		mode = position;
		updateLayout();
		resetFields();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The Editable is matched by identity against each input's own buffer to find which field
	 * changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// When a field is emptied, focus moves to its layout, all errors are cleared and any shown
		// answer is replaced by "-" with areaValue set back to 0.0, so a later copy uses 0.0.
		if (s.length() <= 0) {
			if (s == x1Input.getEditableText()) {
				x1Layout.requestFocus();
			} else if (s == y1Input.getEditableText()) {
				y1Layout.requestFocus();
			}else if (s == x2Input.getEditableText()) {
				x2Layout.requestFocus();
			}else if (s == y2Input.getEditableText()) {
				y2Layout.requestFocus();
			}else if (s == x3Input.getEditableText()) {
				x3Layout.requestFocus();
			}else if (s == y3Input.getEditableText()) {
				y3Layout.requestFocus();
			}
			clearErrors();
			if (!answerView.getText().toString().isEmpty() && !answerView.getText().equals("-")) {
				areaValue = 0.0;
				showResult(null);
			}
		} else if (s.length() >= getTieMaxLength()) {
			if (s == x1Input.getEditableText()) {
				x1Layout.setError(getErrorMessage(2));
			} else if (s == y1Input.getEditableText()) {
				y1Layout.setError(getErrorMessage(2));
			}else if (s == x2Input.getEditableText()) {
				x2Layout.setError(getErrorMessage(2));
			}else if (s == y2Input.getEditableText()) {
				y2Layout.setError(getErrorMessage(2));
			}else if (s == x3Input.getEditableText()) {
				x3Layout.setError(getErrorMessage(2));
			}else if (s == y3Input.getEditableText()) {
				y3Layout.setError(getErrorMessage(2));
			}
		} else {
			clearErrors();
		}
	}

	/**
	 * Sets every value to 0.0, every spinner to position 3, empties every input and shows "-".
	 * Emptying the inputs also runs afterTextChanged, which moves focus around; the final
	 * requestFocus returns it to the first field.
	 */
	public final void resetFields() {
		x1Value    = 0.0;
		y1Value    = 0.0;
		x2Value    = 0.0;
		y2Value    = 0.0;
		x3Value    = 0.0;
		y3Value    = 0.0;
		areaValue  = 0.0;
		unit1Spinner.setSelection(3);
		unit2Spinner.setSelection(3);
		unit3Spinner.setSelection(3);
		unit4Spinner.setSelection(3);
		unit5Spinner.setSelection(3);
		unit6Spinner.setSelection(3);
		answerUnitSpinner.setSelection(3);
		x1Input.setText("");
		y1Input.setText("");
		x2Input.setText("");
		y2Input.setText("");
		x3Input.setText("");
		y3Input.setText("");
		showResult(null);
		clearErrors();
		x1Input.requestFocus();
	}

	/**
	 * For mode 0 this shows all six rows and loads the area symbol and area unit adapter. It also
	 * chains the keyboard action from Next to Done across the six inputs in order x1, y1, x2, y2,
	 * x3, y3.
	 */
	public final void updateLayout() {
		Resources res = hostContext.getResources();
		if (mode == 0) {
			equationButton.setImageResource(imageIds[0]);
			unknownLabel.setText(res.getString(nameIds[0]));
			areaSymbol = res.getString(symbolIds[0]);
			unitAdapter = createUnitAdapter(unitArrayIds[0]);
			row1Layout.setVisibility(View.VISIBLE);
			row2Layout.setVisibility(View.VISIBLE);
			row3Layout.setVisibility(View.VISIBLE);
			row4Layout.setVisibility(View.VISIBLE);
			row5Layout.setVisibility(View.VISIBLE);
			row6Layout.setVisibility(View.VISIBLE);
			x1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			y1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			x2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			y2Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			x3Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			y3Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			x1Input.requestFocus();
		}
		// Runs for every mode, so a mode other than 0 reuses whatever unitAdapter was last built.
		answerUnitSpinner.setAdapter(unitAdapter);
		ViewEffects.spin(equationButton, null);
	}

	/**
	 * Setting the error to null and then disabling it removes both the message and the space the
	 * layout keeps for it.
	 */
	public final void clearErrors() {
		x1Layout.setError(null);
		y1Layout.setError(null);
		x2Layout.setError(null);
		y2Layout.setError(null);
		x3Layout.setError(null);
		y3Layout.setError(null);
		x1Layout.setErrorEnabled(false);
		y1Layout.setErrorEnabled(false);
		x2Layout.setErrorEnabled(false);
		y2Layout.setErrorEnabled(false);
		x3Layout.setErrorEnabled(false);
		y3Layout.setErrorEnabled(false);
	}

	/**
	 * Also replaces the answer with "-", so an error never sits next to an area from earlier
	 * input.
	 */
	public final void showError(Context context, TextInputLayout layout, String errorMessage) {
		layout.setError(errorMessage);
		layout.requestFocus();
		showKeyboard(context, layout);
		showResult(null);
	}

	/**
	 * A non-null value is formatted with the area symbol and the answer unit's label, shown as
	 * HTML, and followed by hiding the keyboard, collapsing the app bar and clearing errors. A
	 * null value only writes "-".
	 */
	public final void showResult(Double value) {
		if (value != null) {
			answerView.setText(
					Html.fromHtml(
							saveFormulaResult(
									areaSymbol,
									getSpinnerValue(answerUnitSpinner),
									value)));
			hideKeyboard(hostContext, x2Input);
			//noinspection ConstantConditions
			((FormulaActivity) hostContext).appBar.setExpanded(false);
			clearErrors();
		} else {
			answerView.setText("-");
		}
	}

	/**
	 * Fields are handled in order x1, y1, x2, y2, x3, y3; the first one that fails to parse or
	 * convert shows its error and stops the method, so later fields keep their previous values and
	 * areaValue is left as it was.
	 */
	public final void calculateArea() {
		if (mode == 0) {
			try {
				// Each coordinate is parsed and then converted from its own spinner's unit to
				// position 3, so the six numbers share one unit before the formula uses them.
				x1Value    = UnitConverter.parseInput(hostContext, x1Input);
				x1Value    = UnitConverter.convertLength(x1Value, unit1Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, x1Layout, e.getMessage());
				return;
			}
			try {
				y1Value    = UnitConverter.parseInput(hostContext, y1Input);
				y1Value    = UnitConverter.convertLength(y1Value, unit2Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, y1Layout, e.getMessage());
				return;
			}
			try {
				x2Value    = UnitConverter.parseInput(hostContext, x2Input);
				x2Value    = UnitConverter.convertLength(x2Value, unit3Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, x2Layout, e.getMessage());
				return;
			}
			try {
				y2Value = UnitConverter.parseInput(hostContext, y2Input);
				y2Value = UnitConverter.convertLength(y2Value, unit4Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, y2Layout, e.getMessage());
				return;
			}
			try {
				x3Value    = UnitConverter.parseInput(hostContext, x3Input);
				x3Value    = UnitConverter.convertLength(x3Value, unit5Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, x3Layout, e.getMessage());
				return;
			}
			try {
				y3Value    = UnitConverter.parseInput(hostContext, y3Input);
				y3Value    = UnitConverter.convertLength(y3Value, unit6Spinner.getSelectedItemPosition(), 3);
			} catch (NumberFormatException | NullPointerException e) {
				showError(hostContext, y3Layout, e.getMessage());
				return;
			}
			try {
				// When the validator rejects the points, an IllegalArgumentException carrying its
				// message is thrown and caught just below. For example, points (0,0), (4,0) and
				// (0,3) give |0 + (0 + 12) - (0 + (0 + 0))| / 2 = 6 in the common unit.
				if (triangleValidator.canFormTriangleFromPoints(x1Value, y1Value, x2Value, y2Value, x3Value, y3Value)) {
					// Shoelace formula for the area of a triangle given by its vertices
					areaValue = Math.abs(x3Value * y1Value + (x1Value * y2Value + x2Value * y3Value)
							- (x1Value * y3Value + (x3Value * y2Value + x2Value * y1Value))) / 2.0;
					// The area is computed in the square of the common unit and only then
					// converted to the answer spinner's unit, so changing the answer unit needs no
					// new parsing.
					areaValue = UnitConverter.convertArea(areaValue, 3, answerUnitSpinner.getSelectedItemPosition());
				} else {
					throw new IllegalArgumentException(triangleValidator.getString(R.string.error_triangle_non_exist));
				}
			} catch (IllegalArgumentException e) {
				// Errors from the validation step are always shown on the first coordinate's
				// layout, whichever point caused them.
				showError(hostContext, x1Layout, e.getMessage());
				return;
			}
			showResult(areaValue);
		}
	}
}
