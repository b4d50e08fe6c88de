/*
 * Starts real processes for the app.
 */
package shell;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Shell {
    private static final Shell shell = new Shell();

    public static Shell get(Context ctx) {
        return shell;
    }

    public Process exec(String cmd) throws IOException {
        return Runtime.getRuntime().exec(cmd);
    }

    /**
     * env null keeps the app's environment, dir null its working directory.
     */
    public Process execIn(String cmd, String[] env, File dir) throws IOException {
        return Runtime.getRuntime().exec(cmd, env, dir);
    }
}
