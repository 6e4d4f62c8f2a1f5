/*
 * A WebView that can report whether its page can still scroll horizontally in a given direction,
 * from the scroll offset, range and extent.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this to know if the webview can scroll horizontally in the specific
	 * direction
	 * 
	 * @param direction
	 *            negative to check scrolling left, positive to check scrolling
	 *            right.
	 * @return true if the webview can scroll
	 */
	public final boolean canScrollInDirection(int direction) {
		boolean result = false;
        int offset = this.computeHorizontalScrollOffset();
        // range is the scrollable width beyond the visible part. For example, a range of 1000 and
        // an extent of 400 give 600, so rightward is true while offset is below 599. Zero means no
        // horizontal scrolling in either direction.
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        if (range != 0) {
        	if (direction < 0) {
        		if (offset > 0) {
        			result = true;
        		}
        	} else {
        		if (offset < range - 1) {
        			result = true;
        		}
        	}
        }
        return result;
	}
}
