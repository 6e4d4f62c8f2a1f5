/*
 * An image view that adds pinch zoom, step zoom on double tap, panning and flinging on top of
 * ImageViewTouchBase. onTouchEvent always feeds the scale detector first, and passes events to the
 * gesture detector only when no pinch is in progress. When a finger lifts, the scale is snapped
 * back into the range 1 to max zoom. currentScale is the base that pinch factors multiply.
 * onScaleChanged leaves it alone during a pinch, and scaleDirection with zoomStep drives the
 * double-tap zoom cycle.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected float currentScale;
    protected boolean scaling;
    protected float zoomStep;
    protected int scaleDirection;

    protected ScaleListener scaleListener;
    protected GestureDetector gestureDetector;
    private ScaleGestureHelper scaleDetector;
    protected GestureListener gestureListener;
    protected int touchSlop;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initialize() {
        super.initialize();
        // Uses the static, density-independent touch slop value.
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener();
        scaleListener = new ScaleListener();

        Context context = getContext();

        ScaleGestureHelper detector;
        // Below API level 8 a single-touch detector is used; from 8 on, a multi-touch one. The SDK
        // string is parsed as an integer.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
	        detector = new ScaleGestureHelper.SingleTouchDetector(context);
        } else {
	        detector = new ScaleGestureHelper.MultiTouchDetector(context);
        }
        
        detector.listener = scaleListener;
        scaleDetector = detector;

        
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
        	gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
        	// From API level 8 the gesture detector is built with no handler and with multitouch
        	// ignored.
        	gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }
        
        currentScale = 1.0f;
        scaleDirection = 1;
    }

    @Override
    public final void setImage(final RotatedBitmap bitmap, final boolean resetSupportMatrix) {
        super.setImage(bitmap, resetSupportMatrix);
        // The step is a third of the maximum zoom, e.g. a max of 3 gives a step of 1; it is
        // recomputed for each new image.
        zoomStep = getMaxZoom() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Scales below 1 snap back with the shorter duration, and scales above the maximum
                // snap down with the longer one.
                if (getScale() < 1f) {
                    zoomTo(1f, 50f);
                }
                if (getScale() > getMaxZoom()) {
                    zoomTo(getMaxZoom(), 500f);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = false;
                break;
        }
        return true;
    }

    @Override
    protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // During a pinch currentScale is kept fixed, because ScaleListener multiplies the pinch
        // factor onto it.
        if (!scaleDetector.isInProgress()) {
            currentScale = scale;
        }
    }

    /**
     * Cycles the double-tap zoom. With max 3 and step 1: at scale 1, 1+2<=3 gives 2; at 2, 2+2>3
     * flips the direction and gives 3; the next tap resets the direction and returns 1.
     */
    protected final float computeNextZoom(float scale, float maxZoom) {
        float nextZoom;
        if (scaleDirection == 1) {
            if (scale + (zoomStep * 2) <= maxZoom) {
                nextZoom = scale + zoomStep;
            } else {
                scaleDirection = -1;
                nextZoom = maxZoom;
            }
        } else {
            scaleDirection = 1;
            nextZoom = 1f;
        }
        return nextZoom;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick() ? true : super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float targetScale = computeNextZoom(getScale(), getMaxZoom());
            // Keeps the target between 0.9 and the maximum zoom.
            targetScale = Math.min(getMaxZoom(), Math.max(targetScale, 0.9f));
            currentScale = targetScale;
            zoomAtAnimated(currentScale, e.getX(), e.getY(), 200f);
            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            if (scaleDetector.isInProgress()) return false;
            // No panning at exactly scale 1, where the image is unzoomed.
            if (getScale() == 1f) return false;

            panBy(-distanceX, -distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            if (scaleDetector.isInProgress()) return false;

            // The fling velocity is cut to a third before it is applied.
            flingBy(velocityX / 3f, velocityY / 3f);
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // scaling is cleared on every finger down and set by any pinch step, so a long press
            // that follows a pinch does not count as a long click.
            if (!scaling) {
                performLongClick();
                ImageViewTouch.handleLongPress();
            }
        }

    }

    private final class ScaleListener implements ScaleGestureHelper.ScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScale(float scale, float focusX, float focusY) {
            scaling = true;

            float maxZoom = getMaxZoom();
            // The pinch factor is applied to currentScale, e.g. 1.5 times 1.4 gives 2.1, which is
            // clamped to 2 if max zoom is 2.
            float newScale = currentScale * scale;
            newScale = Math.min(maxZoom, Math.max(newScale, 0.9f));

            zoomAt(newScale, focusX, focusY);
            currentScale = Math.min(getMaxZoom(), Math.max(newScale, 0.9f));

            // Resetting the direction makes the next double tap step inward again after a pinch.
            scaleDirection = 1;
            invalidate();
            return true;

        }
    }
}
