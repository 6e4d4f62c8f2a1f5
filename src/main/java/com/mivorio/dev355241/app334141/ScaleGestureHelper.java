/*
 * Turns touch events into pinch zoom steps for ImageViewTouch. The listener is told each step's
 * scale factor, measured from the step before, and the focus point between the fingers.
 * SingleTouchDetector serves devices without multitouch and never pinches; MultiTouchDetector
 * drives a TwoFingerGestureDetector.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.view.MotionEvent;

public abstract class ScaleGestureHelper {
    ScaleGestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isInProgress();

    public interface ScaleGestureListener {
        boolean onScale(float scale, float focusX, float focusY);
    }

    public static class SingleTouchDetector extends ScaleGestureHelper {
        public SingleTouchDetector(Context context) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean isInProgress() {
            return false;
        }
    }

    public static class MultiTouchDetector extends ScaleGestureHelper implements TwoFingerGestureDetector.Listener {
        private final TwoFingerGestureDetector detector;

        public MultiTouchDetector(Context context) {
            detector = new TwoFingerGestureDetector(context, this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean isInProgress() {
            return detector.inProgress;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector twoFingerGestureDetector) {
            return listener.onScale(twoFingerGestureDetector.getScaleFactor(),
                    twoFingerGestureDetector.focusX, twoFingerGestureDetector.focusY);
        }
    }
}
