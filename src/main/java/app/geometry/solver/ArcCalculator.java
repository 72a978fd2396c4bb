/*
 * Converts between arc length, radius and central angle in radians, rejecting a zero divisor and
 * angles above a full turn.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ArcCalculator extends BaseCalculator {

    public ArcCalculator(Context context) { super(context); }

    /** Ângulo do Arco */
    public double getArcAngle(double length, double radius) {
        if (radius != 0) {
            // Length 3 with radius 1 gives 3.0; length 7 with radius 1 exceeds 2π (about 6.283)
            // and throws.
            double angle = length / radius;
            if (angle > 2.0 * Math.PI) { throw new IllegalArgumentException(getString(R.string.error_angle_360)); }
            return angle;
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
    /** Raio do Arco */
    public double getArcRadius(double length, double angle) {
        // Uses Math.PI, not getPi, so this limit does not follow the precision setting.
        if (angle > 2.0 * Math.PI) { throw new IllegalArgumentException(getString(R.string.error_angle_360)); }
        if (angle != 0) { return length / angle;
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
}
