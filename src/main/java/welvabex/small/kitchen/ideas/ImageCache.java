/*
 * Process-wide LRU cache of BitmapDrawables keyed by asset path and sized in kilobytes. load
 * returns a hit or starts the caller's ImageLoadTask, and that task fills the cache through put.
 */
package welvabex.small.kitchen.ideas;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of decoded asset images, keyed by asset path.
 */
public class ImageCache {
	private static ImageCache instance;

	private final Context appContext;
	private final LruCache<String, BitmapDrawable> drawables;

	private ImageCache(Context appContext) {
		this.appContext = appContext;
		// Both the limit and sizeOf count kilobytes, so a 256 MB heap allows 32768 KB of bitmaps.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance, which drops every cached image.
		if (instance == null || instance.appContext != appContext) {
			instance = new ImageCache(appContext);
		}
		return instance;
	}

	/**
	 * The cached drawable, or null after starting the task that decodes it.
	 */
	public BitmapDrawable load(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = drawables.get(assetPath);
		if (drawable == null) {
			// A hit never runs the task; each miss runs it, and an AsyncTask can run only once, so
			// every call needs a fresh task.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		drawables.put(assetPath, drawable);
	}
}
