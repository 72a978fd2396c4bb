/*
 * Base class for ArcSegmentCalc, RatioCalc and TrapezoidCalc, supplying plainQuotient, which
 * returns a/b and throws ArithmeticException when b is exactly zero.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Calculates a quotient
 *
 */
public class QuotientCalc extends BaseCalculator {

    public QuotientCalc(Context context) {
        super(context);
    }

    public double plainQuotient(double a, double b) {
        if (b == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return a / b;
    }

}
