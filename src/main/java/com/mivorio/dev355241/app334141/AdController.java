/*
 * Swaps a view in its parent for a newly inflated layout at the same child position, and
 * classifies the display as small when its height is at most 500 pixels.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AdController {
    public enum AdCallback {
        NONE, DOWN, UP
    }

    /**
     * Returns null and changes nothing for a null view or a missing inflater; otherwise the view
     * must already have a ViewGroup parent.
     */
    public static View replaceView(View view, int layoutResId) {
        View newView = null;

        if (view != null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                ViewGroup currentParent = (ViewGroup) view.getParent();

                // Read before removal so the replacement takes the old slot: a view at index 2 is
                // removed and the new view is added back at 2.
                int index = currentParent.indexOfChild(view);

                currentParent.removeView(view);

                newView = inflater.inflate(layoutResId, currentParent, false);
                currentParent.addView(newView, index);
            }
        }

        return newView;
    }

    public static final class ScreenSizes {

        public static boolean isSmallScreen(Context context) {
            int height = 500;

            DisplayMetrics metrics = new DisplayMetrics();
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.getWindowManager().getDefaultDisplay()
                            .getMetrics(metrics);
                } else {
                    Resources resources = context.getResources();
                    metrics = new DisplayMetrics();
                    if (resources != null) {
                        metrics = resources.getDisplayMetrics();
                    }
                }
            }

            boolean isSmallScreen = true;
            // A null context gives false; otherwise a height of 480 pixels gives true and 800
            // gives false, because only heights above 500 clear the flag.
            if (context == null || metrics == null
                    || metrics.heightPixels > height) {
                isSmallScreen = false;
            }

            return isSmallScreen;
        }
    }
}
