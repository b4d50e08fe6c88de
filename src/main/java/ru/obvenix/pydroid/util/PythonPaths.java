/*
 * The paths and environments that a run of the installed python gets, on env.Paths' layout.
 */
package ru.obvenix.pydroid.util;

import android.content.Context;
import android.util.Pair;

import env.Paths;

import java.io.File;
import java.util.ArrayList;

/**
 * Every path is built from the context on each call; nothing is cached.
 */
public class PythonPaths {

    public static String getBusyboxPath(Context ctx) {
        return Paths.getBusyboxPath(ctx);
    }

    public static String getTempScriptPath(Context ctx) {
        // temp.py sits directly in the files dir, beside the busybox and python folders that Paths
        // lays out.
        return new File(ctx.getFilesDir(), "temp.py").getAbsolutePath();
    }

    /**
     * Where the Qt and SDL2 runtimes write the run's output.
     */
    public static File getLogFile(Context ctx) {
        return new File(ctx.getFilesDir(), "log.txt");
    }

    public static String getPdbScriptPath(Context ctx) {
        // The toolchain dir is created by this call when it is missing, so the path always has a
        // parent folder.
        return Paths.getToolchainDir(ctx) + "/pdb_runner.py";
    }

    public static String getPdbTmpFilePath(Context ctx) {
        return new File(ctx.getFilesDir(), "pdb_tmp.py").getAbsolutePath();
    }

    public static String getPdbStdinPath(Context ctx) {
        return new File(ctx.getFilesDir(), "pdb_stdin").getAbsolutePath();
    }

    public static String getPdbStdoutPath(Context ctx) {
        return new File(ctx.getFilesDir(), "pdb_stdout").getAbsolutePath();
    }

    public static String getDefaultWorkingDir(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    public static String getPythonBinaryPath(Context ctx) {
        // Fixed to python3.13, the same version as the site-packages path PipManager reads; a
        // different python needs both changed together.
        return Paths.getPythonDir(ctx) + "/bin/python3.13";
    }

    public static String getTerminalRunnerPath(Context ctx) {
        return Paths.getToolchainDir(ctx) + "/terminal_runner.py";
    }

    public static String getAppLibsPath(Context ctx) {
        return ctx.getApplicationInfo().nativeLibraryDir;
    }

    public static String getLdLibraryPath(Context ctx) {
        // python/lib comes before the app's native library dir, so the bundled libraries are found
        // first on a name clash.
        return Paths.getPythonDir(ctx) + "/lib:" + getAppLibsPath(ctx);
    }

    public static String getArchTriple() {
        return Paths.triple;
    }

    /**
     * A new list on each call, so callers can append their own variables without affecting any
     * other caller.
     */
    private static ArrayList<Pair<String, String>> getEnvironment(Context ctx) {
        ArrayList<Pair<String, String>> env = new ArrayList<>();
        env.add(new Pair<>("HOME", ctx.getFilesDir().getAbsolutePath()));
        env.add(new Pair<>("TMPDIR", ctx.getCacheDir().getAbsolutePath()));
        env.add(new Pair<>("PYTHONHOME", Paths.getPythonDir(ctx)));
        env.add(new Pair<>("LD_LIBRARY_PATH", getLdLibraryPath(ctx)));
        // Toolchain first, then python/bin, then the inherited PATH, so the busybox link and the
        // bundled python come before any system tool of the same name.
        env.add(new Pair<>("PATH", Paths.getToolchainDir(ctx) + ":" + Paths.getPythonDir(ctx) + "/bin:"
                + System.getenv("PATH")));
        return env;
    }

    /**
     * The environment as shell exports, each value single-quoted.
     */
    public static String getEnvExportCommand(Context ctx) {
        ArrayList<String> exports = new ArrayList<>();
        for (Pair<String, String> p : getEnvironment(ctx))
            exports.add("export " + p.first + "='" + p.second.replace("'", "'\\''") + "'");
        // Joined with " ; " so further commands can be chained after the exports, as PipManager
        // does with pip install.
        return String.join(" ; ", exports);
    }

    private static ArrayList<Pair<String, String>> getRunEnvironment(Context ctx, String script, String appPath,
                                                                     String runMode) {
        // The run variables are appended after the five base ones.
        ArrayList<Pair<String, String>> env = getEnvironment(ctx);
        env.add(new Pair<>("ANDROID_ENTRYPOINT", script));
        // With no app path, the script path is also used as the original file name.
        env.add(new Pair<>("ANDROID_ORIGFNAME", appPath != null ? appPath : script));
        env.add(new Pair<>("LOG_FILE", getLogFile(ctx).getAbsolutePath()));
        env.add(new Pair<>("RUN_MODE", runMode));
        return env;
    }

    public static ArrayList<Pair<String, String>> getQtEnvironment(Context ctx, String script, String appPath) {
        // The framework environments differ only in RUN_MODE.
        return getRunEnvironment(ctx, script, appPath, "qt");
    }

    public static ArrayList<Pair<String, String>> getKivyEnvironment(Context ctx, String script, String appPath) {
        return getRunEnvironment(ctx, script, appPath, "kivy");
    }

    public static ArrayList<Pair<String, String>> getPygameEnvironment(Context ctx, String script, String appPath) {
        return getRunEnvironment(ctx, script, appPath, "pygame");
    }

    public static ArrayList<Pair<String, String>> getSdl2Environment(Context ctx, String script, String appPath) {
        return getRunEnvironment(ctx, script, appPath, "sdl2");
    }

    /**
     * Adds the NAME=value lines of the two tkinter settings.
     */
    public static ArrayList<Pair<String, String>> getTkinterEnvironment(Context ctx, String script, String appPath,
                                                                        String envSetting, String extraEnvSetting) {
        ArrayList<Pair<String, String>> env = getRunEnvironment(ctx, script, appPath, "tkinter");
        // The two settings are joined with a newline so they parse as one list: "A=1" and "B = 2"
        // give A=1 and B=2 after trimming.
        for (String line : (envSetting + "\n" + extraEnvSetting).split("\n")) {
            int eq = line.indexOf('=');
            // eq > 0 skips blank lines, lines with no '=' and lines starting with '='; only the
            // first '=' splits, so "X=a=b" gives X and a=b.
            if (eq > 0) env.add(new Pair<>(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
        }
        return env;
    }
}
