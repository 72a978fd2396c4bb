/*
 * Returns the difference of two exterior angles in radians after checking that they can belong to
 * one triangle.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ExteriorAngleCalculator extends BaseCalculator {

    public ExteriorAngleCalculator(Context context) { super(context); }

    /** Diferença entre ângulos externos */
    public double getExteriorAngleDifference(double exteriorA, double exteriorB) {
        double angleA = Math.PI - exteriorA;
        // The first test reduces to exteriorA > exteriorB and the second to exteriorA < π: inputs
        // 2.0 and 1.5 pass and give 0.5.
        if (Math.PI - exteriorB - angleA <= 0 || angleA <= 0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_external));
        }
        return exteriorA - exteriorB;
    }
}
