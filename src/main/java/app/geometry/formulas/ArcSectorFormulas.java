/*
 * Adds no formulas; its one constructor only passes the Context up to BaseCalculator.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class ArcSectorFormulas
        extends BaseCalculator {

    public ArcSectorFormulas(final Context context) {
        super(context);
    }

}
