/*
 * Shows a grid of photo thumbnails read from packaged assets. Tapping one opens a detail screen,
 * and a long press offers to set the photo as wallpaper or to share it. ThumbnailAdapter binds
 * each cell through ImageCache. Choosing wallpaper first checks the external-storage write
 * permission and keeps the chosen position in pendingItemId, so onRequestPermissionsResult can
 * resume setAsWallpaper after the prompt. The wallpaperPending flag is shared with
 * WallpaperReceiver, so a success toast appears only for wallpaper writes this screen started.
 */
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

public class Gallery115409 extends AndromoActivity
{
	/**
	 * The value -1 means the theme is not resolved yet; onCreate fills it in through ThemeHelper.
	 */
	int themeId = -1;		//Theme currently being used
	ThumbnailAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int lastPosition = -1;

	/**
	 * Fixed when the activity is constructed. It gates the wallpaper menu item, whether the
	 * context menu listener is attached, and both wallpaper routes in setAsWallpaper.
	 */
	private boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperUnsupported());
	private boolean shareEnabled = true;
	/**
	 * Set true just before a WallpaperManager write. It is cleared on IOException, or by
	 * WallpaperReceiver once the success toast is shown.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * thumbnailSize and columnCount are computed in onCreate before the adapter exists. Each
	 * ThumbnailHolder reads thumbnailSize when it sizes its image view.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutMode = 1;				//Set to 0 for LinearLayout, set to 1 for GridLayout
	/**
	 * Static, so one helper is shared by every instance of this screen.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	private Uri copyAssetToPictures(int index, boolean bIsWallpaper)
	{
		String assetFilePath = getAssetPath(index);
		File destFile = null;
		Uri imageUri = null;
		if(assetFilePath != "")
		{
			Uri asset = Uri.parse(assetFilePath);

			if(asset != null)
			{
				String fileName = asset.getLastPathSegment();
				// The extension keeps its leading dot, so "photo.jpg" gives ".jpg".
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				String baseName = fileName;
				
				if(bIsWallpaper)
				{
					if(fileName != null && !"".equals(fileName))
					{
						baseName = "wallpaper";
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
					}
					else
					{
						baseName = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else if(fileName == null || "".equals(fileName))
				{
					baseName = "image";
					fileExtension = ".jpg";
				}
				
				File picturesDir;
		        // From API 8 the public Pictures directory comes from the platform API; older
		        // devices build the same path by hand under the external storage root.
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		        	picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
		        else
		        	picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
				// Creates the folder and any missing parents so the FileOutputStream in copyStream
				// has a directory to write into.
				if(!picturesDir.exists())
					picturesDir.mkdirs();
				
				String pictureDirPath = picturesDir.getAbsolutePath();

				if(pictureDirPath != null)
					pictureDirPath = uniqueFilePath(pictureDirPath, baseName, fileExtension);
				
				if(pictureDirPath != null)
				{
					imageUri = Uri.parse(pictureDirPath);
					if(imageUri != null)
					{
						destFile = new File(imageUri.getPath());
					}
				}
				if( destFile != null )
				{
					try
					{
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetFilePath);
						copyStream(afd, destFile);
						// The scan makes the copy visible to MediaStore. If the scan has not
						// finished when setAsWallpaper queries by path, that method inserts the
						// row itself.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
						sendBroadcast(intent);
					} catch (IOException e)
					{
						e.printStackTrace();
						imageUri = null;
					}
				}
				
			}
		}
		return imageUri;
	}
	
	/**
	 * Builds "Gallery115409/gallery_407297_374273_115409/<name>" from the photo_files array, or
	 * returns "" when that entry is empty. The adapter lists photo_index_files instead, so a grid
	 * position is used as an index here and both arrays must line up entry for entry. An index
	 * outside photo_files throws ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int index)
	{
		String assetParentFolder1 = "Gallery115409";
	    String assetParentFolder2 = "gallery_407297_374273_115409";
		Resources res = getResources();
		int photoFileArrayId = R.array.Gallery115409_photo_files;

		String[] fileNames = res.getStringArray(photoFileArrayId);
		
		if(!"".equals(fileNames[index]))
			return assetParentFolder1 + "/" + assetParentFolder2 + "/" + fileNames[index];
		else
			return "";
	}
	
	private static String uniqueFilePath(String dirPath, String basename, String extension)
	{
		String filename = basename + extension;
		int ct = 0;
		File f = new File(dirPath, filename);
		    
		while (f.exists())
		{
			ct++;
			filename = basename + ct + extension;
			f = new File(dirPath, filename);
		}
		
		return "file://" + dirPath + File.separator + filename;
	}
	
	/**
	 * Copies the asset in 8 KB chunks through buffered streams. Any IOException is logged and
	 * rethrown, so copyAssetToPictures can return null.
	 */
	private static void copyStream(AssetFileDescriptor asset, File destinationFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));

			int bytesRead = 0;

			while ((bytesRead = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(in != null)
					in.close();
				// Closing the buffered output flushes its last partial chunk to the file; without
				// the close, the copy could end short.
				if(out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Takes one of two routes. Before Gingerbread, unless FallbackHelper.forceChooser returns
	 * true, the asset stream goes straight to WallpaperManager. Otherwise the asset is copied to
	 * Pictures, a MediaStore content Uri is found or created for it, and a "set as" chooser is
	 * started. If the chooser cannot start, FallbackHelper's screen or a direct WallpaperManager
	 * write is used instead. Nothing happens when wallpaperEnabled is false or the asset path is
	 * empty.
	 */
	private void setAsWallpaper(int index)
	{
		Uri pictureUri = null;
	    if( wallpaperEnabled )
	    {
	        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.forceChooser() )
	        {
	        	String assetFilePath = getAssetPath(index);
	        	if(assetFilePath != "")
	        	{
	        		try
	        		{
	        			wallpaperPending = true;		//We expect a wallpaper broadcast, so prepare for it
	        			InputStream ims = getResources().getAssets().open(assetFilePath);
	        			try {
	        				WallpaperManager.getInstance(this).setStream(ims);
	        			} finally {
	        				ims.close();
	        			}
	        			getActivityTitleForAnalytics();
	        		}
	        		catch (IOException e)
	        		{
	        			wallpaperPending = false;		//Since we didn't set the wallpaper, don't show the toast.
	        			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        		}
	        	}
	        }
	        else if( wallpaperEnabled)
	        {
	        	String assetFilePath = getAssetPath(index);
	        	if(assetFilePath != "")
	        	{
	        	// wallpaperEnabled is true in this branch, so the copy always gets the "wallpaper"
	        	// base name.
	        	Uri copiedUri = copyAssetToPictures(index, wallpaperEnabled);
	        	if(copiedUri == null)
	        	{
	        		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        		return;
	        	}

	        	File destFile = new File(copiedUri.getPath());
	        	String pictureFilePath = destFile.getAbsolutePath();
	            ContentResolver cr = getContentResolver();
	            String[] projection = {
	            	    MediaStore.Images.ImageColumns._ID,
	            	};
	            // Matches MediaStore rows whose DATA column equals the absolute path of the copy
	            // made just above.
	            String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
	            String[] selectionArgs = {pictureFilePath};
	            Cursor foundCursor = null;
				foundCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				
				// An existing row yields a content Uri such as EXTERNAL_CONTENT_URI/<id>, so the
				// same image is not registered twice.
				if (foundCursor != null && foundCursor.moveToFirst())
				{
				    //this pictureUri already exists, use it.
				    int uriColumn = foundCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				    int id = foundCursor.getInt(uriColumn);
				    pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if (destFile.exists())
				{
				    //add new entry
				    ContentValues values = new ContentValues();
				    values.put(MediaStore.Images.Media.DATA, pictureFilePath);
				    pictureUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (foundCursor != null)
				    foundCursor.close();


				if(pictureUri != null)
				{
	                // ACTION_ATTACH_DATA with an image type lets the user pick an app to apply the
	                // picture. The type is set on the intent and also given as a "mimeType" extra.
	                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	    			attachIntent.setDataAndType(pictureUri, "image/*");
	                attachIntent.putExtra("mimeType", "image/*"); 
	    			Intent setAsIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
	    			setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			getActivityTitleForAnalytics();
	    			
	            	try
	    			{
	    				Gallery115409.this.startActivity(setAsIntent);
	    			}
	    			catch(ActivityNotFoundException e)
	    			{
	    				// A FallbackHelper screen takes priority. Only without one is the asset
	    				// written directly through WallpaperManager, the same as the
	    				// pre-Gingerbread route, so the receiver toast still follows on success.
	    				if(FallbackHelper.hasFallback())
	    					FallbackHelper.showFallback(Gallery115409.this);
	    				else
	    				{
	    					try
	    					{
			        			if(assetFilePath != "")
			        			{
			        				try
			        				{
			        					wallpaperPending = true;		//We expect a wallpaper broadcast, so prepare for it
			    		                InputStream ims = getResources().getAssets().open(assetFilePath);
			    		                WallpaperManager wm = WallpaperManager.getInstance(Gallery115409.this);
			    		                try {
			    		                	wm.setStream(ims);
			    		                } finally {
			    		                	ims.close();
			    		                }
			    		    			getActivityTitleForAnalytics();

			        				}
			    		            catch (IOException e2)
			    					{
			    		                wallpaperPending = false;		//Since we didn't set the wallpaper, don't show the toast.
			    		                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			    					}
			        			}
	    					}
	    					catch(NullPointerException xe)
	    					{
	    					}
	    				}
	    			}
	    			
	                
				}
	        	}
        	}
	    }
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported to the base activity's analytics.
		return "Photo Index";
	}
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return Gallery115409.this.getString(R.string.Gallery115409_activity_title);
	}

	/**
	 * Shows one cell per entry of photo_index_files. The array is read once, in the field
	 * initializers, when the adapter is constructed.
	 */
	final public class ThumbnailAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		private Context context;
		int fileArrayId = R.array.Gallery115409_photo_index_files;
		Resources resources = Gallery115409.this.getResources();
		String[] photoFiles = resources.getStringArray(fileArrayId);
		public ThumbnailAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}
		
		@Override
		public int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// The image view is tagged with its asset path before the cache is asked. When load
			// returns a drawable at once, it is shown and the tag is cleared to null. When load
			// returns null, the view is left as it is and the ImageLoadTask built for it has
			// already been handed to the cache.
			ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
			if(thumbHolder != null && thumbHolder.thumbnail != null)
			{
				String sAssetParent = "Gallery115409/";
			    String sAssetDir = "gallery_407297_374273_115409/";
				String sAssetPath = sAssetParent + sAssetDir + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, sAssetPath);
				thumbHolder.thumbnail.setTag(sAssetPath);
				BitmapDrawable thumbDrawable = imageCache.load(sAssetPath, task);
				if (thumbDrawable != null)
				{
					thumbHolder.thumbnail.setImageDrawable(thumbDrawable);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Inflated with the parent for layout params but not attached, because RecyclerView
			// attaches item views itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(itemView);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener
		{
			ImageView thumbnail = null;
			
			/**
			 * Every cell gets the click listener. The context menu listener is added only when
			 * wallpaper or sharing is on. The thumbnail is forced to a thumbnailSize square.
			 */
			public ThumbnailHolder(final View v)
			{
				 super(v);
				 
				 v.setOnClickListener(this);
				 if(wallpaperEnabled || shareEnabled)
					 v.setOnCreateContextMenuListener(this);
				 thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				 if(thumbnail != null)
					 thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}
			
			 @Override
	        public void onClick(View view) {
	        		// The adapter position travels to the detail screen as the "index_position"
	        		// extra. The class is resolved by name, and a ClassNotFoundException is
	        		// swallowed, so the tap then does nothing.
	        		final int id = getAdapterPosition();
	            	try
	    	       {
	            		Class nextClass = null;
	            		String className;
	            		className = "welvabex.small.kitchen.ideas.Gallery115409_Content";
	    	            nextClass = Class.forName(className);
			            final Intent myIntent = new Intent(Gallery115409.this, nextClass);
			            // CLEAR_TOP reuses an existing detail activity on the back stack instead
			            // of stacking another one.
			            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            myIntent.putExtra("index_position", id);
		                ActivityLauncher.launch(Gallery115409.this, myIntent);

	    	       } catch(ClassNotFoundException e)
	    	       {
	    	       }
	        }
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The item id carries the adapter position and the group id selects the action (1
				// wallpaper, 3 share); onContextItemSelected decodes both.
				int id = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperEnabled)
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				if(shareEnabled)
					menu.add(3, id, 0, R.string.photo_context_menu_share);
			}	
		}
	}
	
	/**
	 * Position saved before a permission request so the wallpaper can be set once the result
	 * arrives.
	 */
	private int pendingItemId;
	/**
	 * Set to 2 before the rationale dialog; onRequestPermissionsResult handles only code 2.
	 */
	int permissionRequestCode;
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// An item id of -1, such as a cell whose adapter position was no longer valid, goes
		// straight to the superclass without any action.
		int id = item.getItemId();
		switch(id)
		{
			case -1:
				return super.onContextItemSelected(item);
		}
		switch (item.getGroupId())
		{
			case 1:
				if(wallpaperEnabled)
				{
					//Permission check
			        permissionRequestCode = 2;
					pendingItemId = id;
					// With the permission already granted, the wallpaper is set at once. Otherwise
					// a rationale dialog or a direct request follows, and the answer returns
					// through onRequestPermissionsResult with code 2.
					if (ContextCompat.checkSelfPermission(Gallery115409.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				        != PackageManager.PERMISSION_GRANTED)
					{
				    	//If permission not granted
						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery115409.this,
						        android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission!
							String permissionRequestMessage = Gallery115409.this.getString(R.string.file_save_permission_request);
					        
							DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
							{
							    @Override
							    public void onClick(DialogInterface dialog, int which)
							    {
							        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery115409.this,
								                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								                permissionRequestCode);
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
							            break;
							        }
							    }
							};
							
							// The positive button requests the permission. Cancel leaves
							// pendingItemId stored, but nothing further happens.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(permissionRequestMessage).setPositiveButton("OK", dialogListener).setNegativeButton(android.R.string.cancel, dialogListener);
							AlertDialog alert = builder.create();
							alert.show();

							
						}
						else
						{
							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(Gallery115409.this,
					                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                2);
						}
					}
					else
					{
						setAsWallpaper(pendingItemId);		//Save wallpaper if already have permission to do so
					}
				}
				break;
			// Group 2 is consumed with no action.
			case 2:
				break;
			// Shares the asset through a content Uri made of the app's FileAssetProvider authority
			// plus the asset path, wrapped in a chooser. An empty asset path leaves intent null,
			// so nothing starts. The type is declared image/jpeg whatever the file's extension.
			case 3:
				if(shareEnabled)
				{
					Intent intent = null;
					if(shareEnabled)
					{
						 intent = new Intent(Intent.ACTION_SEND);
			    	     intent.setType("image/jpeg");
			    	     String assetFilePath = getAssetPath(id);
			    	     if(assetFilePath != "")
			    	     {
			    	    	 Uri asset = Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + assetFilePath);

						     intent.putExtra(Intent.EXTRA_STREAM, asset);
						     // Prompt user for app to share with
						     intent = Intent.createChooser(intent, getString(R.string.share_using));
			    	     }
			    	     else
			    	    	 intent = null;
					}

				     if(intent != null)
				    	 startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);		//Give another handler a crack at processing it
		}
		// Returning true marks the menu item as handled so no other handler sees it.
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults)
	{
	    // A cancelled request arrives with empty grantResults. Both cancellation and denial leave
	    // the wallpaper unset without any message.
	    switch (requestCode)
	    {
	    	case 2:
	    	{
	    		// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					setAsWallpaper(pendingItemId);
				}
				break;
			}
	        default:
	        {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
	        }
	    }
	}
	/**
	 * Runs on every WALLPAPER_CHANGED broadcast while registered. The flag check limits the toast
	 * to writes this screen started, and clearing the flag means one toast per request.
	 */
	private class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(wallpaperPending)
			{
		        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperPending = false;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}



	@Override
	public String[] getParentClassNamesArray() {
		// Parent screens for up-navigation come from the activity_000_classes array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Parent navigation is offered only while the "material" theme is active.
		return themeHelper.hasTheme(this, "material");
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so wallpaper broadcasts are heard for the
		// whole life of the activity.
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, filter);
		// Only the themeId assignment depends on this if; the indented lines after it always run.
		if(themeId == -1)
	    	themeId = ThemeHelper.getThemeId(this);
	    	setToolbarTitle(R.string.Gallery115409_activity_title);
		    recyclerView = (RecyclerView) findViewById(R.id.recycler);
		    if (recyclerView != null)
			{
			    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			    // Worked example for a 1080x1920 display: min(360, 640) = 360; 1080/360 = 3
			    // columns, and 3 < 3.0 is false; size = 1080/3 = 360. For 1000x1800: min(333, 600)
			    // = 333; 1000/333 = 3, and 3 < 3.003, so 4 columns; size = 1000/4 = 250. The
			    // columns therefore fill the width up to integer rounding.
			    thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
				columnCount = (int)(display.getWidth() / thumbnailSize);
				if(((double)columnCount) < ((double)display.getWidth() / (double)thumbnailSize))
				{
					columnCount = columnCount + 1;
				}
    			thumbnailSize = display.getWidth() / columnCount;
    			recyclerView.setHasFixedSize(true);
    		    // layoutMode is 1 here, so a GridLayoutManager with columnCount spans is used.
    		    switch(layoutMode)
    		    {
    		    	case 0:
    		    		layoutManager = new LinearLayoutManager(this);
    		    		break;
    		    	case 1:
    		    		layoutManager = new GridLayoutManager(this, columnCount);
    		    		break;
    		    	default:
    		    		layoutManager = new LinearLayoutManager(this);
    		    }
    		    recyclerView.setLayoutManager(layoutManager);
	    	    adapter = new ThumbnailAdapter(this);
	    	    if(layoutMode == 1)
	    	    	recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	    	    recyclerView.setAdapter(adapter);	
			}
		    
	    	// The ad is loaded whether or not the recycler view was found.
	    	AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	  @Override
	    protected void setContentView()
	    {
	        // Supplies the photo_index_main layout, which must contain R.id.recycler and
	        // R.id.contentAdLayout for the lookups in onCreate.
	        setContentView(R.layout.photo_index_main);
	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The receiver field is final and always set, so this check always passes and the receiver
		// registered in onCreate is released.
		if(wallpaperReceiver != null)
			unregisterReceiver(wallpaperReceiver);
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

}
