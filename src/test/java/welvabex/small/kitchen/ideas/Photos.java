/*
 * Queues every AsyncTask that code under test starts instead of running it. It also finds each
 * gallery's viewer class, asset folder and resource arrays by deriving names from the gallery
 * class. A Photos must be built before the screen starts its image tasks, because the constructor
 * swaps the executor. runTask and finishTasks later run the queued work and drain the main looper,
 * so results posted back to it are applied. The pixel helpers let tests compare the centre pixel
 * of an asset with that of what an ImageView shows.
 */
package welvabex.small.kitchen.ideas;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Test helper: the galleries' arrays and assets, and the image tasks held until a test runs them. */
final class Photos {
	/**
	 * A slot is set to null once its task has run, so the indices of the other tasks stay stable.
	 */
	final List<Runnable> pendingTasks = new ArrayList<Runnable>();

	Photos() {
		// overrideExecutor is static, so the latest Photos built owns every task queued after it.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				pendingTasks.add(command);
			}
		});
	}

	void runTask(int index) {
		// set returns the task and clears its slot. Running the same index twice throws
		// NullPointerException. Idling the looper then delivers what the task posted to the main
		// thread.
		pendingTasks.set(index, null).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void finishTasks() {
		// size() is read on each pass, so tasks queued while earlier ones run are run too.
		for (int i = 0; i < pendingTasks.size(); i++) {
			if (pendingTasks.get(i) != null) {
				runTask(i);
			}
		}
	}

	static Class<? extends AndromoActivity> viewer(Class<?> gallery) throws ClassNotFoundException {
		// Throws ClassNotFoundException if no class named gallery + "_Content" exists, and
		// ClassCastException if it is not an AndromoActivity.
		return Class.forName(gallery.getName() + "_Content").asSubclass(AndromoActivity.class);
	}

	static String folder(Class<?> gallery) {
		// Works for the grid or its viewer: "Gallery12_Content" gives id "12" and folder
		// "Gallery12/gallery_407297_374273_12/".
		String id = gallery.getSimpleName().replace("Gallery", "").replace("_Content", "");
		return "Gallery" + id + "/gallery_407297_374273_" + id + "/";
	}

	static String[] array(Class<?> gallery, String suffix) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String name = gallery.getSimpleName().replace("_Content", "") + suffix;
		// An unknown name makes getIdentifier return 0, and getStringArray then throws
		// Resources.NotFoundException.
		return res.getStringArray(res.getIdentifier(name, "array", "welvabex.small.kitchen.ideas"));
	}

	static int centrePixel(Bitmap bitmap) {
		// Integer halves: a 101×50 bitmap is sampled at (50, 25).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static int assetPixel(String path) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return centrePixel(BitmapFactory.decodeStream(in));
		}
	}

	static int shownPixel(ImageView view) {
		// Throws ClassCastException unless the view shows a BitmapDrawable.
		return centrePixel(((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
