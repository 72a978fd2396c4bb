/*
 * Triangle formulas tied to the perimeter: the inradius 2S/(a + b + c), and a missing side
 * recovered as 2a/d minus the two known sides. Both pass their sides to the inherited
 * canFormTriangle before returning.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves triangle inradius and sides.
 *
 */
public class TrianglePerimeterCalc extends BaseCalculator {

    public TrianglePerimeterCalc(Context context) {
        super(context);
    }

    /**
     * Triangle Perimeter Calc
     * 2S / (a + b + c)
     */
    public double inradius(double s, double a, double b, double c) {
        // The zero-perimeter check runs before canFormTriangle; e.g. s = 6 with sides 3, 4, 5
        // gives 12/12 = 1.
        double denominator = a + b + c;
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (!canFormTriangle(a, b, c)) {
            throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
        }
        return 2.0 * s / denominator;
    }

    /**
     * Triangle Perimeter Calc
     * 2a / d - b - c
     */
    public double missingSide(double a, double b, double c, double d) {
        if (d == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // Example: a = 6, d = 1, b = 4, c = 5 gives 12 - 9 = 3; a negative result is refused
        // before the triangle test.
        double side = 2.0 * a / d - b - c;
        if (side < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_unsuited_value));
        }

        if (!canFormTriangle(side, b, c)) {
            throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
        }
        return side;
    }
}
