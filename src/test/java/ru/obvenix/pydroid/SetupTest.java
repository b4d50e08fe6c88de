/*
 * Robolectric tests of the first-time setup that MainActivity runs on start. The setup shows a
 * progress dialog and installs busybox, python and toolchain files into the files dir, with
 * symlinks, rewritten script headers and a patched pkgconfig file. It stores version keys, so a
 * later start skips it. Resetting the python version forces a reinstall, which asks whether to
 * keep packages or wipes them, depending on libraries_version_key. A failing stage shows a toast
 * and leaves its key unset.
 */
package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.install.FirstTimeRunner;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startShowsTheEditorAndInstallsTheRuntime() throws Exception {
        MainActivity activity = TestApp.start(null);
        // The editor's view is the first child of the content root.
        assertSame(activity.getCurrentEditor().getView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNull(activity.getCurrentEditor().getFilePath());
        // The first dialog shown is the install progress.
        assertTrue(TestApp.texts(ShadowDialog.getShownDialogs().get(0)).startsWith("Installing the python runtime\n"));

        File files = activity.getFilesDir();
        String python = files + "/python/bin/python3.13";
        assertTrue(new File(files, "busybox").canExecute());
        // toolchain/busybox and toolchain/uname are symlinks to the installed busybox binary.
        assertEquals(new File(files, "busybox").getPath(), Files.readSymbolicLink(new File(files, "toolchain/busybox").toPath()).toString());
        assertEquals(new File(files, "busybox").getPath(), Files.readSymbolicLink(new File(files, "toolchain/uname").toPath()).toString());
        assertTrue(new File(python).canExecute());
        assertTrue(new File(files, "python/lib/python3.13/site-packages").isDirectory());
        // pip3 starts with a shebang for the installed interpreter.
        assertTrue(read(new File(files, "python/bin/pip3")).startsWith("#!" + python + "\n"));
        String patched = read(new File(files, "python/lib/pkgconfig/python-3.13.pc"));
        // The build-machine prefix is replaced by paths under the files dir.
        assertFalse(patched.contains("/home/builder"));
        assertTrue(patched.contains("prefix=" + files + "/python\ncc=" + files + "/toolchain/bin/clang\nopenssl=" + files + "/python/lib\n"));
        assertTrue(read(new File(files, "toolchain/mybrowser")).startsWith("#!" + python + "\n"));

        assertFalse(FirstTimeRunner.needsSetup(activity));
        // A second start needs no setup and shows no further dialog, so the count stays 1.
        assertFalse(FirstTimeRunner.needsSetup(TestApp.start(null)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Reinstalls python over the tree that the first start left, answering the question with button (0 when none shows). */
    private static void reinstallPython(MainActivity first, int librariesVersion, int button) {
        // A python version of 0 makes the next start run the python stage again.
        first.getPreferences(0).edit().putInt("python_version_key", 0).commit();
        AppUtils.putInt(first, "libraries_version_key", librariesVersion);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Started directly rather than through TestApp.start, since the question must be answered
        // before waiting for setup to end.
        Robolectric.buildActivity(MainActivity.class).setup();
        if (button != 0) {
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog question = ShadowDialog.getLatestDialog();
            assertEquals("Python update\nA new python version is being installed. Keep the installed packages?\n"
                    + "Remove packages\nKeep packages\n", TestApp.texts(question));
            ((AlertDialog) question).getButton(button).performClick();
            // The question adds one dialog of its own.
            dialogs++;
        }
        TestApp.awaitSetup();
        // The reinstall adds one more dialog, its progress dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void changedPythonKeepsOrWipesTheInstalledPackages() throws Exception {
        MainActivity activity = TestApp.start(null);
        File files = activity.getFilesDir();
        File sitePackage = new File(files, "python/lib/python3.13/site-packages/foo/__init__.py");
        File binFile = new File(files, "python/bin/tool");

        sitePackage.getParentFile().mkdirs();
        assertTrue(sitePackage.createNewFile() && binFile.createNewFile());
        // With libraries version 6 the question shows. The positive button keeps both the added
        // package and the extra bin file.
        reinstallPython(activity, 6, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sitePackage.exists() && binFile.exists());

        // The negative button removes both, while the interpreter is reinstalled.
        reinstallPython(activity, 6, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sitePackage.exists() || binFile.exists());
        assertTrue(new File(files, "python/bin/python3.13").exists());

        sitePackage.getParentFile().mkdirs();
        assertTrue(sitePackage.createNewFile() && binFile.createNewFile());
        // With libraries version 5 no question is shown and the packages are wiped.
        reinstallPython(activity, 5, 0);
        assertFalse(sitePackage.exists() || binFile.exists());
        assertFalse(FirstTimeRunner.needsSetup(activity));
    }

    @Test
    public void failedStagesShowTheirToastAndStoreNoVersion() {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A directory at the busybox path makes the busybox stage fail. The toasts below show that
        // the python and accompanying-file stages fail as well.
        assertTrue(new File(files, "busybox").mkdirs());
        MainActivity activity = TestApp.start(null);

        assertTrue(ShadowToast.showedToast("problems with installing busybox"));
        assertTrue(ShadowToast.showedToast("problems with installing python"));
        assertTrue(ShadowToast.showedToast("problems with installing accompanying files"));
        SharedPreferences prefs = activity.getPreferences(0);
        for (String key : new String[]{"busybox_version_key", "python_version_key", "accomp_version_key"})
            assertFalse(key, prefs.contains(key));
        assertTrue(FirstTimeRunner.needsSetup(activity));

        // Extracting an archive that does not exist returns false.
        assertFalse(new FirstTimeRunner(activity, null).extractArchive("missing.tar.xz"));
    }
}
