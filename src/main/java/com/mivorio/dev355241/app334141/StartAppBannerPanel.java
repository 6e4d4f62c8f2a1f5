/*
 * Banner panel using the startapp layout. Binding finds the Banner view by id, tells it to show
 * and reports whether it was found; the constructor stores an app id and tag.
 */
package com.mivorio.dev355241.app334141;

import android.view.View;

import com.startapp.android.publish.banner.Banner;

public final class StartAppBannerPanel extends AdPanel {

	static boolean initialized;
	private String appId = "";
	private String adTag = "";
	private Banner banner = null;

	@Override
	protected boolean isBanner() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.startapp;
	}

	@Override
	protected boolean bindView(View panel) {
		if (panel != null) {
			banner = (Banner) panel.findViewById(R.id.startAppBanner);
			if (banner != null) {
				banner.showBanner();
				return true;
			}
		}
		return false;
	}

	public StartAppBannerPanel(String id, String tag) {
		appId = id;
		adTag = tag;
	}
}
