/*
 * Shows a swipeable pager of photos bundled as app assets. The file names, titles and captions
 * come from parallel string-array resources. Caption visibility is one activity-wide flag that is
 * handed to each page fragment when it is created, pushed to live pages through the adapter's weak
 * references, and kept across recreation under "CaptionState". The options and context menus offer
 * sharing, a captions toggle and setting the photo as wallpaper. The wallpaper path checks the
 * storage permission, copies the asset into the public Pictures folder, finds or inserts a
 * MediaStore row, and opens a "set as" chooser. When no handler exists, it writes the asset
 * straight to WallpaperManager, and a broadcast receiver then confirms success with a toast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

public class Gallery115408_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance; only isParentReachable uses it, to test for the "material" theme.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created in onCreate; applyCaptionState and the captions toggle read it, so neither may run
     * before onCreate.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int pendingIndex = -1;

    /**
     * Set to 2 in ensureStoragePermission before the rationale dialog reads it;
     * onRequestPermissionsResult matches the same value 2.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Evaluated once per instance; it gates the wallpaper menu entries and the whole body of
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    private boolean shareEnabled = true;

    /**
     * Starting caption state when no saved state exists; when false, onCreateOptionsMenu also
     * removes the captions item.
     */
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver =
            new WallpaperChangeReceiver();

    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver after its toast, so wallpaper changes from other sources show no message.
     */
    private boolean wallpaperSetPending = false;

    /**
     * The single caption state for all pages: getItem passes it to new fragments and the captions
     * menu item flips it.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Fetched in onCreate and passed to every fragment that getItem builds.
     */
    private ImageCache imageCache = null;

    /**
     * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it lives
     * exactly as long as the activity.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper set by this activity shows the toast. Clearing the flag means each
            // set shows it at most once.
            if (Gallery115408_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery115408_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Copies the asset for a position into the public Pictures/Small Kitchen Ideas folder and
     * returns its file Uri, or null when the position has no photo path. In wallpaper mode the
     * copy is named "wallpaper" and keeps the source extension. An existing file is never
     * overwritten because uniqueFilePath picks a free name. A copy IOException is logged and null
     * is returned.
     */
    private Uri copyPhotoToStorage(int position, boolean wallpaper) {
        Uri result = null;
        File file = null;
        // getPhotoPath yields an empty string for an index outside the file array or an empty
        // entry, which ends the method with null.
        String resourceName = getPhotoPath(position);
        if (resourceName == "") {
            return null;
        }
        Uri uri = Uri.parse(resourceName);
        if (uri == null) {
            return null;
        }
        String filename = uri.getLastPathSegment();
        // The extension keeps its dot: for "oak.png" it is ".png". In wallpaper mode the copy
        // becomes "wallpaper.png", and filename is reset to "wallpaper".
        String extension = filename.substring(filename.lastIndexOf("."));
        if (!wallpaper) {
            if (filename != null && !"".equals(filename)) {
                extension = filename.substring(filename.lastIndexOf("."));

            } else {
                filename = "image";
                extension = ".jpg";
            }
        } else {
            if (filename != null && !"".equals(filename)) {
                extension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                extension = ".jpg";
            }
        }
        File path;
        // The public Pictures directory call needs API 8; older releases build the same folder by
        // hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            path = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Small Kitchen Ideas");
        } else {
            path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
        }
        // The mkdirs result is not checked; if the folder still does not exist, opening the output
        // file throws an IOException and the method returns null.
        if (!path.exists()) {
            path.mkdirs();
        }
        String dirPath = path.getAbsolutePath();
        String fileUrl = null;
        if (dirPath != null) {
            fileUrl = Gallery115408_Content.uniqueFilePath(dirPath, filename, extension);
        }
        if (fileUrl != null) {
           result =  Uri.parse(fileUrl);
            if (result != null) {
                file = new File(result.getPath());
            }
        }
        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // otherwise it throws an IOException, which is caught below.
                Gallery115408_Content.copyAsset(getResources().getAssets().openFd(resourceName), file);
                // The scan request makes the media scanner index the new file, so setAsWallpaper
                // can find it in MediaStore by its path.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Tries fileName+extension, then appends 1, 2 and so on until no file has that name. Example:
     * with "wallpaper.jpg" and "wallpaper1.jpg" present, i reaches 2 and the result ends in
     * "wallpaper2.jpg".
     */
    private static String uniqueFilePath(String filePath, String fileName, String extension) {
        int i = 0;
        String name = fileName + extension;
        for (File f = new File(filePath, name); f.exists(); f = new File(filePath, name)) {
            i++;
            name = fileName + i + extension;
        }

        return "file://" + filePath + File.separator + name;
    }

    /**
     * Both wallpaper menu paths enter here. With the permission already granted, the current page
     * is set at once; otherwise the flow resumes in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode=2;
        int hasStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Any result other than PERMISSION_GRANTED is treated as not granted.
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale is due after an earlier denial; only the OK button sends the request,
            // and Cancel drops the wallpaper action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery115408_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery115408_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // The literal 2 matches the case that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Apply the captions state to the view with the given index.
     *
     * @param viewIndex   The index of the view to modify.
     * @param visible     Caption visibility state
     * @param allowAnimation Enables or disables animations during the update.
     */
    private void applyCaptionState(int viewIndex, boolean visible, boolean allowAnimation) {
        PhotoViewerFragment fragment;

        // Indexes outside 0..count-1 are ignored. instantiateItem returns the existing fragment or
        // builds one through getItem, and in both cases it records a weak reference to it.
        if (viewIndex >= 0 && viewIndex < adapter.getCount()) {
            fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, viewIndex);
            if ((fragment != null)) {
                fragment.setCaptionsShown(visible, allowAnimation);
            }

        }
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. An IOException from copying or
     * closing is printed and rethrown to the caller, and the finally block closes whichever
     * streams were opened.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in;
        OutputStream out;
        in = null;
        out = null;

        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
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
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates page position and position + 1 without animation. A position + 1 past the end is
        // dropped by the range check in applyCaptionState.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // On every selection, the pager's currentView is reset and the new page gets the current
        // caption state without animation.
        pager.currentView = null;
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery115408_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts, with or without a
        // background image; any other style id passes through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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
        // The parent screen is reachable only when the theme helper reports the "material" theme.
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. When wallpaper is
        // disabled, group 1 continues into case 2 and is reported handled with no action.
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        ensureStoragePermission();
                        return true;
                    }


                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        // createShareIntent returns null when sharing is off or the page has no
                        // photo path, so the null check stops any launch in those cases.
                        Intent sendIntent = createShareIntent(currentItem);
                        if (null != sendIntent) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;

            }

        }


        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery115408_activity_title);
        if (bundle != null) {
            // Saved state wins over captionsDefault; a bundle that lacks the key yields true.
            captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }
        imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered before any wallpaper can be set from this screen, so a direct set is always
        // followed by its toast.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // The adapter must exist before setAdapter below, and the pager must exist before the
        // position jump and any caption update.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());


        pager = (PhotoViewPager) findViewById(R.id.pager);


        // The margin is 16 dp. At density 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(this);
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int position=-1;
            if (extras != null) {
                // A missing extra or a value of -1 leaves the pager on its first page; the jump
                // skips the smooth-scroll animation.
                position = extras.getInt("index_position", -1);
            }
            if( position!=-1) {
                pager.setCurrentItem(position, false);
            }
        }

        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), welvabex.small.kitchen.ideas.ads.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items use group ids 1 and 3 with item id 0, because onContextItemSelected dispatches on
        // the group id alone.
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions and wallpaper items come from the inflated menu and are removed when
            // unused; the share item is added in code and always shown in the action bar with its
            // icon.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (null != item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != item) {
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
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The share, captions and wallpaper ids count as handled; every other id goes to the
        // superclass.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                break;
            case R.id.captions:
                // The current page animates its change. Other pages that are still alive switch
                // without animation through the adapter's weak references, and pages with cleared
                // references get the new state from getItem when rebuilt.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                applyCaptionState(currentItem, captionsVisible, true);
                for (int j = 0; j < adapter.getCount(); j++) {
                    if (j == currentItem) {
                        continue;
                    }
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = adapter.fragmentReferences.get(j);
                    if (null != weakReference) {
                        fragment = weakReference.get();
                    }
                    if (null != fragment) {
                        ((PhotoViewerFragment) fragment).setCaptionsShown(captionsVisible, false);
                    }
                }

                break;

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 2 is handled here. The wallpaper uses the page shown when the
            // result arrives, not the page shown when the request was made.
            case 2:
                // An empty result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // The same key and default as onCreate; it runs before the superclass restores the
            // fragment views.
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Stored under "CaptionState", which both onCreate and onRestoreInstanceState read
            // back.
            bundle.putBoolean("CaptionState", captionsVisible);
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
     * Builds a SEND intent of type image/jpeg whose stream is a content Uri formed from the app's
     * asset provider authority and the asset path, wrapped in a chooser. For path
     * "Gallery115408/gallery_407297_374273_115408/a.jpg", the Uri is that provider prefix followed
     * by the same path. It returns null when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent sendIntent=null;
        String photoPath;
        Uri internalUri;
        if (shareEnabled) {
            if (shareEnabled) {
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("image/jpeg");
                photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    internalUri= Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath);
                    sendIntent.putExtra("android.intent.extra.STREAM",internalUri);
                } else {
                    sendIntent=null;
                }
            } else {
                sendIntent=null;
            }

            if (null != sendIntent) {
                sendIntent= Intent.createChooser(sendIntent, getString(R.string.share_using));

            }

        }
        return sendIntent;
    }

    /**
     * Looks up the index in the photo file array and prefixes the asset folder. It returns an
     * empty string when the index is outside the array or the entry is empty, and callers test for
     * that.
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        String photoFiles[] = getResources().getStringArray(R.array.Gallery115408_photo_files);
        if (photoIndex >= 0 && photoIndex < photoFiles.length) {
            String imageName = photoFiles[photoIndex];
            if (!"".equals(imageName)) {
                        photoPath = "Gallery115408/gallery_407297_374273_115408/" + imageName;
            }
        }
        return photoPath;
    }

    /**
     * Runs only when wallpaper is enabled. On the chooser branch, it copies the photo to public
     * storage, resolves a MediaStore Uri and offers a "set as" chooser. On the other branch, or
     * when no chooser handler exists, it streams the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        InputStream inputStream;
        String message;
        if (wallpaperEnabled) {
            // Older devices set the wallpaper directly; the rest go through the "set as" chooser.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.forceChooser()) {
                if (wallpaperEnabled) {
                    String resourceName = getPhotoPath(photoIndex);
                    if (resourceName != "") {
                        // The copy gives other apps a real file and a MediaStore entry; if the
                        // copy fails, only the failure toast is shown.
                        Uri imageUri = copyPhotoToStorage(photoIndex, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Cursor imageCursor;
                        File imageFile = new File(imageUri.getPath());
                        Uri wallpaperUri = null;
                        String photoId;
                        String filePath = imageFile.getAbsolutePath();
                        // First looks for an existing MediaStore row with this file path and
                        // builds its Uri from the row id, for example id 42 gives the images
                        // collection Uri followed by "/42". Failing that, it inserts a new row
                        // holding just the path.
                        String whereClause = MediaStore.Images.Media.DATA + "=? ";
                        String[] whereArgs = new String[]{
                                filePath};
                        imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                        MediaStore.Images.Media._ID},
                                whereClause, whereArgs, null);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            photoId = Integer.toString(imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);

                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch produced the Uri; with no Uri,
                        // nothing further happens.
                        if (imageCursor != null) {
                            imageCursor.close();
                        }
                        if (wallpaperUri != null) {

                            // ATTACH_DATA with an image type lists apps that can use the picture,
                            // such as wallpaper pickers; NEW_TASK lets the chosen app start in its
                            // own task.
                            Intent intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);

                            } catch (ActivityNotFoundException e) {
                                // Reached when no app accepts ATTACH_DATA: the FallbackHelper
                                // screen is preferred, and otherwise the asset is written to the
                                // wallpaper directly.
                                if (FallbackHelper.hasFallback()) {
                                    FallbackHelper.showFallback(this);
                                } else {
                                    try {
                                        if (resourceName != "") {
                                            try {
                                                // Raised before setStream so the WALLPAPER_CHANGED
                                                // receiver shows the success toast; the catch lowers
                                                // it again so a later unrelated change stays silent.
                                                wallpaperSetPending = true;
                                                inputStream = getResources().getAssets().open(resourceName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                return;
                                            } catch (IOException ex) {
                                                wallpaperSetPending = false;
                                                message = getString(R.string.failed_to_set_wallpaper);
                                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                            }
                                            return;
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }

                            }
                        }
                    }
                    return;
                }

            } else {
                // Direct path: the asset stream is written to the wallpaper with no copy to
                // storage and no chooser.
                String resourceName = getPhotoPath(photoIndex);
                if (resourceName != "") {
                    try {

                        wallpaperSetPending = true;
                        inputStream = getResources().getAssets().open(resourceName);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        message = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Pages are FragmentStatePagerAdapter fragments, which can be destroyed and rebuilt.
     * fragmentReferences maps a position to its last instantiated fragment, so the captions toggle
     * can reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {
            // The reference is cleared but the map entry stays, so later lookups for this position
            // find a null fragment and skip it.
            super.destroyItem(container, position, obj);
            WeakReference<Fragment> weakReference = fragmentReferences.get(position);
            if (null != weakReference) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the file array on every call; the title and caption arrays are indexed by the
            // same position and must be at least this long.
            return getResources().getStringArray(R.array.Gallery115408_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment=null;
            String file="";
            String title="";
            String caption="";
            Resources resources = getResources();
            // Returns null when resources or any of the three arrays are unavailable.
            if (resources != null) {
                String photoFiles[] = resources.getStringArray(R.array.Gallery115408_photo_files);
                String photoTitles[] = resources.getStringArray(R.array.Gallery115408_photo_titles);
                String photoCaptions[] = resources.getStringArray(R.array.Gallery115408_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {

                    file= "Gallery115408/gallery_407297_374273_115408/" + photoFiles[position];
                    title=photoTitles[position];
                    caption=photoCaptions[position];


                    // Each new fragment starts with the current captionsVisible, so pages rebuilt
                    // after a toggle already show the right state.
                    fragment = PhotoViewerFragment.newInstance(file, title, caption, captionsVisible,imageCache);

                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Super returns either the fragment restored from saved state or one from getItem. Any
            // older reference for this position is cleared and replaced by a reference to that
            // fragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakReference = fragmentReferences.get(position);
                if (null != weakReference) {
                    weakReference.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
