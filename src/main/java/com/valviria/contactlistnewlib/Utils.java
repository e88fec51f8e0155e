package com.valviria.contactlistnewlib;

import android.os.Build;

/**
 * Platform checks of the contact picker.
 */
public class Utils {

    /** True from Android 3.0 (API 11) on, where contacts carry a photo thumbnail URI and a sort key. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
