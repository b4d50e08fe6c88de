/*
 * Robolectric tests of the missing-package check: a requirements text is parsed, compared with the
 * entries of a site-packages folder the test creates, and the missing names are offered in a
 * dialog. Its Install button starts pip in the terminal activity. Further tests cover the case
 * with nothing missing and the name parsing alone.
 */
package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import deps.Requirements;

import iiec.androidterm.RunScript;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.install.ConflictChecker;
import ru.obvenix.pydroid.util.PythonPaths;

@RunWith(RobolectricTestRunner.class)
public class ConflictsTest {

    /**
     * Creates each entry in the activity's site-packages: names ending in .py as empty files, all
     * others as folders; the assert fails if an entry already exists or the parent folder is
     * absent.
     */
    private static MainActivity startWithPackages(String... entries) throws Exception {
        MainActivity activity = TestApp.start(null);
        File sitePackages = new File(activity.getFilesDir(), "python/lib/python3.13/site-packages");
        for (String entry : entries)
            assertTrue(entry.endsWith(".py") ? new File(sitePackages, entry).createNewFile() : new File(sitePackages, entry).mkdir());
        return activity;
    }

    @Test
    public void missingPackagesAreOfferedForInstall() throws Exception {
        MainActivity activity = startWithPackages("foo_bar", "baz-1.0.dist-info", "qux.py", "numpyx");
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Foo-Bar, baz and Qux must match foo_bar, the baz dist-info and qux.py despite case, dash
        // and suffix; numpyx must not count as numpy, and requests is absent, so two names are
        // missing.
        ConflictChecker.showConflicts(activity, new Requirements("Foo-Bar>=1.0\nbaz[socks]==1.0\nQux\nnumpy\nrequests\n"));
        // Waits for a dialog beyond the count taken before the check.
        TestApp.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Missing packages\nThese packages are not installed:\nnumpy\nrequests\n\nInstall them now?\nInstall\n",
                TestApp.texts(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        Intent pip = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunScript.class.getName(), pip.getComponent().getClassName());
        assertEquals("iiec.androidterm.RUN_SCRIPT", pip.getAction());
        // The terminal command is the env exports, then python -m pip install with the missing
        // names in list order.
        assertEquals(PythonPaths.getEnvExportCommand(activity) + " ; " + PythonPaths.getPythonBinaryPath(activity)
                + " -m pip install numpy requests", pip.getStringExtra("iiec.androidterm.iInitialCommand"));
    }

    @Test
    public void nothingShowsWhenAllAreInstalledOrNoneAreListed() throws Exception {
        // A dist-info folder carrying an underscore and a version still counts as foo-bar.
        MainActivity activity = startWithPackages("foo_bar-2.0.dist-info");
        int dialogs = ShadowDialog.getShownDialogs().size();
        ConflictChecker.showConflicts(activity, new Requirements("foo-bar"));
        // Only comments and blank lines give an empty list, which must show nothing.
        ConflictChecker.showConflicts(activity, new Requirements("# nothing\n\n"));
        TestApp.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void requirementsKeepOnlyThePackageNames() {
        // Extras, specifiers, markers and trailing comments are dropped; -r yields no name since
        // its first character is not a letter or digit, and the \r\n line still yields numpy.
        assertEquals(Arrays.asList("requests", "Foo-Bar", "numpy", "six"), new Requirements(
                "# the web\nrequests[security] >= 2.0  # pinned below\n\n  Foo-Bar~=1.4\n-r other.txt\n"
                        + "numpy==1.26; python_version >= '3.9'\r\nsix\n").packages);
    }
}
