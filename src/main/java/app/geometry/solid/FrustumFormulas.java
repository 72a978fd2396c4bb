/*
 * Solves volume = 2·t·(height + rMinusR) + 2·height·rMinusR for t and rejects negative answers.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class FrustumFormulas
        extends BaseCalculator {

    public FrustumFormulas(final Context context) {
        super(context);
    }


    public double computeRingThickness(final double volume, final double height, final double rMinusR) {
        final double divisor = (height + rMinusR) * 2;

        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        final double result;
        // With volume 10, height 1 and rMinusR 1: (10 − 2)/4 = 2, and 2·2·2 + 2 = 10 confirms it.
        result = (volume - height * 2 * rMinusR) / divisor;

        if (result < 0) {
            throw new IllegalArgumentException(getString(R.string.error_unsuited_value));
        }

        return result;
    }

}
