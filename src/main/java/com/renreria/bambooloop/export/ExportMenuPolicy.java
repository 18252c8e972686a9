/*
 * Decides which export destinations show up in a menu. An item is present only when the manager
 * knows its id and that destination is marked included. Every item shown is enabled, and no menu
 * theme is set.
 */
package com.renreria.bambooloop.export;

import com.renreria.bambooloop.popup2.MenuConfig;

public final class ExportMenuPolicy implements MenuConfig {

    //
    //	data
    //
    private ExportManager manager;


    //
    //	methods
    //

    @Override
    public final boolean shouldBePresent(int id) {
        // present only for known destinations that are included
        ExportOptions entry = manager.getDestinationById(id);
        return entry != null && entry.isIncluded();
    }

    @Override
    public final int getMenuTheme() {
        // no theme
        return 0;
    }

    @Override
    public final boolean isEnabled(int id) {
        // No per-item check, so every present item is enabled.
        return true;
    }

    //
    //	constructor
    //
    public ExportMenuPolicy(ExportManager manager) {
        this.manager = manager;
    }

}
