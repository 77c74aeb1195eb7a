/*
 * Ties a module id to its server and caches what AccountStore loaded for it. Its query methods
 * answer no while the forum or account has not been loaded.
 */
package com.wellaren.entity.forum;

/** A forum module: its server, and the forum and account loaded from it (null until loaded). */
public final class ForumModule {
    public final long id;
    public String serverUrl;
    public Forum forum;
    public ForumAccount account;

    public ForumModule(long id, String serverUrl) {
        this.id = id;
        this.serverUrl = serverUrl;
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public boolean hasSearch() {
        // Only the exact string 1 counts; 0, true or a null field all give false.
        return forum != null && "1".equals(forum.searchAllowed);
    }

    public boolean isRestricted() {
        return forum != null && "1".equals(forum.restricted);
    }

    public boolean canMessage() {
        return account != null && account.canMessage;
    }

    public boolean canConverse() {
        return account != null && account.canConverse;
    }
}
