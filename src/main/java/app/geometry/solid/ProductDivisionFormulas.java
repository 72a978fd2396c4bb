/*
 * Divides a volume by the product of two dimensions.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

public class ProductDivisionFormulas
        extends BaseCalculator {

    public ProductDivisionFormulas(final Context context) {
        super(context);
    }


    public double computeRatioVolume(final double volume, final double height, final double r) {
        // The product is zero when height or r is zero, so it is tested before dividing; volume
        // 12, height 2 and r 3 give 2.
        final double divisor = height * r;

        if (divisor == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        return volume / divisor;
    }

}
