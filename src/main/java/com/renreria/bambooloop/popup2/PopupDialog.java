/*
 * show positions the window from the anchor's on-screen location, dispatchTouchEvent lets the
 * DismissTouchListener see each touch first, and onStop reports the dismissal to that same
 * listener, so one object covers both roles.
 */
package com.renreria.bambooloop.popup2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Dialog shown as a popup just below its anchor view (centred when there is none). A touch outside
 * dismisses it unless its DismissTouchListener consumes the touch.
 */
public class PopupDialog extends Dialog {

    private View anchorView;
    private DismissTouchListener dismissListener;

    public PopupDialog(Context context, int theme) {
        super(context, theme);
        // An unconsumed outside touch cancels the dialog, which is how outside taps dismiss it.
        setCanceledOnTouchOutside(true);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setDismissListener(DismissTouchListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The decor view stands as the touched view; returning true skips the dialog's own
        // handling, including outside cancellation.
        if (dismissListener != null && dismissListener.onTouch(getWindow().getDecorView(), event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void show() {
        // An anchor not attached to a window has no token and no valid screen position, so the
        // theme's default placement is kept.
        if (anchorView != null && anchorView.getWindowToken() != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = location[0];
            // An anchor at screen (40, 100) with height 30 puts the popup's top-left corner at
            // (40, 130).
            params.y = location[1] + anchorView.getHeight();
            getWindow().setAttributes(params);
        }
        // Wrap both dimensions so the popup sizes to its content instead of the theme's dialog
        // width.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called once per dismissal of a shown popup.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }
}
