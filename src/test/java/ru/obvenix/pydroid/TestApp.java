package ru.obvenix.pydroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
        return activity;
    }
}
