package welvabex.small.kitchen.ideas.ads;

/**
 * Part of the ad stand-in: where a banner would be placed.
 */
public enum AdConfig {
	CONTENT,
	GALLERY_BANNER
}
