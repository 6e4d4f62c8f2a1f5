package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image loading compatible feed entry adapter
 * @see FeedEntryAdapter
 *
 */
public final class VolleyFeedEntryAdapter extends FeedEntryAdapter {

	/**
	 * Loader used to load entry images
	 */
	private static ImageLoader imageLoader = null;
	
	/**
	 * Constructor
	 * @see FeedEntryAdapter#FeedEntryAdapter(Context, Cursor, int)
	 */
	public VolleyFeedEntryAdapter(Context context, Cursor cursor,
			int entryLayoutResourceId) {
		super(context, cursor, entryLayoutResourceId);
	}
	
	/**
	 * Sets the loader to use to load entry images
	 * @param loader Loader to use
	 */
	public static void setImageLoader(ImageLoader loader) {
		if (imageLoader == null)
			imageLoader = loader;
	}
	
	@Override
	protected final void loadThumbnail(ImageView imageView, Cursor cursor) {
		
		if (imageView != null && cursor != null) {
			
			// Without media links the url stays empty, so the base cursor-based loading is used.
			String url = "";
			if (useMediaLink) {
				url = cursor.getString(mediaLinkColumn);
			}
			
			if (url != null && !url.equals("") && imageLoader != null) {
				imageView.setImageBitmap(null);
				imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.rss_feed_default, R.drawable.rss_feed_default));
			} else {
				// Also used when no loader has been set, so rows still get thumbnails.
				super.loadThumbnail(imageView, cursor);
			}
		}
	}
}
