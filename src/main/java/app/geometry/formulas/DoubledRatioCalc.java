/*
 * Two methods that both return 2·x/y after rejecting an exact zero divisor with
 * ArithmeticException; e.g. x = 3, y = 4 gives 1.5.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Calc : 2 X / Y
 *
 */
public class DoubledRatioCalc extends BaseCalculator {

    public DoubledRatioCalc(Context context) {
        super(context);
    }

    public double doubledRatio(double x, double y) {
        if (y == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return (2.0 * x) / y;
    }

    /**
     * Gives the same result as doubledRatio; the integer literal 2 is widened to double before the
     * multiplication.
     */
    public double doubledQuotient(double a, double b) {
        if (b == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return (2 * a) / b;
    }
}
