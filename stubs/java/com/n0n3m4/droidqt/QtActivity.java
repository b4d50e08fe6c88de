/*
 * Stand-in for the Qt runtime host that runs a PyQt5 script: an empty screen.
 */
package com.n0n3m4.droidqt;

import android.app.Activity;

public class QtActivity extends Activity {
}
