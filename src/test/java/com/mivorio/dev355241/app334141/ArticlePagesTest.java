package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;
import java.util.Locale;

/** Article pages and the pager's hand-over of horizontal drags to the page's web view. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores a channel with the given entries (title, link, content, description, summary, pubdate). */
    private long seed(String[]... entries) {
        ContentValues channel = new ContentValues();
        channel.put("title", "Feed");
        channel.put("link", "http://feed.test/");
        long id = Long.parseLong(app.getContentResolver()
                .insert(FeedContract.ChannelsTable.CONTENT_URI, channel).getLastPathSegment());
        String[] columns = {"title", "link", "content", "description", "summary", "pubdate"};
        for (String[] entry : entries) {
            ContentValues values = new ContentValues();
            values.put("channel_id", id);
            for (int i = 0; i < columns.length; i++) values.put(columns[i], entry[i]);
            app.getContentResolver().insert(FeedContract.EntriesTable.CONTENT_URI, values);
        }
        return id;
    }

    private static String hoursAgo(int hours) {
        // An RFC 822 feed date, stored in the form FeedItem stores it.
        return DateUtils.normalize(String.format(Locale.US, "%1$td %1$tb %1$tY %1$tT %1$tz",
                new Date(System.currentTimeMillis() - hours * 3600000L)));
    }

    private RSSClassicContentActivity start(long channelId, int position, boolean openInApp) {
        Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("CHANNELID", channelId)
                .putExtra("POSITION", position).putExtra("FEED_LIST_ACTIVITY_TITLE", "My Feed")
                .putExtra("OPEN_LINK_IN_APP", openInApp);
        return Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
    }

    private static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** "title / date / content" of the visible page. */
    private static String shown(Activity activity) {
        View page = page(activity);
        return ((TextView) page.findViewById(R.id.title)).getText() + " / "
                + ((TextView) page.findViewById(R.id.date)).getText() + " / "
                + shadowOf((ExtendedWebView) page.findViewById(R.id.contentWebView)).getLastLoadDataWithBaseURL().data;
    }

    private static String share(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.share);
        return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Whether the options menu the activity builds for the visible page offers refresh. */
    private static boolean offersRefresh(RSSClassicContentActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.refresh) != null;
    }

    @Test
    public void showsTheEntryAtPositionAndSharesTheVisiblePage() {
        // Newest first: position 1 is the entry from two hours ago.
        long channel = seed(new String[]{"Old", "http://feed.test/3", null, null, "<p>Three</p>", hoursAgo(3)},
                new String[]{"New", "http://feed.test/1", null, null, "<p>One</p>", hoursAgo(1)},
                new String[]{"Mid", "http://feed.test/2", null, null, "<p>Two</p>", hoursAgo(2)});
        RSSClassicContentActivity activity = start(channel, 1, false);

        assertEquals("My Feed", activity.getSupportActionBar().getTitle());
        assertEquals("Mid / 2 hours ago / <p>Two</p>", shown(activity));
        assertEquals("Mid: http://feed.test/2", share(activity));
        assertFalse(offersRefresh(activity));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Old / 3 hours ago / <p>Three</p>", shown(activity));
        assertEquals("Old: http://feed.test/3", share(activity));
    }

    @Test
    public void pageFallsBackToDescriptionOrSummaryAndLeavesABadDateEmpty() {
        // The provider sorts by pubdate text, descending: "not a date", "", then none.
        long channel = seed(new String[]{"A", "http://feed.test/a", "Full", "Desc", "Sum", null},
                new String[]{"B", "http://feed.test/b", "", "Desc", "Sum", ""},
                new String[]{"", "http://feed.test/c", null, null, "Sum", "not a date"});
        RSSClassicContentActivity activity = start(channel, 0, false);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertEquals(" /  / Sum", shown(activity));
        assertEquals("http://feed.test/c", share(activity));
        pager.setCurrentItem(1);
        assertEquals("B /  / Desc", shown(activity));
        pager.setCurrentItem(2);
        assertEquals("A /  / Full", shown(activity));
    }

    @Test
    public void openInAppLoadsTheLinkAndRefreshReloadsIt() {
        long channel = seed(new String[]{"A", "http://feed.test/a", null, null, "Sum", hoursAgo(1)},
                new String[]{"B", "", null, null, "No link", hoursAgo(2)});
        RSSClassicContentActivity activity = start(channel, 0, true);
        ShadowWebView web = shadowOf((ExtendedWebView) page(activity).findViewById(R.id.contentWebView));

        assertEquals("http://feed.test/a", web.getLastLoadedUrl());
        assertTrue(offersRefresh(activity));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());
        // An entry without a link shows its content, and there is nothing to refresh.
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("B / 2 hours ago / No link", shown(activity));
        assertFalse(offersRefresh(activity));
        // Nor when the link is missing or the channel has no entries; a share item without a provider is left be.
        ContentValues noLink = new ContentValues();
        noLink.putNull("link");
        app.getContentResolver().update(FeedContract.EntriesTable.CONTENT_URI, noLink, "channel_id=?", new String[]{"" + channel});
        assertFalse(offersRefresh(start(channel, 0, true)));
        activity = start(channel + 1, 0, true);
        assertFalse(offersRefresh(activity));
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add(0, R.id.share, 0, "Share");
        activity.onCreateOptionsMenu(menu);
    }

    /** A page whose horizontal scroll offset and range (extent 400) the test sets. */
    static class Page extends ExtendedWebView {
        int offset, range;

        Page(Context context) {
            super(context);
        }

        @Override protected int computeHorizontalScrollOffset() { return offset; }
        @Override protected int computeHorizontalScrollRange() { return range; }
        @Override protected int computeHorizontalScrollExtent() { return 400; }
    }

    /** Whether the pager takes a drag of dx from the middle of a page showing `web`. */
    private static boolean pagerTakes(WebViewPager pager, Page web, int offset, int range, int dx) {
        web.offset = offset;
        web.range = range;
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150 + dx, 300, 0));
    }

    @Test
    public void pagerLeavesADragToThePageWhileItCanScrollThatWay() {
        final Page web = new Page(app);
        WebViewPager pager = new WebViewPager(app);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View view = position == 0 ? web : new View(container.getContext());
                container.addView(view);
                return view;
            }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's web view keeps a 0x0 frame; give it the whole page as on a device.
        web.setRight(pager.getWidth());
        web.setBottom(pager.getHeight());

        // Content as wide as the page: every drag turns the page.
        assertTrue(pagerTakes(pager, web, 0, 400, 100));
        assertTrue(pagerTakes(pager, web, 0, 400, -100));
        // At the left edge of wider content: a drag to the left scrolls the page, to the right turns it.
        assertFalse(pagerTakes(pager, web, 0, 1000, -100));
        assertTrue(pagerTakes(pager, web, 0, 1000, 100));
        // At the right edge: the other way round.
        assertFalse(pagerTakes(pager, web, 600, 1000, 100));
        assertTrue(pagerTakes(pager, web, 600, 1000, -100));
    }
}
