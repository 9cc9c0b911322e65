/*
 * Shows a grid of bundled asset photos and lets the user open, share or set one as wallpaper.
 * onCreate sizes square thumbnails from the display and attaches PhotoGridAdapter. Its holders
 * load images through ImageCache and build a long-press context menu that onContextItemSelected
 * acts on. Wallpaper requests pass a storage-write permission check, with pendingItemId carrying
 * the chosen index across the permission callback. setAsWallpaper then either streams the asset
 * into WallpaperManager or copies it to public Pictures storage and offers it through an
 * ATTACH_DATA chooser. wallpaperSetPending lets WallpaperChangeReceiver, registered in onCreate
 * and unregistered in onDestroy, show a success toast when the system reports the change.
 */
package welvabex.small.kitchen.ideas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery115399 extends AndromoActivity {

	/**
	 * Static, so one helper is shared by every instance of this activity; here it is read only by
	 * isParentReachable.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * Set to 2 just before a permission request; the rationale dialog's listener reads it later,
	 * and onRequestPermissionsResult matches that same value.
	 */
	int permissionRequestCode;
	PhotoGridAdapter adapter;

	/**
	 * Index of the photo picked from the context menu, kept so the wallpaper can still be set
	 * after the asynchronous permission result arrives.
	 */
	private int pendingItemId;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	int themeId = -1;
	private int selectedIndex = -1;
	/**
	 * False when DeviceCapabilities reports no wallpaper support; it then hides the menu entry and
	 * makes setAsWallpaper do nothing.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareAllowed = true;
	/**
	 * True from the start of a direct WallpaperManager set until the change broadcast arrives or
	 * the set fails, so only wallpaper changes made here produce the success toast.
	 */
	private boolean wallpaperSetPending = false;

	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Both stay 0 until onCreate derives them from the display size; holders read thumbnailSize
	 * when they are created.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spacing decoration, 0 or any other value a single-column list.
	 */
	private int layoutMode = 1;

	/**
	 * Streams the asset into destFile in 8 KB chunks and rethrows any IOException to the caller;
	 * the finally block closes whichever streams were opened, whether the copy succeeded or not.
	 */
	private static void copyAssetToFile (AssetFileDescriptor assetFd, File destFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			byte[] temp = new byte[8192];
			int count;

			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			// read returns -1 only at end of stream, and only count bytes are written because the
			// last chunk is usually shorter than the buffer.
			while ((count = in.read(temp)) != -1) {
				out.write(temp, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Uri copyAssetToGallery(int itemId, boolean copyAsWallpaper) {
		Uri copiedFileUri = null;
		String assetFileUrl = getPhotoAssetPath(itemId);

		if (assetFileUrl != "") {
			Uri assetFileUri = Uri.parse(assetFileUrl);

			if (assetFileUri != null) {
				String fileName = assetFileUri.getLastPathSegment();
				// The extension keeps its leading dot, so it can be appended straight to the base
				// name.
				String extension = fileName.substring(fileName.lastIndexOf("."));

				if (copyAsWallpaper) {
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File saveDir;

				// From API 8 the standard public Pictures directory is used; older builds build
				// the same Pictures path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
				} else {
					saveDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
				}

				// Creates the folder and any missing parents so the FileOutputStream in
				// copyAssetToFile has a directory to write into.
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}

				String destFileUrl = saveDir.getAbsolutePath();

				if (destFileUrl != null) {
					destFileUrl = buildUniqueFileUrl(destFileUrl, fileName, extension);
				}

				File destFile = null;

				if (destFileUrl != null) {
					copiedFileUri = Uri.parse(destFileUrl);

					if (copiedFileUri != null) {
						destFile = new File(copiedFileUri.getPath());
					}
				}

				if (destFile != null) {
					try {
						AssetManager assetMgr = getResources().getAssets();
						AssetFileDescriptor assetFd = assetMgr.openFd(assetFileUrl);

						copyAssetToFile(assetFd, destFile);

						// Asks the media scanner to index the new file; setAsWallpaper later looks
						// the file up in MediaStore by path.
						String mediaScannerTask = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE;
						Intent mediaScannerIntent = new Intent(mediaScannerTask, copiedFileUri);

						sendBroadcast(mediaScannerIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// Clearing the URI makes the caller treat the copy as failed and show the
						// failure toast.
						copiedFileUri = null;
					}
				}
			}
		}

		return copiedFileUri;
	}


	private static String buildUniqueFileUrl(String pathString, String baseFileName, String extensionString) {
		String builtFileString = baseFileName + extensionString;
		File builtFile = new File(pathString, builtFileString);

		int fileMod = 0;

		while(builtFile.exists()) {
			fileMod = fileMod + 1;
			builtFileString = baseFileName + fileMod + extensionString;
			builtFile = new File(pathString, builtFileString);
		}

		String uniqueFileUrl = "file://" + pathString + File.separator + builtFileString;

		return uniqueFileUrl;
	}

	/**
	 * Maps a position to an asset path in the gallery folder, or to "" when that array entry is
	 * empty. Callers pass adapter positions from the thumbnail list, so this array must list the
	 * photos in the same order and be at least as long.
	 */
	private String getPhotoAssetPath(int itemId) {
		Resources res = getResources();
		String[] photoNames = res.getStringArray(R.array.Gallery115399_photo_files);
		String photoFileName = photoNames[itemId];
		String photoPath;

		if (!"".equals(photoFileName)) {
			photoPath = "Gallery115399/gallery_407297_374273_115399" + "/" + photoFileName;
		} else {
			photoPath = "";
		}

		return photoPath;
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString ( R.string.Gallery115399_activity_title );
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Up navigation to the parent is offered only when the "material" theme is active.
		return themeHelper.hasTheme(Gallery115399.this, "material");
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
	 * The menu item's group is the action (1 wallpaper, 2 nothing, 3 share) and its id is the
	 * adapter position. An id of -1, the RecyclerView no-position value, and unknown groups go to
	 * the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean optionFound = false;
		int itemId = item.getItemId();

		if (itemId != -1) {
			optionFound = true;
			int groupId = item.getGroupId();

			switch (groupId) {
				case 1: {
					if (wallpaperAllowed) {
						permissionRequestCode = 2;
						pendingItemId = itemId;

						// Without write permission the request is made first, and the wallpaper is
						// set later from onRequestPermissionsResult using pendingItemId.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Permission is not granted
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show an explanation to the user; the permission is requested
								// again once the user confirms the dialog.
								String permissionRequest = getString(R.string.file_save_permission_request);
								// One listener serves both buttons: OK requests the permission,
								// Cancel only closes the dialog and the wallpaper is not set.
								DialogInterface.OnClickListener confirmRequestClickListener = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery115399.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

												break;
											default:
												break;
										}
									}
								};

								new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRequest).setPositiveButton(android.R.string.ok, confirmRequestClickListener).setNegativeButton(android.R.string.cancel, confirmRequestClickListener).create().show();
							} else {
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							// Permission has already been granted
							setAsWallpaper(pendingItemId);
						}
					}

					break;
				}

				case 2: {
					// do nothing
					break;
				}

				// Shares the asset through the app's content provider URI, so nothing is copied to
				// storage; the type is fixed to image/jpeg whatever the file is.
				case 3: {
					if (shareAllowed) {
						Intent shareIntent = null;

						if (shareAllowed) {
							Intent baseShareIntent = new Intent(Intent.ACTION_SEND);
							baseShareIntent.setType("image/jpeg");

							String assetFileUrl = getPhotoAssetPath(itemId);

							// With an empty asset path no chooser is built and nothing starts.
							if (assetFileUrl != "") {
								baseShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + assetFileUrl));
								shareIntent = Intent.createChooser(baseShareIntent, getString(R.string.share_using));
							}
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					break;
				}

				default: {
					optionFound = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			optionFound = super.onContextItemSelected(item);
		}

		return optionFound;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangeIntentFilter = new IntentFilter();
		wallpaperChangeIntentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);

		// Registered before anything else in setup; onDestroy removes it, so the receiver lives
		// exactly as long as the activity.
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeIntentFilter);

		// -1 marks the theme id as not yet loaded.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId ( this );
		}

		setToolbarTitle(R.string.Gallery115399_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowMgr.getDefaultDisplay();

			// Example: a 1000x1800 display gives min(333, 600) = 333, and 1000/333 = 3 while
			// 1000/333.0 ≈ 3.003. The span rounds up to 4, and the thumbnail shrinks to 1000/4 =
			// 250. On a 1080x1920 display it is exactly 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;

			// Rounding the column count up and then dividing the width by it makes the cells fill
			// the full width with no leftover gap.
			if (spanCount < ((double)display.getWidth()/thumbnailSize)) {
				spanCount = spanCount + 1;
			}

 			thumbnailSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoGridAdapter(this);

			// Spacing is added only in grid mode, where cells sit side by side.
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}

		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here ends the registration made in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}

				return;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// This layout must contain R.id.recycler, or onCreate skips the whole photo list setup.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Sets the photo at itemId as wallpaper by one of two routes, chosen by API level and
	 * FallbackHelper; failures show the failed-to-set toast.
	 */
	private void setAsWallpaper(int itemId) {
		if (wallpaperAllowed) {
			String wallpaperAssetPhotoUrl = null;

			// before API level 9, set the wallpaper directly through WallpaperManager
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
				wallpaperAssetPhotoUrl = getPhotoAssetPath(itemId);

				if (wallpaperAssetPhotoUrl != "") {
					try {
						// The flag is raised before setStream so the change broadcast that follows
						// finds it set, and it is lowered again if opening or writing fails.
						wallpaperSetPending = true;

						AssetManager assetMgr = getResources().getAssets();
						InputStream wallpaperPhotoInputStream = assetMgr.open(wallpaperAssetPhotoUrl);
						WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
						try {
							wallpaperMgr.setStream(wallpaperPhotoInputStream);
						} finally {
							wallpaperPhotoInputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast fileIoFailToast = Toast.makeText(Gallery115399.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						fileIoFailToast.show();
					}
				}
			} else {
				// otherwise, save a copy to the gallery and offer it through an ATTACH_DATA chooser
				if (wallpaperAllowed) {
					wallpaperAssetPhotoUrl = getPhotoAssetPath(itemId);

					if (wallpaperAssetPhotoUrl != "") {
						// wallpaperAllowed is true on this path, so the copy is saved under the
						// "wallpaper" name.
						Uri photoSaveUri = copyAssetToGallery(itemId, wallpaperAllowed);

						if (photoSaveUri == null) {
							Toast.makeText(Gallery115399.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}

						File photoSaveFile = new File(photoSaveUri.getPath());
						String photoSavePath = photoSaveFile.getAbsolutePath();
						String[] photoUriIdProjection = {MediaStore.Images.Media._ID};
						ContentResolver contentResolver = getContentResolver();
						// Looks up the MediaStore row for the saved file by its path; if the
						// scanner has not indexed it yet, a row is inserted so a content URI is
						// still available.
						Cursor imageLocation = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoUriIdProjection, MediaStore.Images.Media.DATA + "=? ", new String[]{photoSavePath}, null);
						Uri photoUri = null;

						if (imageLocation != null && imageLocation.moveToFirst()) {
							int photoId = imageLocation.getInt(imageLocation.getColumnIndex(MediaStore.MediaColumns._ID));
							photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
						} else if (photoSaveFile.exists()) {
							ContentValues photoValues = new ContentValues();
							photoValues.put(MediaStore.Images.Media.DATA, photoSavePath);

							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoValues);
						}

						if (imageLocation != null) {
							imageLocation.close();
						}

						if (photoUri != null) {
							// ATTACH_DATA with the image URI lets the user choose which app
							// applies the wallpaper. This route never sets wallpaperSetPending.
							Intent getWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							getWallpaperIntent.setDataAndType(photoUri, "image/*");
							getWallpaperIntent.putExtra("mimeType", "image/*");

							Intent finalIntent = Intent.createChooser(getWallpaperIntent, getString(R.string.set_as_chooser_title));

							// The chooser is started as a new task.
							finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();

							try {
								startActivity(finalIntent);
							} catch (ActivityNotFoundException e) {
								// no activity handles the chooser, use open fallback if available
								if (FallbackHelper.hasFallback()) {
									// When no app can take the chooser, FallbackHelper's fallback
									// is used if present; otherwise the asset is streamed into
									// WallpaperManager as a last resort.
									FallbackHelper.showFallback(this);
								} else {
									// if fallback not available, try WallpaperManager set stream as a last resort
									try {
										if (wallpaperAssetPhotoUrl != "") {
											try {
												wallpaperSetPending = true;

												AssetManager assetMgr = getResources().getAssets();
												InputStream wallpaperPhotoInputStream = assetMgr.open(wallpaperAssetPhotoUrl);
												WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
												try {
													wallpaperMgr.setStream(wallpaperPhotoInputStream);
												} finally {
													wallpaperPhotoInputStream.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException ex) {
												wallpaperSetPending = false;
												Toast fileIoFailToast = Toast.makeText(Gallery115399.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
												fileIoFailToast.show();
											}
										}
									} catch (NullPointerException ex) {
										// ignored
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts to every wallpaper-change broadcast but shows the toast only while a set made by this
	 * activity is pending, then clears the flag so the toast appears once.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast wallpaperSetToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				wallpaperSetToast.show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Builds one square thumbnail cell per entry of the index file array. Field initializers,
	 * including the name array read through the outer activity's resources, run before the
	 * constructor body.
	 */
	public final class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ThumbnailHolder> {
		private Context context;

		public PhotoGridAdapter(final Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		int photoArrayId = R.array.Gallery115399_photo_index_files;
		Resources resources = getResources();
		String[] photoNames = resources.getStringArray(photoArrayId);

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(ThumbnailHolder holder, final int index) {
			ThumbnailHolder thumbnailCell = holder;

			if (thumbnailCell != null) {
				if (thumbnailCell.thumbnail != null) {
					String imageAssetPath = "Gallery115399/gallery_407297_374273_115399" + "/" + photoNames[index];
					// The view's tag records which asset path it is waiting for; when the cache
					// returns a drawable at once, it is shown directly and the tag is cleared.
					ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailCell.thumbnail, imageAssetPath);

					thumbnailCell.thumbnail.setTag(imageAssetPath);

					BitmapDrawable bitmapDrawable = imageCache.load(imageAssetPath, imageLoadTask);

					if (bitmapDrawable != null) {
						thumbnailCell.thumbnail.setImageDrawable(bitmapDrawable);
						thumbnailCell.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View thumbnailCellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			ThumbnailHolder thumbnailHolder = new ThumbnailHolder(thumbnailCellView);

			return thumbnailHolder;
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder (View itemView) {
				super(itemView);

				itemView.setOnClickListener(this);

				// The context menu is attached only when at least one action, wallpaper or share,
				// is allowed.
				if ((wallpaperAllowed) || (shareAllowed)) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Each thumbnail is a square of the size computed in onCreate, so columns
					// exactly fill the screen width.
					android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams (thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View itemView) {
				// The tapped position goes to the content activity as "index_position". The
				// activity class is loaded by name; if it cannot be found, the tap does nothing.
				int index = getAdapterPosition();

				try {
					Class<?> contentActivityClass = Class.forName("welvabex.small.kitchen.ideas.Gallery115399_Content");
					Intent contentActivityIntent = new Intent(Gallery115399.this, contentActivityClass);
					// CLEAR_TOP reuses an existing content activity in the task instead of
					// stacking another copy.
					contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentActivityIntent.putExtra("index_position", index);

					ActivityLauncher.launch(Gallery115399.this, contentActivityIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu (ContextMenu photoContextMenu, View itemView, ContextMenu.ContextMenuInfo menuInfo) {
				// Each item is added with the action as its group and the adapter position as its
				// id; onContextItemSelected decodes both.
				int index = getAdapterPosition();

				photoContextMenu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperAllowed) {
					photoContextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareAllowed) {
					photoContextMenu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
