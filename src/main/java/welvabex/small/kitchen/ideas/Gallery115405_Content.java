/*
 * Shows a swipeable gallery of photos bundled in the app's assets, with optional captions,
 * sharing, and setting a photo as the wallpaper. A fragment state pager adapter builds one viewer
 * fragment per entry of the photo-file string array, paired with the title and caption at the same
 * index, and keeps weak references to live fragments so that a caption toggle reaches every loaded
 * page. Menu and context-menu choices lead either to a share chooser that points at a content
 * provider URI, or to a storage-permission check that comes before setting the wallpaper. The
 * wallpaper is set directly through WallpaperManager on devices below Gingerbread; otherwise the
 * asset is copied into a public Pictures folder and offered to an "attach data" chooser, with a
 * direct set as the last resort. A receiver registered for the activity's lifetime shows a success
 * toast when a wallpaper-changed broadcast follows a set this screen started.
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
import android.view.MenuInflater;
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

public class Gallery115405_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int pendingPosition = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Bundle key under which caption visibility is saved in onSaveInstanceState and read back in
     * both onCreate and onRestoreInstanceState.
     */
    private static final String STATE_CAPTION = "CaptionState";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the wallpaper action.
     */
    private static final int PERMISSION_REQUEST_DEVICE_STORAGE = 2;
    /**
     * Shared by all instances; used here only to ask whether the "material" theme is active.
     */
    private static welvabex.small.kitchen.ideas.AndromoActivity.ThemeHelper themeHelper = new welvabex.small.kitchen.ideas.AndromoActivity.ThemeHelper();
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra, if one is given.
     */
    private boolean restorePosition = true;
    /**
     * Computed once per instance from DeviceCapabilities; when false, the wallpaper menu item is
     * removed and no wallpaper context entry is added.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Controls both the starting caption visibility and whether the captions menu item is kept at
     * all.
     */
    private boolean captionsDefault = true;
    /**
     * Set just before each permission check so the rationale dialog's click listener requests with
     * the same code.
     */
    private int permissionRequestCode;
    /**
     * This single instance is registered in onCreate and unregistered in onDestroy; both calls
     * must use the same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager set. It is cleared on IOException or after
     * the receiver shows its toast, so the success toast only follows sets started here.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and handed to every viewer fragment the adapter creates.
     */
    private ImageCache imageCache = null;
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery115405_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style id
     * passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if(overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caption state is resolved before the adapter is created, because getItem reads
        // captionsVisible when it builds each fragment. A saved bundle without the key yields
        // true.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery115405_activity_title);
        if(savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION, true);
        }
        else {
            captionsVisible = captionsDefault;
        }
        imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so wallpaper-changed broadcasts are heard
        // for the whole life of the activity.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels. For example, at a density of 2.0 this is
        // 32px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // The adapter must already be set for setCurrentItem to land on the page. A missing extra
        // gives -1, which keeps the first page; false jumps there without animation.
        if(restorePosition) {
            int idx = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                idx = bundle.getInt("index_position", -1);
            }
            if (idx != -1) {
                pager.setCurrentItem(idx, false);
            }
        }
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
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
        // Pairs with the registerReceiver call in onCreate; skipping it would leak the receiver
        // past the activity.
        unregisterReceiver(wallpaperReceiver);
    }
    
    /**
     * The captions and wallpaper items come from the inflated menu and are removed when their
     * features are off. The share item is added in code and always shown as a toolbar action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // The captions toggle flips the shared flag and applies it to the visible page with
        // animation. Other cached pages get it without animation, and pages created later pick it
        // up in getItem.
        switch(itemId) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                applyCaptionsToPage(currentPosition, captionsVisible, true);
                // Positions whose weak reference is missing or already collected are skipped;
                // those fragments are rebuilt from captionsVisible when next shown.
                for(int c = 0; c < pagerAdapter.getCount(); c++) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(c);
                    Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
                    if(c != currentPosition && fragment != null) {
                        ((PhotoViewerFragment)fragment).setCaptionsShown(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // The wallpaper is only set after the storage permission is confirmed, either
                // right away or from onRequestPermissionsResult.
                checkStoragePermission();
                break;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Persists only the caption flag; the pager restores its own current page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean(STATE_CAPTION, captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is read before super, which restores the fragments' views.
        if(savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every entry uses item id 0, so the chosen action is identified only by its group id: 1 for
     * wallpaper, 3 for share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    /**
     * Dispatches on group id for the current page. A position of -1 hands the item to super, and
     * unknown groups return super's result directly instead of true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int currentPosition = pager.getCurrentItem();
        if(currentPosition != -1) {
            Intent shareIntent;
            switch(item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareIntent(currentPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI made from the
     * app's asset provider authority plus the asset path, then wraps it in a chooser. It returns
     * null when sharing is off or the index has no photo file.
     */
    private Intent createShareIntent(int index) {
        Intent sendIntent = null;
        if(shareEnabled) {
            Intent shareIntent = null;
            if(shareEnabled) {
                String assetPath;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    Uri uri = Uri.parse("content://" + "welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }
            if(shareIntent != null) {
                sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }
    
    /**
     * If the permission is already granted, the wallpaper is set at once. Otherwise the system
     * request is made either directly or after a rationale dialog, and the flow continues in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = PERMISSION_REQUEST_DEVICE_STORAGE;
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        // Only the positive button triggers the request; Cancel just closes the
                        // dialog and nothing further happens.
                        switch(button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery115405_Content.this, new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery115405_Content.this.permissionRequestCode);
                                break;
                            }
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_DEVICE_STORAGE);
            }
        }
        else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }
    
    /**
     * Only the first grant result is checked; a denial or an empty result array (an interrupted
     * request) leaves the wallpaper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_DEVICE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the photo at the index as wallpaper in one of two ways, both only while
     * wallpaperEnabled is true and the index maps to an asset file. Failures are reported with a
     * toast; success is reported later by the wallpaper receiver.
     */
    private void setAsWallpaper(int index) {
        Uri photoUri = null;
        String assetPath = null;
        int imageId;
        if (wallpaperEnabled) {
            // Old devices without "set as" support get the wallpaper set directly;
            // otherwise the copied image is offered to a "set as" chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
                if (wallpaperEnabled) {
                    assetPath = getPhotoAssetPath(index);
                    if (assetPath != "") {
                        try {
                            // Set before setStream so that the wallpaper-changed broadcast it
                            // triggers produces the success toast.
                            wallpaperPending = true;
                            InputStream stream = getResources().getAssets().open(assetPath);
                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                            try {
                                wpManager.setStream(stream);
                            } finally {
                                // The asset stream is closed even when setStream throws; the
                                // IOException is then caught below.
                                stream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPathN = getPhotoAssetPath(index);
                    if (assetPathN != "") {
                        // The chooser needs a real file, so the asset is first copied to public
                        // storage. A null result means the copy failed, and the method stops after
                        // the toast.
                        photoUri = copyPhotoToGallery(index, wallpaperEnabled);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File loadedImageFile   = new File(photoUri.getPath());
                        String filePath        = loadedImageFile.getAbsolutePath();
                        // Looks for an existing MediaStore row with this file path. If one is
                        // found, its content URI is built from the row id; otherwise, if the file
                        // exists, a new row is inserted. The cursor is closed either way.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            imageId   = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoUri  = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        }
                        else if (loadedImageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            // ATTACH_DATA with an image MIME type lets the user pick an app that
                            // can use the image, such as a wallpaper setter. NEW_TASK is added to
                            // the chooser intent.
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException notFound) {
                                if (FallbackHelper.hasFallback()) {
                                    FallbackHelper.showFallback(this);
                                } else {
                                    try {
                                        if (assetPathN != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(assetPathN);
                                                WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wpManager.setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private Uri copyPhotoToGallery(int index, boolean forWallpaperUse) {
        Uri copiedPhotoUri = null;
        File destFile = null;
        String sourceAssetPath = getPhotoAssetPath(index);
        if (sourceAssetPath != "") {
            Uri sourceUri = Uri.parse(sourceAssetPath);

            if(sourceUri != null) {
                String sourceLastPathSegment = sourceUri.getLastPathSegment();
                String fileNameBase = sourceLastPathSegment;
                String fileNameExt = sourceLastPathSegment.substring(sourceLastPathSegment.lastIndexOf("."));
                // For wallpaper use the base name is always "wallpaper" with the source extension.
                // Otherwise the original file name is reused, and "image.jpg" is used only when
                // the segment is empty.
                if (forWallpaperUse) {
                    if (sourceLastPathSegment != null && !"".equals(sourceLastPathSegment)) {
                        fileNameBase = "wallpaper";
                        fileNameExt = sourceLastPathSegment.substring(sourceLastPathSegment.lastIndexOf("."));
                    } else {
                        fileNameBase = "wallpaper";
                        fileNameExt = ".jpg";
                    }
                }
                else if (sourceLastPathSegment == null || "".equals(sourceLastPathSegment)) {
                    fileNameBase = "image";
                    fileNameExt = ".jpg";
                }
                File sharedDirectory = null;
                // On Froyo and later the public Pictures directory comes from the platform;
                // earlier versions build the same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sharedDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
                } else {
                    sharedDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }
                if (!sharedDirectory.exists()) {
                    sharedDirectory.mkdirs();
                }

                String fileUri = sharedDirectory.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = uniqueFileUri(fileUri, fileNameBase, fileNameExt);
                }

                if (fileUri != null) {
                    copiedPhotoUri = Uri.parse(fileUri);
                    if (copiedPhotoUri != null) {
                        destFile = new File(copiedPhotoUri.getPath());
                    }
                }
                
                if(destFile != null) {
                    try {
                        // The asset is opened as a file descriptor and streamed to the
                        // destination. A media scanner broadcast then makes the new file visible
                        // in galleries. Any IOException clears the result so callers see null.
                        AssetFileDescriptor assetDesc = getResources().getAssets().openFd(sourceAssetPath);
                        copyAssetToFile(assetDesc, destFile);
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", copiedPhotoUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException chainEx) {
                        chainEx.printStackTrace();
                        copiedPhotoUri = null;
                    }
                }
            }
        }
        return copiedPhotoUri;
    }
    
    /**
     * Ignores positions outside the adapter's range, such as position + 1 on the last page.
     * instantiateItem returns the existing fragment when there is one, and it also refreshes the
     * adapter's weak-reference cache.
     */
    private void applyCaptionsToPage(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(fragment != null) {
                fragment.setCaptionsShown(visible, animate);
            }
        }
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String baseDir, String nameBase, String nameExt) {
        int duplicateCount = 0;
        String fileNameWithExt = nameBase + nameExt;
        File f = new File(baseDir, fileNameWithExt);
        while(f.exists()) {
            duplicateCount++;
            fileNameWithExt = nameBase + duplicateCount + nameExt;
            f = new File(baseDir, fileNameWithExt);
        }
        return "file://" + baseDir + File.separator + fileNameWithExt;
    }
    
    /**
     * Returns an empty string for an out-of-range index or an empty array entry, and callers treat
     * that as "no photo". Otherwise the result is the fixed gallery asset folder plus the file
     * name.
     */
    private String getPhotoAssetPath(int index) {
        String photoFileName = "";
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery115405_photo_files);
        if(index >= 0 && index < photoFileArray.length && !"".equals(photoFileArray[index])) {
            photoFileName = "Gallery115405/gallery_407297_374273_115405/" + photoFileArray[index];
        }
        return photoFileName;
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1. The input is closed before
     * the output in finally, which also flushes the buffered output. Errors are printed and
     * rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dest) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte buffer0[] = new byte[8192];
            int b;
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dest));
            while((b = inputStream.read(buffer0)) != -1) {
                outputStream.write(buffer0, 0, b);
            }
        }
        catch (IOException chainEx) {
            chainEx.printStackTrace();
            throw chainEx;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException chainEx) {
                chainEx.printStackTrace();
                throw chainEx;
            }
        }
    }
    
    /**
     * While swiping, both the page being left and the one to its right get the current caption
     * state without animation, so captions match on both sides of the drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        applyCaptionsToPage(position, captionsVisible, false);
        applyCaptionsToPage(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's currentView field before the newly selected page gets its caption
        // state.
        pager.currentView = null;
        applyCaptionsToPage(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    /**
     * Supplies one viewer fragment per photo file; the count is re-read from the string array on
     * each call. Off-screen fragments are destroyed and their state is saved by the base class.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference to its live fragment. Because the references are
         * weak, this map does not keep destroyed pages in memory, and readers must treat a null
         * referent as "not loaded".
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public int getCount() {
            int count = getResources().getStringArray(R.array.Gallery115405_photo_files).length;

            return count;
        }

        /**
         * Builds the fragment from the asset prefix plus the file name, with the title and caption
         * at the same position, the current caption flag and the shared image cache. The title and
         * caption arrays therefore need at least as many entries as the file array.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            String pathPrefix = "Gallery115405/gallery_407297_374273_115405/";
            if(resources != null) {
                String photoFileArray[] = resources.getStringArray(R.array.Gallery115405_photo_files);
                String titleArray[] = resources.getStringArray(R.array.Gallery115405_photo_titles);
                String descriptionArray[] = resources.getStringArray(R.array.Gallery115405_photo_captions);
                if(photoFileArray != null && titleArray != null && descriptionArray != null) {
                    fragment = PhotoViewerFragment.newInstance(pathPrefix + photoFileArray[position],
                    titleArray[position], descriptionArray[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class either reuses a restored fragment or calls getItem. Any previous
            // reference for this position is cleared before it is replaced.
            Object object = super.instantiateItem(container, position);
            if(object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> existingFragment = fragmentCache.get(position);
                if(existingFragment != null) {
                    existingFragment.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but leaves the key in the map, so a later lookup finds an empty
            // reference and skips that page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> existingFragment = fragmentCache.get(position);
            if(existingFragment != null) {
                existingFragment.clear();
            }
        }
    }

    /**
     * Listens for the platform wallpaper-changed broadcast. A toast appears only when this screen
     * started the change, and the pending flag is reset so later outside changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
