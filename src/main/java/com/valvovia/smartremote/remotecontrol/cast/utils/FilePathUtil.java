/*
 * Copies the content behind a content Uri into a local file, and deletes files by path.
 * copyFileToInternalStorage first asks the ContentResolver for the display name and cuts it down
 * to its last path segment. It then chooses the target: the given directory, created if absent, or
 * the app's files directory when that argument is "". Next it streams the bytes over in 1 KB
 * chunks. It returns the new file's path, or null when there is no cursor or the copy throws.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FilePathUtil {
    Context context;


    public FilePathUtil(Context context) {
        this.context = context;
    }

    public String copyFileToInternalStorage(Uri uri, String newDirName) {

        Cursor returnCursor = context.getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        }, null, null, null);
        // No cursor: the provider knows no such file, so there is nothing to copy.
        if (returnCursor == null) return null;


        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        // A display name such as "a/b.jpg" is cut down to "b.jpg", so the copy always lands
        // directly in the target directory and never in a subfolder.
        String name = lastPathSegment(returnCursor.getString(nameIndex));
        returnCursor.close();

        File output;
        // newDirName must not be null: calling equals on null throws before any copy starts.
        if (!newDirName.equals("")) {
            File dir = new File(newDirName);

            UiUtils.logDebug("PathUtil", "copyFileToInternalStorage: " + dir.getAbsolutePath());
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the parent directories must
                // already exist or the later FileOutputStream fails and the method returns null.
                dir.mkdir();
            }

            // An existing file with the same name is overwritten, because FileOutputStream opens
            // without append.
            output = new File(newDirName + "/" + name);
        } else {

            output = new File(context.getFilesDir() + "/" + name);
        }

        // Both streams are closed on every path. A failed copy returns null, not the path of a
        // missing or partial file.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(output)) {
            int read = 0;
            int bufferSize = 1024;
            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

        } catch (Exception e) {
            UiUtils.logDebug("PathUtil", "copyFileToInternalStorage Exception :" + e.getMessage());
            return null;
        }

        return output.getPath();
    }


    /**
     * Keeps only the name after the last separator, for example "docs/x/report.pdf" becomes
     * "report.pdf". A null name returns null, and the copy then goes to a file literally named
     * "null" in the target directory.
     */
    private static String lastPathSegment(String displayName) {
        if (displayName == null) {
            return null;
        }
        return new File(displayName).getName();
    }

    /**
     * A false result from delete, for example because the file is missing, is only logged. A null
     * path throws inside the try and is caught, so the caller never sees a failure.
     */
    public void deleteFileFromExternal(String oldPath) {
        try {
            File file = new File(oldPath);
            boolean result = file.delete();
            UiUtils.logDebug("PathUtil", "deleteFileFromExternal: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
