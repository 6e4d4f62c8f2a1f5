/*
 * Shows one RSS channel's entries from the content provider as a list, and keeps them current by
 * asking RssService to download the feed. onCreate resolves the feed URL, forcing v=2 on YouTube
 * feeds, and registers the start receiver. It then calls requestFeed so the channel row and
 * channelId exist, and only after that queries entries for that channelId and hands the cursor to
 * the subclass's adapter. While a download runs, requestFeed keeps an RSSResponseReceiver
 * registered; that receiver hides the progress indicator, requeries the cursor and stamps
 * last_update. onPause removes both receivers and stops the service, and onResume brings them
 * back.
 */
package com.mivorio.dev355241.app334141;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the feed URL, item layout, adapter, click behavior and detail screen through
 * the abstract hooks. This class owns the entries cursor, the broadcast receivers and the refresh
 * progress indicator.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    /**
     * Chooses how openItem handles a tapped entry of a non-YouTube feed; YouTube feeds never
     * consult it.
     */
    public enum ItemAction {
        SHOW_RSS_CONTENT,
        OPEN_LINK_IN_APP,
        OPEN_LINK_IN_BROWSER
    }
    /**
     * Non-null exactly while a requested download is awaited. requestFeed does nothing while it is
     * set, so only one update is requested at a time per activity.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    /**
     * -1 means no index has been found yet; onCreate asks ActivityNavigator only in that case, so a
     * value set beforehand is kept.
     */
    int activityIndex = -1;
    /**
     * Rows of the current channel. openItem and the response receiver both read it, so it must be
     * queried before either can run.
     */
    Cursor feedCursor=null;
    /**
     * Stays -1 until requestFeed finds the channel row. The entries query and the last_update
     * writes use it to pick the channel.
     */
    private long channelId=-1;
    /**
     * This activity's own feed. Both receivers compare a broadcast's URL extra with it to ignore
     * other feeds.
     */
    private String feedUrl;
    private MenuItem refreshItem;
    /**
     * Set when showProgress runs before the menu exists, so onCreateOptionsMenu can show the
     * spinner once the refresh item is available.
     */
    private boolean progressPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.startSession(this);
        
        // Get the URL to fetch.
        feedUrl = getFeedUrl();

        // Force YouTube feeds to request version 2
        if (isYouTubeFeed())
        {
            if ((feedUrl != null)&&(!feedUrl.equals("")))
            {
                Uri feed = Uri.parse(feedUrl);
                if (feed != null)
                {
                    String v = feed.getQueryParameter("v");
                    if (v != null)
                    {
                        if (!v.equals("2"))
                        {
                            // For example "...?v=1&max=10" becomes "...?v=2&max=10". The second
                            // pattern covers v appearing after another parameter, and the
                            // character class stops at the next ampersand so the parameters that
                            // follow survive.
                            feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
                            feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
                        }
                    }
                    else
                    {
                        // There is no v parameter at all, so one is appended; "...?alt=rss"
                        // becomes "...?alt=rss&v=2".
                        Uri.Builder b = feed.buildUpon();
                        if (b != null)
                        {
                            b.appendQueryParameter("v", "2");
                            feed= b.build();
                            if (feed != null)
                            {
                                String updated = feed.toString();
                                if ((updated != null)&&(!updated.equals("")))
                                {
                                    feedUrl = updated;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Configure the action bar
        if (activityIndex==-1) activityIndex = ActivityNavigator.indexOfCurrentActivity(this);
        ActionBar bar = this.getSupportActionBar();
        if (bar != null)
        {
            ActivityNavigator.setupHomeUp(bar, false);
            ActivityNavigator.setupTitleSpinner(bar, activityIndex);
        }

        // Listens for start broadcasts from here until onPause, so a download of this URL turns on
        // the progress indicator.
        registerStartReceiver();

        // Start a feed update if one is due
        requestFeed(false);

        // Populate Feed List
        if ((feedUrl != null)&&(!feedUrl.equals("")))
        {
            // This runs after requestFeed because that call sets channelId. Without a channel row
            // the filter below stays "channel_id = -1".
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

            // For example channel 7 gives the filter "channel_id = 7".
            String where = "channel_id = " + Long.toString(channelId);

            // Drops a cursor from an earlier pass so the activity does not keep managing two
            // cursors.
            if (feedCursor != null)
            {
                stopManagingCursor(feedCursor);
                feedCursor.deactivate();
                feedCursor = null;
            }

            feedCursor = cr.query(FeedContract.EntriesTable.CONTENT_URI, projection, where, null, null);
            startManagingCursor(feedCursor);

            // A subclass returns null from createAdapter to get the default FeedEntryAdapter built
            // with its item layout.
            FeedEntryAdapter adapter = createAdapter(feedCursor);
            if (adapter == null) adapter = new FeedEntryAdapter(this, feedCursor,getItemLayoutId());
            setAdapter(adapter);
        }

        // The layout must hold a LinearLayout with id contentLayout for the ad banner.
        LinearLayout content = (LinearLayout)findViewById(R.id.contentLayout);
        AdBannerHelper.setupBanner(this, content, AdController.AdCallback.NONE, false);

        AppInitializer.initialize(this);
    }

    protected abstract String getFeedUrl();
    protected abstract boolean isYouTubeFeed();
    protected abstract int getItemLayoutId();
    protected abstract void setAdapter(FeedEntryAdapter adapter);
    protected abstract FeedEntryAdapter createAdapter(Cursor cursor);
    protected abstract ItemAction getItemAction();
    protected abstract void configureIntent(Intent intent);
    protected abstract Class<?> getDetailActivityClass();
    protected abstract String getScreenName();

    /**
     * Does nothing when no receiver is registered, so both onPause and the receiver itself can
     * call it. Clearing the field lets the next requestFeed start a new update.
     */
    protected final void unregisterResponseReceiver()
    {
        if (responseReceiver != null)
        {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * The null check stops onCreate followed by onResume from registering a second receiver;
     * onPause clears the field so the next onResume registers again.
     */
    private void registerStartReceiver()
    {
        if (startReceiver == null)
        {
            IntentFilter responseFilter = new IntentFilter("com.mivorio.dev355241.app334141.intent.action.FEED_STARTING");
            responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, responseFilter);
        }
    }

    /**
     * forceUpdate is true from the refresh button and skips the age check. With false, an update
     * runs only when last_update is empty, unparsable, or more than five minutes old.
     */
    private void requestFeed(boolean forceUpdate)
    {
        //Do we need to update?
        if ((responseReceiver == null)&&(feedUrl != null)&&(!feedUrl.equals("")))
        {
            // Make sure the channel exists
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // Inserts a channel row for the URL on every call, then reads back the row at the
            // returned URI. channelId is taken from that URI's trailing id.
            Uri insertUri = cr.insert(FeedContract.ChannelsTable.CONTENT_URI, values);

            //is an update needed?
            boolean shouldUpdate = false;
            // Kept as a string and parsed below with the same DateUtils.parseDate that reads
            // last_update.
            String now = DateUtils.currentTimestamp();

            Cursor updateCursor = cr.query(insertUri, null, null, null, null);
            // If the query finds no row, channelId keeps its old value and shouldUpdate stays
            // false, so no download is requested.
            if ((updateCursor != null)&&(updateCursor.moveToFirst()))
            {
                channelId =  ContentUris.parseId(insertUri);

                if (forceUpdate)
                {
                    shouldUpdate = true;
                }
                else
                {
                    // Update only if more than 5 minutes have elapsed since the last update
                    int lastColumn = updateCursor.getColumnIndexOrThrow("last_update");
                    String last = updateCursor.getString(lastColumn);
                    if ((last == null)||(last.equals("")))
                    {
                        shouldUpdate = true;
                    }
                    else
                    {
                        Date lastDate = DateUtils.parseDate(last);
                        if (lastDate == null)
                        {
                            shouldUpdate = true;
                        }
                        else
                        {
                            Calendar lastCal = Calendar.getInstance();
                            lastCal.setTime(lastDate);
                            // Example: last_update 10:00 gives minDate 10:05. At 10:07 compareTo
                            // is negative and an update runs; at exactly 10:05, or at 10:03, it is
                            // zero or positive and none does.
                            lastCal.add(Calendar.MINUTE, 5);
                            Date minDate = lastCal.getTime();
                            Date currentDate = DateUtils.parseDate(now);
                            // Starts at -1 so that the update still happens if either date fails
                            // to parse.
                            int comp = -1;
                            if ((minDate != null)&&(currentDate != null)) comp = minDate.compareTo(currentDate);
                            if (comp < 0) shouldUpdate = true;
                        }
                    }
                }
            }
            if (updateCursor != null) updateCursor.close();

            if (shouldUpdate)
            {
                // Set up a receiver to be notified when the update is complete so we can hide the progress indicator
                IntentFilter responseFilter = new IntentFilter("com.mivorio.dev355241.app334141.intent.action.FEED_PROCESSED");
                responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
                // Registered before startService so it is in place when the service reports back.
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, responseFilter);

                //change the last update to empty to indicate this is an update due to refresh
                ContentValues updateValues = new ContentValues();
                // An empty last_update also makes the next non-forced requestFeed update. A
                // download stopped by onPause before completion is therefore requested again on
                // resume.
                updateValues.put("last_update","");
                cr.update(FeedContract.ChannelsTable.CONTENT_URI, updateValues, "_id=?", new String[]{channelId + ""} );

                // request an update
                Intent msgIntent = new Intent(this, RssService.class);
                // The service gets the URL, the channel id found above, media support and the
                // YouTube flag as extras.
                msgIntent.putExtra("URL", feedUrl);
                msgIntent.putExtra("CHANNEL_ID", channelId);
                msgIntent.putExtra("MEDIA_SUPPORT", true);
                msgIntent.putExtra("YOU_TUBE_FEED", isYouTubeFeed());
                startService(msgIntent);
            }
            else
            {
                unregisterResponseReceiver();
            }
        }
    }

    /**
     * Registered only by requestFeed, for the FEED_PROCESSED action. The URL comparison ignores
     * broadcasts about other feeds.
     */
    public class RSSResponseReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context c, Intent i)
        {
            String url = i.getStringExtra("URL");
            // STARTING true only turns on the spinner. False is treated as completion: the spinner
            // hides, the list reloads and the timestamp is stored.
            boolean isStarting = i.getBooleanExtra("STARTING",false);

            if (i.getAction().equals("com.mivorio.dev355241.app334141.intent.action.FEED_STARTING"))
            {
                showProgress();
            }
            else
            {
                if ((url != null)&&(url.equals(feedUrl)))
                {
                    if (isStarting)
                    {
                        showProgress();
                    }
                    else
                    {
                        hideProgress();

                        //Make sure the feed cursor has new data
                        feedCursor.requery();
                        // Clearing responseReceiver here is what allows the next requestFeed to
                        // run again.
                        unregisterResponseReceiver();

                        //Set and store the last update
                        String now = DateUtils.currentTimestamp();
                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        // Stamping the current time replaces the empty value written when the
                        // update was requested, and starts the five-minute window that requestFeed
                        // checks.
                        values.put("last_update",now);
                        cr.update(FeedContract.ChannelsTable.CONTENT_URI, values, "_id=?", new String[]{channelId + ""} );
                    }
                }
            }
        }
    }

    /**
     * Stays registered from onCreate or onResume until onPause. Progress therefore shows for any
     * download of a matching URL, not just ones this activity requested.
     */
    public class RSSStartReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context c, Intent i)
        {
            String url = i.getStringExtra("URL");
            if ((url != null)&&(url.equals(feedUrl)))
            {
                showProgress();
            }
        }
    }

    /**
     * position indexes feedCursor rows; a negative position does nothing.
     */
    public final void openItem(int position)
    {
        Intent intent = null;
        if (position >= 0)
        {
            feedCursor.moveToPosition(position);
            String link = feedCursor.getString(feedCursor.getColumnIndexOrThrow("link"));

            if (isYouTubeFeed())
            {
                String media = feedCursor.getString(feedCursor.getColumnIndexOrThrow("media_link"));
                // media falls back to link. It is used only when the link has no v parameter.
                if ((media==null)||(media.equals(""))) media = link;
                Uri uri = Uri.parse(link);
                // The video id is the link's v query parameter.
                String id = uri.getQueryParameter("v");
                if (id != null)
                {
                    // Prefer to open YouTube videos in YouTube if we can
                    uri = Uri.parse("vnd.youtube:" + id);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("VIDEO_ID", id);

                    // Checks for an installed handler before launching, so the fallback to the web
                    // link can be chosen up front.
                    List<ResolveInfo> matches = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (matches.size() == 0)
                    {
                        // No app installed to handle video; Fall back to YouTube web
                        uri = Uri.parse(link);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                }
                else
                {
                    // No video ID; open the media link instead
                    uri = Uri.parse(media);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            else
            {
                // The two detail cases send the same extras apart from OPEN_LINK_IN_APP.
                // RSSContentActivity reads POSITION and CHANNELID to rerun the channel query and
                // open the tapped page.
                switch (getItemAction())
                {
                    case  SHOW_RSS_CONTENT : {
                        intent = new Intent(this, getDetailActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OPEN_LINK_IN_APP",false)
                                .putExtra("POSITION", position).putExtra("CHANNELID", channelId)
                                .putExtra("FEED_LIST_ACTIVITY_TITLE",ActivityNavigator.getActivityTitle(this, activityIndex))
                                .putExtra("SUPPRESS_ADMOB",false)
                                .putExtra("SUPPRESS_ADS",false);
                        break;
                    }
                    case OPEN_LINK_IN_APP:  {
                        intent = new Intent(this, getDetailActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OPEN_LINK_IN_APP",true)
                                .putExtra("POSITION", position).putExtra("CHANNELID", channelId)
                                .putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityNavigator.getActivityTitle(this, activityIndex))
                                .putExtra("SUPPRESS_ADMOB",false)
                                .putExtra("SUPPRESS_ADS",false);
                        break;
                    }
                    case OPEN_LINK_IN_BROWSER:  {
                        try
                        {
                            // The browser case launches directly and leaves intent null, so
                            // configureIntent and the launch below are skipped.
                            BrowserLauncher.openUrl(this, link);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }

            if (intent != null)
            {
                // Let derived classes configure the intent
                configureIntent(intent);

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // For YouTube feeds a failed launch is retried with the plain link, and a
                    // failure there is swallowed. Non-YouTube launch failures are ignored.
                    if (isYouTubeFeed())
                    {
                        Intent youtubeFallback = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        try
                        {
                            startActivity(youtubeFallback);
                        } catch (Exception e2) {}
                    }
                }
            }
        }
    }

    /**
     * Dialog id 0 is built by DialogFactory and refreshed by it in onPrepareDialog; other ids go
     * to the superclass.
     */
    @Override protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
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

        switch (id)
        {
            case 0:
                DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu
        MenuInflater inflater = getSupportMenuInflater();
        ActivityNavigator.inflateMenus(inflater, menu);

        // Saved so showProgress can swap the refresh item's action view. A spinner requested
        // before the menu existed is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (progressPending) showProgress();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId()) {
            // Forces a download regardless of age, but requestFeed still does nothing while one is
            // already awaited.
            case R.id.refresh: {
                // refresh the feed
                requestFeed(true);
                break;
            }
            default:
                // Let the super class handle it
                if (!ActivityNavigator.handleOptionsItem(this, item))
                {
                    // handled is false only when neither ActivityNavigator nor the superclass took
                    // the item.
                    if (!super.onOptionsItemSelected(item)) handled = false;
                }
        }

        return handled;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdBannerHelper.startAds(this);
        ActivityNavigator.selectNavigationItem(getSupportActionBar(), activityIndex);

        Analytics.trackScreen(this, getScreenName());
    }
    @Override protected void onStop()
    {
        super.onStop();
        AdBannerHelper.stopAds();

        Analytics.stopSession(this);
    }
    @Override protected void onResume()
    {
        super.onResume();
        AdBannerHelper.resumeBanner(this);

        // onPause unregistered both receivers and stopped the service, so resuming registers again
        // and rechecks whether the feed is due.
        registerStartReceiver();
        requestFeed(false);
    }
    @Override public void onBackPressed()
    {
        AdBannerHelper.handleBackPressed(this);
        super.onBackPressed();
    }
    @Override
    protected void onDestroy()
    {
        AdBannerHelper.destroyBanner(this);
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        AdBannerHelper.pauseAds();
        AdBannerHelper.pauseBanner(this);
        super.onPause();

        // Pairs with the registration in onResume. Clearing the field lets registerStartReceiver
        // register again.
        if (startReceiver != null)
        {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();
        // The service is stopped just below and no completion will be awaited, so any spinner is
        // removed now.
        hideProgress();

        // make sure background activity is halted
        Intent msgIntent = new Intent(this, RssService.class);
        stopService(msgIntent);
    }

    protected final void showProgress()
    {
        if (refreshItem != null)
        {
            // The spinner is shown by replacing the refresh item's action view with the progress
            // layout; hideProgress restores the item by passing null.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            // The menu isn't created yet; show the progress once it is
            progressPending = true;
        }
    }

    protected final void hideProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }

        // Cleared even without a menu, so a later onCreateOptionsMenu does not show a spinner for
        // a download that has ended.
        progressPending = false;
    }
}
