/*
 * Diagonal formulas built on the area relation S = b·db·sin(beta)/2. One returns the angle beta
 * via an arcsine; the other two return 2S/(sin(beta)·db). Those two differ only in how they
 * compare their result with db: diagonalFromSine rejects a result below db, while diagonalLimit
 * rejects a db below the result.
 */
package app.geometry.formulas;

import android.content.Context;

import app.geometry.base.BaseCalculator;
import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Diagonal length and angle calculator.
 *
 */
public class DiagonalCalc extends BaseCalculator {

    public DiagonalCalc(Context context) {
        super(context);
    }

    /**
     * Diagonal length and Angle Calc
     * arcsin(2A/(b * db))
     */
    public double arcSineDiagonal(double a, double db, double b) {
        // The zero check runs before the arcsine range check, and the db < b test comes after
        // both, so a zero product reports division by zero first.
        double denominator_beta = b * db;
        if (denominator_beta == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
            }
        // Example: a = 6, b = 3, db = 8 gives 12/24 = 0.5, so the angle is π/6, about 0.524.
        double argument = (2.0 * a) / denominator_beta;
        if (Math.abs(argument) > 1.0) {
            throw new IllegalArgumentException(getString(R.string.error_arcsin_90));
        }

        if (db < b) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return Math.asin(argument);
    }

    /**
     * Diagonal length and Angle Calc
     * (2S) / (sin(beta) * db)
     */
    public double diagonalFromSine(double s, double db, double beta) {
        if (beta > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        double denominator_beta = Math.sin(beta) * db;
        if (denominator_beta == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: s = 10, db = 4, beta = π/2 gives 20/4 = 5, which is not below db, so it is
        // returned.
        double db_minimum = 2.0 * s / denominator_beta;

        if (db_minimum < db) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return db_minimum;
    }

    /**
     * Diagonal length and Angle Calc
     * (2S) / (sin(beta) * db)
     */
    public double diagonalLimit(double s, double db, double beta) {
        if (beta > Math.PI) {
            throw new IllegalArgumentException(getString(R.string.error_angle_180));
        }

        double denominator_beta = Math.sin(beta) * db;
        if (denominator_beta == 0.0) {
            throw new ArithmeticException(getString(R.string.error_div_0));
        }

        // Example: s = 10, db = 8, beta = π/2 gives 20/8 = 2.5; db is at least 2.5, so the value
        // is returned, whereas db = 2 gives 10 and throws.
        double minimum = 2.0 * s / denominator_beta;
        if (db < minimum) {
            throw new IllegalArgumentException(getString(R.string.error_db_smaller));
        }

        return minimum;
    }


}
