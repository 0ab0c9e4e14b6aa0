/*
 * Serves media queries from a static table filled by Phone through add. Each query picks a table
 * from the second path segment and keeps the rows matching a single "column = ?" selection. It
 * sorts them by the first word of the sort order and copies them into a MatrixCursor with the
 * fixed COLUMNS, recording the cursor in served. insert, delete and update throw, and clear
 * empties both lists between tests.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double for the host's media provider (authority "media"): answers the queries the media
 * screens make on content://media/external/{images,video,audio}/media with the rows a test added,
 * all columns, the selection "column = ?" they filter by and the "column DESC" order they ask for.
 */
public class PhoneMedia extends ContentProvider {
    /**
     * Every cursor has all these columns whatever projection is asked for; Phone never sets WIDTH
     * or HEIGHT, so those read null.
     */
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.ARTIST};
    /**
     * Rows by table name ("images", "video", "audio"); static so Phone's calls reach the instance
     * Robolectric creates.
     */
    private static final Map<String, List<ContentValues>> rows = new HashMap<>();
    /** Every cursor handed out, so a test can see that each was closed. */
    static final List<Cursor> served = new ArrayList<>();

    /** Adds a row to "images", "video" or "audio". */
    static void add(String type, ContentValues row) {
        // The list for a type is made on its first row, and rows keep the order added.
        rows.computeIfAbsent(type, t -> new ArrayList<>()).add(row);
    }

    static void clear() {
        rows.clear();
        served.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
            // The column is the text before the first "=", trimmed: "bucket_id = ?" gives
            // "bucket_id", and only selectionArgs[0] is compared; a row lacking the column
            // compares as "null".
            if (selection == null || String.valueOf(row.get(selection.split("=")[0].trim())).equals(selectionArgs[0])) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            String column = sortOrder.split(" ")[0];
            // Only a trailing "DESC" reverses the order, so "date_added DESC" puts the largest
            // value first; List.sort is stable, so ties keep insertion order.
            int direction = sortOrder.toUpperCase().endsWith("DESC") ? -1 : 1;
            found.sort((a, b) -> direction * Long.compare(a.getAsLong(column), b.getAsLong(column)));
        }
        // The projection is ignored here.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : found) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) values[i] = row.get(COLUMNS[i]);
            cursor.addRow(values);
        }
        // Kept so a test can check each cursor was closed.
        served.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
