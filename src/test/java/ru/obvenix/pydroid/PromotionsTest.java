/*
 * Robolectric tests of the promotions that follow each finished run, driven by two dates in the
 * default preferences that the test moves back to simulate elapsed days. Without the pro package,
 * a try dialog appears once, after four or more days; with it, the try dialog is skipped and the
 * premium screen opens after seven days. A purchaser gets nothing. Runs that show no promotion
 * write a FallbackPromotion log line.
 */
package ru.obvenix.pydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;

import billing.PremiumActivity;
import billing.Purchases;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.install.PremiumPrompt;
import app.install.ViewIds;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * One day in milliseconds, the unit of the stored dates.
     */
    private static final long day = 24 * 60 * 60 * 1000L;

    /** Runs a script and lets its run come back, which starts the promotions. */
    private static void finishRun(MainActivity activity) {
        IntentForResult run = TestApp.run(activity);
        shadowOf(activity).receiveResult(run.intent, Activity.RESULT_OK, null);
        TestApp.idleUntil(() -> true);
    }

    /** Moves the stored dates back, as time would. */
    private static void passDays(Activity activity, long days) {
        // Moving both dates back simulates elapsed time; a key not yet stored is written as -1
        // minus the shift.
        for (String key : new String[]{PremiumPrompt.tryShownDateKey, PremiumPrompt.premiumDateKey})
            AppUtils.putLong(activity, key, AppUtils.getLong(activity, key, -1) - days * day);
    }

    private static int fallbacks() {
        // Counts FallbackPromotion log lines, one for each run that showed no promotion.
        return ShadowLog.getLogsForTag("FallbackPromotion").size();
    }

    @Test
    public void tryDialogShowsOnceFourDaysAfterTheFirstRun() {
        MainActivity activity = TestApp.start(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        finishRun(activity);
        // The first run only records the dates and logs a fallback.
        assertEquals(1, fallbacks());
        passDays(activity, 3);
        // Three days is under the four-day wait, so no dialog appears.
        finishRun(activity);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Five days in all passes the wait.
        passDays(activity, 2);
        finishRun(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Try\nClose\n", TestApp.texts(dialog));
        dialog.findViewById(ViewIds.tryOpenStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Try opens a market view intent for the other app's package.
        assertEquals("market://details?id=ru.obvenix.pydroid2", store.getDataString());
        dialog.findViewById(ViewIds.tryClose).performClick();
        assertFalse(dialog.isShowing());

        // A later run shows no second try dialog and logs the third fallback.
        finishRun(activity);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, fallbacks());
    }

    @Test
    public void premiumScreenFollowsItsSevenDaysAndPurchasersSeeNothing() throws Exception {
        MainActivity activity = TestApp.start(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        PackageInfo pro = new PackageInfo();
        pro.packageName = PremiumPrompt.proPackage;
        // With the pro package present, the try dialog never shows, even after four days.
        shadowOf(activity.getPackageManager()).installPackage(pro);
        finishRun(activity);
        assertEquals(1, fallbacks());

        passDays(activity, 6);
        finishRun(activity);
        // Six days is short of seven, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, fallbacks());

        passDays(activity, 2);
        finishRun(activity);
        // Eight days passes seven: the premium screen starts for a result with code 1000 and from
        // after_run, and the analytics event is logged.
        IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1000, premium.requestCode);
        assertEquals("after_run", premium.intent.getStringExtra("from"));
        assertEquals("show_get_premium_after_run", ShadowLog.getLogsForTag("analytics").get(0).msg);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(2, fallbacks());

        // Reflection swaps the private purchases field so isPremium returns true without a real
        // purchase.
        Field purchases = MainActivity.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        purchases.set(activity, new Purchases() {
            @Override
            public boolean isPurchased() {
                return true;
            }
        });
        // Sixteen days in all; a purchaser gets no screen, no dialog and no fallback log.
        shadowOf(activity.getPackageManager()).deletePackage(PremiumPrompt.proPackage);
        passDays(activity, 8);
        finishRun(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(2, fallbacks());
    }
}
