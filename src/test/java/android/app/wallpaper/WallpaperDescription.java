package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow names this Android 16 type, which the
 * SDK 35 framework jar lacks; without it WallpaperManager can't load under Robolectric.
 */
public final class WallpaperDescription {
}
