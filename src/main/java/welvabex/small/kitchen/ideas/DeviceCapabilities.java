package welvabex.small.kitchen.ideas;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * What the device allows: wallpapers, and the store the app was installed from.
 */
public class DeviceCapabilities {
	private static final String PLAY_STORE = "com.android.vending";
	private static final String AMAZON_STORE = "com.amazon.venezia";

	/**
	 * True when the device has no wallpaper or the user may not change it.
	 */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager wallpaperMgr = WallpaperManager.getInstance(AndromoApplication.getInstance());
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperMgr.isWallpaperSupported())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperMgr.isSetWallpaperAllowed());
	}

	@SuppressWarnings("deprecation")
	private static String getInstaller() {
		Context context = AndromoApplication.getInstance();
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}

	public static boolean isAmazonMarket() {
		return AMAZON_STORE.equals(getInstaller());
	}

	public static boolean isAlternativeMarket() {
		String installer = getInstaller();
		return installer != null && !PLAY_STORE.equals(installer) && !AMAZON_STORE.equals(installer);
	}

	/**
	 * The id= value of a store link such as "details?id=...", or "" when it has none.
	 */
	public static String extractPackageId(String link) {
		String id = Uri.parse(link).getQueryParameter("id");
		return id == null ? "" : id;
	}

	/**
	 * The link under market:// when the installing store opens it, else "".
	 */
	public static String getAlternativeMarketLink(Context context, String link) {
		String marketLink = "market://" + link;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)).setPackage(getInstaller());
		return context.getPackageManager().resolveActivity(intent, 0) != null ? marketLink : "";
	}

	/**
	 * Views the uri, or the fallback url when no app takes it.
	 */
	public static void openMarketLink(Context context, String uri, String fallbackUrl) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
		}
	}
}
