/*
 * Adds nothing to ExtraCalculatorL; its one constructor only passes the Context up to it.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.solver.ExtraCalculatorL;

public class ScreenFormulaHolder
        extends ExtraCalculatorL {

    public ScreenFormulaHolder(final Context context) {
        super(context);
    }

}
