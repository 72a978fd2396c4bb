/*
 * Computes the straight-line distance between two points in 3D space from six coordinate fields,
 * each of which has its own length-unit spinner, and shows the result in the unit picked on the
 * answer spinner. The calls follow the fragment lifecycle: onAttach stores the context and
 * callback, onCreateView binds the views, onViewCreated sets labels, adapters and listeners, and
 * onActivityCreated sets up the header, runs setupViews and then reset. After that, typing, unit
 * changes, the keyboard Done action and the calculate button all lead into calculate. calculate
 * converts every coordinate to the unit at spinner position 3 and converts the answer back out of
 * it.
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

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solver.ExtraCalculatorE;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import util.ViewEffects;

/**
 * One listener object handles clicks, keyboard actions, spinner selections and text changes for
 * every input, so each handler tells the views apart by view id or by comparing Editable
 * instances.
 */
public class DistancePointToPoint3DFragment extends CalculatorFragment implements IndexCallback, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Set only in onAttach, and only when the host implements ItemsCallback. Later code also casts
     * it to FormulaActivity.
     */
    public Context context;
    /**
     * Receives the list of formula tags when the equation image is pressed.
     */
    public ItemsCallback listener;
    /**
     * Built in setupViews from the unit array of the current mode and attached only to answerUnit.
     * Each coordinate spinner gets its own adapter in onViewCreated.
     */
    public SpinnerAdapter unitAdapter;
    /**
     * Symbol passed to saveFormulaResult to label the displayed answer.
     */
    public String unitSymbol;

    public ImageButton equationButton, copyButton;
    public TextView unknownText, answerText, labelX1, labelY1, labelZ1, labelX2, labelY2, labelZ2;
    public TextInputEditText inputX1, inputY1, inputZ1, inputX2, inputY2, inputZ2;
    public TextInputLayout layoutX1, layoutY1, layoutZ1, layoutX2, layoutY2, layoutZ2;
    public LinearLayout rowX1, rowY1, rowZ1, rowX2, rowY2, rowZ2;
    public Spinner unitX1, unitY1, unitZ1, unitX2, unitY2, unitZ2, answerUnit;
    public Button calcButton;

    /**
     * Hold the parsed coordinates after conversion to the unit at spinner position 3, so all six
     * share one unit before they are subtracted.
     */
    public Double valueX1, valueY1, valueZ1;
    public Double valueX2, valueY2, valueZ2;
    /**
     * Distance in the unit of the answer spinner after calculate. reset and afterTextChanged set
     * it back to 0.0, and the copy action reads it.
     */
    public Double answerValue;

    //formulas group index
    public int mode = 0;

    //formula parameters
    public final int[] imageIds = {
            R.drawable.img_f1d_calc_ag_distance_point_to_point_3d,
    };
    /**
     * Parallel to imageIds, and indexed the same way, by mode. The equation tag loop reads
     * titleIds[i] for each index of imageIds.
     */
    public final int[] titleIds = {
            R.string.geometry_ag_distance_point_to_point_3d,
    };
    /**
     * Indexed by mode. Entry 0 becomes unitSymbol in setupViews.
     */
    public final int[] symbolIds = {
            R.string.var_length_symbol_d_small,
    };
    /**
     * Indexed by mode. Entry 0 is the unit array used for the answer spinner's adapter.
     */
    public final int[] unitIds = {
            R.array.units_length};

    public ExtraCalculatorE calculator;

    /**
     * The context from onAttach and the views from onCreateView must both exist by now. setupViews
     * runs before reset so that reset's setSelection on answerUnit applies to the adapter
     * setupViews has just attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a FormulaActivity as well as an ItemsCallback. onAttach checks only the
        // second, so any other host fails on this cast.
        FormulaActivity activity = (FormulaActivity) context;

        //set formula group title
        String title = getResources().getString(R.string.geometry_ag_distance_point_to_point_3d);
        activity.collapsingToolbar.setTitle(title);

        //set formula group image
        ((FormulaActivity) context).headerImage.setImageResource(R.drawable.img_f1d_ag_distance_point_to_point_3d);

        //instantiate formula calculator
        calculator = new ExtraCalculatorE(context);

        //load formula data
        setupViews();

        //clean formula
        reset();
    }

    /**
     * Parses the fields in a fixed order, X1, Y1, Z1, X2, Y2, Z2. The first parse or conversion
     * that throws puts its message on that field's layout and returns, so later fields keep their
     * previous values and no answer is shown.
     */
    public final void calculate() {
        if (mode == 0) {
            try {
                valueX1 = UnitConverter.parseInput(context, inputX1);
                // Converts from the unit picked on this coordinate's spinner to position 3. This
                // lets each coordinate use a different unit, for example X1 in one unit and X2 in
                // another.
                valueX1 = UnitConverter.convertLength(valueX1, unitX1.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                // showError also blanks the answer through showResult(null), so a failed field
                // never leaves an old result visible.
                showError(context, layoutX1, ex.getMessage());
                return;
            }

            try {
                valueY1 = UnitConverter.parseInput(context, inputY1);
                valueY1 = UnitConverter.convertLength(valueY1, unitY1.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                showError(context, layoutY1, ex.getMessage());
                return;
            }

            try {
                valueZ1 = UnitConverter.parseInput(context, inputZ1);
                valueZ1 = UnitConverter.convertLength(valueZ1, unitZ1.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                showError(context, layoutZ1, ex.getMessage());
                return;
            }

            try {
                valueX2 = UnitConverter.parseInput(context, inputX2);
                valueX2 = UnitConverter.convertLength(valueX2, unitX2.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                showError(context, layoutX2, ex.getMessage());
                return;
            }

            try {
                valueY2 = UnitConverter.parseInput(context, inputY2);
                valueY2 = UnitConverter.convertLength(valueY2, unitY2.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                showError(context, layoutY2, ex.getMessage());
                return;
            }

            try {
                valueZ2 = UnitConverter.parseInput(context, inputZ2);
                valueZ2 = UnitConverter.convertLength(valueZ2, unitZ2.getSelectedItemPosition(), 3);
            } catch (NumberFormatException | NullPointerException ex) {
                showError(context, layoutZ2, ex.getMessage());
                return;
            }

            // calculate answer value by formula
            double dx = valueX1 - valueX2;
            double dy = valueY1 - valueY2;
            double dz = valueZ1 - valueZ2;
            // The order of subtraction does not matter, because each difference is squared. For
            // example, points (1, 2, 3) and (4, 6, 3) give dx = -3, dy = -4 and dz = 0, so the sum
            // is 25 and the distance is 5 in the common unit.
            answerValue = Math.sqrt(dz * dz + (dy * dy + dx * dx));

            // convert answer value to selected unit
            answerValue = UnitConverter.convertLength(answerValue, 3, answerUnit.getSelectedItemPosition());

            // display answer value
            showResult(answerValue);
        }
    }

    /**
     * Only mode 0 has a branch here. For any other mode nothing in the branch runs, and answerUnit
     * receives whatever adapter unitAdapter already holds.
     */
    public final void setupViews() {
        Resources res = context.getResources();

        if (mode == 0) {
            // set formula image
            equationButton.setImageResource(imageIds[0]);

            // set label for unknown text
            unknownText.setText(res.getString(titleIds[0]));

            // set variable symbol
            unitSymbol = res.getString(symbolIds[0]);

            // set units spinner list
            unitAdapter = createUnitAdapter(unitIds[0]);

            // show layouts and rows
            rowX1.setVisibility(View.VISIBLE);
            rowY1.setVisibility(View.VISIBLE);
            rowZ1.setVisibility(View.VISIBLE);
            rowX2.setVisibility(View.VISIBLE);
            rowY2.setVisibility(View.VISIBLE);
            rowZ2.setVisibility(View.VISIBLE);

            // set action buttons on keyboard
            inputX1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            inputY1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            inputZ1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            inputX2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            inputY2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Only the last field gets the Done action, which onEditorAction turns into a
            // calculation. The other five move focus to the next field.
            inputZ2.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // set first input text box to receive focus
            inputX1.requestFocus();
        }

        // set units spinner adapter
        answerUnit.setAdapter(unitAdapter);

        // Plays the spin effect on the equation image with no end listener, so nothing waits for
        // it to finish.
        ViewEffects.spin(equationButton, null);
    }

    /**
     * A null result means there is no valid answer and shows a dash. A value is formatted together
     * with the symbol and the answer unit's text, the keyboard is hidden, the app bar collapses so
     * the inputs stay in view, and all field errors are cleared.
     */
    public final void showResult(Double result) {
        if (result != null) {
            // display formatted results
            answerText.setText(Html.fromHtml(saveFormulaResult(unitSymbol, getSpinnerValue(answerUnit), result)));
            //readjust the window to display the inputs
            hideKeyboard(context, inputZ2);
            ((FormulaActivity) context).appBar.setExpanded(false);

            //remove all errors
            clearErrors();
        } else {
            // display a simple dash
            answerText.setText("-");
        }
    }

    /**
     * Rejects any host that does not implement ItemsCallback by throwing. In that case context is
     * never stored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            listener = (ItemsCallback) context;
            this.context = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_formula, menu);
    }

    /**
     * The six rows share the numeric suffixes 1 to 6 in their view ids, mapped in order to X1, Y1,
     * Z1, X2, Y2 and Z2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate formula fragment layout
        View view = inflater.inflate(R.layout.fragment_f1d_ag_distance_point_to_point_3d, container, false);

        // initialize views
        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);
        unknownText = view.findViewById(R.id.txv_unknown);
        answerText = view.findViewById(R.id.txv_answer);
        labelX1 = view.findViewById(R.id.txv_length_signed_1);
        labelY1 = view.findViewById(R.id.txv_length_signed_2);
        labelZ1 = view.findViewById(R.id.txv_length_signed_3);
        labelX2 = view.findViewById(R.id.txv_length_signed_4);
        labelY2 = view.findViewById(R.id.txv_length_signed_5);
        labelZ2 = view.findViewById(R.id.txv_length_signed_6);
        rowX1 = view.findViewById(R.id.lnl_length_signed_1);
        rowY1 = view.findViewById(R.id.lnl_length_signed_2);
        rowZ1 = view.findViewById(R.id.lnl_length_signed_3);
        rowX2 = view.findViewById(R.id.lnl_length_signed_4);
        rowY2 = view.findViewById(R.id.lnl_length_signed_5);
        rowZ2 = view.findViewById(R.id.lnl_length_signed_6);
        layoutX1 = view.findViewById(R.id.til_length_signed_1);
        layoutY1 = view.findViewById(R.id.til_length_signed_2);
        layoutZ1 = view.findViewById(R.id.til_length_signed_3);
        layoutX2 = view.findViewById(R.id.til_length_signed_4);
        layoutY2 = view.findViewById(R.id.til_length_signed_5);
        layoutZ2 = view.findViewById(R.id.til_length_signed_6);
        inputX1 = view.findViewById(R.id.tie_length_signed_1);
        inputY1 = view.findViewById(R.id.tie_length_signed_2);
        inputZ1 = view.findViewById(R.id.tie_length_signed_3);
        inputX2 = view.findViewById(R.id.tie_length_signed_4);
        inputY2 = view.findViewById(R.id.tie_length_signed_5);
        inputZ2 = view.findViewById(R.id.tie_length_signed_6);
        unitX1 = view.findViewById(R.id.spn_length_signed_1);
        unitY1 = view.findViewById(R.id.spn_length_signed_2);
        unitZ1 = view.findViewById(R.id.spn_length_signed_3);
        unitX2 = view.findViewById(R.id.spn_length_signed_4);
        unitY2 = view.findViewById(R.id.spn_length_signed_5);
        unitZ2 = view.findViewById(R.id.spn_length_signed_6);
        answerUnit = view.findViewById(R.id.spn_answer);
        calcButton = view.findViewById(R.id.btn_calc);

        return view;
    }

    /**
     * Only the erase item is handled, by a full reset. Returning false for any other item leaves
     * it to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Runs after onCreateView has bound every view, so none of these lookups is null unless the
     * layout lacks an id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // set label text
        labelX1.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px1_small)));
        labelY1.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py1_small)));
        labelZ1.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_pz1_small)));
        labelX2.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_px2_small)));
        labelY2.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_py2_small)));
        labelZ2.setText(Html.fromHtml(getResources().getString(R.string.var_point_symbol_pz2_small)));

        // set hint in input boxes
        layoutX1.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x1)));
        layoutY1.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y1)));
        layoutZ1.setHint(Html.fromHtml(getResources().getString(R.string.var_point_z1)));
        layoutX2.setHint(Html.fromHtml(getResources().getString(R.string.var_point_x2)));
        layoutY2.setHint(Html.fromHtml(getResources().getString(R.string.var_point_y2)));
        layoutZ2.setHint(Html.fromHtml(getResources().getString(R.string.var_point_z2)));

        // setup spinner lists
        unitX1.setAdapter(createUnitAdapter(R.array.units_length));
        unitY1.setAdapter(createUnitAdapter(R.array.units_length));
        unitZ1.setAdapter(createUnitAdapter(R.array.units_length));
        unitX2.setAdapter(createUnitAdapter(R.array.units_length));
        unitY2.setAdapter(createUnitAdapter(R.array.units_length));
        unitZ2.setAdapter(createUnitAdapter(R.array.units_length));

        // add onClick events (image buttons)
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // A long press on the copy button goes to copyListener, while a short press goes through
        // onClick.
        copyButton.setOnLongClickListener(copyListener);

        // add editor action events
        inputX1.setOnEditorActionListener(this);
        inputY1.setOnEditorActionListener(this);
        inputZ1.setOnEditorActionListener(this);
        inputX2.setOnEditorActionListener(this);
        inputY2.setOnEditorActionListener(this);
        inputZ2.setOnEditorActionListener(this);

        // add text change events
        inputX1.addTextChangedListener(this);
        inputY1.addTextChangedListener(this);
        inputZ1.addTextChangedListener(this);
        inputX2.addTextChangedListener(this);
        inputY2.addTextChangedListener(this);
        inputZ2.addTextChangedListener(this);

        // add item selection events (spinners)
        unitX1.setOnItemSelectedListener(this);
        unitY1.setOnItemSelectedListener(this);
        unitZ1.setOnItemSelectedListener(this);
        unitX2.setOnItemSelectedListener(this);
        unitY2.setOnItemSelectedListener(this);
        unitZ2.setOnItemSelectedListener(this);
        // The answer spinner shares the handler, so changing the output unit recalculates when all
        // fields are filled.
        answerUnit.setOnItemSelectedListener(this);

        // add onClick event (calc button)
        calcButton.setOnClickListener(this);
    }

    /**
     * Handles three cases. An empty field moves focus to its layout, clears errors and blanks any
     * shown answer. A field at or over getTieMaxLength gets error message 2 on its own layout. Any
     * other length clears errors. The field is found by comparing the Editable instances, and
     * clearErrors clears all six layouts, not only the edited one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= 0) {
            if (s == inputX1.getEditableText()) {
                layoutX1.requestFocus();
            } else if (s == inputY1.getEditableText()) {
                layoutY1.requestFocus();
            } else if (s == inputZ1.getEditableText()) {
                layoutZ1.requestFocus();
            } else if (s == inputX2.getEditableText()) {
                layoutX2.requestFocus();
            } else if (s == inputY2.getEditableText()) {
                layoutY2.requestFocus();
            } else if (s == inputZ2.getEditableText()) {
                layoutZ2.requestFocus();
            }

            clearErrors();

            if (!answerText.getText().toString().isEmpty() && !answerText.getText().equals("-")) {
                // answer already has a precalculated value
                answerValue = 0.0;
                showResult(null);
            }
        } else if (s.length() >= getTieMaxLength()) {
            if (s == inputX1.getEditableText()) {
                layoutX1.setError(getErrorMessage(2));
            } else if (s == inputY1.getEditableText()) {
                layoutY1.setError(getErrorMessage(2));
            } else if (s == inputZ1.getEditableText()) {
                layoutZ1.setError(getErrorMessage(2));
            } else if (s == inputX2.getEditableText()) {
                layoutX2.setError(getErrorMessage(2));
            } else if (s == inputY2.getEditableText()) {
                layoutY2.setError(getErrorMessage(2));
            } else if (s == inputZ2.getEditableText()) {
                layoutZ2.setError(getErrorMessage(2));
            }
        } else {
            clearErrors();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Switching the formula group rebuilds the views for the new mode and then clears everything,
     * since old inputs belong to the old formula.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        setupViews();
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each button runs its action only after its animation ends. The animation and listener
        // are passed to ViewEffects.press. Unknown view ids are ignored.
        AnimatorListenerAdapter listener;
        View view;
        switch (v.getId()) {
            case R.id.btn_calc:
                view = calcButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calculate();
                    }
                };
                break;
            case R.id.imb_copy:
                view = copyButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies from the displayed text and answerValue as they are when the
                        // press animation ends.
                        copyResultIfValid(context, answerText, answerValue);
                    }
                };
                break;
            case R.id.imb_equation:
                view = equationButton;
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // pass the formula images and titles to the listener
                        Resources res = context.getResources();
                        // Builds one tag per formula, pairing each image id with its title string
                        // by index, for the callback to show.
                        ArrayList<Tag> tags = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            tags.add(new Tag(imageIds[i], res.getString(titleIds[i])));
                        }
                        DistancePointToPoint3DFragment.this.listener.onItemsChanged(tags);
                    }
                };
                break;
            default:
                return;
        }
        ViewEffects.press(view, listener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done calculates, and that action is set only on the Z2 field. Returning false for
        // Next lets the default handling move focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // user clicked in "Done" button
            calculate();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change, on a coordinate or on the answer, recalculates when all six inputs
        // are filled. Otherwise the answer is blanked. The setSelection calls in
        // reset() can also land here.
        if (areAllFilled(new EditText[]{inputX1, inputY1, inputZ1, inputX2, inputY2, inputZ2})) {
            // calculate using selected unit
            calculate();
        } else {
            // clean result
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
     * Puts every value back to 0.0 and every spinner back to position 3, the common unit used by
     * calculate. Clearing the text fires afterTextChanged for each field, which moves focus to
     * that field's layout, so focus is set on X1 again at the end.
     */
    public final void reset() {
        // initialize control values
        valueX1 = valueY1 = valueZ1 = 0.0;
        valueX2 = valueY2 = valueZ2 = 0.0;
        answerValue = 0.0;

        // reset spinners
        unitX1.setSelection(3);
        unitY1.setSelection(3);
        unitZ1.setSelection(3);
        unitX2.setSelection(3);
        unitY2.setSelection(3);
        unitZ2.setSelection(3);
        answerUnit.setSelection(3);

        // erase input box text
        inputX1.setText("");
        inputY1.setText("");
        inputZ1.setText("");
        inputX2.setText("");
        inputY2.setText("");
        inputZ2.setText("");

        // remove any previous displayed result
        showResult(null);

        // remove all errors
        clearErrors();

        // force focus to first input box
        inputX1.requestFocus();
    }

    public final void clearErrors() {
        // Clears the message first, then disables the error, so that each layout hides its error
        // area as well as its text.
        layoutX1.setError(null);
        layoutY1.setError(null);
        layoutZ1.setError(null);
        layoutX2.setError(null);
        layoutY2.setError(null);
        layoutZ2.setError(null);

        layoutX1.setErrorEnabled(false);
        layoutY1.setErrorEnabled(false);
        layoutZ1.setErrorEnabled(false);
        layoutX2.setErrorEnabled(false);
        layoutY2.setErrorEnabled(false);
        layoutZ2.setErrorEnabled(false);
    }

    /**
     * Shows the message on the failing field, focuses that field, opens the keyboard for
     * correction and blanks the answer.
     */
    public final void showError(Context c, TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
        showKeyboard(c, layout);
        showResult(null);
    }
}
