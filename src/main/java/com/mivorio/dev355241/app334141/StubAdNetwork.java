/*
 * AdPanel that does nothing: show and isReady report false, bindView gives false, getLayoutId
 * gives 0 and createView gives null.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class StubAdNetwork extends AdPanel {
    @Override
    public final boolean show(Activity activity, ViewGroup rootLayout,
                        AdController.AdCallback callback) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        // Reports not ready on every call, with no state that could change that.
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean bindView(View nullAdView) {
        return false;
    }
}
