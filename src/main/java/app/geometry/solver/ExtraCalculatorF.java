/*
 * Adds no members of its own; it only hands the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ExtraCalculatorF extends BaseCalculator {

    public ExtraCalculatorF(Context context) {
        super(context);
    }
}
