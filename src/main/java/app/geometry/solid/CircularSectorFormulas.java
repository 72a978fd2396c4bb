/*
 * Inverts area = 2·radians·radius² in both directions. A zero divisor raises ArithmeticException,
 * and an angle over 2π raises IllegalArgumentException.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CircularSectorFormulas
        extends BaseCalculator {

    public CircularSectorFormulas(final Context context) {
        super(context);
    }


    public double computeLuneAngle(final double area, final double radius) {
        if (radius == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // Angle = area/(2·radius²); area 4 with radius 1 gives 2.0 radians.
        result = area / (2 * radius * radius);

        if (result > 2 * Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        return result;
    }


    public double computeLuneRadius(final double area, final double radians) {
        if (radians == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        if (radians > 2 * Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        // Radius = sqrt(area/(2·radians)); area 4 with radians 2 gives 1, matching
        // computeLuneAngle(4, 1) = 2.
        final double mainDivisor = 2 * radians;
        return Math.sqrt(area / mainDivisor);
    }

}
