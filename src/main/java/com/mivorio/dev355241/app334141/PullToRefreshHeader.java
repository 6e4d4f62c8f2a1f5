/*
 * Shows the state of a pull gesture as a label, an arrow image and a progress spinner, all
 * inflated from one layout into this FrameLayout. The show methods switch between three looks.
 * Pull turns the arrow back to rest, release turns it half a turn, and refreshing hides the arrow
 * and shows the spinner. The label setters only store text, which appears at the next matching
 * show call.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PullToRefreshHeader extends FrameLayout {

    private final TextView text;
    private final ImageView image;
    private final ProgressBar progress;
    private final Animation rotateUp;
    private final Animation rotateDown;
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    public PullToRefreshHeader(final Context context, final int mode, final String releaseLabel, final String pullLabel, final String refreshingLabel) {
        super(context);
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookups below search the header's own children.
        final ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        final LinearInterpolator interpolator = new LinearInterpolator();

        // Rotates about the image's centre from 0 to -180 degrees over 150 ms. fillAfter keeps the
        // arrow at the end angle after the animation finishes.
        rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(interpolator);
        rotateUp.setDuration(150);
        rotateUp.setFillAfter(true);

        // The reverse turn starts at -180, the angle rotateUp leaves the arrow at, so the arrow
        // returns to rest without a jump.
        rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(interpolator);
        rotateDown.setDuration(150);
        rotateDown.setFillAfter(true);

        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Mode 2 uses the up arrow, and every other value gets the down arrow.
        switch (mode) {
            case 2:
                image.setImageResource(R.drawable.pulltorefresh_up_arrow);
                return;
            default:
                image.setImageResource(R.drawable.pulltorefresh_down_arrow);
                return;
        }
    }

    public final void showReleaseState() {
        text.setText(releaseLabel);
        // Clearing first drops any turn still running before the new one starts.
        image.clearAnimation();
        image.startAnimation(rotateUp);
    }

    public final void setPullLabel(final String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public final void showRefreshingState() {
        text.setText(refreshingLabel);
        image.clearAnimation();
        // INVISIBLE hides the arrow but keeps its space in layout.
        image.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public final void setRefreshingLabel(final String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public final void setReleaseLabel(final String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public final void showPullState() {
        text.setText(pullLabel);
        // Undoes showRefreshingState: the arrow comes back and the spinner goes.
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        image.clearAnimation();
        image.startAnimation(rotateDown);
    }

    public final void setTextColor(int color) {
        text.setTextColor(color);
    }
}
