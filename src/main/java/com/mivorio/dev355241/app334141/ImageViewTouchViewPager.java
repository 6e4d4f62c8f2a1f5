/*
 * The zoomable photo of a photo page, placed inside the content screen's ViewPager. A new bitmap
 * replaces the old one fitted and unzoomed. While a zoomed image still has room to pan in a
 * direction, the view reports that it can scroll horizontally that way, so the pager leaves the
 * drag to the image and turns the page only once the image's edge has been reached.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewTouchViewPager extends ImageViewTouch {

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmapReset(Bitmap bitmap) {
        setImage(new RotatedBitmap(bitmap, 0), true);
    }

    /**
     * Drops the image and the zoom, so the view no longer holds the bitmap.
     */
    public void clear() {
        setImage(null, true);
    }

    /**
     * ViewPager asks with the opposite of the finger's movement: a negative direction asks whether
     * more of the image lies to the left. One pixel of slack keeps a fitted image, whose edges sit
     * on the view's up to rounding, from holding the pager.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return false;
        }
        return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
    }
}
