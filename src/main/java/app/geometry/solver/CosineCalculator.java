/*
 * Right-triangle helpers based on cosine: the angle from a leg and the hypotenuse, and the
 * hypotenuse from a leg and an angle in radians.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CosineCalculator extends BaseCalculator {

    public CosineCalculator(Context context) { super(context); }

    /** Ângulo do Triângulo */
    public double getAngleFromCosine(double hypotenuse, double leg) {
        if (hypotenuse != 0) {
            // Leg 1 and hypotenuse 2 give cos 0.5 and an angle of about 1.0472.
            double cos = leg / hypotenuse;
            if (cos > 1) { throw new IllegalArgumentException(getString(R.string.error_arccos_90)); }
            return Math.acos(cos);
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
    /** Hipotenusa do Triângulo */
    public double getSideFromCosine(double leg, double angle) {
        if (angle > (Math.PI / 2.)) { throw new IllegalArgumentException(getString(R.string.error_angle_90)); }
        double cos = Math.cos(angle);
        // A cosine below 1e-10 counts as zero, which also catches angles just under π/2; angle π/3
        // with leg 3 gives 6.
        if (cos < 1.e-10) { throw new ArithmeticException(getString(R.string.error_div_0)); }
        return leg / cos;
    }

}
