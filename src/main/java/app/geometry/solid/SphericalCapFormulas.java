/*
 * Three solvers over the relation volume·3 = getPi()·h·(h² + 2r²) and its rearrangements. Each
 * checks its divisor for zero first. Each then either enforces r ≥ h or rejects a negative
 * radicand before Math.sqrt.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class SphericalCapFormulas
        extends BaseCalculator {

    public SphericalCapFormulas(final Context context) {
        super(context);
    }


    public double computeSphericalHeight(final double volume,final double r, final double h) {
        final double divisor;
        // h² + 2r² is zero only when h and r are both zero, assuming getPi() is nonzero.
        divisor = (h * h + 2 * r * r) * getPi();

        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Requires r to be at least h; r 1 with h 2 throws error_r_smaller even though the
        // division itself would succeed.
        if (r < h) {
            throw new IllegalArgumentException(getString(R.string.error_r_smaller));
        }

        final double result;
        result = 3 * volume / divisor;
        return result;
    }


    public double computeCapRadius(final double volume,final double h, final double r) {
        if (h == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // Radicand is 3·volume/(2·getPi()·h) − r²/2; it goes negative when r is too large for the
        // given volume and height.
        result = 3 * volume / (2 * getPi() * h) - (r * r / 2);

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }


    public double computeCapBase(final double volume,final double h, final double r) {
        if (h == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // Uses the divisor h·getPi() and subtracts 2·r², so this radicand differs from
        // computeCapRadius's and the two methods are not interchangeable.
        result = 3 * volume / (h * getPi()) - (2 * r * r);

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }

}
