/*
 * Divides three times the volume by 4·getPi() times two ratios.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class TorusFormulas
        extends BaseCalculator {

    public TorusFormulas(final Context context) {
        super(context);
    }


    public double computeTorusVolumeRatio(final double volume, final double ratio1, final double ratio2) {
        // Testing the product catches a zero in either ratio with one comparison; no range check
        // follows, so any sign of result is returned.
        if (ratio1 * ratio2 == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        result = 3 * volume / (4 * getPi() * ratio1 * ratio2);
        return result;
    }

}
