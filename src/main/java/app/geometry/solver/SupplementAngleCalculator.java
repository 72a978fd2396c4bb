/*
 * Returns the supplement of a radian angle using the configured pi, so the result follows the
 * precision setting.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class SupplementAngleCalculator extends BaseCalculator {

    public SupplementAngleCalculator(Context context) { super(context); }

    /** Ângulo Suplementar */
    public double getSupplementAngle(double angle) {
        double supplementAngle = getPi() - angle;
        // With pi set to 3.0, angle 1.0 gives 2.0; any angle above that pi throws.
        if (supplementAngle < 0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }
        return supplementAngle;
    }
}
