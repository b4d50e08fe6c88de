/*
 * The packages of the installed python: what site-packages holds, and pip installs in the terminal.
 */
package env;

import android.content.Context;
import android.content.Intent;

import iiec.androidterm.RunScript;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvenix.pydroid.util.PythonPaths;

public class PipManager {

    /**
     * pip keeps no state of its own: the installed list is read from site-packages on each call.
     */
    public static void init(Context ctx) {
    }

    /**
     * Nothing to redo after a python install, for the same reason.
     */
    public static void onPythonInstalled(Context ctx) {
    }

    /**
     * The entries of site-packages in lower case: package folders, dist-info folders and modules.
     */
    public static ArrayList<String> getInstalledPackages(Context ctx) {
        ArrayList<String> packages = new ArrayList<>();
        String[] names = new File(Paths.getPythonDir(ctx), "lib/python3.13/site-packages").list();
        if (names != null)
            for (String name : names) packages.add(name.toLowerCase(Locale.ENGLISH));
        return packages;
    }

    /**
     * Runs pip install of the names with the installed python in the terminal.
     */
    public static void installPackages(Context ctx, ArrayList<String> names) {
        Intent intent = new Intent(ctx, RunScript.class);
        intent.setAction("iiec.androidterm.RUN_SCRIPT");
        intent.putExtra("iiec.androidterm.iInitialCommand", PythonPaths.getEnvExportCommand(ctx) + " ; "
                + PythonPaths.getPythonBinaryPath(ctx) + " -m pip install " + String.join(" ", names));
        ctx.startActivity(intent);
    }
}
