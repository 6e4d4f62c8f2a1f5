/*
 * Shows one web page in a WebView activity. onCreate sets it up, and two inner clients then handle
 * it: PageViewClient decides where each navigated URL opens and drives the action-bar progress
 * spinner, while PageChromeClient answers storage quota and geolocation requests. The page comes
 * from a NAVIGATION_PAGE extra under this page's asset folder, else from saved WebView state, else
 * from a string resource. The view client and the menu code share isLoading and refreshItem, so
 * progress shows whether the menu is built before or after a load starts. Lifecycle callbacks pair
 * up ads, analytics, cookie syncing and the WebView's own pause and resume.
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

public class Custompage156197 extends SherlockActivity {
	/**
	 * -1 means not yet resolved; onCreate then asks ActivityNavigator for this activity's index in
	 * the navigation list, and onStart selects the same index again.
	 */
	int activityIndex = -1;
	WebView webView;
	private int selectedIndex = -1;
	private MenuItem refreshItem;
	/**
	 * When true, shouldOverrideUrlLoading sends every non-asset page out through BrowserLauncher
	 * instead of loading it here.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to restore
	 * the spinner if a load began before the menu existed.
	 */
	private boolean isLoading = false;
	/**
	 * Governs both the WebView geolocation setting and whether the prompt callback grants access.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for four settings: built-in zoom controls, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custompage156197);
		
		Analytics.startSession(this);

   		if (activityIndex == -1) {
			activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
		}
   		ActionBar actionBar = getSupportActionBar();
   		if (actionBar != null) {
			ActivityNavigator.setupHomeUp(actionBar, false);
			ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
   		}

		// CookieSyncManager.getInstance, used in onPageFinished, onPause and onResume, needs this
		// instance to exist first, so it is created before any client is attached.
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
		// Web SQL databases are kept in the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// Plugin state is only set on API levels above ECLAIR_MR1, where
		// WebSettings.setPluginState exists.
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
				// A download is offered to any app registered for its URL and MIME type; if none
				// is, BrowserLauncher gets the bare URL instead.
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
		
		// Source priority: a non-empty NAVIGATION_PAGE extra wins over saved state, which wins
		// over the default resource URL.
		String fileName = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
		}
		
		if (fileName != null && !fileName.equals("")) {
			String file = "file:///android_asset/Custompage156197" + fileName;
			// A name such as "/../other/x.html" yields a ".." path segment, fails the check, and
			// nothing is loaded at all.
			if (staysInAssetFolder(file)) {
				webView.loadUrl(file);
			}
		}
		else if (savedInstanceState != null) {
			// restore the saved WebView state
			webView.restoreState(savedInstanceState);
		}
		else {
			String url = getString(R.string.Custompage156197_webview_content);
			webView.loadUrl(url);
		}

		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
		// Ad banners are attached to the content layout with no slide animation.
		AdBannerHelper.setupBanner(this, contentView, AdController.AdCallback.NONE, false);
		
		AppInitializer.initialize(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history and state; onCreate restores it only when no NAVIGATION_PAGE
		// extra is present.
		webView.saveState(outState);
	}
	
	/**
	 * Grows Web SQL quotas on demand and answers geolocation prompts.
	 */
	private final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota becomes twice the size the page estimates it needs, e.g. an estimated 5 MB
			// database gets a 10 MB quota.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}
		
		// for geolocation
		@Override
		public void onGeolocationPermissionsShowPrompt(String url, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Grants the origin access without asking the user and without retaining the
				// grant; with geolocationEnabled false the callback is never called.
				callback.invoke(url, true, false);
			}
		}
	}
	
	/**
	 * lastUrl holds the last URL this client loaded or handed to another app.
	 */
	private final class PageViewClient extends WebViewClient {		
		/**
		 * Used in place of about:blank navigations when openExternally is false.
		 */
		String lastUrl = "";
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isLoading = true;
			// showProgress does nothing until onCreateOptionsMenu has stored refreshItem.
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
		 * Returning true tells the WebView not to load the URL itself, so every branch that wants
		 * the page shown here calls view.loadUrl explicitly. Checks run in order: BrowserLauncher,
		 * then special schemes, then the openExternally policy.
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
			    if (BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage156197.this, url)) {
			        return true;
			    }
			    
	            // handle special URIs that should open outside of the WebView (tel:, mailto:, geo:, market:, vnd.youtube:)
				if (scheme != null) {
					// handle tel: urls
					if (scheme.equals("tel")) {
						try {
				            // ACTION_DIAL only opens the dialer with the number filled in; if no
				            // app takes it, a toast is shown and lastUrl stays unchanged, but the
				            // URL is still consumed.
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
							// With no matching app, the URL is tried in the WebView; lastUrl is
							// updated either way.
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

			// Reached for empty URLs and for schemes none of the checks above handled, such as
			// http or file.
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
					// Any other failure while routing also ends with the page loaded in the
					// WebView.
					view.loadUrl(url);
					lastUrl = url;
				}

				canOverride = true;
			} else {
				// the internal webkit asset URL is left to the WebView
				if (url.equals("file:///android_asset/webkit/")) {
					// The only path that returns false and lets the WebView perform the load
					// itself.
					canOverride = false;
				} else if (url.equals("about:blank")) {
					// An about:blank navigation is replaced by reloading the last routed URL.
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
	 * Swaps the refresh item for an indeterminate progress view; hideProgress restores the plain
	 * item.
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
        // Back walks the WebView history first and only leaves the activity once no earlier page
        // remains.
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
		// Selects this activity's entry again on every start, using the index resolved in onCreate.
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
		// Dialog id 0 is built here and refreshed in onPrepareDialog by DialogFactory; other ids
		// get the default handling.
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
		// refreshItem is only set here, so the progress methods have no effect before the menu is
		// created.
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
				// Reloads the current page; the spinner then follows onPageStarted and
				// onPageFinished.
				webView.reload();
			}
			handled = true;
			break;
		default:
			// Items other than refresh go to ActivityNavigator first and reach the superclass only
			// if it declines them.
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
		// Banners are paused before super.onPause, and the WebView and cookie sync after it;
		// onResume runs the reverse order.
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
		// Each path segment is also split on backslashes, so a segment like "a\..\b" is rejected
		// as well as a plain ".." segment.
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
	            // getMethod finds only public methods, inherited ones included; onPause and
	            // onResume are looked up by name so that a WebView lacking them is skipped without
	            // error.
	            Method method = WebView.class.getMethod(name);
	            method.invoke(webView);
	        }
	        catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) { }
	    }
	}

}
