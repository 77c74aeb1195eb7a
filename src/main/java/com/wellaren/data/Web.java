/*
 * Immutable pair read from a module's webType and data config keys; the type decides how the data
 * string is read.
 */
package com.wellaren.data;

/** A web module's content: a URL for type "Link", else an HTML page. */
public final class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
