/*
 * Declares no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class TriangleCalc extends BaseCalculator {

    public TriangleCalc(Context context) {
        super(context);
    }
}
