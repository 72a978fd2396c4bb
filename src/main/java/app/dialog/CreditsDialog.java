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

public class CreditsDialog extends b.l.a.c_2 {

    public Context context;
    public ViewGroup creditsView;

    /**
     * h0 uses the context stored here, so it depends on this having run first.
     */
    @Override
    public void C(Context context) {
        super.C(context);
        this.context = context;
    }

    @Override
    public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = inflater;
        View view = layoutInflater.inflate(R.layout.dialog_credits, container, false);
        creditsView = (ViewGroup) view.findViewById(R.id.scv_dialog);
        return null;
    }

    @Override
    public Dialog h0(Bundle savedInstanceState) {
        j.a_2 builder = new j.a_2(context, R.style.DialogStyle);

        // The host must be an Activity, or this cast throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_credits, creditsView);

        builder.d(view);
        // The back button is wired to cancelListener, so pressing it cancels the dialog.
        builder.c(s().getString(R.string.system_back), cancelListener);

        return builder.a();
    }

    public final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
}
