/*
 * Pairs a bitmap with a rotation in degrees and keeps the size of the bitmap's bounding box after
 * that rotation.
 */
package com.mivorio.dev355241.app334141;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {
    public RotatedBitmap(Bitmap bmap, int rotation) {
        // Reduced modulo 360, so 450 becomes 90, while a negative value stays negative, e.g. -90.
        this.rotation = rotation % MAX_ROTATION;
        setBitmap(bmap);
    }

    public int getRotation() {
        return rotation % MAX_ROTATION;
    }

    public void setBitmap(Bitmap bmap) {
        bitmap = bmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            updateRotatedSize();
        }
    }

    /**
     * Takes the rotated rectangle's bounding box, whose size translations never change; a 200x100
     * bitmap at 90 degrees gives 100x200.
     */
    void updateRotatedSize() {
        Matrix matrix = new Matrix();
        matrix.preTranslate(-(width / 2), -(height / 2));
        matrix.postRotate(rotation);
        matrix.postTranslate(width / 2, width / 2);
        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);
        rotatedWidth = (int) rect.width();
        rotatedHeight = (int) rect.height();
    }

    static final int MAX_ROTATION = 360;
    Bitmap bitmap;
    int rotation;
    int width;
    int height;
    int rotatedWidth;
    int rotatedHeight;
}
