/*
 * What the run job asks of the system: PyQt5, su, and short shell scripts.
 */
package ru.obvenix.pydroid.util;

import android.content.Context;

import env.PipManager;

import java.io.File;

import util.AppUtils;

public class SystemUtils {

    public static boolean isQtInstalled(Context ctx) {
        return PipManager.getInstalledPackages(ctx).contains("pyqt5");
    }

    /**
     * The first su in the PATH dirs, "" when there is none.
     */
    public static String findSuPath(Context ctx) {
        for (String dir : System.getenv("PATH").split(":")) {
            File su = new File(dir, "su");
            if (su.isFile()) return su.getAbsolutePath();
        }
        return "";
    }

    /**
     * Feeds the script, which ends in exit, to a shell's stdin and waits for it.
     */
    public static void runCommand(Context ctx, String script) {
        try {
            AppUtils.runCommand(ctx, script, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
