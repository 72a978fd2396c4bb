/*
 * Recovers the slant length from a cone's surface area and section radius. The radius must be
 * nonzero.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ConeSurfaceFormulas
        extends BaseCalculator {

    public ConeSurfaceFormulas(final Context context) {
        super(context);
    }


    public double computeConeSlantHeight(final double surfaceArea, final double sectionRadius) {
        if (sectionRadius == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // surfaceArea/(getPi()·r) − r; a negative value means the area is too small for that
        // radius and is reported as error_cone_surface_g_negative.
        result = surfaceArea / (getPi() * sectionRadius) - sectionRadius;

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_cone_surface_g_negative));
        }

        return result;
    }

}
