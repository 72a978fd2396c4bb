/*
 * Runs a parallelepiped diagonal calculator screen in which one of four lengths is the unknown,
 * chosen by mode: the diagonal d, or edge a, b or c. applyMode hides the input row of the unknown,
 * sets the keyboard actions and gives the answer spinner its unit list; reset then clears values,
 * inputs, errors and focus. The Done key, the calculate button and unit changes all lead into
 * calculate. calculate converts each visible input to the unit at index 3, computes the unknown,
 * converts it to the answer unit and hands it to showAnswer. The host must implement ItemsCallback
 * and is also cast to FormulaActivity for toolbar, header and app bar access.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import app.adapter.SpinnerAdapter;
import util.ViewEffects;
import app.fragment.CalculatorFragment;
import app.geometry.solid.ParallelepipedFormulas;
import app.listener.IndexCallback;
import app.listener.ItemsCallback;
import app.model.Tag;
import app.units.UnitConverter;
import util.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Implements its own listeners, so one instance handles clicks, editor actions, spinner
 * selections, text changes and chooser index callbacks. Each handler tells its source apart by
 * view id or by Editable identity.
 */
public class ParallelepipedDiagonalFragment extends CalculatorFragment implements
    IndexCallback,
    View.OnClickListener,
    TextView.OnEditorActionListener,
    AdapterView.OnItemSelectedListener,
    TextWatcher
{

    /*Index position*/
    public int mode = 0;

    /**
     * The host activity seen as ItemsCallback; it receives the tag list for the formula chooser
     * and is set only in onAttach.
     */
    public ItemsCallback formulaListener;
    /**
     * The same object as formulaListener, kept as a Context. It is also cast to FormulaActivity in
     * onActivityCreated and showAnswer, so the host must be that type as well.
     */
    public Context hostContext;
    /**
     * Created in onActivityCreated; modes 1 to 3 use it to derive the missing edge.
     */
    public ParallelepipedFormulas calculator;
    /**
     * Built in applyMode from the unit array of the current mode and attached to the answer
     * spinner.
     */
    public SpinnerAdapter unitAdapter;

    /**
     * Values 1 to 4 hold the diagonal and edges a, b and c in that order, matching array index 0
     * to 3. calculate stores them converted to unit index 3, and reset sets them all to zero.
     */
    public Double lengthValue1,
        lengthValue2, lengthValue3, lengthValue4;
    /**
     * The last result in the answer spinner's unit, read by the copy action; it is zero after
     * reset or after an emptied field clears a shown result.
     */
    public Double answerValue;
    /**
     * Symbol of the current unknown, which showAnswer passes along with the formatted result.
     */
    public String unknownSymbol;

    public ImageButton equationButton,
            copyButton;

    public TextView unknownLabel,
        answerView,
        lengthLabel1,
        lengthLabel2,
        lengthLabel3,
        lengthLabel4;

    /**
     * Each row wraps one input; applyMode hides the row of the unknown with GONE so only three
     * fields are visible.
     */
    public LinearLayout lengthRow1, lengthRow2,
        lengthRow3, lengthRow4;

    public TextInputEditText lengthInput1, lengthInput2,
        lengthInput3, lengthInput4;

    public TextInputLayout lengthLayout1, lengthLayout2,
        lengthLayout3, lengthLayout4;

    public Spinner lengthUnit1, lengthUnit2, lengthUnit3, lengthUnit4,
            answerUnit;

    public Button calcButton;

    /**
     * Diagrams indexed by mode: 0 shows the diagonal as the unknown, and 1 to 3 show an edge. The
     * chooser tags are built in this same order, so tag positions line up with mode numbers.
     */
    public final int diagramIds[] =
    {
        R.drawable.img_f3d_calc_parallelepiped_diagonal_by_edge_d,
        R.drawable.img_f3d_calc_parallelepiped_diagonal_by_edge_a,
        R.drawable.img_f3d_calc_parallelepiped_diagonal_by_edge_b,
        R.drawable.img_f3d_calc_parallelepiped_diagonal_by_edge_c,
    };

    /**
     * Hint texts per length, indexed like diagramIds; also used as the unknown label in applyMode
     * and as tag captions for the chooser.
     */
    public final int labelIds[] =
    {
        R.string.var_length_diagonal,
        R.string.var_length_edge_a,
        R.string.var_length_edge_b,
        R.string.var_length_edge_c,
    };

    /**
     * Short symbols per length, shown beside each input and copied into unknownSymbol for the
     * current mode.
     */
    public final int symbolIds[] =
    {
        R.string.var_length_symbol_d_big,
        R.string.var_length_symbol_a_small,
        R.string.var_length_symbol_b_small,
        R.string.var_length_symbol_c_small,
    };

    /**
     * All four entries point to the same length unit list, so a spinner position means the same
     * unit in every spinner, which the shared index 3 in calculate relies on.
     */
    public final int unitArrayIds[] =
    {
        R.array.units_length,
        R.array.units_length,
        R.array.units_length,
        R.array.units_length,
    };

    /**
     * Runs after onAttach and onCreateView, so hostContext and every view field are already set.
     * applyMode must come before reset: applyMode gives the answer spinner its adapter, and reset
     * then selects position 3 in it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        /* Set the toolbar title correspondently of the current formula */
        ((FormulaActivity)hostContext).collapsingToolbar.setTitle(getResources().
                getString(R.string.geometry_parallelepiped));

        //Set the header image
        ((FormulaActivity)hostContext).headerImage.
                setImageResource(R.drawable.img_f3d_parallelepiped_diagonal_by_edge_d);

        // The calculator needs the host context, which exists from onAttach on.
        calculator = new ParallelepipedFormulas(hostContext);

        applyMode();
        reset();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Para que da sobreescrita correctamente al metodo del fragment*/
        setHasOptionsMenu(true);
    }

    /**
     * Only binds view fields here; listeners and adapters are attached in onViewCreated, and
     * mode-dependent state is set in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @
                Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f3d_parallelepiped_diagonal3d, container, false);

        equationButton = view.findViewById(R.id.imb_equation);
        copyButton = view.findViewById(R.id.imb_copy);

        unknownLabel = view.findViewById(R.id.txv_unknown);
        answerView = view.findViewById(R.id.txv_answer);

        lengthLabel1 = view.findViewById(R.id.txv_length_1);
        lengthLabel2 = view.findViewById(R.id.txv_length_2);
        lengthLabel3 = view.findViewById(R.id.txv_length_3);
        lengthLabel4 = view.findViewById(R.id.txv_length_4);

        lengthRow1 = view.findViewById(R.id.lnl_length_1);
        lengthRow2 = view.findViewById(R.id.lnl_length_2);
        lengthRow3 = view.findViewById(R.id.lnl_length_3);
        lengthRow4 = view.findViewById(R.id.lnl_length_4);

        lengthInput1 = view.findViewById(R.id.tie_length_1);
        lengthInput2 = view.findViewById(R.id.tie_length_2);
        lengthInput3 = view.findViewById(R.id.tie_length_3);
        lengthInput4 = view.findViewById(R.id.tie_length_4);

        lengthLayout1 = view.findViewById(R.id.til_length_1);
        lengthLayout2 = view.findViewById(R.id.til_length_2);
        lengthLayout3 = view.findViewById(R.id.til_length_3);
        lengthLayout4 = view.findViewById(R.id.til_length_4);

        lengthUnit1 = view.findViewById(R.id.spn_length_1);
        lengthUnit2 = view.findViewById(R.id.spn_length_2);
        lengthUnit3 = view.findViewById(R.id.spn_length_3);
        lengthUnit4 = view.findViewById(R.id.spn_length_4);
        answerUnit = view.findViewById(R.id.spn_answer);

        calcButton = view.findViewById(R.id.btn_calc);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Label i+1 gets symbolIds[i] and layout i+1 gets labelIds[i], tying input 1 to the
        // diagonal and inputs 2 to 4 to edges a, b and c.
        ViewUtils.setText(getResources(), symbolIds[0], lengthLabel1);
        ViewUtils.setText(getResources(), symbolIds[1], lengthLabel2);
        ViewUtils.setText(getResources(), symbolIds[2], lengthLabel3);
        ViewUtils.setText(getResources(), symbolIds[3], lengthLabel4);

        ViewUtils.setHint(getResources(), labelIds[0], lengthLayout1);
        ViewUtils.setHint(getResources(), labelIds[1], lengthLayout2);
        ViewUtils.setHint(getResources(), labelIds[2], lengthLayout3);
        ViewUtils.setHint(getResources(), labelIds[3], lengthLayout4);

        // Unit adapters //

        lengthUnit1.setAdapter(createUnitAdapter(unitArrayIds[0]));
        // Each input spinner gets its own adapter; the answer spinner is left for applyMode, since
        // its list follows the mode.
        lengthUnit2.setAdapter(createUnitAdapter(unitArrayIds[1]));
        lengthUnit3.setAdapter(createUnitAdapter(unitArrayIds[2]));
        lengthUnit4.setAdapter(createUnitAdapter(unitArrayIds[3]));

        // Event handlers //

        equationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Uses OnEditorActionListener for "Done" button detection in the soft keyboards.
        lengthInput1.setOnEditorActionListener(this);
        // Every field gets the listener, yet only the field that applyMode marks with
        // IME_ACTION_DONE reaches calculate through onEditorAction.
        lengthInput2.setOnEditorActionListener(this);
        lengthInput3.setOnEditorActionListener(this);
        lengthInput4.setOnEditorActionListener(this);

        // The text watcher drives the empty-field and max-length feedback in afterTextChanged; it
        // does not start a calculation.
        lengthInput1.addTextChangedListener(this);
        lengthInput2.addTextChangedListener(this);
        lengthInput3.addTextChangedListener(this);
        lengthInput4.addTextChangedListener(this);

        lengthUnit1.setOnItemSelectedListener(this);
        lengthUnit2.setOnItemSelectedListener(this);
        lengthUnit3.setOnItemSelectedListener(this);
        lengthUnit4.setOnItemSelectedListener(this);
        // The answer spinner shares the handler, so changing the output unit recomputes the result
        // when enough inputs are filled.
        answerUnit.setOnItemSelectedListener(this);

        calcButton.setOnClickListener(this);
    }

    /**
     * Stores the host only when it implements ItemsCallback. Any other host fails here with a
     * RuntimeException instead of later, at the first chooser call.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof ItemsCallback)
        {
            formulaListener = (ItemsCallback)context;
            hostContext = context;
        }
        else
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(),
                    " Must implements OnFormulaChoiceListener()!"));
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_formula, menu);

    }

    /**
     * Only the erase item is consumed: it calls reset and returns true. Any other item returns
     * false so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case R.id.action_erase:

                reset();

                return true;

            default:

                return false;
        }
    }


    /**
     * Switches the unknown to the given index, rebuilds the form and discards every value, so
     * nothing typed under the previous mode survives.
     */
    @Override
    public void onIndexSelected(int index) {
        mode = index;
        applyMode();
        reset();
    }

    /**
     * Each button's action runs in onAnimationEnd of the listener passed to ViewEffects.press, not
     * directly in onClick, so it follows the press effect. Unknown ids do nothing.
     */
    @Override
    public void onClick(View clickedView)
    {
        AnimatorListenerAdapter listenerAdapter;

        switch(clickedView.getId())
        {
            case R.id.imb_equation:
                listenerAdapter = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        ArrayList<Tag> tagList = new ArrayList<>();

                        // The locals read the outer fields through the qualified this; the final
                        // arrays are the same array objects, not copies.
                        Context hostContext = ParallelepipedDiagonalFragment.this.hostContext;
                        final int diagramIds[] = ParallelepipedDiagonalFragment.this.diagramIds;
                        final int labelIds[] = ParallelepipedDiagonalFragment.this.labelIds;

                        //Creates the list with the formula tags(text + image) for the chooser
                        Resources res = hostContext.getResources();

                        Tag tag;

                        // Builds one Tag per diagram, paired with the label at the same index,
                        // giving four entries in mode order.
                        for (int i = 0; i < diagramIds.length; ++i)
                        {
                            tag = new Tag(diagramIds[i], res.getString(labelIds[i]));

                            tagList.add(tag);
                        }

                        // The host receives the finished list through the ItemsCallback interface.
                        formulaListener.onItemsChanged(tagList);
                    }
                };
                ViewEffects.press(equationButton, listenerAdapter);

                break;

            case R.id.imb_copy:
                listenerAdapter = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // Passes both the displayed answer text and the stored answerValue to
                        // copyResultIfValid.
                        copyResultIfValid(hostContext, answerView, answerValue);
                    }
                };
                ViewEffects.press(copyButton, listenerAdapter);
                break;

            case R.id.btn_calc:
                listenerAdapter = new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        // The same entry point that the Done key uses in onEditorAction.
                        calculate();
                    }
                };
                ViewEffects.press(calcButton, listenerAdapter);
                break;

            default:break;

        }
    }

    /**
     * Returns true only for Done, which consumes the action. Other actions, such as Next, return
     * false so the keyboard's default focus move still happens.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            calculate();
            return true;
        }
        return false;
    }

    /**
     * Any unit change in any of the five spinners lands here. In every mode one of the four fields
     * belongs to the hidden unknown, so three filled inputs is the case where a result can be
     * computed. When isAllButOneFilled holds, the result is recomputed with the new units;
     * otherwise the answer returns to the placeholder.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if(isAllButOneFilled(new EditText[]{
                lengthInput2, lengthInput3,
                lengthInput4, lengthInput1}))
        {
            calculate();
        }
        else
        {
            showAnswer(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Has three outcomes by text length. Empty text clears errors and any shown answer, text at or
     * beyond getTieMaxLength puts error message 2 on the matching layout, and anything in between
     * clears all errors. The source field is found by comparing s by reference with each input's
     * Editable, since one watcher serves all four.
     */
    @Override
    public void afterTextChanged(Editable s)
    {

        if(s.length() <= 0)
        {
            TextInputLayout layout = null;

            if(s == lengthInput1.getEditableText())
            {
                layout = lengthLayout1;
                // Keeps focus on the layout of the field that was just emptied.
                layout.requestFocus();
            }
            else if(s == lengthInput2.getEditableText())
            {
                layout = lengthLayout2;
                layout.requestFocus();
            }
            else if(s == lengthInput3.getEditableText())
            {
                layout = lengthLayout3;
                layout.requestFocus();
            }
            else if(s == lengthInput4.getEditableText())
            {
                layout = lengthLayout4;
                layout.requestFocus();
            }

            clearErrors();

            // Clears answerValue and the text only when a real result is displayed;
            // showAnswer(null) writes "-", so that text means nothing is shown.
            if(!ViewUtils.isEmpty(answerView) && !answerView.getText().equals("-"))
            {
                //Clear answer
                answerValue = 0D;
                showAnswer(null);
            }

        }
        else if(s.length() >= getTieMaxLength())
        {
            TextInputLayout layout = null;

            if(s == lengthInput1.getEditableText())
            {
                layout = lengthLayout1;
            }
            else if(s == lengthInput2.getEditableText())
            {
                layout = lengthLayout2;
            }
            else if(s == lengthInput3.getEditableText())
            {
                layout = lengthLayout3;
            }
            else if(s == lengthInput4.getEditableText())
            {
                layout = lengthLayout4;
            }
            else
                return;

            // The else-return above means this is reached only when one of the four inputs
            // matched, so layout is never null here.
            layout.setError(getErrorMessage(2));
        }
        else
        {
            // Clears the errors of all four layouts, including errors that calculate set on
            // another field.
            clearErrors();
        }
    }

    /**
     * Brings the form back to its empty state for the current mode. It is called after applyMode
     * in onActivityCreated and onIndexSelected, and from the erase menu item.
     */
    public final void reset()
    {
        lengthValue1 = lengthValue2 = lengthValue3 = lengthValue4 = 0D;
        answerValue = 0D;

        // Position 3 matches the unit index that calculate converts through for its internal
        // values.
        lengthUnit1.setSelection(3);
        lengthUnit2.setSelection(3);
        lengthUnit3.setSelection(3);
        lengthUnit4.setSelection(3);
        answerUnit.setSelection(3);

        // Setting empty text notifies the text watcher, so afterTextChanged may request focus on
        // each layout in turn; the explicit focus request at the end decides where focus ends up.
        lengthInput1.setText("");
        lengthInput2.setText("");
        lengthInput3.setText("");
        lengthInput4.setText("");

        showAnswer(null);
        clearErrors();

        // Mode 0 hides input 1 (the diagonal), so focus goes to input 2, index 1; modes 1 to 3
        // keep input 1 visible and start there. focusAt stays 0 for any other mode, so target is
        // never null.
        int focusAt = 0;

        switch (mode)
        {
            case 0:
                focusAt = 1;
                break;

            case 1:
                focusAt = 0;
                break;

            case 2:
                focusAt = 0;
                break;

            case 3:
                focusAt = 0;
                break;

        }

        EditText target = null;
        switch (focusAt)
        {
            case 0:
                target = lengthInput1;
                break;

            case 1:
                target = lengthInput2;
                break;

            case 2:
                target = lengthInput3;
                break;

            case 3:
                target = lengthInput4;
                break;

        }

        target.requestFocus();

    }

    /**
     * Reads hostContext resources and the view fields, so onAttach and onCreateView must already
     * have run.
     */
    public final void applyMode()
    {
        Resources res = hostContext.getResources();

        // Each mode hides the row of its unknown and gives that hidden input IME_ACTION_NONE.
        // Earlier visible inputs get NEXT and the last visible one gets DONE, so Done on the final
        // field triggers calculate. Example: mode 3 hides input 4, so input 3 carries DONE.
        switch(mode)
        {
            case 0:

                equationButton.setImageResource(diagramIds[0]);
                unknownLabel.setText(res.getString(labelIds[0]));
                unknownSymbol = res.getString(symbolIds[0]);
                // The answer spinner's adapter is built here from the mode's unit array and
                // attached after the switch.
                unitAdapter = createUnitAdapter(unitArrayIds[0]);
                lengthRow1.setVisibility(View.GONE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                //IME Options
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                //Set focus
                lengthInput2.requestFocus();

                break;

            case 1:

                equationButton.setImageResource(diagramIds[1]);
                unknownLabel.setText(res.getString(labelIds[1]));
                unknownSymbol = res.getString(symbolIds[1]);
                unitAdapter = createUnitAdapter(unitArrayIds[1]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.GONE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.VISIBLE);
                //IME Options
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                //Set focus
                lengthInput1.requestFocus();

                break;

            case 2:

                equationButton.setImageResource(diagramIds[2]);
                unknownLabel.setText(res.getString(labelIds[2]));
                unknownSymbol = res.getString(symbolIds[2]);
                unitAdapter = createUnitAdapter(unitArrayIds[2]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.GONE);
                lengthRow4.setVisibility(View.VISIBLE);
                //IME Options
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_NONE);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                //Set focus
                lengthInput1.requestFocus();

                break;

            case 3:

                equationButton.setImageResource(diagramIds[3]);
                unknownLabel.setText(res.getString(labelIds[3]));
                unknownSymbol = res.getString(symbolIds[3]);
                unitAdapter = createUnitAdapter(unitArrayIds[3]);
                lengthRow1.setVisibility(View.VISIBLE);
                lengthRow2.setVisibility(View.VISIBLE);
                lengthRow3.setVisibility(View.VISIBLE);
                lengthRow4.setVisibility(View.GONE);
                //IME Options
                lengthInput1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                lengthInput3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                lengthInput4.setImeOptions(EditorInfo.IME_ACTION_NONE);
                
                //Set focus
                lengthInput1.requestFocus();
                
                break;

        }

        // A fresh adapter starts with its own selection, so every caller follows applyMode with
        // reset to put the answer spinner back on position 3.
        answerUnit.setAdapter(unitAdapter);

        // Spins the diagram button as visual feedback for the mode change; no end action is
        // passed.
        ViewEffects.spin(equationButton, null);
    }

    // Calculation method.
    public final void calculate()
    {
        // Parses each visible input and converts it from its spinner's unit into unit index 3,
        // then finds the unknown in that unit and converts it once into the answer unit. A failure
        // in any step shows an error on that field and breaks out of the switch, so later fields
        // are not read and no new answer appears.
        switch(mode)
        {
            // Three edges give the diagonal. Example with all units at index 3: edges 3, 4 and 12
            // give sqrt(144 + (16 + 9)) = 13.
            case 0:
                try
                {
                    // A parse failure surfaces as NumberFormatException or NullPointerException,
                    // and the message of either becomes the field's error text.
                    lengthValue2 = UnitConverter.parseInput(hostContext, lengthInput2);
                    lengthValue2 = UnitConverter.convertLength(lengthValue2,
                            lengthUnit2.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue3 = UnitConverter.parseInput(hostContext, lengthInput3);
                    lengthValue3 = UnitConverter.convertLength(lengthValue3,
                            lengthUnit3.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout3, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue4 = UnitConverter.parseInput(hostContext, lengthInput4);
                    lengthValue4 = UnitConverter.convertLength(lengthValue4,
                            lengthUnit4.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout4, e.getMessage());
                    break;
                }

                // Diagonal: square root of the sum of the squared edges
                lengthValue1 = Math.sqrt(lengthValue4 * lengthValue4
                        + (lengthValue3 * lengthValue3 + lengthValue2 * lengthValue2));
                // Converts back from the common unit into whichever unit the answer spinner shows.
                answerValue = UnitConverter.convertLength(lengthValue1,
                        3, answerUnit.getSelectedItemPosition());

                showAnswer(answerValue);

                break;

            // The diagonal and edges b and c are known; edge a, held in lengthValue2, is the
            // result.
            case 1:
                try
                {
                    lengthValue1 = UnitConverter.parseInput(hostContext, lengthInput1);
                    lengthValue1 = UnitConverter.convertLength(lengthValue1,
                            lengthUnit1.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue3 = UnitConverter.parseInput(hostContext, lengthInput3);
                    lengthValue3 = UnitConverter.convertLength(lengthValue3,
                            lengthUnit3.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout3, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue4 = UnitConverter.parseInput(hostContext, lengthInput4);
                    lengthValue4 = UnitConverter.convertLength(lengthValue4,
                            lengthUnit4.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout4, e.getMessage());
                    break;
                }

                try
                {
                    // Passes the diagonal first, then the two known edges; an
                    // IllegalArgumentException it throws is shown under the diagonal field.
                    lengthValue2 = calculator.computeRemainingSide(
                            lengthValue1, lengthValue3, lengthValue4);
                    answerValue = UnitConverter.convertLength(lengthValue2,
                            3, answerUnit.getSelectedItemPosition());
                }
                catch (IllegalArgumentException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                showAnswer(answerValue);

                break;

            // Edge b is unknown here: the same pattern reads the diagonal and edges a and c, and
            // input 3 is never read.
            case 2:
                try
                {
                    lengthValue1 = UnitConverter.parseInput(hostContext, lengthInput1);
                    lengthValue1 = UnitConverter.convertLength(lengthValue1,
                            lengthUnit1.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue2 = UnitConverter.parseInput(hostContext, lengthInput2);
                    lengthValue2 = UnitConverter.convertLength(lengthValue2,
                            lengthUnit2.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue4 = UnitConverter.parseInput(hostContext, lengthInput4);
                    lengthValue4 = UnitConverter.convertLength(lengthValue4,
                            lengthUnit4.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout4, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue3 = calculator.computeRemainingSide(
                            lengthValue1, lengthValue2, lengthValue4);
                    answerValue = UnitConverter.convertLength(lengthValue3,
                            3, answerUnit.getSelectedItemPosition());
                }
                catch (IllegalArgumentException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                showAnswer(answerValue);

                break;

            // Edge c is unknown here: reads the diagonal and edges a and b; input 4 is hidden in
            // this mode and never read.
            case 3:
                try
                {
                    lengthValue1 = UnitConverter.parseInput(hostContext, lengthInput1);
                    lengthValue1 = UnitConverter.convertLength(lengthValue1,
                            lengthUnit1.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue2 = UnitConverter.parseInput(hostContext, lengthInput2);
                    lengthValue2 = UnitConverter.convertLength(lengthValue2,
                            lengthUnit2.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout2, e.getMessage());
                    break;
                }

                try
                {
                    lengthValue3 = UnitConverter.parseInput(hostContext, lengthInput3);
                    lengthValue3 = UnitConverter.convertLength(lengthValue3,
                            lengthUnit3.getSelectedItemPosition(), 3);
                }
                catch(NumberFormatException | NullPointerException e)
                {
                    showInputError(hostContext, lengthLayout3, e.getMessage());
                    break;
                }

                //No lengthValue4

                try
                {
                    lengthValue4 = calculator.computeRemainingSide(
                            lengthValue1, lengthValue2, lengthValue3);
                    answerValue = UnitConverter.convertLength(lengthValue4,
                            3, answerUnit.getSelectedItemPosition());
                }
                catch (IllegalArgumentException e)
                {
                    showInputError(hostContext, lengthLayout1, e.getMessage());
                    break;
                }

                showAnswer(answerValue);

                break;

        }
    }

    /**
     * The parameter shadows the field; callers pass either a result in the answer unit or null to
     * clear. A value is formatted by saveFormulaResult with the current symbol and the answer
     * spinner's selected item, then rendered from HTML.
     */
    public final void showAnswer(Double answerValue)
    {
        if(answerValue != null)
        {
            answerView.setText(Html.fromHtml(saveFormulaResult(unknownSymbol,
                    getSpinnerValue(answerUnit), answerValue)));

            // Dismisses the keyboard with lengthInput4 as the reference view, then collapses the
            // host's app bar through the FormulaActivity cast and clears any earlier errors.
            hideKeyboard(hostContext, lengthInput4);
            ((FormulaActivity)hostContext).appBar.setExpanded(false);
            clearErrors();

        }
        else
        {
            //Clear answer
            answerView.setText("-");
        }
    }

    /**
     * Clears all four layouts at once, regardless of which field caused the error; turning
     * errorEnabled off after setting the error to null also hides the error area.
     */
    public final void clearErrors()
    {
        lengthLayout1.setError(null);
        lengthLayout2.setError(null);
        lengthLayout3.setError(null);
        lengthLayout4.setError(null);

        lengthLayout1.setErrorEnabled(false);
        lengthLayout2.setErrorEnabled(false);
        lengthLayout3.setErrorEnabled(false);
        lengthLayout4.setErrorEnabled(false);
    }

    /**
     * The parameter hostContext shadows the field. After marking the field, focusing it and
     * showing the keyboard, the displayed answer resets to "-" so no stale result stays next to an
     * error, while answerValue keeps its earlier number.
     */
    public final void showInputError(Context hostContext, TextInputLayout layout, String message)
    {
        layout.setError(message);
        layout.requestFocus();

        //Show keyboard
        showKeyboard(hostContext, layout);
        showAnswer(null);

    }
}
