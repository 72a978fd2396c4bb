/*
 * Shows a two-button alert asking the user to rate the app and passes a positive answer to the
 * hosting Activity. onAttach checks that the host implements OnRateAppListener and keeps it and
 * the Context. onCreateDialog then builds the AlertDialog from that Context and wires in the two
 * button listeners held in fields. The rate button notifies the host and then closes the dialog;
 * the other button only closes it.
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
import util.ViewUtils;

public class RateAppDialog extends DialogFragment {

    /**
     * Callback the host Activity must implement; onAttach refuses any Context that does not.
     */
    public interface OnRateAppListener {
        void onRateConfirmed();
    }

    public OnRateAppListener rateListener;
    public Context context;
    public ViewGroup dialogView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnRateAppListener)) {
            // Failing at attach time stops the dialog before any button could call a missing
            // listener.
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(), " Must implement OnRateAppDialogListener()!"));
        }
        rateListener = (OnRateAppListener) context;
        // Kept because onCreateDialog builds with it and casts it to Activity, so the host must be
        // an Activity as well as a listener.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate_app, container, false);
        dialogView = view.findViewById(R.id.nsv_dialog);
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The layout is inflated a second time here, with dialogView from onCreateView passed as its parent.
        builder.setView(inflater.inflate(R.layout.dialog_rate_app, dialogView));
        builder.setPositiveButton(getResources().getString(R.string.system_rate), positiveListener);
        builder.setNegativeButton(getResources().getString(R.string.system_maybe_after), negativeListener);
        return builder.create();
    }

    /**
     * Created with the instance, so it exists before onCreateDialog hands it to the builder; it
     * calls the host first, then cancels the dialog.
     */
    public final DialogInterface.OnClickListener positiveListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    rateListener.onRateConfirmed();
                    dialog.cancel();
                }
            };
    public final DialogInterface.OnClickListener negativeListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };
}
