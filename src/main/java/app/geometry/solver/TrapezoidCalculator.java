/*
 * Finds a trapezoid's fourth side as the perimeter minus the three known sides.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.formulas.QuotientCalc;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class TrapezoidCalculator extends QuotientCalc {

    public TrapezoidCalculator(Context context) { super(context); }

    /** Lado restante: perímetro menos os outros três lados */
    public double getRemainingPerimeter(double perimeter, double side0, double side1, double side2) {
        double vector = perimeter - (side0 + side1 + side2);
        // Zero is allowed; perimeter 20 with sides 5, 6 and 4 gives 5.
        if (vector < 0) { throw new IllegalArgumentException(getString(R.string.error_trapezoid_p_negative)); }
        return vector;
    }
}
