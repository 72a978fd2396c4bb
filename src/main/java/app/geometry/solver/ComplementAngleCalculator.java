/*
 * Returns the complement of a radian angle using the configured pi, so results vary with the
 * precision setting.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ComplementAngleCalculator extends BaseCalculator {

    public ComplementAngleCalculator(Context context) { super(context); }

    /** Ângulo Complementar */
    public double getComplementAngle(double angle) {
        double complementAngle = getPi() / 2. - angle;
        // With pi set to 3.14, angle 1.0 gives 0.57; angles beyond half of that pi throw.
        if (complementAngle < 0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_90));
        }
        return complementAngle;
    }
}
