/*
 * Inherits plainQuotient from QuotientCalc and adds four sine-based formulas: the arcsine of
 * 2x/((a+b)·extra), and three quotients whose divisor is sin(angle) times a factor. Each method
 * tests its divisor for an exact zero and throws ArithmeticException. Range checks on the angle or
 * the result throw IllegalArgumentException, with messages from getString.
 */
package app.geometry.formulas;

import android.content.Context;

import br.com.seldemex.android.apps.polygeomcalc.R;

public class ArcSegmentCalc extends QuotientCalc {

    public ArcSegmentCalc(Context context) {
        super(context);
    }

    /**
     * arcsin(2x / ((a + b) * extra))
     */
    public double arcSineOfRatio(double x, double a, double b, double extra) {
        double denominator = (a + b) * extra;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: x = 3, a = 1, b = 3, extra = 2 gives 6/8 = 0.75, whose arcsine is about 0.848
        // radians.
        double arg = (x * 2.0) / denominator;
        if (arg > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        return Math.asin(arg);
    }

    /**
     * (2r) / (sin(angle) * q) - a
     */
    public double remainingSide(double r, double a, double q, double angle) {
        if (angle > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        double sin_a = Math.sin(angle);
        if ((sin_a * q) == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: r = 5, q = 2, angle = π/2 (sine 1), a = 3 gives 10/2 - 3 = 2; with a = 6 the
        // result -1 would be rejected as unsuited.
        double val = (2 * r) / (sin_a * q) - a;
        if (val < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_unsuited_value));
        }

        return val;
    }

    /**
     * (2r) / (sin(angle) * q) - a
     */
    public double residualSide(double r, double a, double q, double angle) {
        // Same checks and formula as remainingSide, step for step.
        if (angle > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));

        }
        double sin_a = Math.sin(angle);
        if ((sin_a * q) == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        double val = (2 * r) / (sin_a * q) - a;
        if (val < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_unsuited_value));
        }
        return val;
    }

    /**
     * (2r) / (sin(angle) * (a + b))
     */
    public double angleRatioFromSum(double r, double a, double b, double angle) {
        if (angle > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        // Example: r = 3, a + b = 2, angle = π/6 (sine 0.5) gives a denominator of 1 and a result
        // of 6.
        double denominator = Math.sin(angle) * (a +  b);
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return (2.0 * r) / denominator;
    }

}
