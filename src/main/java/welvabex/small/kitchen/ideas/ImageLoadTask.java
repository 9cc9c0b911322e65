/*
 * Runs once per cache miss, started from ImageCache.load. doInBackground opens the asset through
 * the application context, decodes it and puts it in the cache; onPostExecute then hands the
 * result to the view on the main thread.
 */
package welvabex.small.kitchen.ideas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread and caches it; the view gets it only while its tag
 * still names the same asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;
	private final Context context;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
		this.context = view.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// Undecodable data and read errors both yield null, so nothing is cached or shown.
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			ImageCache.getInstance(context).put(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		// If the view was rebound to another path in the meantime, the stale image is dropped here
		// but stays cached under its own path.
		if (drawable != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
