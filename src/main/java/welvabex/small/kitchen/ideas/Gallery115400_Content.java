/*
 * Shows a swipeable gallery of photos packaged as app assets, one fragment per page, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. The pager adapter builds
 * each page from three parallel string-array resources (files, titles, captions) and keeps weak
 * references to created fragments, so a caption toggle can reach pages that already exist. Setting
 * wallpaper first passes through the storage permission check, then either streams the asset
 * straight into WallpaperManager or copies it to the public pictures folder, registers it with the
 * media store and offers it through an ATTACH_DATA chooser. The direct paths set wallpaperPending,
 * which the WALLPAPER_CHANGED receiver turns into a success toast; that receiver is registered in
 * onCreate and unregistered in onDestroy. Caption visibility lives in captionsShown, is saved
 * under "CaptionState", and is pushed to fragments on scroll, page selection and menu toggle.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery115400_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance; here it is read only by isParentReachable to
     * test for the material theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    int currentIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in checkStoragePermission and read by the rationale dialog's listener;
     * onRequestPermissionsResult matches the same literal 2.
     */
    private int permissionRequestCode;
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; when false the wallpaper menu items are removed or never added
     * and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Held in a final field so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true on the two paths that call WallpaperManager.setStream directly, so the
     * receiver's success toast follows those paths and not the chooser path.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this copies captionsDefault, which is
     * already true here.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Assigned in onCreate and handed to each fragment the adapter creates in getItem.
     */
    private ImageCache imageCache = null;

    /** Copies the photo asset into the public pictures folder and returns its file URI, or null on failure. */
    private Uri prepareImageUri(int position, boolean asWallpaper) {
        File file = null;
        // An empty result means the position is out of range or its file entry is blank.
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                // For "Gallery115400/.../a.jpg" this gives "a.jpg", and the extension taken from
                // the last dot keeps the dot, ".jpg".
                String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpapers the base name becomes "wallpaper" but the original extension is
                // kept, so "a.png" is saved as "wallpaper.png"; other images keep their own name.
                if (asWallpaper) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // Public directory lookup needs API 8; on older versions the Pictures path is
                // built by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output file throws and the IOException branch below returns null.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, lastPathSegment, extension);
                }
                Uri uri;
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd only opens assets stored uncompressed in the APK.
                        // Any IOException here or during the copy is logged, and null is returned.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        // The scan broadcast carries the file URI so the media scanner indexes the
                        // new copy.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Nulling the URI is how a failed copy reaches the caller, which then
                        // shows the failure toast.
                        uri = null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /** Appends a counter to the file name until no file with that name exists. */
    private static String uniqueFilePath(String dirPath, String baseName, String extension) {
        String fileName = baseName + extension;
        // The first attempt uses the bare name and the counter only grows on clashes, so names run
        // "wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg".
        int i = 0;
        File file = new File(dirPath, fileName);
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(dirPath, fileName);
        }
        // Returns a file URI string rather than a plain path; prepareImageUri parses it back.
        return "file://" + dirPath + File.separator + fileName;
    }

    private void checkStoragePermission() {
        // Stored in a field so the dialog listener, which runs later, can read it; the direct
        // request below passes the same value 2.
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Rationale is wanted after an earlier denial, so a dialog explains the need before
            // the system prompt is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The same listener is attached to the negative button, where it does
                            // nothing.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery115400_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery115400_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No rationale needed, so the system prompt is shown at once and its answer
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            // Permission already held, so the wallpaper is set for the page on screen with no
            // prompt.
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    private void updateFragmentCaptions(int position, boolean shown, boolean force) {
        // Indexes outside the adapter range are ignored, which covers position + 1 past the last
        // page.
        // instantiateItem returns the existing fragment for a position when there is one, and
        // creates it otherwise.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                // The menu toggle passes force true for the visible page; scroll and selection
                // pass false.
                photoViewerFragment.setCaptionsShown(shown, force);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams; any IOException is logged and
     * rethrown so prepareImageUri can turn it into a null result.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                // read returns -1 at end of stream; only the count actually read is written, so a
                // final 100-byte chunk writes 100 bytes, not 8192.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Input is closed before output; closing the buffered output flushes any bytes still
            // held in its buffer.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                // The stream extra is a content URI made of the app's provider authority plus the
                // asset path, so the shared image comes from the APK assets rather than a file on
                // storage.
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            }
            // Wrapped in a chooser titled by share_using; null comes back when sharing is off or
            // the position has no path.
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery115400_photo_files);
        // With ten file entries, position 10 or -1 gives "", as does a blank entry; otherwise the
        // asset folder prefix is added, matching the path getItem builds.
        return (position < 0 || position >= files.length || "".equals(files[position])) ? "" : "Gallery115400/gallery_407297_374273_115400/" + files[position];
    }

    private void setAsWallpaper(int position) {
        Uri uri = null;
        String photoPath;
        String photoFilePath;
        if (!this.wallpaperEnabled) {
            return;
        }
        // Before API 9, unless FallbackHelper.forceChooser() returns true, the asset is streamed
        // straight into WallpaperManager with no copy or chooser.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
            photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds
                    // it and shows the success toast; reset on failure so no toast appears.
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // The asset stream is closed whether setStream succeeds or throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        if (this.wallpaperEnabled) {
            photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true at this point, so the copy is named as a wallpaper.
                Uri prepareImageUri = prepareImageUri(position, this.wallpaperEnabled);
                if (prepareImageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(prepareImageUri.getPath());
                // The absolute path is the key for the media store's _data column in the lookup
                // and insert below.
                photoFilePath = file.getAbsolutePath();
                // An existing row for the file is reused by its _id, e.g. id 42 gives
                // ".../images/media/42"; otherwise a new row is inserted. If the file is missing
                // too, uri stays null and nothing further happens.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{photoFilePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                } else if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", photoFilePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    // ATTACH_DATA with an image type lets the user pick any app that accepts the
                    // image; the "mimeType" extra repeats the type for receivers that read it.
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK so it opens in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No activity can take the chooser: show the fallback if
                        // FallbackHelper.hasFallback() returns true, otherwise set the wallpaper
                        // directly from the asset as on old platforms.
                        if (FallbackHelper.hasFallback()) {
                            FallbackHelper.showFallback(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ex) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the left page and position + 1 the page coming in, so both
        // follow the current caption state without forcing.
        updateFragmentCaptions(position, this.captionsShown, false);
        updateFragmentCaptions(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        // Only the newly selected page is updated here; neighbours are handled by the scroll
        // callback.
        updateFragmentCaptions(position, this.captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery115400_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style passes
        // through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only while the material theme is active.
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
        boolean handled;
        // -1 means no current page; then the item goes to the superclass untouched.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share;
            // groups 1, 2 and 3 report handled even when nothing runs, any other group goes to the
            // superclass.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        // Wallpaper setting always starts with the permission check, which
                        // continues to setAsWallpaper when storage access is granted.
                        checkStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        int position;
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery115400_activity_title);
        if (bundle != null) {
            // A saved state restores the caption flag, defaulting to shown when the key is absent;
            // a fresh start uses captionsDefault.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        // Registered for the whole activity lifetime; onDestroy unregisters it.
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap between pages becomes 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is set before the starting page is chosen below, so the pager has pages to
        // move to.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The "index_position" extra picks the starting page; when absent the pager stays
                // on page 0, and false skips the scroll animation.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        // The ad is placed in contentAdLayout, which the photo_main layout must provide along with
        // the pager.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), welvabex.small.kitchen.ideas.ads.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Group ids 1 and 3 are the values onContextItemSelected switches on; item id and
            // order are both 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is offered only when captions are on by default.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code rather than inflated; its id R.id.share is handled in
            // onOptionsItemSelected.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps share visible in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; skipping it would leave the receiver registered
        // after the activity is gone.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The flag is flipped first so the visible page, forced, and every other live page
                // get the new value.
                this.captionsShown = !this.captionsShown;
                int currentItem = this.pager.getCurrentItem();
                updateFragmentCaptions(currentItem, this.captionsShown, true);
                // Pages whose reference is missing or cleared (destroyed or collected) are
                // skipped; pages created later read captionsShown in getItem.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment photoViewerFragment;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentReferences.get(i);
                    if (weakReference != null) {
                        photoViewerFragment = (PhotoViewerFragment) weakReference.get();
                    } else {
                        photoViewerFragment = null;
                    }
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionsShown(this.captionsShown, false);
                    }
                }
                handled = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                handled = true;
                break;
            case R.id.share:
                // Shares the page currently on screen.
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                handled = true;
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
            case 2:
                // The results array is empty when the request is interrupted, hence the length
                // check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Continues the wallpaper flow only on a grant; a denial ends it silently.
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Read before super so the flag is in place when the superclass restores views.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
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
            // Saved after super under the key that onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", this.captionsShown);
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
        // This layout must contain the pager and contentAdLayout views looked up in onCreate.
        setContentView(R.layout.photo_main);
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // WALLPAPER_CHANGED fires for any wallpaper change, so the toast appears only when
            // this activity set the flag, and clearing it limits it to one toast per set.
            if (Gallery115400_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery115400_Content.this.wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let destroyed fragments be collected; destroyItem clears entries instead
         * of removing them, so the map keeps a key for each position ever instantiated.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            super.destroyItem(viewGroup, position, obj);
            // Clearing the reference after destruction keeps the caption loop in
            // onOptionsItemSelected from reaching a dead fragment.
            WeakReference<Fragment> weakReference = this.fragmentReferences.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, read from resources on each call.
            return Gallery115400_Content.this.getResources().getStringArray(R.array.Gallery115400_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery115400_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery115400_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery115400_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery115400_photo_captions);
                // Titles and captions are indexed by the same position as files, so each array
                // must be at least as long as files or this throws ArrayIndexOutOfBoundsException.
                if (!(files == null || titles == null || captions == null)) {
                    // captionsShown is read at creation, so a new page matches the state the user
                    // last chose.
                    return PhotoViewerFragment.newInstance("Gallery115400/gallery_407297_374273_115400/" + files[position], titles[position], captions[position], Gallery115400_Content.this.captionsShown, Gallery115400_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the fragment already held for this position or builds one
            // through getItem; the old reference is cleared and replaced so the map points at the
            // fragment last returned.
            Object fragment = super.instantiateItem(viewGroup, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> weakReference = this.fragmentReferences.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentReferences.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }
    }
}
