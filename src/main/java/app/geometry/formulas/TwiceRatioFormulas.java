/*
 * Both methods compute 2·twice/divisor after a zero-divisor check and differ only in the ordering
 * they demand between that result and the divisor.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class TwiceRatioFormulas
        extends BaseCalculator {

    public TwiceRatioFormulas(final Context context) {
        super(context);
    }


    public double computeTwiceOverDivisor(final double twice, final double divisor) {
        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        result = 2 * twice / divisor;

        // The result must be at least the divisor: twice 3, divisor 2 gives 3 and passes, while
        // divisor 4 gives 1.5 and throws.
        if (result < divisor) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return result;
    }


    public double computeTwiceOverDivisorReversed(final double twice, final double divisor) {
        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        result = 2 * twice / divisor;

        // Reverse condition: the result must not exceed the divisor, so twice 3, divisor 4 gives
        // 1.5 and passes.
        if (divisor < result) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return result;
    }

}
