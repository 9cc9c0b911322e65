/*
 * Serves files bundled in the app's assets through content uris, mapping each uri path without its
 * leading slash to an asset name. onCreate stores the AssetManager that openAssetFile,
 * openTypedAssetFile and query all read from, so those calls rely on it having run first. A uri
 * with no path, or an asset that cannot be opened, becomes a FileNotFoundException with a
 * localized message. query answers with one row of name, optional size, mime type and data, while
 * insert, update and delete change nothing.
 */
package welvabex.small.kitchen.ideas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

//to serve a file that is inside the assets directory through content:// uris
public class FileAssetProvider extends ContentProvider
{
	/**
	 * Set once in onCreate and shared by every read method below.
	 */
	private AssetManager assets;

	/**
	 * Builds the FileNotFoundException message by filling the uri into a string resource.
	 */
	private static String buildOpenError(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
		return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Every uri is reported as image/jpeg whatever its extension, matching the mime type query
        // puts in its row.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        assets = getContext().getAssets();
        return true;
    }

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

    @Override
    public AssetFileDescriptor openAssetFile(Uri fileUri, String mode)
            throws FileNotFoundException
    {
        // the asset path is the uri path without its leading slash, null when the uri has no path
        String filePath = TextUtils.isEmpty(fileUri.getPath()) ? null : fileUri.getPath().substring(1);
		// Only a missing or empty path is rejected here; a path of "/" yields "" and still goes on
		// to openFd.
		if(filePath == null)
        {
            throw new FileNotFoundException(buildOpenError(fileUri));
        }
		
		try
        {
            // openFd works only for assets stored uncompressed in the package, otherwise it throws
            // IOException, which is turned into FileNotFoundException.
            return assets.openFd(filePath);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(buildOpenError(fileUri));
        }
    }
	
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
            Bundle opts) throws FileNotFoundException {
		
		// Same path rule as openAssetFile; mimeTypeFilter and opts are not consulted.
		String filePath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);

		if(filePath == null)
		{
			throw new FileNotFoundException(buildOpenError(uri));
		}

		try
        {
            return assets.openFd(filePath);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(buildOpenError(uri));
        }
	}

    @Override
    public Cursor query(Uri fileUri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String filePath = TextUtils.isEmpty(fileUri.getPath()) ? null : fileUri.getPath().substring(1);
		
		long fileSize = 0;
		if(filePath!=null)
        {
			try
			{
				// The descriptor is opened only to read its length and is closed straight after.
				AssetFileDescriptor afd = assets.openFd(filePath);
				if(afd!=null)
                {
					fileSize = afd.getLength();
					afd.close();
				} 
			}
            catch (IOException e)
            {
				// size stays unknown (0)
			}
		}
		// the size column is only reported when the size is known
		String[] columns;
		// A zero-length asset looks the same as an unknown size, so a failed open and an empty
		// file both leave out the SIZE column.
		if(fileSize==0)
        {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		}
        else
        {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		}
		
		MatrixCursor cursor = new MatrixCursor(columns);
		if(fileSize == 0)
        {
			// DISPLAY_NAME and DATA both hold the last path segment, e.g. a path of /img/cake.jpg
			// gives cake.jpg.
			cursor.addRow(new Object[]{fileUri.getLastPathSegment(), "image/jpeg", fileUri.getLastPathSegment()});
		}
        else
        {
			cursor.addRow(new Object[]{fileUri.getLastPathSegment(), fileSize, "image/jpeg", fileUri.getLastPathSegment()});
		}
		
       return cursor;
    }
	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing here is writable, so no row is ever reported as changed.
		return 0;
	}
}
