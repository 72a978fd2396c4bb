/*
 * Adds no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class CapFormulas
        extends BaseCalculator {

    public CapFormulas(final Context context) {
        super(context);
    }

}
