/*
 * Holds getSdPath, which returns null whatever context it is given.
 */
package com.dortetix.gate;

import android.content.Context;

public class DemoUtility {
    public DemoUtility() {
    }

    public static String getSdPath(Context context) {
        return null;
    }
}
