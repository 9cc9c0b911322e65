/*
 * Shows a grid of photo thumbnails read from assets and lets the user open, share or set each one
 * as wallpaper. onCreate sizes the grid from the display and binds PhotoAdapter, whose view
 * holders open a detail activity on tap and build a long-press menu. onContextItemSelected routes
 * menu choices; wallpaper requests first check the external-storage write permission, keeping the
 * chosen position in pendingItemId so onRequestPermissionsResult can resume. setAsWallpaper either
 * streams the asset to WallpaperManager or copies it into the public Pictures folder and offers a
 * "set as" chooser. A wallpaper-changed receiver, live from onCreate to onDestroy, shows a success
 * toast only while wallpaperPending is set.
 */
package welvabex.small.kitchen.ideas;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;

public class Gallery115405 extends AndromoActivity {

	/**
	 * Static, so one helper serves every instance; isParentReachable asks it whether the
	 * "material" theme is active.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	int themeId = -1;

    private int selectedIndex = -1;

    /**
     * Evaluated once per instance; it gates the wallpaper menu entry, the long-press listener and
     * both wallpaper routes.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;

	/**
	 * Set just before a direct WallpaperManager call and read by WallpaperSetReceiver; cleared on
	 * failure or once the success toast has been shown.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Both values are computed in onCreate before the adapter exists, because every
	 * PhotoViewHolder reads thumbnailSize when it is built.
	 */
	private int thumbnailSize = 0;
    private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a plain
	 * vertical list.
	 */
	private int layoutType = 1;

	/**
	 * permissionRequestCode and pendingItemId carry a wallpaper request across the asynchronous
	 * permission dialog to onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	private int pendingItemId;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery115405_activity_title);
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
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;
		// The item id is the adapter position that onCreateContextMenu passed to menu.add; -1 is
		// the position reported for a holder no longer bound to data.
		final int index = item.getItemId();

		if (index != -1) {

			// Groups match those added in onCreateContextMenu: 1 sets a wallpaper and 3 shares;
			// group 2 is not added there and does nothing.
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						permissionRequestCode = 2;
						// Stored so that the permission callback can act on the same photo after
						// the user answers.
						pendingItemId = index;
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
							// When the user has declined before, an explanation dialog is shown
							// first and the permission is requested only on OK; Cancel drops the
							// request.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
								final String permissionRequestMessage = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery115405.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new AlertDialog.Builder(this).setMessage(permissionRequestMessage).setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
								break;
							} else {
								ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
								break;
							}
						} else {
							// Permission already held, so the wallpaper is set without a round
							// trip through onRequestPermissionsResult.
							setAsWallpaper(pendingItemId);
						}
					}
					break;

				case 2:
					break;

				case 3:
					if (canShare) {
						// getShareIntent returns null when the photo has no asset path, and then
						// no chooser is started.
						final Intent chooser = canShare ? getShareIntent(index) : null;
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering here pairs with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, filter);

		// -1 means the theme id has not been read yet, so it is read once.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery115405_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			// Cells are sized so the shorter screen side holds about three. For 1080x1920,
			// min(360, 640) = 360, 1080 / 360 = 3 columns of 360 px; for 1000x1920, 1000 / 333 = 3
			// but 1000 / 333.0 ≈ 3.003, so a fourth column is added and thumbnails become 250 px.
			int minimumDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			columnCount = (display.getWidth() / minimumDimension);
			if (columnCount < display.getWidth() / (double)minimumDimension) {
				++columnCount; // add a column for the remaining width
			}
			
			// Integer division can leave a few pixels of width unused.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
					
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
					
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// Created after thumbnailSize is known, since holders size their images from it.
			adapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
				recyclerView.addItemDecoration(itemDecoration);
			}

			recyclerView.setAdapter(adapter);
		}

		// The ad is loaded whether or not the recycler view was found.
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; leaving it out would leak the receiver when the
		// activity is destroyed.
		unregisterReceiver(wallpaperChangedReceiver);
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

		// Code 2 is the value used by both request paths in onContextItemSelected; a grant resumes
		// the stored pendingItemId, while a denial or empty result does nothing.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setAsWallpaper(pendingItemId);

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Reads the thumbnail file names once at construction, so the item count is that array's
	 * length. The same positions index R.array.Gallery115405_photo_files in getPhotoAssetPath, so
	 * the two arrays are read in step.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		Resources resources;
		int photoArrayResId = R.array.Gallery115405_photo_index_files;
		String[] photoFiles;
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;

		/**
		 * A tap opens the detail view; the long-press menu is only attached when sharing or
		 * wallpaper setting is enabled.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Each thumbnail is a square of the width computed in onCreate, so a row of
					// columnCount fills the screen.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {

				// The current adapter position becomes the "index_position" extra of the detail
				// intent.
				int index = getAdapterPosition();

                try {
					// The detail activity is resolved by name at click time; if the class cannot
					// be found, the click is ignored.
					Class<?> activityClass = Class.forName("welvabex.small.kitchen.ideas.Gallery115405_Content");
					Intent intent = new Intent(Gallery115405.this, activityClass);
					// CLEAR_TOP brings an existing instance of the detail activity to the front by
					// finishing activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", index);
					ActivityLauncher.launch(Gallery115405.this, intent);
				}
				catch (ClassNotFoundException e) {
					return;
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id, which onContextItemSelected reads back as
				// the photo index.
				final int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}

		public PhotoAdapter(Context context) {
            this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = Gallery115405.this.getResources();
			// Loaded once; changes to the array resource need a new adapter.
			photoFiles = resources.getStringArray(photoArrayResId);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
				// The same string serves as asset path, cache key and view tag.
				String photoFile = "Gallery115405/gallery_407297_374273_115405/" + photoFiles[position];
				ImageLoadTask thumbnailTask = new ImageLoadTask(photoViewHolder.thumbnail, photoFile);
				// The tag records the path the view is waiting for; when the cache returns a
				// drawable at once, it is shown and the tag is cleared.
				photoViewHolder.thumbnail.setTag(photoFile);

				BitmapDrawable result = imageCache.load(photoFile, thumbnailTask);

				if (result != null) {
					photoViewHolder.thumbnail.setImageDrawable(result);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches the view itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder result = new PhotoViewHolder(v);
			return result;
		}
	}

    private Uri copyPhotoToGallery(int index, boolean copyForWallpaper) {

        String assetRef = getPhotoAssetPath(index);
        String assetName = "";
        String assetExtension = "";
        File targetFile = null;
        String targetUri = null;
        Uri result = null;

        if (assetRef != "") {
            result = Uri.parse(assetRef);
        }

        if (result != null) {

            assetName = result.getLastPathSegment();
            assetExtension = assetName.substring(assetName.lastIndexOf("."));

            // change file name for wallpaper
            if (copyForWallpaper) {

                if (assetName != null && !"".equals(assetName)) {
                    assetExtension = assetName.substring(assetName.lastIndexOf("."));
                    assetName = "wallpaper";
                }
                else {
                    assetName = "wallpaper";
                    assetExtension = ".jpg";
                }
            }
            else {

                if (assetName == null || "".equals(assetName)) {
                    assetName = "image";
                    assetExtension = ".jpg";
                }
            }

            File targetFilePath;

            // API 8 and later have a public-directory call; older systems build the same Pictures
            // path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                targetFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
            }
            else {
                targetFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Small Kitchen Ideas");
            }

            // Create the storage directory if it does not exist
            if (!targetFilePath.exists()) {
                targetFilePath.mkdirs();
            }

            String targetFilePathString = targetFilePath.getAbsolutePath();

            if (targetFilePathString != null) {
                // uniqueFileUrl never overwrites: it appends a counter until the name is free.
                targetUri = uniqueFileUrl(targetFilePathString, assetName, assetExtension);
            }

            if (targetUri != null) {
                result = Uri.parse(targetUri);
                if (result != null) {
                    targetFile = new File(result.getPath());
                }
            } else {
                result = null;
            }

            if (targetFile != null) {

                try {
                    // openFd needs the asset stored uncompressed in the package; otherwise it
                    // throws an IOException, which is caught below and yields null.
                    AssetFileDescriptor inFile = getResources().getAssets().openFd(assetRef);
                    copyAssetToFile(inFile, targetFile);

                    // Asks the media scanner to index the new file so it appears in the gallery
                    // and in MediaStore queries.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Null tells setAsWallpaper to show the failure toast.
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Maps a position to the full-size asset path, or "" when that array entry is empty; the index
     * must lie within the array.
     */
    private String getPhotoAssetPath(int index) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery115405_photo_files);

        String assetPath = "";

        if (!"".equals(photoFiles[index])) {
            assetPath = "Gallery115405/gallery_407297_374273_115405/" + photoFiles[index];
        }

        return assetPath;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer; both streams are closed in finally,
     * and errors are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor inFile, File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int n = 0;
            // read returns -1 at end of stream and may fill less than the buffer, so only n bytes
            // are written each pass.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void setAsWallpaper(int index) {

        Uri copiedFileUri = null;

        // install as background
        if (canSetWallpaper) {

            // install as background directly on systems before API 9
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
                String assetRef = getPhotoAssetPath(index);

                if (assetRef != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // finds the flag and shows the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetRef);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(is);
                        } finally {
                            // Closing in finally frees the asset stream even if setStream throws.
                            is.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {

                // install as background through the "set as" chooser

                if (canSetWallpaper) {

                    Uri backgroundUri = null;
                    String assetRef = getPhotoAssetPath(index);

                    if (assetRef != "") {

                        // canSetWallpaper is true inside this branch, so the copy is named
                        // "wallpaper" plus the original extension.
                        copiedFileUri = copyPhotoToGallery(index, canSetWallpaper);
                        if (copiedFileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File file = new File(copiedFileUri.getPath());
                        String filePath = file.getAbsolutePath();

                        // Looks up an existing MediaStore row for the copied path so its content
                        // Uri can be reused; an id of 42 gives .../images/media/42.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int imageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                            backgroundUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            backgroundUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whether or not a row matched.
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Try launching standard background chooser
                        if (backgroundUri != null) {
                            String mimeType = "image/*";
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(backgroundUri, mimeType);
                            intent.putExtra("mimeType", mimeType);

                            Intent backgroundChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            backgroundChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(backgroundChooser);
                            } catch (ActivityNotFoundException e) {

                                if (FallbackHelper.hasFallback()) {
                                    FallbackHelper.showFallback(this);
                                }
                                else {

                                    // no chooser available: set the wallpaper directly
                                    try {
                                        if (assetRef != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(assetRef);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(is);
                                                } finally {
                                                    is.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException e2) {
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
     * Builds an ACTION_SEND chooser whose stream is a content Uri made of the asset provider
     * authority plus the asset path; returns null when sharing is off or the photo has no path.
     */
    private Intent getShareIntent(int index) {

        Intent intent = null;

        if (canShare) {

            intent = new Intent(Intent.ACTION_SEND);
            String mimeType = "image/jpeg";

            intent.setType(mimeType);

            String assetRef = getPhotoAssetPath(index);

            if (assetRef != "") {

                // provider reference
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + assetRef));

                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }

        return intent;
    }

    /**
     * Reacts to ACTION_WALLPAPER_CHANGED, toasting only for wallpapers this activity set directly,
     * and clears the flag so each direct set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}

    private static String uniqueFileUrl(String path, String filename, String extension) {

		String genericFileName = filename + extension;
		File file = new File(path, genericFileName);
		int i = 0;

		// find first available file name with current prefix and extension
		while (file.exists()) {
			genericFileName = filename + (++i) + extension;
			file = new File(path, genericFileName);
		}

		// absolute file URL
		return "file://" + path + File.separator + genericFileName;
	}
}
