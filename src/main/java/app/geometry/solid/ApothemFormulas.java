/*
 * Solves for a radius by subtracting a²/3 and h² from 2·area/(a·getPi()) and taking the square
 * root.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ApothemFormulas
        extends BaseCalculator {

    public ApothemFormulas(final Context context) {
        super(context);
    }


    public double computeApothemRadius(final double area, final double h, final double a) {
        if (a == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double fractionDivisor;
        fractionDivisor = a * getPi();

        final double OneVsFractionPiA;
        // Leading term of the radicand; a is tested for zero above because it is a factor of this
        // divisor.
        OneVsFractionPiA = 2 * area / fractionDivisor;

        final double result;
        result = OneVsFractionPiA - (a * a / 3) - h * h;

        // A negative remainder would make Math.sqrt return NaN, so it is reported as
        // error_root_negative instead.
        if (result < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(result);
    }

}
