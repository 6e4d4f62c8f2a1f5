/*
 * Shows one in-app web page in a WebView. onCreate sets the page up with JavaScript, storage, zoom
 * and a download handler. It loads an asset sub-page named in the launching intent, or else
 * restores saved state, or else opens the URL held in a string resource. Two inner clients share
 * the activity's flags: ChromeViewClient widens database quotas and answers geolocation prompts,
 * and PageViewClient toggles pageLoading, drives the refresh item's spinner and routes clicked
 * links. The lifecycle callbacks keep ad banners, analytics sessions, cookie syncing and the
 * WebView's own pause and resume in step with the activity.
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

public class Custompage158396 extends SherlockActivity {

    WebView webView;

    private MenuItem refreshItem;
    /**
     * -1 means no index has been found yet. onCreate then asks ActivityNavigator for one, and
     * onStart selects whatever value was stored.
     */
    int activityIndex = -1;

	private int pendingId = -1;
    
    /**
     * When true, every link that no scheme handler claims leaves the WebView through
     * BrowserLauncher, except asset URLs. When false, links load inside the WebView.
     */
    private boolean handleExternalLinks = true;
    /**
     * Set and cleared by PageViewClient. If the options menu is built after a load has already
     * started, onCreateOptionsMenu reads this flag to show the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt answer in ChromeViewClient. While
     * it is false, geolocation prompts are never answered.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom-related WebSettings below.
     */
    private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custompage158396);
		
		Analytics.startSession(this);
        	
	    if (activityIndex == -1) {
	    	activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
	    }
	    ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
	    	ActivityNavigator.setupHomeUp(actionBar, false);
	    	ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
	    }
	    
	    // createInstance must run before the CookieSyncManager.getInstance() calls in onPause,
	    // onResume and onPageFinished.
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
        // Plugin state is set only above API level 7, because WebSettings.PluginState does not
        // exist on earlier releases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, this turns on built-in zoom controls, zoom support, overview mode
        // and the wide viewport together, so pages open zoomed out to fit the screen.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Each download is offered to any app that can view the URL with its MIME type. If no such
        // app exists, the ActivityNotFoundException sends the URL to BrowserLauncher instead.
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
        // A missing extra (null) and an empty one both fall through to restoring state or to the
        // default page.
        if (navPage != null && !navPage.equals("")) {
        	String navUrl = "file:///android_asset/Custompage158396" + navPage;
        	webView.loadUrl(navUrl);
        } else if (savedInstanceState != null) {
        	// restoreState brings back the back/forward list written by onSaveInstanceState, so a
        	// recreated activity keeps its history instead of reloading the default page.
        	webView.restoreState(savedInstanceState);
        } else {
	        webView.loadUrl(getString(R.string.Custompage158396_webview_content));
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
		// Besides the base state, the WebView's state goes into outState, and it is what
		// restoreState reads back in onCreate.
		webView.saveState(outState);
	}
	
    /**
     * Replaces the refresh item with an indeterminate progress view. It does nothing until
     * onCreateOptionsMenu has stored refreshItem.
     */
    protected final void showProgress() {
    	if (refreshItem != null) {
	        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    	}
    }

    /**
     * Clearing the action view brings the normal refresh icon back.
     */
    protected final void hideProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through WebView history. Only when there is no earlier
        // page does the default handling run.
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
        // Runs on every start, reusing the index found in onCreate.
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
        // Dialog id 0 is the only one this activity builds. DialogFactory creates it here and
        // refreshes it in onPrepareDialog before each showing.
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
	    // Kept so the page callbacks can swap in a spinner. If a load began before the menu
	    // existed, pageLoading makes the spinner appear now.
	    refreshItem = menu.findItem(R.id.refresh);
	    if (pageLoading) {
	    	this.showProgress();
	    }
	    return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // ret stays true for refresh and for items that ActivityNavigator consumes. Any other item
        // returns the superclass result.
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
        // Reached through reflection, so the call is skipped where WebView has no public onPause.
        // Cookie syncing stops while the activity is paused and restarts in onResume.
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
        // Mirrors onPause in reverse order: the WebView resumes first, then cookie syncing, then
        // the banner.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    	AdBannerHelper.resumeBanner(this);
    }

    @Override
    public void onBackPressed() {
    	// AdBannerHelper sees the back press before the default handling finishes the activity.
    	AdBannerHelper.handleBackPressed(this);
        super.onBackPressed();
    }

    // Calls a no-argument WebView method by reflection, ignoring it if unavailable
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try {
                // getMethod finds only public methods. A missing method, an access failure or an
                // exception thrown inside the call is swallowed, so the lifecycle carries on.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * Receives browser-chrome events for the page and relies on the activity's geolocationEnabled
     * flag.
     */
    private final class ChromeViewClient extends WebChromeClient {        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a database outgrows its quota, the new quota is twice the estimated size.
            // For example, an estimate of 5 MB grants 10 MB, which leaves headroom before the next
            // request.
            quotaUpdater.updateQuota(estimatedSize*2);
        }
        
		@Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	// When enabled, the origin is granted location access, and the false third argument
        	// means the choice is not remembered.
        	if (geolocationEnabled) {
        		callback.invoke(origin, true, false);
        	}
		}
    }

    /**
     * Tracks page loading for the spinner and decides where each clicked URL goes. lastUrl holds
     * the most recent URL it routed.
     */
    private final class PageViewClient extends WebViewClient {
    	/**
    	 * Starts empty. The no-external-links branch uses it to replace about:blank.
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
			// Flushes cookies to storage after each finished page.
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
        	// A null or empty URL skips the scheme handlers and goes straight to the link-handling
        	// branches below.
        	if (url != null && !url.equals("")) {
		    	Uri uri = Uri.parse(url);
		    	String scheme = null;
		    	if (uri != null) {
		    		scheme = uri.getScheme();
		    	}
		    	// BrowserLauncher gets the first chance: handleUrl runs only when canHandle is
		    	// true, and a true result ends routing.
		    	boolean handled = BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage158396.this, url);
		    	if (handled) {
		    		return true;
		    	} else {
                    if (scheme != null) {
                        // tel opens the dialer with the number filled in. If no dialer exists, a
                        // toast is shown and the URL is still consumed, so the WebView never tries
                        // to load it.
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
        	// Reached for every URL not claimed above, including other schemes and scheme-less
        	// links.
        	if (handleExternalLinks) {
		        try {
					// Asset URLs stay in the app, and everything else goes to BrowserLauncher.
					// ActivityNotFoundException, or any other exception, falls back to loading the
					// URL in the WebView.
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
            	// Returning false leaves this exact asset URL to the WebView's default handling.
            	// about:blank is swapped for the last routed URL, and every other URL loads in
            	// place.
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
