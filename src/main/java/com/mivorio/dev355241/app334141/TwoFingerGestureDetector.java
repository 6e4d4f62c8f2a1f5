package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks pointers 0 and 1 of a two-finger gesture. It works out span, focus, time and pressure
 * from the current and previous events.
 */
public final class TwoFingerGestureDetector {


  /**
   * Listener that returns true for every scale event.
   */
  public static class SimpleListener implements TwoFingerGestureDetector.Listener {
  	@Override
  	public boolean onScale(TwoFingerGestureDetector twoFingerGestureDetector) {
  		return true;
  	}
  }

  public static interface Listener {
    public abstract boolean onScale(TwoFingerGestureDetector twofingergesturedetector);
  }
  float scaleFactor;
  TwoFingerGestureDetector.Listener listener;
  float focusY;
  float focusX;
  boolean pendingReset;
  boolean inProgress;
  MotionEvent previousEvent;
  float lastX;
  private MotionEvent lastEvent;
  float edgeSlop;
  float lastY;
  float pressureDiff;
  float pressureSum;
  long timeDelta;
  private float spanX;
  private float spanY;
  private float spanDeltaX;
  private float spanDeltaY;
  private float cachedSpan;
  private float cachedPointerDistance;
  Context context;

  public TwoFingerGestureDetector(Context context1, TwoFingerGestureDetector.Listener listener1) {
  	ViewConfiguration viewConfiguration = ViewConfiguration.get(context1);
    context = context1;
    listener = listener1;
    edgeSlop = viewConfiguration.getScaledEdgeSlop();
  }

  /**
   * A pinch starts when a second finger goes down. Each move while it runs is reported to the
   * listener, and a move the listener takes becomes previousEvent, so every scale factor is
   * measured from the step before, as ImageViewTouch multiplies it onto the scale it holds now.
   * Lifting a finger or a cancel ends the pinch.
   */
  public final boolean onTouchEvent(MotionEvent motionevent) {
    switch (motionevent.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_POINTER_DOWN:
      if (!inProgress && motionevent.getPointerCount() == 2) {
        previousEvent = MotionEvent.obtain(motionevent);
        beginGesture(motionevent);
        inProgress = true;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (inProgress) {
        beginGesture(motionevent);
        if (listener.onScale(this)) {
          previousEvent.recycle();
          previousEvent = MotionEvent.obtain(motionevent);
        }
      }
      break;
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      resetState();
      break;
    }
    return true;
  }

  /**
   * The span now over the span at the step before. Example: fingers 100 apart then and 150 apart
   * now give 1.5.
   */
  public final float getScaleFactor() {
    if (scaleFactor == -1F)
      scaleFactor = getSpan() / getPointerDistance();
    return scaleFactor;
  }

  /**
   * Needs at least two pointers. Example: getX 10, getRawX 110, getX(1) 50 gives 10 - 110 + 50 =
   * -50.
   */
  static float getCombinedX(MotionEvent motionEvent) {
  	return (motionEvent.getX() - motionEvent.getRawX()) + motionEvent.getX(1);
  }

  static float getCombinedY(MotionEvent motionEvent) {
  	return (motionEvent.getY() - motionEvent.getRawY()) + motionEvent.getY(1);
  }

  /**
   * previousEvent must be set, and both events need two pointers. The event is copied into
   * lastEvent, replacing the older copy, which is recycled.
   */
  final void beginGesture(MotionEvent motionevent) {
    if (lastEvent != null)
      lastEvent.recycle();
    lastEvent = MotionEvent.obtain(motionevent);

    // -1 marks the cached lengths as stale, so getSpan and getPointerDistance recompute them.
    cachedSpan = -1F;
    cachedPointerDistance = -1F;
    scaleFactor = -1F;
    float previousEventX1 = previousEvent.getX(0);
    float previousEventY1 = previousEvent.getY(0);
    float previousEventX2 = previousEvent.getX(1);
    float previousEventY2 = previousEvent.getY(1);

    float currentEventX1 = motionevent.getX(0);
    float currentEventY1 = motionevent.getY(0);
    float currentEventX2 = motionevent.getX(1);
    float currentEventY2 = motionevent.getY(1);

    spanX = currentEventX2 - currentEventX1;
    spanY = currentEventY2 - currentEventY1;
    spanDeltaX = previousEventX2 - previousEventX1;
    spanDeltaY = previousEventY2 - previousEventY1;

    // Midpoint of the two pointers. Example: x1 100, x2 300 gives spanX 200 and focusX 200.
    focusX = (spanX * 0.5F + currentEventX1);
    focusY = (spanY * 0.5F + currentEventY1);

    timeDelta = motionevent.getEventTime() - previousEvent.getEventTime();
    pressureSum = motionevent.getPressure(0) + motionevent.getPressure(1);
    // pressureDiff holds the previous event's summed pressure.
    pressureDiff = previousEvent.getPressure(0) + previousEvent.getPressure(1);
  }

  /**
   * Fields are nulled after recycling, so repeated calls recycle each event at most once.
   */
  final void resetState() {
    if (previousEvent != null) {
      previousEvent.recycle();
      previousEvent = null;
    }
    if (lastEvent != null) {
      lastEvent.recycle();
      lastEvent = null;
    }
    pendingReset = false;
    inProgress = false;
  }

  /**
   * Example: spanX 3, spanY 4 gives 5. A square root is never -1, so a computed zero stays cached.
   */
  public final float getSpan() {
  	if (cachedSpan == -1F)
  		cachedSpan = (float)Math.sqrt(spanX * spanX + spanY * spanY);
  	return cachedSpan;
  }

  public final float getPointerDistance() {
  	if (cachedPointerDistance == -1F)
      cachedPointerDistance = (float)Math.sqrt(spanDeltaX * spanDeltaX + spanDeltaY * spanDeltaY);
  	return cachedPointerDistance;
  }
}
