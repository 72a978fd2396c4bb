/*
 * Adds nothing to ExtraCalculatorL; its one constructor only passes the Context up to it.
 */
package app.geometry.solid;

import android.content.Context;

import app.geometry.solver.ExtraCalculatorL;

public class PanelFormulaHolder
        extends ExtraCalculatorL {

    public PanelFormulaHolder(final Context context) {
        super(context);
    }

}
