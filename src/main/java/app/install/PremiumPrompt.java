/*
 * Decides which single promotion, if any, to show when showPromotions runs for a user who has not
 * purchased. It tries a one-time dialog that points to the store page of proPackage, then a
 * premium screen limited by a stored timestamp, and only if both decline does it fall back to
 * FallbackPromotion. Each helper returns true when it has claimed the slot, which stops the chain.
 * State lives in preferences read and written through AppUtils under the key fields here, so
 * outcomes persist across launches.
 */
package app.install;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import promo.FallbackPromotion;

import ru.obvenix.pydroid.MainActivity;

import util.AppUtils;
import util.PremiumScreen;
import util.StoreLauncher;

public abstract class PremiumPrompt {
    public static String mainPackage = "ru.obvenix.pydroid";
    public static String proPackage = "ru.obvenix.pydroid2";
    public static String pyPackage = "ru.obvenix.pydroid3";
    public static String premiumDateKey = "run_premium_date_key";
    public static String tryShownKey = "was_try_pydroid_shown_key";
    public static String tryShownDateKey = "try_pydroid_shown_date_key";
    /**
     * 7 days in milliseconds, 604,800,000, which fits in an int (limit 2,147,483,647).
     */
    private static int premiumIntervalMs = 7 * 24 * 60 * 60 * 1000;
    /**
     * 4 days, 345,600,000 ms, compared against the time elapsed since the value under
     * tryShownDateKey.
     */
    private static int tryShowIntervalMs = 4 * 24 * 60 * 60 * 1000;
    private static int premiumRequestCode = 1000;

    public static void showPromotions(MainActivity activity) {
        // Purchasers see no promotion at all; the order below fixes the priority among the rest.
        if (activity.getPurchases().isPurchased()) return;

        if (showTryPydroid(activity)) return;

        if (showPremiumAfterRun(activity)) return;

        FallbackPromotion.show(activity);
    }

    private static void openStore(MainActivity activity, String pack, View v) {
        StoreLauncher.open(activity, pack);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Yields proPackage only while pyPackage keeps its initial value and neither mainPackage nor
     * proPackage is installed; null tells showTryPydroid to skip.
     */
    private static String findTryPackage(MainActivity activity) {
        if (pyPackage.equals("ru.obvenix.pydroid3")) {
            if (!AppUtils.isPackageInstalled(activity, mainPackage) && !AppUtils.isPackageInstalled(activity, proPackage)) {
                return proPackage;
            }
        }
        return null;
    }

    private static boolean showTryPydroid(MainActivity activity)
    {
        try
        {
            // Once the dialog has been shown this flag stays true, so it appears at most once
            // while the stored flag remains.
            if (AppUtils.getBoolean(activity, tryShownKey)) return false;

            long date = AppUtils.getLong(activity, tryShownDateKey, -1);
            // A missing date reads as -1; the current time is stored and nothing is shown on this
            // call, so the four days count from here.
            if (date < 0)
            {
                AppUtils.putLong(activity, tryShownDateKey, new Date().getTime());
                return false;
            }
            long curTime = new Date().getTime();
            // Example: a date stored 3 days ago gives 259,200,000 ms, which is below 345,600,000,
            // so no dialog yet.
            if (curTime - date < tryShowIntervalMs) return false;

            String pack = findTryPackage(activity);
            if (pack == null) return false;

            // The flag is saved before the layout is inflated, so a failure while building the
            // dialog still counts as shown and is not retried.
            AppUtils.putBoolean(activity, tryShownKey, true);
            View v = activity.getLayoutInflater().inflate(LayoutIds.tryDialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(v);
            // tryOpenStore sends the user to the store page for pack.
            v.findViewById(ViewIds.tryOpenStore).setOnClickListener(view -> openStore(activity, pack, view));
            AlertDialog dialog = builder.create();
            // Bound only after create(), since this listener needs the dialog it cancels.
            v.findViewById(ViewIds.tryClose).setOnClickListener(view -> dismissDialog(dialog, view));
            dialog.show();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows PremiumScreen with premiumRequestCode at most once per premiumIntervalMs for
     * non-premium users, keeping the time of the last showing under premiumDateKey.
     */
    public static boolean showPremiumAfterRun(MainActivity activity)
    {
        try
        {
            if (activity.isPremium()) return false;

            long date = AppUtils.getLong(activity, premiumDateKey, -1);
            long curTime = new Date().getTime();
            // The first call only stamps the current time and returns false, so that run falls
            // through to FallbackPromotion.
            if (date == -1)
            {
                AppUtils.putLong(activity, premiumDateKey, curTime);
                return false;
            }

            // Example: a stamp from 8 days ago gives 691,200,000 ms, which exceeds 604,800,000, so
            // the stamp is renewed and the screen shown.
            if ((curTime - date) > premiumIntervalMs)
            {
                AppUtils.putLong(activity, premiumDateKey, curTime);
                activity.logEvent("show_get_premium_after_run");
                PremiumScreen.show(activity, "after_run", premiumRequestCode, "default", null);
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
