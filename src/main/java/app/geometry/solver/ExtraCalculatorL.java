/*
 * Adds no members; it only hands the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ExtraCalculatorL extends BaseCalculator {

    public ExtraCalculatorL(Context context) { super(context); }
}
