/*
 * Shows a photo feed as a square-tiled GridView and sends taps, long presses and the detail
 * screen's photo options on to the shared RSS base activity. The column count and tile size can
 * only be computed once the grid has a width, so a one-shot global-layout listener does it and
 * sets mbLayedOut. The adapter may arrive before or after that layout. setAdapter always keeps it
 * in mAdapter, and whichever of setAdapter or the layout listener runs second attaches it to the
 * grid. createAdapter builds Volley-backed adapters that all reuse one lazily created ImageLoader.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr4084 extends RSSActivityBase
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private GridView mGridView = null;
	/**
	 * Becomes true only inside the layout listener, and gates whether setAdapter may attach the
	 * adapter straight away.
	 */
	private boolean mbLayedOut = false;
    private boolean mbShowContent = true;
	/**
	 * Starting column count, and the divisor used to derive the first tile width before the real
	 * column count is worked out.
	 */
	private final int mNumColumns = 4;
	private boolean mbYouTubeFeed = false;
    private final boolean mbDownloadAllowed =true;
    private final boolean mbTextAllowed =true;
    private final boolean mbWallpaperAllowed = true;
    private  FeedEntryAdapter mAdapter = null;
    /**
     * Private and never reassigned, so getItemLayoutId always returns the plain photo entry layout
     * here.
     */
    private  boolean mbTextLayout = false;

    @Override
    protected final ItemAction getItemAction()
    {
        return ItemAction.SHOW_RSS_CONTENT;
    }

	@Override
	protected final boolean isYouTubeFeed() {
		return mbYouTubeFeed;
	}

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr4084_rss_feed_url);
    }

    @Override
    protected final int getItemLayoutId() {
        return mbTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
    }



     /**
      * The adapter is always stored, but attached only after layout, because the image size must
      * be set from the measured tile width first; before layout the listener attaches it instead,
      * and after it the size measured then is set here.
      */
     @Override
    protected final void setAdapter(FeedEntryAdapter adapter) {

		 mAdapter = adapter;
		 if (mGridView != null) {
			 if (mbLayedOut) {
				 mAdapter.setThumbnailSize(mColumnWidth, mColumnWidth);
				 mGridView.setAdapter(mAdapter);
			 }
		 }
    }

    @Override
    protected final String getScreenName() {
        return "RSS Photo Feed";
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    /**
     * Derived once in onGlobalLayout: mColumns is the final column count and mColumnWidth the
     * square tile edge in pixels.
     */
    private int mSpacing = 0;
    private int mRowCount = 0;
    private int mColumns = 0;
    private int mColumnWidth = 0;

	@Override
	public void onCreate(Bundle bundle) {
        // The grid and its layout listener are set up before super.onCreate runs, so a setAdapter
        // call made during base setup already sees mGridView.
        setContentView(R.layout.photo_feed_grid);
		mbLayedOut = false;
		mGridView = (GridView) findViewById(R.id.gridview);
        if (mGridView != null) {
            mGridView.setOnItemClickListener(this);
            mGridView.setOnItemLongClickListener(this);
			mGridView.setNumColumns(mNumColumns);
			ViewTreeObserver vto = mGridView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					final GridView grid = (GridView) findViewById(R.id.gridview);
					if (grid != null) {
                        Resources r = getResources();
                        int padding = 4;
                        // Converts 4dp to pixels with rounding, e.g. density 2.0 gives
                        // 4*2+0.5=8.5, cast to 8px, so paddingTotal is 16.
                        padding = (int)(padding * r.getDisplayMetrics().density + 0.5f);
                        int paddingTotal = padding * 2;
						int w = grid.getWidth() - (paddingTotal);
                        // In landscape the tile edge is also capped by a quarter of the display
                        // height, so tiles stay no taller than a quarter of the screen. For a grid
                        // 1280 wide on a 720-high display with 16px padding, w=1264, h=704 and the
                        // edge is min(316,176)=176.
                        if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            int h = d.getHeight() - (paddingTotal);
                            mColumnWidth = Math.min(w / mNumColumns, h / mNumColumns);
                        } else {
                            // In portrait both arguments are the same, so the edge is simply a
                            // quarter of the padded width.
                            mColumnWidth = Math.min(w / mNumColumns, w / mNumColumns);
                        }

						mColumns = w / mColumnWidth;

						// Rounds the column count to the nearest whole number instead of always
						// down. In the landscape example 1264/176=7.18, so 7+0.5 is not below it
						// and mColumns stays 7.
						if (mColumns + 0.5 <  w / (double)mColumnWidth) {
							++mColumns;
						}
						// The final edge is spread across the full grid width, padding included,
						// e.g. 1280/7=182.
						mColumnWidth = grid.getWidth() / mColumns;

						if (mAdapter != null) {
							mAdapter.setThumbnailSize(mColumnWidth, mColumnWidth);
						}
						// Removed so the sizing runs only once; later layout passes keep the first
						// column count and tile size.
						grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						grid.setNumColumns(mColumns);
						mbLayedOut = true;
						if (mAdapter != null) {
							grid.setAdapter(mAdapter);
						}
					}
				}
			});
		}
		super.onCreate(bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the base class's shared cursor to the pressed row, so the cursor position changes
        // as a side effect. getColumnIndexOrThrow throws if the feed has no "link" column.
        if (position >= 0) {
            feedCursor.moveToPosition(position);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String link = feedCursor.getString(feedCursor.getColumnIndexOrThrow("link"));

            // A non-empty link gets ": " appended before it is shared as plain text; an empty or
            // missing link is sent unchanged.
            if (link != null && !link.equals("")) {
                link += ": ";
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            startActivity(chooserIntent);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create and add the actions
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
     // Always call the superclass so it can save the view hierarchy state
     super.onSaveInstanceState(savedInstanceState);
     }
     
     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {
     // Always call the superclass so it can restore the view hierarchy
     super.onRestoreInstanceState(savedInstanceState);
     }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private ImageLoader mImageLoader = null;

    @Override
    protected final FeedEntryAdapter createAdapter(Cursor c) {
        // One RequestQueue and ImageLoader are built on first use and reused for every adapter
        // created afterwards, with images cached through ImageCacheProvider.
        if (mImageLoader == null) {
            // Instantiate the RequestQueue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            mImageLoader =  new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
        }
        VolleyFeedEntryAdapter adapter = new VolleyFeedEntryAdapter(this, c, getItemLayoutId());
        // The loader is handed over through the class-level setter rather than on the new
        // instance.
        VolleyFeedEntryAdapter.setImageLoader(mImageLoader);
        return adapter;
    }

    @Override
    protected final void configureIntent(Intent intent) {
        if (intent != null) {
            // All three flags are fixed true, so the detail activity is always told that
            // wallpaper, download and text options are allowed.
            intent.putExtra("PHOTO_WALLPAPER", mbWallpaperAllowed);
            intent.putExtra("PHOTO_DOWNLOAD", mbDownloadAllowed);
            intent.putExtra("PHOTO_TEXT", mbTextAllowed);
        }
    }
}
