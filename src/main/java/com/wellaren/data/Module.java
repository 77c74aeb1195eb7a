/*
 * Immutable record of one config module. It holds the numeric id used for lookups and intent
 * extras, a guid string, and the type string that MainActivity compares with Forum.
 */
package com.wellaren.data;

/** A module of the app's config: a screen of the kind its type names ("Web" or "Forum"). */
public final class Module {
    private final long id;
    private final String guid;
    private final String type;

    public Module(long id, String guid, String type) {
        this.id = id;
        this.guid = guid;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }
}
