package com.bellevio.shared;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader. Entries are weighed by bitmap size in kilobytes,
 * so maxSize is a budget in KB (10 * 1024 is 10 MB); the least recently used bitmaps go first.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * A bitmap weighs at least 1 KB, so tiny images still count.
	 */
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return Math.max(1, bitmap.getByteCount() / 1024);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			put(url, bitmap);
		}
	}
}
