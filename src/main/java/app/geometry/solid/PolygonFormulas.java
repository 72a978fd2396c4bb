/*
 * Adds no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class PolygonFormulas
        extends BaseCalculator {

    public PolygonFormulas(final Context context) {
        super(context);
    }

}
