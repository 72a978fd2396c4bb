/*
 * Right-triangle helpers based on sine: the hypotenuse from a leg and an angle in radians, and the
 * angle from a leg and the hypotenuse.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class SineCalculator extends BaseCalculator {

    public SineCalculator(Context context) { super(context); }

    /** Hipotenusa do Triângulo */
    public double getSideFromSine(double leg, double angle) {
        if (angle > Math.PI / 2.) { throw new IllegalArgumentException(getString(R.string.error_angle_90)); }
        double sin = Math.sin(angle);
        // A sine below 1e-10 counts as zero, which rejects zero and negative angles; leg 1 at π/6
        // gives sin 0.5 and 2.0.
        if (sin < 1.e-10) { throw new ArithmeticException(getString(R.string.error_div_0)); }
        return leg / sin;
    }
    /** Ângulo do Triângulo */
    public double getAngleFromSine(double hypotenuse, double leg) {
        if (hypotenuse != 0) {
            // Leg 1 over hypotenuse 2 gives asin(0.5) ≈ 0.5236.
            double sine = leg / hypotenuse;
            if (sine > 1) { throw new IllegalArgumentException(getString(R.string.error_arcsin_90)); }
            return Math.asin(sine);
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }

}
