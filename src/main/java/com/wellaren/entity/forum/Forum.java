/*
 * Plain holder filled by AccountStore.loadForum; a field stays null when the server omitted it.
 */
package com.wellaren.entity.forum;

/** A forum's settings as its server sends them; "1" means yes. */
public final class Forum {
    public String signUpAllowed;
    public String guestPeopleAllowed;
    public String searchAllowed;
    public String restricted;
}
