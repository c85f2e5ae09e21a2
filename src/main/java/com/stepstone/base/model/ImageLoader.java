package com.stepstone.base.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The shared in-memory cache of the downloaded images (company logos), sized in kilobytes to an
 * eighth of the memory the app may use.
 */
public class ImageLoader extends LruCache<String, Bitmap> implements ImageCache {

	private static ImageLoader sharedLoader;

	private ImageLoader(int maxKilobytes) {
		super(maxKilobytes);
	}

	public static void initSharedLoader(Context context) {
		sharedLoader = new ImageLoader((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	public static ImageLoader getSharedLoader() {
		return sharedLoader;
	}

	public void clearCache() {
		evictAll();
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
