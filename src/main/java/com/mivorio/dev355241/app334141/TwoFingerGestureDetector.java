/*
 * Tracks a two-finger pinch from raw MotionEvents and hands each step to a Listener. onTouchEvent
 * keeps copies of the current event and of the base event, which is the one that started the pinch
 * or was last accepted (previousEvent). updateState derives the finger vectors, midpoint, time gap
 * and pressure sums from those copies. getSpan, getPreviousSpan and getScaleFactor then compute
 * their values lazily from the vectors. All of this state is reset when a finger lifts or the
 * gesture is cancelled.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TwoFingerGestureDetector {


  /**
   * Accepts every step, so each move becomes the base for the next factor.
   */
  public static class SimpleListener implements TwoFingerGestureDetector.Listener {
  	@Override
  	public boolean onScale(TwoFingerGestureDetector twoFingerGestureDetector) {
  		return true;
  	}
  }

  public interface Listener {
    boolean onScale(TwoFingerGestureDetector detector);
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
  float previousPressureSum;
  float pressureSum;
  long timeDelta;
  private float spanX;
  private float spanY;
  private float previousSpanX;
  private float previousSpanY;
  private float cachedSpan;
  private float cachedPreviousSpan;
  Context context;

  public TwoFingerGestureDetector(Context context, TwoFingerGestureDetector.Listener listener) {
  	ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    this.context = context;
    this.listener = listener;
    // Edge slop is the system's touch-edge distance in pixels, scaled for this context.
    edgeSlop = viewConfiguration.getScaledEdgeSlop();
  }

  /**
   * A pinch starts when a second finger goes down. Each move while it runs is reported to the
   * listener, and a move the listener takes becomes previousEvent, so every scale factor is
   * measured from the step before, as ImageViewTouch multiplies it onto the scale it holds now.
   * Lifting a finger or a cancel ends the pinch.
   */
  public final boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_POINTER_DOWN:
      // previousEvent is copied before updateState runs, so both spans are equal at the start and
      // the first factor is 1. A third finger is ignored because a pinch is already running.
      if (!inProgress && event.getPointerCount() == 2) {
        previousEvent = MotionEvent.obtain(event);
        updateState(event);
        inProgress = true;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (inProgress) {
        updateState(event);
        // A rejected step keeps the older base, so factors build up. Example: a base span of 100,
        // a rejected move at 120, then a move at 150 reports 1.5.
        if (listener.onScale(this)) {
          previousEvent.recycle();
          previousEvent = MotionEvent.obtain(event);
        }
      }
      break;
    // Lifting any one finger ends the pinch, even when more than two fingers were down.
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
    // If both fingers were at the same point in the base event, the previous span is 0 and the
    // float division gives Infinity or NaN.
    if (scaleFactor == -1F)
      scaleFactor = getSpan() / getPreviousSpan();
    return scaleFactor;
  }

  static float getCombinedX(MotionEvent motionEvent) {
  	return (motionEvent.getX() - motionEvent.getRawX()) + motionEvent.getX(1);
  }

  static float getCombinedY(MotionEvent motionEvent) {
  	return (motionEvent.getY() - motionEvent.getRawY()) + motionEvent.getY(1);
  }

  /**
   * Needs a non-null previousEvent and two pointers in both events. Example: pointers at (100,200)
   * and (300,200) give spanX 200, spanY 0 and focus (200,200).
   */
  final void updateState(MotionEvent event) {
    if (lastEvent != null)
      lastEvent.recycle();
    // MotionEvent.obtain returns a pooled copy, so the old copy is recycled before it is replaced.
    lastEvent = MotionEvent.obtain(event);

    // -1 marks the cached lengths as stale, so getSpan and getPreviousSpan recompute them.
    cachedSpan = -1F;
    cachedPreviousSpan = -1F;
    scaleFactor = -1F;
    float previousEventX1 = previousEvent.getX(0);
    float previousEventY1 = previousEvent.getY(0);
    float previousEventX2 = previousEvent.getX(1);
    float previousEventY2 = previousEvent.getY(1);

    float currentEventX1 = event.getX(0);
    float currentEventY1 = event.getY(0);
    float currentEventX2 = event.getX(1);
    float currentEventY2 = event.getY(1);

    spanX = currentEventX2 - currentEventX1;
    spanY = currentEventY2 - currentEventY1;
    previousSpanX = previousEventX2 - previousEventX1;
    previousSpanY = previousEventY2 - previousEventY1;

    focusX = (spanX * 0.5F + currentEventX1);
    focusY = (spanY * 0.5F + currentEventY1);

    // Milliseconds between the current event and the base event.
    timeDelta = event.getEventTime() - previousEvent.getEventTime();
    pressureSum = event.getPressure(0) + event.getPressure(1);
    previousPressureSum = previousEvent.getPressure(0) + previousEvent.getPressure(1);
  }

  /**
   * Recycles both copies and clears the flags. The span caches keep their values until the next
   * updateState.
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
   * Euclidean length of the current vector. Example: spanX 3 and spanY 4 give 5.
   */
  public final float getSpan() {
  	if (cachedSpan == -1F)
  		cachedSpan = (float)Math.sqrt(spanX * spanX + spanY * spanY);
  	return cachedSpan;
  }

  public final float getPreviousSpan() {
  	if (cachedPreviousSpan == -1F)
      cachedPreviousSpan = (float)Math.sqrt(previousSpanX * previousSpanX + previousSpanY * previousSpanY);
  	return cachedPreviousSpan;
  }
}
