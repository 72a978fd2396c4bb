/*
 * Computes b/tan(alpha) for angles in radians below π/2.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CotangentCalc extends BaseCalculator {

    public CotangentCalc(Context context) {
        super(context);
    }

    /**
     * Calculates using b / tan(alpha)
     */
    public double sideOverTangent(double sideB, double alpha) {
        if (alpha >= Math.PI / 2) {
            throw new IllegalArgumentException(getString(R.string.error_angle_90_or_equ));
        }
        double tangent = Math.tan(alpha);
        // A tangent below 1e-10 is treated as zero, which also refuses negative angles; e.g. alpha
        // = π/4 gives a tangent of 1 and returns sideB unchanged.
        if (tangent < 0.0000000001) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return sideB / tangent;
    }
}
