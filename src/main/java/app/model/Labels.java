/*
 * Groups four string labels, each starting empty rather than null.
 */
package app.model;

public class Labels {
    public String primary = "";
    public String secondary = "";
    public String tertiary = "";
    public String quaternary = "";
}
