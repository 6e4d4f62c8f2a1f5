package com.mivorio.dev355241.app334141;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Gives the one in-memory bitmap cache that every Volley ImageLoader of the app shares.
 */
public final class ImageCacheProvider {

	/**
	 * Created on first use; holds up to an eighth of the heap, counted in kilobytes of bitmap
	 * data.
	 */
	private static ImageLoader.ImageCache imageCache = null;

	public static synchronized ImageLoader.ImageCache getImageCache() {
		if (imageCache == null) {
			final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
			imageCache = new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return bitmaps.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					bitmaps.put(url, bitmap);
				}
			};
		}
		return imageCache;
	}
}
