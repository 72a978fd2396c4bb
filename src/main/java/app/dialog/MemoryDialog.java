/*
 * Lists the saved memory slots as label and number pairs, and copies a tapped slot's number to the
 * clipboard. onCreateDialog reads the slot strings from SettingsStore, splits each at "|" into a
 * label and a double, and gives the resulting Measurement list to the adapter. A tap stores that
 * slot's amount and starts a press animation. The animation's end copies the amount through
 * CalculatorFragment and dismisses. The host context must be a FormulaActivity, because
 * onCreateDialog casts it.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MemoryCalcAdapter;
import app.fragment.CalculatorFragment;
import app.listener.ItemClickCallback;
import app.settings.SettingsStore;
import app.units.Measurement;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

import java.util.ArrayList;

public class MemoryDialog extends DialogFragment {

    public Context context;
    /**
     * Filled by onCreateView from the lnl_dialog group and used as the inflation root in
     * onCreateDialog.
     */
    public ViewGroup container;
    public ArrayList<Measurement> memoryItems;
    public double selectedValue;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater layoutInflater = ((FormulaActivity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_memory, container);

        String[] items = new SettingsStore(context).getMemoryValues();
        ArrayList<Measurement> memoryItems = new ArrayList<>();
        String[] values;
        for (String item : items) {
            // The pipe is escaped because split takes a regular expression. "Area|12.5" becomes
            // ["Area", "12.5"].
            values = item.split("\\|");
            double value;
            try {
                value = Double.parseDouble(values[1]);
            } catch (NumberFormatException | NullPointerException nfe) {
                value = 0.0;
                values[0] = "-";
            }
            memoryItems.add(new Measurement(values[0], value));
        }

        // Kept on the field so the click callback can look up the tapped row's amount by position.
        this.memoryItems = memoryItems;

        MemoryCalcAdapter memoryAdapter = new MemoryCalcAdapter(memoryItems);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(memoryAdapter);

        // The adapter reports taps to this anonymous callback instead of to the dialog, which
        // implements no click interface.
        memoryAdapter.itemClickListener = itemClickListener;

        builder.setView(view);

        builder.setNegativeButton(getResources().getString(R.string.system_back), cancelListener);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_memory, container, false);
        this.container = view.findViewById(R.id.lnl_dialog);
        return null;
    }

    public final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    public final ItemClickCallback itemClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(View v, int position, long index) {
            // The adapter was built from this same list, so position indexes memoryItems in
            // display order.
            selectedValue = memoryItems.get(position).amount;

            ViewEffects.press(v, animationEndListener);
        }
    };

    public final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Copies the value stored at the last tap. Nothing is copied until the animation ends.
            CalculatorFragment.copyNumberToClipboard(context, selectedValue);
            dismiss();
        }
    };

}
