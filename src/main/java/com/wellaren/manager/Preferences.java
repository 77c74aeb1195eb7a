/*
 * Reads user settings from the app's default SharedPreferences on each call, so changes written
 * there are seen at once.
 */
package com.wellaren.manager;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's settings. */
public final class Preferences {
    private final Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    /** Whether downloads wait for Wi-Fi. */
    public boolean isWifiOnly() {
        // Defaults to false when the key has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WifiOnly", false);
    }
}
