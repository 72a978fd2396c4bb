/*
 * Extends ArcAngleCalc with three rearrangements of the relation a = h·(r² - r1²)/2: the angle
 * from two radii, the larger radius from the smaller one, and the smaller radius from the larger
 * one. Angles are in radians and checked against 2π, and each failure throws with a getString
 * message.
 */
package app.geometry.formulas;

import android.content.Context;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Solves circle angle using segment area and radiuses.
 *
 */
public class CircularSegmentCalc extends ArcAngleCalc {

    public CircularSegmentCalc(Context context) {
        super(context);
    }

    /**
     * Circular Segment Calc
     * (2a) / (r² - r1²)
     */
    public double angleFromRadii(double a, double r, double r1) {
        // Equal radii make r² - r1² zero, so that case is caught before dividing; an r1 larger
        // than r gives a negative denominator and a different message.
        if (r == r1) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        double denominator = (r * r) - (r1 * r1);
        if (denominator < 0.0) {
            throw new IllegalArgumentException(getString(R.string.error_r_smaller));
        }
        // Example: a = 6, r = 3, r1 = 1 gives 12/8 = 1.5 radians.
        double angle = (2.0 * a) / denominator;
        if (angle > Math.PI * 2.0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        return angle;
    }

    /**
     * Circular Segment Calc
     * sqrt((2a / h) + b²)
     */
    public double radiusFromAngle(double a, double b, double h) {
        if (h == 0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (h < 0 || h > Math.PI * 2.0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }

        // Example: a = 4, h = 2, b = 3 gives sqrt(4 + 9) = sqrt(13), about 3.606.
        return Math.sqrt(((2.0 * a) / h) + (b * b));
    }

    /**
     * Circular Segment Calc
     * sqrt(r² - 2a / h)
     */
    public double chordRadius(double a, double r, double h) {
        if (h == 0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }
        if (h < 0 || h > Math.PI * 2.0) {
            throw new IllegalArgumentException(getString(R.string.error_angle_360));
        }
        // Example: a = 4, h = 2, r = 3 gives 9 - 4 = 5 and sqrt(5), about 2.236; with r = 1 the
        // value goes negative and throws.
        double value = (r * r) - (2.0 * a / h);
        if (value < 0) {
            throw new IllegalArgumentException(getString(R.string.error_root_negative));
        }

        return Math.sqrt(value);
    }
}
