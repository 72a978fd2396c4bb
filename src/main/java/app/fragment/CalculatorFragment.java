/*
 * Shared base for calculator screens that formats results, keeps a rolling memory of saved results
 * and checks input fields. Whole numbers below 100000 in magnitude print with no decimals, and
 * other values go through "%.7G" and then formatScientific, which gives plain text or HTML with a
 * superscript exponent. Saved results are pushed onto the front of the memory entries held in the
 * SettingsStore preferences, and the oldest entry drops off. Clipboard copies hold the full plain
 * decimal, while the toast shows the rounded form. The instance helpers read the context stored in
 * onAttach, so they work only once the fragment is attached.
 */
package app.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import util.ViewEffects;

import app.adapter.SpinnerAdapter;

import app.settings.SettingsStore;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.math.BigDecimal;
import java.util.Locale;

public class CalculatorFragment extends Fragment {
    public Context context;

    /**
     * Consumes the long press and only shows the copy message; it does not touch the clipboard.
     */
    public final View.OnLongClickListener copyListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CalculatorFragment calc = CalculatorFragment.this;
            ViewEffects.toast(calc.context, calc.getResources().getString(R.string.system_copy));
            return true;
        }
    };

    /**
     * Maps code 1 to the invalid-input message and code 2 to the digit-overflow message; any other
     * code gives an empty string.
     */
    public String getErrorMessage(int code) {
        String result;

        switch (code) {
            case 1:
                result = context.getResources().getString(R.string.error_invalid);
                break; //invalid input
            case 2:
                result = context.getResources().getString(R.string.error_digits_overflow);
                break; //overflow of digits
            default:
                result = "";
        }

        return result;
    }

    public String saveFormulaResult(String formulaText, String formulaName, double result) {
        String formattedResult;

        // Example: 42.0 gives "42", and 0.5 becomes "0.5000000" under %.7G and then "0.5" after
        // formatScientific.
        if (result == Math.floor(result) && Math.abs(result) < 100_000) {
            formattedResult = String.format(Locale.US, "%.0f", result);
        } else {
            formattedResult = formatScientific(String.format(Locale.US, "%.7G", result));
        }

        String formulaResult = context.getResources().getString(
                R.string.formula_answer, formulaText, formattedResult);

        // The entry keeps the raw double after the '|' so the exact value sits beside the display
        // text.
        String memoryText = formulaResult + " [ " + formulaName + " ]|" + result;

        SettingsStore settings = new SettingsStore(context);

        String[] memoryValues = settings.getMemoryValues();

        // Shift the stored memory values down by one slot
        for (int i = settings.settingKeys.length - 1; i > 0; i--)
            memoryValues[i] = memoryValues[i - 1];

        memoryValues[0] = memoryText;

        SharedPreferences.Editor editor = settings.prefs.edit();

        for (int i = 0; i < settings.settingKeys.length; i++)
            editor.putString(settings.settingKeys[i], memoryValues[i]);

        // apply() commits the edit asynchronously, so the method returns without waiting for the
        // write.
        editor.apply();

        return formulaResult;
    }

    public static void copyResultIfValid(Context context, TextView resultDisplay, Double result) {
        // A missing display or the "-" placeholder means there is no result yet, so a failure
        // toast is shown instead of copying.
        if (resultDisplay == null || resultDisplay.getText().equals("-"))
            ViewEffects.toast(context, context.getResources().getString(R.string.error_clipboard_copy_fail));

        else
            copyNumberToClipboard(context, result);
    }

    public static void copyNumberToClipboard(Context context, Double number) {
        String copy;

        if (number != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);

            String clipLabel = context.getResources().getString(
                    R.string.clipboard_manager_calc_copy);

            // The clip gets toPlainString of this value, so 1.5E10 is copied as "15000000000"
            // rather than in exponent form.
            BigDecimal bigDecimal = new BigDecimal(number.toString());

            String formattedNumber;

            if (number == Math.floor(number) && Math.abs(number) < 100_000) {
                formattedNumber = String.format(Locale.US, "%.0f", number);
            } else {
                // Only the toast uses this rounded text, and it stays in raw %G form such as
                // "1.500000E+10" because it is not passed to formatScientific.
                formattedNumber = String.format(Locale.US, "%.7G", number);
            }

            ClipData clip = ClipData.newPlainText(clipLabel, bigDecimal.toPlainString());

            // With no clipboard service the method returns without showing any toast.
            if (clipboard == null)
                return;

            clipboard.setPrimaryClip(clip);

            copy = context.getResources().getString(
                    R.string.error_clipboard_copy_successful, formattedNumber);

        } else
            copy = context.getResources().getString(R.string.error_clipboard_copy_fail);

        ViewEffects.toast(context, copy);
    }

    /**
     * Uses the same rule as saveFormulaResult: 123456.0 gives "123456.0" under %.7G, which
     * formatScientific trims to "123456".
     */
    public static String formatNumber(double number) {
        if (number == Math.floor(number) && Math.abs(number) < 100_000) {
            return String.format(Locale.US, "%.0f", number);
        } else {
            return formatScientific(String.format(Locale.US, "%.7G", number));
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null)
                inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * Receives a String representation of a number in scientific notation,
     * and returns a formatted HTML scientific number, with the base number,
     * a bullet as the times sign before 10, and the exponent in superscript.
     *
     * @param number String with a number in scientific notation
     * @return A HTML String with the formatted number
     */
    public static String formatScientific(String number) {
        String scientificNumber;

        // Upper-casing lets a lowercase 'e' be found as well. Example: "1.500000E+10" splits into
        // base "1.5" and exponent "10", because BigDecimal drops the '+'.
        if (number.toUpperCase().contains("E")) {
            int eIndex = number.toUpperCase().indexOf("E");
            int numbLength = number.length();
            BigDecimal baseValue = new BigDecimal(number.substring(0, eIndex));
            BigDecimal exponentiation = new BigDecimal(number.substring(eIndex + 1, numbLength));

            scientificNumber = String.format(Locale.getDefault(), "%s\u202210<sup><small>%s</small></sup>",
                    baseValue.stripTrailingZeros().toPlainString(), exponentiation.toString());
        } else {
            // Without an exponent, trailing zeros are stripped and the number is printed in full,
            // so "0.5000000" becomes "0.5".
            scientificNumber = new BigDecimal(number).stripTrailingZeros().toPlainString();
        }

        return scientificNumber;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Saved for the instance helpers, which read resources and preferences through this field.
        this.context = context;
    }

    /**
     * Counts the empty fields and returns true only when there are none; an empty array also gives
     * true.
     */
    public boolean areAllFilled(@NonNull EditText[] editTexts) {
        if (editTexts.length == 1)
            return !editTexts[0].getText().toString().isEmpty();

        int count = 0;

        for (EditText editText : editTexts)
            if (editText.getText().toString().isEmpty()) count++;

        return count <= 0;
    }

    /**
     * Allows up to one empty field, so with two fields and one blank, count is 1 and the result is
     * true. A lone field must still be filled, unlike what the general count would allow.
     */
    public boolean isAllButOneFilled(@NonNull EditText[] editTexts) {
        if (editTexts.length == 1)
            return !editTexts[0].getText().toString().isEmpty();

        int count = 0;

        for (EditText editText : editTexts)
            if (editText.getText().toString().isEmpty()) count++;

        return count <= 1;
    }

    @NonNull
    public SpinnerAdapter createUnitAdapter(int stringArrayId) {
        // getResources() here goes through the fragment, which must be attached.
        String[] units = getResources().getStringArray(stringArrayId);

        return new SpinnerAdapter(context, units, 0);
    }

    public String getSpinnerValue(Spinner spinner) {
        // Assumes the adapter holds String items, as the adapter from createUnitAdapter is built
        // from a string array.
        return (String) spinner.getItemAtPosition(spinner.getSelectedItemPosition());
    }

    public int getTieMaxLength() {
        return context.getResources().getInteger(R.integer.TieMaxLength);
    }
}
