/*
 * Reads the theme keys from a JSON object into a shared ThemeConfig and maps PrimaryBgColor to a
 * ColorUtils theme each time it is asked.
 */
package com.wellaren.manager;

import com.wellaren.common.ColorUtils;

import org.json.JSONObject;

public final class ThemeManager {
    public final ThemeConfig themeConfig = new ThemeConfig();

    public ThemeManager(JSONObject theme) {
        themeConfig.PrimaryBgColor = theme.optString("PrimaryBgColor");
        themeConfig.ActionBarBgColor = theme.optString("ActionBarBgColor");
    }

    public ColorUtils.Theme getTheme() {
        // The field is read on every call, so a later write to themeConfig takes effect on the
        // next call; any value other than exactly "DARK" gives LIGHT.
        return "DARK".equals(themeConfig.PrimaryBgColor) ? ColorUtils.Theme.DARK : ColorUtils.Theme.LIGHT;
    }
}
