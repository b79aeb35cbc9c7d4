/*
 * Loads a picture from a web address or a local file path on its own thread, shrinks it by a
 * power-of-two sample, caches it in memory shared by all instances and shows it on the main
 * thread. A weak map from each ImageView to the uri it was last given drops late results for views
 * that have since been asked for another picture.
 */
package com.milatec.frame.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片（网址或本地路径），缩小后放入内存缓存；同一 ImageView 以最后一次请求为准
 */
public class ImageLoader {
	private static final int MAX_SIZE = 480;
	/**
	 * LruCache counts entries here, since sizeOf is not overridden, so it holds at most 40 bitmaps
	 * whatever their size.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void disPlay(final ImageView imageView, final String uri) {
		// Recorded before the early returns, so even a blank or cached uri supersedes a load still
		// running for this view.
		REQUESTS.put(imageView, uri);
		// 复用的行先清掉上一行的图
		imageView.setImageDrawable(null);
		if (uri == null || uri.length() == 0 || "null".equals(uri)) {
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread("ImageLoader") {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				CACHE.put(uri, bitmap);
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row asked for A then B keeps B: A's bitmap arrives late and
						// is only cached.
						if (uri.equals(REQUESTS.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String uri) {
		try {
			byte[] data = read(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample while the image divided by twice the sample still reaches 480 on
			// either side: 2000x1500 goes 1, 2, 4 and decodes at about 500x375.
			while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(String uri) throws Exception {
		InputStream in = uri.startsWith("http://") || uri.startsWith("https://") ? new URL(uri).openStream()
				: new java.io.FileInputStream(uri);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
