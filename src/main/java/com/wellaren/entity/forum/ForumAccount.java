/*
 * Plain holder filled by AccountStore.loadAccount from a successful login response.
 */
package com.wellaren.entity.forum;

/** The signed-in member of a forum and the rights the server gave them. */
public final class ForumAccount {
    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean canMessage;
    public boolean canConverse;
}
