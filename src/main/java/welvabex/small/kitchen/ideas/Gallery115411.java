/*
 * Shows a grid of photo thumbnails loaded from the app's assets and lets the user open a photo,
 * set it as wallpaper or share it. onCreate sizes square cells to the screen, registers a
 * wallpaper-change receiver and attaches a ThumbnailAdapter that loads each cell through
 * ImageCache. A tap starts the detail activity with the item's position, and a long press builds a
 * context menu whose item id is that position; onContextItemSelected routes it by group id.
 * Setting a wallpaper may first wait for the storage permission, keeping the position in
 * pendingItemId until onRequestPermissionsResult. The wallpaperSetInProgress flag links
 * setAsWallpaper to the receiver, which shows a success message when the system reports a change.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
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

/** Photo Index activity */
public class Gallery115411 extends AndromoActivity
{
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable asks it
     * about the current theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    // Data Members
    // View components
    protected RecyclerView recyclerView;
    /**
     * Chosen in onCreate from layoutType: a grid manager for type 1, a linear manager for any
     * other value.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Created only when the layout contains the recycler view, so it stays null otherwise.
     */
    ThumbnailAdapter thumbnailAdapter;

    /**
     * Request code for the storage permission; it must match the case in
     * onRequestPermissionsResult that resumes the wallpaper action.
     */
    int permissionRequestCode;
    /**
     * Photo position waiting for the permission result, so the wallpaper can still be set after
     * the asynchronous permission dialog.
     */
    private int pendingItemId;

    /**
     * -1 means no theme id has been read yet; onCreate reads it only in that case.
     */
    int themeId = -1; 
    private int defaultColor = Color.WHITE; 

    /**
     * Fixed when the activity is built; when false, no wallpaper menu entry is added and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported(); 
    /**
     * Together with wallpaperEnabled, decides whether a thumbnail gets a context menu at all.
     */
    private boolean shareEnabled = true; 

    // Wallpaper set in progres indicator
    private boolean wallpaperSetInProgress = false;

    // Wallpaper change system-event receiver
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    // Layout parameters
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived in onCreate from the screen width and the first-guess
     * thumbnail size.
     */
    private int spanCount = 0;
    /**
     * With 1 the list is a grid and gets spacing decoration; any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1; // RecyclerView Layout type: 0 = ListView, 1 = GridView.
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The same title resource is used for the toolbar, so analytics and screen show the same
        // name.
        return getString(R.string.Gallery115411_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    /**
     * Gets StringArray Resource from XML
     * 
     * @return the class names of the parent activities
     */

    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes);}

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * @return true if the activity's parent activity can be reached
     */
    @Override 
    protected boolean isParentReachable()
    {
        // True only when the theme helper reports a "material" theme for this activity.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true; 
    }

    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        // Stays true for the groups handled here, telling the framework the selection was
        // consumed.
        boolean result = true;
        Intent intent = null;
        final int id = item.getItemId();
        // Item ids are adapter positions; -1 is the position RecyclerView reports for an item no
        // longer bound, so such a selection goes to the superclass.
        if (id != -1)
        {
            // Group ids match those given in onCreateContextMenu: 1 for wallpaper, 3 for share.
            switch (item.getGroupId())
            {
                // Wallpaper requires the storage permission because the photo is copied to the
                // public Pictures folder before the chooser is shown.
                case 1: // wallpaper
                {
                    if (wallpaperEnabled)
                    {
                        // Code and position are stored before any dialog opens, so the permission
                        // callback knows what to resume.
                        permissionRequestCode = 2;
                        pendingItemId = id;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the system advises a rationale, a dialog explains why; only its
                            // OK button requests the permission and Cancel does nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Explain why the permission is needed, then ask for it
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery115411.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                // The break after the dialog leaves the switch without setting the
                                // wallpaper; it is set later from the permission callback, if
                                // granted.
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                break;
                            }
                            // Requests with code 2 directly when no rationale is needed; as above,
                            // the wallpaper is set only in the callback.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                        // Permission already held, so the wallpaper is set at once for the stored
                        // position.
                        setAsWallpaper(pendingItemId);
                    }
                    break;
                }

                // Group 2 is accepted and consumed without any action.
                case 2:
                    break;

                case 3: // share
                {
                    if (shareEnabled)
                    {
                        if (shareEnabled)
                        {
                            // Builds a send intent that shares the photo as a JPEG stream.
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            // An empty path means the photo list has no entry for this position,
                            // and nothing is shared.
                            String assetPath = getAssetPath(id);

                            if (assetPath != "")
                            {
                                // The photo is exposed through the app's own content provider; the
                                // asset path is appended to form the stream URI.
                                final String SHARE_URI_PREFIX = "content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/";
                                Uri uri = Uri.parse(SHARE_URI_PREFIX + assetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                String title = getString(R.string.share_using);
                                // Wrapped in a chooser so the user picks the target app each time
                                // with the shared-by title.
                                intent = Intent.createChooser(intent, title);
                            }
                            else
                            {
                                intent = null;
                            }
                        }

                        // Null when the asset path was empty, so no activity is started.
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Unknown groups fall back to the superclass, whose return value becomes the
                // result.
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        final Context activityContext = this;

        IntentFilter wallpaperChangedIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // life of the activity.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedIntentFilter);

        // -1 means the theme id has not been read yet.
        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery115411_activity_title);

        // Retrieve the RecyclerView
        recyclerView = (RecyclerView) findViewById (R.id.recycler);

        // Without a recycler view in the layout, the grid, adapter and sizes are all skipped and
        // thumbnailSize stays 0.
        if (recyclerView != null)
        {
            // Calculate cell layout parameters of each item to fit the screen size
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            android.view.Display display = windowManager.getDefaultDisplay();
            // First guess is a third of the shorter screen side, so at least three cells fit
            // across in portrait.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Example at 1000 by 1500: guess is min(333, 500) = 333, and 1000 / 333 gives 3
            // columns.
            spanCount = (int) (display.getWidth() / thumbnailSize);
            // Integer division rounds down; if the columns do not fill the width exactly, one more
            // is added. Here 3 < 1000 / 333.0 (about 3.003), so spanCount becomes 4.
            if (spanCount < ((double) display.getWidth()) / thumbnailSize)
            {
                spanCount++;
            }
            // Cells are resized so the columns fill the width: 1000 / 4 = 250 pixels. At 1080 by
            // 1920 the guess 360 fits 3 columns exactly and the size stays 360.
            thumbnailSize= display.getWidth()/ spanCount;

            // Optimize layout
            recyclerView.setHasFixedSize(true);

            // Set RecyclerView layout type
            switch(layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // spanCount must be computed above first, because the grid takes its column
                    // count from it.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Set the adapter
            thumbnailAdapter = new ThumbnailAdapter(this);
            // Spacing decoration is only needed between grid cells, not for the linear layout.
            if (layoutType == 1)
            {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(thumbnailAdapter);
        }


        // Load the ad
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad is loaded whether or not the recycler view was found.
        AdHelper.loadAd(this, adLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = false;
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        switch (requestCode) 
        {
            // Matches permissionRequestCode 2 used when the wallpaper action asked for storage
            // access.
            case 2: // write external storage
            {
                // Set the wallpaper once the permission has been granted
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // The results array can be empty if the request was interrupted, so the length
                    // check comes before the grant check; a denial simply leaves the wallpaper
                    // unchanged.
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
            {
                // Other request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    @Override 
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // Supplies the grid layout, which contains the recycler view and ad container looked up in
        // onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Copies the photo asset to the public pictures directory
     * 
     * @param id      the id of the file
     * @return uri    Uri of the file
     */
    private Uri exportAssetToPictures(int id, boolean isWallpaper)
    {
        // Stays null when the photo has no asset path, so no file is copied and null is returned.
        Uri uri = null;

        File destFile = null;
        String extension = ".jpg";
        // The same path is used twice: its last segment names the copy, and it is opened from the
        // assets for the copy itself.
        String assetPath = getAssetPath(id);
        String fileName = "image";

        if (assetPath != "")
        {
            uri = Uri.parse(assetPath);
        }

        if (uri != null)
        {
            // Create the name
            fileName = uri.getLastPathSegment();
            // Extension is taken from the last dot, for example ".jpg" from "photo3.jpg".
            extension = fileName.substring(fileName.lastIndexOf("."));
            // For wallpaper the name becomes "wallpaper" plus the asset's extension, so
            // "photo3.jpg" is saved as "wallpaper.jpg" or a numbered variant.
            if (isWallpaper)
            {
                if (fileName != null && !"".equals(fileName))
                {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
                else
                {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
            }
            else
            {
                if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
            }

            // Create the directory if it doesn't exist
            File appDir;
            // From FROYO on, the public Pictures directory comes from the platform; older builds
            // assemble the same path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
            }
            else
            {
                appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
            }
            // Creates the app folder, and any missing parents, on first export.
            if (!appDir.exists())
            {
                appDir.mkdirs();
            }
            String destPath = appDir.getAbsolutePath();

            if (destPath != null)
            {
                destPath = uniqueFileUri(destPath, fileName, extension);
            }


            if (destPath != null)
            {
                // The file URI is parsed back so its path gives the destination file.
                uri = Uri.parse(destPath);
                if (uri != null)
                {
                    destFile = new File(uri.getPath());
                }
            }
            else
            {
                uri = null;
            }
        }

        // A destination file exists only when all naming steps succeeded.
        if (destFile != null)
        {
            try 
            {
                AssetManager assetManager = getResources().getAssets();
                // Opens the asset by its path for a byte-by-byte copy into the new file.
                final AssetFileDescriptor afd = assetManager.openFd(assetPath);
                copyAssetToFile(afd, destFile);
                // Asks the media scanner to index the new file so it can be found through
                // MediaStore by setAsWallpaper.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                uri = null;
            }

        }
        // The result is null when the asset path is empty or the copy threw.
        return uri;
    }

    // Returns the asset path of the photo at the given index
    private String getAssetPath(int id)
    {
        // The photo_files array holds the file names; this index comes from the adapter position,
        // so this array and the one shown in the grid must keep the same order.
        Resources resources = getResources();
        String []photoArray = resources.getStringArray(R.array.Gallery115411_photo_files);
        String assetName = "";
        // Empty entries yield an empty path, which callers treat as no photo.
        if (!"".equals(photoArray[id]))
        {
            // Full asset path is the gallery folder followed by the array entry.
            assetName = "Gallery115411/gallery_407297_374273_115411/" + photoArray[id];

        }
        return assetName;    
    }

    private static String uniqueFileUri(String dir, String fileName, String extension)
    {
        // Counter 0 means the first try has no number.
        int counter = 0;
        String uri = fileName + extension;
        File file = new File(dir, uri); 
        // Tries "wallpaper.jpg", then "wallpaper1.jpg", "wallpaper2.jpg" and so on until a name is
        // free in the folder.
        while(file.exists())
        {
            counter++;
            uri = fileName + counter + extension;
            file = new File(dir, uri);
        }

        return "file://" + dir + File.separator + uri;
    }

    // Copies the asset contents to the destination file
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            // Copies through an 8 KB buffer, so large photos are never held in memory whole.
            int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int read;
            // read returns -1 at the end of the asset; each pass writes only the bytes just read.
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Both streams are closed whether or not the copy succeeded, and any failure is
            // printed and rethrown to the caller.
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Set the selected image as wallpaper
     * 
     * @param id    the id of the photo/image
     */
    private void setAsWallpaper(int id)
    {
        // Does nothing when wallpaper support is off, even if called from the permission callback.
        if (wallpaperEnabled)
        {
            Uri uri = null;
            // Before GINGERBREAD, unless the fallback helper forces the chooser, the asset is
            // streamed straight to the system wallpaper without a copy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser())
            {
                // Set the wallpaper directly from the asset
                String assetPath = getAssetPath(id);
                if (assetPath != "")
                {
                    try 
                    {
                        // Set before the write so the change broadcast that follows shows the
                        // success message.
                        wallpaperSetInProgress = true;
                        InputStream resourceInputStream = getResources().getAssets().open(assetPath);
                        try {
                            // The stream is closed in the finally block even if setStream fails.
                            WallpaperManager.getInstance(this).setStream(resourceInputStream);
                        } finally {
                            resourceInputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } 
                    catch (IOException e) 
                    {
                        // A failed write clears the flag, so a later unrelated wallpaper change
                        // shows no success message.
                        wallpaperSetInProgress = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            else
            {
                if (wallpaperEnabled)
                {
                    // The chooser path needs a real file, so the asset is exported to Pictures
                    // first.
                    String assetPath = getAssetPath(id);
                    if (assetPath != "")
                    {
                        // wallpaperEnabled is always true here, so the copy is named as a
                        // wallpaper.
                        uri = exportAssetToPictures(id, wallpaperEnabled);
                        if (uri == null)
                        {
                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        // Path of the exported copy, used to find its MediaStore row.
                        File f = new File(uri.getPath());
                        String absolutePath = f.getAbsolutePath();

                        // Only the row id is fetched; it is enough to build a content URI.
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};

                        // Match on the file path
                        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                        String[] selectionArgs = new String[]{absolutePath};
                        // Looks for an existing image row whose file path equals the exported
                        // copy.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

                        // When a row exists, the file URI is replaced by its content URI, for
                        // example the images collection URI ending in "/42" for id 42.
                        if (cursor != null && cursor.moveToFirst()) 
                        {
                            // Found in the media store: build the content URI from its ID
                            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int photoId = cursor.getInt(idColumnIndex);
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                        } 
                        else if (f.exists()) 
                        {
                            // File not found in media store DB, but the file does exist on the filesystem.
                            // So make a media store entry so that the file can be found.
                            ContentValues values = new ContentValues();
                            // The media scanner may not have indexed the new copy yet, so a row is
                            // inserted by path and the returned content URI is used.
                            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches because the cursor is only read above.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        if (uri != null)
                        {
                            // ATTACH_DATA lets the user pick an app that sets the image as
                            // wallpaper or contact photo.
                            final Intent SET_AS_INTENT = new Intent(Intent.ACTION_ATTACH_DATA);
                            String mimeType = "image/*";
                            SET_AS_INTENT.setDataAndType(uri, mimeType);
                            // The MIME type is also passed as an extra for receiving apps that
                            // read it from there.
                            SET_AS_INTENT.putExtra("mimeType", mimeType);
                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooserIntent = Intent.createChooser(SET_AS_INTENT, title);
                            // The chooser is started in a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try
                            {
                                startActivity(chooserIntent);
                            }
                            catch(ActivityNotFoundException e)
                            {
                                // With no app able to handle the intent, a fallback screen is
                                // shown when one exists.
                                if (FallbackHelper.hasFallback())
                                {
                                    FallbackHelper.showFallback(this);
                                }
                                else // Otherwise set the wallpaper directly from the asset
                                {
                                    // Otherwise the wallpaper is written directly from the asset
                                    // as in the old-platform branch, and a null pointer error in
                                    // this step is ignored.
                                    try
                                    {
                                        if (assetPath != "")
                                        {
                                            try 
                                            {
                                                // Same flag handling as the direct branch: set
                                                // before the write, cleared on failure.
                                                wallpaperSetInProgress = true;
                                                InputStream resourceInputStream = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(resourceInputStream);
                                                } finally {
                                                    resourceInputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } 
                                            catch (IOException ex) 
                                            {
                                                wallpaperSetInProgress = false;
                                                Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException error)
                                    {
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
     * The adapter for this activity content
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        /**
         * Kept from the constructor; new cell views are inflated from the parent's context
         * instead.
         */
        private final LayoutInflater inflater;
        private Context context;

        /**
         * Shared cache from ImageCache.getInstance, so loaded thumbnails can be reused across
         * bindings.
         */
        private ImageCache imageCache = null;

        Resources resources;

        /**
         * The thumbnail array is separate from the full photo array used for wallpaper and share;
         * positions must match between them.
         */
        int thumbnailArrayResId = R.array.Gallery115411_photo_index_files;
        String []photoNames;
 
        /**
         * Reads the thumbnail names once; the item count is fixed by this array for the adapter's
         * life.
         */
        public ThumbnailAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
            this.context = context;
            imageCache = ImageCache.getInstance(context);

            resources = getResources();
            photoNames = resources.getStringArray(thumbnailArrayResId);
        }

        @Override
        public final int getItemCount() 
        {
            // One cell per entry in the thumbnail array.
            return photoNames.length;
        }

        /**
         * Called upon viewholder is bound. Caches the view contents
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
        {
            // Every holder comes from onCreateViewHolder, so the cast always finds a
            // ThumbnailHolder.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Builds the asset path of this position's thumbnail in the gallery folder.
                String uri = "Gallery115411/gallery_407297_374273_115411/" + photoNames[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, uri);
                // The tag records which path this view is waiting for before the cache is asked
                // for it.
                thumbnailHolder.thumbnail.setTag(uri);
                // The load task goes with the request, so the cache has what it needs when the
                // image is not already held.
                BitmapDrawable result = imageCache.load(uri, task);
                // A non-null result is shown at once and the tag cleared; otherwise the tag stays
                // set and the image is left to the task.
                if (result != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(result);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            // inflate the view
            View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.index_grid_entry, parent, false);
            // Cells come from the grid entry layout whatever the layout type.
            return new ThumbnailHolder(v); // Call thumb holder
        }

        /**
         * View Holder
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            /**
             * Stays null if the entry layout has no thumbnail view; binding then leaves the cell
             * empty.
             */
            ImageView thumbnail = null;

            public ThumbnailHolder(View v) 
            {
                super(v);

                // The holder handles its own clicks and reads the position when the click happens.
                v.setOnClickListener(this);
                // No context menu listener when both wallpaper and share are off, so a long press
                // does nothing.
                if (wallpaperEnabled || shareEnabled)
                {
                    v.setOnCreateContextMenuListener(this);
                }

                // Retrieve thumbnail view and set its size
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Uses the square size from onCreate; the adapter is attached after that size
                    // is computed, so holders always see the final value.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) 
            {
                // Position at click time, sent to the detail screen as "index_position".
                final int id = getAdapterPosition();
                try
                {
                    // Open the detail activity for the selected photo
                    Intent intent = new Intent(Gallery115411.this,
                            Class.forName("welvabex.small.kitchen.ideas.Gallery115411_Content"));

                    // CLEAR_TOP reuses an existing detail activity in the back stack instead of
                    // stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("index_position", id);

                    // The launcher helper starts the detail screen for this position.
                    ActivityLauncher.launch(Gallery115411.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                    // Cannot reference the detail class, ignore.
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
            {
                // The position becomes every menu item's id, which onContextItemSelected later
                // uses as the photo index.
                final int id = getAdapterPosition();

                // Header shown above both entries.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    // Group 1 is handled by the wallpaper branch of onContextItemSelected.
                    menu.add(1, /* groupId */
                             id,           /* itemId */
                             0,            /* order */
                             R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    // Group 3 is handled by the share branch.
                    menu.add(3,      /* groupId */
                             id,       /* itemId */
                             0,        /* order */
                             R.string.photo_context_menu_share);
                }
            }
            
        }
    }

    /**
     * Inner class, so it reads and clears the activity's in-progress flag directly.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes from outside this activity are ignored because the flag is only
            // set during its own attempts.
            if (wallpaperSetInProgress)
            {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                // Cleared after the message, so one attempt shows at most one success message.
                wallpaperSetInProgress = false;
            }
        }
    }
}
