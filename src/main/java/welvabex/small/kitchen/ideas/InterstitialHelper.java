package welvabex.small.kitchen.ideas;

import android.app.Activity;

/**
 * Stand-in for the ad network's interstitial: ads are not part of this build, so no ad ever
 * loads and showAd runs its action at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {
	@Override
	protected int getAdState() {
		return AdState.RUN_ON_CLOSE_OR_FAILURE;
	}

	@Override
	protected boolean canShow(Activity activity) {
		return false;
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected boolean canDisplay() {
		return false;
	}
}
