/*
 * Holds no formulas of its own; the constructor just passes the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ArcSectorCalc extends BaseCalculator {

    public ArcSectorCalc(Context context) {
        super(context);
    }
}
