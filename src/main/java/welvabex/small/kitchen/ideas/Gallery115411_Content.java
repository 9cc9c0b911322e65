/*
 * Shows a gallery's bundled photo assets in a swipeable pager, with one fragment per entry in the
 * photo file array, and lets the user share the current photo or set it as wallpaper. The pager
 * adapter builds each fragment from parallel file, title and caption arrays and keeps weak
 * references to live fragments. The captions toggle and the page callbacks use those references to
 * push the shared captionsVisible flag to the fragments. Setting wallpaper first passes a storage
 * permission check, then exports the asset to the public pictures folder and offers a MediaStore
 * URI to a chooser, with direct WallpaperManager routes as fallbacks. A receiver registered in
 * onCreate and unregistered in onDestroy shows a toast after a direct set.
 */
package welvabex.small.kitchen.ideas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import welvabex.small.kitchen.ideas.ads.AdConfig;

/**
 * Registers itself as the pager's page-change listener in onCreate, so scrolling and selection
 * refresh the caption state of the fragments on screen.
 */
public class Gallery115411_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one helper serves every instance; it is only consulted by isParentReachable.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;

	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps the pager to the "index_position" extra of the launching intent,
	 * if one is present.
	 */
	private boolean restorePosition = true;
	/**
	 * Evaluated once per instance from DeviceCapabilities; it gates the wallpaper menu entries and
	 * makes setAsWallpaper a no-op when false.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareSupported = true;
	/**
	 * Gives the starting caption state, and also decides whether the captions options item is kept
	 * at all.
	 */
	private boolean captionsByDefault = true;

	/**
	 * Toasts only while wallpaperPending is set, so wallpaper changes made elsewhere stay silent;
	 * clearing the flag limits it to one toast per direct set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private boolean wallpaperPending = false;
	/**
	 * Declared after captionsByDefault, so this initializer reads its assigned value; onCreate
	 * overwrites it from saved state when there is any.
	 */
	private boolean captionsVisible = captionsByDefault;

	/**
	 * Filled in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageCache imageCache = null;

	private Uri copyAssetToPictures(int photoIndex, boolean wallpaper) {
		File exportFile = null;
		Uri exportUri = null;
		String assetPath;

		// getPhotoPath gives an empty path for an index with no photo, and then nothing is
		// exported and null is returned.
		if ((assetPath = getPhotoPath(photoIndex)) != "") {
			Uri assetUri = null;

			if ((assetUri = Uri.parse(assetPath)) != null) {
				String fileName = assetUri.getLastPathSegment();
				String extension = fileName.substring(fileName
						.lastIndexOf(".")); // jpg, jpeg, etc

				// Wallpaper exports keep the asset's extension but use a fixed base name, so
				// repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on rather than
				// overwriting.
				if (wallpaper) {
					// Wallpaper exports use a fixed base name.
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName
								.lastIndexOf(".")); // jpg, jpeg, etc
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File pictureFolder;

				// Both branches resolve to a subfolder of the external Pictures directory; only
				// the newer API is avoided on older releases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureFolder = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Small Kitchen Ideas");
				} else {
					pictureFolder = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + "Small Kitchen Ideas");
				}

				// The result of mkdirs is not checked; if the folder cannot be created, opening
				// the output file throws an IOException, which the catch below turns into a null
				// return.
				if (!pictureFolder.exists()) {
					pictureFolder.mkdirs();
				}

				String exportName = pictureFolder.getAbsolutePath();

				if (exportName != null) {
					exportName = uniqueFileUri(exportName, fileName,
							extension);
				}

				if (exportName != null) {
					exportUri = Uri.parse(exportName);

					if (exportUri != null) {
						exportFile = new File(exportUri.getPath());
					}
				}

				if (exportFile != null) {
					AssetFileDescriptor fd = null;

					try {
						// openFd only works on assets stored uncompressed in the package;
						// otherwise it throws IOException, which is logged here, the scan
						// broadcast is skipped and null is returned.
						fd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(fd, exportFile);

						// Tell the media scanner to scan the file

						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								exportUri));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						// A null result is the failure signal; setAsWallpaper reacts to it with a
						// toast.
						exportUri = null;
					}
				}
			}
		}

		return exportUri;
	}

	/**
	 * Finds the first free name by appending a counter before the extension. For example, with
	 * kitchen.jpg and kitchen1.jpg already present, the loop checks kitchen.jpg, then
	 * kitchen1.jpg, then returns the path for kitchen2.jpg. It only checks existence and reserves
	 * nothing.
	 */
	private static String uniqueFileUri(String exportPath, String fileName,
			String extension) {
		int index = 0;
		String result = fileName + extension;

		File candidate = new File(exportPath, result);
		while (candidate.exists()) {
			index++;
			result = fileName + index + extension;
			candidate = new File(exportPath, result);
		}

		return "file://" + exportPath + File.separator + result;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks through buffered streams. Errors are logged
	 * and rethrown to the caller, and both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File file)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));

			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Set to 2 before every request; onRequestPermissionsResult handles that same value in its
	 * case 2.
	 */
	private int permissionRequestCode;

	/**
	 * Sets the wallpaper at once if write storage is already granted. Otherwise it either shows a
	 * rationale dialog whose OK button makes the request, or requests directly. The outcome
	 * arrives in onRequestPermissionsResult.
	 */
	private void requestStoragePermissionAndSet() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(Gallery115411_Content.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					Gallery115411_Content.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface,
							int i) {
						// Cancel reaches the default branch, so declining the rationale makes no
						// request and sets nothing.
						switch (i) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat
									.requestPermissions(
											Gallery115411_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
							break;

						default:
							break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

			} else {
				ActivityCompat
						.requestPermissions(
								Gallery115411_Content.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								permissionRequestCode);
			}
		} else {
			// Acts on the pager's current page, not on a stored selection.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// An empty result array, as for an interrupted request, and a denial both leave the
			// wallpaper unchanged without any message.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(viewPager.getCurrentItem());
			}

			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Pushes the caption state to the fragment at position. instantiateItem returns the existing
	 * fragment, or creates one through getItem, and also refreshes fragmentRefs. Positions outside
	 * the adapter range are ignored, such as position + 1 on the last page.
	 */
	private void updateFragment(int position, boolean captionsVisible,
			boolean forceUpdateImage) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// If the fragment is currently displayed (or kept in memory), this
			// will return the
			// fragment.

			Object object = pagerAdapter.instantiateItem(viewPager, position);
			PhotoViewerFragment f = (PhotoViewerFragment) object;

			if (f != null) {
				((PhotoViewerFragment) f).setCaptionsShown(captionsVisible, forceUpdateImage);
			}
		}
	}

	/**
	 * Builds the asset path by prefixing the array entry with the gallery folder. It returns an
	 * empty string for a negative index, an index past the array, or an empty entry.
	 */
	private String getPhotoPath(int photoIndex) {
		String assetPath = "";

		String[] assetFiles = getResources().getStringArray(
				R.array.Gallery115411_photo_files);

		if (photoIndex >= 0 && photoIndex < assetFiles.length
				&& !"".equals(assetFiles[photoIndex])) {
			assetPath = "Gallery115411/gallery_407297_374273_115411/"
					+ assetFiles[photoIndex];
		}

		return assetPath;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery115411_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each of the two unpinned styles for its pinned counterpart; any other style passes
		// through unchanged.
		int overrideResId = super.getDetailOverridesResId();

		if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overrideResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return overrideResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent is only reachable when the theme helper reports the "material" theme for this
		// activity.
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * From Gingerbread on, or when FallbackHelper.forceChooser() is true, this exports the photo,
	 * finds or creates its MediaStore row and offers an ACTION_ATTACH_DATA chooser. If no activity
	 * can handle it, FallbackHelper.showFallback is tried next; failing that, the asset is streamed
	 * straight into WallpaperManager. Older releases always use the direct route.
	 */
	private void setAsWallpaper(int photoIndex) {
		// Everything below is skipped when wallpaper is unsupported.
		if (wallpaperSupported) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| FallbackHelper.forceChooser()) {
				Uri uri = null;

				if (wallpaperSupported) {
					String assetFile = "";

					if ((assetFile = getPhotoPath(photoIndex)) != "") {
						// wallpaperSupported is true on this path, so the export is made under the
						// wallpaper base name.
						Uri exportUri = copyAssetToPictures(photoIndex,
								wallpaperSupported);
						if (exportUri == null) {
							Toast.makeText(Gallery115411_Content.this,
									R.string.failed_to_set_wallpaper,
									Toast.LENGTH_LONG).show();
							return;
						}
						File file = new File(exportUri.getPath());
						String photoPath = file.getAbsolutePath();

						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.Media._ID },
										MediaStore.Images.Media.DATA
												+ "=? ",
										new String[] { photoPath }, null);

						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									photoPath);
							uri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						}

						if (cursor != null) {
							cursor.close();
						}

						// With no MediaStore Uri, nothing further happens and no toast is shown.
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");

							intent = Intent
									.createChooser(
											intent,
											getString(R.string.set_as_chooser_title));
							// Starts the chooser in a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// ActivityNotFoundException means no app handles the attach-data
								// chooser. FallbackHelper gets the first chance, and otherwise the
								// asset is streamed straight to WallpaperManager.
								if (FallbackHelper.hasFallback()) {
									FallbackHelper.showFallback(this);
								} else {
									// No "set as" handler: set the wallpaper directly
									try {
										if (assetFile != "") {
											try {
												// Set before setStream so that the WALLPAPER_CHANGED
												// broadcast produces the success toast; it is reset
												// on failure so that a later change stays silent.
												wallpaperPending = true;

												InputStream is = getResources().getAssets()
														.open(assetFile);
												WallpaperManager wpm = WallpaperManager
														.getInstance(Gallery115411_Content.this);
												try {
													wpm.setStream(is);
												} finally {
													is.close();
												}

												getActivityTitleForAnalytics();
											} catch (IOException ioe) {
												wallpaperPending = false;

												Toast.makeText(Gallery115411_Content.this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// Ignored
									}
								}
							}
						}
					}
				}
			} else {
				// Older releases skip the export and MediaStore steps and stream the asset
				// directly into WallpaperManager.
				String assetFile = getPhotoPath(photoIndex);

				if (assetFile != "") {
					try {
						wallpaperPending = true;

						InputStream is = getResources().getAssets()
								.open(assetFile);
						WallpaperManager wpm = WallpaperManager
								.getInstance(Gallery115411_Content.this);
						try {
							wpm.setStream(is);
						} finally {
							is.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException ioe) {
						wallpaperPending = false;

						Toast.makeText(Gallery115411_Content.this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Builds an ACTION_SEND chooser whose stream Uri points the app's content provider at the
	 * asset path, always typed image/jpeg. It returns null when sharing is off or the index has no
	 * photo.
	 */
	private Intent createShareIntent(int photoIndex) {
		Intent shareIntent = null;

		if (shareSupported) {
			Intent intent = null;

			if (shareSupported) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");

				String assetFile = getPhotoPath(photoIndex);
				if (assetFile != "") {
					intent.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/"
									+ assetFile));
				} else {
					intent = null;
				}
			}

			if (intent != null) {
				shareIntent = Intent.createChooser(intent,
						getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Dispatches on the group ids assigned in onCreateContextMenu: group 1 sets the wallpaper and
	 * group 3 shares. Group 2 is consumed with no action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentSelection = viewPager.getCurrentItem();

		if (currentSelection != -1) {
			switch (item.getGroupId()) {
			case 1: // Set as Wallpaper

				if (wallpaperSupported) {
					requestStoragePermissionAndSet();
				}
				return true;

			case 2:

				return true;

			case 3: // Share via...

				if (shareSupported) {
					Intent shareIntent = createShareIntent(currentSelection);

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;

			default:
				return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery115411_activity_title);

		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState
					.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsByDefault;
		}
		imageCache = ImageCache.getInstance(this);

		// Register wallpaper update listener

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);

		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, getResources().getDisplayMetrics());

		viewPager.setPageMargin((int) px);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (restorePosition) {
			Bundle bundle = getIntent().getExtras();
			int index = -1;
					
			if (bundle != null)
				index = bundle.getInt("index_position", -1);
					
			if (index != -1)
				viewPager.setCurrentItem(index, false);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdHelper.loadAd(this, layout, AdConfig.CONTENT);
	}

	/**
	 * Group ids 1 and 3 must match the cases in onContextItemSelected; only the features that are
	 * enabled get an entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperSupported) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareSupported) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Removes the inflated items whose feature is off. Share is added in code under R.id.share,
	 * which onOptionsItemSelected matches, and is always shown as an action icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsByDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareSupported) {
			MenuItem item = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent(viewPager.getCurrentItem()));
			break;

		// Flips the shared flag, refreshes the current page with a forced image update, and then
		// updates every other live fragment without one.
		case R.id.captions:
			captionsVisible = !captionsVisible;

			final int index = viewPager.getCurrentItem();
			updateFragment(index, captionsVisible, true);

			// fragmentRefs only holds positions that have been instantiated. Missing or cleared
			// references give a null fragment, which is skipped.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;

				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs
						.get(i);

				PhotoViewerFragment f = null;

				if (ref != null)
					fragment = ref.get();

				f = (PhotoViewerFragment) fragment;

				if (i != index && f != null) {
					f.setCaptionsShown(captionsVisible, false);
				}
			}
			break;

		case R.id.set_as_wallpaper:
			requestStoragePermissionAndSet();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// Called repeatedly during a swipe. It refreshes the page being left and the one coming
		// in, because both can be on screen.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.currentView = null;
		updateFragment(position, captionsVisible, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default as onCreate, so a restored activity keeps the caption
		// choice made before recreation.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState
					.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Writes the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * A state pager adapter drops off-screen fragments and keeps their saved state. fragmentRefs
	 * maps each position to a weak reference of its current fragment, so the activity can reach
	 * live fragments without holding them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);

			// The reference is cleared but its map entry stays, so later lookups see a null
			// fragment and skip it.
			WeakReference<Fragment> ref = fragmentRefs.get(position);

			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// Re-reads the resource array on each call; the page count is the number of photo file
			// entries.
			int count = 0;
			Resources resources = getResources();

			String[] assetFiles = resources
					.getStringArray(R.array.Gallery115411_photo_files);

			if (assetFiles != null) {
				count = assetFiles.length;
			}

			return count;
		}

		@Override
		public final Fragment getItem(int position) {
			// Indexes the file, title and caption arrays in parallel, so titles and captions must
			// be at least as long as the files array. The new fragment takes the current
			// captionsVisible, so pages created after a toggle match it.
			PhotoViewerFragment f = null;
			Resources resources = getResources();

			if (resources != null) {
				String[] assetFiles = resources
						.getStringArray(R.array.Gallery115411_photo_files);
				String[] titles = resources
						.getStringArray(R.array.Gallery115411_photo_titles);
				String[] captions = resources
						.getStringArray(R.array.Gallery115411_photo_captions);

				if (assetFiles != null && titles != null && captions != null) {
					String assetFile = "Gallery115411/gallery_407297_374273_115411/"
							+ assetFiles[position];
					String title = titles[position];
					String caption = captions[position];

					f = PhotoViewerFragment.newInstance(assetFile, title,
							caption, captionsVisible, imageCache);
				}
			}

			return f;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the existing fragment for this position or a new one from getItem. Any
			// older reference is cleared before it is replaced.
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) object;

				WeakReference<Fragment> ref = fragmentRefs.get(position);

				if (ref != null) {
					ref.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}

			return object;
		}
	}

}
