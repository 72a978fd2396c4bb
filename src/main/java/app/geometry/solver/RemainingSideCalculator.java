/*
 * Finds a triangle's third side as the perimeter minus the two known sides.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class RemainingSideCalculator extends BaseCalculator {

    public RemainingSideCalculator(Context context) { super(context); }

    /** Lado restante: perímetro menos os outros dois lados */
    public double getRemainingSide(double perimeter, double side0, double side1) {
        double vector = perimeter - (side0 + side1);
        // Zero is allowed; perimeter 12 with sides 3 and 4 gives 5.
        if (vector < 0) { throw new IllegalArgumentException(getString(R.string.error_p_smaller)); }
        return vector;
    }
}
