/*
 * Keeps one Volley ImageLoader for the process, created on first use and backed by an in-memory
 * LRU cache of bitmaps. loadImage binds a NetworkImageView to that loader, and cacheImages fills
 * the same cache ahead of time by requesting URLs with listeners that do nothing.
 */
package com.dorrevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.request.RequestQueueHelper;

import java.util.List;

/**
 * 网络图片：共用的Volley ImageLoader和内存缓存
 */
public final class ImageUtil {

	private static ImageLoader sImageLoader;

	private ImageUtil() {
	}

	public static synchronized ImageLoader getImageLoader(Context context) {
		if (sImageLoader == null) {
			// The limit of 4 * 1024 * 1024 = 4,194,304 counts bytes, not entries, because sizeOf
			// below reports each bitmap's byte size.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as
					// 40,000 bytes toward the limit.
					return value.getRowBytes() * value.getHeight();
				}
			};
			sImageLoader = new ImageLoader(RequestQueueHelper.getQueue(context), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return sImageLoader;
	}

	/**
	 * 显示网络图片，加载中和失败时显示defaultResId（0为不显示）。
	 * 最后一个参数在所有调用处都是false，不改变显示。
	 */
	public static void loadImage(Context context, NetworkImageView view, String url, int defaultResId,
			boolean reserved) {
		view.setDefaultImageResId(defaultResId);
		view.setErrorImageResId(defaultResId);
		view.setImageUrl(url, getImageLoader(context));
	}

	/** 预先加载图片到缓存 */
	public static void cacheImages(Context context, List<String> urls) {
		ImageLoader loader = getImageLoader(context);
		ImageLoader.ImageListener ignore = new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		// An empty list does nothing; each fetched image reaches the shared cache through
		// putBitmap, where loadImage finds it.
		for (String url : urls) {
			loader.get(url, ignore);
		}
	}
}
