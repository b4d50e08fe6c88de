package ru.obvenix.pydroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.obvenix.pydroid3.R;

/** Drives the app as its host does: starts MainActivity and runs the main looper while the app's threads work. */
public final class TestApp {

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not finish in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity and lets the first-time setup, when it runs, finish. */
    public static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitSetup();
        return activity;
    }

    public static void awaitSetup() {
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** Gives the app's background steps time to come back, for checks that nothing shows. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Presses Run and returns the runtime that it started. */
    public static ShadowActivity.IntentForResult run(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.run);
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        return run;
    }

    /** The texts that a dialog shows: title, message, buttons and views, one a line. */
    public static String texts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
