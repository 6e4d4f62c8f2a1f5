// Stand-in for the StartApp ad SDK's banner view (com.startapp.android.publish.banner.Banner).
// The ad SDK is not rebuilt: this is a plain, empty View that a layout can inflate, and
// showBanner only makes it visible.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }
}
