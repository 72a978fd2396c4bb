/*
 * Adds no formulas; its constructor only forwards the Context to BaseCalculator.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class SpanFormulas
        extends BaseCalculator {

    public SpanFormulas(final Context context) {
        super(context);
    }

}
