/*
 * Integer constants handed to a LayoutInflater by other classes.
 */
package app.install;

// Layout resource ids.
public abstract class LayoutIds {
    public static int layoutId01 = 2131492897;
    public static int layoutId02 = 2131492935;
    public static int layoutId03 = 2131492955;
    public static int layoutId04 = 2131492956;
    public static int layoutId05 = 2131492957;
    public static int layoutId06 = 2131492961;
    /**
     * Inflated by PremiumPrompt as the try dialog's content; it must contain views with
     * tryOpenStore and tryClose.
     */
    public static int tryDialog = 2131492971;
    public static int layoutId08 = 2131493049;
    public static int layoutId09 = 2131493050;
    public static int layoutId10 = 2131493066;
}
