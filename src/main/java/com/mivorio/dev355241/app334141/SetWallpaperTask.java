/*
 * Sets the device wallpaper from a bitmap on a background thread and hands success to a listener
 * on the main thread. Context and listener are held weakly, so the task does not keep them alive.
 * A missing context, null bitmap or IOException yields false, and cancelling drops the listener.
 */
package com.mivorio.dev355241.app334141;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class SetWallpaperTask extends AsyncTask<Bitmap,Void,Boolean> {
	public SetWallpaperTask(Context context, Listener listener) {
		contextRef = new WeakReference<Context>(context);
		listenerRef = new WeakReference<SetWallpaperTask.Listener>(listener);
	}
	
	private WeakReference<Context> contextRef = null;
	private WeakReference<Listener> listenerRef = null;
	
	public interface Listener {
		void onResult(boolean result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listenerRef != null) {
			Listener listener = listenerRef.get();
			if (listener != null) {
				listener.onResult(result.booleanValue());
	        }
		}
	}

	@Override
	protected void onCancelled() {
		listenerRef = null;
	}

	@Override
	protected Boolean doInBackground(Bitmap... bitmap) {
		boolean result = false;
		if (bitmap != null) {
			// Only the first bitmap is used; any others are ignored.
			result = setWallpaper(bitmap[0]);
		}
		return result;
	}
	
	private boolean setWallpaper(Bitmap image) {
		boolean result = false;
		Context context = null;
		if (contextRef != null) {
			context = contextRef.get();
		}
		if (image != null && context != null) {
			WallpaperManager wallpaperMgr = WallpaperManager.getInstance(context);
			if (wallpaperMgr != null) {
				try {
					wallpaperMgr.setBitmap(image);
					result = true;
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
