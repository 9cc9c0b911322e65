/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square thumbnails to the screen, picks a layout manager
 * and attaches PhotoAdapter. Each ThumbnailHolder opens the detail screen on tap and builds a
 * context menu whose item ids are adapter positions. onContextItemSelected turns those ids into a
 * storage-permission check followed by applyWallpaper, or into a share chooser. applyWallpaper
 * either streams the asset into WallpaperManager or copies it to public Pictures storage and
 * offers an attach-data chooser. wallpaperPending is shared with WallpaperReceiver so the success
 * toast follows only this screen's own wallpaper changes.
 */
package welvabex.small.kitchen.ideas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery115408 extends AndromoActivity {

	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/**
	 * Filled once in onCreate from ThemeHelper when still at the -1 sentinel.
	 */
	int themeId = -1;

	private int selectedIndex = -1;
	/**
	 * Gates both the wallpaper context-menu entry and applyWallpaper; it is false when
	 * DeviceCapabilities reports wallpaper as unsupported.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;

	/**
	 * Set just before this screen writes a wallpaper and cleared by WallpaperReceiver after it
	 * shows its toast, or by the failure path.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * 0 selects a linear list and 1 a grid with spacing decoration; any other value falls back to
	 * a linear list.
	 */
	private int layoutType = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		if (themeId == -1) themeId = ThemeHelper.getThemeId(this);

		setToolbarTitle(R.string.Gallery115408_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Starts from a third of the shorter screen side, then rounds the column count up so
			// the tiles fill the width exactly. For a 1000x1600 display: min(333, 533) = 333, then
			// 1000/333 = 3, and 3 < 3.003 gives 4 columns, so tiles end up 1000/4 = 250 px. For
			// 1080x1920 the result stays at 3 columns of 360 px.
			thumbnailSize = (int) Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;

			if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
				columnCount++;
			}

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

			// The adapter reads the thumbnail file names from resources when it is constructed, so
			// getItemCount reflects that array.
			adapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);

		}

		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery115408_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	public final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private Context context;
		private ImageCache imageCache = null;

		/**
		 * Thumbnails come from the photo_index_files array. Wallpaper and share use the
		 * photo_files array through getPhotoPath, indexed by the same position.
		 */
		int photoArrayId = R.array.Gallery115408_photo_index_files;
		Resources resources = Gallery115408.this.getResources();
		String[] photoNames = resources.getStringArray(photoArrayId);

		public PhotoAdapter(Context context) {

			this.context = context;

			inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(context);

		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
			// A holder whose layout has no thumbnail view is left unbound.
			if (thumbHolder == null || thumbHolder.thumbnail == null) return;

			// PATH USED FOR IMAGE CACHE KEY
			String imgPath = "Gallery115408/gallery_407297_374273_115408/" + photoNames[position];

			ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, imgPath);

			// The path is put on the view as its tag before the cache lookup. It is cleared only
			// when the cache returns a drawable immediately; otherwise the view keeps the path tag
			// and the ImageLoadTask is handed to the cache.
			thumbHolder.thumbnail.setTag(imgPath);

			BitmapDrawable img = imageCache.load(imgPath, task);

			if(img != null) {
				thumbHolder.thumbnail.setImageDrawable(img);
				thumbHolder.thumbnail.setTag(null);
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {

				super(view);

				view.setOnClickListener(this);

				// The context menu is attached only when at least one of its two actions is
				// available.
				if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				// Forces every tile to the square size computed in onCreate.
				if (thumbnail != null) thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));

			}

			@Override
			public final void onClick(View v) {

				int position = getAdapterPosition();

				try {

					// The detail activity is resolved by name; if it cannot be found the exception
					// is swallowed and the tap does nothing.
					@SuppressWarnings("unchecked")
					Class contentActivityClass = (Class.forName("welvabex.small.kitchen.ideas.Gallery115408_" + "Content"));

					Intent nextActivity = new Intent(Gallery115408.this, contentActivityClass);
					nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the adapter position under "index_position".
					nextActivity.putExtra("index_position", position);

					ActivityLauncher.launch(Gallery115408.this, nextActivity);

				} catch (ClassNotFoundException e) {
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				// The item id carries the adapter position, and group 1 marks wallpaper while
				// group 3 marks share; onContextItemSelected decodes both.
				if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

				if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);

			}

		}

	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			// Wallpaper changes made while nothing is pending produce no toast.
			if (wallpaperPending) {

				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;

			}

		}

	}

	private Uri buildWallpaperUri (int photoIndex, boolean forWallpaper) {

		String photoPath = getPhotoPath(photoIndex);

		if (photoPath == "") return null;

		Uri photoUri = Uri.parse(photoPath);
		if (photoUri == null) return null;

		String photoExt = "";
		String fileName = photoUri.getLastPathSegment();

		photoExt = fileName.substring(fileName.lastIndexOf("."));

		if (forWallpaper) {

			if (fileName == null || "".equals(fileName)) {
				fileName = "wallpaper";
				photoExt = ".jpg";
			} else {
				photoExt = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			}

		} else {

			if (fileName == null || "".equals(fileName)) {
				fileName = "image";
				photoExt = ".jpg";
			}

		}

		File dirFile;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
		} else {
			dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
		}

		// mkdirs creates any missing parent folders as well.
		if (!dirFile.exists())
			dirFile.mkdirs();

		String uri = dirFile.getAbsolutePath();
		if (uri != null)
			uri = uniqueFilePath(uri, fileName, photoExt);

		if (uri != null) {

			photoUri = Uri.parse(uri);

			dirFile = null;
			if (photoUri != null) dirFile = new File(photoUri.getPath());

			if (dirFile != null) {

				try {

					// On IOException the copy is abandoned and null is returned.
					copyAsset(getResources().getAssets().openFd(photoPath), dirFile);

					// Asks the media scanner to index the new file so gallery apps and MediaStore
					// can find it.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
					sendBroadcast(mediaScanIntent);

				} catch (IOException e) {
					e.printStackTrace();
					photoUri = null;
				}

			}

		} else {
			photoUri = null;
		}

		return photoUri;

	}

	/**
	 * Returns the asset path for the entry in the photo_files array, or "" when that entry is
	 * empty; callers treat "" as no photo. An index outside the array throws.
	 */
	private String getPhotoPath(int photoIndex) {
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery115408_photo_files);
		if (!"".equals(photoFiles[photoIndex])) photoPath = "Gallery115408/gallery_407297_374273_115408/" + photoFiles[photoIndex];
		return photoPath;
	}

	private static String uniqueFilePath (final String aDirectory, final String aFilename, final String extension) {

        File file = null;

        String newFileName = aFilename + extension;
        file = new File(aDirectory, newFileName);

        int index = 0;

        while(file.exists()) {
            index++;
            newFileName = aFilename + index + extension;
            file = new File(aDirectory, newFileName);
        }

        return "file://" + aDirectory + File.separator + newFileName;

    }

	/**
	 * Streams the asset into dest in 8 KB chunks, creating or truncating the file. Any IOException
	 * is printed and rethrown. Both streams are closed in finally, input first, so a close failure
	 * is rethrown too.
	 */
	private static void copyAsset(AssetFileDescriptor assetFD, File dest) throws IOException {

        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {

            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFD.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dest));

            int i;
            while ((i = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, i);
            }

        } catch (IOException e) {

            e.printStackTrace();
            throw e;

        } finally {

            try {

                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    outStream.close();
                }

            } catch (IOException e) {

                e.printStackTrace();
                throw e;

            }

        }

    }

	/**
	 * Uses one of two routes. Below Gingerbread, unless FallbackHelper forces a chooser, the asset
	 * bytes go straight to WallpaperManager. Otherwise the photo is copied to shared storage and
	 * handed to an ACTION_ATTACH_DATA chooser so another app can apply it.
	 */
	private void applyWallpaper(int photoIndex) {

		if (!wallpaperEnabled) return;


		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {

			String photoPath = getPhotoPath(photoIndex);
			if (photoPath == "") return;

			// WALLPAPER MANAGER METHOD
			try {

				// Set before the write so the WALLPAPER_CHANGED broadcast triggered by setStream
				// finds it true and shows the success toast.
				wallpaperPending = true;

				InputStream inStream = getResources().getAssets().open(photoPath);

				WallpaperManager wpMgr = WallpaperManager.getInstance(Gallery115408.this);
				try {
					wpMgr.setStream(inStream);
				} finally {
					inStream.close();
				}

				getActivityTitleForAnalytics();

			} catch (IOException e) {

				wallpaperPending = false;
				Toast.makeText(Gallery115408.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

			}

		} else if (wallpaperEnabled) {

			String photoPath = getPhotoPath(photoIndex);
			if (photoPath == "") return;

			Uri wallpaperUri = buildWallpaperUri(photoIndex, wallpaperEnabled);
			if (wallpaperUri == null) {
				Toast.makeText(Gallery115408.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				return;
			}

			File wallpaperFile = new File(wallpaperUri.getPath());

			Uri fileUri = null;
			String filePath = wallpaperFile.getAbsolutePath();

		    // Looks up an existing MediaStore row for the copied file by its absolute path. If
		    // none is found and the file exists, a row is inserted so the chooser gets a content
		    // Uri rather than a file path.
		    Cursor cursor = getContentResolver().query(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            new String[] { MediaStore.Images.ImageColumns._ID },
		            MediaStore.Images.Media.DATA + "=? ",
		            new String[] { filePath }, null);

		    if (cursor != null && cursor.moveToFirst()) {

		        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		        fileUri = Uri.withAppendedPath(baseUri, "" + id);

		    } else if (wallpaperFile.exists()) {

		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.DATA, filePath);

		        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		    }
		    if (cursor != null) cursor.close();

            // Without a MediaStore Uri the method returns without showing any message.
            if (fileUri == null) return;

			Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			wallpaperIntent.setDataAndType(fileUri, "image/*");
			wallpaperIntent.putExtra("mimeType", "image/*");

			Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
			// NEW_TASK lets the chooser start as its own task.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			getActivityTitleForAnalytics();

			try {

			    startActivity(chooserIntent);

			} catch (ActivityNotFoundException e) {

				// When no app can handle the chooser, FallbackHelper's fallback is shown if it has
				// one; otherwise the wallpaper is set directly from the asset as in the
				// older-device route.
				if (FallbackHelper.hasFallback()) {

					FallbackHelper.showFallback(Gallery115408.this);

				} else {

					try {

						if (photoPath == "") return;

						// WALLPAPER MANAGER METHOD
						try {

							wallpaperPending = true;

							InputStream inStream = getResources().getAssets().open(photoPath);

							WallpaperManager wpMgr = WallpaperManager.getInstance(Gallery115408.this);
							try {
								wpMgr.setStream(inStream);
							} finally {
								inStream.close();
							}

							getActivityTitleForAnalytics();

						} catch (IOException e2) {

							wallpaperPending = false;
							Toast.makeText(Gallery115408.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

						}

					} catch (NullPointerException e2) {
						return;
					}

				}

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
    	super.onStart();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onStop() {
    	super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean returnValue = true;

		// Item ids are adapter positions set in onCreateContextMenu; -1 means no position, so the
		// item is passed to the superclass.
		int position = item.getItemId();

		if (position != -1) {

			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {

						// The request code and position are stored on the activity because the
						// grant arrives later in onRequestPermissionsResult, and
						// StoragePermissionListener reads the code back from here.
						permissionRequestCode = 2;
						pendingMenuItemId = position;

						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

							// When Android says a rationale should be shown, a dialog explains the
							// need first and its OK button issues the request.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String message = getString(R.string.file_save_permission_request);

								StoragePermissionListener listener = new StoragePermissionListener(this);

								android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create();

								builder.show();

							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}

							// Leaves the switch while the permission is still pending;
							// applyWallpaper runs later from onRequestPermissionsResult.
							break;

						} else {

							applyWallpaper(pendingMenuItemId);

						}

					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {

						Intent shareIntent = null;

						if (shareEnabled) {

							shareIntent = new Intent(Intent.ACTION_SEND);

							shareIntent.setType("image/jpeg");

							String photoPath = getPhotoPath(position);

							if (photoPath != "") {

								// Shares through the app's FileAssetProvider content Uri built
								// from the asset path, so no copy to storage is needed.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));

							} else {

								shareIntent = null;

							}

						}

						if (shareIntent != null) startActivity(shareIntent);

					}
					break;
				default:
					returnValue = super.onContextItemSelected(item);
					break;
			}

		} else {
			returnValue = super.onContextItemSelected(item);
		}

		return returnValue;

	}

	private int pendingMenuItemId;
	int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array, which can arrive when the request is interrupted, is
				// treated as a denial and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingMenuItemId);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only under a theme named "material".
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;

}
