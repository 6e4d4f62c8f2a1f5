package com.mivorio.dev355241.app334141;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the photo pages.
 */
final class BitmapUtils {
    /**
     * No side of a scaled-down bitmap reaches this many pixels.
     */
    static final int MAX_SIZE = 2048;

    /**
     * Returns a filtered copy whose longer side is just under MAX_SIZE, keeping the shape, e.g.
     * 4094x2047 gives 2047x1023. Meant for bitmaps with a side of MAX_SIZE or more.
     */
    static Bitmap scaleDown(Bitmap bitmap) {
        float scale = (MAX_SIZE - 1f) / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), true);
    }
}
