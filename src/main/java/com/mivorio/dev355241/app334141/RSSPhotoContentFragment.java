/*
 * Shows one photo from a feed entry with its title and summary in a sliding caption panel, and
 * offers to save the photo or set it as wallpaper from the options menu. newInstance packs the
 * entry into the argument bundle and puts the shared Volley ImageLoader in a static field.
 * onCreate unpacks the bundle, onCreateView fills in the text, and onActivityCreated requests the
 * bitmap, then switches the page to its photo or error state through showLoading and showError.
 * Caption visibility is a static flag shared by all instances, so toggling it on one page also
 * applies to pages built later. Downloads go through the system DownloadManager and are registered
 * with PhotoWallpaperReceiver.
 */
package com.mivorio.dev355241.app334141;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Implements SetWallpaperTask.Listener so that the wallpaper task started on older platforms
 * reports back through onResult.
 */
public class RSSPhotoContentFragment extends SherlockFragment implements
		View.OnClickListener, SetWallpaperTask.Listener {

	private String title = "";
	private String mediaLink = "";
	private String link = "";
	private String summary = "";
	private String formattedDate = "";
	/**
	 * Static, so every instance uses the loader given to the most recent newInstance call;
	 * onCreateView skips all setup while it is null.
	 */
	private static ImageLoader imageLoader = null;
	private ImageView photoView = null;
	private ImageView photoErrorView = null;
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue for the latest download from this fragment; it is 0
	 * until one is queued.
	 */
	private long downloadId = 0;
	int position = -1;
	/**
	 * True when the title or the summary is non-empty; combined with captionsVisible to decide
	 * whether the panel shows.
	 */
	private boolean hasCaption = false;
	private int width = -1;
	private boolean openLinkInApp = false;
	private boolean refreshing = false;
	private MenuItem refreshItem;
	/**
	 * Default decode bounds in pixels, replaced from the arguments in onCreate and passed to
	 * ImageLoader.get.
	 */
	private int maxWidth = 1024;
	private int maxHeight = 1024;

	public static RSSPhotoContentFragment newInstance(String mediaLink,
			String title, String link, String summary, String formattedDate,
			boolean openLinkInApp, boolean initialCaptionVisibility,
			int maxWidth, int maxHeight, ImageLoader imageLoader) {
		RSSPhotoContentFragment fragment = new RSSPhotoContentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PHOTO_URL, mediaLink);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_LINK, link);
		args.putString(ARG_SUMMARY, summary);
		args.putString(ARG_FORMATTED_DATE, formattedDate);
		args.putBoolean(ARG_OPEN_LINK_IN_APP, openLinkInApp);
		args.putBoolean(ARG_INITIAL_CAPTION_VISIBILITY,
				initialCaptionVisibility);
		args.putInt(PARAM_MAX_WIDTH, maxWidth);
		args.putInt(PARAM_MAX_HEIGHT, maxHeight);

		fragment.setArguments(args);
		// Assigned on the class rather than stored in the bundle, so it is not restored from
		// arguments; any later newInstance call replaces it for every page.
		RSSPhotoContentFragment.imageLoader = imageLoader;
		return fragment;
	}

	/**
	 * Shared by all instances and written by setCaptionVisibility; it holds the requested setting,
	 * not whether a given panel is shown.
	 */
	public static boolean captionsVisible = true;
	private static final String ARG_TITLE = "title";
	private static final String ARG_PHOTO_URL = "media_link";
	private static final String ARG_LINK = "link";
	private static final String ARG_SUMMARY = "summary";
	private static final String ARG_FORMATTED_DATE = "FORMATTED_DATE";
	private static final String ARG_OPEN_LINK_IN_APP = "OPEN_LINK_IN_APP";
	private static final String ARG_INITIAL_CAPTION_VISIBILITY = "INITIAL_CAPTION_VISIBILITY";
	private static final String PARAM_MAX_WIDTH = "PARAM_MAX_WIDTH";
	private static final String PARAM_MAX_HEIGHT = "PARAM_MAX_HEIGHT";

	public RSSPhotoContentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.photo_feed_content,
				container, false);
		// With no loader, the view is returned without references to its children, so photoView
		// stays null and onActivityCreated shows the error state.
		if (rootView == null || imageLoader == null) {
			return rootView;
		}
		photoView = (ImageView) rootView.findViewById(R.id.photo);
		photoErrorView = (ImageView) rootView.findViewById(R.id.photo_error);
		showLoading(this, true);
		TextView textView = (TextView) rootView.findViewById(R.id.title);
		if (textView != null) {
			textView.setText(title);
		}
		textView = (TextView) rootView.findViewById(R.id.caption);
		if (textView != null) {
			textView.setText(summary);
		}
		SlidingPanel sp = (SlidingPanel) rootView
				.findViewById(R.id.textHolder);
		if (sp != null) {
			// The panel shows only when captions are on and the entry has text; for example,
			// captionsVisible true with both title and summary empty hides it. No animation,
			// because the view is new.
			boolean visible = captionsVisible;
			if (visible) {
				visible = visible && hasCaption;
			}
			sp.setVisible(visible, false);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Re-applies the shared flag now that getView() can return the inflated view.
		setCaptionVisibility(captionsVisible, false);
		// A missing link is turned into "" by onCreate, so it lands in the error branch.
		if (photoView != null && mediaLink != null && !mediaLink.equals("")) {
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
			showLoading(this, true);
			final ImageView targetView = photoView;
			// Volley may call onResponse at once with isImmediate true, holding a cached bitmap or
			// null, and call it again when the network load finishes.
			imageLoader.get(mediaLink, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showError(RSSPhotoContentFragment.this);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
					int defaultImage = 0;

					Bitmap bitmap = container.getBitmap();
					if (bitmap != null) {
						// Bitmaps of 2048 pixels or more on either side are drawn from a scaled-down
						// copy. The original belongs to the loader's cache, which hands it out
						// again, so it is not recycled here.
						if (bitmap.getHeight() >= BitmapUtils.MAX_SIZE
								|| bitmap.getWidth() >= BitmapUtils.MAX_SIZE) {
							bitmap = BitmapUtils.scaleDown(bitmap);
						}
						// ImageViewTouchViewPager is given the bitmap through setImageBitmapReset;
						// any other ImageView gets plain setImageBitmap.
						if (targetView instanceof ImageViewTouchViewPager) {
							ImageViewTouchViewPager image = (ImageViewTouchViewPager) targetView;
							if (image != null) {
								image.setImageBitmapReset(bitmap);
							}else {
								targetView.setImageBitmap(bitmap);
							}
						} else {
							targetView.setImageBitmap(bitmap);
						}
						showLoading(RSSPhotoContentFragment.this, false);
					} else if (defaultImage != 0) {
						targetView.setImageResource(defaultImage);
					} else if(!isImmediate) {
						showError(RSSPhotoContentFragment.this);
					}
				}
			}, maxWidth, maxHeight);
		} else {
			showError(this);
		}
	}

	/**
	 * Static and null-tolerant so the image listener can call it after the view is gone: it
	 * returns when the fragment has no view, else shows the error icon and hides the spinner and
	 * the photo.
	 */
	public static void showError(RSSPhotoContentFragment f) {
		if (f == null) {
			return;
		}
		System.gc();
		View v = f.getView();
		if (v == null) {
			return;
		}
		View err = v.findViewById(R.id.photo_error);
		if (err != null) {
			err.setVisibility(View.VISIBLE);
		}

		View pb = v.findViewById(R.id.loading_progress);
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		View photo = v.findViewById(R.id.photo);
		if (photo != null) {
			photo.setVisibility(View.GONE);
		}
	}

	/**
	 * Always hides the error icon, and toggles the spinner and the photo in opposition: true shows
	 * the spinner and hides the photo, false does the reverse.
	 */
	public static void showLoading(RSSPhotoContentFragment f, boolean isLoading) {
		if (f == null) {
			return;
		}
		View v = f.getView();
		if (v == null) {
			return;
		}
		View err = v.findViewById(R.id.photo_error);
		if (err != null) {
			err.setVisibility(View.GONE);
		}
		View pb = v.findViewById(R.id.loading_progress);
		if (pb != null) {
			pb.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
		View photo = v.findViewById(R.id.photo);
		if (photo != null) {
			photo.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The flag is stored before the view check, so pages created later pick it up even when this
	 * one has no view yet.
	 */
	public final void setCaptionVisibility(boolean visible, boolean animate) {
		captionsVisible = visible;
		View view = getView();
		if (view == null) {
			return;
		}
		SlidingPanel sp = (SlidingPanel) view.findViewById(R.id.textHolder);
		if (sp != null) {
			if (visible == true) {
				// With visible true and hasCaption false, the shared flag stays true but this
				// panel hides.
				visible = visible && hasCaption;
			}
			sp.setVisible(visible, animate);
		}
	}

	@Override
	public void onDestroyView() {
		if (photoView != null) {
			// The layout's R.id.photo must be an ImageViewTouchViewPager here, or this cast throws
			// ClassCastException.
			ImageViewTouchViewPager image = (ImageViewTouchViewPager) photoView;
			if (image != null) {
				image.clear();
			}
			// Clearing the drawables drops the view's hold on the bitmap once the view is torn
			// down.
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
			photoView = null;
		}
		System.gc();
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the fields keep their "" defaults, hasCaption stays false and no
		// options menu is requested.
		if (args != null) {
			mediaLink = args.getString(ARG_PHOTO_URL);
			if (mediaLink == null) {
				mediaLink = "";
			}
			title = args.getString(ARG_TITLE);
			if (title == null) {
				title = "";
			}
			link = args.getString(ARG_LINK);
			if (link == null) {
				link = "";
			}
			openLinkInApp = args.getBoolean(ARG_OPEN_LINK_IN_APP, false);

			summary = args.getString(ARG_SUMMARY);
			if (summary == null) {
				summary = "";
			}
			formattedDate = args.getString(ARG_FORMATTED_DATE);
			if (formattedDate == null) {
				formattedDate = "";
			}
			// False only when both strings are empty; for example, title "" with summary "Beach"
			// gives true.
			hasCaption = title.equals("") && summary.equals("") ? false : true;

			maxWidth = args.getInt(PARAM_MAX_WIDTH, 1024);
			maxHeight = args.getInt(PARAM_MAX_HEIGHT, 1024);
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		refreshItem = menu.findItem(R.id.refresh);
		// While refreshing, the refresh item shows an indeterminate progress view instead of its
		// icon.
		if (refreshing && refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The captions, wallpaper and save items all return true even when nothing is done because
		// the link is empty; other items go to the superclass.
		switch (item.getItemId()) {
		case R.id.captions:
			break;
		case R.id.set_as_wallpaper:
			if (mediaLink != null && !mediaLink.equals("")) {
				Analytics.trackAll("Photo Feed", "Set As Wallpaper");
				// Below Gingerbread the bitmap is fetched through the loader and handed to
				// SetWallpaperTask, whose result arrives in onResult; on newer platforms the file
				// is downloaded and flagged as a wallpaper instead. A load error is ignored on
				// this path.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					imageLoader.get(mediaLink,
							new ImageLoader.ImageListener() {

								@Override
								public void onErrorResponse(VolleyError error) {

								}

								@Override
								public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
									if (container != null
											&& container.getBitmap() != null) {
										if (RSSPhotoContentFragment.this != null) {
											new SetWallpaperTask(
													RSSPhotoContentFragment.this
															.getActivity(),
													RSSPhotoContentFragment.this)
													.execute(container.getBitmap());
										}
									}
								}
							});
				} else {
					downloadImage(true);
				}
			}
			break;
		case R.id.save_to_gallery:
			if (mediaLink != null && !mediaLink.equals("")) {
				Analytics.trackAll("Photo Feed", "Save to gallery");
				downloadImage(false);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Picks a file name, makes sure the pictures subfolder exists, clears an older wallpaper file,
	 * then queues the download and registers it with PhotoWallpaperReceiver.
	 */
	private void downloadImage(boolean setAsWallpaper) {
		Uri downloadUri = Uri.parse(mediaLink);
		if (downloadUri != null) {
			String filename = downloadUri.getLastPathSegment();
			if (setAsWallpaper) {
				if (filename != null && !"".equals(filename)) {
					int dot = filename.lastIndexOf(".");
					// Keeps only the extension; for example, ".../beach.png" becomes
					// "wallpaper.png" and ".../beach" becomes "wallpaper.jpg". Wallpapers share
					// one fixed name, so each download replaces the last.
					String ext = dot >= 0 ? filename.substring(dot) : ".jpg";
					filename = "wallpaper" + ext;
				} else {
					filename = "wallpaper.jpg";
				}
			} else {
				// When saving, the URL's last path segment is the file name, so ".../a/pic.jpg" is
				// saved as "pic.jpg"; "image.jpg" is used when the path has no segment.
				if (filename == null || "".equals(filename)) {
					filename = "image.jpg";
				}
			}

			File storageDir;
			// From Froyo on, the platform's public Pictures directory is used; before that, the
			// same path is built by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				storageDir = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator
								+ "Handy Guide - Da Nang");
			} else {
				storageDir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures" + File.separator
						+ "Handy Guide - Da Nang");
			}
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			String destinationUri = "file://" + storageDir.getAbsolutePath();
			if (destinationUri != null) {
				destinationUri += File.separator + filename;
			}
			if (destinationUri != null && setAsWallpaper) {
				Uri tempUri = Uri.parse(destinationUri);
				if (tempUri != null) {
					File file = new File(tempUri.getPath());
					if (file.exists()) {
						// The old file is removed before queuing under the same name, and the scan
						// broadcast asks the media scanner to recheck that path.
						file.delete();
						getActivity()
								.sendBroadcast(
										new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												tempUri));
					}
				}
			}
			downloadManager = (DownloadManager) getActivity().getSystemService(
					Context.DOWNLOAD_SERVICE);
			if (downloadManager != null) {
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				if (setAsWallpaper) {
					request.setTitle(getString(
							R.string.set_picture_as_download_manager_title,
							"Handy Guide - Da Nang"));
				} else {
					request.setTitle(getString(
							R.string.default_download_manager_title, filename));
				}
				if (destinationUri != null) {
					Uri f = Uri.parse(destinationUri);
					request.setDestinationUri(f);
				} else {
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_PICTURES, filename);
				}

				// The id is kept in the field and passed to PhotoWallpaperReceiver together with
				// the wallpaper flag, so that receiver knows what to do when this download
				// finishes.
				downloadId = downloadManager.enqueue(request);
				PhotoWallpaperReceiver.addDownload(getActivity(), downloadId,
						setAsWallpaper);
			}
		}
	}

	/**
	 * On ACTION_DOWNLOAD_COMPLETE it queries DownloadManager by this fragment's downloadId; if the
	 * status is successful, it opens a chooser with ACTION_ATTACH_DATA on the local file URI so
	 * the user can pick an app to use the image with.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			String action = intent.getAction();
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(RSSPhotoContentFragment.this.downloadId);
				Cursor cursor = dm.query(query);
				if (cursor != null && cursor.moveToFirst()) {
					if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
						String uriString = cursor
								.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Uri uri = Uri.parse(uriString);
						Intent share = new Intent(Intent.ACTION_ATTACH_DATA);
						share.setDataAndType(uri, "image/*");
						share.putExtra("mimeType", "image/*");
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent chooser = Intent.createChooser(share,
								"Neither do I");
						context.startActivity(chooser);
					}
				}
			}
		}
	};

	/**
	 * Reports the SetWallpaperTask outcome as a long toast.
	 */
	@Override
	public final void onResult(boolean result) {
		if (result) {
			Toast.makeText(getActivity(), R.string.wallpaper_set_successfully,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), R.string.failed_to_set_wallpaper,
					Toast.LENGTH_LONG).show();
		}
	}
}
