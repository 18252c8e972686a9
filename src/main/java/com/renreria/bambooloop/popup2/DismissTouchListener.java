package com.renreria.bambooloop.popup2;

import android.content.DialogInterface;
import android.view.View;

/**
 * Sees every touch on a popup before the popup handles it (true consumes the touch, so an outside
 * touch then does not dismiss it), and is told when the popup is dismissed.
 */
public interface DismissTouchListener extends View.OnTouchListener, DialogInterface.OnDismissListener {
}
