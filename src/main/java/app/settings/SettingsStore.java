/*
 * Wraps the private SharedPreferences file "prefs_polygeom_calc" and reads app settings from it,
 * with fallbacks. getMemoryValues returns the ten memory slots as "label|number" strings.
 * getPiSetting returns a stored choice limited to 0 to 4. getLocale returns a stored language code
 * limited to a fixed set, falling back to "sys". Writers such as LanguageDialog use prefs directly
 * with the same keys.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class that manages app stored preferences.
 */
public class SettingsStore {

    public SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("prefs_polygeom_calc", Context.MODE_PRIVATE);
    }

    /**
     * Order sets the slot index: slot i is stored under settingKeys[i], and getMemoryValues
     * returns its array in this order.
     */
    public final String[] settingKeys =  {
            "settings_memory_value_00",
            "settings_memory_value_01",
            "settings_memory_value_02",
            "settings_memory_value_03",
            "settings_memory_value_04",
            "settings_memory_value_05",
            "settings_memory_value_06",
            "settings_memory_value_07",
            "settings_memory_value_08",
            "settings_memory_value_09",
    };

    public final String[] getMemoryValues() {

        String[] memoryItems = new String[settingKeys.length];

        for (int i = 0; i < settingKeys.length; i++) {
            try {
                // A missing key gives "-|0.0". A key that holds a non-string value throws
                // ClassCastException and gets the same default.
                memoryItems[i] = prefs.getString(settingKeys[i], "-|0.0");
            } catch (ClassCastException | NumberFormatException | NullPointerException e) {
                memoryItems[i] = "-|0.0";
            }
        }

        return memoryItems;
    }

    public int getPiSetting() {
        int prefPi;
        try {
            prefPi = prefs.getInt("settings_constant_pi", 0);
        } catch (ClassCastException e) {
            return 0;
        }
        // Any stored int outside 0 to 4, such as 7 or -1, returns 0, the same as a missing value
        // or a non-int value.
        switch (prefPi) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    public String getLocale() {
        String locale;
        try {
            locale = prefs.getString("settings_locale_01", "sys");
            // Only listed codes come back unchanged. Any other string returns "sys", as does a
            // non-string value caught below.
            switch (locale) {
                case "sys":
                    return "sys";
                case "en":
                    return "en";
                case "es":
                    return "es";
                case "pt":
                    return "pt";
                case "fr":
                    return "fr";
                case "it":
                    return "it";
                case "de":
                    return "de";
                case "ro":
                    return "ro";
                case "in":
                    return "in";
                case "sk":
                    return "sk";
                case "ru":
                    return "ru";
                case "vi":
                    return "vi";
                case "ar":
                    return "ar";
                case "th":
                    return "th";
                case "hi":
                    return "hi";
                case "ja":
                    return "ja";
                case "ko":
                    return "ko";
                case "zh":
                    return "zh";
                default:
                    return "sys";
            }
        } catch (NullPointerException | ClassCastException e) {
            return "sys";
        }
    }
}
