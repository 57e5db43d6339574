/*
 * Keeps an in-memory media store: rows of values keyed by an increasing id in a static map, each
 * pointing through its data column at a file on disk. Rows come from add, which registers an
 * existing file, or from insert, which only names a new file for the caller to write through
 * openFile. Query, update and delete all go through select, which matches rows by the URI's
 * trailing id or by the collection they were stored under, then by equality terms.
 */
package com.ns.dcjh.runner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for the "media" authority: each inserted item is a row of its values
 * and a file under the stand-ins' data folder; answers insert, open, query, update and delete
 * (selections of the form "column = ?" joined by AND).
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Shared by every provider instance and by add; insertion order keeps query results in the
     * order items were stored.
     */
    private static final Map<Long, ContentValues> ROWS = new LinkedHashMap<>();
    private static long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Puts an existing file into the store, as the device's gallery holds it; returns its content URI. */
    public static synchronized Uri add(File file, String mime) {
        // Only a MIME type starting with "video" goes to the video collection; null or anything
        // else goes to images.
        Uri collection = mime != null && mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return store(collection, values);
    }

    private static Uri store(Uri collection, ContentValues values) {
        // The hidden "_collection" column lets select match collection URIs; the returned URI is
        // the collection with the id appended.
        long id = nextId++;
        values.put("_collection", collection.toString());
        values.put(MediaStore.MediaColumns._ID, id);
        ROWS.put(id, values);
        return ContentUris.withAppendedId(collection, id);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values so later changes to them don't reach the stored row.
        ContentValues row = new ContentValues(values);
        File dir = new File(AppDriver.DATA, "media");
        dir.mkdirs();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // nextId is read before store advances it, so with nextId 3 and display name photo.jpg the
        // path ends in 3_photo.jpg and the URI ends in 3; with no name it ends in 3_item.
        row.put(MediaStore.MediaColumns.DATA, new File(dir, nextId + "_" + (name == null ? "item" : name)).getAbsolutePath());
        return store(uri, row);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks up by the trailing id only; a "w" mode creates the file that insert only named.
        ContentValues row = ROWS.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = select(uri, selection, args);
        String[] columns = projection;
        if (columns == null) {
            // With no projection, columns come from the first matching row, _id and _collection
            // included; later rows lacking a column give null there.
            columns = rows.isEmpty() ? new String[]{MediaStore.MediaColumns._ID} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = select(uri, selection, args);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = select(uri, selection, args);
        for (ContentValues row : rows) {
            ROWS.remove(row.getAsLong(MediaStore.MediaColumns._ID));
            // The file delete's result isn't checked, so the row counts as deleted even if the
            // file was missing.
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = ROWS.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    private static List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        // An all-digit last segment such as .../media/5 matches only row 5, whatever collection
        // holds it.
        boolean byId = last != null && last.matches("\\d+");
        for (ContentValues row : ROWS.values()) {
            boolean match = byId ? row.getAsLong(MediaStore.MediaColumns._ID) == Long.parseLong(last)
                    : row.getAsString("_collection").equals(uri.toString());
            if (match && selection != null) {
                // For "_display_name = ? AND mime_type = ?" with args {"a.jpg", "image/jpeg"}, the
                // column before each "=" is compared to the argument at the same position, and a
                // row stays only if every term matches.
                String[] terms = selection.split("(?i)\\s+AND\\s+");
                for (int i = 0; i < terms.length && match; i++) {
                    String column = terms[i].split("=")[0].trim();
                    match = args[i].equals(row.getAsString(column));
                }
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }
}
