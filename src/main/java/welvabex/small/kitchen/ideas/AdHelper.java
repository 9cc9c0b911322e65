package welvabex.small.kitchen.ideas;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import welvabex.small.kitchen.ideas.ads.AdConfig;

/**
 * Stand-in for the ad network: ads are not part of this build, so no banner is served and the
 * ad layout is hidden.
 */
public class AdHelper {
	public static void loadAd(Activity activity, LinearLayout adLayout) {
		loadAd(activity, adLayout, AdConfig.CONTENT);
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config) {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}

	public static void onInterstitialFinished() {
	}
}
