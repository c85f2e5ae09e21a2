package com.stepstone.base.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the process and the image loader on top of it, whose bitmaps
 * are kept in the shared image cache.
 */
public class StepstoneVolley {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private StepstoneVolley() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		com.stepstone.base.model.ImageLoader.initSharedLoader(context);
		mImageLoader = new ImageLoader(mRequestQueue, com.stepstone.base.model.ImageLoader.getSharedLoader());
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
