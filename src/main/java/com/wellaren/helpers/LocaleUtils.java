/*
 * Builds an HTTP language preference from the device's current configuration.
 */
package com.wellaren.helpers;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtils {
    /** The Accept-Language header value for the device's locale, e.g. "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The full tag comes first and the bare language follows at weight 0.8, e.g. fr-CA gives
        // fr-CA,fr;q=0.8.
        return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.8";
    }
}
