/*
 * Robolectric tests of the web sections. Each section loads its own page from the assets; a
 * NAVIGATION_PAGE extra picks another page inside the section's folder. Links pass through the
 * screen's WebViewClient, which opens dialer, mail and browser intents, hands links into another
 * section's folder to that section, and loads pages of its own folder in place. When no app can
 * take a link, it shows a toast or loads the link in the same view.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Web sections: bundled pages, the NAVIGATION_PAGE extra and link handling. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionTest {
    /**
     * Intent extra naming a page path relative to the section's asset folder.
     */
    private static final String PAGE = "com.mivorio.dev355241.app334141.NAVIGATION_PAGE";

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** Passes the link to the screen's WebViewClient; returns the activity started, or null. */
    private static Intent follow(Activity activity, String url) {
        WebView view = web(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client must claim every link tested; the message names the failing URL.
        assertTrue(url, client.shouldOverrideUrlLoading(view, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachSectionLoadsItsBundledPage() throws Exception {
        // Walks every section class named in the resources; Flickr4084 is left out of this check.
        for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_classes)) {
            if (name.equals("Flickr4084")) continue;
            Activity section = Robolectric.buildActivity(Class.forName("com.mivorio.dev355241.app334141." + name)
                    .asSubclass(Activity.class)).setup().get();
            assertEquals("file:///android_asset/" + name + "/index.html", loaded(section));
            // Opening the asset throws if the page is not bundled, which fails the test.
            section.getAssets().open(name + "/index.html").close();
        }
        // A section turned on its side saves the framework's view state along with its page.
        for (Class<? extends Activity> section : List.of(Custompage156887.class, Custompage156468.class)) {
            Bundle state = new Bundle();
            Robolectric.buildActivity(section).setup().saveInstanceState(state);
            // Only these two sections are checked for saved view-hierarchy state.
            assertNotNull(section.getSimpleName(), state.getBundle("android:viewHierarchyState"));
        }
    }

    @Test
    public void navigationPageLoadsInItsFolderButNotAboveIt() {
        // "/page2.html" resolves inside the Html18601 folder.
        Intent intent = new Intent().putExtra(PAGE, "/page2.html");
        assertEquals("file:///android_asset/Html18601/page2.html",
                loaded(Robolectric.buildActivity(Html18601.class, intent).setup().get()));
        // The same intent is reused with a path that climbs out of Custompage156197's folder;
        // nothing must be loaded.
        intent.putExtra(PAGE, "/../Html18601/page2.html");
        assertNull(loaded(Robolectric.buildActivity(Custompage156197.class, intent).setup().get()));
    }

    @Test
    public void linksGoToTheirApps() {
        Custompage156197 section = Robolectric.setupActivity(Custompage156197.class);
        // A tel: link opens the dialer with the number, not a direct call.
        Intent intent = follow(section, "tel:5551234");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5551234", intent.getDataString());
        assertEquals(Intent.ACTION_VIEW, follow(section, "mailto:info@example.com").getAction());
        intent = follow(section, "http://example.com/x");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/x", intent.getDataString());

        // The bundled page's link into the archive's folder opens the archive at that page.
        intent = follow(section, "file:///android_asset/Html18601/page2.html");
        assertEquals(Html18601.class.getName(), intent.getComponent().getClassName());
        // The extra carries the path after the folder name, ready for the target to resolve.
        assertEquals("/page2.html", intent.getStringExtra(PAGE));
        // A page of the screen's own folder loads in place.
        assertNull(follow(section, "file:///android_asset/Custompage156197/index.html#top"));
        // The fragment is kept when the page loads in place.
        assertEquals("file:///android_asset/Custompage156197/index.html#top", loaded(section));
    }

    @Test
    public void linksNoAppTakesStayOrToast() {
        Custompage156197 section = Robolectric.setupActivity(Custompage156197.class);
        // Makes Robolectric refuse intents no activity resolves, so each external link has no app
        // to take it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(follow(section, "tel:5551234"));
        // A phone link with no dialer shows a toast.
        assertEquals(section.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(follow(section, "http://example.com/x"));
        // Web and mail links that no app takes load in the same WebView.
        assertEquals("http://example.com/x", loaded(section));
        assertNull(follow(section, "mailto:info@example.com"));
        assertEquals("mailto:info@example.com", loaded(section));
    }
}
