/*
 * Robolectric tests of the log dialog after a run. A log.txt with STDOUT: and STDERR: sections is
 * shown with its prefixes stripped, stderr text in red and stdout in black, and only errors that
 * are not exempted raise a dialog. They also check that a terminal run removes any older log and
 * still ends in the promotions, and that a fresh activity deletes a leftover log while one set up
 * with saved state keeps it.
 */
package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.install.PremiumPrompt;
import ru.obvenix.pydroid.util.PythonPaths;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LogDialogTest {

    private static void writeLog(Activity activity, String log) throws Exception {
        // Overwrites log.txt with the given text in the form a run would have written it.
        Files.write(PythonPaths.getLogFile(activity).toPath(), log.getBytes());
    }

    private static int colorOf(Spanned text, String line) {
        int at = text.toString().indexOf(line);
        // Colour of the first span over the first character of the given line; throws if the line
        // or a span is missing.
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void anErrorInTheLogShowsItAfterTheRun() throws Exception {
        MainActivity activity = TestApp.start(null);
        // The script imports pygame; the third test runs an empty editor, which reads no log
        // afterwards.
        activity.getCurrentEditor().getView().setText("import pygame");
        IntentForResult run = TestApp.run(activity);
        // The Android path and os.environ lines must be left out of the dialog, leaving only hello
        // from stdout.
        writeLog(activity, "STDOUT:Android path ['x']\nos.environ is environ({})\nhello\n"
                + "STDERR:Traceback (most recent call last):\nNameError: name 'x' is not defined\n");
        // The log is written after the run starts, because a run removes any older log, as the
        // third test asserts.
        shadowOf(activity).receiveResult(run.intent, Activity.RESULT_OK, null);
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The log text is the first child of the AlertDialog's custom panel.
        TextView log = (TextView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        Spanned text = (Spanned) log.getText();
        assertEquals("Logs\nhello\nTraceback (most recent call last):\nNameError: name 'x' is not defined\n\n", TestApp.texts(dialog));
        assertEquals(Color.BLACK, colorOf(text, "hello"));
        assertEquals(Color.RED, colorOf(text, "Traceback"));
        assertEquals(Color.RED, colorOf(text, "NameError"));
    }

    @Test
    public void onlyUnexemptedErrorsOnStderrShowTheLog() {
        MainActivity activity = TestApp.start(null);
        int shown = ShadowDialog.getShownDialogs().size();
        // Exempt: an error printed on stdout, a missing pygame raised in androidjoystick.py, and
        // shutil.Error raised inside shutil.py.
        String[] quiet = {
                "STDOUT:ValueError: printed, not raised",
                "STDERR:  File \"/x/providers/androidjoystick.py\", line 5\n    import pygame\n"
                        + "ModuleNotFoundError: No module named 'pygame'",
                "STDERR:  File \"/x/shutil.py\", line 9, in copytree\n    raise Error(errors)\nshutil.Error: [('a', 'b')]",
        };
        for (String log : quiet) {
            RunCodeHelper.showLogDialog(activity, "Logs", log, false);
            assertEquals(log, shown, ShadowDialog.getShownDialogs().size());
        }
        // The same errors count when raised from the user's own file, and a KeyError in a later
        // stderr section counts even after a stdout section.
        String[] loud = {
                "STDERR:  File \"/x/main.py\", line 5\n    import pygame\nModuleNotFoundError: No module named 'pygame'",
                "STDERR:  File \"/x/main.py\", line 9, in main\n    raise Error(errors)\nshutil.Error: [('a', 'b')]",
                "STDERR:warning\nSTDOUT:ok\nSTDERR:KeyError: 'k'",
        };
        for (String log : loud) {
            RunCodeHelper.showLogDialog(activity, "Logs", log, false);
            assertEquals(log, ++shown, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void terminalRunsReadNoLogAndEveryRunEndsInPromotions() throws Exception {
        MainActivity activity = TestApp.start(null);
        int shown = ShadowDialog.getShownDialogs().size();
        // A leftover log exists before the run; starting the run must remove it.
        writeLog(activity, "STDERR:NameError: name 'x' is not defined\n");
        IntentForResult run = TestApp.run(activity);
        assertFalse(PythonPaths.getLogFile(activity).exists());
        writeLog(activity, "STDERR:NameError: name 'x' is not defined\n");
        // A log that appears while a terminal run is going is still not shown.
        shadowOf(activity).receiveResult(run.intent, Activity.RESULT_OK, null);
        TestApp.settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The premium date being stored shows the promotions ran even though no dialog appeared.
        assertNotEquals(-1, AppUtils.getLong(activity, PremiumPrompt.premiumDateKey, -1));

        File log = PythonPaths.getLogFile(activity);
        Bundle saved = new Bundle();
        // Setting up with a saved bundle, as on recreation, keeps the log; the setup after it,
        // without one, deletes it.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertTrue(log.exists());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(log.exists());
    }
}
