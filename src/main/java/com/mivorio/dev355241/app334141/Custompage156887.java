/*
 * Shows a single page in a WebView inside an activity with a themed action bar, an ad banner and
 * analytics. onCreate sets up the WebView and chooses the first page: an asset path from the
 * intent, then saved state, then a string resource. WebPageClient keeps the shared loading flag
 * current and switches the refresh item to a spinner. onCreateOptionsMenu reads the same flag,
 * since a page can begin loading before the menu exists. shouldOverrideUrlLoading sends dialer,
 * mail, map, store and video links to other apps and other links to an external browser. Lifecycle
 * callbacks pause and resume the ads, the WebView and cookie syncing together.
 */
package com.mivorio.dev355241.app334141;

import android.annotation.SuppressLint;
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
 * Activity holding the page; the inner client classes read and write its fields.
 */
public class Custompage156887 extends SherlockActivity {

    /**
     * Set once in onCreate and used by the menu, key and lifecycle handlers.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs; the progress methods guard against that.
     */
    private MenuItem refreshMenuItem;
	/**
	 * A value of -1 means no index yet, so onCreate fetches one from ActivityNavigator.
	 */
	int activityIndex = -1;
	private int savedIndex = -1;
    /**
     * When true, links to anything but assets leave the app for an external browser.
     */
    private boolean openExternally = true;
    /**
     * True while WebPageClient sees a page loading, so a menu created during the load shows the
     * spinner.
     */
    private boolean loading = false;
    /**
     * Enables the WebView geolocation setting and the automatic grant in ChromeClient.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for zoom controls, zoom support, overview mode and wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * The lint suppressions cover turning on JavaScript below.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage156887);
        Analytics.startSession(this);

		if (activityIndex == -1)
			activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null){
            ActivityNavigator.setupHomeUp(actionBar, false);
			ActivityNavigator.setupTitleSpinner(actionBar, activityIndex);
		}

        // Must come before any CookieSyncManager.getInstance call in the lifecycle methods or
        // onPageFinished, which fail otherwise.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1); 
        webView.setWebChromeClient(new ChromeClient());
        // Left off unless the flag is set, so the page cannot use location by default.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        // Receives clicked links and page start and finish events.
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        
        // enable HTML5 features
        webView.getSettings().setDatabaseEnabled(true);
        // Puts the HTML5 database in the app's private data folder.
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // enable plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin state is set only on API levels above 7.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // enable zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // set download listener
        webView.setDownloadListener(new DownloadListener() {
            // Downloads open in an app that handles the MIME type; if none exists the URL goes to
            // a browser.
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                // startActivity throws ActivityNotFoundException when no app matches the URL and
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
        
        // The intent extra holds a page path within this activity's asset folder.
        String startPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            startPage = intent.getStringExtra("com.mivorio.dev355241.app334141.NAVIGATION_PAGE");
        }
        // A requested page beats restored history, so navigation from elsewhere wins over saved
        // state.
        if (startPage != null && !startPage.equals("")) {
            String url = "file:///android_asset/Custompage156887" + startPage;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null){
            // Brings back the history and page stored by onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        } else {
        	// When there is no extra and no saved state, the page comes from a string resource.
        	webView.loadUrl(getString(R.string.Custompage156887_webview_content));
        }

        AdBannerHelper.setupBanner(this, (LinearLayout)findViewById(R.id.contentLayout), AdController.AdCallback.NONE, false);

        AppInitializer.initialize(this);
    }

    /**
     * Saves the WebView's history into the bundle so onCreate can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
    
    /**
     * While loading, the refresh button is replaced by an indeterminate spinner.
     */
    protected final void showProgress(){
        if (refreshMenuItem != null)
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    
    /**
     * Removing the action view restores the refresh icon.
     */
    protected final void hideProgress(){
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back moves through page history first; it leaves the activity only when there is no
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
		// Re-selects the entry on each start with the index from onCreate.
		ActivityNavigator.selectNavigationItem(getSupportActionBar(), activityIndex);
        Analytics.trackScreen(this, "Custom Page");
	}

    /**
     * Ends banner refresh and the analytics session opened in onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AdBannerHelper.stopAds();
        Analytics.stopSession(this);
    }

	/**
	 * DialogFactory builds dialog 0; any other id goes to the base class.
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
     * Only dialog 0 is refreshed through DialogFactory before showing.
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
        // Kept so the page client can flip this item between spinner and icon.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // If loading began before the menu existed, the spinner is shown now.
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
				// False is returned only if neither ActivityNavigator nor the base class handles the
				// item.
				if (!ActivityNavigator.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
					result = false;
		}

		return result;
	}
	
	@Override
    protected void onPause() {
        AdBannerHelper.pauseAds();
        AdBannerHelper.pauseBanner(this);
        // Ads pause before the base call; the WebView and cookie sync pause after it.
        super.onPause();
        // Reflection pauses the WebView only where its class has a public onPause.
        invokeWebViewMethod("onPause");
		// Cookie syncing stops while the activity is in the background.
		CookieSyncManager.getInstance().stopSync();
    }
	
	@Override
    protected void onDestroy() {
        AdBannerHelper.destroyBanner(this);
        super.onDestroy();
    }

	/**
	 * Reverses onPause: the WebView and cookie sync resume before the ads.
	 */
	@Override
	protected void onResume() {
		super.onResume();      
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
        // Nothing is called while the WebView is still null.
        if (webView != null) {
            try {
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
	 * Handles storage quota and geolocation requests from the page.
	 */
	private final class ChromeClient extends WebChromeClient {

        @SuppressWarnings("deprecation")
		public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimate: an estimatedSize of 2,000,000 gives a 4,000,000 byte
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Allows the origin for this request only, so the page asks again later; with geolocation
         * off no answer is given.
         */
        @SuppressWarnings("deprecation")
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                callback.invoke(origin, true, false);
            }

        }

    }

    /**
     * Tracks page loads for the spinner and decides where clicked links go.
     */
    private final class WebPageClient extends WebViewClient {
        /**
         * Last URL loaded or handed off; an about:blank click loads it again.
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
			// Stores the finished page's cookies now, without waiting for the next sync.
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
         * A true result tells the WebView this method has dealt with the URL; only the asset case
         * below returns false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme checks need a non-empty URL; null or empty falls to the general rules.
            if ((url != null) && !url.equals("")){
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null){
                    scheme = uri.getScheme();
                }
		    	// BrowserLauncher is asked first and keeps any URL it handles.
		    	if (BrowserLauncher.canHandle(url) && BrowserLauncher.handleUrl(Custompage156887.this, url)) {
                    return true;
		    	} else if (scheme != null) {
                    // tel: links open the dialer with the number entered but not dialled.
                    if (scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            // If no dialer exists, a toast is shown and the page is left
                            // unchanged.
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        // mailto:, geo: and market: links open in a matching app, or in the
                        // WebView when no app exists.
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
                        // vnd.youtube: links go to a video app, falling back to the WebView.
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
                            // When no browser is available, the link loads here.
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } else {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                } catch (Exception e) {
                    // Any other error also loads the link in the WebView.
                    view.loadUrl(url);
                    lastUrl = url;
                }
            } else {
                // For this asset URL the WebView loads the page itself, as the method returns
                // false.
                if (url.equals("file:///android_asset/webkit/")) {
                    result = false;
                } else if (url.equals("about:blank")) {
                    // about:blank is not shown; the last recorded URL is reloaded.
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
