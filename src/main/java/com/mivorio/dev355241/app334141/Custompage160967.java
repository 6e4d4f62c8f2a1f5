/*
 * Shows one in-app web page in a WebView. onCreate enables JavaScript, DOM and database storage,
 * zoom and downloads, then picks the page: an asset sub-page named by an intent extra, else saved
 * state, else a string-resource URL. ChromeViewClient grants database quota growth and geolocation
 * prompts, gated by a shared flag. PageViewClient keeps pageLoading and the refresh spinner in
 * sync and sends clicked links to the dialer, other apps or an external browser. Ad banners,
 * analytics, cookie syncing and WebView pause/resume follow the activity lifecycle.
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

public class Custompage160967 extends SherlockActivity {

    WebView webView;

    private MenuItem refreshItem;
    /**
     * -1 is the "not chosen" marker. onCreate fills it from ActivityNavigator, and onStart selects
     * it again.
     */
    int activityIndex = -1;

	private int pendingId = -1;
    
    /**
     * When true, links that no scheme handler takes are sent out through BrowserLauncher, while
     * asset URLs stay inside. When false, every link loads in the WebView.
     */
    private boolean handleExternalLinks = true;
    /**
     * Written by PageViewClient's start and finish callbacks. It lets a menu created mid-load show
     * the spinner straight away.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the geolocation WebSetting and whether ChromeViewClient answers prompts. While
     * it is false, prompts get no answer.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds all four zoom settings at once.
     */
    private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custompage160967);
		
		Analytics.startSession(this);
        	
	    if (activityIndex == -1) {
	    	activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
	    }
	    ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
	    	ActivityNavigator.setupHomeUp(actionBar, false);
	    	ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
	    }
	    
	    // Must precede every CookieSyncManager.getInstance() call made later in the lifecycle and
	    // page callbacks.
	    CookieSyncManager.createInstance(this);
	    webView = (WebView)findViewById(R.id.webView1);
	    
        webView.setWebChromeClient(new ChromeViewClient());
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // WebSettings.PluginState exists only from API level 8, hence the version check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // True enables zoom controls, zoom support, overview mode and the wide viewport together,
        // so content first appears zoomed out to the screen width.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download becomes an ACTION_VIEW intent carrying the URL and MIME type. If no app
        // accepts it, BrowserLauncher opens the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                            String contentDisposition, String mimetype,
                            long contentLength) {
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  i.setDataAndType(Uri.parse(url), mimetype);
                  try {
                      startActivity(i);
                  } catch (ActivityNotFoundException e) {
                      BrowserLauncher.openUrl(webView.getContext(), url);
                  }
            }
        });

        String navPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
        	navPage = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
        }
        // Both an absent extra and an empty one fall through to the next choice.
        if (navPage != null && !navPage.equals("")) {
        	String navUrl = "file:///android_asset/Custompage160967" + navPage;
        	webView.loadUrl(navUrl);
        } else if (savedInstanceState != null) {
        	// Restores the back/forward history saved in onSaveInstanceState, so recreation keeps
        	// the user's place.
        	webView.restoreState(savedInstanceState);
        } else {
	        webView.loadUrl(getString(R.string.Custompage160967_webview_content));
        }
		
		AdBannerHelper.setupBanner(this, 
				(LinearLayout)findViewById(R.id.contentLayout),
				AdController.AdCallback.NONE, 
				false);
		
       	AppInitializer.initialize(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's state is saved with the base state, and onCreate reads it back through
		// restoreState.
		webView.saveState(outState);
	}
	
    /**
     * Puts an indeterminate progress view in place of the refresh item. It does nothing until the
     * menu exists.
     */
    protected final void showProgress() {
    	if (refreshItem != null) {
	        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    	}
    }

    /**
     * Removing the action view shows the plain refresh item again.
     */
    protected final void hideProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is any. Otherwise the normal back handling
        // runs.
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

        ActionBar actionBar = this.getSupportActionBar();
        // Selects the index found in onCreate again on every start.
        ActivityNavigator.selectNavigationItem(actionBar, activityIndex);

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
        // Only dialog id 0 is built here, by DialogFactory. onPrepareDialog updates it before each
        // display.
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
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
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    ActivityNavigator.inflateMenus(inflater, menu);
	    // Stored for showProgress and hideProgress. A load that began before the menu was built
	    // shows its spinner now through pageLoading.
	    refreshItem = menu.findItem(R.id.refresh);
	    if (pageLoading) {
	    	this.showProgress();
	    }
	    return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // True for refresh and for items ActivityNavigator handles. Otherwise the superclass result
        // is returned.
        boolean ret = true;
        int itemId = menuItem.getItemId();
        
        switch (itemId) {
            case R.id.refresh:
            	if (webView != null) {
            		webView.reload();
            	}
                break;
            default:
            	if (!ActivityNavigator.handleOptionsItem(this, menuItem)) {
	                ret = super.onOptionsItemSelected(menuItem);
            	}
                break;
        }
        
        return ret;
    }

    @Override
    protected void onPause() {
    	AdBannerHelper.pauseAds();
    	AdBannerHelper.pauseBanner(this);
        super.onPause();
        // Reflection makes this a no-op where WebView lacks a public onPause. Cookie syncing is
        // halted until onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
    	AdBannerHelper.destroyBanner(this);
    	super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Undoes onPause in reverse order: the WebView first, then cookie syncing, then the
        // banner.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    	AdBannerHelper.resumeBanner(this);
    }

    @Override
    public void onBackPressed() {
    	// Gives AdBannerHelper the back press before the activity's default handling.
    	AdBannerHelper.handleBackPressed(this);
        super.onBackPressed();
    }

    // Calls a no-argument WebView method by reflection, ignoring it if unavailable
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try {
                // Only public no-argument methods are found. Any lookup, access or invocation
                // failure is ignored.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * Handles chrome events and reads the activity's geolocationEnabled flag.
     */
    private final class ChromeViewClient extends WebChromeClient {        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size on each overflow. For example, an estimate of 2 MB
            // becomes a 4 MB quota.
            quotaUpdater.updateQuota(estimatedSize*2);
        }
        
		@Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	// When allowed, the origin gets location access, and the false third argument means
        	// the choice is not remembered.
        	if (geolocationEnabled) {
        		callback.invoke(origin, true, false);
        	}
		}
    }

    /**
     * Drives the spinner through pageLoading and routes each clicked URL. lastUrl remembers the
     * last URL it routed.
     */
    private final class PageViewClient extends WebViewClient {
    	/**
    	 * Empty until a URL is routed. The no-external-links branch reloads it in place of
    	 * about:blank.
    	 */
    	String lastUrl = "";
    	
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			showProgress();
		}

		@Override
        public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			hideProgress();
			// Writes cookies to storage once each page finishes.
			CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public void onLoadResource(WebView wv, String url) {
        }
        
        @Override
        public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Null or empty URLs skip scheme handling and go straight to the link-handling
        	// branches below.
        	if (url != null && !url.equals("")) {
		    	Uri uri = Uri.parse(url);
		    	String scheme = null;
		    	if (uri != null) {
		    		scheme = uri.getScheme();
		    	}
		    	// handleUrl is only tried when canHandle accepts the URL, and success ends
		    	// routing.
		    	boolean handled = BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage160967.this, url);
		    	if (handled) {
		    		return true;
		    	} else {
                    if (scheme != null) {
                        // tel URLs open the dialer. Without a dialer, a toast appears and the URL
                        // is still consumed rather than loaded.
                        if (scheme.equals("tel")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                                lastUrl = url;
                                return true;
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT ).show();
                                return true;
                            }
                        } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")){
                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                lastUrl = url;
                                return true;
                            } catch (Exception e ){
                                view.loadUrl(url);
                                lastUrl = url;
                            }
                            return true;
                        } else if (scheme.equals("vnd.youtube")) {
                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                lastUrl = url;
                                return true;
                            } catch (Exception e ){
                                view.loadUrl(url);
                                lastUrl = url;
                            }
                            return true;
                        }
                    }
		    	}
        	}
        	// Reached for any URL the scheme handlers did not claim.
        	if (handleExternalLinks) {
		        try {
					// Asset URLs load in the WebView, and all others open through BrowserLauncher.
					// ActivityNotFoundException or any other exception falls back to an in-place
					// load.
					if (URLUtil.isAssetUrl(url)) {
						view.loadUrl(url);
						lastUrl = url;
						return true;
					} else {
				        try {
				            BrowserLauncher.openUrl(view.getContext(), url);
							lastUrl = url;
							return true;
				        } catch (ActivityNotFoundException exc) {
        					view.loadUrl(url);
							lastUrl = url;
				            return true;
				        }
					}
		        } catch (Exception e) {
        			view.loadUrl(url);
        			lastUrl = url;
        			return true;
		        }
        	} else {
            	// false hands this exact asset URL to the WebView's default handling. about:blank
            	// reloads the last routed URL, and anything else loads in place.
            	if (url.equals("file:///android_asset/webkit/")) {
            		return false;
            	} else if (url.equals("about:blank")) {
            		view.loadUrl(lastUrl);
            		url = lastUrl;
            	} else {
            		view.loadUrl(url);
            		lastUrl = url;
            	}
	            return true;
        	}
        }
    }

}
