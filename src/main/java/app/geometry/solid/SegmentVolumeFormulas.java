/*
 * Inverts volume = getPi()·height·(r1² − r2²) for either the height or one radius. A zero divisor
 * raises ArithmeticException, and an impossible ordering or a negative radicand raises
 * IllegalArgumentException.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class SegmentVolumeFormulas
        extends BaseCalculator {

    public SegmentVolumeFormulas(final Context context) {
        super(context);
    }


    public double computeSegmentHeight(final double volume, final double r1, final double r2) {
        // Equal radii would make r1² − r2² zero, so that case is caught before the subtraction.
        if (r1 == r2) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double divisor;
        divisor = r1 * r1 - r2 * r2;

        // r1 must have the larger square; r1 1 with r2 2 gives 1 − 4 = −3 and throws
        // error_r_smaller.
        if (divisor < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_r_smaller));
        }

        return volume / (getPi() * divisor);
    }


    public double computeSegmentRadius(final double volume, final double radius, final double height) {
        if (height == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));

        }

        final double result;
        // The radicand goes negative when volume/(getPi()·height) exceeds radius², meaning the
        // volume is too large for that outer radius.
        result = radius * radius - volume / (getPi() * height);

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }


}
