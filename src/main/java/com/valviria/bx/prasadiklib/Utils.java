/*
 * Scales a bitmap's width and height by one factor, truncating to whole pixels, with filtering.
 */
package com.valviria.bx.prasadiklib;

import android.graphics.Bitmap;

public class Utils {
	
	public static Bitmap ScaleBitmap(Bitmap bmp, float scale) {
        int twidth = (int) (bmp.getWidth() * scale);
        int theight = (int) (bmp.getHeight() * scale);
        return Bitmap.createScaledBitmap(bmp, twidth, theight, true);
    }

}
