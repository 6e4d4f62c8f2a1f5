package com.mivorio.dev355241.app334141;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * Registered in the manifest for DOWNLOAD_COMPLETE. When a download that the photo page marked as
 * wallpaper completes, its image is set as the wallpaper through SetWallpaperTask and a toast says
 * whether that worked. A failed download gives no image, so it is reported as a failure too.
 */
public final class PhotoWallpaperReceiver extends BroadcastReceiver implements SetWallpaperTask.Listener {
	private static final String PREFS_NAME = "photo_wallpaper_downloads";

	/**
	 * SetWallpaperTask holds its listener weakly, so each receiver waiting for a result is kept
	 * here until the result arrives.
	 */
	private static final Set<PhotoWallpaperReceiver> waiting = new HashSet<PhotoWallpaperReceiver>();

	private Context appContext = null;

	/**
	 * The marks are kept in shared preferences, so a download that completes after the app's
	 * process has gone is still recognised. Downloads not meant as wallpaper are not stored.
	 */
	public static void addDownload(Context context, long downloadId, boolean setAsWallpaper) {
		if (setAsWallpaper) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean(Long.toString(downloadId), true).commit();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		String key = Long.toString(downloadId);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(key, false)) {
			return;
		}
		prefs.edit().remove(key).commit();

		Bitmap bitmap = null;
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = dm.query(query);
		if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
			Uri uri = Uri.parse(cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			bitmap = BitmapFactory.decodeFile(uri.getPath());
		}
		cursor.close();

		// The application context outlives this call, which the task needs as it holds it weakly.
		appContext = context.getApplicationContext();
		waiting.add(this);
		new SetWallpaperTask(appContext, this).execute(bitmap);
	}

	@Override
	public void onResult(boolean result) {
		waiting.remove(this);
		Toast.makeText(appContext, result ? R.string.wallpaper_set_successfully
				: R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	}
}
