/*
 * Segment formulas that pair the sine quotient a/(b·sin(alpha)) with its inverse, an arcsine of
 * a/(b·c) in radians. quotientBySineAngle and reciprocalSineAlt run identical checks and
 * arithmetic. Zero divisors throw ArithmeticException, and out-of-range angles or arcsine
 * arguments throw IllegalArgumentException.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves segment length and angle using arcsin.
 */
public class SegmentSineCalc extends BaseCalculator {

    /**
     * Segment sine Calc
     * a/(b*sin(alpha))
     */
    public double quotientBySineAngle(double a, double b, double alpha) {
        if (alpha > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        // The product covers both alpha = 0 and b = 0; e.g. a = 6, b = 4, alpha = π/6 gives 4·0.5
        // = 2 and a result of 3.
        double denominator = Math.sin(alpha) * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return a / denominator;
    }

    public SegmentSineCalc(Context context) {
        super(context);
    }

    /**
     * Segment arcsine Calc
     * arcsin(a/(b*c))
     */
    public double arcSineOfRatioPair(double a, double b, double c) {
        double denominator = b * c;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: a = 3, b = 2, c = 3 gives 0.5 and asin(0.5) = π/6; an argument with magnitude
        // above 1 would fall outside asin's domain.
        double arg = a / denominator;
        if (Math.abs(arg) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        return Math.asin(arg);
    }

    /**
     * Segment sine length Calc
     * a/(b*sin(alpha))
     */
    public double reciprocalSineAlt(double a, double b, double alpha) {
        if (alpha > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        // Same steps as quotientBySineAngle.
        double denominator = Math.sin(alpha) * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return a / denominator;
    }
}
