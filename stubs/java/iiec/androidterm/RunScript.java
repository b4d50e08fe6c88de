/*
 * Stand-in for the terminal emulator that runs a shell command line: an empty screen.
 */
package iiec.androidterm;

import android.app.Activity;

public class RunScript extends Activity {
}
