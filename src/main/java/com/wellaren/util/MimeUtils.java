/*
 * Resolves a URL's MIME type from its file extension through the platform MimeTypeMap.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeUtils {
    /** The MIME type of the URL's file extension, or null when unknown. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lowercasing lets "PDF" match the "pdf" entry; a URL with no extension yields null
        // without a lookup.
        return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
