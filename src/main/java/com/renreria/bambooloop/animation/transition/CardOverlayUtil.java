/*
 * Static helpers for one overlay container, found by overlayContainerId, laid full-size over the
 * activity's decor view. hideOverlay creates it on demand, showOverlay reveals it with chosen
 * children, and removeOverlay detaches it, clears its images and leaves a fresh hidden one.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renreria.bambooloop.R;

public class CardOverlayUtil {

    private static int overlayContainerId = R.id.card_overlay_container;

    /**
     * Apart from hiding, this ensures the container exists: if none is found it is inflated, added
     * full-size to the decor view and brought to the front.
     */
    public static final void hideOverlay(Activity context) {
        ViewGroup container = (ViewGroup) context.findViewById(overlayContainerId);
        if (container == null) {
            container = (ViewGroup) context.getLayoutInflater().inflate(R.layout.card_overlay, null);
            FrameLayout parent = (FrameLayout) context.getWindow().getDecorView();

            parent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.bringChildToFront(container);
        }

        container.setVisibility(View.GONE);
    }

    protected static final void showOverlay(Activity context, int... cardId) {
        hideOverlay(context);
        ViewGroup container = (ViewGroup) context.findViewById(overlayContainerId);

        // Each id must name a view inside the container; those children are shown before the
        // container itself.
        for (int id : cardId) {
            View view = container.findViewById(id);
            view.setVisibility(View.VISIBLE);
        }

        container.setVisibility(View.VISIBLE);
    }

    protected static final void removeOverlay(Activity context) {
        ViewGroup container = (ViewGroup) context.findViewById(overlayContainerId);
        if (container != null) {
            // With its id cleared, no later lookup by overlayContainerId can match this container.
            container.setId(View.NO_ID);

            int size = container.getChildCount();
            // Each child is cast to ImageView and has its drawable and animation cleared before
            // the container is detached.
            for (int a = 0; a < size; a++) {
                ImageView imgView = (ImageView) container.getChildAt(a);

                imgView.setImageDrawable(null);
                imgView.clearAnimation();
            }

            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);

        }

        // Inflates a new container because the old one is gone, so after removal an overlay exists
        // but is hidden.
        hideOverlay(context);
    }
}
