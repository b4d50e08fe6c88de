/*
 * Integer constants passed to getString by other classes; the installer reads the few noted below.
 */
package app.install;

// String resource ids.
public abstract class StringIds {
    public static int stringId01 = 2131886163;
    public static int stringId02 = 2131886164;
    public static int stringId03 = 2131886165;
    public static int stringId04 = 2131886168;
    public static int stringId05 = 2131886169;
    public static int stringId06 = 2131886207;
    public static int stringId07 = 2131886235;
    public static int stringId08 = 2131886352;
    public static int stringId09 = 2131886353;
    public static int stringId10 = 2131886354;
    public static int stringId11 = 2131886355;
    public static int stringId12 = 2131886356;
    public static int stringId13 = 2131886357;
    public static int stringId14 = 2131886392;
    public static int stringId15 = 2131886393;
    public static int stringId16 = 2131886394;
    public static int stringId17 = 2131886395;
    public static int stringId18 = 2131886396;
    public static int stringId19 = 2131886397;
    public static int stringId20 = 2131886398;
    /**
     * Title of the progress dialog that FirstTimeRunner.start2 shows during installation.
     */
    public static int installingTitle = 2131886399;
    public static int stringId22 = 2131886400;
    public static int stringId23 = 2131886403;
    public static int stringId24 = 2131886518;
    public static int stringId25 = 2131886585;
    public static int stringId26 = 2131886586;
    public static int stringIdExtra01 = 2131886613;
    public static int stringIdExtra02 = 2131886614;
    public static int stringIdExtra03 = 2131886615;
    public static int stringIdExtra04 = 2131886616;
    public static int stringIdExtra05 = 2131886618;
    public static int stringIdExtra06 = 2131886742;
    public static int stringIdExtra07 = 2131886743;
    public static int stringIdExtra08 = 2131886744;
    public static int stringIdExtra09 = 2131886745;
    /**
     * Negative button label in FirstTimeRunner.showConfirmDialog; choosing it makes the wipe
     * remove site-packages too.
     */
    public static int removePackages = 2131886775;
    public static int stringIdExtra11 = 2131886912;
    public static int stringIdExtra12 = 2131886913;
    /**
     * Message text of that confirm dialog.
     */
    public static int updateMessage = 2131886914;
    /**
     * Positive button label; choosing it keeps site-packages and the python bin directory.
     */
    public static int keepPackages = 2131886915;
    /**
     * Title of the confirm dialog.
     */
    public static int updateTitle = 2131886916;
}
