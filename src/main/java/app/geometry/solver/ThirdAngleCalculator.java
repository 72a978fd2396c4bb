/*
 * Finds a triangle's third interior angle in radians from the other two.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ThirdAngleCalculator extends BaseCalculator {

    public ThirdAngleCalculator(Context context) { super(context); }

    /** Ângulo interno de um triângulo */
    public double getThirdAngle(double angleA, double angleB) {
        // Only an exact zero is rejected here; negative angles pass on to the sum check.
        if (angleA == 0 || angleB == 0) { throw new IllegalArgumentException(getString(R.string.error_unsuited_value));
        } else {
            double angleC = Math.PI - angleA - angleB;
            // Uses Math.PI, not getPi: angles 1.0 and 1.2 give about 0.9416, and sums of π or more
            // throw.
            if (angleC <= 0) {
                throw new IllegalArgumentException(getString(R.string.error_angle_sun_180_or_equ));
            }
            return angleC;
        }
    }
}
