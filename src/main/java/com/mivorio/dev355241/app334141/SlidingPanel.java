package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The caption panel of a photo page. Shown with animation it is made visible and slides up by its
 * own height into place; hidden with animation it slides down and HideOnAnimationEnd sets it GONE
 * at the end. The animation is posted through AnimationStarter, which skips a panel that is GONE
 * by then.
 */
public class SlidingPanel extends LinearLayout {
    static final long SLIDE_DURATION_MS = 300;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisible(boolean visible, boolean animate) {
        if (!animate) {
            setVisibility(visible ? VISIBLE : GONE);
            return;
        }
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, visible ? 1f : 0f, Animation.RELATIVE_TO_SELF, visible ? 0f : 1f);
        animation.setDuration(SLIDE_DURATION_MS);
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            animation.setAnimationListener(new HideOnAnimationEnd(this));
        }
        post(new AnimationStarter(this, animation));
    }
}
