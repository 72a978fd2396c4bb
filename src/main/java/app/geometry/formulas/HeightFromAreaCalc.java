package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves height using area info.
 *
 */
public class HeightFromAreaCalc extends BaseCalculator {

    public HeightFromAreaCalc(Context context) {
        super(context);
    }

    /**
     * Height From Area Calc
     * S / (getPi() * r), e.g. an ellipse semi-axis from its area and the other semi-axis
     */
    public double semiAxisFromArea(double s, double r) {
        if (r == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        return s / (getPi() * r);
    }
}
