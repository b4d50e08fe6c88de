/*
 * Installs and upgrades the bundled runtime: a busybox binary copied from assets, plus a python
 * tree and a set of accompanying files unpacked from xz tar assets, with build-time paths inside
 * them rewritten by sed. needsSetup compares three version numbers kept in the activity's own
 * preferences with the constants expected here. start2 shows a progress dialog and runs the
 * outdated stages on a worker thread in the order busybox, python, accompanying files, because the
 * later stages invoke busybox. Each stage stores its version only after succeeding, so a failed
 * stage is attempted again on the next check. The worker touches the UI only through mainHandler
 * posts, and the tar reader thread drives the shared progress counters.
 */
package app.install;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import com.n0n3m4.pydroid.LibPathHelper;

import env.Paths;
import env.PipManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

import shell.Shell;

import util.AppUtils;

public class FirstTimeRunner {
    /**
     * Static so the worker thread and its posted runnables reach the same dialog that start2
     * created; it is only touched on the main thread.
     */
    private static ProgressDialog progressDialog;
    private final Bundle savedState;
    private final BaseActivity activity;
    /**
     * Gates all diagnostic logging; with false, failures surface only through return values,
     * toasts and printed stack traces.
     */
    boolean verbose = false;
    /**
     * Starts at 20 so the first progress post happens on the 5th tar line (21, 22, 23, 24, 25),
     * then every 25 lines after the reset to 0.
     */
    int ticksSinceUpdate = 20;
    /**
     * Counts tar output lines across both archives without resetting, measured against the dialog
     * maximum set in start2.
     */
    private int progress = 0;
    /**
     * Created in start2 on the calling thread, so start2 must run on a thread with a Looper,
     * normally the main one.
     */
    Handler mainHandler;

    /**
     * Only stores its arguments and initializes PipManager; nothing is installed until start2 is
     * called.
     */
    public FirstTimeRunner(BaseActivity activity, Bundle savedState) {
        this.savedState = savedState;
        this.activity = activity;
        PipManager.init(activity);
    }

    /**
     * Returns 20 for the arm and x86 ABIs and 19 for any other, so a stored value from the other
     * ABI group forces a python reinstall.
     */
    private static int pythonVersionCode() {
        int version;
        String abi =  Paths.getAbi();
        if ("arm".equals(abi) || "x86".equals(abi))
            version = 1;
        else
            version = 0;
        version += 19;
        return version;
    }

    //region libraries version
    private boolean isLibrariesOutdated() {
        // True when libraries_version_key is missing (-1) or below 6; start2 then wipes the python
        // tree without asking.
        return 6 > AppUtils.getInt(activity, "libraries_version_key", -1);
    }
    //endregion

    public static boolean needsSetup(BaseActivity act) {
        onSetupDone(act);
        // getPreferences(0) is keyed by activity class, so act must be the same class as the
        // runner's activity for the keys start2 writes to be seen here.
        SharedPreferences prefs = act.getPreferences(0);
        // Any differing version means setup is needed; a missing key reads as -1, which never
        // matches 20 or 19, 108 or 35.
        if (pythonVersionCode() != prefs.getInt("python_version_key", -1))
            return true;
        if (108 != prefs.getInt("busybox_version_key", -1))
            return true;
        return 35 != prefs.getInt("accomp_version_key", -1);
    }

    private static void onSetupDone(BaseActivity activity) {
    }

    /**
     * Copies in 1 KiB chunks until read returns -1; neither stream is closed here, the caller owns
     * both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            int read = is.read(buf);
            if (read == -1)
                break;
            os.write(buf, 0, read);
        }
    }

    private boolean installBusybox() {
        AssetManager assetManager;
        File fileBusybox;
        InputStream is = null;
        OutputStream os = null;
        assetManager = activity.getAssets();
        // The asset is written over any existing file at this path.
        fileBusybox = new File(Paths.getBusyboxPath(activity));
        try {
            is = assetManager.open("busybox");
            os = new FileOutputStream(fileBusybox);
            copyStream(is, os);
        } catch (IOException e) {
            if (verbose) Log.e("first time runner", "installBusyBox:Failed to copy asset file: busybox " + e);
            return false;
        } finally {
            // Close failures are ignored because the copy has already finished or already failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Marks the copy executable so the shell commands below can run it directly.
        fileBusybox.setExecutable(true);
        try {
            // Only an exception from exec or waitFor makes the install fail; the exit status of ln
            // is not examined.
            String cmd = Paths.getBusyboxPath(activity) + " ln -s " + Paths.getBusyboxPath(activity) + " " + Paths.getBusyboxLinkPath(activity);
            Process process = Shell.get(activity).exec(cmd);
            process.waitFor();
        } catch (Exception e) {
            Log.d("FirstTimerRunner", "failed to create symlink");
            e.printStackTrace();
            return false;
        }

        // A failure to link uname is only logged; the method still reports success.
        try {
            String cmd = Paths.getBusyboxPath(activity) + " ln -s " + Paths.getBusyboxPath(activity) + " " + Paths.getToolchainDir(activity) + "/uname";
            Process process = Shell.get(activity).exec(cmd);
            process.waitFor();
        } catch (Exception e) {
            Log.d("FirstTimerRunner", "failed to create symlink for uname");
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Runs on the tar stdout reader thread once per listed line; the dialog update is posted
     * because views must change on the main thread, and errors after the dialog is gone are
     * ignored.
     */
    private void onTarLine() {
        progress++;
        if (++ticksSinceUpdate >= 25) {
            ticksSinceUpdate = 0;
            mainHandler.post(() -> {
                try {
                    progressDialog.setProgress(progress);
                } catch (Exception ignored) {
                }
            });
        }
    }

    /**
     * With isPro, every directory named site-packages and the python bin directory are kept whole;
     * their parent directories then fail to delete because they are not empty, which is only
     * logged when verbose.
     */
    private void deleteRecursive(boolean isPro, File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            if (isPro && fileOrDirectory.getName().equals("site-packages"))
                return;
            if (isPro && fileOrDirectory.equals(new File(Paths.getPythonDir(activity), "bin")))
                return;
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(isPro, child);
        }

        // Runs for plain files and for directories after their children, so a directory is removed
        // only once it has been emptied.
        if (!fileOrDirectory.delete())
            if (verbose) Log.e("FirstTimerRunner", fileOrDirectory.getAbsolutePath() + " was not deleted");
    }

    /**
     * Starts busybox sh in the python directory and writes a script to its stdin that puts the
     * toolchain on PATH, rewrites the first-line interpreter path of small files under bin to the
     * installed python, then replaces three build-time prefixes with installed locations in every
     * file under the patch directory.
     */
    private boolean fixScriptPaths() {
        String path = Paths.getPythonDir(activity);
        String command = Paths.getBusyboxPath(activity) + " sh";
        String sedCommand;
        Process process = null;
        boolean success = true;
        // bin is relative to the working directory passed to execIn, so it means the python bin
        // folder; -size -128k restricts the interpreter edit to files under 128 KiB.
        sedCommand =
                "export PATH=" + Paths.getToolchainDir(activity) + ":$PATH ; " +
                        "busybox find bin -type f -size -128k -exec busybox sed -i '1 s,#!/home/builder/Desktop/Pydroid/pyinstall3/bin/python3.13,#!" + Paths.getPythonDir(activity) + "/bin/python3.13,g' {} \\;\n" +

                        "busybox find " + Paths.getPatchDir(activity) + " -type f -exec busybox sed -i 's,/home/builder/Desktop/Pydroid/ctoolchain/OutDir," + Paths.getToolchainDir(activity) + ",g' {} \\;\n" +
                        "busybox find " + Paths.getPatchDir(activity) + " -type f -exec busybox sed -i 's,/home/builder/Desktop/Pydroid/openssl," + Paths.getPythonDir(activity) + ",g' {} \\;\n" +
                        "busybox find " + Paths.getPatchDir(activity) + " -type f -exec busybox sed -i 's,/home/builder/Desktop/Pydroid/pyinstall3," + Paths.getPythonDir(activity) + ",g' {} \\;\n" +
                        "exit";

        if (verbose) Log.i("FirstTimerRunner", "sed command" + sedCommand);
        try {
            process = Shell.get(activity).execIn(command, null, new File(path));
            BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            // The trailing exit ends the shell once the script is read, which is what lets waitFor
            // below return.
            buffWriter.write(sedCommand + "\n");
            buffWriter.flush();

            // stdout and stderr are drained on their own threads so the shell cannot stall on a
            // full pipe while this thread waits.
            InputStream is = process.getInputStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader reader;
                    reader = new BufferedReader(new InputStreamReader(is));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (verbose) Log.d("FirstTimerRunner", line);
                        }
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            InputStream errorStream = process.getErrorStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader reader;
                    reader = new BufferedReader(new InputStreamReader(errorStream));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (verbose) Log.e("FirstTimerRunner", line);
                        }
                        errorStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            if (verbose) Log.e("FirstTimerRunner", "sedProblem");
            if (verbose) Log.e("FirstTimerRunner", e.getMessage());
            // success turns false only when starting the shell or writing the script throws; sed
            // errors appear only on the drained stderr.
            success = false;
        }

        // Waits for the shell even after a failure above; an exception here is printed and leaves
        // success unchanged.
        try {
            if (verbose) Log.d("first time runner", "waiting for...");
            process.waitFor();
            if (verbose) Log.d("first time runner", "waited");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Non-cancelable, so only the buttons close it: keepPackages stores true (keep site-packages
     * and bin during the wipe), removePackages stores false. The writes happen on
     * the main thread while the worker in start2 polls answer[0]; the array serves as the shared
     * holder because anonymous listeners cannot assign a local.
     */
    public static void showConfirmDialog(BaseActivity activity, Boolean []answer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(activity.getString(StringIds.updateTitle));
        builder.setMessage(activity.getString(StringIds.updateMessage));
        builder.setPositiveButton(activity.getString(StringIds.keepPackages), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    answer[0] = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(activity.getString(StringIds.removePackages), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    answer[0] = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * The app's internal files directory, used as tar's working directory, so archive paths are
     * extracted relative to it.
     */
    public File filesDirectory() {
        ContextWrapper cw = new ContextWrapper(activity);
        return cw.getFilesDir();
    }

    /**
     * Must be called on the main thread, since it shows the dialog and creates mainHandler there.
     */
    public void start2() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(activity.getString(StringIds.installingTitle));
        progressDialog.show();
        // progress from onTarLine is compared against this maximum.
        progressDialog.setMax(10644);

        // With saved state only the dialog appears; this call starts no worker thread.
        if (savedState != null) return;

        mainHandler = new Handler();
        Thread t = new Thread(new Runnable() {
            // These helpers post to mainHandler because the worker thread must not touch views.
            void showToast(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            void showMessage(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(message);
                    }
                });
            }

            @Override
            public void run() {
                SharedPreferences prefs = activity.getPreferences(0);
                SharedPreferences.Editor editor = prefs.edit();
                // Each stage checks its own key, so only stages whose version differs run, and a
                // stage's version is committed only after it succeeds.
                if (108 != prefs.getInt("busybox_version_key", -1)) {
                    showMessage("installing busybox");
                    if (installBusybox()) {
                        editor.putInt("busybox_version_key", 108);
                        editor.commit();
                    } else {
                        showToast("problems with installing busybox");
                    }
                }

                if (pythonVersionCode() != prefs.getInt("python_version_key", -1)) {
                    showMessage("installing python");
                    final Boolean [] answer = new Boolean[1];
                    answer[0] = null;
                    // Decides whether to keep site-packages: outdated libraries force a full wipe
                    // (false); an existing python directory asks the user and polls every 10 ms
                    // until a button sets answer[0]; otherwise answer[0] stays null.
                    try {
                        File libDir = new File(Paths.getPythonDir(activity));
                        if (isLibrariesOutdated()) answer[0] = false;
                        else
                            if (libDir.exists()) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showConfirmDialog(activity, answer);
                                    }
                                });

                                while (answer[0] == null)
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean isPro = false;
                    try {
                        // Unboxing a null answer throws; the catch leaves isPro false, so a fresh
                        // install wipes everything listed below.
                        isPro = answer[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (verbose) Log.e("FirstTimerRunner", "PATHSz triple = " + Paths.triple);

                    ArrayList<String> pathsToDelete = new ArrayList<>(Arrays.asList(
                            Paths.getPythonDir(activity),
                            Paths.getToolchainDir(activity) + "/bin",
                            Paths.getToolchainDir(activity) + "/include",
                            Paths.getToolchainDir(activity) + "/lib",
                            Paths.getToolchainDir(activity) + "/lib64",
                            Paths.getToolchainDir(activity) + "/libexec"));
                    // On a 64-bit triple without isPro the 32-bit companion toolchain is removed
                    // too; for example aarch64-linux-android adds the toolchain's
                    // arm-linux-androideabi directory to the list.
                    if (LibPathHelper.getTriple().contains("64")) {
                        String alt_triple = null;
                        if (!isPro) {
                            if (LibPathHelper.getTriple().equals("aarch64-linux-android"))
                                alt_triple = "arm-linux-androideabi";
                            else if (LibPathHelper.getTriple().equals("x86_64-linux-android"))
                                alt_triple = "i686-linux-android";
                            if (alt_triple != null)
                                pathsToDelete.add(Paths.getToolchainDir(activity) + "/" + alt_triple);
                        }
                    }
                    for (String p : pathsToDelete)
                        deleteRecursive(isPro, new File(p));

                    // Written before extraction, so even if extraction fails isLibrariesOutdated
                    // is false afterwards and the next run asks the user instead of wiping without
                    // asking.
                    AppUtils.putInt(activity, "libraries_version_key",6);

                    // Short-circuit: paths are fixed only after a successful extraction, and the
                    // python version is stored only when both steps succeed.
                    if (extractArchive("finalpackage3_x86_64.tar.xz") && fixScriptPaths())
                    {
                        PipManager.onPythonInstalled(activity);

                        editor.putInt("python_version_key", pythonVersionCode());
                        // has_make_patch is reset to false after every successful python install.
                        editor.putBoolean("has_make_patch", false);
                        editor.commit();

                    } else
                        showToast("problems with installing python");
                }

                if (35 != prefs.getInt("accomp_version_key", -1)) {
                    showMessage("installing accompanying files");
                    // The accompanying version is committed before the mybrowser interpreter
                    // rewrite, so a failure of that sed is printed but not retried.
                    if (extractArchive("accomp_files.tar.xz")) {
                        editor.putInt("accomp_version_key", 35);
                        editor.commit();

                        try {
                            AppUtils.runCommand(activity,
                                    "sed -i 's,#!/usr/bin/env python3,#!" + Paths.getPythonDir(activity) + "/bin/python3.13,g' mybrowser",
                                    new File(Paths.getToolchainDir(activity)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        showToast("problems with installing accompanying files");
                }

                onSetupDone(activity);

                // Dismissed on the main thread whatever the stage results were; failures have
                // already been reported by toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Feeds the asset into busybox tar through stdin: -x extracts, -v lists each file on stdout
     * and -J decompresses xz, unpacking into filesDirectory. Each listed line advances progress
     * through onTarLine.
     */
    public boolean extractArchive(String assetName) {
        String command = Paths.getBusyboxPath(activity) + " tar -xvJ ";
        boolean success = true;
        Process process = null;
        InputStream tarFile = null;
        try {
            tarFile = activity.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        if (tarFile != null) {
            if (verbose) Log.d("FirstTimerRunner", "got tarFile ");
            try {
                process = Shell.get(activity).execIn(command, null, filesDirectory());
                InputStream is = process.getInputStream();
                // Both output streams are drained on threads started before any input is written,
                // so tar never blocks on a full pipe while stdin is being fed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedReader reader;
                        reader = new BufferedReader(new InputStreamReader(is));
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                onTarLine();
                                if (verbose) Log.d("FirstTimerRunner", line);
                            }
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                InputStream errorStream = process.getErrorStream();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedReader reader;
                        reader = new BufferedReader(new InputStreamReader(errorStream));
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                if (verbose) Log.e("FirstTimerRunner", line);
                            }
                            errorStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                OutputStream startup = process.getOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // Copies 8 KiB at a time; closing stdin afterwards gives tar its end of input so
                // it can exit.
                while ((count = tarFile.read(buffer)) > 0) {
                    startup.write(buffer, 0, count);
                }
                if (verbose) Log.d("first time runner", "end.");
                startup.flush();
                startup.close();
            } catch (Exception e) {
                e.printStackTrace();
                // success is false only when the asset cannot be read or starting tar or feeding
                // it throws; tar's exit status is not checked.
                success = false;
            }
        }
        try {
            if (verbose) Log.d("first time runner", "waiting for...");
            process.waitFor();
            if (verbose) Log.d("first time runner", "waited");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (tarFile != null) tarFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }
}
