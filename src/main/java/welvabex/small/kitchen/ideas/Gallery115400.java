package welvabex.small.kitchen.ideas;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

/**
 * Photo index activity showing the gallery thumbnails.
 */
public class Gallery115400 extends AndromoActivity {

    /* Helper used to check whether the parent activity can be reached */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /** Adapter used to populate list of thumbnails */
    PhotoAdapter adapter;
    /** The view we use to display the list of thumbnails */
    protected RecyclerView recyclerView;
    /** Layout manager used by recycler view */
    protected RecyclerView.LayoutManager layoutManager;
    /** Request code used when asking for write file permission */
    int permissionRequestCode;
    /** ID of item a request for setting wallpaper was made from */
    private int pendingItemId;

    int themeId = -1;

    private int selectedIndex = -1;

    /** True if the user can set wallpaper */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();

    /** Whether sharing is enabled */
    private boolean shareEnabled = true;

    /** Used to show toast that lets the user know that the wallpaper was set */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /** Size each thumbnail should be */
    private int thumbnailSize = 0;
    /** Number of columns we have */
    private int columnCount = 0;
    /** The style our list takes: 0 for list, 1 for grid */
    private int layoutType = 1;

    /** Mime type used for setting as image */
    private static final String MIME_TYPE_IMAGE = "image/*";

   @Override
    public boolean onContextItemSelected(MenuItem item) {

              // The item id is the adapter position the context menu was built for, not a resource
              // id. A holder with no position gives -1, which is left to the superclass.
              int index =item.getItemId();
    switch (index)
            {
                        case -1:
                return super.onContextItemSelected(item);


    }
        // The group id picks the action: 1 sets the wallpaper, 2 is consumed with no action, and 3
        // shares. These must match the groups added in onCreateContextMenu.
        switch (item.getGroupId()) {

        case 1: {
            if (wallpaperSupported) {

                // Check for permission to write the file
                permissionRequestCode = 2;
                // The position is kept in a field because the grant arrives later, in
                // onRequestPermissionsResult, which has no access to the menu item.
                pendingItemId = index;
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread while waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        String question = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {
                            // Only the positive button requests the permission. Negative or any
                            // other choice leaves the wallpaper unset, and the user has to pick
                            // the menu item again.
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery115400.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        break;
                                }
                                return;
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage(question)
                                .setPositiveButton(android.R.string.ok, yesNoListener)
                                .setNegativeButton(android.R.string.cancel, yesNoListener)
                                .create()
                                .show();
                    } else {

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    setAsWallpaper(pendingItemId);
                }
            }
            // The menu event is consumed even when wallpaper is not supported.
            return true;
        }

        case 2:
            return true;

        case 3:
        {
            if (shareEnabled) {
                // Share using intent
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String assetPath = getAssetPath(index);
                    // getAssetPath returns the literal "" for a blank entry, so this reference
                    // comparison matches exactly that case.
                    if (assetPath != "") {
                        // The asset path is appended unencoded to the provider URI, so file names
                        // should stay URI-safe.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
        }

        default:
            return super.onContextItemSelected(item);


        }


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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper receiver
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(wallpaperReceiver, receiverFilter);

        // -1 means the theme id has not been resolved yet.
        if(themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);

        }

        setToolbarTitle(R.string.Gallery115400_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Set up columns for grid screens
        if(recyclerView != null)  {

            // Get screen size and use this to formulate number of columns and width of each column
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnail size starts as a third of the shorter screen side. Example in portrait at
            // 1080x1920: min(360, 640) = 360, so 1080 / 360 = 3 columns of 360. Both display
            // dimensions must be at least 3 pixels, or the divisions below divide by zero.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = (display.getWidth() / thumbnailSize);
            // Round the column count up when the width isn't an exact multiple, then shrink each
            // cell to fill the width exactly. Example in landscape at 1920x1080: 360 gives 5.33,
            // so 6 columns and 1920 / 6 = 320 pixels each.
            if(columnCount < ((double)display.getWidth()/(double)thumbnailSize)) {
                columnCount++;
            }
            thumbnailSize = display.getWidth()/columnCount;

            // Cell sizes come from the screen, not the adapter contents, so a fixed size holds.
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

            // Set adapter
            adapter = new PhotoAdapter(this);
            // Spacing decoration applies only to the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called to set wallpaper once permission to do so has been granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array means the request was interrupted; treat it the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted.
                    setAsWallpaper(pendingItemId);
                } else {

                    // Permission was not granted. Do nothing, as wallpaper not set
                }
                return;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery115400_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Wallpaper change receiver - use to show a toast when the wallpaper is finished being set
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, including ones made by
            // other apps. The toast shows only while a change started here is pending.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Adapter used to populate list of thumbnails
     * */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Holder representing each thumbnail
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {

                super(itemView);
                itemView.setOnClickListener(this);

                // Attach the context menu only when it would have at least one entry.
                if (wallpaperSupported || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {

                    // Cells are square, sized from thumbnailSize. onCreate computes it before the
                    // adapter is set, so holders always see the final value.
                    LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(imageLayout);
                }
            }

            @Override
            public final void onClick(View v) {
                int index = getAdapterPosition();
                try {
                    // The detail activity is resolved by name. If the class is absent, the click
                    // does nothing.
                    Class<?> contentClass = Class.forName("welvabex.small.kitchen.ideas.Gallery115400_Content");
                    Intent intent = new Intent(Gallery115400.this, contentClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the adapter position. It is -1 if the holder has
                    // been removed from the adapter.
                    intent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery115400.this, intent);

                } catch (ClassNotFoundException t) {
                }

            }
        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            int index = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperSupported) {
                menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
            }
            if(shareEnabled) {
                menu.add(3, index, 0, R.string.photo_context_menu_share);
            }


        }
        }
        private ImageCache imageCache = null;
        private Context context;
        /**
         * Thumbnails come from this array, while full images come from the photo_files array in
         * getAssetPath. Both arrays are indexed by the same position, so they must have the same
         * order and length.
         */
        int fileArrayId =  R.array.Gallery115400_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(fileArrayId);

        private final LayoutInflater inflater;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {return fileNames.length;}

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
            if(thumbHolder != null) {
                if(thumbHolder.thumbnail != null) {

                    String url = "Gallery115400/gallery_407297_374273_115400/" + fileNames[position];

                    // Construct task to get image from cache (or file if not currently in cache)
                    ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, url);

                    // Set tag to current URL
                    thumbHolder.thumbnail.setTag(url);

                    // Get image either from the cache (if it's already been set) or the file to use to populate the image view
                    BitmapDrawable drawable = imageCache.load(url, task);
                    // A non-null result is a cache hit, applied at once, so the tag is no longer
                    // needed.
                    if (drawable != null) {
                        thumbHolder.thumbnail.setImageDrawable(drawable);

                        // Reset tag now that we have set image
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }

        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflated against the parent, but not attached, so the grid's layout params apply.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(itemView);
        }

    }
    /**
     * Returns "" when the entry is blank. The index must be within the photo_files array, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private String getAssetPath(int index) {
        int fileArrayId =  R.array.Gallery115400_photo_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(fileArrayId);
        String assetPath = "";
        if (!"".equals(fileNames[index])) {
            assetPath = "Gallery115400/gallery_407297_374273_115400/" + fileNames[index];
        }
        return assetPath;
    }

    private Uri copyAssetToPictures(int index, boolean asWallpaper) {

            /* Copy image asset to local file so we can set it as wallpaper */
        File destFile = null;
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The file name must contain a dot, or substring(-1) throws before the checks
                // below run.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String filePrefix = fileName;
                // As a wallpaper the copy is named wallpaper plus the original extension.
                // setAsWallpaper always passes true here while wallpaper is supported.
                if (asWallpaper) {
                    // Determine file name parts
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        filePrefix = "wallpaper";
                    } else {
                        filePrefix = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    filePrefix = "image";
                    extension = ".jpg";
                }

                // Get path of folder to save image or file to
                // Version check to avoid deprecation warning
                File destFolder;
                // API 8 and later use the public Pictures directory; earlier levels build the same
                // path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
                } else {
                    destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
                }
                // The mkdirs result is not checked. If the folder is missing, the copy below fails
                // with an IOException, which is logged, and null is returned.
                if(!destFolder.exists()) {
                    destFolder.mkdirs();
                    }
                // Get path to folder
                String destFilename = destFolder.getAbsolutePath();
                if (destFilename != null) {

                    // Calculate unique filename
                    destFilename = uniqueFileUri(destFilename, filePrefix, extension);
                }


                // Copy file if we have a valid filename
                uri = null;
                if (destFilename != null) {
                    uri = Uri.parse(destFilename);
                    if (uri != null) {
                        destFile = new File(uri.getPath());
                    }
                }
                if (destFile != null) {

                    // Copy source to destination
                    try {
                        // openFd only opens assets stored uncompressed in the package. For other
                        // assets it throws, the copy is skipped and null is returned.
                        copyStream(getResources().getAssets().openFd(assetPath), destFile);


                        // Ensure file is indexed by the media scanner
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                    }
                }
                return uri;
            }
        }
        return null;
    }


    /**
     * Work out a unique file URI, appending a counter to the prefix while a file with that name exists
     *
     * @param path - Folder where the file will reside
     * @param prefix - Prefix of the new file without extension
     */
    private static String uniqueFileUri(String path, String prefix, String fileExtension) {
        String name = prefix + fileExtension;
        File file = new File(path, name);
        int count = 0;
        while (file.exists()) {
            count++;
            name = prefix + count + fileExtension;
            file = new File(path, name);
        }
        return "file://" + path + File.separator + name;
    }

    /**
     * Both streams are closed in finally, including when the copy fails. A close failure is
     * rethrown and can replace the original exception. The descriptor itself is not closed here.
     */
    private static void copyStream(AssetFileDescriptor afd, File f) throws IOException {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            final int BUFFER_SIZE = 8192;
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            InputStream is = afd.createInputStream();
            bis = new BufferedInputStream(is);
            FileOutputStream fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;

        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Below API 9, unless the fallback helper forces the chooser, the asset is streamed straight
     * to WallpaperManager. Otherwise it is copied to Pictures and offered through an
     * ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {

            // Older platforms set the wallpaper directly from the asset
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
                String assetPath = getAssetPath(index);
                if (assetPath == "") {
                    return;
                }
                try {
                    // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast finds it and
                    // shows the success toast. It is cleared again on failure.
                    wallpaperSetPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            } else if (wallpaperSupported) {
                String assetPath = getAssetPath(index);
                if (assetPath == "") {
                    return;
                }
                // Copy original image to a local file
                Uri uri = copyAssetToPictures(index, wallpaperSupported);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                File file = new File(uri.getPath());

                // Prepare to check that the media store knows about this file
                uri = null;
                String filename = file.getAbsolutePath();
                ContentResolver contentResolver = getContentResolver();
                // Look up an existing MediaStore row by file path before inserting, so repeated
                // attempts don't add duplicate rows.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filename}, null);

                if (cursor != null && cursor.moveToFirst()) {

                    // Construct URI to the image
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {

                    // Media store doesn't know about the file yet, let's add it
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filename);
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Set this image as wallpaper
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, MIME_TYPE_IMAGE);
                    intent.putExtra("mimeType", MIME_TYPE_IMAGE);

                    // Ensure chooser is shown
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // No app handles ACTION_ATTACH_DATA: use the fallback helper if it has
                        // one, else set the wallpaper directly from the asset, as on older
                        // platforms.
                        if (FallbackHelper.hasFallback()) {
                            FallbackHelper.showFallback(this);
                        } else {
                            try {
                                String asset = getAssetPath(index);
                                if (asset != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream is = getResources().getAssets().open(asset);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException NPE) {
                            }
                        }
                    }
                }
            }
        }
    }
}
