package ru.obvenix.pydroid;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start in its host, Robolectric: `mvn -q test -Dtest=Start [-Dscript=FILE]`. Launches
 * MainActivity, with the script file as its launch intent's data when one is given, lets the
 * first-time setup finish, presses Run and prints what the app showed and launched. Its name keeps
 * it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String script = System.getProperty("script");
        if (script != null) launch.setData(Uri.fromFile(new File(script).getAbsoluteFile()));
        MainActivity activity = TestApp.start(launch);
        System.out.println("Editor: " + activity.getCurrentEditor().getFilePath() + "\n"
                + activity.getCurrentEditor().getText());

        ShadowActivity.IntentForResult run = TestApp.run(activity);
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("Dialog:\n" + TestApp.texts(d));
        if (ShadowToast.shownToastCount() > 0) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        if (run == null) return;
        System.out.println("Started " + run.intent.getComponent().getClassName() + " for result "
                + run.requestCode + ", action " + run.intent.getAction());
        Bundle extras = run.intent.getExtras();
        for (String key : extras.keySet()) System.out.println("  " + key + " = " + extras.get(key));
    }
}
