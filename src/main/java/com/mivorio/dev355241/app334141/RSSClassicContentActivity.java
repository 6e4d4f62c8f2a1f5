/*
 * Concrete detail screen that pages through a channel's entries, one RSSContentFragment per row.
 * Each fragment is built from the title, link, best available content text and a relative publish
 * date. It uses the base class's pager, cursor and openInApp flag. It chooses the options menu by
 * whether the visible entry's link can be refreshed in the app.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;


public class RSSClassicContentActivity extends RSSContentActivity
{
    /**
     * Needs no extras beyond those the base class reads.
     */
    @Override
    protected final void onExtrasLoaded(Bundle extras)
    {
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.rss_content_pager;
    }

    @Override
    protected final ViewPager createPager()
    {
        // The rss_content_pager layout must hold a WebViewPager with id pager.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final ContentPagerAdapter createPagerAdapter()
    {
        // Uses the base class's cursor, which onCreate queries before asking for the adapter.
        return new ClassicPagerAdapter(this, getSupportFragmentManager(), cursor);
    }

    public final class ClassicPagerAdapter extends ContentPagerAdapter
    {
        public ClassicPagerAdapter(Context ctx, FragmentManager fm, Cursor cursor)
        {
            super(ctx, fm, cursor);
        }

        @Override
        public final Fragment createFragment(Cursor item)
        {
            String title = item.getString(item.getColumnIndexOrThrow("title"));
            String link = item.getString(item.getColumnIndexOrThrow("link"));
            String content = getContentText(item);
            return RSSContentFragment.newInstance(title, link, content, getRelativeDate(item), openInApp);
        }
    }

    @Override
    protected final int getOptionsMenuId()
    {
        String link = "";

        // Runs during menu creation. It moves the shared cursor to the visible page to read that
        // entry's link; with no entries there is no page and no link.
        if ((cursor != null)&&(viewPager != null)&&(cursor.moveToPosition(viewPager.getCurrentItem())))
        {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }

        //Only show the refresh button if the link opens in the app and isn't empty or missing
        return ((openInApp)&&(link != null)&&(!link.equals(""))) ? R.menu.rss_content_options_menu :  R.menu.rss_content_options_menu_no_refresh;
    }
}
