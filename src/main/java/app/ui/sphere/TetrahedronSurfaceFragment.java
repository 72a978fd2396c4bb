/*
 * Calculator screen for a regular tetrahedron that converts between edge length and total surface
 * area in either direction. The mode field picks which quantity is unknown: updateForMode shows
 * only the input for the known quantity and rebinds the answer unit list, and resetFields then
 * zeroes the stored values and inputs. computeResult parses the visible input, converts it from
 * its selected unit into the unit at position 3, applies the formula there, and converts the
 * result into the answer spinner's unit before showResult renders it. A calculation starts from
 * the calc button after its press animation, from the keyboard Done action, or from a spinner
 * change when the input check passes. Lifecycle order matters: views are bound in onCreateView,
 * listeners in onViewCreated, and mode setup happens only in onActivityCreated, once the host
 * activity is available.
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
import app.geometry.solid.HyperboloidFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;
import util.ViewEffects;

/**
 * The fragment itself handles every view event, so one instance serves both inputs, all three
 * spinners and all three buttons; helpers such as createUnitAdapter, getTieMaxLength and
 * saveFormulaResult come from CalculatorFragment.
 */
public class TetrahedronSurfaceFragment extends CalculatorFragment
        implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * Host activity saved in onAttach and later cast to FormulaActivity for the toolbar, header
     * image and app bar, so the host must be that class as well as an ItemsCallback.
     */
    public Context context;
    /**
     * Receives the formula image and label tags when the equation button is pressed.
     */
    public ItemsCallback listener;
    /**
     * Unit list for the unknown quantity; it is rebuilt on each mode change and bound to
     * answerSpinner.
     */
    public SpinnerAdapter unitAdapter;
    public HyperboloidFormulas calculator;

    public TextView unknownLabel, answerText, areaLabel, lengthLabel;
    public Spinner areaUnitSpinner, lengthUnitSpinner, answerSpinner;
    public TextInputEditText areaInput, lengthInput;
    public TextInputLayout areaInputLayout, lengthInputLayout;
    public LinearLayout areaLayout, lengthLayout;
    public Button calcButton;
    public ImageButton equationButton, copyButton;

    /**
     * area and edge hold values in the working unit at spinner position 3, while answer holds the
     * result after conversion into the answer unit; resetFields zeroes all three.
     */
    public Double area, edge, answer;
    /**
     * Symbol of the unknown quantity, placed beside the result by showResult.
     */
    public String symbolText;
    /**
     * 0 computes surface area from edge and 1 computes edge from area; mode also indexes imageIds,
     * labelIds, symbolIds and unitArrayIds, where index 0 is the area entry and 1 the length
     * entry.
     */
    public int mode = 0;

    //Arrays for changing screen texts
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_tetrahedron_surface_by_edge_s,
            R.drawable.img_f3d_calc_tetrahedron_surface_by_edge_l,
    }, labelIds = {
            R.string.var_area_surface,
            R.string.var_length_edge,
    }, symbolIds = {
            R.string.var_area_surface_symbol_s_big,
            R.string.var_length_symbol_l_big,
    }, unitArrayIds = {
            R.array.units_area,
            R.array.units_length,
    };

    //--- Fragment callbacks
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Only the callback interface is checked here, but the FormulaActivity casts elsewhere
        // also require the host to be that class.
        if (context instanceof ItemsCallback) {
            this.listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //Tells the system that this fragment has menu itens to show
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The erase action clears inputs and result; returning false for any other item leaves it
        // to other handlers.
        if (item.getItemId() == R.id.action_erase) {
            this.resetFields();
            return true;
        } else {
            return false;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; texts, adapters and listeners are applied in
        // onViewCreated, once every reference exists.
        View view = inflater.inflate(R.layout.fragment_f3d_pyramid_tetrahedron_surface_by_edge, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);

        areaLabel = view.findViewById(R.id.txv_area_1);
        lengthLabel = view.findViewById(R.id.txv_length_1);

        areaLayout = view.findViewById(R.id.lnl_area_1);
        lengthLayout = view.findViewById(R.id.lnl_length_1);

        areaInput = view.findViewById(R.id.tie_area_1);
        lengthInput = view.findViewById(R.id.tie_length_1);

        areaInputLayout = view.findViewById(R.id.til_area_1);
        lengthInputLayout = view.findViewById(R.id.til_length_1);

        areaUnitSpinner = view.findViewById(R.id.spn_area_1);
        lengthUnitSpinner = view.findViewById(R.id.spn_length_1);

        answerSpinner = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        //Load the symbols into the labels
        ViewUtils.setText(getResources(), symbolIds[0], areaLabel);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel);

        //Set hints
        ViewUtils.setHint(getResources(), labelIds[0], areaInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthInputLayout);

        //Set and populate units spinners
        areaUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // Each input keeps a fixed unit list whatever the mode; only answerSpinner's list changes
        // with mode.
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));

        //Set listeners
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // Editor actions compute on Done, while the text watchers only manage error state and
        // clearing and never compute.
        areaInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        areaInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        areaUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        // answerSpinner shares this handler, so picking another result unit recomputes when the
        // inputs pass the check.
        answerSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FormulaActivity) context).collapsingToolbar.setTitle(getResources().getString(R.string.geometry_pyramid_tetrahedron));
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f3d_tetrahedron_surface_by_edge_s);

        this.calculator = new HyperboloidFormulas(context);

        // updateForMode runs before resetFields so answerSpinner already has its unit adapter when
        // resetFields selects position 3 on it.
        this.updateForMode();
        this.resetFields();
    }
    //*************************************************************************************************************************************

    //TextWatcher methods
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Do nothing
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Do nothing
    }

    @Override public void afterTextChanged(Editable s) {
        // The same watcher serves both inputs, so the editable is compared by identity to find the
        // changed field. Empty text clears errors and the result, text at or beyond
        // getTieMaxLength puts error message 2 on the matching layout, and shorter text just
        // clears errors.
        if (s.length() <= 0) {
            //If InputEditText doesn't have at least a number quantity entered

            //Put cursor back to where text centers
            if (s == areaInput.getEditableText()) areaInputLayout.requestFocus();
            else if (s == lengthInput.getEditableText()) lengthInputLayout.requestFocus();

            //Clean errors
            this.clearErrors();

            //Clear results, but not when it's already empty
            if (!ViewUtils.isEmpty(answerText) && !answerText.getText().equals("-")) {
                // The stored answer is zeroed together with the displayed dash, so field and
                // display both describe an empty result.
                this.answer = 0d;
                this.showResult(null);
            }
        } else if (s.length() >= this.getTieMaxLength()) {
            //If InputEditText has a number quantity at least bigger or equal to arbitrary maximum

            //Put the error into the TextInputLayout to show it to the user
            if (s == areaInput.getEditableText()) {
                areaInputLayout.setError(this.getErrorMessage(2));
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.setError(this.getErrorMessage(2));
            }
        } else {
            //If InputEditText doesn't have at least a number quantity bigger than arbitrary maximum

            //Clean the error message
            this.clearErrors();
        }
    }
    //*************************************************************************************************************************************

    //IndexCallback methods
    @Override public void onIndexSelected(int index) {
        // A new mode reconfigures the visible input and answer units, then wipes every value, so
        // nothing entered under the old mode carries over.
        this.mode = index;
        this.updateForMode();
        this.resetFields();
    }
    //*************************************************************************************************************************************

    //View.OnClickListener method
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_equation:
                // Each action waits for the press animation to end via onAnimationEnd, so the work
                // runs after the visual feedback, not on the click itself.
                AnimatorListenerAdapter clickListener1 = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //After the button animation, send the formula images and labels through callback
                        Resources res = context.getResources();
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Tags pair each formula image with its label by index, so imageIds and
                        // labelIds must keep the same length and order; index 1 pairs the
                        // edge-based length image with the edge length label.
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], res.getString(labelIds[i])));
                        }
                        listener.onItemsChanged(tags);
                    }
                };
                ViewEffects.press(equationButton, clickListener1);
                break;
            case R.id.imb_copy:
                AnimatorListenerAdapter clickListener2 = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //After the button animation, copy the result
                        copyResultIfValid(context, answerText, answer);
                    }
                };
                ViewEffects.press(copyButton, clickListener2);
                break;
            case R.id.btn_calc:
                AnimatorListenerAdapter clickListener3 = new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //After the button animation, do the calculation
                        computeResult();
                    }
                };
                ViewEffects.press(calcButton, clickListener3);
                break;
        }
    }
    //*************************************************************************************************************************************

    //TextView.OnEditorActionListener method
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done computes; updateForMode gives Done to the visible input and NONE to the hidden
        // one. Other actions return false to keep the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //If last key pressed was enter, do the calculation and return true to close keyboard
            this.computeResult();
            return true;
        }
        return false;
    }
    //*************************************************************************************************************************************

    //AdapterView.OnItemSelectedListener methods
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both inputs are passed whatever the mode; when the check fails the result returns to a
        // dash rather than keeping a value shown in the previous unit.
        if (isAllButOneFilled(new EditText[]{lengthInput, areaInput})) {
            this.computeResult();
        } else {
            this.showResult(null);
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing
    }
    //*************************************************************************************************************************************

    public final void updateForMode() {
        Resources res = context.getResources();
        EditText nextFocusTarget;

        // Mode 0 hides the area input because area is the unknown, and mode 1 hides the length
        // input; any other value changes no views but still rebinds the current unitAdapter.
        switch (mode) {
            case 0:
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                symbolText = res.getString(symbolIds[0]);

                //Populate selection spinners with new units
                unitAdapter = this.createUnitAdapter(unitArrayIds[0]);

                areaLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                // Only the visible field gets the Done action that onEditorAction listens for.
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                nextFocusTarget = lengthInput;
                nextFocusTarget.requestFocus();
                break;
            case 1:
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                symbolText = res.getString(symbolIds[1]);

                //Populate selection spinners with new units
                unitAdapter = this.createUnitAdapter(unitArrayIds[1]);

                areaLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);

                areaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);

                nextFocusTarget = areaInput;
                nextFocusTarget.requestFocus();
                break;
        }

        // Bound after the switch so the adapter chosen by either branch applies; its selection is
        // set by resetFields, not here.
        answerSpinner.setAdapter(unitAdapter);

        // Spins the equation button as a cue that its formula image changed.
        ViewEffects.spin(equationButton, null);
    }

    public final void computeResult() {
        switch (this.mode) {
            // The total surface is four equilateral faces of sqrt(3)/4 × l² each: an edge of 2 in
            // the working unit gives sqrt(3) × 4 ≈ 6.928, which is stored in area before
            // conversion into the answer unit.
            case 0: //By edge
                //Read the input and convert it from the selected unit
                try {
                    // edge first receives the raw parsed number, then is overwritten with that
                    // number converted from the selected length unit into unit position 3.
                    edge = UnitConverter.convertLength(
                            edge = UnitConverter.parseInput(context, lengthInput), lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    // A parse failure shows the exception message on the edge field, refocuses it
                    // with the keyboard open and shows a dash; the early return leaves area and
                    // answer as they were.
                    lengthInputLayout.setError(exception.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(context, lengthInputLayout);
                    this.showResult(null);
                    return;
                }

                //Call calculation: S = sqrt(3) * l^2
                this.showResult(
                        answer = UnitConverter.convertArea(
                                area = Math.sqrt(3.0) * (edge * edge), 3, answerSpinner.getSelectedItemPosition()));
                break;
            // Inverse of mode 0, l = sqrt(S / sqrt(3)): an area of about 6.928 gives sqrt(3) ×
            // 6.928 / 3 = 4 and an edge of 2.
            case 1: //By area
                //Read the input and convert it from the selected unit
                try {
                    // As in mode 0, area briefly holds the raw number before its converted value
                    // at unit position 3 replaces it.
                    area = UnitConverter.convertArea(
                            area = UnitConverter.parseInput(context, areaInput), areaUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException exception) {
                    areaInputLayout.setError(exception.getMessage());
                    areaInputLayout.requestFocus();
                    showKeyboard(context, areaInputLayout);
                    this.showResult(null);
                    return;
                }

                //Call calculation: l = sqrt(sqrt(3) * S / 3)
                this.showResult(
                        answer = UnitConverter.convertLength(
                                edge = Math.sqrt(Math.sqrt(3.0) * area / 3.0), 3, answerSpinner.getSelectedItemPosition()));
                break;
        }
    }

    public final void showResult(final Double ANSWER) {
        // A null ANSWER signals that no result exists and shows a dash; a value is formatted with
        // the unknown's symbol and the answer spinner's value and rendered as HTML.
        if (ANSWER != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(symbolText, this.getSpinnerValue(answerSpinner), ANSWER)));

            //Also hides the keyboard and collapses expanding toolbar
            hideKeyboard(context, lengthInput);
            ((FormulaActivity) context).appBar.setExpanded(false);

            // Errors are cleared only after a successful result; the dash branch leaves them in
            // place.
            this.clearErrors();
        } else answerText.setText("-");
    }

    public final void resetFields() {
        // One chained assignment zeroes all three values; the dash and cleared errors follow
        // below.
        area = edge = answer = 0d;

        // Every spinner returns to position 3, the same index computeResult uses as its working
        // unit.
        areaUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerSpinner.setSelection(3);

        // Clearing the inputs also runs afterTextChanged for each field; the showResult and
        // clearErrors calls below reset the display without depending on that.
        areaInput.setText("");
        lengthInput.setText("");

        this.showResult(null);
        this.clearErrors();

        (mode == 0 ? lengthInput : areaInput).requestFocus();
    }

    /**
     * Both layouts are cleared together, so an edit in either field removes errors from both.
     */
    public final void clearErrors() {
        areaInputLayout.setError(null);
        lengthInputLayout.setError(null);

        // Disabling error mode after nulling the text also frees the space the layout keeps for
        // error text.
        areaInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }
}
