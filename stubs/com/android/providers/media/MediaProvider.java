/*
 * Stand-in for the host's media provider (MediaStore, authority "media"), which Robolectric lacks.
 * Rows (_id, _display_name, relative_path, mime_type, _data) sit in a small SQLite table; each
 * file is kept at <external storage>/<relative_path>/<_display_name>. The start command and the
 * tests register it with Robolectric.setupContentProvider; the app itself does not.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " relative_path TEXT, mime_type TEXT, _data TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
        folder.mkdirs();
        ContentValues row = new ContentValues(values);
        row.put("_data", new File(folder, values.getAsString("_display_name")).getPath());
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    /** On an item uri (ending in its _id) the selection is that row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = isItem(uri) ? query(uri, new String[]{"_data"}, null, null, null) : null) {
            if (cursor == null || !cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }
}
