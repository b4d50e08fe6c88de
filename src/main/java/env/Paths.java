/*
 * Where the bundled runtime lives: all under the app's files dir, where tar unpacks the archives.
 */
package env;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class Paths {
    /**
     * The target triple of the device's ABI.
     */
    public static String triple = tripleOf(getAbi());

    /**
     * "arm", "arm64", "x86" or "x86_64", from the device's first ABI.
     */
    public static String getAbi() {
        String abi = Build.SUPPORTED_ABIS[0];
        if (abi.startsWith("arm64")) return "arm64";
        if (abi.startsWith("arm")) return "arm";
        return abi;
    }

    private static String tripleOf(String abi) {
        switch (abi) {
            case "arm64":
                return "aarch64-linux-android";
            case "arm":
                return "arm-linux-androideabi";
            case "x86":
                return "i686-linux-android";
            default:
                return "x86_64-linux-android";
        }
    }

    public static String getBusyboxPath(Context ctx) {
        return new File(ctx.getFilesDir(), "busybox").getAbsolutePath();
    }

    /**
     * Made when asked for, so links can be put in it.
     */
    public static String getToolchainDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "toolchain");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The busybox name that shell scripts reach with the toolchain dir on their PATH.
     */
    public static String getBusyboxLinkPath(Context ctx) {
        return getToolchainDir(ctx) + "/busybox";
    }

    public static String getPythonDir(Context ctx) {
        return new File(ctx.getFilesDir(), "python").getAbsolutePath();
    }

    /**
     * The folder of the python tree whose files carry the build-time prefixes.
     */
    public static String getPatchDir(Context ctx) {
        return getPythonDir(ctx) + "/lib/pkgconfig";
    }
}
