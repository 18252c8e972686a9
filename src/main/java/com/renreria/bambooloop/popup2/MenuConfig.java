package com.renreria.bambooloop.popup2;

/**
 * Decides, per item id, which items of a popup menu are present and enabled, and the menu's theme
 * (0 for the default list popup theme).
 */
public interface MenuConfig {
    boolean shouldBePresent(int itemId);

    boolean isEnabled(int itemId);

    int getMenuTheme();
}
