package welvabex.small.kitchen.ideas;

/**
 * Stand-in for the audio player, which is not part of this build: only the playback states
 * that InterstitialHelperBase.AudioServiceReceiver reads.
 */
public class AudioService {
	public enum PlaybackState {
		Playing,
		Paused
	}
}
