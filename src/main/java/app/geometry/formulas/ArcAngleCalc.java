/*
 * Solves the sector relation S = r²·angle/2 two ways: angleFromArea returns the angle in radians
 * and radiusFromSector returns the radius. A zero divisor raises ArithmeticException and an angle
 * beyond 2π raises IllegalArgumentException, both with messages from getString.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves circle radius and angle using sector info.
 *
 */
public class ArcAngleCalc extends BaseCalculator {

    public ArcAngleCalc(Context context) {
        super(context);
    }

    /**
     * Arc Angle Calc
     * (2 * S) / (r * r)
     */
    public double angleFromArea(double s, double r) {
        if (r == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        // Example: S = 8, r = 4 gives 16/16 = 1 radian; a result above 2π (about 6.283) is refused
        // below.
        double angle = 2.0 * s / (r * r);
        if (angle > Math.PI * 2) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }
        return angle;
    }

    /**
     * Arc Angle Calc
     * sqrt((2 * S) / angle)
     */
    public double radiusFromSector(double s, double angle) {
        if (angle == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));

        }
        if (angle < 0 || angle > Math.PI * 2.0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }
        return Math.sqrt((2.0 * s) / angle);
    }
}
