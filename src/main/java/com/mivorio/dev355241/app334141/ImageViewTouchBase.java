/*
 * The image view under ImageViewTouch. baseMatrix fits the rotated bitmap into the view, centred;
 * suppMatrix holds the user's zoom and pan on top of it, so getScale is 1 for the fitted image.
 * Zooming is about a given point, and after every zoom or pan the image is moved back so that it
 * stays on screen: centred along a side where it is smaller than the view, and with no gap at the
 * view's edges along a side where it is larger.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Scroller;

public class ImageViewTouchBase extends ImageView {
    /**
     * Delay between the steps of an animated zoom or a fling.
     */
    static final long FRAME_DELAY_MS = 16;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected RotatedBitmap rotatedBitmap = null;
    /**
     * Set when an image arrives before the view has a size; onLayout runs it.
     */
    private Runnable pendingImage = null;
    private Scroller scroller;
    private int flingX;
    private int flingY;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                panBy(scroller.getCurrX() - flingX, scroller.getCurrY() - flingY);
                flingX = scroller.getCurrX();
                flingY = scroller.getCurrY();
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        setScaleType(ImageView.ScaleType.MATRIX);
        scroller = new Scroller(getContext());
    }

    /**
     * Fitting needs the view's size, so an image given before layout is set from onLayout. A null
     * bitmap clears the view. resetSupportMatrix drops the zoom and pan; otherwise they are kept.
     */
    public void setImage(final RotatedBitmap bitmap, final boolean resetSupportMatrix) {
        if (bitmap != null && (getWidth() <= 0 || getHeight() <= 0)) {
            pendingImage = new Runnable() {
                @Override
                public void run() {
                    setImage(bitmap, resetSupportMatrix);
                }
            };
            return;
        }
        pendingImage = null;
        rotatedBitmap = bitmap;
        if (bitmap != null) {
            fitToView(bitmap, baseMatrix);
            setImageBitmap(bitmap.bitmap);
        } else {
            baseMatrix.reset();
            setImageDrawable(null);
        }
        if (resetSupportMatrix) {
            suppMatrix.reset();
        }
        keepOnScreen();
        onScaleChanged(getScale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingImage != null) {
            pendingImage.run();
        } else if (changed && rotatedBitmap != null) {
            // A new size, e.g. after a rotation, fits the image again and keeps the zoom.
            setImage(rotatedBitmap, false);
        }
    }

    /**
     * Example: a 200x100 bitmap at rotation 0 in a 400x400 view is scaled by 2 and moved down by
     * 100, so it fills the width and is centred vertically.
     */
    private void fitToView(RotatedBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.min(viewWidth / bitmap.rotatedWidth, viewHeight / bitmap.rotatedHeight);
        matrix.reset();
        matrix.postTranslate(-bitmap.width / 2f, -bitmap.height / 2f);
        matrix.postRotate(bitmap.rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The image's bounds in view coordinates, or null without an image.
     */
    protected RectF getBitmapRect() {
        if (rotatedBitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, rotatedBitmap.width, rotatedBitmap.height);
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    private void keepOnScreen() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            suppMatrix.postTranslate(offsetInto(rect.left, rect.right, getWidth()),
                    offsetInto(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The move along one side that keeps the range start..end on a view of the given size.
     */
    private static float offsetInto(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    /**
     * The zoom on top of the fitted image; 1 is the fitted size.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Enough zoom to show the bitmap at four times its own pixel size, and never less than twice
     * the fitted size. It is 1 without an image or before layout.
     */
    public float getMaxZoom() {
        if (rotatedBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        float fw = (float) rotatedBitmap.rotatedWidth / getWidth();
        float fh = (float) rotatedBitmap.rotatedHeight / getHeight();
        return Math.max(2f, Math.max(fw, fh) * 4f);
    }

    /**
     * Zooms about the view's centre.
     */
    public void zoomTo(float scale, float durationMs) {
        zoomAtAnimated(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /**
     * The point (x, y) of the view stays over the same spot of the image.
     */
    public void zoomAt(float scale, float x, float y) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        keepOnScreen();
        onScaleChanged(getScale());
    }

    /**
     * Steps the scale linearly from the current one to the target every FRAME_DELAY_MS; the last
     * step sets the target exactly.
     */
    public void zoomAtAnimated(final float scale, final float x, final float y, final float durationMs) {
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float elapsed = SystemClock.uptimeMillis() - startTime;
                if (elapsed < durationMs) {
                    zoomAt(startScale + (scale - startScale) * elapsed / durationMs, x, y);
                    postDelayed(this, FRAME_DELAY_MS);
                } else {
                    zoomAt(scale, x, y);
                }
            }
        });
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        keepOnScreen();
    }

    /**
     * Keeps panning after the finger lifts, slowing down as a Scroller fling does; a new fling
     * replaces one still running.
     */
    public void flingBy(float velocityX, float velocityY) {
        removeCallbacks(flingStep);
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        flingX = 0;
        flingY = 0;
        post(flingStep);
    }

    /**
     * Called with the new scale after every zoom and when an image is set.
     */
    protected void onScaleChanged(float scale) {
    }

    /**
     * Called after a long press has been passed on as a long click; nothing more is done with it.
     */
    static void handleLongPress() {
    }
}
