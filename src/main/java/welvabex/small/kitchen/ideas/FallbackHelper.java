package welvabex.small.kitchen.ideas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * How a photo becomes the wallpaper: through the "set as" chooser, or the system wallpaper picker.
 */
public class FallbackHelper {
	private static PackageManager packageManager() {
		return AndromoApplication.getInstance().getPackageManager();
	}

	/**
	 * True when an app takes ACTION_ATTACH_DATA for images, so the chooser is used.
	 */
	public static boolean forceChooser() {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		return !packageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * True when an app takes ACTION_SET_WALLPAPER.
	 */
	public static boolean hasFallback() {
		return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
