/*
 * Public static integer constants, not final, read by other classes.
 */
package app.install;

// Color resource ids.
public abstract class ColorIds {
    public static int colorIdOne = 2131099713;
    public static int colorIdTwo = 2131099732;
}
