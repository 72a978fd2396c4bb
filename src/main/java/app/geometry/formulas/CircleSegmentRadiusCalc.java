/*
 * Solves r = sqrt(2s/(a - sin a)) from a segment area s and a central angle a in radians, refusing
 * angles above 2π.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves circle radius using segment info
 *
 */
public class CircleSegmentRadiusCalc extends BaseCalculator {

    public CircleSegmentRadiusCalc(Context context) {
        super(context);
    }

    /**
     * Circle Segment Radius Calc
     * sqrt((2 * s) / (a - sin(a)))
     */
    public double radiusFromSegment(double s, double a) {
        if (a > Math.PI * 2.0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }
        // For any a > 0, a - sin(a) is positive, so the negative branch catches negative angles;
        // e.g. a = π gives a denominator of π, and s = π yields r = sqrt(2).
        double denominator = a - Math.sin(a);
        if (denominator == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (denominator < 0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }
        return Math.sqrt((2.0 * s) / denominator);
    }
}
