package app.geometry.formulas;

import android.content.Context;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Calculates a ratio
 *
 */
public class RatioCalc extends QuotientCalc {

    public RatioCalc(Context context) {
        super(context);
    }

    /**
     * Computes a / c.
     *
     * @throws ArithmeticException on division by zero
     */
    public double divideByValue(double a, double c) {
        if (c == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        return a / c;
    }

}
