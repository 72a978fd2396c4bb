/*
 * Solves a triangle given by three points, returning its perimeter, side lengths and interior
 * angles in radians.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class TriangleSolver extends BaseCalculator {

    public TriangleSolver(Context context) { super(context); }

    /** Lados e ângulos de um triângulo */
    public Double[] getTriangleSidesAndAngles(double pointA0, double pointA1, double pointB0, double pointB1, double pointC0, double pointC1) {
        double A, B, C;
        // side0 is AB, side1 is BC and side2 is CA.
        double side0 = Math.sqrt((pointA0 - pointB0) * (pointA0 - pointB0) + (pointA1 - pointB1) * (pointA1 - pointB1));
        double side1 = Math.sqrt((pointB0 - pointC0) * (pointB0 - pointC0) + (pointB1 - pointC1) * (pointB1 - pointC1));
        double side2 = Math.sqrt((pointC0 - pointA0) * (pointC0 - pointA0) + (pointC1 - pointA1) * (pointC1 - pointA1));
        if (canFormTriangle(side0, side1, side2)) {
            // Law of cosines: A lies between side0 and side2, B between side0 and side1, and C
            // between side1 and side2.
            A = Math.acos((side1 * side1 - side0 * side0 - side2 * side2) / (-2 * side0 * side2));
            B = Math.acos((side2 * side2 - side0 * side0 - side1 * side1) / (-2 * side0 * side1));
            C = Math.acos((side0 * side0 - side1 * side1 - side2 * side2) / (-2 * side1 * side2));
            // The order is perimeter, side0 to side2, then A, B, C: A(0,0), B(3,0), C(0,4) give
            // 12, 3, 5, 4, π/2, about 0.9273 and about 0.6435.
            return new Double[]{side1 + side2 + side0, side0, side1, side2, A, B, C};
        } else { throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist)); }
    }
}
