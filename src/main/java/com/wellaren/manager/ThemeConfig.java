/*
 * Mutable theme values; ThemeManager fills them, and tests overwrite them directly.
 */
package com.wellaren.manager;

/** The theme of the app's config: PrimaryBgColor "DARK" or "LIGHT", and the action bar's colour. */
public final class ThemeConfig {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
