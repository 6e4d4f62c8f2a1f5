package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network's slot. The defaults describe a panel with no layout, so it shows nothing;
 * a network overrides what it has.
 */
public abstract class AdPanel {
    AdFallbackListener fallbackManager;
    boolean active;

    protected boolean isBanner() {
        return false;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected boolean bindView(View panel) {
        return false;
    }

    protected boolean isReady() {
        return false;
    }

    protected boolean isViewValid(View view) {
        return false;
    }

    protected boolean isLoaded() {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    /**
     * Inflates the panel's view, binds it and adds it to viewGroup. Returns false, adding nothing,
     * when there is no view or it cannot be bound.
     */
    public boolean show(Activity activity, ViewGroup viewGroup,
                        AdController.AdCallback callback) {
        final View view = createView(activity.getLayoutInflater());
        if (view == null || !bindView(view)) {
            return false;
        }
        viewGroup.addView(view);
        return true;
    }

    public View createView(LayoutInflater inflater) {
        if (getLayoutId() == 0) {
            return null;
        }
        return inflater.inflate(getLayoutId(), null);
    }

    protected void onActivityCreate(Activity activity) {
    }

    protected void onActivityStart(Activity activity) {
    }

    protected void onActivityStop(Activity activity) {
    }
}
