/*
 * Shared base for the geometry calculators. It holds the Context, tests side lengths or three
 * points for a real triangle, resolves pi from the user's precision setting and looks up localized
 * error strings.
 */
package app.geometry.base;

import android.content.Context;

import app.settings.SettingsStore;

public class BaseCalculator {

    public Context context;

    public BaseCalculator(Context context) { this.context = context; }

    public boolean canFormTriangle(double s0, double s1, double s2) {
        // The inequalities are strict: sides 1, 2, 3 give 3 < 3, so degenerate triangles are
        // rejected, as is any NaN side.
        return s0 < s1 + s2 && s1 < s0 + s2 && s2 < s0 + s1;
    }
    public boolean canFormTriangleFromPoints(double p1x, double p1y,
                                             double p2x, double p2y, double p3x, double p3y) {
        double side0 = Math.sqrt((p1x - p2x) * (p1x - p2x) + (p1y - p2y) * (p1y - p2y));
        double side1 = Math.sqrt((p2x - p3x) * (p2x - p3x) + (p2y - p3y) * (p2y - p3y));
        double side2 = Math.sqrt((p3x - p1x) * (p3x - p1x) + (p3y - p1y) * (p3y - p1y));
        return canFormTriangle(side0, side1, side2);
    }
    /** Valor de pi conforme a precisão escolhida nas configurações */
    public double getPi() {
        // A new SettingsStore is built on every call, so a changed setting applies to the next
        // calculation; 0 and any unlisted value keep Math.PI.
        SettingsStore settings = new SettingsStore(context);
        double piValue = Math.PI;
        try {
            switch (settings.getPiSetting()) {
                case 1:
                    piValue = 3.141592;
                    break;
                case 2:
                    piValue = 3.1415;
                    break;
                case 3:
                    piValue = 3.14;
                    break;
                case 4:
                    piValue = 3.0;
                    break;
                default:
            }
        } catch (ClassCastException ignored) { }
        return piValue;
    }
    public String getString(int id) { return context.getResources().getString(id); }
}
