/*
 * Stand-in for the ad slot that the last promotion fills: it only logs that the slot came up.
 */
package promo;

import android.app.Activity;
import android.util.Log;

public class FallbackPromotion {

    public static void show(Activity activity) {
        Log.i("FallbackPromotion", "ad slot");
    }
}
