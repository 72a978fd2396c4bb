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

import util.ViewEffects;

import app.adapter.SpinnerAdapter;
import app.fragment.CalculatorFragment;
import app.geometry.solid.CubeFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewUtils;

import java.util.ArrayList;

public class IcosahedronVolumeFragment
        extends CalculatorFragment
        implements IndexCallback,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * The four arrays are indexed in parallel: index 0 describes the volume and index 1 the edge
     * length. In a given mode, the entry for the unknown fills the answer label, symbol and unit
     * list. onClick pairs imageIds with labelIds by index, so labelIds must be at least as long as
     * imageIds.
     */
    public final int[] imageIds = {
            R.drawable.img_f3d_calc_icosahedron_volume_by_edge_v,
            R.drawable.img_f3d_calc_icosahedron_volume_by_edge_l
    };
    public final int[] labelIds = {
            R.string.var_volume,
            R.string.var_length_edge
    };
    public final int[] symbolIds = {
            R.string.var_volume_symbol_v_big,
            R.string.var_length_symbol_l_big
    };
    public final int[] unitArrayIds = {
            R.array.units_volume,
            R.array.units_length
    };

    public String symbolText;

    public SpinnerAdapter unitAdapter;

    public Context hostContext;

    public CubeFormulas calculationHelper;

    /**
     * 0 computes the volume from the edge and 1 computes the edge from the volume. Any other value
     * makes calculate() and updateViews() do nothing, while reset() focuses the volume field.
     */
    public int calculationMode = 0;

    public Double
        volume,
        edgeLength,
        answerValue;

    // Views
    // Buttons
    public Button calcButton;
    public ImageButton equationButton;
    public ImageButton copyButton;
    // TextViews
    public TextView
        answerText,
        unknownLabel,
        volumeValueText,
        lengthValueText;
    // LinearLayouts
    public LinearLayout
        volumeLayout,
        lengthLayout;
    // EditTexts
    public TextInputEditText
        volumeInput,
        lengthInput;
    public TextInputLayout
        volumeInputLayout,
        lengthInputLayout;
    // Spinners
    public Spinner
        volumeUnitSpinner,
        lengthUnitSpinner,
        answerUnitSpinner;

    public ItemsCallback formulaListener;

    /**
     * Sets the toolbar title and header image, creates the formula helper,
     * then updates and resets the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FormulaActivity activity = ((FormulaActivity) hostContext);
        String geometryName = getResources().getString(R.string.geometry_icosahedron_regular);
        activity.collapsingToolbar.setTitle(geometryName);
        activity.headerImage
                .setImageResource(
                        R.drawable.img_f3d_icosahedron_volume_by_edge_v);
        calculationHelper = new CubeFormulas(hostContext);
        // App starts with...
        updateViews();
        // updateViews() must run before reset(), because it gives answerUnitSpinner its adapter
        // and reset() then selects position 3 in it. Both need the views from onCreateView() and
        // the context stored by onAttach().
        reset();
    }

    /**
     * Gets values from the input fields, converts them to the base unit,
     * makes the calculations using the selected method, converts the result
     * to the selected unit, then passes it to showResult() method to be
     * shown to the user.
     */
    public final void calculate()
    {
        switch (calculationMode) {
            case 0: {
                try {
                    // Obtains length value
                    edgeLength = UnitConverter.parseInput(hostContext, lengthInput);
                    // Converts length to the base unit
                    edgeLength = UnitConverter
                            .convertLength(edgeLength, lengthUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nf) { // when field is empty ...
                    // On a parse failure, `break` leaves volume, edgeLength and answerValue
                    // holding their previous values; only the shown answer is reset to "-".
                    lengthInputLayout.setError(nf.getMessage());
                    lengthInputLayout.requestFocus();
                    showKeyboard(hostContext, lengthInputLayout);
                    showResult(null);
                    break;
                }
                // Volume of a regular icosahedron: 5 (3 + sqrt(5)) a^3 / 12
                volume = (Math.sqrt(5.0) * 5.0 + 15.0) * (edgeLength * edgeLength * edgeLength) / 12.0;
                // Converts result from the base unit to the user specified unit
                answerValue = UnitConverter
                        .convertVolume(volume, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            }
            case 1: {
                try {
                    // Obtains volume value
                    volume = UnitConverter.parseInput(hostContext, volumeInput);
                    // Converts volume to the base unit
                    volume = UnitConverter
                            .convertVolume(volume, volumeUnitSpinner.getSelectedItemPosition(), 3);
                } catch (NumberFormatException | NullPointerException nf) { // when field is empty ...
                    volumeInputLayout.setError(nf.getMessage());
                    volumeInputLayout.requestFocus();
                    showKeyboard(hostContext, volumeInputLayout);
                    showResult(null);
                    break;
                }
                // Edge of a regular icosahedron: cbrt((9 - 3 sqrt(5)) V / 5)
                edgeLength = Math.cbrt((9.0 - Math.sqrt(5.0) * 3.0) * volume / 5.0);
                // Converts result from the base unit to the user specified unit
                answerValue = UnitConverter
                        .convertLength(edgeLength, 3, answerUnitSpinner.getSelectedItemPosition());
                showResult(answerValue);
                break;
            }
        }
    }

    public final void clearErrors() {
        volumeInputLayout.setError(null);
        lengthInputLayout.setError(null);
        // Turning errors off after clearing them also removes the space the layout keeps for the
        // error text.
        volumeInputLayout.setErrorEnabled(false);
        lengthInputLayout.setErrorEnabled(false);
    }

    /**
     * Handles the behavior when attaching this fragment to a new Context. Throws
     * an exception if the Context being attached does not implement the
     * listener interface.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof ItemsCallback) {
            formulaListener = (ItemsCallback) context;
            // hostContext is set only when the host implements ItemsCallback. Later code also casts
            // it to FormulaActivity, so the host must be both.
            hostContext = context;
        } else {
            throw new RuntimeException(context + " Must implements OnFormulaChoiceListener()!");
        }
    }

    /**
     * Handles the behavior at fragment creating time. It set the use of option menu to
     * the current fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the erase item from menu_formula is never inflated, and
        // onOptionsItemSelected() never receives it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_formula, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_f3d_icosahedron_volume_by_edge, container, false);

        // Instantiates all views
        // ImageButtons
        equationButton      = view.findViewById(R.id.imb_equation);
        copyButton          = view.findViewById(R.id.imb_copy);
        //TextViews
        unknownLabel        = view.findViewById(R.id.txv_unknown);
        answerText          = view.findViewById(R.id.txv_answer);
        volumeValueText     = view.findViewById(R.id.txv_volume_1);
        lengthValueText     = view.findViewById(R.id.txv_length_1);
        // LinearLayouts
        volumeLayout        = view.findViewById(R.id.lnl_volume_1);
        lengthLayout        = view.findViewById(R.id.lnl_length_1);
        // EditTexts
        volumeInput         = view.findViewById(R.id.tie_volume_1);
        lengthInput         = view.findViewById(R.id.tie_length_1);
        // TextInputLayouts
        volumeInputLayout   = view.findViewById(R.id.til_volume_1);
        lengthInputLayout   = view.findViewById(R.id.til_length_1);
        // Spinners
        volumeUnitSpinner   = view.findViewById(R.id.spn_volume_1);
        lengthUnitSpinner   = view.findViewById(R.id.spn_length_1);
        answerUnitSpinner   = view.findViewById(R.id.spn_answer);
        // Buttons
        calcButton          = view.findViewById(R.id.btn_calc);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_erase) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ViewUtils.setText(getResources(), symbolIds[0], volumeValueText);
        ViewUtils.setText(getResources(), symbolIds[1], lengthValueText);
        // Gets the labels to be used as hint, then sets they
        ViewUtils.setHint(getResources(), labelIds[0], volumeInputLayout);
        ViewUtils.setHint(getResources(), labelIds[1], lengthInputLayout);
        // Configures the Spinners with default adapters
        volumeUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[0]));
        lengthUnitSpinner.setAdapter(createUnitAdapter(unitArrayIds[1]));
        // Programmatically wires all addressed views.
        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        volumeInput.setOnEditorActionListener(this);
        lengthInput.setOnEditorActionListener(this);
        volumeInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        volumeUnitSpinner.setOnItemSelectedListener(this);
        lengthUnitSpinner.setOnItemSelectedListener(this);
        answerUnitSpinner.setOnItemSelectedListener(this);
        calcButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.length() > 0) { // When app user typed something ...
            // Reaching the limit only shows an error; the typed text is kept.
            if (s.length() >= getTieMaxLength()) { // Checks the maximum amount of characters allowed...
                // Both inputs share this watcher, so the editable is compared by identity to tell
                // which field changed.
                if (s == volumeInput.getEditableText()) {
                    volumeInputLayout.setError(getErrorMessage(2));
                } else if (s == lengthInput.getEditableText()) {
                    lengthInputLayout.setError(getErrorMessage(2));
                }
            } else { // If the maximum amount is not reached, clears any error set earlier...
                // This clears the errors on both fields, not just the one being edited.
                clearErrors();
            }
        } else { // Nothing being typed..
            if (s == volumeInput.getEditableText()) {
                volumeInputLayout.requestFocus();
            } else if (s == lengthInput.getEditableText()) {
                lengthInputLayout.requestFocus();
            }
            clearErrors();
            if (!ViewUtils.isEmpty(answerText)) {
                if (!answerText.getText().equals("-")) {
                    // Zeroing the stored answer keeps the copy button from copying a result that
                    // is no longer shown.
                    answerValue = 0.0;
                    showResult(null);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Handles the selection of a calculation mode, by setting the calculation mode
     * and updating the views
     * @param selection integer representing the option selected
     */
    @Override
    public void onIndexSelected(int selection)
    {
        // Switching mode rebuilds the answer views and discards every input, error and result.
        calculationMode = selection;
        updateViews();
        reset();
    }

    /**
     * Animates the clicked button, then runs its action when the animation ends.
     */
    @Override
    public void onClick(final View v)
    {
        // Each action runs in onAnimationEnd, so it reads the fields as they are when the
        // animation finishes, not when the tap happened.
        switch (v.getId()) {
            case R.id.imb_equation:
                ViewEffects.press(equationButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After animation ends, sends a list of images and subtitles to the main activity
                        Resources r = hostContext.getResources();
                        ArrayList<Tag> images = new ArrayList<>();
                        for (int i = 0; i < imageIds.length; i++) {
                            images.add(new Tag(imageIds[i], r.getString(labelIds[i])));
                        }
                        formulaListener.onItemsChanged(images);
                    }
                });
                break;
            case R.id.imb_copy:
                ViewEffects.press(copyButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Copies the answer
                        copyResultIfValid(hostContext, answerText, answerValue);
                    }
                });
                break;
            case R.id.btn_calc:
                ViewEffects.press(calcButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Calculates
                        calculate();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Calculates when 'Done' option at keyboard is selected
     * @return true if the action was handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Other editor actions return false so the keyboard keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * Recalculates or clears the answer field when
     * app user alters spinners values manually
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Spinner changes recalculate straight away when the inputs allow it, so changing the
        // answer unit converts an existing result without pressing the button.
        if (isAllButOneFilled(new EditText[]{lengthInput, volumeInput})) {
            calculate();
        } else {
            showResult(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Erases fields and sets spinner selections
     */
    public final void reset()
    {
        // Zeroing the stored values means a copy after reset has nothing valid to copy.
        volume = 0.0;
        edgeLength = 0.0;
        answerValue = 0.0;
        // Resets spinners to the default selection
        volumeUnitSpinner.setSelection(3);
        lengthUnitSpinner.setSelection(3);
        answerUnitSpinner.setSelection(3);
        // Clearing the text fires afterTextChanged() with an empty editable. That moves focus and
        // blanks the answer, so the focus request below runs last and decides where the cursor
        // ends up.
        volumeInput.setText("");
        lengthInput.setText("");
        showResult(null);
        clearErrors();
        switch (calculationMode) {
            case 0:
                lengthInput.requestFocus();
                break;
            default:
                volumeInput.requestFocus();
                break;
        }
    }

    /**
     * Shows the result (null value = invalid/empty fields), hides the
     * keyboard and collapses the app bar
     * @param answerValue value to show. Set as null to show a
     *        -, meaning 'no result'.
     */
    public final void showResult(Double answerValue)
    {
        if (answerValue != null) {
            answerText.setText(Html.fromHtml(saveFormulaResult(
                    symbolText, getSpinnerValue(answerUnitSpinner), answerValue)));
            hideKeyboard(hostContext, lengthInput);
            // Collapses the action toolbar
            ((FormulaActivity) hostContext).appBar.setExpanded(false);
            clearErrors();
        } else {
            answerText.setText("-");
        }
    }

    /**
     * Updates content views
     */
    public final void updateViews()
    {
        Resources resources = hostContext.getResources();
        switch (calculationMode) {
            case 0: {
                equationButton.setImageResource(imageIds[0]);
                unknownLabel.setText(resources.getString(labelIds[0]));
                symbolText = resources.getString(symbolIds[0]);
                // The answer spinner gets the unit list of the unknown quantity: volume units in
                // mode 0 and length units in mode 1.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                volumeLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.VISIBLE);
                // Only the visible input gets IME_ACTION_DONE, so onEditorAction() calculates only
                // from the field that belongs to the current mode.
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.requestFocus();
                break;
            }
            case 1: {
                equationButton.setImageResource(imageIds[1]);
                unknownLabel.setText(resources.getString(labelIds[1]));
                symbolText = resources.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                volumeLayout.setVisibility(View.VISIBLE);
                lengthLayout.setVisibility(View.GONE);
                volumeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
                volumeInput.requestFocus();
                break;
            }
        }
        answerUnitSpinner.setAdapter(unitAdapter);
        ViewEffects.spin(equationButton, null);
    }
}
