package com.renreria.bambooloop.popup2;

import android.content.DialogInterface;
import android.view.View;

/**
 * A popup that DialogHandler shows, dismisses and listens to.
 */
public interface PopupController {
    void show();

    void dismiss();

    void setOnItemSelectListener(ItemSelectListener listener);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnTouchDismissListener(DismissTouchListener listener);

    View getAnchorView();
}
