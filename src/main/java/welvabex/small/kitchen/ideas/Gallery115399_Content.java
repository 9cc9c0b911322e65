/*
 * Shows a swipeable, full-screen gallery of photos bundled as app assets, with captions that can
 * be toggled, a share action and a set-as-wallpaper action. The pager adapter builds one photo
 * fragment per entry of the photo-file string array. The activity tracks those fragments through
 * weak references so a caption toggle can reach every page that is still alive. Sharing hands a
 * content URI for the asset to a chooser. A wallpaper request first passes the storage permission
 * check, then either streams the asset into WallpaperManager or copies it to public Pictures
 * storage and offers it through an attach-data chooser. The caption flag survives recreation
 * through the saved instance state.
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
 * Serves as the detail screen for one gallery and as the listener for its pager's page changes, so
 * scrolling and selection keep each visible page's captions in line with captionsShown.
 */
public class Gallery115399_Content extends AndromoActivity  implements ViewPager.OnPageChangeListener {

    /**
     * One helper shared by every instance of this activity; it is only used to ask whether the
     * material theme is active.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Both are assigned in onCreate; the menu, permission and page callbacks read them and assume
     * onCreate has already run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int initialPosition = -1;

    /**
     * Holds the request code that onRequestPermissionsResult matches on; checkStoragePermission
     * sets it to 2, the same literal used in the no-rationale branch and in the result switch.
     */
    private int permissionRequestCode;

    /**
     * Pages come from the photo-file, title and caption string arrays, which are indexed in
     * parallel by page position, so the title and caption arrays need at least as many entries as
     * the file array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to its most recently instantiated fragment. Entries are cleared but
         * never removed, so a lookup can return a reference whose target is gone, and callers must
         * check get() for null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);

            WeakReference<Fragment> ref = this.fragmentRefs.get(position);

            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo-file array alone; the title and caption
            // arrays are not consulted here.
            return getResources().getStringArray(R.array.Gallery115399_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null if resources or any of the three arrays are unavailable. Otherwise the
            // fragment gets the asset path under the gallery folder, the matching title and
            // caption, the current caption flag and the shared image cache.
            Fragment fragment = null;

            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery115399_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery115399_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery115399_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery115399/gallery_407297_374273_115399/" + photoFiles[position],
                        photoTitles[position], photoCaptions[position], captionsShown, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem; either way the result is stored as a fresh weak reference, and
            // any older one is cleared.
            Object object = super.instantiateItem(viewGroup, position);
            if (object != null) {
                // The cast assumes getItem only builds PhotoViewerFragment pages.
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * Copies the photo at a position into a fixed subfolder of the public Pictures directory and
     * returns a file URI for the copy. It returns null when the position has no photo, no path
     * could be built, or copying failed.
     */
    private Uri copyAssetToStorage(int position, boolean asWallpaper) {
        Uri uri = null;
        File file = null;

        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "dish.png" yields ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpaper, the base name is replaced by "wallpaper" and the asset's
                // extension is kept, so "dish.png" becomes "wallpaper.png", or "wallpaper1.png" if
                // that name is taken. Ordinary saves keep the asset's own name.
                if (asWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File folder;
                // From Froyo on, the public Pictures directory comes from the platform API; older
                // releases build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Small Kitchen Ideas");
                }
                else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }

                // mkdirs also creates missing parent directories; its result is not checked, so a
                // failure only appears later when the copy throws.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String path = folder.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, filename, extension);
                }

                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }

                if (file != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; for
                        // other assets it throws IOException, which lands in the catch below and
                        // makes the method return null.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new file, so other gallery apps and
                        // the MediaStore query in setAsWallpaper can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String path, String filename, String extension) {
        String newPath = filename + extension;

        int index = 0;
        File file = new File(path, newPath);
        while (file.exists()) {
            index++;
            newPath = filename + index + extension;
            file = new File(path, newPath);
        }

        return "file://" + path + File.separator + newPath;
    }

    // Ask for the storage permission before setting the wallpaper
    private void checkStoragePermission() {
        // Set before either request branch so that the request made from the rationale dialog
        // carries the code onRequestPermissionsResult expects.
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // One listener serves both dialog buttons: OK issues the permission request, and
                // Cancel does nothing, which leaves the wallpaper unchanged.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery115399_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * When true, onCreate opens the pager at the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;

    /**
     * Fixed once per instance from the device capability check; it gates the wallpaper menu
     * entries and both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Neither flag is changed anywhere in this class; they only gate the share and caption
     * features.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Shows the success toast only when a wallpaper change arrives while wallpaperPending is set.
     * Only the direct WallpaperManager paths set the flag, and clearing it here keeps later
     * wallpaper changes silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    private boolean wallpaperPending = false;

    /**
     * Field initializers run in declaration order, so captionsEnabled, declared above, is already
     * true here; onCreate then sets this again from saved state or from captionsEnabled.
     */
    private boolean captionsShown = captionsEnabled;

    /**
     * Looks up or creates the fragment at a position and passes it the caption flag and the force
     * argument. Out-of-range positions are ignored, which covers position + 1 past the last page
     * in onPageScrolled.
     */
    private void refreshFragment(int position, boolean captionsShown, boolean force) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem serves as a lookup: the adapter returns the existing fragment for
            // the position if it holds one, and the weak reference map is refreshed as a side
            // effect.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);

            if (fragment != null) {
                fragment.setCaptionsShown(captionsShown, force);
            }
        }
    }

    // Passed to each photo fragment
    private ImageCache imageCache = null;

    /**
     * Streams the asset to the destination in 8 KB chunks through buffered streams, overwriting
     * any existing file. A read, write or close failure is printed and rethrown, so
     * copyAssetToStorage can report failure.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            int length;
            // read returns -1 at the end of the stream; only the bytes actually read are written,
            // so a short final chunk is not padded.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing in the finally block releases the streams on both success and failure, and
            // closing the output flushes its buffer to the file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds a chooser around an ACTION_SEND intent whose stream extra is a content URI: the
     * provider authority followed by the asset path. Returns null when sharing is off or the
     * position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;

        if (shareEnabled) {
            Intent sendIntent;
            if (shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to JPEG whatever the asset's extension is.
                sendIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    sendIntent = null;
                }
            }
            else {
                sendIntent = null;
            }

            if (sendIntent != null) {
                // Wrapping the intent in a chooser makes the system show the app picker each time
                // rather than use a default app.
                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Returns "" for a negative or too-large position or for a blank array entry, and callers
     * treat "" as no photo. Otherwise it returns the asset path; an entry "a.jpg" gives
     * "Gallery115399/gallery_407297_374273_115399/a.jpg".
     */
    private String getPhotoPath(int position) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery115399_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            path = "Gallery115399/gallery_407297_374273_115399/" + photoFiles[position];
        }

        return path;
    }

    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int position) {
        Uri uri = null;
        if (wallpaperEnabled) {
            // The legacy path streams the asset straight into WallpaperManager with no storage
            // copy, and is used before Gingerbread unless FallbackHelper forces the chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
                // Use the old WallpaperManager API
                String path = getPhotoPath(position);
                if (path != "") {

                    try {
                        // Set before the stream call so that the wallpaper-changed broadcast this
                        // change triggers finds it true and shows the success toast. It is reset
                        // on failure so that no toast follows.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closing in the finally block releases the asset stream even when
                            // setStream throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    // Use newer API
                    String path = getPhotoPath(position);
                    if (path != "") {

                        // wallpaperEnabled is true on this path, so the copy is named "wallpaper"
                        // with the asset's extension.
                        uri = copyAssetToStorage(position, wallpaperEnabled);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File file = new File(uri.getPath());
                        final String absolutePath = file.getAbsolutePath();

                        // Look up the saved file in the MediaStore, otherwise add it
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absolutePath}, null);
                        // A match on the DATA column reuses the image's existing MediaStore row.
                        // If the file exists but has no row yet, a row holding just its path is
                        // inserted. In both cases uri becomes a content URI.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        }
                        else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);

                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch ran, after its id has been read.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e) {
                                // When no app can take the image, a fallback offered by
                                // FallbackHelper comes first. Only without one does the code
                                // stream the asset straight into WallpaperManager, as the legacy
                                // path does.
                                if (FallbackHelper.hasFallback()) {
                                    FallbackHelper.showFallback(this);
                                }
                                else {
                                    try {
                                        // Fall back to the old WallpaperManager API
                                        if (path != "") {

                                            try {
                                                // Same flag handling as the legacy path: the success
                                                // toast appears only when the wallpaper-changed
                                                // broadcast arrives while the flag is set.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException ex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While the user drags, the page at position and the page after it are both on screen, so
        // both get the current caption flag; refreshFragment ignores position + 1 beyond the last
        // page.
        refreshFragment(position, captionsShown, false);
        refreshFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's currentView reference before the newly selected page is refreshed.
        pager.currentView = null;
        refreshFragment(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery115399_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and returns any other
     * style unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage: {
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            }

            case R.style.DetailOverrides_UnpinnedNoImage: {
                return R.style.DetailOverrides_PinnedNoImage;
            }
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected boolean isDetailActivity() { return true; }

    /**
     * The parent screen counts as reachable only when the material theme is active.
     */
    @Override
    protected boolean isParentReachable() { return themeHelper.hasTheme(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: group 1 starts the wallpaper flow
     * through the permission check and group 3 starts sharing. Group 2 is consumed with no action,
     * and any other group is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = false;
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    consumed = true;
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                }

                case 2: {
                    consumed = true;
                    break;
                }

                case 3: {
                    consumed = true;

                    if (shareEnabled) {
                        Intent intent = createShareIntent(position);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
            }
        }

        if (!consumed) {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery115399_activity_title);

        // A restored bundle without the key defaults to captions shown; a fresh start uses
        // captionsEnabled.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }

        // The cache is obtained before the adapter exists, since getItem hands it to every
        // fragment it builds.
        imageCache = ImageCache.getInstance(this);

        // Set up a broadcast receiver to handle wallpaper changed intents
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver is active only between
        // those two callbacks.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current screen; at a density of 2.0 that gives a 32 px
        // gap between pages.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);

        pager.setAdapter(pagerAdapter);
        // The listener is attached before the initial setCurrentItem, so a jump to a different
        // page from the intent's index also reaches onPageSelected.
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int targetIndex = -1;

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                targetIndex = bundle.getInt("index_position", -1);
            }

            if (targetIndex != -1) {
                // Passing false jumps without the scroll animation. A missing extra gives -1 and
                // leaves the first page showing, and ViewPager clamps an index past the end to the
                // last page.
                pager.setCurrentItem(targetIndex, false);
            }
        }

        // Loads the gallery banner ad into the layout's content ad container.
        AdHelper.loadAd(Gallery115399_Content.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.GALLERY_BANNER);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Only offer the option to set as wallpaper if this feature is available and hasn't been globally disabled
        if (wallpaperEnabled) {
            // Group ids 1 and 3 added here are the values onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Items are removed only when their feature flag is off; otherwise the inflated menu keeps
        // them.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share entry is added in code rather than inflated, and it always shows as an
            // action with the share icon.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();

        // Unregister this receiver to avoid leaking
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as consumed; only the default branch asks the superclass.
        boolean consumed = true;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share: {
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            }

            case R.id.captions: {
                // The current page is refreshed first with force set to true. Every other page
                // with a live fragment reference is then updated without forcing, and pages whose
                // fragment is gone get the new flag from getItem when they are rebuilt.
                captionsShown = !captionsShown;

                int currentIndex = pager.getCurrentItem();

                // Update the current item first
                refreshFragment(currentIndex, captionsShown, true);

                // Immediately update other instantiated fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    // An entry may be missing or cleared by destroyItem; either way fragment stays
                    // null and the page is skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = (PhotoViewerFragment)fragmentRef.get();
                    }

                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsShown(captionsShown, false);
                    }
                }
                break;
            }

            case R.id.set_as_wallpaper: {
                // This entry starts the permission check without testing wallpaperEnabled here;
                // onCreateOptionsMenu removes the item when the feature is off.
                checkStoragePermission();
                break;
            }

            default: {
                consumed = super.onOptionsItemSelected(item);
            }
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage permission request from checkStoragePermission. A grant
            // continues to setAsWallpaper for the page now showing; a denial or a cancelled
            // request with empty results ends the flow silently.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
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
    protected void setContentView() { setContentView(R.layout.photo_main); }
}
