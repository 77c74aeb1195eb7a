/*
 * Stores one integer per module guid in a private preferences file.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts each module's views, kept on the device. */
public final class ModuleTracker {
    private final SharedPreferences views;

    public ModuleTracker(Context context) {
        views = context.getSharedPreferences("module_views", Context.MODE_PRIVATE);
    }

    public void track(String guid) {
        // A guid seen for the first time reads as 0 and is saved as 1; each later call adds one.
        views.edit().putInt(guid, views.getInt(guid, 0) + 1).apply();
    }
}
