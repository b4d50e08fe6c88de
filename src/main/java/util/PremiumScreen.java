/*
 * Starts the premium screen, the billing flow, for a result.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import billing.PremiumActivity;

public class PremiumScreen {

    /**
     * from and type are set before extras are merged, so an extras key with either name overwrites
     * them; requestCode returns with the result in onActivityResult.
     */
    public static void show(Activity activity, String from, int requestCode, String type, Bundle extras) {
        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        if (extras != null) intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
