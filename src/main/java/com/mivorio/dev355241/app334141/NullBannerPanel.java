/*
 * AdPanel that shows nothing: it reports no banner, no layout or view, and binding and showing
 * both return false.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerPanel extends AdPanel {

	@Override
	protected boolean isBanner() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected boolean bindView(View panel) {
		return false;
	}

	@Override
	public boolean show(Activity activity, ViewGroup viewGroup,
			AdController.AdCallback cbp) {
		return false;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return null;
	}

}
