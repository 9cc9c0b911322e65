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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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

public class Gallery115407_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int initialPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean restoreIndexEnabled = true;
    /**
     * False on devices that DeviceCapabilities reports as lacking wallpaper support; it hides the
     * wallpaper menu entries and stops applyWallpaperAt from doing anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Starting caption visibility, also used by onCreateOptionsMenu to decide whether the caption
     * toggle item stays in the menu.
     */
    private boolean captionsDefault = true;
    /**
     * Kept in a final field so the same instance that onCreate registers is the one onDestroy
     * unregisters.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver after it shows its toast, so the success message follows writes started from this
     * screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility; it is saved under "CaptionState" and passed to every fragment
     * the adapter creates.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Shared image cache handed to every fragment; it is obtained in onCreate before the adapter
     * is built, because getItem passes it on.
     */
    private ImageCache imageCache = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private static ThemeHelper themeHelper = new ThemeHelper();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery115407_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
        // id is returned unchanged.
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            res = R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu group ids match those added in onCreateContextMenu: group 1 is wallpaper and group
        // 3 is share.
        int pos = viewPager.getCurrentItem();
        if (pos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        // Wallpaper goes through the permission check first because the
                        // newer-build path copies the image to external storage.
                        requestStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(pos);
                        // createShareIntent returns null when sharing is off or the page has no
                        // file name, so nothing is started in that case.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery115407_activity_title);
        if (savedInstanceState != null) {
            // A recreated activity keeps the caption state the user last chose; a fresh launch
            // falls back to captionsDefault.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }
        // The cache must exist before the adapter is attached below, since getItem passes it into
        // each new fragment.
        imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks with the destroyed activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels for the current screen, e.g. 32 px at a
        // display density of 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The activity itself listens to page changes so that captions on the visible and
        // neighbouring pages follow captionsShown.
        viewPager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {
            Bundle bundle = getIntent().getExtras();
            int pos = -1;
            if (bundle != null) {
                // A missing extra leaves -1, so the pager stays on its first page; a valid index
                // jumps there without a scroll animation.
                pos = bundle.getInt("index_position", -1);
            }
            if (pos != -1) {
                viewPager.setCurrentItem(pos, false);
            }
        }

        // Fills the contentAdLayout container in the content layout using the CONTENT ad
        // configuration.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id (1 here, 3 for share) is what onContextItemSelected switches on; the
            // item id is always 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captions off by default, the toggle item is taken out of the inflated menu.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code rather than inflated, and is always shown as a
            // toolbar action with the share icon.
            MenuItem share = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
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
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.share:
                handled = true;
                // Shares whichever page is on screen at the moment the item is tapped.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            case R.id.captions:
                handled = true;
                // The visible page changes with an animation, while the loop below updates other
                // live fragments at once.
                captionsShown = !captionsShown;
                int currentItem = viewPager.getCurrentItem();
                updateFragmentCaptions(currentItem, captionsShown, true);
                // Only fragments whose weak reference is still set get updated; pages created
                // later read captionsShown when getItem builds them.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (weakRef != null ? weakRef.get() : null);
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsShown(captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                handled = true;
                requestStoragePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key as onCreate, defaulting to visible when the key is
            // absent.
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
            // The key must match the one read in onCreate and onRestoreInstanceState.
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
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // The page after position is refreshed too. On the last page, position + 1 is out of range
        // and is ignored by updateFragmentCaptions.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the pager's currentView field before the newly selected page gets its caption
        // state.
        viewPager.currentView = null;
        updateFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the theme helper reports a "material"
        // theme for this activity.
        return themeHelper.hasTheme(this, "material");
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference of its fragment, so the map does not keep
         * destroyed fragments in memory; entries stay in the map after their reference is cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry is kept but its reference is emptied, so later lookups for this
            // position return null from get().
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // Page count is the length of the file-name array; the title and caption arrays are
            // indexed by the same position and need at least as many entries.
            return getResources().getStringArray(R.array.Gallery115407_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFileNames = res.getStringArray(R.array.Gallery115407_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery115407_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery115407_photo_captions);
                if (photoFileNames != null && titles != null && captions != null) {
                    // Each fragment gets the gallery asset folder prefix joined with its file
                    // name, its title and caption, the caption state at creation time and the
                    // shared cache.
                    result = PhotoViewerFragment.newInstance("Gallery115407/gallery_407297_374273_115407/" + photoFileNames[position], titles[position], captions[position], captionsShown, imageCache);
                }
            }
            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position or builds one
            // through getItem; either way the weak reference for the position is replaced.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
            }
            return fragment;
        }
    }

    private Intent createShareIntent(int position) {
        // Builds an ACTION_SEND intent of type image/jpeg whose stream URI is the app's file-asset
        // provider URI followed by the asset path, then wraps it in a chooser; it returns null
        // when sharing is off or the position has no asset.
        Intent shareIntent = null;
        Intent intent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String path = getPhotoAssetPath(position);
                if (path != "") {
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + path));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    private String getPhotoAssetPath(int position) {
        // Returns "" for a position outside the array or with a blank name; otherwise it returns
        // the folder prefix plus the name, e.g. position 0 naming "a.jpg" gives the prefix
        // followed by "a.jpg", and position -1 gives "".
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery115407_photo_files);
        return (position >= 0 && position < photoFileNames.length && !"".equals(photoFileNames[position])) ? "Gallery115407/gallery_407297_374273_115407/" + photoFileNames[position] : "";
    }

    private void setWallpaper(Uri imageUri, int position) {
        if (imageUri != null) {
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType(imageUri, "image/*");
            wallpaperIntent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
            // The chooser is started with NEW_TASK, and when no activity can handle it the catch
            // block below takes over.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                if (FallbackHelper.hasFallback()) {
                    FallbackHelper.showFallback(this);
                } else {
                    try {
                        // Set the wallpaper directly from the asset.
                        String photoAssetPath = getPhotoAssetPath(position);
                        if (photoAssetPath != "") {
                            try {
                                // The flag is raised before setStream so that it is already true
                                // when the wallpaper-changed broadcast reaches the receiver.
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    // The asset stream is closed whether or not setStream
                                    // succeeds.
                                    inputStream.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e1) {
                                // Cleared on failure so that a later wallpaper change made
                                // elsewhere does not trigger the success toast.
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        // Do nothing.
                    }
                }
            }
        }
    }

    private void applyWallpaperAt(int position) {
        // Below Gingerbread, unless FallbackHelper forces the chooser, the asset is streamed
        // straight into WallpaperManager with no copy or permission-dependent file.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
            if (wallpaperEnabled) {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                Uri uri = null;
                // Newer builds need a real file, so the asset is first copied into the app's
                // Pictures folder; a null result means the copy failed.
                Uri contentUri = saveImageToPictures(position, wallpaperEnabled);
                if (contentUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File imageFile = new File(contentUri.getPath());
                String filePath = imageFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row whose DATA column equals the file path and
                // builds its content URI from the row id; with no row and an existing file, a new
                // row is inserted instead.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The cursor is closed on every path, including when it has no rows.
                if (cursor != null) {
                    cursor.close();
                }
                setWallpaper(uri, position);
            }
        }
    }

    /**
     * Copies the asset to the app's Pictures folder under a name that is not yet taken, and
     * returns its file URL, or null when the copy fails.
     */
    private Uri saveImageToPictures(int position, boolean setAsWallpaper) {
        Uri destinationUri = null;
        File destinationFile = null;
        String path = getPhotoAssetPath(position);
        if (path != "") {
            Uri sourceUri = Uri.parse(path);
            if (sourceUri != null) {
                String filename = sourceUri.getLastPathSegment();
                // The extension is taken from the last dot onward, e.g. "kitchen.jpg" gives
                // ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (setAsWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        // Wallpaper copies are renamed to "wallpaper" plus the original extension,
                        // so repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
                        filename = "wallpaper";
                    } else {
                        extension = ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (filename != null && !"".equals(filename)) {
                        // Don't touch the original values.
                        extension = filename.substring(filename.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                        filename = "image";
                    }
                }
                File pictures;
                // From Froyo on, the public Pictures directory comes from the platform; older
                // builds build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }
                if (!pictures.exists()) {
                    // Creates the folder and any missing parents on first use.
                    pictures.mkdirs();
                }
                String directory = pictures.getAbsolutePath();
                if (directory != null) {
                    directory = uniqueFileUrl(directory, filename, extension);
                }
                if (directory != null) {
                    // Parses the URL back so its path can back the destination File and the
                    // media-scan broadcast.
                    destinationUri = Uri.parse(directory);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if (destinationFile != null) {
                    try {
                        // openFd throws for assets stored compressed in the package; that
                        // IOException lands in the catch below, which makes the method return
                        // null.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, destinationFile);
                        // Make Android make this image visible from the Photos app.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null result tells applyWallpaperAt to show the failure toast.
                        destinationUri = null;
                    }
                }
            }
        }
        return destinationUri;
    }

    private static String uniqueFileUrl(final String parent, final String name,
                                        final String extension) {
        int i = 0;
        String filename = name + extension;
        File candidate = new File(parent, filename);
        while (candidate.exists()) {
            filename = name + (++i) + extension;
            candidate = new File(parent, filename);
        }
        return "file://" + parent + File.separator + filename;
    }

    private static void copyAssetToFile(final AssetFileDescriptor afd, final File destFile)
            throws IOException {
        // Copies in 8 KB chunks until read returns -1; any read or write error is logged and
        // rethrown to the caller.
        InputStream input = null;
        OutputStream output = null;
        try {
            final byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    // Closing the buffered output flushes its remaining bytes, so an error here is
                    // rethrown too.
                    output.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void requestStoragePermission() {
        // Set to 2 so the request made from the rationale dialog uses the same code that
        // onRequestPermissionsResult handles.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not yet granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation why this permission is needed. After the user
                // has seen the explanation, try again to request the permission.
                // {@see onRequestPermissionsResult} for the next step.
                String detailsString = getString(R.string.file_save_permission_request);
                // One listener serves both dialog buttons; only the positive button requests the
                // permission, and cancel just closes the dialog.
                DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery115407_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(
                        detailsString).setPositiveButton(android.R.string.ok, okOnClickListener).setNegativeButton(android.R.string.cancel, okOnClickListener);
                builder.create().show();

            } else {
                // No explanation is necessary. Go ahead and request the permission.
                // {@see onRequestPermissionsResult} for the next step.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // With the permission already granted, the wallpaper is applied to the page on screen
            // right away.
            applyWallpaperAt(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage request from requestStoragePermission; on grant the wallpaper
            // is applied to the page on screen now, and a denial does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    applyWallpaperAt(viewPager.getCurrentItem());
                }
            }
            break;
            default: {
                // Any other request code is left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Receives every wallpaper-changed broadcast while the activity is alive, but toasts and
     * clears the flag only when wallpaperPending is set.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void updateFragmentCaptions(int position, boolean state, boolean animate) {
        // Positions outside the pager are ignored, which covers position + 1 on the last page in
        // onPageScrolled.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment or creates one, and in doing so
            // refreshes the adapter's weak reference for that position.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (f != null) {
                f.setCaptionsShown(state, animate);
            }
        }
    }

    /**
     * Request code read by the rationale dialog's positive button; requestStoragePermission sets
     * it before the dialog can appear.
     */
    private int permissionRequestCode;
}
