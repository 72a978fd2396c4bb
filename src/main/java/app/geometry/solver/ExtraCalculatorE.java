/*
 * Adds no members; it only hands the Context to BaseCalculator.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ExtraCalculatorE extends BaseCalculator {

    public ExtraCalculatorE(Context context) { super(context); }
}
