/*
 * Solves surfaceArea = 2·getPi()·r·(r + h) for either the height or the radius. Degenerate inputs
 * raise exceptions with message resources specific to cylinders. A negative answer is reported
 * through error_cylinder_surface_h_negative by both methods.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class CylinderFormulas
        extends BaseCalculator {

    public CylinderFormulas(final Context context) {
        super(context);
    }


    public double computeCylinderHeight(final double surfaceArea, final double sectionRadius) {
        if (sectionRadius == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // From surfaceArea/(2·getPi()·r) = h + r; a negative height means the area cannot cover
        // even the two end discs of radius r.
        result = surfaceArea / (2 * getPi() * sectionRadius) - sectionRadius;

        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_cylinder_surface_h_negative));
        }

        return result;
    }


    /**
     * A zero area or zero height throws IllegalArgumentException with separate messages, not
     * ArithmeticException. Returns the radius (sqrt(2·surfaceArea/getPi() + h²) - h) / 2, the root
     * of surfaceArea = 2·getPi()·r·(r + h).
     */
    public double computeCylinderRadius(final double surfaceArea, final double sectionHeight) {
        if (surfaceArea == 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_cylinder_surface_s_zero));
        }

        if (sectionHeight == 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_cylinder_surface_h_zero));
        }

        final double result;
        result = (
                Math.sqrt(2 * surfaceArea / getPi() +
                        sectionHeight * sectionHeight
                ) - sectionHeight
        ) / 2;

        // For a positive sectionHeight the result is negative only when 2·surfaceArea/getPi() is
        // negative; this branch reuses the height-negative message.
        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_cylinder_surface_h_negative));
        }

        return result;
    }

}
