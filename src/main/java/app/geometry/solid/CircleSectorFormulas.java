/*
 * Converts between a sector's volume, radius and angle in radians, using the factor 2·0.75 = 1.5.
 * Angles above 2π are rejected in both directions.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CircleSectorFormulas
        extends BaseCalculator {

    public CircleSectorFormulas(final Context context) {
        super(context);
    }


    public double computeAngleFromSector(final double volume, final double radius) {
        if (radius == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double divisor;
        divisor = radius * radius * radius;
        final double numerator;
        // The numerator is 1.5·volume; volume 2 with radius 1 gives 3.0 radians, which is below 2π
        // and is returned.
        numerator = 2 * 0.75 * volume;

        final double result;
        result = numerator / divisor;

        // A result above a full turn is refused: volume 5 with radius 1 gives 7.5, which is
        // greater than 2π.
        if (result > 2 * Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        return result;
    }


    public double computeCbrtRadius(final double volume, final double angle) {
        if (angle == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // The angle must be nonzero and at most 2π; Math.cbrt accepts a negative quotient and
        // returns a negative root rather than NaN.
        if (angle > 2 * Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        return Math.cbrt(2 * 0.75 * volume / angle);
    }

}
