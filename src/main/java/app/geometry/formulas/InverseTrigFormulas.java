/*
 * Solves two relations backwards, checking inputs first: a zero divisor raises ArithmeticException
 * and an out-of-range value raises IllegalArgumentException, with messages from getString.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class InverseTrigFormulas
        extends BaseCalculator {

    public InverseTrigFormulas(final Context context) {
        super(context);
    }


    public double angleFromArcsin(final double arcLength, final double radius) {
        if (radius == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        result = arcLength / (radius * radius);

        // Math.asin needs an argument in [-1, 1]; arcLength 2 with radius 1 gives 2, which is
        // rejected here instead of producing NaN.
        if (Math.abs(result) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        return Math.asin(result);
    }


    public double radiusFromSine(final double area, final double angleRadians) {
        // Only angles above π are refused; an angle of 0 goes on to the divisor test, since
        // Math.sin(0) is exactly 0.
        if (angleRadians > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        final double divisor = Math.sin(angleRadians);

        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return Math.sqrt(area / divisor);
    }

}
