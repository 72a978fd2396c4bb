/*
 * Adds no formulas; its one constructor only passes the Context up to BaseCalculator.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;

public class SectorSurfaceFormulas
        extends BaseCalculator {

    public SectorSurfaceFormulas(final Context context) {
        super(context);
    }

}
