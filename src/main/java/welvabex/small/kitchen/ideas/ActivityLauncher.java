package welvabex.small.kitchen.ideas;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens activities, giving the interstitial its chance first.
 */
public class ActivityLauncher {
	public static void launch(final Activity activity, final Intent intent) {
		new InterstitialHelper().showAd(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
