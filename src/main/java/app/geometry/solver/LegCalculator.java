/*
 * Computes the missing leg of a right triangle from the hypotenuse and the other leg.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class LegCalculator extends BaseCalculator {

    public LegCalculator(Context context) { super(context); }

    /** Cateto Adjacente */
    public double getLegLength(double hypotenuse, double leg) {
        // Rejects a leg longer than the hypotenuse; 5 and 3 give 4, and equal values give 0.
        if (hypotenuse < leg) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        } else { return Math.sqrt(hypotenuse * hypotenuse - leg * leg); }
    }
}
