/*
 * Adds nothing beyond a constructor that forwards its Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class InscribedCircleCalc extends BaseCalculator {

    public InscribedCircleCalc(Context context) {
        super(context);
    }
}
