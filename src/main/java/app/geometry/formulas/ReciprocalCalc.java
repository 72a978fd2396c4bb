/*
 * Single formula 2a/b: twiceOverValue rejects a b equal to zero before dividing, so callers get an
 * ArithmeticException with a getString message instead of an Infinity or NaN result.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Calculates 2a / b.
 *
 */
public class ReciprocalCalc extends BaseCalculator {

    public ReciprocalCalc(Context context) {
        super(context);
    }

    /**
     * Computes 2a/b.
     *
     * @throws ArithmeticException on division by zero
     */
    public double twiceOverValue(double a, double b) {
        if (b == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: a = 3, b = 4 gives 6/4 = 1.5.
        return (2.0 * a) / b;
    }

}
