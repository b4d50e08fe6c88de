/*
 * Opens a package's page in the store.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {

    public static void open(Activity activity, String pack) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
    }
}
