/*
 * Told by RunCodeHelper.handleActivityResult when a run comes back; the after-run promotions start
 * here.
 */
package ru.obvenix.pydroid;

import app.install.PremiumPrompt;

public class ScriptRunListener {

    public static void onRunFinished(MainActivity activity) {
        PremiumPrompt.showPromotions(activity);
    }
}
