/*
 * Drives the photo feed screens under Robolectric: a seeded channel of three entries is shown in
 * the grid, opened into swipeable photo pages, zoomed by synthesized gestures and acted on through
 * the options menu. seed runs before each test and inserts the channel and its entries through the
 * content resolver, then puts a bitmap per entry into the shared image cache under the key the
 * page's request uses. Static state that outlives a test instance, the recorded wallpaper and the
 * captions flag, is reset there. Helpers start the photo activity at position 1, fetch a page's
 * view, build its options menu and feed hand-made touch events to a view. complete ends a recorded
 * download by setting its status and broadcasting the completion.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo feed grid, photo pages (save, wallpaper), the two-finger scale factor and the captions item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.Wallpapers.class)
public class PhotoTest {
    /** Robolectric's own shadow needs android.app.wallpaper (SDK 36+); this one records setBitmap. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static so a test can read what the shadow recorded; seed clears it, so a bitmap kept
         * from an earlier test can't satisfy a later assertion.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            // The bitmap is only recorded; the crop, backup and which arguments are ignored, and 1
            // is returned as the id.
            wallpaper = bitmap;
            return 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The channel row is inserted with this link, and the refresh intents in the grid test are
     * checked against it.
     */
    private final String feedUrl = app.getString(R.string.Flickr4084_rss_feed_url);
    /**
     * Cached for Photo 1 and Photo 2; the page test checks that Photo 1's page shows this very
     * object.
     */
    private final Bitmap image = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
    /**
     * Cached for Photo 0 only, so the page at position 0 can show the large-photo case: it is
     * drawn from a 2047-pixel-wide bitmap while this one stays unrecycled.
     */
    private final Bitmap large = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
    /**
     * Its shadow records each enqueued request; the menu test reads them back by ids 0, 1 and 2 in
     * the order the items were chosen.
     */
    private DownloadManager downloads;
    /**
     * Id of the seeded channel, expected as CHANNEL_ID and CHANNELID in the intents the screens
     * start.
     */
    private long channelId;
    /**
     * Holds the last entry inserted; the loop counts down, so this ends as Photo 0's row, whose
     * file the grid test writes a thumbnail into.
     */
    private Uri firstEntry;

    /** The feed's channel, updated just now, with entries "Photo i" (at position i) linking to .../pi. */
    @Before
    public void seed() {
        Wallpapers.wallpaper = null;
        // A static flag, so a test that slides captions away would otherwise leave later pages
        // starting with the panel hidden.
        RSSPhotoContentFragment.captionsVisible = true;
        // AsyncTask work then runs on the calling thread, so its results are in place once the
        // main looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ContentResolver cr = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("link", feedUrl);
        // A current last_update is what keeps the grid from starting a download on its own when it
        // opens.
        values.put("last_update", DateUtils.currentTimestamp());
        channelId = ContentUris.parseId(cr.insert(FeedContract.ChannelsTable.CONTENT_URI, values));
        // The screen size is part of the cache key below, so it is read from the same resources
        // the page uses.
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        // Counting down gives Photo 0 the highest pubdate day (3 - 0 = 3) and Photo 2 the lowest
        // (3 - 2 = 1), and inserts Photo 0 last.
        for (int i = 2; i >= 0; i--) {
            values = new ContentValues();
            values.put("channel_id", channelId);
            values.put("title", "Photo " + i);
            values.put("summary", "Caption " + i);
            values.put("link", "http://photos.invalid/p" + i);
            values.put("media_link", "http://photos.invalid/" + i + ".jpg");
            values.put("pubdate", "2024-01-0" + (3 - i) + "T10:00:00Z");
            // Only Photo 0 gets a thumb name; the grid test expects the default drawable on Photo
            // 1's tile.
            values.put("thumb", i == 0 ? "t.jpg" : "");
            firstEntry = cr.insert(FeedContract.EntriesTable.CONTENT_URI, values);
            // Under Volley's key for the screen-sized request of the page, so no network is used.
            ImageCacheProvider.getImageCache().putBitmap("#W" + m.widthPixels + "#H" + m.heightPixels + "#S"
                    + ImageView.ScaleType.CENTER_INSIDE.ordinal() + values.get("media_link"), i == 0 ? large : image);
        }
    }

    @Test
    public void gridShowsEntriesRefreshesOpensAndShares() throws Exception {
        // Writes a 30 by 20 PNG into Photo 0's file through the entry uri, which the first tile is
        // then expected to show.
        OutputStream out = app.getContentResolver().openOutputStream(firstEntry);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ActivityController<Flickr4084> controller = Robolectric.buildActivity(Flickr4084.class).setup();
        Flickr4084 activity = controller.get();
        // Lets the posted cursor loading and layout finish before the grid's children are counted.
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // One child per seeded entry.
        assertEquals(3, grid.getChildCount());
        ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(30, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        thumb = (ImageView) grid.getChildAt(1).findViewById(R.id.thumbnail);
        assertEquals(R.drawable.rss_feed_default, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        // An adapter handed over after the first layout gets the same square tiles.
        int edge = ((FeedEntryAdapter) grid.getAdapter()).thumbWidth;
        assertTrue(edge > 0);
        // Builds a fresh adapter on the same cursor and hands it over after layout, the case the
        // thumbWidth check below covers.
        FeedEntryAdapter reloaded = activity.createAdapter(activity.feedCursor);
        activity.setAdapter(reloaded);
        ShadowLooper.idleMainLooper();
        assertEquals(edge, reloaded.thumbWidth);
        // last_update is recent, so only the refresh item starts a download.
        assertNull(shadowOf(app).getNextStartedService());
        // clickMenuItem reaches the activity's options-item handling without showing the menu.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), download.getComponent().getClassName());
        assertEquals(feedUrl, download.getStringExtra("URL"));
        assertEquals(channelId, download.getLongExtra("CHANNEL_ID", 0));

        // Position 1 goes into the intent as POSITION, so the detail screen opens on that entry.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("POSITION", -1));
        assertEquals(channelId, open.getLongExtra("CHANNELID", 0));

        // The long press returns true and starts a chooser; the share intent itself is carried in
        // the chooser's EXTRA_INTENT.
        assertTrue(grid.getChildAt(2).performLongClick());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://photos.invalid/p2"));
        // An entry without a link can be long-pressed too.
        ContentValues noLink = new ContentValues();
        noLink.putNull("link");
        app.getContentResolver().update(FeedContract.EntriesTable.CONTENT_URI, noLink, "title=?", new String[]{"Photo 2"});
        // requery reloads the open cursor, so the next long press sees the entry with its link set
        // to null.
        activity.feedCursor.requery();
        assertTrue(grid.getChildAt(2).performLongClick());

        // Another feed screen opened and left: back on this one, its own feed is the one refreshed.
        controller.pause();
        // A second RSSActivityBase screen is created, resumed and paused in between, to check that
        // the first screen's refresh still uses its own URL and channel.
        Robolectric.buildActivity(OtherFeed.class).setup().pause();
        // Clears the services recorded so far, so the next one read is the one started by this
        // refresh.
        shadowOf(app).clearStartedServices();
        controller.resume();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(feedUrl, shadowOf(app).getNextStartedService().getStringExtra("URL"));

        // The pull-to-refresh header shows its arrow again, not the spinner, once back in the pull state.
        PullToRefreshHeader header = new PullToRefreshHeader(activity, 1, "Release", "Pull", "Loading");
        // The spinner state comes first, so the assertions check that returning to the pull state
        // undoes it.
        header.showRefreshingState();
        header.showPullState();
        assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_image).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
    }

    /** A second feed screen, with another feed URL. */
    public static class OtherFeed extends RSSActivityBase {
        { activityIndex = 7; }
        /**
         * Only the feed URL is checked against: refreshing the first screen after this one ran
         * must still ask for feedUrl.
         */
        @Override protected String getFeedUrl() { return "http://other.invalid/feed"; }
        @Override protected boolean isYouTubeFeed() { return false; }
        @Override protected int getItemLayoutId() { return R.layout.photo_feed_entry; }
        /**
         * Adapter methods do nothing, as this screen is only set up and paused and never shows
         * entries.
         */
        @Override protected void setAdapter(FeedEntryAdapter adapter) { }
        @Override protected FeedEntryAdapter createAdapter(Cursor cursor) { return null; }
        @Override protected ItemAction getItemAction() { return ItemAction.SHOW_RSS_CONTENT; }
        @Override protected void configureIntent(Intent intent) { }
        @Override protected Class<?> getDetailActivityClass() { return RSSPhotoContentActivity.class; }
        @Override protected String getScreenName() { return "Other"; }
    }

    private RSSPhotoContentActivity start(boolean photoOptions) {
        // Opens on the second entry of the seeded channel; the three photo flags turn the
        // wallpaper, save and captions options on or off together.
        Intent intent = new Intent(app, RSSPhotoContentActivity.class).putExtra("POSITION", 1)
                .putExtra("CHANNELID", channelId).putExtra("PHOTO_WALLPAPER", photoOptions)
                .putExtra("PHOTO_DOWNLOAD", photoOptions).putExtra("PHOTO_TEXT", photoOptions);
        RSSPhotoContentActivity activity = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        // Lets the pages bind their images and text before the caller inspects them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View page(RSSPhotoContentActivity activity, int position) {
        // Looks up the fragment for a position through the pager adapter and returns its root
        // view, so pages beside the current one can be checked too.
        return ((RSSPhotoContentFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, position)).getView();
    }

    private static Menu menu(RSSPhotoContentActivity activity) {
        // An internal MenuBuilder gives a real Menu the activity can fill through
        // onCreatePanelMenu without an action bar being shown.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void touch(View view, int action, float... xs) {
        // Every event gets the same down and event time; only the pointer positions and action
        // differ.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, so index 1 is the second finger that
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP refer to.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            // All fingers share y = 100, so only the x distance sets the span a scale detector
            // sees.
            at[i].y = 100;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void doubleTap(View view) {
        // Two presses of 20 ms with an 80 ms gap, well inside the platform's double-tap timeout.
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 100);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_UP, 100);
            ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
        }
        // The long final idle lets pending gesture callbacks and any zoom animation finish before
        // the scale is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Two fingers go down the first span apart, move through the spans and lift. */
    private static void pinch(View view, float... spans) {
        // Fingers sit symmetrically around x = 160; with a span of 100 they go down at 110 and
        // 210.
        touch(view, MotionEvent.ACTION_DOWN, 160 - spans[0] / 2);
        // The pointer index shifted into the action marks the second finger (index 1) as the one
        // going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160 - spans[0] / 2, 160 + spans[0] / 2);
        for (float span : spans) {
            touch(view, MotionEvent.ACTION_MOVE, 160 - span / 2, 160 + span / 2);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100);
        // Leaves time for a snap-back animation to finish before the scale is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageShowsImageWithCaptionAndZoomsByDoubleTapAndPinch() {
        RSSPhotoContentActivity activity = start(true);
        View page = page(activity, 1);
        ImageViewTouchViewPager photo = (ImageViewTouchViewPager) page.findViewById(R.id.photo);
        // The bitmap seeded for Photo 1 is shown as it is, not a copy.
        assertSame(image, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals("Photo 1", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Caption 1", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.textHolder).getVisibility());
        // The 2048-pixel photo beside it is shown scaled down, and the cache's copy stays drawable.
        assertEquals(2047, ((BitmapDrawable) ((ImageView) page(activity, 0).findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
        assertFalse(large.isRecycled());

        // A fling whose first touch went elsewhere (the detector has no down event) is ignored.
        touch(photo, MotionEvent.ACTION_MOVE, 100);
        // Short idles between moves give the detector distinct timings for the fling check.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        touch(photo, MotionEvent.ACTION_MOVE, 200);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        touch(photo, MotionEvent.ACTION_UP, 300);

        float max = photo.getMaxZoom();
        assertEquals(1f, photo.getScale(), 0.001f);
        doubleTap(photo);
        // The first double tap zooms to a third of the way past the fitted scale; with a max of 3
        // that is 2, then the second tap reaches 3 and the third returns to 1.
        assertEquals(1f + max / 3, photo.getScale(), 0.001f);
        doubleTap(photo);
        assertEquals(max, photo.getScale(), 0.001f);
        doubleTap(photo);
        assertEquals(1f, photo.getScale(), 0.001f);
        // Each step's factor is the span over the step before's, multiplied onto the scale.
        pinch(photo, 100, 120, 150);
        // The spans 100, 120 and 150 give factors 120 / 100 = 1.2 and 150 / 120 = 1.25, and 1.2 ×
        // 1.25 = 1.5.
        assertEquals(1.5f, photo.getScale(), 0.001f);
        // Below the fitted size the image snaps back when the fingers lift.
        pinch(photo, 200, 50);
        // 50 / 200 = 0.25 would put the scale below 1, so after the lift it is back at the fitted
        // 1.
        assertEquals(1f, photo.getScale(), 0.001f);

        // Captions slides the panel away; the page beside it follows, and a second tap brings it back.
        Menu menu = menu(activity);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.captions));
        // Lets the slide-away animation end before visibility is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, page.findViewById(R.id.textHolder).getVisibility());
        activity.viewPager.setCurrentItem(2, false);
        // Page 2 was not the current page when captions were hidden, yet it shows the panel hidden
        // after the switch.
        assertEquals(View.GONE, page(activity, 2).findViewById(R.id.textHolder).getVisibility());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.captions));
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.textHolder).getVisibility());
    }

    @Test
    public void menuSavesToGalleryAndSetsWallpaperOnceDownloaded() throws Exception {
        RSSPhotoContentActivity activity = start(true);
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.save_to_gallery).isVisible() && menu.findItem(R.id.captions).isVisible());
        // Save once and set wallpaper twice, giving three download requests with ids 0, 1 and 2.
        for (int item : new int[]{R.id.save_to_gallery, R.id.set_as_wallpaper, R.id.set_as_wallpaper}) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
        }
        // The save request downloads the media link of the entry at position 1.
        assertEquals("http://photos.invalid/1.jpg", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        String saved = shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath();
        String wallpaper = shadowOf(shadowOf(downloads).getRequest(2)).getDestination().getPath();
        assertTrue(saved, saved.startsWith(pictures) && saved.endsWith("/1.jpg"));
        assertTrue(wallpaper, wallpaper.startsWith(pictures) && wallpaper.endsWith("/wallpaper.jpg"));

        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        // A successful save shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        complete(1, DownloadManager.STATUS_FAILED);
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The failed wallpaper download left the wallpaper unset.
        assertNull(Wallpapers.wallpaper);
        // Writes a real PNG where request 2 downloads to, so a bitmap can be decoded from it when
        // that download completes.
        FileOutputStream out = new FileOutputStream(wallpaper);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        complete(2, DownloadManager.STATUS_SUCCESSFUL);
        complete(2, DownloadManager.STATUS_SUCCESSFUL);
        // Two toasts in all, the failure and one success: the repeated completion of request 2
        // showed nothing more.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(30, Wallpapers.wallpaper.getWidth());

        // An entry without a media link has nothing to save.
        ContentValues noMedia = new ContentValues();
        noMedia.put("media_link", "");
        app.getContentResolver().update(FeedContract.EntriesTable.CONTENT_URI, noMedia, "title=?", new String[]{"Photo 1"});
        activity = start(true);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.save_to_gallery));
        // The count is still 3, so saving an entry without a media link enqueued nothing.
        assertEquals(3, shadowOf(downloads).getRequestCount());

        menu = menu(start(false));
        // With all three photo flags false, none of the three items is visible.
        assertFalse(menu.findItem(R.id.set_as_wallpaper).isVisible() || menu.findItem(R.id.save_to_gallery).isVisible()
                || menu.findItem(R.id.captions).isVisible());
    }

    private void complete(long id, int status) {
        // The status is set before the broadcast, so it is in place when the completion is
        // handled; the idle then runs the receiver.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }
}
