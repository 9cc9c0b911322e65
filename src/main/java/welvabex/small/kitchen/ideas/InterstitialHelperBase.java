/*
 * Holds the shared logic for running a caller's follow-up action around an interstitial ad, while
 * subclasses supply the timing rule through getAdState and the display check through canDisplay.
 * showAd stores the action, then runs it at once, right after the display check, or later when the
 * ad closes or fails, depending on that state. Each path reports to AdHelper that the interstitial
 * finished. Static fields, shared by all instances, let the receiver record the audio item
 * reported as paused while a pause is awaited.
 */
package welvabex.small.kitchen.ideas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("".equals(intent.getAction())) {
					AudioService.PlaybackState playback = AudioService.PlaybackState
							.valueOf(intent.getStringExtra(
									""));

					switch (playback) {
					case Paused:
						if (awaitingPause) {
							pendingAudio = intent
									.getParcelableExtra("");
							awaitingPause = false;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	static AudioServiceReceiver audioReceiver = null;
	static AudioItem pendingAudio = null;
	static boolean awaitingPause = false;
	static Context appContext = null;

	private Runnable pendingAction = null;

	protected abstract int getAdState();

	/**
	 * Clears the action after running it, so each showAd call runs its action at most once across
	 * all the paths.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	public final boolean showAd(final Runnable afterAdClosed) {
		pendingAction = afterAdClosed;

		if (getAdState() == AdState.RUN_IMMEDIATELY) {
			runPendingAction();
			AdHelper.onInterstitialFinished();
		}

		boolean result = canDisplay();

		// When no ad can be displayed, the action runs right away so the caller never waits for a
		// close that will not come.
		if (!result || getAdState() == AdState.RUN_AFTER_SHOW) {
			runPendingAction();
			AdHelper.onInterstitialFinished();
		}

		return result;
	}

	protected abstract boolean canShow(Activity activity);

	protected void onActivityReady(Activity activity) {

	}

	protected final void onAdClosed() {

		// Both close states run the action here; RUN_ON_CLOSE_OR_FAILURE also runs it in
		// onAdFailed.
		if (getAdState() == AdState.RUN_ON_CLOSE || getAdState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}

		AdHelper.onInterstitialFinished();
	}

	protected final void onAdFailed() {
		if (getAdState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}

		AdHelper.onInterstitialFinished();
	}

	protected abstract boolean isLoaded();

	protected abstract boolean canDisplay();

	boolean adsEnabled = true;
}
