/*
 * Hosts one web page in a WebView activity. onCreate configures it, and two inner clients then
 * take over: PageViewClient routes each navigated URL to another app or back into the WebView and
 * toggles the progress spinner, and PageChromeClient handles database quota and geolocation
 * callbacks. The start page is a NAVIGATION_PAGE extra under this page's asset folder, or else
 * saved WebView state, or else a string resource. isLoading and refreshItem are shared by the view
 * client and the menu code, so the spinner shows no matter which of them comes first. The
 * lifecycle methods start and stop ads, analytics, cookie syncing and the WebView in matching
 * pairs.
 */
package com.mivorio.dev355241.app334141;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage156380 extends SherlockActivity {
	/**
	 * Starts at -1 as "unresolved"; onCreate fills it from ActivityNavigator and onStart selects it
	 * again.
	 */
	int activityIndex = -1;
	WebView webView;
	private int selectedIndex = -1;
	private MenuItem refreshItem;
	/**
	 * When true, every non-asset navigation leaves the app through BrowserLauncher.
	 */
	private boolean openExternally = true;
	/**
	 * Written by onPageStarted and onPageFinished; read by onCreateOptionsMenu so a load already
	 * running still shows the spinner once the menu appears.
	 */
	private boolean isLoading = false;
	/**
	 * Controls both the WebView geolocation setting and the answer to the permission prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives four settings at once: built-in zoom controls, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custompage156380);
		
		Analytics.startSession(this);

   		if (activityIndex == -1) {
			activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
		}
   		ActionBar actionBar = getSupportActionBar();
   		if (actionBar != null) {
			ActivityNavigator.setupHomeUp(actionBar, false);
			ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
   		}

		// Must precede every CookieSyncManager.getInstance call, which happen in onPageFinished,
		// onPause and onResume.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored in the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// setPluginState is only called on API levels above ECLAIR_MR1, where it is available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// A download first goes to any app handling its URL and MIME type; if none exists,
				// BrowserLauncher receives the URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(intent);
				}
				catch(ActivityNotFoundException ex) {
					// no activity for this type, hand the url to BrowserLauncher
					BrowserLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		
		// Priority: a non-empty NAVIGATION_PAGE extra, then saved state, then the default resource
		// URL.
		String fileName = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
		}
		
		if (fileName != null && !fileName.equals("")) {
			String file = "file:///android_asset/Custompage156380" + fileName;
			// "/../other/x.html" produces a ".." path segment, so the check fails and nothing is
			// loaded.
			if (staysInAssetFolder(file)) {
				webView.loadUrl(file);
			}
		}
		else if (savedInstanceState != null) {
			// restore the saved WebView state
			webView.restoreState(savedInstanceState);
		}
		else {
			String url = getString(R.string.Custompage156380_webview_content);
			webView.loadUrl(url);
		}

		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
		// Banners are added to the content layout without a slide animation.
		AdBannerHelper.setupBanner(this, contentView, AdController.AdCallback.NONE, false);
		
		AppInitializer.initialize(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves WebView history and state; onCreate uses it only when no NAVIGATION_PAGE extra is
		// given.
		webView.saveState(outState);
	}
	
	/**
	 * Raises Web SQL quotas as needed and answers geolocation prompts.
	 */
	private final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is double the page's estimate: an estimated 3 MB gives 6 MB.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}
		
		// for geolocation
		@Override
		public void onGeolocationPermissionsShowPrompt(String url, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Allows the origin without prompting and without keeping the grant; while
				// geolocationEnabled is false the callback is never invoked.
				callback.invoke(url, true, false);
			}
		}
	}
	
	/**
	 * lastUrl records the most recent URL this client loaded or passed to another app.
	 */
	private final class PageViewClient extends WebViewClient {		
		/**
		 * Reloaded in place of about:blank when openExternally is false.
		 */
		String lastUrl = "";
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isLoading = true;
			// Has no visible effect until onCreateOptionsMenu has set refreshItem.
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url){
			isLoading = false;
			hideProgress();
			// sync cookies
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
				
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		/**
		 * A true result stops the WebView from loading the URL on its own, so branches that keep
		 * the page here call view.loadUrl themselves. Order of checks: BrowserLauncher, then
		 * special schemes, then the openExternally policy.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}
			    // let BrowserLauncher take URLs it recognises
			    if (BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage156380.this, url)) {
			        return true;
			    }
			    
	            // handle special URIs that should open outside of the WebView (tel:, mailto:, geo:, market:, vnd.youtube:)
				if (scheme != null) {
					// handle tel: urls
					if (scheme.equals("tel")) {
						try {
				            // ACTION_DIAL only prefills the dialer; on failure a toast appears,
				            // lastUrl is left alone, and the URL is still consumed.
				            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				            startActivity(intent);
				            lastUrl = url;
				        } catch (Exception ex) {
				            Toast toast = Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT);
				            toast.show();
				        }
						return true;
					}
					
					// handle mailto:, geo: and market:
					else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				            startActivity(intent);
						} catch (Exception ex) {
							// Without an app for the scheme, the WebView tries the URL; lastUrl
							// changes in both cases.
							view.loadUrl(url);
						}
						lastUrl = url;
						return true;
					}
					
					// handle vnd.youtube urls
					else if (scheme.equals("vnd.youtube")) {
						try {
				            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				            startActivity(intent);
				        } catch (Exception ex) {
							view.loadUrl(url);
						}
						lastUrl = url;
						return true;
					}
				}
			}

			// Reached by empty URLs and by schemes not matched above, such as http or file.
			boolean canOverride = true;
			if (openExternally) {
				// hand all pages except local asset pages to BrowserLauncher
				try {
					if (!URLUtil.isAssetUrl(url)) {
						try {
		    				BrowserLauncher.openUrl(view.getContext(), url);
		    				lastUrl = url;
		    			} catch (ActivityNotFoundException ex) {
		    				// no activity could take it, load it in the WebView
		    				view.loadUrl(url);
		    				lastUrl = url;
		    			}
					} else {
						view.loadUrl(url);
						lastUrl = url;
					}
				} catch (Exception e) {
					// Any other exception during routing also falls back to loading in the
					// WebView.
					view.loadUrl(url);
					lastUrl = url;
				}

				canOverride = true;
			} else {
				// the internal webkit asset URL is left to the WebView
				if (url.equals("file:///android_asset/webkit/")) {
					// The only case that returns false, letting the WebView load the URL itself.
					canOverride = false;
				} else if (url.equals("about:blank")) {
					// about:blank is swapped for a reload of the last routed URL.
					view.loadUrl(lastUrl);					
					canOverride = true;
				} else {
					canOverride = true;
					view.loadUrl(url);
					lastUrl = url;
				}
			}
			
			return canOverride;
		}
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view until hideProgress clears it.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through WebView history before closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		AdBannerHelper.startAds(this);
		// The index resolved in onCreate is selected again on each start.
		ActivityNavigator.selectNavigationItem(getSupportActionBar(), activityIndex);
		Analytics.trackScreen(this, "Custom Page");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AdBannerHelper.stopAds();
	   	Analytics.stopSession(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// Id 0 is created here and refreshed in onPrepareDialog by DialogFactory; any other id
		// uses the default handling.
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		ActivityNavigator.inflateMenus(menuInflater, menu);
		// The only place refreshItem is assigned, so progress updates are no-ops until the menu
		// exists.
		refreshItem = menu.findItem(R.id.refresh);
		if (isLoading) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch(item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reloads the page; onPageStarted and onPageFinished then drive the spinner.
				webView.reload();
			}
			handled = true;
			break;
		default:
			// Non-refresh items are offered to ActivityNavigator, then to the superclass if still
			// unhandled.
			handled = ActivityNavigator.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		// Ads pause before super.onPause, the WebView and cookie sync after it; onResume mirrors
		// this order.
		AdBannerHelper.pauseAds();
		AdBannerHelper.pauseBanner(this);
		
		super.onPause();
		invokeWebViewMethod("onPause");
		// disable Cookie syncing
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		AdBannerHelper.destroyBanner(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// enable Cookie syncing
		CookieSyncManager.getInstance().startSync();
		AdBannerHelper.resumeBanner(this);
	}
	
	@Override
	public void onBackPressed() {
		AdBannerHelper.handleBackPressed(this);
		
		super.onBackPressed();
	}
	
	// true if the url has no parent-directory segments leaving the asset folder
	private static boolean staysInAssetFolder(String url) {
		// Segments are also split on backslashes, so "a\..\b" is refused just like a bare ".."
		// segment.
		for (String segment : Uri.parse(url).getPathSegments()) {
			for (String part : segment.split("\\\\")) {
				if (part.equals("..")) {
					return false;
				}
			}
		}
		return true;
	}
	
	// calls a no-argument WebView method by name, if present
	private void invokeWebViewMethod(String name)
	{
	    if(webView != null)
	    {
	        try
	        {
	            // getMethod returns only public methods, inherited ones included; looking onPause
	            // and onResume up by name lets a WebView without them be skipped silently.
	            Method method = WebView.class.getMethod(name);
	            method.invoke(webView);
	        }
	        catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) { }
	    }
	}

}
