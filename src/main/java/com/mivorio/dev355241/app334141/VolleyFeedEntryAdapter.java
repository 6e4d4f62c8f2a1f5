package com.mivorio.dev355241.app334141;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.android.volley.toolbox.h$1;

/**
 * Volley image loading compatible feed entry adapter
 * @see FeedEntryAdapter
 *
 */
public final class VolleyFeedEntryAdapter extends FeedEntryAdapter {

	/**
	 * Loader used to load entry images
	 */
	private static com.android.volley.toolbox.h imageLoader = null;
	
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
	 * @param theloader Loader to use
	 */
	public static void setImageLoader(com.android.volley.toolbox.h theloader) {
		if (imageLoader == null)
			imageLoader = theloader;
	}
	
	@Override
	protected final void loadThumbnail(ImageView imageView, Cursor cursor) {
		
		if (imageView != null && cursor != null) {
			
			// Without media links the url stays empty, so the base cursor-based loading is used.
			String url = "";
			if (useMediaLink) {
				url = cursor.getString(dlinkColum);
			}
			
			if (url != null && !url.equals("") && imageLoader != null) {
				imageView.setImageBitmap(null);
				imageLoader.a(url, new h$1(imageView));
			} else {
				// Also used when no loader has been set, so rows still get thumbnails.
				super.loadThumbnail(imageView, cursor);
			}
		}
	}
}
