/*
 * Declares no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class CircumcircleCalc extends BaseCalculator {

    public CircumcircleCalc(Context context) {
        super(context);
    }
}
