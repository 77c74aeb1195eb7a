/*
 * Keeps one ForumModule per Forum-type config module and fills it from the server through
 * ApiClient. loadForum caches the settings, loadAccount logs in and caches the account, and
 * getStatistics reads counts without caching them. One user name and password serve every module
 * and must be set with saveCredentials before loadAccount; with none set, loadAccount succeeds as
 * a guest without any request. Every network method blocks and may throw IOException, so callers
 * run them off the main thread.
 */
package com.wellaren.manager;

import com.wellaren.api.ApiClient;
import com.wellaren.api.ApiClient.LoadResult;
import com.wellaren.entity.forum.Forum;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The forum modules of the app's config, and the forum and account loaded for each. */
public final class AccountStore {
    /**
     * Keyed by config id; non-forum ids are absent, so looking them up gives null.
     */
    private final Map<Long, ForumModule> modules = new HashMap<>();
    /**
     * Held only in memory and shared by every forum module.
     */
    private String userName;
    private String password;
    /** The signed-in member's name and session token. */
    public String cachedName;
    /**
     * Taken from the last successful login, the token being null if the reply had none. A failed
     * login or clear leaves both values as they were.
     */
    public String cachedToken;

    public AccountStore(JSONArray configModules) {
        for (int i = 0; i < configModules.length(); i++) {
            JSONObject module = configModules.optJSONObject(i);
            // Only modules typed Forum are kept, and their server key becomes the base URL of
            // every request for that module.
            if ("Forum".equals(module.optString("type"))) {
                long id = module.optLong("id");
                modules.put(id, new ForumModule(id, module.optString("server")));
            }
        }
    }

    public ForumModule getForumModule(long moduleId) {
        return modules.get(moduleId);
    }

    /** Loads the forum's settings into its module. */
    public LoadResult<Forum> loadForum(long moduleId) throws IOException {
        ForumModule module = modules.get(moduleId);
        LoadResult<JSONObject> response = new ApiClient(module.serverUrl).get("/config");
        // copy gets no data here: on success the data is set below, and on failure it stays null
        // while module.forum keeps any earlier value.
        LoadResult<Forum> result = copy(response, null);
        if (response.success) {
            Forum forum = new Forum();
            forum.signUpAllowed = response.data.optString("signUpAllowed", null);
            forum.guestPeopleAllowed = response.data.optString("guestPeopleAllowed", null);
            forum.searchAllowed = response.data.optString("searchAllowed", null);
            forum.restricted = response.data.optString("restricted", null);
            // The same object goes into the module's cache and into the result.
            module.forum = result.data = forum;
        }
        return result;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    /** The credentials that loadAccount signs in with; null ones make a guest. */
    public void saveCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Signs in with the saved credentials; without them the module stays a guest's. */
    public LoadResult<ForumAccount> loadAccount(long moduleId) throws IOException {
        LoadResult<ForumAccount> result = new LoadResult<>();
        // With no credentials the call reports success with null data and sends nothing, leaving
        // module.account as it was.
        if (!hasCredentials()) {
            result.success = true;
            return result;
        }
        ForumModule module = modules.get(moduleId);
        // LinkedHashMap keeps user before password in the encoded body.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("user", userName);
        form.put("password", password);
        LoadResult<JSONObject> response = new ApiClient(module.serverUrl).post("/login", form);
        result = copy(response, null);
        if (response.success) {
            ForumAccount account = new ForumAccount();
            // Missing fields fall back to defaults: 0 for the id, an empty name, false for both
            // rights and a null avatar.
            account.userId = response.data.optLong("userId");
            account.userName = response.data.optString("userName");
            account.avatarUrl = response.data.optString("avatarUrl", null);
            account.canMessage = response.data.optBoolean("canMessage");
            account.canConverse = response.data.optBoolean("canConverse");
            module.account = result.data = account;
            cachedName = account.userName;
            cachedToken = response.data.optString("token", null);
        }
        return result;
    }

    public LoadResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
        // Unlike the other loads, this result is returned without being stored on the module.
        LoadResult<JSONObject> response = new ApiClient(modules.get(moduleId).serverUrl).get("/statistics");
        ForumStatistics statistics = new ForumStatistics();
        // On failure copy discards the statistics object, so the data is null rather than a set of
        // empty counts.
        if (response.success) {
            statistics.totalThreads = count(response.data, "totalThreads");
            statistics.totalPosts = count(response.data, "totalPosts");
            statistics.totalMembers = count(response.data, "totalMembers");
            statistics.activeMembers = count(response.data, "activeMembers");
            statistics.totalOnline = count(response.data, "totalOnline");
            statistics.guestOnline = count(response.data, "guestOnline");
        }
        return copy(response, statistics);
    }

    /** Forgets the module's forum and account and the saved credentials. */
    public boolean clear(long moduleId) {
        ForumModule module = modules.get(moduleId);
        // Credentials are reset even for an unknown id; false then only reports that no such forum
        // module exists.
        saveCredentials(null, null);
        if (module == null) {
            return false;
        }
        module.forum = null;
        module.account = null;
        return true;
    }

    private static Long count(JSONObject json, String name) {
        // has lets a missing key give null instead of 0, while a present value that is not a
        // number gives optLong's 0.
        return json.has(name) ? json.optLong(name) : null;
    }

    /**
     * Keeps the raw response's success flag and message and attaches the data only on success,
     * e.g. a 401 with message Bad password gives success false, null data and that message.
     */
    private static <T> LoadResult<T> copy(LoadResult<JSONObject> response, T data) {
        LoadResult<T> result = new LoadResult<>();
        result.success = response.success;
        result.message = response.message;
        result.data = response.success ? data : null;
        return result;
    }
}
