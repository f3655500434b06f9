/*
 * Serves the app's bundled assets through a content provider, read only. Each URI's path, without
 * its leading slash, names the asset. query reports the display name, a fixed JPEG mime type and,
 * when the asset's length can be read, its size. openAssetFile and openTypedAssetFile return the
 * asset's descriptor, turning any open failure into a FileNotFoundException whose message includes
 * the URI. insert, update, delete and openFile do nothing and return null or zero.
 */
package com.ElbeRen.chantcanari;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate from the provider's context and used by every later read.
     */
    private AssetManager assetManager;

    private static String getOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever its name.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Drops the leading slash: a path of "/img/a.jpg" becomes the asset name "img/a.jpg".
        String name = uri.getPath().substring(1);

        long fileSize = 0;
        if (name != null) {
            try {
                // openFd works only for assets stored uncompressed. Compressed or missing assets
                // throw IOException, which leaves fileSize at 0.
                AssetFileDescriptor fd = assetManager.openFd(name);
                if (fd != null) {
                    fileSize = fd.getLength();
                    fd.close();
                }
            } catch (IOException e) {
            }
        }
        // A size of 0 removes the _size column entirely, so an empty asset and an unreadable one
        // are reported the same way, as having no size.
        String[] columns = fileSize == 0 ? new String[]{
                "_display_name", "mime_type",
                "_data"} : new String[]{"_display_name",
                "_size", "mime_type", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            // _data holds the last path segment, not a filesystem path.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        String name = uri.getPath().substring(1);

        if (name == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // The caller receives the open descriptor and is responsible for closing it.
            return assetManager.openFd(name);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // The mime type filter and options are ignored, so this behaves exactly like
        // openAssetFile.
        String name = uri.getPath().substring(1);

        if (name == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(name);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }
}
