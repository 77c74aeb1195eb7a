/*
 * Keeps each forum module's user name and password in a private SharedPreferences file. Keys are
 * built from the module id so modules do not overwrite each other, e.g. module 7 uses user_name_7
 * and password_7, and a read gives null until the key has been written.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/** Each forum module's user name and password, kept across starts. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String readUserName(ForumModule module) {
        return preferences.getString("user_name_" + module.id, null);
    }

    public String readPassword(ForumModule module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void writeUserName(ForumModule module, String userName) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString("user_name_" + module.id, userName).apply();
    }

    public void writePassword(ForumModule module, String password) {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
