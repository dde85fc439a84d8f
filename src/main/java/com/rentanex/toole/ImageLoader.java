/*
 * Loads bitmaps from http(s) URLs or file paths into ImageViews through one shared instance. A
 * cache hit is set at once; a miss queues a decode on a fixed pool, caches the result and posts it
 * to the main thread.
 */
package com.rentanex.toole;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载：网址或本地文件路径，内存缓存，LIFO 任务顺序
 */
public class ImageLoader {

	public enum Type {
		LIFO
	}

	private static ImageLoader instance;

	private final ThreadPoolExecutor pool;
	/**
	 * Capacity counts bytes, since sizeOf returns each bitmap's byte count. With a 256 MB heap
	 * limit, 32 MB of bitmaps are kept before the least recently used ones are evicted.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount) {
		BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable runnable) {
				// The pool calls offer whenever all core threads are busy, so pushing at the head
				// makes workers take the newest request first.
				return offerFirst(runnable);
			}
		};
		pool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		// The tag marks the latest path asked for this view, and it is checked again before a late
		// result is shown.
		imageView.setTag(path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(path);
				// A failed decode caches nothing, so a later call for the same path tries again.
				if (bm == null) {
					return;
				}
				cache.put(path, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; if the view was given another path meanwhile,
						// this stale bitmap is skipped.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path) {
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				InputStream in = new URL(path).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
