/*
 * Builds the app-wide objects once per process. The config-driven ones (theme, modules, forum
 * accounts, user agent) come from the raw JSON resource, and the Context-backed ones are created
 * after them. Activities reach these objects by casting getApplicationContext to this class, and
 * Application.onCreate runs before any activity is created, so the fields are set by then.
 */
package com.wellaren.context;

import android.app.Application;

import com.best.of.youtube.app.R;
import com.wellaren.manager.AccountStore;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaPlayerManager;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/** The application: sets up the app's parts from its config, res/raw/config.json. */
public final class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public AccountStore accountStore;
    public CredentialStore credentialStore;
    public DataManager dataManager;
    public FileManager fileManager;
    public Preferences preferences;
    public ModuleTracker moduleTracker;
    public MediaPlayerManager mediaPlayer;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getResources().openRawResource(R.raw.config)) {
            // The \\A delimiter makes next() return the whole stream as one token, so the entire
            // file is parsed in one go.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            themeManager = new ThemeManager(config.getJSONObject("theme"));
            // Both objects walk the same modules array: DataManager keeps every module, while
            // AccountStore keeps only those of type Forum.
            dataManager = new DataManager(config.getJSONArray("modules"));
            accountStore = new AccountStore(config.getJSONArray("modules"));
            userAgent = config.getString("userAgent");
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read the app's config", ex);
        }
        credentialStore = new CredentialStore(this);
        fileManager = new FileManager(this);
        preferences = new Preferences(this);
        moduleTracker = new ModuleTracker(this);
        mediaPlayer = new MediaPlayerManager();
    }
}
