/*
 * Checks the interstitial timing rules with a subclass whose state and readiness are fixed, and
 * counts runs of the action with a Runnable. Also checks that every screen starts with its ad
 * layout hidden and that the audio receiver clears the static awaitingPause flag.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** An interstitial whose state and readiness the test sets. */
	private static final class Interstitial extends InterstitialHelperBase {
		final int state;
		/**
		 * One flag answers all three readiness checks, so an instance is either fully able to show
		 * an ad or not able at all.
		 */
		final boolean ready;

		Interstitial(int state, boolean ready) {
			this.state = state;
			this.ready = ready;
		}

		@Override
		protected int getAdState() {
			return state;
		}

		@Override
		protected boolean canShow(Activity activity) {
			return ready;
		}

		@Override
		protected boolean isLoaded() {
			return ready;
		}

		@Override
		protected boolean canDisplay() {
			return ready;
		}
	}

	private static final class Counter implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void everyScreenStartsWithItsAdLayoutHidden() throws Exception {
		for (AndromoActivity screen : AndromoActivityTest.startAllScreens()) {
			assertEquals(screen.getClass().getSimpleName(), View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());
		}
	}

	@Test
	public void theActionRunsOnceAtTheMomentItsStateSays() {
		Counter immediately = new Counter();
		Interstitial shown = new Interstitial(AdState.RUN_IMMEDIATELY, true);
		assertTrue(shown.showAd(immediately));
		// A run made at showAd time is not repeated when the ad later closes.
		shown.onAdClosed();
		assertEquals(1, immediately.runs);

		Counter afterShow = new Counter();
		new Interstitial(AdState.RUN_AFTER_SHOW, true).showAd(afterShow);
		assertEquals(1, afterShow.runs);

		Counter onClose = new Counter();
		Interstitial closing = new Interstitial(AdState.RUN_ON_CLOSE, true);
		closing.showAd(onClose);
		// RUN_ON_CLOSE ignores a failure, and a second close must not run the action again.
		closing.onAdFailed();
		assertEquals(0, onClose.runs);
		closing.onAdClosed();
		closing.onAdClosed();
		assertEquals(1, onClose.runs);

		Counter onFailure = new Counter();
		Interstitial failing = new Interstitial(AdState.RUN_ON_CLOSE_OR_FAILURE, true);
		failing.showAd(onFailure);
		assertEquals(0, onFailure.runs);
		// RUN_ON_CLOSE_OR_FAILURE runs the action on the failure, so the later close adds nothing.
		failing.onAdFailed();
		failing.onAdClosed();
		assertEquals(1, onFailure.runs);
	}

	@Test
	public void withNoAdToDisplayTheActionRunsAtOnce() {
		Counter action = new Counter();
		// With nothing ready, showAd returns false and runs the action itself, whatever the state.
		assertFalse(new Interstitial(AdState.RUN_ON_CLOSE, false).showAd(action));
		assertEquals(1, action.runs);
	}

	@Test
	public void theReceiverStopsWaitingOnAPause() {
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		// The flag is static, so the test sets it directly, and later tests see whatever value it
		// leaves.
		InterstitialHelperBase.awaitingPause = true;

		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
		assertTrue(InterstitialHelperBase.awaitingPause);

		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
		assertFalse(InterstitialHelperBase.awaitingPause);
	}
}
