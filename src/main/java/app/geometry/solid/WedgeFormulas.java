/*
 * Adds no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class WedgeFormulas
        extends BaseCalculator {

    public WedgeFormulas(final Context context) {
        super(context);
    }

}
