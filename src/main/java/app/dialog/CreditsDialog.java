/*
 * Shows a fixed credits layout in an AlertDialog styled with DialogStyle, with one positive button
 * that cancels it. onAttach keeps the host context. onCreateDialog casts that context to Activity
 * to get an inflater and builds the dialog. onCreateView inflates the same layout only to keep its
 * scv_dialog group as a root for that inflation.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.seldemex.android.apps.polygeomcalc.R;

public class CreditsDialog extends DialogFragment {

    /**
     * Set in onAttach. It must be an Activity, because onCreateDialog casts it.
     */
    public Context context;
    public ViewGroup creditsView;

    /**
     * onCreateDialog uses the context stored here, so it depends on this having run first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_credits, container, false);
        creditsView = view.findViewById(R.id.scv_dialog);
        // Returning null gives the fragment no view of its own, so the AlertDialog from
        // onCreateDialog is the whole UI. The layout inflated above is kept only to fill
        // creditsView.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // When creditsView is non-null, inflate attaches the layout to it and returns that group.
        // When it is null, inflate returns the new layout itself. Either result becomes the dialog
        // body.
        View view = layoutInflater.inflate(R.layout.dialog_credits, creditsView);

        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.system_back), cancelListener);

        return builder.create();
    }

    public final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
}
