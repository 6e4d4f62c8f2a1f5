/*
 * Shows a single page in a WebView inside an activity with a themed action bar, an ad banner and
 * analytics. onCreate configures the WebView and picks the first page: an asset path from the
 * launching intent, then saved state, then a string resource. WebPageClient sets the shared
 * loading flag and swaps the refresh item into a spinner. onCreateOptionsMenu reads that flag,
 * because a page may start loading before the menu exists. Link clicks go through
 * shouldOverrideUrlLoading, which hands phone, mail, map, store and video links to other apps and
 * everything else to an external browser. The lifecycle methods pause and resume the ads, the
 * WebView and cookie syncing in step.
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

/**
 * Activity that hosts the page; its fields are read by the two inner client classes.
 */
public class Custompage156468 extends SherlockActivity {

    /**
     * Assigned in onCreate and used afterwards by the menu, key and lifecycle handlers.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so showProgress and hideProgress check for null before
     * use.
     */
    private MenuItem refreshMenuItem;
	/**
	 * -1 means no index has been found yet, so onCreate asks ActivityNavigator for one.
	 */
	int activityIndex = -1;
	private int savedIndex = -1;
    /**
     * When true, shouldOverrideUrlLoading sends non-asset links to an external browser and does
     * not load them here.
     */
    private boolean openExternally = true;
    /**
     * Set by WebPageClient while a page loads, so a menu created mid-load can still show the
     * spinner.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting and whether ChromeClient grants permission
     * prompts.
     */
    private boolean geolocationEnabled = false;
    /**
     * Turns the zoom controls, zoom support, overview mode and wide viewport on or off together.
     */
    private boolean zoomEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage156468);
        Analytics.startSession(this);

		if (activityIndex == -1)
			activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null){
            ActivityNavigator.setupHomeUp(actionBar, false);
			ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
		}

        // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
        // onPageFinished, which fail without it.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1); 
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation stays off unless the flag is set, so ChromeClient's prompt handler has
        // nothing to grant.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        // Clicked links and page start and finish events go through this client.
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        
        // enable HTML5 features
        webView.getSettings().setDatabaseEnabled(true);
        // Gives the HTML5 database feature a folder in the app's private data directory.
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // enable plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin state is only set above API level 7.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // enable zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // set download listener
        webView.setDownloadListener(new DownloadListener() {
            // Opens a download with any app that handles its MIME type, and opens the URL in a
            // browser when no such app exists.
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                // startActivity throws ActivityNotFoundException when nothing matches the URL and
                // type.
                try {
                    startActivity(i);
                }
                catch ( ActivityNotFoundException e )
                {
                    BrowserLauncher.openUrl(webView.getContext(), url);
                }
            }
        });
        
        // The intent extra names a page inside this activity's asset folder.
        String startPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            startPage = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
        }
        // An explicit start page takes priority over restored history, so a new navigation request
        // replaces the saved state.
        if (startPage != null && !startPage.equals("")) {
            String url = "file:///android_asset/Custompage156468" + startPage;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null){
            // Restores the back/forward list and current page that onSaveInstanceState stored.
            webView.restoreState(savedInstanceState);
        } else {
        	// With no extra and no saved state, the first page is read from a string resource.
        	webView.loadUrl(getString(R.string.Custompage156468_webview_content));
        }

        AdBannerHelper.setupBanner(this, (LinearLayout)findViewById(R.id.contentLayout), AdController.AdCallback.NONE, false);

        AppInitializer.initialize(this);
    }

    /**
     * Stores the WebView's history in the bundle so onCreate can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
    
    /**
     * Puts an indeterminate spinner in place of the refresh button while a page loads.
     */
    protected final void showProgress(){
        if (refreshMenuItem != null)
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    
    /**
     * Clearing the action view brings the normal refresh icon back.
     */
    protected final void hideProgress(){
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back steps through WebView history first; the activity closes only when there is no
        // earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
     
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onStart() {
		super.onStart();
        AdBannerHelper.startAds(this);
		// Selects the entry again on each start, using the index found in onCreate.
		ActivityNavigator.selectNavigationItem(getSupportActionBar(), activityIndex);
        Analytics.trackScreen(this, "Custom Page");
	}

    /**
     * Stops banner refresh and the analytics session begun in onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AdBannerHelper.stopAds();
        Analytics.stopSession(this);
    }

	/**
	 * Dialog id 0 is built by DialogFactory; all other ids are left to the base class.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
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
    
    /**
     * Only dialog id 0 gets refreshed by DialogFactory each time it is shown.
     */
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActivityNavigator.inflateMenus(inflater, menu);
        // Stored so the page client can switch this item between spinner and icon.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A page may already be loading when the menu is built, so the spinner is shown here too.
        if (loading)
            showProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null)
                    webView.reload();
                break;
			default:
				// Result is false only when neither ActivityNavigator nor the base class handles the
				// item.
				if (!ActivityNavigator.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
					result = false;
		}

		return result;
	}
	
	@Override
    protected void onPause() {
        // Ads are paused before the base call; the WebView and cookie sync are paused after it.
        AdBannerHelper.pauseAds();
        AdBannerHelper.pauseBanner(this);
        super.onPause();
        // Pauses the WebView through reflection, so builds whose WebView lacks onPause are
        // skipped.
        invokeWebViewMethod("onPause");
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
		// Mirrors onPause: the WebView resumes and cookie sync restarts once the activity is back.
		invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdBannerHelper.resumeBanner(this);
	}

	@Override
	public void onBackPressed() {
		AdBannerHelper.handleBackPressed(this);
		super.onBackPressed();
	}
	
    // Calls a no-argument WebView method by name via reflection, ignoring failures.
    private void invokeWebViewMethod(String name) {
        // A null WebView means onCreate has not set it yet, so nothing is called.
        if (webView != null) {
            try {
                // getMethod finds public methods only.
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            }
            catch ( NoSuchMethodException e ) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e){
            }
        }
    }

	/**
	 * Answers storage quota and geolocation requests from the page.
	 */
	private final class ChromeClient extends WebChromeClient {

        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Gives the page twice what it asked for: estimatedSize 5,000,000 gives a quota of
            // 10,000,000 bytes.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Grants the request without keeping it, so the page is asked again next time; when
         * geolocation is off the callback is never invoked.
         */
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                callback.invoke(origin, true, false);
            }

        }

    }

    /**
     * Keeps the loading flag and spinner in step with page loads and routes clicked links.
     */
    private final class WebPageClient extends WebViewClient {
        /**
         * Last URL loaded or sent out; an about:blank click reloads it.
         */
        String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            hideProgress();
			// Writes cookies from the finished page to storage without waiting for the next sync.
			CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true means this method has handled the URL; every path here returns true
         * except the one below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme handling needs a non-empty URL; an empty or null one falls through to the
            // general rules below.
            if ((url != null) && !url.equals("")){
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null){
                    scheme = uri.getScheme();
                }
		    	// BrowserLauncher gets first claim on any URL it says it can handle.
		    	if (BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage156468.this, url)) {
                    return true;
		    	} else if (scheme != null) {
                    // tel: links open the dialer with the number filled in; nothing is dialled
                    // automatically.
                    if (scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            // With no dialer the user sees a toast and the page stays as it is.
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        // mailto:, geo: and market: links go to whatever app handles them, and
                        // load in the WebView if none does.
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
                    } else if (scheme.equals("vnd.youtube")) {
                        // vnd.youtube: links open in a video app, and load in the WebView when
                        // none is installed.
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

            boolean result = true;

            if (openExternally) {
                try {
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            BrowserLauncher.openUrl(view.getContext(), url);
                            lastUrl = url;
                        } catch (ActivityNotFoundException e) {
                            // If no browser can open the link, it loads in the WebView.
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } else {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                } catch (Exception e) {
                    // Any other failure also loads the link here.
                    view.loadUrl(url);
                    lastUrl = url;
                }
            } else {
                // This one asset URL is left for the WebView to load itself by returning false.
                if (url.equals("file:///android_asset/webkit/")) {
                    result = false;
                } else if (url.equals("about:blank")) {
                    // about:blank does not replace the page; the last URL is loaded again.
                    view.loadUrl(lastUrl);
                } else {
                    view.loadUrl(url);
                    lastUrl = url;
                }
            }

            return result;
        }
    }

}
