/*
 * Extends QuotientCalc with rearrangements of the trapezoid area a = c·(b + d)/2. Two methods
 * solve one base from the area, the height and the other base; they share a formula and differ
 * only in which base must be larger. The third returns the height 2a/(b + c) from the area and
 * both bases.
 */
package app.geometry.formulas;

import android.content.Context;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Calculates trapezoid.
 *
 */
public class TrapezoidCalc extends QuotientCalc {

    public TrapezoidCalc(Context context) {
        super(context);
    }

    /**
     * Trapezoid Calc
     * (2a / c) - b
     */
    public double lowerBaseFromArea(double a, double b, double c) {
        if (c == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // Example: a = 20, c = 4, b = 3 gives 10 - 3 = 7, which is not below b, so it is returned.
        double d = ((2 * a) / c) - b;
        if (d < 0 || d < b) {
            throw new IllegalArgumentException(getString(R.string.error_trapezoid_b_smaller));
        }
        return d;
    }

    /**
     * Trapezoid Calc
     * (2a / c) - b
     */
    public double upperBaseFromArea(double a, double b, double c) {
        if (c == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // With the same inputs, 7 is rejected here because b < 7; b = 7 with a = 20, c = 4 gives 3
        // and passes.
        double d = ((2 * a) / c) - b;
        if (d < 0 || b < d) {
            throw new IllegalArgumentException(getString(R.string.error_trapezoid_b_smaller));
        }
        return d;
    }

    /**
     * Trapezoid Calc
     * 2a / (b + c)
     */
    public double meanHeight(double a, double b, double c) {
        double denominator = b + c;
        if (denominator == 0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // Example: a = 20, b = 6, c = 4 passes the b ≥ c check and gives 40/10 = 4.
        if (b < c) {
            throw new IllegalArgumentException(getString(R.string.error_trapezoid_b_smaller));
        }

        return (2 * a) / denominator;
    }
}
