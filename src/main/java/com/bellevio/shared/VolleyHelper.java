/*
 * Holds one app-wide Volley RequestQueue and an ImageLoader built on it. init must run before
 * either getter, because both throw IllegalStateException otherwise.
 */
package com.bellevio.shared;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {

	/**
	 * Passed to BitmapLruCache as its size limit: 10 * 1024 = 10240.
	 */
	private static final int MAX_IMAGE_CACHE_ENTIRES = 10 * 1024;
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private VolleyHelper() {

	}

	public static void init(Context context) {

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		// The queue is created only once, but each init call builds a new ImageLoader with an
		// empty cache.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(MAX_IMAGE_CACHE_ENTIRES));
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}

}
