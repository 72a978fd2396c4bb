/*
 * Offers a single-choice list of languages and saves the chosen locale code under
 * "settings_locale_01" when OK is pressed. onCreateDialog reads the saved code through
 * SettingsStore and maps it to a row to preselect. localeSelectListener maps a tapped row back to
 * a code in selectedLocale. okListener writes that code and notifies the host through
 * LanguageDialogListener. The two switches must mirror each other and the order of the
 * language_title_list array, where row 0 means "sys".
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;


import app.settings.SettingsStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.seldemex.android.apps.polygeomcalc.R;

public class LanguageDialog extends DialogFragment {

    public LanguageDialogListener listener;
    /**
     * Set in onAttach and used both for dialog building and for opening SettingsStore.
     */
    public Context context;
    /**
     * Stays empty until a row is tapped. okListener treats empty as "no change", so OK without a
     * tap saves nothing and does not notify the host.
     */
    public String selectedLocale = "";
    /**
     * Recomputed in each onCreateDialog from the saved locale.
     */
    public int selectedIndex = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        String locale = new SettingsStore(context).getLocale();
        // Maps a code to its row, for example "fr" to 4. "sys" and any code not listed fall to
        // default and preselect row 0.
        switch (locale) {
            default:
                selectedIndex = 0;
                break;
            case "en":
                selectedIndex = 1;
                break;
            case "es":
                selectedIndex = 2;
                break;
            case "pt":
                selectedIndex = 3;
                break;
            case "fr":
                selectedIndex = 4;
                break;
            case "it":
                selectedIndex = 5;
                break;
            case "de":
                selectedIndex = 6;
                break;
            case "ro":
                selectedIndex = 7;
                break;
            case "in":
                selectedIndex = 8;
                break;
            case "sk":
                selectedIndex = 9;
                break;
            case "ru":
                selectedIndex = 10;
                break;
            case "vi":
                selectedIndex = 11;
                break;
            case "ar":
                selectedIndex = 12;
                break;
            case "th":
                selectedIndex = 13;
                break;
            case "hi":
                selectedIndex = 14;
                break;
            case "ja":
                selectedIndex = 15;
                break;
            case "ko":
                selectedIndex = 16;
                break;
            case "zh":
                selectedIndex = 17;
                break;
        }

        DialogInterface.OnClickListener selectListener = localeSelectListener;

        // Preselecting selectedIndex does not set selectedLocale. Only a tap through
        // selectListener does that.
        builder.setSingleChoiceItems(R.array.language_title_list, selectedIndex, selectListener);

        builder.setPositiveButton(getResources().getString(R.string.system_ok), okListener);
        builder.setNegativeButton(getResources().getString(R.string.system_cancel), cancelListener);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LanguageDialogListener) {
            listener = (LanguageDialogListener) context;
        } else {
            // Thrown from onAttach, so a host without LanguageDialogListener fails as soon as the
            // dialog attaches.
            throw new RuntimeException(context + " Must implement OnLanguageDialogListener()!");
        }
        this.context = context;
    }

    public interface LanguageDialogListener {
        void onLanguageChanged();
    }

    public final DialogInterface.OnClickListener localeSelectListener =
            (dialogInterface, which) -> {
                // Inverse of the switch in onCreateDialog: row 4 gives "fr". Row 0 and any index
                // outside 1 to 17 give "sys".
                switch (which) {
                    default:
                        selectedLocale = "sys";
                        break;
                    case 1:
                        selectedLocale = "en";
                        break;
                    case 2:
                        selectedLocale = "es";
                        break;
                    case 3:
                        selectedLocale = "pt";
                        break;
                    case 4:
                        selectedLocale = "fr";
                        break;
                    case 5:
                        selectedLocale = "it";
                        break;
                    case 6:
                        selectedLocale = "de";
                        break;
                    case 7:
                        selectedLocale = "ro";
                        break;
                    case 8:
                        selectedLocale = "in";
                        break;
                    case 9:
                        selectedLocale = "sk";
                        break;
                    case 10:
                        selectedLocale = "ru";
                        break;
                    case 11:
                        selectedLocale = "vi";
                        break;
                    case 12:
                        selectedLocale = "ar";
                        break;
                    case 13:
                        selectedLocale = "th";
                        break;
                    case 14:
                        selectedLocale = "hi";
                        break;
                    case 15:
                        selectedLocale = "ja";
                        break;
                    case 16:
                        selectedLocale = "ko";
                        break;
                    case 17:
                        selectedLocale = "zh";
                        break;
                }
            };

    public final DialogInterface.OnClickListener okListener =
            (dialog, which) -> {
                // Tapping the already-selected row still sets selectedLocale, so OK then rewrites
                // the same code and notifies the host.
                if (!selectedLocale.isEmpty()) {
                    SettingsStore settingsStore = new SettingsStore(context);
                    SharedPreferences.Editor editor = settingsStore.prefs.edit();
                    // Uses the same key that SettingsStore.getLocale reads.
                    editor.putString("settings_locale_01", selectedLocale);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background. A getLocale call made from onLanguageChanged therefore already
                    // sees the new code.
                    editor.apply();
                    listener.onLanguageChanged();
                }
                // Dismisses whether or not anything was saved.
                dialog.dismiss();
            };

    public final DialogInterface.OnClickListener cancelListener =
            (dialog, which) -> dialog.cancel();
}
