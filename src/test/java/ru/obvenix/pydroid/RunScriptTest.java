/*
 * Robolectric tests that press Run in MainActivity and check the intent that the app starts for
 * the script. They cover the terminal command line and its shell quoting, the choice of runtime
 * activity from the script's imports, its "#Pydroid run" markers and the stored preferences, and
 * how breakpoints and run-as-root change the run. Each press goes through the run helper, which
 * resets the editor text and breakpoint list before TestApp.run clicks the Run menu item. The root
 * test also rewrites PATH for the whole JVM through setPath and restores it in a finally block.
 */
package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.n0n3m4.droidqt.QtActivity;

import iiec.androidterm.RunScript;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kivy.android.PythonActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import ru.obvenix.pydroid.util.PythonPaths;

@RunWith(RobolectricTestRunner.class)
public class RunScriptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaces the editor text and the whole breakpoint list before each press, so no state leaks
     * from an earlier run; passing no breakpoints leaves the list empty. The result is null when
     * nothing was started, as in the PyQt5 case below.
     */
    private static IntentForResult run(MainActivity activity, String text, Integer... breakpoints) {
        activity.getCurrentEditor().getView().setText(text);
        activity.getBreakpoints().clear();
        activity.getBreakpoints().addAll(Arrays.asList(breakpoints));
        return TestApp.run(activity);
    }

    private static String command(IntentForResult run) {
        return run.intent.getStringExtra("iiec.androidterm.iInitialCommand");
    }

    @Test
    public void runActionSendsTheScriptToTheTerminal() throws Exception {
        // The folder name holds a single quote so that the quoting of paths in the shell command
        // is exercised.
        File dir = folder.newFolder("it's");
        File script = new File(dir, "hello.py");
        Files.write(script.toPath(), "print('hello')\n".getBytes());
        MainActivity activity = TestApp.start(new Intent(Intent.ACTION_MAIN, Uri.fromFile(script)));
        String python = PythonPaths.getPythonBinaryPath(activity);
        String temp = PythonPaths.getTempScriptPath(activity);

        IntentForResult run = TestApp.run(activity);
        assertEquals(RunScript.class.getName(), run.intent.getComponent().getClassName());
        assertEquals("iiec.androidterm.RUN_SCRIPT", run.intent.getAction());
        assertEquals(3013, run.requestCode);
        // Each ' becomes '\'' (close the quote, an escaped quote, reopen), so a directory "…/it's"
        // appears in the command as '…/it'\''s'.
        String quoted = dir.getPath().replace("'", "'\\''");
        // Expected order: cd into the script's folder, PYTHONPATH set to that folder, the
        // environment exports, clear, then python runs the terminal runner on the temp copy with
        // ANDROID_ORIGFNAME set to the real file, and exit.
        assertEquals("cd '" + quoted + "' ; export PYTHONPATH='" + quoted + "' ; " + PythonPaths.getEnvExportCommand(activity)
                + " ; clear ; ANDROID_ORIGFNAME='" + quoted + "/hello.py' " + python + " "
                + PythonPaths.getTerminalRunnerPath(activity) + " " + temp + " ; exit", command(run));
        assertEquals("print('hello')\n", new String(Files.readAllBytes(new File(temp).toPath())));

        // A start with no file: the command cds into the default working dir, ANDROID_ORIGFNAME
        // names the temp copy itself, and the text is written without an added newline.
        MainActivity unsaved = TestApp.start(null);
        run = run(unsaved, "print(1)");
        assertTrue(command(run).startsWith("cd '" + PythonPaths.getDefaultWorkingDir(unsaved) + "' ;"));
        assertTrue(command(run).contains(" ; clear ; ANDROID_ORIGFNAME='" + temp + "' " + python + " "));
        assertEquals("print(1)", new String(Files.readAllBytes(new File(temp).toPath())));
    }

    @Test
    public void theRuntimeFollowsImportsMarkersAndSettings() throws Exception {
        // Committed before the activity starts, so the run below sees them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pygame_show_keyboard", true).putBoolean("kivy_show_title", true)
                .putString("tkinter_env", "TK_SCALE=2").commit();
        MainActivity activity = TestApp.start(null);

        // With both pygame and kivy imported, pygame decides the mode, so the pygame keyboard
        // setting applies and the kivy title setting does not.
        IntentForResult run = run(activity, "import pygame\nimport kivy");
        assertEquals(PythonActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals(3011, run.requestCode);
        assertTrue(run.intent.getStringExtra("key_envvars").contains("\nRUN_MODE=pygame\n"));
        assertTrue(run.intent.getBooleanExtra("key_showkbd", false));
        assertFalse(run.intent.getBooleanExtra("key_showtitle", true));

        run = run(activity, "from kivy.app import App");
        assertTrue(run.intent.getStringExtra("key_envvars").contains("\nRUN_MODE=kivy\n"));
        assertTrue(run.intent.getBooleanExtra("key_showtitle", false));
        assertFalse(run.intent.getBooleanExtra("key_showkbd", true));

        // The tkinter setting is added as its own line right after the RUN_MODE line.
        run = run(activity, "import matplotlib");
        assertTrue(run.intent.getStringExtra("key_envvars").contains("\nRUN_MODE=tkinter\nTK_SCALE=2\n"));

        // The marker comment overrides the mode that the import would choose.
        run = run(activity, "import pygame\n#Pydroid run sdl2");
        assertTrue(run.intent.getStringExtra("key_envvars").contains("\nRUN_MODE=sdl2\n"));

        // The terminal marker sends even a kivy script to the terminal.
        run = run(activity, "import kivy\n#Pydroid run terminal");
        assertEquals(RunScript.class.getName(), run.intent.getComponent().getClassName());

        // With no PyQt5 package in site-packages nothing is started and a toast explains why.
        assertNull(run(activity, "from PyQt5.QtMultimedia import QSound"));
        assertTrue(ShadowToast.showedToast("PyQt5 is not installed"));

        // An empty PyQt5 directory is enough to count as installed.
        assertTrue(new File(activity.getFilesDir(), "python/lib/python3.13/site-packages/PyQt5").mkdir());
        run = run(activity, "from PyQt5.QtMultimedia import QSound");
        assertEquals(QtActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals(3012, run.requestCode);
        // The qt_libs list is built from the import: the three base libraries plus Multimedia and
        // MultimediaWidgets for QtMultimedia.
        assertEquals("Qt5Core,Qt5Gui,Qt5Widgets,Qt5Multimedia,Qt5MultimediaWidgets", run.intent.getStringExtra("qt_libs"));
        // Once PyQt5 is present, matplotlib goes to the Qt runtime instead of tkinter.
        run = run(activity, "import matplotlib");
        assertEquals(QtActivity.class.getName(), run.intent.getComponent().getClassName());
    }

    /**
     * Reaches the map behind the read-only view that System.getenv returns, through its field "m",
     * and writes PATH there, so later getenv calls in this JVM see the new value. The change is
     * process-wide, so callers must put the old value back.
     */
    @SuppressWarnings("unchecked")
    private static void setPath(String path) throws Exception {
        Map<String, String> env = System.getenv();
        Field view = env.getClass().getDeclaredField("m");
        view.setAccessible(true);
        ((Map<String, String>) view.get(env)).put("PATH", path);
    }

    @Test
    public void breakpointsInRangeAndRootChangeTheRun() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("run_as_root", true).commit();
        MainActivity activity = TestApp.start(null);
        // Holds an empty file named su. PATH lists the root folder first, which has no su, so the
        // lookup must go on to this folder.
        File withSu = folder.newFolder("bin");
        assertTrue(new File(withSu, "su").createNewFile());
        String path = System.getenv("PATH");
        try {
            setPath(folder.getRoot() + ":" + withSu);
            // The text ends in a blank line. Of the breakpoints 2 and 3, only 2 is passed on.
            IntentForResult run = run(activity, "a = 1\nb = 2\n\n", 2, 3);
            assertTrue(run.intent.getBooleanExtra("pdb_mode_key", false));
            assertEquals(Arrays.asList(2), run.intent.getSerializableExtra("pdb_bpointslist_key"));
            // Under pdb, readline is disabled and python runs the pdb script rather than the
            // terminal runner.
            assertTrue(command(run).contains("export PYDREADLINE_DISABLE=1 ; clear ; " + PythonPaths.getPythonBinaryPath(activity)
                    + " " + PythonPaths.getPdbScriptPath(activity) + " "));
            // Both pdb channels must exist and must not be regular files.
            for (String pipe : new String[]{PythonPaths.getPdbStdinPath(activity), PythonPaths.getPdbStdoutPath(activity)})
                assertTrue(new File(pipe).exists() && !new File(pipe).isFile());
            assertTrue(run.intent.getBooleanExtra("asRoot", false));
            assertEquals(withSu + "/su", run.intent.getStringExtra("su_path"));

            // From here no folder on PATH holds su.
            setPath(folder.getRoot().getPath());
            run = run(activity, "import pygame", 2);
            assertFalse(run.intent.getBooleanExtra("pdb_mode_key", true));
            assertTrue(activity.getBreakpoints().isEmpty());
            run = run(activity, "import pygame", 1);
            assertTrue(run.intent.getBooleanExtra("pdb_mode_key", false));
            assertEquals(PythonPaths.getPdbScriptPath(activity), run.intent.getStringExtra("pdb_script_key"));

            // Root is still requested, but with no su found the run falls back to a plain run.
            run = run(activity, "print(1)");
            assertFalse(run.intent.getBooleanExtra("asRoot", true));
            assertFalse(run.intent.hasExtra("su_path"));
            assertTrue(ShadowToast.showedToast("No root found: running without root"));
        } finally {
            // Restores PATH even when an assertion fails, since the change would otherwise reach
            // later tests in this JVM.
            setPath(path);
        }
    }
}
