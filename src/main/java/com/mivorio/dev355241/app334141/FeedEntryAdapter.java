/*
 * Fills list rows from a cursor of feed entries. newView inflates a row and stores its child views
 * in a ViewHolder tag, and bindView uses the cached column indices to show the HTML-rendered
 * title, a trimmed summary, a relative date and a thumbnail. Thumbnails come from a static
 * soft-reference cache keyed by entry URI, or else from a ThumbnailLoadTask that decodes the entry
 * URI's stream off the main thread. The ImageView tag ties each view to its latest task so stale
 * results are dropped. When cursor content changes, onContentChanged requeries and, if listView is
 * set, scrolls so the same entry stays on top.
 */
package com.mivorio.dev355241.app334141;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class FeedEntryAdapter extends CursorAdapter {

	/**
	 * Child views are looked up once per inflated row; entryId records the entry last bound, which
	 * onContentChanged reads from the top row.
	 */
	protected static final class ViewHolder {
		TextView titleView = null;
		TextView descriptionView = null;
		TextView dateView = null;
		ImageView thumbnailView = null;
		int entryId = 0;
	}

	protected final LayoutInflater inflater;
	protected Context context;
	protected int itemLayout;
	protected int idColumn;
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubDateColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;
	/**
	 * When true, the media link column is tried before the thumb column in loadThumbnail.
	 */
	protected boolean useMediaLink = false;
	protected boolean showThumbnails = false;
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	protected int thumbnailViewId;
	protected int gravity = Gravity.CENTER;
	protected ListView listView;
	protected boolean hasHeaderView;
	protected static ColorDrawable emptyDrawable = new ColorDrawable(0);
	/**
	 * Returns a transparent drawable for every img tag, so Html.fromHtml renders titles without
	 * fetching any image.
	 */
	static Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return emptyDrawable;
		}
	};

	/**
	 * Static, so all adapter instances share it; keys are entry URI strings, and soft references
	 * let the VM reclaim bitmaps under memory pressure.
	 */
	protected static final ConcurrentHashMap<String,SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String,SoftReference<Bitmap>>(15);

	public FeedEntryAdapter(Context context, Cursor cursor, int entryLayoutResourceId) {
		// autoRequery is true, so a change to the cursor's data calls onContentChanged.
		super(context, cursor, true);
		
		this.context = context;
		this.inflater = LayoutInflater.from( context );
		this.itemLayout = entryLayoutResourceId;
		
		//Cache column indices
		idColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable._ID);
		// getColumnIndexOrThrow throws if a column is missing, so the cursor must project all
		// eight columns; caching the indices avoids a lookup per bound row.
		titleColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_TITLE);
		summaryColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_SUMMARY);
		linkColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_LINK);
		contentColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_CONTENT);
		pubDateColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_PUBDATE);
		thumbColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_THUMB);
		mediaLinkColumn = cursor.getColumnIndexOrThrow(FeedContract.EntriesTable.COLUMN_NAME_MEDIA_LINK);
		
		//Interesting fields of the layout
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;
		thumbnailViewId = R.id.thumbnail;
		showThumbnails = true;
		listView = null;
		hasHeaderView = false;
	}

	/**
	 * Applied only in newView, so rows inflated before the call keep their old size; a zero in
	 * either value leaves the layout's own size.
	 */
	public final void setThumbnailSize(int width, int height) {
		thumbWidth = width;
		thumbHeight = height;
	}
	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		//Inflate new view and do flag any UI items which will be needed later
		final View view = inflater.inflate(itemLayout, parent, false);
		if (view != null) {
			ViewHolder viewHolder = new ViewHolder(); 
			viewHolder.titleView = (TextView)(view.findViewById(titleViewId));
			viewHolder.descriptionView = (TextView)view.findViewById(descriptionViewId);
			viewHolder.dateView = (TextView)view.findViewById(dateViewId);
			if (showThumbnails) {
				viewHolder.thumbnailView = (ImageView)view.findViewById(thumbnailViewId);
			} else {
				viewHolder.thumbnailView = null;
			}
			// Sizes are set with FrameLayout parameters, and the selector overlay gets the same
			// size so it covers the thumbnail exactly.
			if (thumbWidth != 0 && thumbHeight != 0 && viewHolder.thumbnailView != null) {
				//Update layout params
				FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER);
				viewHolder.thumbnailView.setLayoutParams(lparams);
				ImageView selectorView = (ImageView)view.findViewById(R.id.thumbnail_selector);
				if (selectorView != null) {
					lparams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER);
					selectorView.setLayoutParams(lparams);
				}
			}
			// bindView reads the holder back from this tag; a view without one is skipped there.
			view.setTag(viewHolder);
		}
		return view;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			ViewHolder vh = (ViewHolder)view.getTag();
			if (vh != null) {
				//Get entry id
				vh.entryId = cursor.getInt(idColumn);
				//Thumbnails
				if (showThumbnails) {
					if (vh.thumbnailView != null) {
						//Display given thumbnail
						loadThumbnail(vh.thumbnailView, cursor);
					}
				}
				if (vh.titleView != null) {
					String title = cursor.getString(titleColumn);
					if (title != null) {
						//Display the title, rendering HTML
						vh.titleView.setText(Html.fromHtml(title, imageGetter, null));
					} else {
						vh.titleView.setText("");
					}
				}
				if (vh.descriptionView != null) {
					String summary = cursor.getString(summaryColumn);
					if (summary != null) {
						// Hidden when empty or identical to the title; the comparison runs before
						// trimming, so "  News" next to the title "News" is still shown as "News".
						if (summary.equals(cursor.getString(titleColumn)) || summary.equals("")) {
							vh.descriptionView.setVisibility(View.GONE);
						} else {
							//Remove leading whitespace
							summary = summary.replaceAll("^\\s+", "");
							vh.descriptionView.setText(summary);
							// A recycled row may have been hidden by an earlier entry, so
							// visibility must be restored here.
							if (vh.descriptionView.getVisibility() != View.VISIBLE)
								vh.descriptionView.setVisibility(View.VISIBLE);
						}
					} else {
						vh.descriptionView.setVisibility(View.GONE);
					}
				}
				if (vh.dateView != null) {
					String pubDate;
					pubDate = cursor.getString(pubDateColumn);
					if (pubDate != null && !pubDate.equals("")) {
						// An unparseable date yields null and a blank label; otherwise the label
						// is relative to the current time.
						Date theDate = DateUtils.parseDate(pubDate);
						Date today = new Date();
						if (theDate != null) {
							vh.dateView.setText(DateUtils.formatRelative(theDate, today));
							vh.dateView.setVisibility(View.VISIBLE);
						} else {
							vh.dateView.setText("");
						}
					} else {
						vh.dateView.setText("");
					}
				}
			}
		}
	}

	protected void loadThumbnail(ImageView imageView, Cursor cursor) {
		if (imageView != null && cursor != null) {
			// Detaching any earlier task means its result can no longer overwrite this recycled
			// view.
			imageView.setTag(null); // remove old task if one is linked to this view
			try {
				// The cache key is the entry URI, e.g. entry id 42 gives ".../entries/42".
				Uri entryUri = ContentUris.withAppendedId(FeedContract.EntriesTable.CONTENT_URI, cursor.getInt(idColumn));
				if (entryUri != null) {
					String url;
					Bitmap bitmap = null;
					url = entryUri.toString();
					SoftReference<Bitmap> softRef = bitmapCache.get(url); // try to get an image from the cache
					if (softRef != null) {
						bitmap = softRef.get();
						// The bitmap was reclaimed, so the stale entry is dropped and a reload
						// follows.
						if (bitmap == null) { 
							bitmapCache.remove(url); // remove the non-existing entry in the cache
						}
					}

					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(null);
					} else {
						//Try media link first before (if extraction is on)
						if (useMediaLink) {
							url = cursor.getString(mediaLinkColumn);
							if (url == null || url.equals(""))
								url = cursor.getString(thumbColumn);
						} else {
							url = cursor.getString(thumbColumn);
						}
						//Finally load the thumbnail
						if (url != null && !url.equals("")) {
							// Show a blank image until the thumbnail is loaded
							imageView.setImageBitmap(null);
							// The column URL only decides whether a load is tried; the task itself
							// opens the entry URI. The tag lets onPostExecute check that this view
							// still wants this task's result.
							ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(imageView);
							imageView.setTag(thumbnailTask);
							// execute the task
							thumbnailTask.execute(entryUri);

						} else {
							//Loaded default thumbnail
							imageView.setImageResource(R.drawable.rss_feed_default);
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}

	final class ThumbnailLoadTask extends AsyncTask<Uri, Void, Bitmap> {

		/**
		 * A weak reference keeps a pending task from holding a discarded row view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private Uri uri;

		public ThumbnailLoadTask(ImageView imageView) {
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		protected Bitmap doInBackground(Uri... params) {

			// Kept so onPostExecute can use the same cache key that loadThumbnail looked up.
			this.uri = params[0];
			
			Bitmap bitmap = null;
			// Both streams are closed whether the decode succeeds or fails.
			try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
					BufferedInputStream buffer = new BufferedInputStream(inputStream, 1024*4)) {
				bitmap = BitmapFactory.decodeStream(buffer);
			} catch (Exception e) {
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {

			// cache the image
			if (bitmap != null) {
				// Cached even if the view has moved on, so the next bind of this entry hits the
				// cache.
				bitmapCache.put(uri.toString(), new SoftReference<Bitmap>(bitmap));
			}

			if (imageViewRef != null) {
				ImageView imageView = imageViewRef.get();
				if (imageView != null) {
					// Applied only if the view's tag is still this task, meaning it was not
					// rebound or detached meanwhile.
					if (this == imageView.getTag()) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							//Thumbnail failed to load, show the default one
							imageView.setImageResource(R.drawable.rss_feed_default);
						}
						imageView.setTag(null);
					}
				}
			}
		}
	}

 	@Override
	protected void onContentChanged() {
 		
 		//Detect the position of first visible entry
		int pos = -1;
		int entryId = -1;
		int top = 0;
		if (listView != null) {
			pos = listView.getFirstVisiblePosition();
			// A header view occupies list position 0, so the cursor position is one less.
			if (hasHeaderView)
				pos--;
			// A negative position means the header itself is on top, so there is no entry to keep
			// in place.
			if (pos >= 0) {
				View topItem = listView.getChildAt(0);
				if (topItem != null) {
					ViewHolder vh = (ViewHolder)topItem.getTag();
					if (vh != null) {
						entryId = vh.entryId;
					}
				}
			}
		}
		
		// Requeries the cursor; the entry order may differ afterwards.
		super.onContentChanged();
		
		
		//Scroll through the list re-arranging the items so that the first item
		//on the screen remains the same item as before the re-arrangement
		if (entryId != -1 && listView != null) {
			Cursor c = getCursor();
			if (c != null && !c.isClosed()) {
				if (c.moveToFirst()) {
					int cpos = 0;
					do {
						if (c.getInt(idColumn) == entryId) {
							if (cpos != pos) {
								// Converts the cursor index back to a list position: with a
								// header, pos 5, first visible position 6 and the entry now at
								// cursor index 8, the result is 8 - 5 + 6 = 9.
								cpos = cpos - pos + listView.getFirstVisiblePosition();
								pos = cpos;
								View topItem = listView.getChildAt(0);
								if (topItem != null) {
									// Reusing the top row's pixel offset keeps the entry at the
									// same screen height instead of snapping to the edge.
									top = topItem.getTop();
								}
								listView.setSelectionFromTop(pos, top);
							}
							// Stops at the first row with the matching id, scrolled or not.
							break;
						}
						cpos++;
					} while (c.moveToNext());
				}
			}
		}
	}
}
