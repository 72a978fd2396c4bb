/*
 * Lets the user pick one formula from a list of Tag items passed in the fragment arguments, and
 * reports the picked position to the host. onAttach requires the host to implement
 * FormulaSelectListener and keeps it as the context. onCreateDialog fills a vertical RecyclerView
 * with the tags and registers this dialog as the adapter's click callback. onItemClick stores the
 * position and starts a press animation. Only when that animation ends is the listener called and
 * the dialog dismissed, so selectedPosition carries the choice from the click to the animation
 * callback.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FormulaSelectAdapter;
import app.listener.ItemClickCallback;
import app.model.Tag;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * Formula selection dialog.
 */
public class FormulaSelectDialog extends DialogFragment implements ItemClickCallback {

    public Context context;
    public FormulaSelectListener listener;
    /**
     * Reloaded from the "arg_choice_dialog" parcelable list on each onCreateDialog. When no
     * arguments are set, it keeps its previous value, which is null at first.
     */
    public ArrayList<Tag> formulas;
    public ViewGroup container;
    /**
     * Written by onItemClick and read by animationEndListener.
     */
    public int selectedPosition;

    public interface FormulaSelectListener {
        void onFormulaSelected(int position);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) formulas = getArguments().getParcelableArrayList("arg_choice_dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        String title = getString(R.string.formula_option_choice);
        builder.setTitle(title);

        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // container comes from onCreateView. When it is non-null, the layout is attached to it and
        // inflate returns container. Otherwise the new layout is returned. findViewById below
        // searches whichever view came back.
        View view = layoutInflater.inflate(R.layout.recycler, container);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        // The adapter shows the tags in list order, so a click position is an index into formulas.
        FormulaSelectAdapter formulaOptionAdapter = new FormulaSelectAdapter(formulas);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(formulaOptionAdapter);
        formulaOptionAdapter.itemClickListener = this;

        builder.setView(view);

        builder.setNegativeButton(getString(R.string.system_cancel), cancelListener);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FormulaSelectListener) {
            listener = (FormulaSelectListener) context;
        } else {
            // Thrown from onAttach, so a host that does not implement FormulaSelectListener fails
            // as soon as the dialog attaches.
            throw new RuntimeException(context + " Must implements OnFormulaSelectDialogDoneListener()!");
        }
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler, container, false);
        this.container = view.findViewById(R.id.recycler);
        // Returning null leaves the AlertDialog from onCreateDialog as the only UI. The inflation
        // above only supplies container.
        return null;
    }

    public final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    };

    @Override
    public void onItemClick(View v, int position, long index) {
        // Overwritten on every click. The position reported when an animation ends is whichever
        // one was stored last.
        this.selectedPosition = position;

        ViewEffects.press(v, animationEndListener);
    }

    public final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The listener is told before dismiss runs.
            listener.onFormulaSelected(selectedPosition);
            dismiss();
        }
    };
}
