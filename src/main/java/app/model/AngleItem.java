package app.model;

/**
 * One row of the notable angles table: the drawable ids of its degree, radian, sin, cos and tan cells.
 */
public class AngleItem {
    public int degree;
    public int radian;
    public int sin;
    public int cos;
    public int tan;

    public AngleItem(int degree, int radian, int sin, int cos, int tan) {
        this.degree = degree;
        this.radian = radian;
        this.sin = sin;
        this.cos = cos;
        this.tan = tan;
    }
}
