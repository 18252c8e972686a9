package com.renreria.bambooloop.popup2;

/**
 * Told which item of a popup was selected. Returning true means the selection was handled.
 */
public interface ItemSelectListener {
    boolean onItemSelected(int which);
}
