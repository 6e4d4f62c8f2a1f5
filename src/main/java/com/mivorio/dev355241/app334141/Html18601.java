/*
 * Hosts a WebView that shows either a bundled asset page named by an intent extra, the restored
 * WebView history, or a start URL taken from a string resource. AppWebViewClient decides where
 * each navigation goes. BrowserLauncher gets the first chance, then tel, mailto, geo, market and
 * vnd.youtube links become intents, and any remaining non-asset URL is opened in an external
 * browser. Page start and finish toggle isLoading and swap a progress spinner into the refresh
 * menu item. Because the menu may be built after loading has begun, onCreateOptionsMenu reapplies
 * the spinner. The lifecycle methods forward to ad banner, analytics and cookie sync helpers, and
 * call WebView's onPause and onResume through reflection.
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

public class Html18601 extends SherlockActivity {
	WebView webView;
	private MenuItem refreshItem;
	
	/**
	 * -1 means not yet chosen; onCreate replaces it with the index ActivityNavigator finds before the
	 * bar is set up.
	 */
	int activityIndex = -1;
	private int lastIndex = -1;
	/**
	 * Fixed configuration flags, never changed after construction: geolocationEnabled stays false
	 * and zoomEnabled stays true.
	 */
	private boolean openExternally = true;
	private boolean isLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	private final class AppChromeClient extends WebChromeClient {
	     @Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
	            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        // Grants double the size the page asked for, e.g. an estimated 5 MB becomes a 10 MB
	        // quota.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	     }
	     
	     @Override
	     public void onGeolocationPermissionsShowPrompt(String origin,
	    	     GeolocationPermissions.Callback callback) {
	    	     // When geolocation is off the callback is never invoked. When it is on, the
	    	     // origin is allowed, and the false third argument means the grant is not
	    	     // remembered.
	    	     if (geolocationEnabled) {
		    	     // Always grant permission.
		    	     callback.invoke(origin, true, false);
	    	     }
	     }
	}

	private final class AppWebViewClient extends WebViewClient {
		
		/**
		 * Holds the last URL handed off or loaded. The non-external branch reloads it when
		 * about:blank is requested.
		 */
		String lastUrl = "";
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isLoading = true;
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isLoading = false;
			hideProgress();
			// Cookies are pushed to storage after each finished page. This needs the
			// CookieSyncManager instance created in onCreate.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,	String url) {
			return super.shouldInterceptRequest(view, url);
		}		

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself; every true return means the
			// navigation was dealt with here.
			boolean ret = false;
		       if (url != null && !url.equals("")) {

		            Uri uri = Uri.parse(url);
		            String scheme = null;
		            if (uri != null) {
		            	scheme = uri.getScheme();
		            }
	            // Runs before any scheme checks, so BrowserLauncher can claim URLs of any scheme.
	            // If it declines or fails, the checks below still apply.
	            if (BrowserLauncher.canHandle(url)) {
	                if (BrowserLauncher.handleUrl(Html18601.this, url)) {
	                    return true;
	                }
	            }
	            
		            if (scheme != null) {
		            	if (scheme.equals("tel")) {
			                try {
			                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			                    startActivity(intent);
			                    lastUrl = url;
			                    return true;
			                } catch (Exception e) {
			                    Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
			                    return true;
			                }
		            	} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
			            	try {
			            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            		startActivity(intent);
			            		lastUrl = url;
			            		return true;
		            		} catch (Exception e) {
			            		// If no app handles mailto, geo or market links, the URL is loaded
			            		// inside the WebView instead.
			            		view.loadUrl(url);
			            		lastUrl = url;
			                    return true;
		            		}
		            	} else if (scheme.equals("vnd.youtube")) {
		            		try {
		            			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            			startActivity(intent);
		            			lastUrl = url;
		            			return true;
		            		} catch (Exception e) {
		            			view.loadUrl(url);
		            			lastUrl = url;
		            			return true;
		            		}
		            	}
		            }
		       } 
		       
		       // Everything not handled above lands here. Asset URLs stay in the WebView, other
		       // URLs go to an external browser, and any failure falls back to loading in the
		       // WebView.
		       if (openExternally) {
		            try
		            {
		            	if (!URLUtil.isAssetUrl(url)) {
				            try {
				            	BrowserLauncher.openUrl(view.getContext(), url);
				            	lastUrl = url;
				            	ret = true;
				            } catch (ActivityNotFoundException ex) {
				            	view.loadUrl(url);
				            	lastUrl = url;
				            	ret = true;
				            }
		                } else {
						            	view.loadUrl(url);
						            	lastUrl = url;
						            	ret = true;
		                }
		           } catch (Exception ex) {
		           		view.loadUrl(url);
		            	lastUrl = url;
		            	ret = true;
		           }
		       } else {
		       		// Only reached when openExternally is false. The webkit asset directory URL is
		       		// left to the WebView (ret stays false), and about:blank reloads lastUrl.
		       		if (!url.equals("file:///android_asset/webkit/")) {
			       		if (!url.equals("about:blank")) {
			       			view.loadUrl(url);
			       			lastUrl = url;
			       		} else {
		        			view.loadUrl(lastUrl);
			       		}
		        		ret = true;
		       		}
		       }
		       return ret;
		  }

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html18601);

		Analytics.startSession(this);

		// Initialize Actionbar
		if (activityIndex == -1) {
			activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
		}
		
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActivityNavigator.setupHomeUp(actionBar, false);
			ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
		}

		// Must be created before any CookieSyncManager.getInstance call in the page callbacks,
		// onPause and onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new AppChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points the WebView database at the app's own databases directory under /data/data.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // setPluginState first exists at API level 8, hence the SDK_INT guard.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
	        // Set WebView properties
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// One flag drives zoom controls, zoom support, overview mode and wide viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed to whatever app handles the URL with its mime type. If none exists,
		// the URL opens in a browser.
		webView.setDownloadListener(new DownloadListener() {
						@Override
						public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
					        Intent intent = new Intent(Intent.ACTION_VIEW);
					        intent.setDataAndType(Uri.parse(url), mimetype);
					        try {
						        startActivity(intent);
					        } catch (ActivityNotFoundException ex) {
					        	// No application available to handle the intent - try a browser
	                            BrowserLauncher.openUrl(webView.getContext(), url);
					        }
						}
					});
		
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
		}
		if ((page != null) && (!page.equals(""))) {
			String url = "file:///android_asset/" + "Html18601" + page;
			webView.loadUrl(url);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html18601_webview_content));				
			}
		}

		/* Set Ad View */
		AdBannerHelper.setupBanner(this, (LinearLayout) findViewById(R.id.contentLayout), AdController.AdCallback.NONE, false);
		
		// Runs after the WebView and banner are set up, as the last step of onCreate.
		AppInitializer.initialize(this);
	}
	
	   @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	 super.onSaveInstanceState(outState);
	    	 // The WebView's history is written to the bundle with the base state, and onCreate
	    	 // restores it only when no page extra is present.
	    	 webView.saveState(outState);
	    }
	    
	    /**
	     * Does nothing until onCreateOptionsMenu has stored refreshItem; the spinner layout
	     * replaces the refresh icon while a page loads.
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
	    	boolean ret = false;
	        // Back steps through the WebView history first; only when there is no history does the
	        // activity handle the key.
	        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	            webView.goBack(); 
	            ret = true;
	        } else {
	        	ret = super.onKeyDown(keyCode, event);
	        }
	        
	        return ret;
	    }

		@Override
		protected void onStart() {
			super.onStart();
			
			AdBannerHelper.startAds(this);
			
			ActivityNavigator.selectNavigationItem(getSupportActionBar(), activityIndex);
						
			// Start Analytics
			Analytics.trackScreen(this, "HTML Archive");
		}
		
		@Override
		protected void onStop() {
			super.onStop();

			AdBannerHelper.stopAds();

			Analytics.stopSession(this);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			// Dialog id 0 is the about dialog; onPrepareDialog fills it in each time it is shown.
			switch(id) {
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
			
			switch(id) {
			case 0:
				DialogFactory.prepareDialog(dialog);	        
		        break;
		    }
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Create and add the actions
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.webview_options_menu, menu);

			// ActivityNavigator adds its own items after the webview menu. Any selection of those
			// items falls through to handleOptionsItem in onOptionsItemSelected.
			ActivityNavigator.inflateMenus(inflater, menu);

	        refreshItem = menu.findItem(R.id.refresh);
	        if (isLoading) {
	        	showProgress();
	        }
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Refresh is always reported as handled, even when webView is null.
			boolean result = true;
			switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
		        }
				break;
			default:
				result = ActivityNavigator.handleOptionsItem(Html18601.this, item);
		        if (!result) {
					result = super.onOptionsItemSelected(item);
				}
				break;
			}
			return result;
		}
		
		@Override
		protected void onPause() {
			// Ads are paused before the activity pauses, and WebView pausing and cookie sync
			// stopping follow super.onPause.
			AdBannerHelper.pauseAds();
			AdBannerHelper.pauseBanner(Html18601.this);
			super.onPause();
			invokeWebViewMethod("onPause");
	    	CookieSyncManager.getInstance().stopSync();
		}
		
		 @Override
	    protected void onDestroy()
	    {
	    	AdBannerHelper.destroyBanner(Html18601.this);

	        // Call the base class implementation required by the lifecycle
	        super.onDestroy();
	    }
		
		@Override
		protected void onResume() {
			super.onResume();
			// Mirrors onPause: the WebView is resumed and cookie syncing restarts before the ad
			// banner is refreshed.
			invokeWebViewMethod("onResume");
	    	CookieSyncManager.getInstance().startSync();

				// Update Ads
			AdBannerHelper.resumeBanner(Html18601.this);
		}
		
		@Override
	    public void onBackPressed() {
				AdBannerHelper.handleBackPressed(Html18601.this);

	            // Call the base class implementation required by the lifecycle
	            super.onBackPressed();
	    }

		  /**
		   * Looks up a public no-argument WebView method by name and calls it. A missing method or
		   * a failed call is silently ignored.
		   */
		  private void invokeWebViewMethod(String methodName){
		        if (webView != null) {
		            try{
		                Method method = WebView.class.getMethod(methodName);
		                method.invoke(webView);      
		            } catch (NoSuchMethodException e) {
		            } catch (IllegalAccessException e) {
		            } catch (InvocationTargetException e) {
		            }
		        }
		    }
}
