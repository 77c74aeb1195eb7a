/*
 * Turns a Uri into a filesystem path, either directly for file Uris or by reading the media DATA
 * column through the content resolver.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class UriUtils {
    /** The file path behind a file or content Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // File Uris carry the path themselves, so no resolver query is made.
            return uri.getPath();
        }
        String[] projection = { MediaStore.MediaColumns.DATA };
        // try-with-resources closes the cursor on every exit; a null cursor from the resolver
        // simply falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndexOrThrow throws if the provider lacks
                // the DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
