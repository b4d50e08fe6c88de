/*
 * The device's target triple, as the runtime installer asks for it.
 */
package com.n0n3m4.pydroid;

import env.Paths;

public class LibPathHelper {

    public static String getTriple() {
        return Paths.triple;
    }
}
