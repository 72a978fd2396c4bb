/*
 * Sine-law helpers: arcSineOfQuotient returns arcsin(c/(a·b)) in radians, and quotientBySine
 * returns a/(sin(angle)·b). Zero divisors raise ArithmeticException and bad ranges raise
 * IllegalArgumentException.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class SineLawCalc extends BaseCalculator {

    public SineLawCalc(Context context) {
        super(context);
    }

    /**
     * Calculates arcsin(c / (a * b))
     */
    public double arcSineOfQuotient(double c, double a, double b) {
        double denominator = a * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: c = 3, a = 2, b = 3 gives 0.5, so the angle is π/6.
        double argument = c / denominator;
        if (Math.abs(argument) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        return Math.asin(argument);
    }

    /**
     * Calculates a / (sin(angle) * b)
     */
    public double quotientBySine(double a, double b, double angle) {
        // The zero test runs before the angle check, so whenever sin(angle)·b is exactly zero,
        // division by zero is reported first, whatever the angle.
        double denominator = Math.sin(angle) * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (angle > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        return a / denominator;
    }
}
