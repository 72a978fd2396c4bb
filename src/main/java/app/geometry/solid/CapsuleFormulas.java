/*
 * Three solvers that isolate a radius or a height from a volume and one other dimension. Each
 * guards its divisor against zero before dividing. Each then either rejects a negative radicand
 * before Math.sqrt or enforces an ordering between r and h.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CapsuleFormulas
        extends BaseCalculator {

    public CapsuleFormulas(final Context context) {
        super(context);
    }


    public double computeRadiusFromVolume(final double volume, final double height, final double r) {
        if (height == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // Radicand is 12·volume/(2·getPi()·height) − r²/2; a volume too small for the given r
        // drives it negative.
        result = 12 * volume / (2 * getPi() * height) - r * r / 2;

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }


    public double computeRadiusFromVolumeAlt(final double volume, final double height, final double r) {
        if (height == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // Uses the divisor height·getPi() and subtracts 2·r² rather than r²/2, so it is not
        // interchangeable with computeRadiusFromVolume.
        result = 12 * volume / (height * getPi()) - 2 * r * r;

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }


    public double computeHeightFromVolume(final double volume, final double r, final double h) {
        final double divisor;
        // h² + 2r² is zero only when h and r are both zero, assuming getPi() is nonzero.
        divisor = (h * h + 2 * r * r) * getPi();

        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Requires r to be at least h; r 1 with h 2 throws error_db_smaller.
        if (r < h) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return 12 * volume / divisor;
    }

}
