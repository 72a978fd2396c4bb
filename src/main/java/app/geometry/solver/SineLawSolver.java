/*
 * Sine-law solvers working in radians: arcSineAngle finds an angle from arcsin(b·sin(B)/a), and
 * sideFromSines finds a side from b·sin(A)/sin(B). Each checks its divisor and the angle ranges,
 * and throws with a getString message.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves triangle side/angle using sine law.
 *
 */
public class SineLawSolver extends BaseCalculator {

    public SineLawSolver(Context context) {
        super(context);
    }

    /**
     * Calculates the angle in radians using arcsin((b * sin(B)) / a)
     */
    public double arcSineAngle(double angle, double sideB, double sideA) {
        if (sideA == 0) throw new ArithmeticException(getString(R.string.error_div_0));
        if (angle > Math.PI) throw new IllegalArgumentException(getString(R.string.error_angle_180));

        // Example: sideB = 2, angle = π/6, sideA = 1 gives 2·0.5/1 = 1, and asin(1) = π/2; any
        // ratio with a larger magnitude throws.
        double val = (sideB * Math.sin(angle)) / sideA;
        if (Math.abs(val) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arccos_90));
        }

        return Math.asin(val);
    }

    /**
     * Calculates side using a = (b * sin(A)) / sin(B)
     */
    public double sideFromSines(double sideB, double angleA, double angleB) {
        if (angleA >= Math.PI || angleB >= Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180_or_equ));
        }
        // Rejects angle pairs whose sum exceeds π, since the third angle would then be negative.
        if (Math.PI - angleA - angleB < 0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_sun_180));
        }

        double divider = Math.sin(angleB);
        if (divider == 0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: sideB = 1, angleA = π/2, angleB = π/6 gives 1/0.5 = 2.
        return (sideB * Math.sin(angleA)) / divider;
    }
}
