/*
 * Adds no members; it only hands the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ExtraCalculatorA extends BaseCalculator {

    public ExtraCalculatorA(Context context) { super(context); }
}
