/*
 * Stand-in for the premium screen, the billing flow: an empty screen that sells nothing.
 */
package billing;

import android.app.Activity;

public class PremiumActivity extends Activity {
}
