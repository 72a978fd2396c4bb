package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.b.k.j;

import br.com.seldemex.android.apps.polygeomcalc.R;
import util.ViewUtils;

/**
 * Dialog asking the user to share the app. The host context must implement OnShareAppListener.
 */
public class ShareAppDialog extends b.l.a.c_2 {

    public interface OnShareAppListener {
        void onShareConfirmed();
    }

    public OnShareAppListener shareListener;
    public Context context;
    public ViewGroup dialogView;

    @Override
    public void C(Context context) {
        super.C(context);
        // Fails when attached, so the positive button can never call a listener that is not there.
        if (!(context instanceof OnShareAppListener)) {
            throw new RuntimeException(ViewUtils.buildMessage(context, new StringBuilder(), " Must implement OnShareAppDialogListener()!"));
        }
        shareListener = (OnShareAppListener) context;
        this.context = context;
    }

    @Override
    public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_app, container, false);
        dialogView = view.findViewById(R.id.nsv_dialog);
        return null;
    }

    @Override
    public Dialog h0(Bundle savedInstanceState) {
        j.a_2 builder = new j.a_2(context, R.style.DialogStyle);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The layout is inflated a second time here, with dialogView from F passed as its parent.
        builder.d(inflater.inflate(R.layout.dialog_share_app, dialogView));
        builder.c(s().getString(R.string.system_share), positiveListener);
        builder.b(s().getString(R.string.system_maybe_after), negativeListener);
        return builder.a();
    }

    public final DialogInterface.OnClickListener positiveListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The listener runs before the dialog closes. "Maybe later" only closes it and
                    // triggers no callback.
                    shareListener.onShareConfirmed();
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
