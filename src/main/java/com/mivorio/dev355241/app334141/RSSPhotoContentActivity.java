/*
 * Detail screen of a photo feed that pages through a channel's entries, one RSSPhotoContentFragment
 * per row. Each fragment gets the entry's media link, title, link, summary and relative publish
 * date, and loads the image, at most screen-sized, through one Volley ImageLoader shared by all
 * pages. The PHOTO_WALLPAPER and PHOTO_DOWNLOAD extras decide whether the set-as-wallpaper and
 * save-to-gallery items are shown, and PHOTO_TEXT whether the captions item is; it is also handed to
 * each page as its caption flag.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;


public class RSSPhotoContentActivity extends RSSContentActivity
{
    /**
     * All false when the intent carries no extras.
     */
    private boolean wallpaperAllowed = false;
    private boolean downloadAllowed = false;
    private boolean textAllowed = false;

    private ImageLoader imageLoader = null;

    @Override
    protected final void onExtrasLoaded(Bundle extras)
    {
        wallpaperAllowed = extras.getBoolean("PHOTO_WALLPAPER", false);
        downloadAllowed = extras.getBoolean("PHOTO_DOWNLOAD", false);
        textAllowed = extras.getBoolean("PHOTO_TEXT", false);
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.rss_content_pager;
    }

    @Override
    protected final ViewPager createPager()
    {
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final ContentPagerAdapter createPagerAdapter()
    {
        imageLoader = new ImageLoader(Volley.newRequestQueue(this), ImageCacheProvider.getImageCache());
        return new PhotoPagerAdapter(this, getSupportFragmentManager(), cursor);
    }

    public final class PhotoPagerAdapter extends ContentPagerAdapter
    {
        public PhotoPagerAdapter(Context ctx, FragmentManager fm, Cursor cursor)
        {
            super(ctx, fm, cursor);
        }

        @Override
        public final Fragment createFragment(Cursor item)
        {
            String mediaLink = item.getString(item.getColumnIndexOrThrow("media_link"));
            String title = item.getString(item.getColumnIndexOrThrow("title"));
            String link = item.getString(item.getColumnIndexOrThrow("link"));
            String summary = item.getString(item.getColumnIndexOrThrow("summary"));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            return RSSPhotoContentFragment.newInstance(mediaLink, title, link, summary, getRelativeDate(item),
                    openInApp, textAllowed, metrics.widthPixels, metrics.heightPixels, imageLoader);
        }
    }

    @Override
    protected final int getOptionsMenuId()
    {
        return R.menu.photo_content_options_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.set_as_wallpaper).setVisible(wallpaperAllowed);
        menu.findItem(R.id.save_to_gallery).setVisible(downloadAllowed);
        menu.findItem(R.id.captions).setVisible(textAllowed);
        return result;
    }

    /**
     * Captions flips the caption panel: the page in view slides it, and the pages kept beside it
     * follow without animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.captions) return super.onOptionsItemSelected(item);
        boolean visible = !RSSPhotoContentFragment.captionsVisible;
        int current = viewPager.getCurrentItem();
        int limit = viewPager.getOffscreenPageLimit();
        for (int i = Math.max(0, current - limit); i <= Math.min(pagerAdapter.getCount() - 1, current + limit); i++)
        {
            ((RSSPhotoContentFragment) pagerAdapter.instantiateItem(viewPager, i)).setCaptionVisibility(visible, i == current);
        }
        return true;
    }
}
