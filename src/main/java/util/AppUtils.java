/*
 * The app's default preferences, the package check and shell commands.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import shell.Shell;

public class AppUtils {

    /**
     * Every accessor uses the default shared preferences, the same store EditorActivity builds its
     * Settings from.
     */
    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return prefs(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return prefs(ctx).getLong(key, defValue);
    }

    public static void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean isPackageInstalled(Context ctx, String pack) {
        try {
            // Flags 0 asks only for basic info; NameNotFoundException from the lookup is the sole
            // signal of absence.
            ctx.getPackageManager().getPackageInfo(pack, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Feeds cmd to a shell's stdin in dir (null: the app's working directory) and waits for it.
     */
    public static void runCommand(Context ctx, String cmd, File dir) throws IOException, InterruptedException {
        // sh starts with the app's environment; the command goes in on stdin, not on the command
        // line.
        Process process = Shell.get(ctx).execIn("sh", null, dir);
        // Closing stdin after the write ends the shell's input, so sh stops after the last line
        // and waitFor can return.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write((cmd + "\n").getBytes());
        }
        // Blocks the calling thread until the shell exits; the exit code is discarded.
        process.waitFor();
    }
}
