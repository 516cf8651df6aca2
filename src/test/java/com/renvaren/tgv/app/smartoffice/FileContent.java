/*
 * Only openFile and getType act; query, insert, delete and update return null or 0, so the
 * provider can be read but not changed. share registers the provider again on each call before it
 * builds the URI.
 */
package com.renvaren.tgv.app.smartoffice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Plays another app that shares files as content: URIs: content://viewer.files/<path> is the file
 * at <path>.
 */
public class FileContent extends ContentProvider
{
    public static final String AUTHORITY = "viewer.files";

    /** Registers the provider and returns the content URI of file. */
    public static Uri share(File file)
    {
        Robolectric.setupContentProvider(FileContent.class, AUTHORITY);
        // The absolute path becomes the URI path, which openFile reads back with getPath.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Opened read-only whatever mode is asked for; a missing file makes open throw
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri)
    {
        // Guessed from the file name's extension; null when the extension is not known.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
