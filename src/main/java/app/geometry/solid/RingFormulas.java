/*
 * Adds no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class RingFormulas
        extends BaseCalculator {

    public RingFormulas(final Context context) {
        super(context);
    }

}
