/*
 * Serves the app's packaged asset files to other apps through content URIs, treating the URI path
 * minus its leading slash as a path inside the assets folder. onCreate stores the AssetManager,
 * which openAssetFile, openTypedAssetFile and query all use afterwards. The two open methods hand
 * back an AssetFileDescriptor from AssetManager.openFd. query returns a one-row cursor giving the
 * file's name, MIME type and, when it can be measured, its size. The share action in the gallery
 * activity builds URIs of this form, and the write-side operations do nothing.
 */
package com.QualeRa.shazfa;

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

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Assigned in onCreate; every open and query call reads it, so they depend on onCreate having
     * run first.
     */
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // only images are supported
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //not implemented
        return null;
    }

    @Override
    public boolean onCreate() {
        // The provider reads only from the application's own assets, so no other setup is needed
        // and creation always reports success.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        // not implemented
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException
    {
        String path = uri.getPath();
        // Strips the leading slash so the rest is relative to the assets root: a URI path of
        // "/dir/a.jpg" becomes "dir/a.jpg".
        String assetPath = path.substring(1);

        if (assetPath == null)
        {
            // The message text comes from getOpenErrorMessage, which formats the URI into a string
            // resource.
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        // AssetManager signals a missing or unreadable asset with IOException, so it is rethrown
        // as the FileNotFoundException this provider method declares.
        try
        {
            // open the file
            return assetManager.openFd(assetPath);
        }
        catch (IOException ioe)
        {
            // the file could not be opened
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Opens the asset the same way as openAssetFile; the MIME filter and options are not
     * consulted.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException
    {
        String path = uri.getPath();
        String assetPath = path.substring(1);

        if (assetPath == null)
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try
        {
            // open the file
            return assetManager.openFd(assetPath);
        }
        catch (IOException ioe)
        {
            // the file could not be opened
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String assetPath = path.substring(1);
        // Zero marks the size as unknown and decides below whether the SIZE column is included.
        long fileSize = 0;

        if (assetPath != null)
        {
            // openFd throws IOException for an asset stored compressed in the package, so such
            // files leave fileSize at 0 instead of failing the query.
            try
            {
                // open the file just to get the size
                AssetFileDescriptor descriptor = assetManager.openFd(assetPath);

                if (descriptor != null)
                {
                    fileSize = descriptor.getLength();
                    descriptor.close();
                }
            }
            catch (IOException ioe) {}
        }

        // Column layout depends on whether a size was found, so callers must look up columns by
        // name rather than by fixed position.
        String[] cols = (fileSize == 0 ? new String[] {OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DATA });
        MatrixCursor cursor = new MatrixCursor(cols);

        // add a row of data; the size column is only present when the size is known
        if (fileSize == 0)
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        else
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

    private static String getOpenErrorMessage(Uri uri)
    {
        // Uses the application singleton, so it works from static context; the URI is the format
        // argument of the string resource.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
