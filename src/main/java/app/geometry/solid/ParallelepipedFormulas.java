/*
 * Finds the third edge of a box from its space diagonal and the other two edges.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ParallelepipedFormulas
        extends BaseCalculator {

    public ParallelepipedFormulas(final Context context) {
        super(context);
    }


    public double computeRemainingSide(final double diagonal, final double side1, final double side2) {
        final double result;
        // Uses d² = a² + b² + c²: diagonal 3 with sides 1 and 2 gives 9 − 5 = 4, so the remaining
        // side is 2.
        result = diagonal * diagonal - (side2 * side2 + side1 * side1);

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }

}
