/*
 * Shows the photos bundled in the app's assets as square thumbnails in a RecyclerView, laid out as
 * a grid or a list. The thumbnail size and column count are worked out from the display in
 * onCreate before the adapter is built. Tapping a thumbnail opens Gallery115407_Content at that
 * position. A long press offers "set as wallpaper" (menu group 1) and "share" (group 3). Setting
 * the wallpaper first checks WRITE_EXTERNAL_STORAGE; the chosen index is kept in selectedItemId so
 * onRequestPermissionsResult can finish through setPhotoAsWallpaper, which either streams the
 * asset into WallpaperManager or exports a copy and hands its MediaStore Uri to a chooser, while
 * WallpaperReceiver reports success using the shared wallpaperPending flag.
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
import java.io.OutputStream;

/**
 * <p>Activity that shows the gallery's photos as a list or grid of
 * {@link android.widget.ImageView} thumbnails.</p>
 */
public class Gallery115407 extends AndromoActivity {
	/**
	 * Static, so one helper serves every instance of this activity; isParentReachable asks it
	 * whether the material theme is active.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	
  /**
   * Set just before a permission request so the rationale dialog's positive button, which runs
   * later, can reuse the same code.
   */
  int pendingRequestCode;
  /**
   * Assigned in onCreate only when the layout contains the recycler view.
   */
  PhotoAdapter adapter;
  
  protected RecyclerView recyclerView;
  
  protected RecyclerView.LayoutManager mLayoutManager;
  
  /**
   * Theme id, {@link welvabex.small.kitchen.ideas.ThemeHelper#getThemeId(android.app.Activity)}
   */
  int themeId = -1;
  /**
   * Photo index taken from the context menu item id, kept across the permission request so the
   * result callback knows which photo to use.
   */
  private int selectedItemId;
  private int lastIndex = -1;
  // false if the wallpaper can't be set on this device.
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
  
  /**
   * Controls both whether the share entry is added and, together with canSetWallpaper, whether
   * thumbnails get a context menu at all.
   */
  private boolean canShare = true;
  // set while a wallpaper change started here awaits its broadcast
  private boolean wallpaperPending = false;  
  /**
   * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
   * lifetime.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /**
   * Matched in onRequestPermissionsResult to resume the wallpaper action after the user answers.
   */
  private static final int PERMISSION_SET_WALLPAPER = 2;

  /**
   * Zero until onCreate computes it from the display; every ThumbnailHolder reads it to size its
   * image, so the adapter must be created after that.
   */
  private int thumbSize = 0;
  private int columnCount = 0;
  
  /**
   * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical list.
   */
  private int layoutMode = 1;
  
  /**
   * Inner class so it can read and clear the activity's wallpaperPending flag.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
	  private WallpaperReceiver() {
	  }

	  @Override
	  public final void onReceive(Context context, Intent intent) {
		  // The broadcast fires for any wallpaper change, including ones made by other apps, so it
		  // is ignored unless this activity started one.
		  if (!wallpaperPending) {
			  return;
		  }

		  Toast.makeText(context, R.string.wallpaper_set_successfully,
				  Toast.LENGTH_LONG).show();
		  // Cleared so that later wallpaper changes from elsewhere do not show the toast again.
		  wallpaperPending = false;
	  }
  }
  
  /**
   * Saves a copy of the given photo to the Pictures directory under a
   * unique file name and returns its {@code Uri}.
   * <p>Saving into the Pictures directory needs the
   * {@code android.Manifest.permission#WRITE_EXTERNAL_STORAGE} permission.</p>
   * @param photoIndex The index (starting at 0) of the currently selected photo
   * @param isWallpaper Whether the copy is named as a wallpaper, or keeps the photo's name
   * @return The Uri of the saved copy, or {@code null} on error
   */
  private Uri exportPhotoUri(int photoIndex, boolean isWallpaper) {
    // An empty string means that photo slot has no file, and no copy is made.
    String photoPath = getPhotoAssetPath(photoIndex);
    
    if (photoPath == "") return null;
    
    Uri photoUri = Uri.parse(photoPath);
    if (photoUri == null) {
      return null;
    }
    // The last segment is the file name, e.g. "beach.jpg", from which the name and extension are
    // split.
    String baseName = photoUri.getLastPathSegment();
    // The extension keeps its dot: "beach.jpg" gives ".jpg".
    String extension = baseName.substring(baseName.lastIndexOf("."));
    
    // Wallpaper copies are all named "wallpaper" with the source extension, so repeated exports
    // become wallpaper.jpg, wallpaper1.jpg and so on via buildUniqueFileUrl.
    if (isWallpaper) {
      if (baseName != null && !"".equals(baseName)) {
        extension = baseName.substring(baseName.lastIndexOf("."));
        baseName = "wallpaper";
      } else {
        baseName = "wallpaper";
        extension = ".jpg";
      }
    } else if (baseName == null || "".equals(baseName)) {
      baseName = "image";
      extension = ".jpg";
    }
    
    File saveDir;
    // From API 8 the public Pictures directory is asked of the platform; older versions build the
    // same "Pictures" path by hand under external storage, and both end in the same app folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    	saveDir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");     
    } else {
    	saveDir = new File(
              Environment.getExternalStorageDirectory() 
              + File.separator + "Pictures"
              + File.separator + "Small Kitchen Ideas");
    }
    
    // Creates the folder together with any missing parent folders when it is absent.
    if (!saveDir.exists()) {
    	saveDir.mkdirs();
    }
    
    String stringUrl = saveDir.getAbsolutePath();
    if (stringUrl != null) {
      stringUrl = buildUniqueFileUrl(stringUrl, baseName, extension);
    } 
    Uri newUri = null;
    File newFile = null;
    if (stringUrl != null) {
      newUri = Uri.parse(stringUrl);
      if (newUri != null) {
        newFile = new File(newUri.getPath());
      }
    }
    
    if (newFile != null) {
      try {
        // Opens the asset through its file descriptor and copies its bytes into the new file.
        copyDescriptorToFile(getResources().getAssets().openFd(photoPath), newFile);
        // Asks the media scanner to index the new file so it shows in gallery apps;
        // setPhotoAsWallpaper then looks it up in MediaStore.
        Intent scanMediaFileIntent = new Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
        sendBroadcast(scanMediaFileIntent);
        
      } catch (IOException e) {
        e.printStackTrace();
        // A failed copy returns null, which setPhotoAsWallpaper reports with a failure toast.
        newUri = null;
      } 
    }
    return newUri;
  }
  /**
   * Returns the asset file path of the given photo position,
   * or empty string ("") if the entry is empty
   * @param index which photo to look up
   * @return the asset file path, or empty string if the entry is empty
   */
  private String getPhotoAssetPath(int index) {
    // Entries run parallel to the thumbnail array, so index is a thumbnail position and must lie
    // within the array's bounds.
    String[] baseFiles = getResources().getStringArray(R.array.Gallery115407_photo_files);
    if (!"".equals(baseFiles[index]))
    {		
    	// Prefixes the asset folder that holds the full-size photos.
    	return "Gallery115407/gallery_407297_374273_115407/" + baseFiles[index];
    }
    else
    {
    	return "";
    }
  }
  private static String buildUniqueFileUrl(String directory, String baseName, String extension) {
    String url = baseName + extension;
    int pic = 0;
    File f = new File(directory, url);
    while (f.exists()) {
      pic++;
      url = baseName + pic + extension;
      f = new File(directory, url);
    }
    return "file://" + directory + File.separator + url;
  }
  
  private static void copyDescriptorToFile(AssetFileDescriptor file,
      File output) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {

      // Copies in 8 KB chunks so large photos are never held in memory whole.
      int bufferSize = 8192;
      byte[] buf = new byte[bufferSize];
      int len;
      in = new BufferedInputStream(file.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(output));
      // read returns -1 at end of stream and otherwise the count of bytes filled, which is exactly
      // how many are written.
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Logged and then rethrown so the caller still sees the failure and can discard the Uri.
      throw e;
    } finally {
      // Closing happens in finally so both streams are released whether the copy succeeds or
      // throws.
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Supplies one square thumbnail per entry of the thumbnail string array; a position here is also
   * the index used for the full-size path, the menu item id and the extra passed to the content
   * activity.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private final LayoutInflater inflater;
    private ImageCache imageCache = null;
    
    String[] photoFiles;
    // Both list and grid views use the same item
    // view.
    int photoArrayId = R.array.Gallery115407_photo_index_files;
    

    /**
     * Initialised from the enclosing activity's resources when the adapter is constructed.
     */
    Resources resources = getResources();
    
    public PhotoAdapter(Context c) {
      this.context = c;
      // Cache the LayoutInflate to avoid asking for a new one each time.
      inflater = LayoutInflater.from(context);
      photoFiles = resources.getStringArray(photoArrayId);
      // Thumbnails are loaded through the shared ImageCache rather than decoded inline.
      imageCache = ImageCache.getInstance(c);
    }
    public final class ThumbnailHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnCreateContextMenuListener
    {
        /**
         * The ImageView whose image this holder represents.
         */
        ImageView thumbnail = null;
        
        /**
         * Constructs a ThumbnailHolder by fully initializing it.
         * @param v the View that the ViewHolder is holding
         */
        public ThumbnailHolder(View v) {
        	// The holder itself is the click listener, so clicks resolve their position through
        	// getAdapterPosition.
        	super(v);
            v.setOnClickListener(this);
            
            // No context menu is registered when neither wallpaper nor share is possible, so a
            // long press then does nothing.
            if (canSetWallpaper || canShare) {
            	v.setOnCreateContextMenuListener(this);
            }
            
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            
    		// Forces a square thumbSize x thumbSize image, which keeps the grid columns as
    		// computed in onCreate.
    		if (thumbnail != null) {
    			LinearLayout.LayoutParams tmpLayoutParams = 
    					new LinearLayout.LayoutParams(thumbSize, thumbSize);
    			
    			thumbnail.setLayoutParams(tmpLayoutParams);
    		}
                        
        }
        /** {@inheritDoc} */
        @Override
        public final void onClick(View v) {
          // getAdapterPosition gives the holder's current position, which becomes the photo index
          // passed on.
          int selectedIndex = getAdapterPosition();
          try {
            // The content activity is looked up by name; if that class cannot be loaded the click
            // is silently ignored.
            final Class<?> contentActivityClass = 
                Class.forName("welvabex.small.kitchen.ideas.Gallery115407_Content");
            Intent intent = new Intent(Gallery115407.this, contentActivityClass);
            // CLEAR_TOP reuses an existing content activity in the task instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", selectedIndex);
            ActivityLauncher.launch(Gallery115407.this, intent);
          } catch (ClassNotFoundException e) {
            
          }
        }
        /**
         * Called when the context menu for this ImageView is created.
         */
        @Override
        public final void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo info) {
          // Each item's id is the photo position and its group picks the action (1 wallpaper, 3
          // share); onContextItemSelected reads both.
          int position = getAdapterPosition();
          m.setHeaderTitle(R.string.photo_context_menu_title);
          if (canSetWallpaper) 
            m.add(1, position, 0, R.string.photo_context_menu_wallpaper);
          if (canShare) 
            m.add(3, position, 0, R.string.photo_context_menu_share);
        }
    }
	
    @Override
    public final int getItemCount() {
      // One item per entry of the thumbnail array, including any empty entries.
      return photoFiles.length;
    }
    /** {@inheritDoc} */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder t, int position) {
      
    	ThumbnailHolder th = (ThumbnailHolder) t;
    	if (th == null) 
    	{
    		return;
    	}

    	if (th.thumbnail == null) 
    	{
    		return;
    	}
    	
    	// Builds the asset path of the thumbnail file for this position.
    	String imagePath = "Gallery115407/gallery_407297_374273_115407/" + photoFiles[position];
    	ImageLoadTask task = new ImageLoadTask(th.thumbnail, imagePath);
    	// The view is tagged with the requested path before loading; if the cache returns a
    	// drawable straight away it is shown and the tag cleared, otherwise the image is left to
    	// the task handed to load.
    	th.thumbnail.setTag(imagePath);
    	BitmapDrawable d = imageCache.load(imagePath, task);

    	if (d != null) 
    	{
    		th.thumbnail.setImageDrawable(d);
    		th.thumbnail.setTag(null);
    	}
    }
    
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// The layout is inflated with attachToRoot false because RecyclerView attaches item views
		// itself.
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflate the layout
		View photoView = inflater.inflate(R.layout.index_grid_entry, parent,
				false);

		ThumbnailHolder thumbHolder = new ThumbnailHolder(photoView);
		return thumbHolder;
	}
        
  }
	
  /**
   * Sets the wallpaper for the currently selected photo.
   * @param position The index (starting at 0) of the photo chosen
   */
private void setPhotoAsWallpaper(int position) {
    // Guards callers that reach here even when the device cannot set a wallpaper.
    if (!canSetWallpaper) {
      return;
    }
    
    // Below Gingerbread, unless FallbackHelper forces the chooser, the asset is streamed straight
    // into WallpaperManager with no copy on storage.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser()) {
      
      String photoPath = getPhotoAssetPath(position);
      
      if (photoPath == "") {
        return;
      }
      
      try {
        // Set before setStream so the resulting WALLPAPER_CHANGED broadcast is recognised as this
        // activity's.
        wallpaperPending = true;
        InputStream stream = 
            getResources().getAssets().open(photoPath);
        WallpaperManager manager = WallpaperManager.
            getInstance(Gallery115407.this);
        try {
          manager.setStream(stream);
        } finally {
          // The stream is closed in finally whether or not setStream succeeds.
          stream.close();
        }
        getActivityTitleForAnalytics();
        
      } catch (IOException e) {
          // Reset so a later wallpaper change by another app does not trigger the success toast.
          wallpaperPending = false;
          Toast.makeText(Gallery115407.this, 
              R.string.failed_to_set_wallpaper, 
              Toast.LENGTH_LONG).show();
      }
      
    } else {
      // Copy the photo to external storage and let the user pick an app
      // to set it with.
      if (canSetWallpaper) {
        
        String photoPath = getPhotoAssetPath(position);
        
        if (photoPath == "") {
          return;
        }
        // canSetWallpaper is true here, so the copy is named as a wallpaper.
        Uri photoUri = exportPhotoUri(position, canSetWallpaper);
        if (photoUri == null) {
          Toast.makeText(Gallery115407.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        Uri contentUri = null;
        
        // The MediaStore DATA column holds absolute file paths, so the copy is looked up by its
        // absolute path.
        File file = new File(photoUri.getPath());
        String uriString = file.getAbsolutePath();
        Cursor cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { uriString }, null);
  
        if (cursor != null && cursor.moveToFirst()) {
          int id;
          id = cursor.getInt(cursor
              .getColumnIndex(MediaStore.MediaColumns._ID));
          // Row id 42, for example, gives the external images content Uri with "/42" appended.
          contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          
        } else if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, uriString);
          contentUri = getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
          cursor.close();
        }
        
        if (contentUri != null) {
          // ATTACH_DATA with an image type lets the user choose an app that can set the image as a
          // wallpaper.
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(contentUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chosen app run in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            if (FallbackHelper.hasFallback()) {
              FallbackHelper.showFallback(Gallery115407.this);
            } else {
              
              try {
                if (photoPath != "") {
                  try {
                    wallpaperPending = true;
                    InputStream stream = 
                        getResources().getAssets().open(photoPath);
                    WallpaperManager manager = WallpaperManager.
                        getInstance(Gallery115407.this);
                    try {
                      manager.setStream(stream);
                    } finally {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                    
                  } catch (IOException e2) {
                      wallpaperPending = false;
                      Toast.makeText(Gallery115407.this, 
                          R.string.failed_to_set_wallpaper, 
                          Toast.LENGTH_LONG).show();
                  } 
                }
              } catch (NullPointerException e3) {
              }
              
            }
          }
        }
      }
    }
  }
  
   @Override
   protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery115407_activity_title);
   }

    /**
     * @see welvabex.small.kitchen.ideas.AndromoActivity#getActivityTypeForAnalytics()
     */
    @Override
    protected String getActivityTypeForAnalytics() {
          return "Photo Index";
    }
    
    /**
     * @see welvabex.small.kitchen.ideas.AndromoActivity#getHandleCustomWindowColor()
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }
	
	/** @return	Package and class name of this activity's parent class. */
	@Override
	public String[] getParentClassNamesArray() {
		// Read from a resource array instead of being hard-coded in the class.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
    
    /**
     * @see welvabex.small.kitchen.ideas.AndromoActivity#isDetailActivity()
     */
    @Override
    protected boolean isDetailActivity() {
          return false;
    }
	
    /**
     * Whether the parent activity can be reached from this one.
     */	
	@Override
	protected boolean isParentReachable() {
	      // Up navigation to the parent is offered only when the material theme is in use.
	      if (themeHelper.hasTheme(this, "material")) {
	    	  return true;
	      }
	      return false;
	}
	
    /**
     * Indicates whether the custom Toolbar may be used.
     */
    @Override
    protected boolean isToolbarEnabled() {
          return true;
    }
    
    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	
    	super.onBackPressed();
    	
    }
    
    /**
     * <p>A context menu item was selected.</p>
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
      // The item id carries the photo position set in onCreateContextMenu.
      int itemID = item.getItemId();
      boolean hasHandled = true;
      // Items without an id are left to the superclass.
      if (itemID != -1) {
    	  switch (item.getGroupId()) {
    	  case 1:
    		  // Set the wallpaper once WRITE_EXTERNAL_STORAGE has been granted;
    		  // otherwise request it, first explaining why if the OS asks for that.
    		  if (canSetWallpaper) 
    		  {
    			  // Request code and photo index are saved first because the permission result and
    			  // dialog button run later on separate callbacks.
    			  pendingRequestCode = PERMISSION_SET_WALLPAPER;
    			  selectedItemId = itemID;
    			  // When the permission is already granted the wallpaper is set at once, with no
    			  // request.
    			  if (ContextCompat.checkSelfPermission(this,
    					  Manifest.permission.WRITE_EXTERNAL_STORAGE)
    					  != PackageManager.PERMISSION_GRANTED)
    			  {
    				  // The platform says an explanation is due, so a dialog appears first and
    				  // only its OK button sends the request.
    				  if (ActivityCompat.shouldShowRequestPermissionRationale(this,
    						  Manifest.permission.WRITE_EXTERNAL_STORAGE))
    				  {
    					  // Show a dialog explaining why the permission is requested; the
    					  // positive button requests it.
    					  String message = 
    							  getString(R.string.file_save_permission_request);
    					  DialogInterface.OnClickListener okDialogListener =
    							  new DialogInterface.OnClickListener() 
    					  {
    						  @Override
    						  public final void onClick(DialogInterface dlg, int btn) 
    						  {
    							  // One listener serves both buttons; Cancel does nothing, so the
    							  // wallpaper is not set.
    							  switch (btn) 
    							  {
    							  case DialogInterface.BUTTON_POSITIVE:
    			                      ActivityCompat.requestPermissions(Gallery115407.this,
    										new String[] 
    							  {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
    			                      break;

    							  case DialogInterface.BUTTON_NEGATIVE:
    			                      // Don't do anything i.e. take no action.
    			                      break; 					        	   
    							  }
    						  }
    					  };
    					  AlertDialog.Builder builder =
    							  new AlertDialog.Builder(this);
    					  builder.setMessage(message)
    					  .setPositiveButton(android.R.string.ok, okDialogListener)
    					  .setNegativeButton(android.R.string.cancel, okDialogListener)
    					  .create().show();
    				  }
    				  else
    				  {
    					  // Request the permission directly.
    					  ActivityCompat.requestPermissions(this, 
    							  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
    							  PERMISSION_SET_WALLPAPER);				        
    				  }
    			  }
    			  else
    			  {
    				  // The permission is already granted.
    				  setPhotoAsWallpaper(selectedItemId);					        
    			  }
    		  }
    		  break;
    	   case 2:
    		  // onCreateContextMenu never adds group 2, so this case only reports the item as
    		  // handled.
    		  break;
    	    case 3:
    	     if (canShare) {
    	     Intent shareIntent = null;
    	     if (canShare) {
    	      shareIntent = new Intent(Intent.ACTION_SEND);
    	      shareIntent.setType("image/jpeg");
    	      
    	      // The share target is the full-size asset for the same index.
    	      String photoPath = getPhotoAssetPath(itemID);
    	      if (photoPath != "")
    	      {
    	    	  // The photo is shared as a content Uri made from the provider authority and the
    	    	  // asset path, and the intent is wrapped in a chooser.
    	    	  shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + photoPath));

    	    	  shareIntent = Intent.createChooser(shareIntent,
    	    			  getString(R.string.share_using));
    	      }
    	      else
    	      {
    	    	  // An empty entry leaves nothing to share, so no activity is started.
    	    	  shareIntent = null;
    	      }
    	     }
    	     
    	     if (shareIntent != null) {
    	      startActivity(shareIntent);
    	     }
    	     }

    	     break;
    	  default:
    		  // Unknown groups go to the superclass, whose answer is returned.
    		  hasHandled = super.onContextItemSelected(item);
    		  break;


    		  }
    	  } else {
    		  hasHandled = super.onContextItemSelected(item);
    	  }
      return hasHandled;
          
    }
	
	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered right after super.onCreate so a wallpaper change is heard even if it happens
		// before the UI is built.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		
		// themeId starts at -1, so it is looked up only once per instance.
		if (themeId == -1)
		{
      themeId = ThemeHelper.getThemeId(Gallery115407.this);
		}
		
        setToolbarTitle(R.string.Gallery115407_activity_title);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if (recyclerView != null) {
          
	        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	        // Thumbnails start at a third of the smaller dimension; e.g. 1000x1800 gives min(333,
	        // 600) = 333.
	        thumbSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	        columnCount = display.getWidth()/thumbSize;
                // Integer division truncates: 1000/333 = 3, but 3 < 3.003, so columnCount rises to
                // 4; an exact fit such as 1080/360 = 3 is left alone.
                if (columnCount < display.getWidth()/(double)thumbSize) {
                  columnCount += 1;
  	        }
                // Recomputed so the columns fill the width exactly: 1000/4 = 250 pixels per
                // thumbnail.
                thumbSize = display.getWidth()/columnCount;
  	        
  	        // Specify that changes in content do not change the layout size of the RecyclerView.
  	        recyclerView.setHasFixedSize(true);
  	        // set a GridLayoutManager with columnCount columns
  	        // or a LinearLayoutManager.
          
          switch (layoutMode) {
          
          case 0:
            mLayoutManager = new LinearLayoutManager(this);
            break;
          case 1:
            // The grid uses the column count derived above from the display size.
            mLayoutManager = new GridLayoutManager(this, columnCount);
            break;
          default:
            mLayoutManager = new LinearLayoutManager(this);
            break;
          }
            
          recyclerView.setLayoutManager(mLayoutManager);
          
          // Built after thumbSize is final because each holder sizes its thumbnail from it.
          adapter = new PhotoAdapter(this);
          
          if (layoutMode == 1) {
          	// Spacing decoration is added only for the grid layout.
          	recyclerView.addItemDecoration(new GridSpacingDecoration(this));
          }
                    
          recyclerView.setAdapter(adapter);  
          
        }
        
        // Loads an ad into the content ad container, whether or not the recycler view was found.
        AdHelper.loadAd(this, 
            (LinearLayout) findViewById(R.id.contentAdLayout));
          
	}
	
    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	boolean onCreateOptionsMenu = super.onCreateOptionsMenu(menu);
	
    	return onCreateOptionsMenu;
    }
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
    public void onDestroy() {
		super.onDestroy();
    	// Pairs with the registration in onCreate; without it the receiver would outlive the
    	// activity.
    	unregisterReceiver(wallpaperReceiver);
    }
	
	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	// Callback from ActivityCompat.requestPermissions() executed in onContextItemSelected()
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	  switch (requestCode)
	  {
	  case PERMISSION_SET_WALLPAPER:
	  {
	    // An empty result means the request was cancelled.
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	    {
	      // permission was granted.
	      setPhotoAsWallpaper(selectedItemId);
	    }
	    
	    break;
	  }
	  default:
	    // Request codes not started here are passed on to the superclass.
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  }
	}
	
    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
    	super.onResume();    	  
    }
	
	/**
	 * @see welvabex.small.kitchen.ideas.AndromoActivity#onStart()
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	/**
	 * @see welvabex.small.kitchen.ideas.AndromoActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * @see welvabex.small.kitchen.ideas.AndromoActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		// Supplies the layout that holds the recycler view and the ad container looked up in
		// onCreate.
		setContentView(R.layout.photo_index_main);
	}
}
