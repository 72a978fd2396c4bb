/*
 * Adds no members; it only hands the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ExtraCalculatorO extends BaseCalculator {

    public ExtraCalculatorO(Context context) { super(context); }
}
