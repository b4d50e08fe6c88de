/*
 * Stand-in for the SDL2/kivy runtime host that runs a script: an empty screen, with the real
 * flattening of the environment that goes into its intent.
 */
package org.kivy.android;

import android.app.Activity;
import android.util.Pair;

import java.util.ArrayList;

public class PythonActivity extends Activity {

    /**
     * NAME=value lines, one a pair.
     */
    public static String flatten(ArrayList<Pair<String, String>> pairs) {
        StringBuilder flat = new StringBuilder();
        for (Pair<String, String> p : pairs) flat.append(p.first).append('=').append(p.second).append('\n');
        return flat.toString();
    }
}
