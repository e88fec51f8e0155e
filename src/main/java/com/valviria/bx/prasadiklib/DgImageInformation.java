/*
 * Holds a bitmap together with an integer status that starts at 0.
 */
package com.valviria.bx.prasadiklib;

import android.graphics.Bitmap;

public class DgImageInformation {
    Bitmap bitmap;
    int bitmapStatus = 0;
}
