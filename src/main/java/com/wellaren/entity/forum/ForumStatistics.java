/*
 * Boxed Long fields let a missing count stay null, where a long would read 0.
 */
package com.wellaren.entity.forum;

/** A forum's counts; each is null when the server sent none. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
