/*
 * Animation listener that sets a view to GONE when its animation ends. It holds the view weakly so
 * a pending animation does not keep it alive, and does nothing if the view is already gone.
 */
package com.mivorio.dev355241.app334141;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

 final class HideOnAnimationEnd implements Animation.AnimationListener {
  
    final WeakReference<View> viewRef;
    final int visibility;
  
	public HideOnAnimationEnd(View v) {
		viewRef = new WeakReference<View>(v);
		visibility = View.GONE;
	}
  
        @Override
            public void onAnimationStart(Animation animation) {}
  
        @Override
            public void onAnimationEnd(Animation animation) {
            View view = viewRef.get();
            if (view != null) {
                    view.setVisibility(visibility);
            }
        }
  
        @Override
            public void onAnimationRepeat(Animation animation) {}
}
