/*
 * Integer constants passed to findViewById by other classes; the fields are public static and not
 * final, so they can be reassigned at run time.
 */
package app.install;

// View resource ids.
public abstract class ViewIds {
    public static int viewId01 = 2131296271;
    public static int viewId02 = 2131296334;
    public static int viewId03 = 2131296335;
    public static int viewId04 = 2131296336;
    public static int viewId05 = 2131296423;
    public static int viewId06 = 2131296439;
    public static int viewId07 = 2131296441;
    public static int viewId08 = 2131296447;
    public static int viewId09 = 2131296472;
    public static int viewId10 = 2131296487;
    /**
     * PremiumPrompt's try dialog, inflated from tryDialog, binds this view to open the store
     * page.
     */
    public static int tryOpenStore = 2131296572;
    public static int viewId12 = 2131296602;
    public static int viewId13 = 2131296619;
    public static int viewId14 = 2131296620;
    public static int viewId15 = 2131296630;
    public static int viewId16 = 2131296717;
    public static int viewId17 = 2131296718;
    public static int viewId18 = 2131296736;
    public static int viewId19 = 2131296738;
    public static int viewId20 = 2131296739;
    public static int viewId21 = 2131296740;
    /**
     * PremiumPrompt binds this view in the same dialog to cancel it.
     */
    public static int tryClose = 2131296764;
    public static int viewId23 = 2131296784;
    public static int viewId24 = 2131296785;
    public static int viewId25 = 2131296802;
    public static int viewId26 = 2131296803;
    public static int viewIdExtra01 = 2131296804;
    public static int viewIdExtra02 = 2131296805;
    public static int viewIdExtra03 = 2131296806;
    public static int viewIdExtra04 = 2131296830;
    public static int viewIdExtra05 = 2131296854;
    public static int viewIdExtra06 = 2131296862;
    public static int viewIdExtra07 = 2131296977;
    public static int viewIdExtra08 = 2131296993;
    public static int viewIdExtra09 = 2131297003;
    public static int viewIdExtra10 = 2131297020;
}
