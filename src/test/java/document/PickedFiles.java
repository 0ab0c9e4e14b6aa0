/*
 * Serves files from the static folder as content Uris under AUTHORITY. uriOf builds a Uri from a
 * file's name, and query and openFile map the Uri's last path segment back to that file inside
 * folder. Insert, delete and update all throw UnsupportedOperationException.
 */
package document;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test double for the host's document provider behind the system picker: serves the files the
 * test made under the given folder as content Uris, with the name and size the app's copy asks.
 */
public class PickedFiles extends ContentProvider {
    static final String AUTHORITY = "document.test.picked";
    static File folder;

    static Uri uriOf(File file) {
        return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    private static File fileOf(Uri uri) {
        return new File(folder, uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // One row of display name and size in bytes. A missing file still yields a row, with size
        // 0, since File.length returns 0 for it.
        cursor.addRow(new Object[]{fileOf(uri).getName(), fileOf(uri).length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file opens read-only whatever mode is asked, and a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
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
