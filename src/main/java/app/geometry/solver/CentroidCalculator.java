/*
 * Computes the centroid of a triangle given by three points, after checking that the points form a
 * real triangle.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CentroidCalculator extends BaseCalculator {

    public CentroidCalculator(Context context) { super(context); }

    /** Centroide (Baricentro) */
    public Double[] getCentroid(double pointA0, double pointA1, double pointB0, double pointB1, double pointC0, double pointC1) {
        if (canFormTriangleFromPoints(pointA0, pointA1, pointB0, pointB1, pointC0, pointC1)) {
            // The mean of the coordinates: (0,0), (3,0) and (0,3) give (1.0, 1.0); collinear
            // points are rejected before this.
            return new Double[]{(pointA0 + pointB0 + pointC0) / 3., (pointA1 + pointB1 + pointC1) / 3.};
        } else { throw new IllegalArgumentException(getString(R.string.error_triangle_non_exist)); }
    }
}
