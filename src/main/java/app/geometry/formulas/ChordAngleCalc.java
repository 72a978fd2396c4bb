/*
 * Chord-angle helpers: an arcsine of 2A/(b·c) returned in radians, plus two identical quotients
 * 2a/(sin(alpha)·b). Zero divisors raise ArithmeticException and out-of-range inputs raise
 * IllegalArgumentException, with messages from getString.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ChordAngleCalc extends BaseCalculator {

    public ChordAngleCalc(Context context) {
        super(context);
    }

    /**
     * Chord Angle Calc
     * arcsin(2A/(b*c))
     */
    public double arcSineOfProduct(double a, double b, double c) {
        double denominator = b * c;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // The absolute-value check keeps the argument within asin's domain [-1, 1]; e.g. a = 3, b
        // = 2, c = 6 gives 0.5 and π/6.
        double arg = 2.0 * a / denominator;
        if (Math.abs(arg) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        return Math.asin(arg);
    }

    /**
     * Chord Angle Calc
     * (2a) / (sin(alpha) * b)
     */
    public double reciprocalSine(double a, double b, double alpha) {
        // Angles above π are refused before the sine is taken, and the product with b is then
        // tested for zero, which covers alpha = 0 and b = 0.
        if (alpha > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }
        double denominator = Math.sin(alpha) * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        return 2.0 * a / denominator;
    }

    /**
     * Chord Angle Calc
     * (2a) / (sin(alpha) * b)
     */
    public double sineRatio(double a, double b, double alpha) {
        // Same checks and formula as reciprocalSine.
        if (alpha > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }
        double denominator = Math.sin(alpha) * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return 2.0 * a / denominator;
    }
}
