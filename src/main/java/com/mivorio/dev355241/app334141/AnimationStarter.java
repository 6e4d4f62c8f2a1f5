/*
 * Runnable that starts a stored animation on a view, holding the view only weakly so a queued task
 * does not keep it alive.
 */
package com.mivorio.dev355241.app334141;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View referent, final Animation animation) {
        this.viewRef = new WeakReference<View>(referent);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = this.viewRef.get();
        final Animation animation = this.animation;
        // Skips a collected view, a missing animation or a GONE view; an INVISIBLE view is still
        // animated.
        if (view != null && animation != null
                && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
