/*
 * Shows a three-column grid of images taken from the list_image_calc_select resource array, and
 * reports the tapped cell's position to the host. onAttach requires an ImageSelectListener host
 * and keeps it as the context. onCreateDialog builds one Index per drawable id in the array and
 * registers this dialog as the adapter's click callback. onItemClick starts a press animation on
 * the tapped cell's first child. The animation end callback forwards the stored position and
 * dismisses. selectionPending blocks further taps while this happens.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CalcSelectAdapter;
import app.listener.ItemClickCallback;
import app.model.Index;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import util.ViewEffects;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.ArrayList;

/**
 * Image Calculator selector.
 */
@SuppressWarnings("all")
public class ImageSelectDialog extends DialogFragment implements ItemClickCallback {

    public Context context;
    public ImageSelectListener listener;
    /**
     * Filled by onCreateView and used as the inflation root in onCreateDialog.
     */
    public ViewGroup container;
    /**
     * Holds the clicked position from onItemClick until animationEndListener reads it. Clicks after
     * the first are ignored until the dialog is created again.
     */
    public int selectedIndex;
    /**
     * Set by the first accepted tap and cleared only at the start of onCreateDialog, so it stays
     * true after dismissal until a dialog is built again.
     */
    private boolean selectionPending;

    public interface ImageSelectListener {
        void onImageSelected(int formulaId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reset here so each newly built dialog accepts one tap.
        selectionPending = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        String title = getString(R.string.formula_option_choice);
        builder.setTitle(title);

        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // With a non-null container, inflate attaches the layout to it and returns container. With
        // null, inflate returns the new layout.
        View view = layoutInflater.inflate(R.layout.recycler, container);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        TypedArray photos = context.getResources().obtainTypedArray(R.array.list_image_calc_select);
        ArrayList<Index> formulaOptions = new ArrayList<>();

        for (int i = 0; i < photos.length(); i++) {
            // getResourceId returns the fallback 0 for an entry that is not a resource reference.
            // Such an entry becomes Index(0) rather than being skipped, so positions still follow
            // array order.
            int drawableId= photos.getResourceId(i, 0);
            formulaOptions.add(new Index(drawableId));
        }
        // A TypedArray must be recycled after use. It is released here, once every id has been
        // copied into formulaOptions.
        photos.recycle();

        CalcSelectAdapter formulaOptionAdapter = new CalcSelectAdapter(formulaOptions);
        recyclerView.setHasFixedSize(true);
        // With three spans, position p sits in row p / 3 and column p % 3. For example, position 7
        // is in row 2, column 1, counting from zero.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(formulaOptionAdapter);
        // Makes onItemClick below receive the adapter's taps.
        formulaOptionAdapter.itemClickListener = this;

        builder.setView(view);

        builder.setNegativeButton(getString(R.string.system_cancel), cancelListener);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ImageSelectDialog.ImageSelectListener) {
            listener = (ImageSelectDialog.ImageSelectListener) context;
        } else {
            // Thrown from onAttach, so a host without ImageSelectListener fails as soon as the
            // dialog attaches.
            throw new RuntimeException(context + " Must implements OnCalcSelectDialogListener()!");
        }
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler, container, false);
        this.container = view.findViewById(R.id.recycler);
        // Returning null leaves the AlertDialog as the only UI. This inflation exists only to
        // supply container.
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
        // Drops every tap after the first, so a tap during the press animation cannot change the
        // reported position or start a second dismissal.
        if (selectionPending) {
            return;
        }
        // Set before the animation starts, so taps that arrive while it runs are already blocked.
        selectionPending = true;
        this.selectedIndex = position;

        // The clicked item view must be a FrameLayout whose first child is passed to ViewEffects.press. Any
        // other item layout fails this cast.
        FrameLayout frameLayout = (FrameLayout) v;
        View subView = frameLayout.getChildAt(0);

        // The animation runs on the inner child rather than the cell frame. Its end drives
        // animationEndListener.
        ViewEffects.press(subView, animationEndListener);
    }

    public final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Only positions 0 to 26 are forwarded, each unchanged. Any higher position sends no
            // callback but still reaches dismiss below.
            switch (selectedIndex) {
                case 0:
                    listener.onImageSelected(0);
                    break;
                case 1:
                    listener.onImageSelected(1);
                    break;
                case 2:
                    listener.onImageSelected(2);
                    break;
                case 3:
                    listener.onImageSelected(3);
                    break;
                case 4:
                    listener.onImageSelected(4);
                    break;
                case 5:
                    listener.onImageSelected(5);
                    break;
                case 6:
                    listener.onImageSelected(6);
                    break;
                case 7:
                    listener.onImageSelected(7);
                    break;
                case 8:
                    listener.onImageSelected(8);
                    break;
                case 9:
                    listener.onImageSelected(9);
                    break;
                case 10:
                    listener.onImageSelected(10);
                    break;
                case 11:
                    listener.onImageSelected(11);
                    break;
                case 12:
                    listener.onImageSelected(12);
                    break;
                case 13:
                    listener.onImageSelected(13);
                    break;
                case 14:
                    listener.onImageSelected(14);
                    break;
                case 15:
                    listener.onImageSelected(15);
                    break;
                case 16:
                    listener.onImageSelected(16);
                    break;
                case 17:
                    listener.onImageSelected(17);
                    break;
                case 18:
                    listener.onImageSelected(18);
                    break;
                case 19:
                    listener.onImageSelected(19);
                    break;
                case 20:
                    listener.onImageSelected(20);
                    break;
                case 21:
                    listener.onImageSelected(21);
                    break;
                case 22:
                    listener.onImageSelected(22);
                    break;
                case 23:
                    listener.onImageSelected(23);
                    break;
                case 24:
                    listener.onImageSelected(24);
                    break;
                case 25:
                    listener.onImageSelected(25);
                    break;
                case 26:
                    listener.onImageSelected(26);
                    break;
            }

            // Runs after the listener returns, so the host handles the selection while the dialog
            // is still shown.
            dismiss();
        }
    };
}
