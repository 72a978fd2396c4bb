/*
 * Finds the angle opposite one side of a triangle from its three side lengths, using the law of
 * cosines.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CosineLawCalculator extends BaseCalculator {

    public CosineLawCalculator(Context context) { super(context); }

    /** Ângulo a partir de três lados ("Lei dos Cossenos") */
    public double getAngleFromThreeSides(double side0, double side1, double side2) {
        double den = 2., cos = 0;
        den *= side1 * side2;
        if (den != 0) {
            // Each pair of sides is checked from both directions; equality passes, so degenerate
            // triangles reach the formula.
            if (Math.abs(side1 - side2) > side0 || side0 > side1 + side2
                    || Math.abs(side0 - side2) > side1 || side1 > side0 + side2
                    || Math.abs(side0 - side1) > side2 || side2 > side0 + side1) {
                throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist));
            }
            // Angle opposite side0: sides 5, 3, 4 give den 24, cos (9 + 16 − 25)/24 = 0 and an
            // angle of π/2.
            cos = (side1 * side1 + side2 * side2 - side0 * side0) / den;
            // Keeps acos from returning NaN when the ratio falls outside [−1, 1].
            if (Math.abs(cos) > 1) { throw new IllegalArgumentException(getString(R.string.error_arccos_90)); }
            return Math.acos(cos);
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
}
