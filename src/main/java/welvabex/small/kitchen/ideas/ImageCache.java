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

	private final LruCache<String, BitmapDrawable> drawables;

	private ImageCache() {
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * The cached drawable, or null after starting the task that decodes it.
	 */
	public BitmapDrawable load(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = drawables.get(assetPath);
		if (drawable == null) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		drawables.put(assetPath, drawable);
	}
}
