/*
 * Relates a chord's length, the circle's radius and the central angle in radians, in both
 * directions.
 */
package app.geometry.solver;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ChordCalculator extends BaseCalculator {

    public ChordCalculator(Context context) { super(context); }

    /** Ângulo Central da Corda */
    public double getChordCentralAngle(double chordLength, double radius) {
        if (radius != 0) {
            // Half the chord over the radius is the sine of half the angle: chord 1 and radius 1
            // give s = 0.5 and 2·asin(0.5) ≈ 1.0472.
            double s = chordLength / (2 * radius);
            if (s > 1) {
                throw new IllegalArgumentException(getString(R.string.error_chord_l_unsuited));
            }
            return 2 * Math.asin(s);
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
    /** Raio da Corda */
    public double getChordRadius(double chordLength, double angle) {
        if (angle > 2 * Math.PI) { throw new IllegalArgumentException(getString(R.string.error_angle_360)); }
        double s = 2 * Math.sin(angle / 2);
        // An angle of exactly 0 makes s zero and throws; angle π/3 gives s = 1, so the radius
        // equals the chord.
        if (s != 0) {
            return chordLength / s;
        } else { throw new ArithmeticException(getString(R.string.error_div_0)); }
    }
}
