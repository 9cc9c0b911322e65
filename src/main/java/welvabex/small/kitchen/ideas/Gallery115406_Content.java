/*
 * Shows a swipeable pager of photos bundled as app assets, built from three parallel string arrays
 * of file names, titles and captions, and lets the user toggle captions, share the current photo
 * or set it as wallpaper. The inner adapter creates one viewer fragment per position and keeps
 * weak references so the activity can push the shared captionsShown flag to live pages; that flag
 * survives recreation through the saved-state bundle. Setting wallpaper always passes through a
 * storage-permission check, then either streams the asset to WallpaperManager or copies it to
 * public Pictures storage and offers an attach-data chooser. A receiver registered in onCreate and
 * unregistered in onDestroy turns a wallpaper-changed broadcast into a success toast only while
 * wallpaperPending is set.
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
 * Full-screen photo detail screen that listens to its own pager so caption visibility follows the
 * page being shown or dragged.
 */
public class Gallery115406_Content extends AndromoActivity
         implements ViewPager.OnPageChangeListener {

    /**
     * Bundle key under which captionsShown is written in onSaveInstanceState and read back in
     * onCreate and onRestoreInstanceState.
     */
    private static final String KEY_CAPTION_ENABLED = "CaptionState";

    PhotoViewPager viewPager;
    Gallery115406_Content.PhotoPagerAdapter pagerAdapter;

    int startIndex = -1;

    /**
     * When true, onCreate opens the pager at the index_position extra of the launching intent
     * instead of page 0.
     */
    private boolean scrollToRequestedIndex = true;
    /**
     * Evaluated once when the activity is constructed; when false the wallpaper menu item is
     * removed, the context menu entry is not added and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Besides seeding captionsShown, this decides whether the captions toggle appears in the
     * options menu at all.
     */
    private boolean captionsEnabledByDefault = true;

    private final BroadcastReceiver wallpaperChangedReceiver = new Gallery115406_Content.WallpaperChangedReceiver();
    /**
     * Set just before a stream is handed to WallpaperManager and cleared on IOException or when
     * the receiver fires, so only wallpaper changes started here produce the success toast. The
     * chooser path never sets it, so it gets no toast from this screen.
     */
    private boolean wallpaperPending = false;

    private boolean captionsShown = captionsEnabledByDefault;
    /**
     * Obtained in onCreate and handed to every fragment the adapter creates, so all pages share
     * one cache.
     */
    private ImageCache imageCache = null;

    /**
     * Shared across instances; only isParentReachable uses it.
     */
    private static ThemeHelper themeHelper =
            new ThemeHelper();

    /**
     * Request code sent by the rationale dialog's OK button; checkStoragePermission sets it to 2
     * so the answer lands in the case handled by onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery115406_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle overrides the default; if the key is absent the value falls back to
            // true.
            captionsShown = savedInstanceState.getBoolean(KEY_CAPTION_ENABLED, true);
        } else {
            captionsShown = captionsEnabledByDefault;
        }

        imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);


        pagerAdapter = new Gallery115406_Content.PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Set margin for paged Pictures
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        // The 16dp gap is converted to pixels for the screen density, so on a density of 2.0 the
        // pages are 32 pixels apart.
        viewPager.setPageMargin(pageMargin);

        // The adapter must be attached before setCurrentItem below, otherwise there are no pages
        // to jump to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (scrollToRequestedIndex) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            // -1 means the extra was absent or there were no extras at all, and the pager stays on
            // its first page.
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        // Fills the ad container in the layout using the content-screen ad settings.
        AdHelper.loadAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ), AdConfig.CONTENT );
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate when state is being restored, so it reapplies the same saved flag
        // with the same true default.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean(KEY_CAPTION_ENABLED, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Un-register BroadcastReceiver
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // When the default is off, the toggle is removed, so captions stay hidden for the life
            // of the screen.
            if (!captionsEnabledByDefault) {
                // Captions are off by default, so hide the menu item.
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share action is added in code rather than from the menu resource, pinned to the
        // toolbar with a share icon.
        if (shareEnabled) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is flipped first, then the centre page changes with animation while
                // every other live page changes instantly.
                captionsShown = !captionsShown;
                int center = viewPager.getCurrentItem();
                setFragmentCaptions(center, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Only fragments still held by the adapter's weak-reference map are reached;
                    // pages created later pick up captionsShown when getItem builds them.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentReferences.get(i);
                    PhotoViewerFragment fragment = null;
                    if (reference != null) {
                        fragment = (PhotoViewerFragment) reference.get();
                    }

                    if (i != center && fragment != null) {
                        fragment.setCaptionsShown(captionsShown, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                // Goes through the permission check, which calls setAsWallpaper itself once write
                // access is available.
                checkStoragePermission();
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(KEY_CAPTION_ENABLED, captionsShown);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Entries are told apart by group ID, 1 for wallpaper and 3 for share, because both use
        // item ID 0; onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = viewPager.getCurrentItem();
        if (pos != -1) {
            // Unknown groups fall through to the superclass; the handled groups return true so the
            // event stops here.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;

                case 2:
                    // TODO Add operation
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a pager position to an asset path, or returns an empty string when the position is
     * outside the photo_files array or its entry is blank. For example, position 0 with an entry
     * of a.jpg yields the folder prefix followed by a.jpg.
     */
    private String getPhotoPath(int pos) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery115406_photo_files);

        if (pos >= 0 && pos < photoFiles.length) {
            if (!"".equals(photoFiles[pos])) {
                // Uses the same folder prefix as getItem, so the file shared or saved is the same
                // asset the page displays.
                String filename = "Gallery115406/gallery_407297_374273_115406/" + photoFiles[pos];
                return filename;
            }
        }

        return "";
    }

    /**
     * Builds an image/jpeg ACTION_SEND intent for the photo at pos and wraps it in a chooser
     * titled with share_using. Returns null when sharing is disabled or getPhotoPath finds no file
     * for that position.
     */
    private Intent createShareIntent(int pos){

        Intent shareIntent = null;

        if (shareEnabled) {

            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            if (shareIntent != null) {
                shareIntent.setType("image/jpeg");

                String photoPath = "";
                photoPath = getPhotoPath(pos);
                if (photoPath != "") {
                    // A content URI under the app's FileAssetProvider authority, with the asset
                    // path appended, lets the receiving app read the photo through that authority
                    // rather than a file on storage.
                    Uri photoFileUri = Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoFileUri);
                }
                else {
                    shareIntent = null;
                }
            }
        }

        if (shareIntent != null) {
            // Wrapping in a chooser asks the user every time instead of reusing a remembered
            // default app.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Three outcomes: permission already granted sets the wallpaper at once; a rationale dialog is
     * shown first if the system advises it; otherwise the permission is requested directly. Both
     * request paths end in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {

        // Set before the dialog is built so its OK button requests with code 2; the direct request
        // below passes the same 2 literally.
        this.permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* --
                // don't block this thread waiting for the user's
                // response! After the user sees the explanation, try
                // again to request the permission.
                String permissionRationale = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onDialogOptionClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel just dismisses the dialog, leaving the wallpaper unset
                                // and nothing requested.
                                switch (which){
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery115406_Content.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(permissionRationale)
                        .setPositiveButton(android.R.string.ok, onDialogOptionClickListener)
                        .setNegativeButton(android.R.string.cancel, onDialogOptionClickListener)
                        .create()
                        .show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
            }

        } else {
            // Permission has already been granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Only code 2, the storage request for the wallpaper, is handled here; any other code goes to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses whichever page is current when the answer arrives; a denial or an empty
                    // result array does nothing.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sets the photo at pos as wallpaper in one of two ways. Below Gingerbread, unless
     * FallbackHelper.forceChooser is true, the asset streams straight into WallpaperManager.
     * Otherwise it is copied to public storage and a set-as chooser is launched, with a direct
     * stream or FallbackHelper as the last resort when no app can handle it.
     */
    private void setAsWallpaper(int pos) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.forceChooser()) {
                String photoPath = "";
                photoPath = getPhotoPath(pos);
                if (photoPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast finds it true
                        // and shows the success toast.
                        wallpaperPending = true;

                        InputStream is = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // The finally block closes the asset stream whether or not setStream
                            // throws.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // Failed to set wallpaper, so don't expect to get the ACTION_WALLPAPER_CHANGED
                        // intent fired. In this case, we'll notify the user of the error. Otherwise,
                        // the receiver will take care of notifying the user of success.
                        wallpaperPending = false;
                        // On failure no broadcast is expected, so the error toast is shown here
                        // instead.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled) {
                String photoPath = "";
                photoPath = getPhotoPath(pos);
                if (photoPath != "") {
                    // The chooser needs a real file other apps can open, so the asset is first
                    // copied out; a null URI means the copy failed and the user is told.
                    Uri photoFileUri = saveImageToGallery(pos, wallpaperEnabled);
                    if (photoFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri attachUri = null;
                    File photoFile = new File(photoFileUri.getPath());
                    String absolutePath = photoFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals that path. If
                    // one exists its ID becomes the URI, for example ID 42 gives the images
                    // content URI with /42 appended; if none exists but the file does, a new row
                    // is inserted.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] {absolutePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        attachUri = Uri.withAppendedPath(baseUri, "" + id);
                    }
                    else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        attachUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed on every branch once the ID has been read or the insert is done.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (attachUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets any app that accepts set-as
                        // data offer itself; the mimeType extra carries the same type for
                        // receivers that read it there.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(attachUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");

                        Intent wallpaperChooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app run in its own task.
                        wallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(wallpaperChooserIntent);
                        } catch (ActivityNotFoundException activityNotFound) {
                            // No app can take the attach intent, so either FallbackHelper handles
                            // it or the original asset is streamed to WallpaperManager as on old
                            // devices.
                            if (FallbackHelper.hasFallback())
                            {
                                FallbackHelper.showFallback(this);
                            }
                            else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;

                                            InputStream is = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            // Failed to set wallpaper, so don't expect to get the ACTION_WALLPAPER_CHANGED
                                            // intent fired. In this case, we'll notify the user of the error. Otherwise,
                                            // the receiver will take care of notifying the user of success.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException nex) {
                                }
                            }

                        }

                    }

                }
            }
        }
    }

    private Uri saveImageToGallery(int pos, boolean saveAsWallpaper) {

        File destFile = null;
        Uri filePathUri = null;

        String targetPath = "";
        targetPath = getPhotoPath(pos);
        if (targetPath != "") {
            Uri targetFilePath = Uri.parse(targetPath);
            if (targetFilePath != null) {
                String assetName = targetFilePath.getLastPathSegment();

                // Takes the extension with its dot from the last period, so beach.png gives .png.
                String filename = assetName.substring( assetName.lastIndexOf(".") );
                // Example: asset beach.png with saveAsWallpaper true saves as wallpaper.png, or
                // wallpaper1.png if that already exists.
                if (saveAsWallpaper) {
                    if (assetName != null && !"".equals(assetName)) {
                        filename = assetName.substring( assetName.lastIndexOf(".") );
                        assetName = "wallpaper";
                    }
                    else {
                        assetName = "wallpaper";
                        filename = ".jpg";
                    }
                }
                else if (assetName == null || "".equals(assetName)) {
                    assetName = "image";
                    filename = ".jpg";
                }

                File destDir;
                // Froyo and later use the system's public Pictures directory; older versions build
                // the same location by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
                }
                else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }

                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                String destFilePath = destDir.getAbsolutePath();
                if (destFilePath != null) {
                    destFilePath = buildUniqueFilePath(destFilePath, assetName, filename);
                }
                if (destFilePath != null) {
                    filePathUri = Uri.parse(destFilePath);
                    if (filePathUri != null) {
                        destFile = new File (filePathUri.getPath());
                    }
                }

                if (destFile != null) {
                    // Copy file as per new name.
                    try {
                        // openFd works on the asset by path and hands copyAssetToFile a descriptor
                        // to read from.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(targetPath);
                        copyAssetToFile(afd, destFile);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePathUri)); // Autoadd to gallery
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A null return tells setAsWallpaper to show the failure toast.
                        filePathUri = null;
                    }
                }
            }
        }

        return filePathUri;
    }

    static private String buildUniqueFilePath(String path, String fileName, String extension) {
        String unique = fileName + extension;
        File dir = new File(path);
        File file = new File(dir, unique);
        for(int dupe = 1; file.exists(); dupe++) {
            unique = fileName + dupe + extension;
            file = new File(dir, unique);
        }
        return "file://" + path + File.separator + unique;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer, logging and rethrowing any
     * IOException so the caller can treat the copy as failed. The finally block closes both
     * streams, input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192]; // 8KB

            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            int bytesRead = 0;
            // read returns -1 only at end of stream; each chunk writes exactly the bytes read, so
            // the last partial buffer is not padded.
            while((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * While dragging, the page at position and the one after it can both be on screen, so both get
     * the current caption state without animation; past the last page, setFragmentCaptions returns
     * early.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Cleared on every page change, before captions are applied to the newly selected page.
        viewPager.currentView = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /**
     * Returns early for positions outside 0 to count minus 1. instantiateItem hands back the
     * fragment already held for that position or creates one, and the adapter override records it
     * in the weak-reference map.
     */
    private void setFragmentCaptions(int pos, boolean show, boolean animate) {
        if (pos < 0 || pos >= pagerAdapter.getCount()) {
            return;
        }

        PhotoViewerFragment myFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, pos);
        if (myFragment != null) {
            myFragment.setCaptionsShown(show, animate);
        }
    }

    /**
     * Non-static inner class so it can read and clear the activity's wallpaperPending flag; it
     * receives every wallpaper change but reacts only to one started here.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // We assume success, as an exception will have been thrown if otherwise.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Swaps the unpinned detail styles for their pinned counterparts; any other style from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int value = super.getDetailOverridesResId();
        if (value == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            value = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (value == R.style.DetailOverrides_UnpinnedNoImage) {
            value = R.style.DetailOverrides_PinnedNoImage;
        }
        return value;
    }

    /**
     * setAsWallpaper also calls this, discarding the title it returns.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return (getString(R.string.Gallery115406_activity_title));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Builds a PhotoViewerFragment per page and tracks live instances by position so the activity
     * can reach them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; weak values mean the map does not keep destroyed fragments
         * alive, so entries may yield null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photofiles = resources.getStringArray(R.array.Gallery115406_photo_files);
                String[] phototitles = resources.getStringArray(R.array.Gallery115406_photo_titles);
                String[] photocaptions = resources.getStringArray(R.array.Gallery115406_photo_captions);
                if (photofiles != null && phototitles != null && photocaptions != null) {
                    // The three arrays are read at the same index, so titles and captions need at
                    // least as many entries as photo_files, which sets the page count.
                    fragment = PhotoViewerFragment.newInstance("Gallery115406/gallery_407297_374273_115406/" + photofiles[position], phototitles[position], photocaptions[position], captionsShown, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Re-read from resources on each call, so the page count always equals the photo_files
            // entry count.
            return getResources().getStringArray(R.array.Gallery115406_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                // Any earlier reference for this position is cleared and replaced, so the map
                // holds one live reference per position.
                WeakReference<Fragment> oldRef = fragmentReferences.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its key stays, so later lookups get a reference whose
            // get returns null, which onOptionsItemSelected checks for.
            WeakReference<Fragment> oldRef = fragmentReferences.get(position);
            if (oldRef != null) {
                oldRef.clear();
            }
        }

    }

    @Override
    protected void setContentView() {
        // Layout must contain the pager and the contentAdLayout container that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isParentReachable() {

        // Up navigation to the parent is available only when the material theme is in use.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {

        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        // This screen leaves custom window colouring to the base class.
        boolean handle = false;
        return handle;
    }

    @Override
    protected boolean isDetailActivity() {

        // Marks the screen as a detail view for the base activity.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {

        // onCreate relies on the toolbar to show the gallery title.
        return true;
    }

}
