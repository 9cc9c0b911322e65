/*
 * Shows a scrollable grid of photo thumbnails bundled as app assets, and lets the user open one,
 * set it as the wallpaper, or share it. The activity works out the column count and a square
 * thumbnail size from the display, then builds PhotoAdapter, whose holders use that size and load
 * thumbnails through the image cache. A tap starts a detail activity with the adapter position. A
 * long press builds a context menu whose item id is that position, and onContextItemSelected
 * routes it by group id to the wallpaper or share flow. Setting a wallpaper needs storage
 * permission; the position waits in pendingItemId until the permission result arrives.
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

public class Gallery115406 extends AndromoActivity {

    public  Gallery115406 () {                      
    }
    
    /**
     * Shared by every instance of this activity; it only answers theme questions such as whether
     * the material theme is in use.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int  styleId = -1;

/**
 * Defines the grid view adapter for the photo index.
 */
public final class PhotoAdapter extends RecyclerView.Adapter     {

        private ImageCache imageCache = null;
        private  Context context;
        private final LayoutInflater inflater;
       
        /**
         * Thumbnail file names are read from this array, and a position indexes it.
         * getPhotoAssetPath uses the same position to index the full-size file array, so the two
         * arrays must list the photos in the same order.
         */
        int photoArrayRes = R.array.Gallery115406_photo_index_files;  
        /**
         * These field initializers run when the adapter is built and read resources through the
         * enclosing activity. The adapter must therefore be created only after the activity is set
         * up, as onCreate does.
         */
        Resources res = getResources();        
        String[] photoArr = res.getStringArray (photoArrayRes);        
        
        /**
         * Keeps the context and an inflater, and takes the image cache instance for this context
         * so thumbnail loads go through it.
         */
        public PhotoAdapter   (Context c) { 
                        super ();
                        context = c; 
                        inflater  = LayoutInflater.from (c); 
                        imageCache = ImageCache.getInstance (c);
        }                

        @Override
        public final int getItemCount() {
            return photoArr.length;
        }
        
        /**
         * Loads the thumbnail image for this photo through the image cache.
         */
        @Override
        public final   void onBindViewHolder ( RecyclerView.ViewHolder holder, int position) {
        		                        
            // Each holder comes from onCreateViewHolder, so the cast holds. A holder whose layout
            // has no thumbnail view is left unbound.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                
                return;
            } 

            // The thumbnail's asset path is the fixed gallery folder plus the file name at this
            // position.
            String photoPath = "Gallery115406/gallery_407297_374273_115406/"  + photoArr [position];
            
            ImageLoadTask task = new ImageLoadTask (thumbnailHolder.thumbnail, photoPath);
            // The requested path is kept as the view's tag while the cache works on the task.
            thumbnailHolder.thumbnail.setTag (photoPath);

            BitmapDrawable drawable = imageCache.load (photoPath, task);        
            
            // When the cache returns a drawable at once, it is shown directly and the tag is
            // cleared, because nothing is left pending for this view.
            if (drawable != null) {
                thumbnailHolder.thumbnail.setImageDrawable (drawable);
                thumbnailHolder.thumbnail.setTag (null);
            }
        }

        @Override
        public final  RecyclerView.ViewHolder onCreateViewHolder   (ViewGroup parent, int viewType)
          {
            final LayoutInflater vi=LayoutInflater.from(parent.getContext());
            
            // attachToRoot is false because the RecyclerView attaches item views itself.
            final View view=vi.inflate (R.layout.index_grid_entry, parent, false);
            ThumbnailHolder th = new ThumbnailHolder(view);

            return th;

        }
        

/**
 * View holder that sets the context menu for the photo thumbnail. On long press,
 * the user has the choice to set the image as the wallpaper, or to share the photo.
 */
public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,  
                                                                    View.OnCreateContextMenuListener {

      
        ImageView thumbnail = null;         

        /**
         * Each thumbnail gets a square layout of thumbnailSize pixels, which onCreate computes
         * before the adapter exists. The grid columns then fit the screen width exactly.
         */
        public ThumbnailHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            
            // The long-press menu is only hooked up when at least one of its two actions is
            // possible; otherwise a long press shows nothing.
            if (canSetWallpaper || canShare) {
            	itemView.setOnCreateContextMenuListener (this);
            }
            
            thumbnail = (ImageView) itemView.findViewById (R.id.thumbnail);
            if (thumbnail != null) {                 
            	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (thumbnailSize, thumbnailSize);
            	thumbnail.setLayoutParams (params);
            }
        }

  
		@Override
		public final void onClick (View v) {
			
			// This can be -1 (no position) if the item is being removed. The value is passed on
			// unchanged.
			int position = getAdapterPosition();
			 
			Class<?> activityClass = null;
		    try {
		        // The detail activity is looked up by name at run time. If the class cannot be
		        // found, the tap does nothing.
		        activityClass = Class.forName("welvabex.small.kitchen.ideas.Gallery115406_Content");
				Intent intent = new Intent (Gallery115406.this, activityClass);
	            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
	            // another copy on top of it.
	            intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra ("index_position", position);
	            ActivityLauncher.launch (Gallery115406.this, intent);
		     } catch (ClassNotFoundException e) {
		            return;
		        }
			
	        
		}

        @Override
        public final void onCreateContextMenu   (ContextMenu menu, View view,
                                                ContextMenu.ContextMenuInfo menuInfo) {
            // The adapter position becomes the menu item id, so onContextItemSelected can tell
            // which photo was pressed. The group id tells it which action was chosen.
            int position = getAdapterPosition();
            
            menu.setHeaderTitle (R.string.photo_context_menu_title);

            if (canSetWallpaper) {
                menu.add (GROUP_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (canShare) {
                menu.add (GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
            }
        }                
    
} // END ThumbnailHolder

} //END PhotoAdapter
        
        /**
         * Holds the request code for the storage permission, so the rationale dialog's listener
         * can ask for permission with the same code that onRequestPermissionsResult checks.
         */
        int pendingRequestCode; 

    private int lastIndex = -1;

    /**
     * Worked out once, when the activity object is built. It gates the wallpaper menu entry and
     * every wallpaper path below.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;

    protected RecyclerView recycler;
	protected RecyclerView.LayoutManager  layoutManager;     
    PhotoAdapter adapter;

    /**
     * Set just before this activity changes the wallpaper, so the change broadcast can be told
     * apart from changes made elsewhere.
     */
    private boolean wallpaperSet = false;
    /**
     * Receiver for wallpaper change broadcasts.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();

    /**
     * Both stay 0 until onCreate measures the display; holders built before that would get
     * zero-sized thumbnails.
     */
    private int thumbnailSize = 0;
    private   int columnCount = 0;
    
    /**
     * Group ids for the context menu entries. onContextItemSelected switches on these, because the
     * item ids already hold photo positions.
     */
    private final static  int GROUP_WALLPAPER = 1;
    private final static int GROUP_SHARE = 3;
    
    private static final int    LIST_LAYOUT = 0;
    private static final int   GRID_LAYOUT = 1;
    
    /**
     * Fixed at the grid layout. The list branches in onCreate only run if this value changes.
     */
    private int layoutType = GRID_LAYOUT;
    
   

    /**
     * A broadcast receiver for the wallpaper changed message; shows a toast when
     * the wallpaper was set from this activity.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive   (Context context, Intent intent) {
        	// Shows the toast only once for each wallpaper this activity sets, then clears the
        	// flag. Wallpaper changes made by other apps arrive with the flag false and show
        	// nothing.
        	if (wallpaperSet) {
            	Toast.makeText   (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();            	
            	wallpaperSet = false;
        	}
        }
    }
          
    /**
     * Copies the photo asset to a new file in the shared Pictures area and returns a file URI for
     * it. It returns null when the photo has no asset, or when the directory or the copy fails.
     */
    private Uri exportPhotoUri (int photoID, boolean wallpaper) {
    	String fileName;
    	String fileExtn;
    	    	  
    	String photoAssetPath = getPhotoAssetPath (photoID);    	    	
    	// An empty path means the photo has no full-size asset, so there is nothing to export.
    	if (photoAssetPath == "") {
    		return null;
    	}
    	
    	Uri uri = Uri.parse (photoAssetPath);    	
    	if (uri == null) {    		
    		return null;
    	}
    	
    	// The last path segment is the asset's file name, for example kitchen3.jpg, and its
    	// extension is everything from the last dot, here .jpg.
    	String uriString = uri.getLastPathSegment();
    	fileName = uriString;
    	fileExtn = uriString.substring (uriString.lastIndexOf ("."));
        	
        // Resolve filename and extension for the output file.             
        if (wallpaper) {            
            if (uriString == null || "".equals (uriString)) {
                fileName = "wallpaper";
                fileExtn = ".jpg";
            }
            else {
                // For a wallpaper the base name becomes "wallpaper" and the original extension is
                // kept. kitchen3.jpg therefore becomes wallpaper.jpg, or a numbered variant of it.
                int i = uriString.lastIndexOf (".");
                fileExtn = uriString.substring (i);
                fileName = "wallpaper";
            }
        } 
        else if (uriString == null || "".equals (uriString)) {
            fileName = "image";
            fileExtn = ".jpg";
        }  
        
        File myImageDir;
        // From API 8 the public Pictures directory is used. Older releases build the same folder
        // by hand from the external storage root; both use the app-named subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	myImageDir = new File 
                    (Environment.getExternalStoragePublicDirectory	(Environment.DIRECTORY_PICTURES), 
                    File.separator + "Small Kitchen Ideas");
        }
        else {
        	myImageDir = new File 
                    (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
        }
        
        // Missing parent folders are created. The mkdirs result is not checked, so a failure only
        // shows up later, when the copy throws.
        if( !myImageDir.exists()){
        	myImageDir.mkdirs();
        }
        String targetPath = myImageDir.getAbsolutePath();
        
        if (targetPath == null)
        		return null;                
        																					 
        // Pick a file name that does not exist yet in the target directory.
        targetPath = uniqueFileUri   (targetPath, fileName, fileExtn);
        Uri targetUri = null;
        File exportFile = null;
        
        if (targetPath != null) {                        
        	targetUri = Uri.parse (targetPath);
        	if (targetUri != null) {
        		String filepath = targetUri.getPath();
        		exportFile = new File (filepath);
        	}
        }
                
        if (exportFile != null) {
        
	        try {
					// openFd needs the asset to be stored uncompressed in the package; otherwise
					// it throws an IOException and the export returns null.
					AssetFileDescriptor in = getResources().getAssets().openFd (photoAssetPath);
					copyAssetToFile (in, exportFile);
					// Asks the media scanner to index the new file, so gallery apps and the
					// MediaStore query in setAsWallpaper can find it.
					Intent mediaScannerIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
					sendBroadcast (mediaScannerIntent);					
				
				} catch (IOException e) { 
					e.printStackTrace();					
					// A null result tells setAsWallpaper the copy failed, and it shows the failure
					// toast.
					targetUri = null;
				}
        }
        
        // null is returned when the copy failed; setAsWallpaper then reports the failure.
        return targetUri;        
    }

    /**
     * Maps a 0-based photo index to the asset path of its full-size file, or "" when that array
     * entry is empty. The index must be within the array, or the lookup throws.
     */
    private String getPhotoAssetPath (int photoId) {

        String[] photoFiles = getResources().getStringArray (R.array.Gallery115406_photo_files);           
        
        String photoLocalPath = "";
        if (!"".equals (photoFiles [photoId])) {      
        	photoLocalPath = "Gallery115406/gallery_407297_374273_115406/" + photoFiles [photoId];
        }        
        return photoLocalPath;
    }
    
    /**
     * Constructs a unique file name from the given file name, if a file with the same name exists
     * already in the given directory. If a file by that name exists, a number is appended to the
     * file name to form a unique name.
     */
    private static String uniqueFileUri (String baseDir, String fileName, String extension) {
        final String SEPARATOR = File.separator;

        String fileUri = fileName + extension;
        File exportFile = new File (baseDir, fileUri);

        int serial = 0;

        while (exportFile.exists()) {
            serial++;
            fileUri = fileName + serial + extension;
            exportFile = new File (baseDir, fileUri);
        }

        // baseDir is an absolute path starting with a separator, so the result has the three
        // slashes of a file URI.
        return "file://" + baseDir + SEPARATOR + fileUri;
    }
    
    private static void copyAssetToFile (AssetFileDescriptor fd, File exportFile) throws IOException {

        BufferedInputStream  inStream = null;        
        BufferedOutputStream  outStream = null;
    
        try {
            // Copies in 8 KB chunks. Writing only the count returned by each read keeps a short
            // last chunk from writing stale bytes.
            byte[] buffer = new byte[8192];
            inStream  = new BufferedInputStream (fd.createInputStream());
            outStream = new BufferedOutputStream (new FileOutputStream (exportFile));
            
            int c;
            while ((c = inStream.read (buffer)) != -1) {
                outStream.write (buffer, 0, c);
            }           
        
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } 
        finally {
            // Both streams are closed whether or not the copy succeeded, and any close failure is
            // passed on to the caller.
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
     * Sets the photo at this index as the wallpaper in one of two ways. Before API 9, with no
     * forced chooser, it writes the asset straight through WallpaperManager. Otherwise it exports
     * the photo, gets a MediaStore content URI for it, and offers a "set as" chooser.
     */
    private void setAsWallpaper(int photoId) {
    	if (!canSetWallpaper) {
    		return;
    	}
    	
    	// Before API 9 and without a fallback, set the wallpaper directly through WallpaperManager.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.forceChooser() == true) {
    		//do nothing.    		
    	}    	
    	else  {
	        // Direct path: the asset stream goes straight to WallpaperManager without writing a
	        // file, and the method returns afterwards, so the chooser path below never runs.
	        if (canSetWallpaper) {
	                
	    		String photoAssetPath = getPhotoAssetPath (photoId);    	    	
	        	if (photoAssetPath != "") { 

	        		boolean success = true;
	    	        try {
	    	        	// The flag is raised before setStream, so the change broadcast that
	    	        	// follows finds it set and shows the success toast.
	    	        	wallpaperSet = true;
	    	        	InputStream is = this.getResources().getAssets().open   (photoAssetPath);
	    	        	try {
	    	        		WallpaperManager.getInstance (this).setStream       (is);
	    	        	} finally {
	    	        		// The inner finally closes the asset stream even when setStream
	    	        		// throws.
	    	        		is.close();
	    	        	}
	    	        }
	    	        catch (IOException e) {
	    	            success = false;
	    	            // On failure the flag is lowered again, so a later change made elsewhere
	    	            // does not show a false success toast.
	    	            wallpaperSet = false;
	    	            Toast.makeText   (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    	        }                
	    	        if (success) {                	    	       
	    	            getActivityTitleForAnalytics();
	    	        } 
	        	}
	        }
	        return;    	
    	}
        
    	// Chooser path. Because canSetWallpaper is true here, exportPhotoUri is always called in
    	// wallpaper mode and the file is named wallpaper plus the asset's extension.
    	if (canSetWallpaper) {
        
    		String photoAssetPath = getPhotoAssetPath (photoId);    	    	
        	if (photoAssetPath == "") { 
        		return;
        	}    	
        	String absPath;
        		
        	Uri imageUri = exportPhotoUri (photoId, canSetWallpaper);
        	if (imageUri == null) {
        		Toast.makeText   (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        		return;
        	}
            
        	File exportFile =  new File (imageUri.getPath());
        	absPath = exportFile.getAbsolutePath();                	

            // Verify that this path is in the media store; if not, insert this path into the media store.
            Uri systemImageUri = null;            
            	                           
            // Looks up the exported file's MediaStore row by its absolute path in the DATA column.
            // The chooser needs a content URI rather than a file path.
            Cursor cursor = getContentResolver().query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{ absPath }, null);
            
            if (cursor != null && cursor.moveToFirst()) {
				// A matching row gives the photo's content URI: the images collection URI plus its
				// id.
				int id = cursor.getInt   (cursor.getColumnIndex   (MediaStore.MediaColumns._ID));
				systemImageUri = Uri.withAppendedPath   (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf (id));
			} 
			else if (exportFile.exists()) { // The image file is not yet in the media store; insert into the media store.
				// If the scanner has not indexed the file yet but it exists on disk, a row is
				// inserted with just its path, and insert returns the new content URI.
				ContentValues values = new ContentValues();
				values.put (MediaStore.MediaColumns.DATA, absPath);
				systemImageUri = getContentResolver().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);    
			}                      
            if (cursor != null) {
                cursor.close();
            }
            
            // Without a content URI, for example when the file is missing and the insert is
            // skipped, the method ends silently.
            if (systemImageUri != null) { 
                Intent attach = new Intent (Intent.ACTION_ATTACH_DATA);                
                attach.setDataAndType (systemImageUri, "image/*");
                attach.putExtra ("mimeType", "image/*");

                // ACTION_ATTACH_DATA with an image type lists the apps that can use a picture,
                // such as a wallpaper setter. NEW_TASK starts the chooser as its own task.
                Intent chooser = Intent.createChooser    (attach, 
                		getString   (R.string.set_as_chooser_title));
                chooser.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);                

                getActivityTitleForAnalytics();  

                try {
	                startActivity (chooser);                           
                }
                catch (ActivityNotFoundException e) {
                    // No app handles the intent. A fallback screen is shown if there is one;
                    // otherwise the wallpaper is written directly, the same way as the direct path
                    // above.
                    if (FallbackHelper.hasFallback()) {
                        FallbackHelper.showFallback    (Gallery115406.this);
                    }
                    else {
                        // Fall back to setting wallpaper directly; a last-ditch measure.
                        try {
                        	if (photoAssetPath != "") {   
	                        	boolean success = true;
	        	                try {
	        	                	wallpaperSet = true;
	        	                	InputStream is = this.getResources().getAssets().open   (photoAssetPath);
	        	                	try {
	        	                		WallpaperManager.getInstance (this).setStream       (is);
	        	                	} finally {
	        	                		is.close();
	        	                	}
	        	                }
	        	                catch (IOException ex) {
	        	                    success = false;
	        	                    wallpaperSet = false;
	        	                    Toast.makeText   (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        	                }                
	        	                if (success) {                	    	       
	        	                    getActivityTitleForAnalytics();
	        	                }
                        	}
                        }
                        catch (NullPointerException ex) {
                            // A NullPointerException during the direct fallback ends the method
                            // without any message.
                            return;                            
                        }
                    }
                }
            }
        }
    }

    
    @Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    @Override
    protected String getActivityTitleForAnalytics() {
    	return (getString (R.string.Gallery115406_activity_title));
    }
    

    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }
     
    @Override
    public String[] getParentClassNamesArray() {    	
		return (getResources().getStringArray (R.array.activity_000_classes));
	}

    @Override
    protected boolean isDetailActivity() {
    	return false;
    }
    
    @Override
    protected boolean isParentReachable() {
    	return themeHelper.hasTheme (this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
	@Override
    public void onDestroy   () {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must be unregistered before the
        // activity goes away.
        unregisterReceiver (wallpaperReceiver);
    }

    @Override         
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate   (savedInstanceState);
        
        // Registered for the whole life of the activity, so the success toast can appear after the
        // chooser returns.
        registerReceiver (wallpaperReceiver, new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED));          
        
        if (styleId == -1) {     
            styleId = ThemeHelper.getThemeId(this);
        }
        
        setToolbarTitle   (R.string.Gallery115406_activity_title);
	    	    
        // The grid is set up only when the layout has a recycler view; the ad below loads either
        // way.
        recycler = (RecyclerView) findViewById (R.id.recycler);
                
        if (recycler != null) {
        	
        	WindowManager wm = (WindowManager) getSystemService   (WINDOW_SERVICE);
        	Display display = wm.getDefaultDisplay();
        	
        	// Example on a 1080×1920 display: min(360, 640) gives 360 pixels, 1080/360 gives 3
        	// columns, and nothing is left over. On 1920×1080 the size is again 360 and 1920/360
        	// gives 5 columns.
        	thumbnailSize = Math.min (display.getWidth() / 3, display.getHeight() / 3);
        	columnCount = display.getWidth() / thumbnailSize;
        	// Integer division drops the remainder, so when width/size is not whole another column
        	// is added. In the landscape example 5 < 5.33 gives 6.
        	if (columnCount < (double) display.getWidth() / thumbnailSize) {
        		++columnCount;
        	}
        	// The size is then recomputed from the final column count so the columns fill the
        	// width. In landscape 1920/6 gives 320-pixel thumbnails.
        	thumbnailSize = (int) (display.getWidth() / columnCount);
        
        // Item views keep a fixed size, so the RecyclerView's own size does not change when the
        // data does.
        recycler.setHasFixedSize (true);        
        
        switch (layoutType) {

			case LIST_LAYOUT: {
				layoutManager = new LinearLayoutManager (this);
			} break;

			case GRID_LAYOUT: {
				// The grid uses the column count computed above, matching the square size each
				// holder applies.
				layoutManager = new GridLayoutManager (this, columnCount);
			} break;

			default:
				layoutManager = new LinearLayoutManager (this);
		}

        recycler.setLayoutManager (layoutManager);        
        // Created only after thumbnailSize is final, because the holders read it when they are
        // built.
        adapter = new PhotoAdapter(this);
        
        if (layoutType == GRID_LAYOUT) {
        	// Spacing between cells is added only in grid mode.
        	recycler.addItemDecoration (new GridSpacingDecoration (this)); 
        }
        recycler.setAdapter (adapter);		
        
        }	
        
        
        LinearLayout adLayout = (LinearLayout) findViewById (R.id.contentAdLayout);      
        AdHelper.loadAd(this, adLayout);
        
	
    }    

    /**
     * Called when the device back button is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
	}

    /**
     * Called when this activity is about to become visible to the user.
     */
    @Override
	protected void    onResume (  ) {
		super.onResume();
	}
    /**
     * Called when this activity is about to start.
     */
    @Override
    protected   void onStart() {
                
    	super.onStart();    	
   
    }

    /**
     * Called when the current activity is about to get stopped.
     */
    @Override
    protected void   onStop() {
        
    	super.onStop();
    	
    }

    /**
     * Called when the current activity loses focus and gets paused.
     */
    @Override
    protected void onPause() {
		super.onPause   ();
	}
    
    /**
     * Supplies the layout for this screen; onCreate finds the recycler and ad container in it.
     */
    @Override
    protected void setContentView() {				
        // Standard view load.
    	   	
        setContentView   (R.layout.photo_index_main);                
    }


    @Override
    public boolean onCreateOptionsMenu   (Menu m) {
    	
    	return super.onCreateOptionsMenu(m);
    	

    }

    @Override
    public boolean onOptionsItemSelected   (MenuItem item) {
        return super.onOptionsItemSelected   (item); 
                

    }

    
   /**
    * Context menu item click handler for the photo context menu; sets the selected photo
    * as wallpaper or shares it.
    */
    @Override
    public boolean onContextItemSelected   (MenuItem item) {

        // An item id of -1 carries no photo position, for example when the holder had no position,
        // so it is left to the superclass.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected   (item);
        }
        
        switch (item.getGroupId()) {            

            case GROUP_WALLPAPER: {
                if (canSetWallpaper) {

                		int REQUEST_CODE = 2;
                		int ItemId = itemId;

                    // Saved before asking for permission, because the answer comes back later in
                    // onRequestPermissionsResult, which uses pendingItemId to pick the photo.
                    pendingRequestCode = REQUEST_CODE;
                    pendingItemId = ItemId;
                    // Check for write permissions, and if it is not already present, request it now.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission   (Gallery115406.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                        // When the user has already refused once, the reason is explained first;
                        // the permission is only asked for again after OK is pressed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery115406.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //show dialog hosting the file io rationale, and upon dismissing prompt for requesting permission.
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener  = new DialogInterface.OnClickListener() {                                   
                                @Override
                                public void onClick (DialogInterface dialog, int which) {
                                    // Only the OK button asks for permission. Cancel closes the
                                    // dialog and nothing happens.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery115406.this,
                                                    new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    pendingRequestCode);
                                            break;
                                        }
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder   (Gallery115406.this);
                            builder.setMessage   (message).setPositiveButton   (android.R.string.ok, listener).setNegativeButton   (android.R.string.cancel, listener).create().show();
                        }
                        else { //request the permission, no rationale needed.
                            // Request code 2 is the value onRequestPermissionsResult matches to
                            // resume setting the wallpaper.
                            ActivityCompat.requestPermissions    (Gallery115406.this,
                                    new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    REQUEST_CODE);
                        }
                    }
                    else { //we have permission, start save file to external public dir routine.
                        // With permission already granted, the wallpaper is set at once for the
                        // pressed position.
                        setAsWallpaper (itemId);
                    }
                }
            } return true;

            case 2:
                return true;

            case GROUP_SHARE: {
                // Share opens the system chooser for the photo. When the photo has no asset, no
                // intent is built and the tap has no effect.
                if (canShare) {
                    Intent shareIntent = createShareIntent (itemId);
                    if (shareIntent != null) {
                        startActivity (shareIntent);
                    }                    
                }
            } return true;

            default:
                return super.onContextItemSelected   (item);
        }
    }

    /**
     * Returns a share chooser intent for the photo whose index is given.
     *
     * @param photoId 0-based index to the photo to be shared
     * @return a share chooser intent
     */
    private Intent createShareIntent (int photoId) {        
        // Returns null when sharing is off or the photo has no full-size asset; the caller then
        // starts nothing.
        if (!canShare) {
        	
            return null;
        }
        
        Intent shareIntent = new Intent (Intent.ACTION_SEND);
        shareIntent.setType         ("image/jpeg");
        
        String AssetPath = getPhotoAssetPath (photoId);    
    	
    	if (AssetPath != "") {
    		// The photo is shared as a content URI made of the file asset provider's authority
    		// plus the asset path, so the receiving app reads it through that provider.
    		shareIntent.putExtra (Intent.EXTRA_STREAM, Uri.parse ("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + AssetPath));
            return Intent.createChooser (shareIntent, getString (R.string.share_using));
            
        }
    	return null;
    }
	
	@Override
	public void onRequestPermissionsResult (int requestCode,
		                                    String[] permissions,
		                                    int[] grantResults) {

            switch (requestCode) {
    
                case 2: //write access to external storage - wallpaper
                    // An empty result array means the request was cancelled. In that case, or when
                    // access is refused, the wallpaper is not set.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Permission Granted, proceed with the file routines to apply as wallpaper.
                    	setAsWallpaper (pendingItemId);
                    }
    				break;

                default:
                    super.onRequestPermissionsResult    (requestCode, permissions,  grantResults);
    	    }
	    }
    
	/**
	 * The photo position saved by onContextItemSelected for the wallpaper request that is waiting
	 * on permission.
	 */
	private int pendingItemId;

}
