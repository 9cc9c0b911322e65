package welvabex.small.kitchen.ideas;

/**
 * Part of the ad stand-in: when InterstitialHelperBase runs the action it holds.
 */
public final class AdState {
	public static final int RUN_IMMEDIATELY = 0;
	public static final int RUN_AFTER_SHOW = 1;
	public static final int RUN_ON_CLOSE = 2;
	public static final int RUN_ON_CLOSE_OR_FAILURE = 3;
}
