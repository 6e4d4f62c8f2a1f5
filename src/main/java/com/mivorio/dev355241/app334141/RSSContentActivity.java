/*
 * Detail screen that shows one channel's entries in a ViewPager. RSSActivityBase starts it with
 * POSITION, CHANNELID, title, open-in-app and ad flags as extras. onCreate reads those extras,
 * queries that channel's entries, asks the subclass for the pager and its adapter, moves to the
 * starting page, and loads a pager ad unless ads are suppressed. The share menu item and share
 * action always build their text from the row of the visible page.
 */
package com.mivorio.dev355241.app334141;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public abstract class RSSContentActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener
{
    String feedTitle = "";
    boolean openInApp = false;
    int pendingPosition = -1;

    private boolean suppressAdMob;
    private boolean suppressAds;
    /**
     * Stays 0 when the intent has no extras at all; with extras but no CHANNELID it becomes -1.
     */
    private long channelId = 0;
    /**
     * The page to open first; POSITION defaults to 0 when extras exist without it.
     */
    private int startPosition = -1;

    private ShareActionProvider shareProvider = null;

    /**
     * Protected so subclass adapters and menu logic read the same rows. createShareIntent also
     * moves its position.
     */
    protected Cursor cursor=null;

    protected ViewPager viewPager;
    protected ContentPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before createPager because subclasses look up the pager view in this layout.
        setContentView(getLayoutId());

        Analytics.startSession(this);

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) ActivityNavigator.setupHomeUp(bar, true);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            startPosition = extras.getInt("POSITION",0);
            channelId = extras.getLong("CHANNELID", -1);
            // A null title is replaced by an empty string below, before it reaches the action bar.
            feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB",false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS",false);

            //Placeholder for extending types to get their extra data
            onExtrasLoaded(extras);
        }

        if (feedTitle == null) feedTitle = "";
        if (bar != null) ActivityNavigator.setTitle(bar, feedTitle);

        ContentResolver cr = getContentResolver();

        String projection[] = new String[]{"_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb"};

        // Uses the same projection, filter and sort order as the list screen's query, which is
        // what lets POSITION from that screen select the matching page.
        String where = "channel_id = " + Long.toString(channelId);

        if (cursor != null)
        {
            stopManagingCursor(cursor);
            cursor.deactivate();
            cursor = null;
        }

        cursor = cr.query(FeedContract.EntriesTable.CONTENT_URI, projection, where, null, null);
        startManagingCursor(cursor);

        viewPager = createPager();
        // Keeps two pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(2);

        // Created after the cursor query because the subclass adapter is built on that cursor.
        pagerAdapter = this.createPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(startPosition);

        // Called directly so the starting page gets the same handling as one reached by swiping.
        // Until the menu exists, shareProvider is null and the call does nothing.
        this.onPageSelected(startPosition);

        if (!suppressAds)
        {
            // The layout must include a LinearLayout with id pagerAdHolder.
            LinearLayout content = (LinearLayout) findViewById(R.id.pagerAdHolder);
            AdBannerHelper.setupBanner(this, content, AdController.AdCallback.NONE, suppressAdMob);
        }
    }

    protected abstract int getLayoutId();
    protected abstract ViewPager createPager();

    protected abstract int getOptionsMenuId();
    protected abstract void onExtrasLoaded(Bundle extras);
    protected abstract ContentPagerAdapter createPagerAdapter();

    @Override
    public void onDestroy()
    {
        AdBannerHelper.destroyBanner(this);
        super.onDestroy();
    }

    /**
     * Example: content is empty, description is null and summary is "text", giving "text". The
     * result is never null.
     */
    protected static String getContentText(Cursor item)
    {
        // Prefer full, encoded content over description or summary
        String content = item.getString(item.getColumnIndexOrThrow("content"));
        if ((content == null) || content.equals(""))
            content = item.getString(item.getColumnIndexOrThrow("description"));
        if ((content == null) || content.equals(""))
            content = item.getString(item.getColumnIndexOrThrow("summary"));
        if (content == null)
            content = "";
        return content;
    }

    /**
     * The entry's publish date relative to now, or "" when it is missing or unparsable.
     */
    protected static String getRelativeDate(Cursor item)
    {
        String pubDateFormatted = "";
        String pubDate = item.getString(item.getColumnIndexOrThrow("pubdate"));
        if ((pubDate != null) && (!pubDate.equals("")))
        {
            Date pub = DateUtils.parseDate(pubDate);
            Date now = new Date();
            if (pub != null) pubDateFormatted= DateUtils.formatRelative(pub, now);
        }
        return pubDateFormatted;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdBannerHelper.startAds(this);
        Analytics.trackScreen(this, "RSS Content");
    }
    @Override protected void onStop()
    {
        super.onStop();
        AdBannerHelper.stopAds();
        Analytics.stopSession(this);
    }
    @Override protected void onPause()
    {
        AdBannerHelper.pauseAds();
        AdBannerHelper.pauseBanner(this);
        super.onPause();
    }
    @Override protected void onResume()
    {
        super.onResume();
        AdBannerHelper.resumeBanner(this);
    }
    @Override public void onBackPressed()
    {
        AdBannerHelper.handleBackPressed(this);
        super.onBackPressed();
    }
    @Override protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    @Override protected void onPrepareDialog (int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu
        MenuInflater inflater = getSupportMenuInflater();
        // The subclass's menu is inflated first; ActivityNavigator then adds its items to the same
        // menu.
        inflater.inflate(getOptionsMenuId(), menu);

        //Let the action bar helper inflate any additional options
        ActivityNavigator.inflateMenus(inflater, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.share);
        if (item != null)
        {
            // Fetch and store ShareActionProvider
            shareProvider = (ShareActionProvider) item.getActionProvider();
            if (shareProvider != null) shareProvider.setShareHistoryFileName("share_history.xml");
            if (shareProvider != null) shareProvider.setShareIntent(createShareIntent(viewPager.getCurrentItem()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                // Builds a fresh intent for the page visible at the moment of the tap.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            default:
                // Let the super class handle it
                if (!ActivityNavigator.handleOptionsItem(this, item))
                {
                    if (!super.onOptionsItemSelected(item)) handled = false;
                }
        }

        return handled;
    }

    public void onClick(View view) {}

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    // Keep the share intent in step with the selected page
    @Override
    public void onPageSelected(int position)
    {
        if (shareProvider != null)
        {
            shareProvider.setShareIntent(createShareIntent(position));
        }
    }

    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        // Returns null for a negative position or an empty cursor.
        if ((position >= 0)&&(cursor != null)&&(cursor.getCount()>0))
        {
            cursor.moveToPosition(position);
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String text = "";
            if (title != null) text += title;
            // The separator is added only after a non-empty title. "Title" with link L gives
            // "Title: L", while an empty or missing title gives just L.
            if (!text.equals("")) text += ": ";
            if (link != null) text += link;
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        return shareIntent;
    }
}
