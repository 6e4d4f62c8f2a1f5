/*
 * The ViewPager of the content screens. A horizontal drag that starts over a page's
 * ExtendedWebView scrolls that web view while it can still scroll in the drag's direction; only
 * then does the pager turn the page.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(Context context) {
		super(context);
	}

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// dx is the finger's movement, so a drag to the right (positive dx) would scroll the
		// page's content to the left, which is direction -dx for canScrollInDirection.
		if (v instanceof ExtendedWebView) {
			return ((ExtendedWebView) v).canScrollInDirection(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
