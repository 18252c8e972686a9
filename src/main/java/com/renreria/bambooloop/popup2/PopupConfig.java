package com.renreria.bambooloop.popup2;

import android.content.DialogInterface;
import android.view.View;

/**
 * A custom popup: the view shown, the view it is anchored to and its listeners. The popup that
 * shows it sets itemSelectListener, which the content's views report their selections to.
 */
public final class PopupConfig {
    public View contentView;
    public View anchorView;
    public DismissTouchListener dismissTouchListener;
    public DialogInterface.OnShowListener showListener;
    public ItemSelectListener itemSelectListener;

    public PopupConfig(View contentView, View anchorView) {
        this.contentView = contentView;
        this.anchorView = anchorView;
    }
}
