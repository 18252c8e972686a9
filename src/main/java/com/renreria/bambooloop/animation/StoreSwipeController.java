/*
 * Drags the store content view sideways with the finger and ties the overlay's alpha to how far
 * the content has moved. A begin call records the content's starting x and the touch x and fixes
 * the direction. updateSwipe then moves the content relative to those values. enableControls and
 * disableControls toggle whichever gallery list and details buttons are present. Any call after
 * dispose throws, because both views are then null.
 */
package com.renreria.bambooloop.animation;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Disposable;

public final class StoreSwipeController implements Disposable {
    private View overlayView;
    private View contentView;
    private float maxOffset;
    private float startX;
    private float startPosition;
    private boolean swipingLeft;

    public StoreSwipeController(View contentView, View overlayView, float maxOffset) {
        this.contentView = contentView;
        this.overlayView = overlayView;
        this.maxOffset = maxOffset;
    }

    public final void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    public final void beginLeftSwipe(float posX) {
        swipingLeft = true;
        startX = contentView.getX();
        startPosition = posX;
    }

    /**
     * A right swipe also makes the overlay visible, so its alpha change can be seen.
     */
    public final void beginRightSwipe(float posX) {
        swipingLeft = false;
        startX = contentView.getX();
        startPosition = posX;
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Movement is scaled by 1.02 and clamped to the swipe direction. Example: a right swipe from
     * touch 100 with the content at 0 and the finger at 300 gives diff 204 and x 204, and with
     * maxOffset 408 the alpha is 0.5. Moving the finger left of 100 keeps x at 0.
     */
    public final void updateSwipe(float posX) {
        float diff = (posX - startPosition) * 1.02f;

        if (swipingLeft) {
            diff = Math.min(diff, 0);
        } else {
            diff = Math.max(diff, 0);
        }

        float x = startX + diff;
        contentView.setX(x);

        float alpha = x / maxOffset;
        overlayView.setAlpha(alpha);
    }

    /**
     * Each control is looked up by id and skipped when it is absent from the content view.
     */
    public final void enableControls() {
        View listView = contentView.findViewById(R.id.store_gallery_list_view);

        if (listView != null) {
            listView.setEnabled(true);
        }

        View listItemButton = contentView.findViewById(R.id.store_details_buy_btn_image);

        if (listItemButton != null) {
            listItemButton.setEnabled(true);
        }

        View backButton = contentView.findViewById(R.id.store_details_back_button);

        if (backButton != null) {
            backButton.setEnabled(true);
        }
    }

    public final void disableControls() {
        View listView = contentView.findViewById(R.id.store_gallery_list_view);

        if (listView != null) {
            listView.setEnabled(false);
        }

        View listItemButton = contentView.findViewById(R.id.store_details_buy_btn_image);

        if (listItemButton != null) {
            listItemButton.setEnabled(false);
        }

        View backButton = contentView.findViewById(R.id.store_details_back_button);

        if (backButton != null) {
            backButton.setEnabled(false);
        }
    }

    @Override
    public final void dispose() {
        contentView = null;
        overlayView = null;
    }
}
