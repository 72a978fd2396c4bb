/*
 * Three rearrangements of S = abc/(4R): the area from the sides and the circumradius, the
 * circumradius from the area and the sides, and a third side as 4·R·S/(a·b). Each method checks
 * its divisor against zero and passes three sides to the inherited canFormTriangle before
 * returning.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves triangle area or radius of circumscribed circle using its respective info.
 *
 */
public class TriangleRadiusCalc extends BaseCalculator {

    public TriangleRadiusCalc(Context context) {
        super(context);
    }

    /**
     * Triangle Radius Calc
     * abc / 4r
     */
    public double areaFromCircumradius(double a, double b, double c, double r) {
        if (r == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (!canFormTriangle(a, b, c)) {
            throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
        }

        // Example: sides 3, 4, 5 with r = 2.5 give 60/10 = 6.
        return (a * b * c) / (4.0 * r);
    }

    /**
     * Triangle Radius Calc
     * abc / 4S
     */
    public double circumradiusFromArea(double s, double a, double b, double c) {
        if (s == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (!canFormTriangle(a, b, c)) {
            throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
        }
        // Example: s = 6 with sides 3, 4, 5 gives 60/24 = 2.5.
        return (a * b * c) / (4.0 * s);
    }

    /**
     * Triangle Radius Calc
     * (4S * r) / ab
     */
    public double sideFromArea(double s, double a, double b, double r) {
        double denominator = a * b;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // Example: s = 6, r = 2.5, a = 3, b = 4 gives 60/12 = 5, the third side of the 3-4-5
        // triangle, which is then checked with a and b.
        double side = (4.0 * r * s) / denominator;
        if (!canFormTriangle(side, a, b)) {
            throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
        }
        return side;
    }
}
