/*
 * Lets the user pick which approximation of pi the calculators use and saves the choice in shared
 * preferences. onCreateDialog inflates the settings layout and fills a spinner from the
 * list_settings_constant_pi string array. It then reads the stored index through SettingsStore,
 * preselects it and remembers it in selectedPiIndex. The OK listener compares the spinner position
 * with that index and writes only when they differ; the back button leaves the preferences
 * untouched. BaseCalculator.getPi maps the value that SettingsStore.getPiSetting returns to a pi
 * value.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.adapter.SpinnerAdapter;
import app.settings.SettingsStore;
import br.com.seldemex.android.apps.polygeomcalc.R;
import br.com.seldemex.android.apps.polygeomcalc.activities.FormulaActivity;

public class SettingsDialog extends DialogFragment {

    public ViewGroup dialogView;
    public Context context;
    public Spinner piSpinner;
    /**
     * Index read when the dialog was built; the OK handler compares against it to skip a write
     * when nothing changed.
     */
    public int selectedPiIndex;
    public SettingsStore settingsStore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        dialogView = view.findViewById(R.id.nsv_dialog);
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        // The host must be a FormulaActivity; any other Context makes this cast throw
        // ClassCastException.
        FormulaActivity formulaActivity = (FormulaActivity) context;
        LayoutInflater inflater = formulaActivity.getLayoutInflater();
        View settingsView = inflater.inflate(R.layout.dialog_settings, dialogView);
        TextView piTextView = settingsView.findViewById(R.id.txv_constant_pi);
        piTextView.setText(Html.fromHtml(getResources().getString(R.string.settings_constant_pi)));

        piSpinner = settingsView.findViewById(R.id.spn_constant_pi);
        String[] items = getResources().getStringArray(R.array.list_settings_constant_pi);

        SpinnerAdapter adapter = new SpinnerAdapter(context, items, 1);
        piSpinner.setAdapter(adapter);
        settingsStore = new SettingsStore(context);
        // The stored value is used directly as a spinner position, so list order and stored values
        // share one index space.
        selectedPiIndex = settingsStore.getPiSetting();

        piSpinner.setSelection(selectedPiIndex);
        builder.setView(settingsView);
        builder.setPositiveButton(getResources().getString(R.string.system_ok), okListener);
        builder.setNegativeButton(getResources().getString(R.string.system_back), cancelListener);
        return builder.create();

    }

    public final DialogInterface.OnClickListener okListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (selectedPiIndex != piSpinner.getSelectedItemPosition()) {
                        SharedPreferences.Editor editor = settingsStore.prefs.edit();
                        // Writes the raw spinner position; apply() updates the in-memory
                        // preferences at once and saves to disk in the background.
                        editor.putInt("settings_constant_pi", piSpinner.getSelectedItemPosition());
                        editor.apply();
                    }
                    dialog.dismiss();
                }
            };
    public final DialogInterface.OnClickListener cancelListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };

}
