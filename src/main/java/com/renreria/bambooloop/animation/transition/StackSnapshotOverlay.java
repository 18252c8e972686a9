/*
 * Shows a bitmap snapshot of a ConversationStack in an ImageView laid over the stack, inside a
 * full-size container added to the stack's root view. create or setup must run first because the
 * getters read the stack. The getters find the container and image view by id and create and
 * attach them when they are absent, so repeated calls share one of each. dispose hides and empties
 * the container, recycles the snapshot and drops every reference, and after that the getters
 * cannot be used until setup runs again.
 */
package com.renreria.bambooloop.animation.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.ConversationStack;
import com.renreria.bambooloop.views.GenericLayout;
import com.renreria.bambooloop.views.SmartImageView;

public class StackSnapshotOverlay implements Disposable {
    private ConversationStack stack;
    private Bitmap snapshot;
    private ViewGroup root;

    public static StackSnapshotOverlay create(
            ConversationStack _stack, int _animationStyle) {
        StackSnapshotOverlay overlay = new StackSnapshotOverlay();
        overlay.setup(_stack, _animationStyle);
        return overlay;
    }

    /**
     * Protected, so instances come from create or from subclasses, which must call setup
     * themselves.
     */
    protected StackSnapshotOverlay() {
    }

    public void setup(ConversationStack _stack, int _animationStyle) {
        this.stack = _stack;
        this.snapshot = _stack.getSnapshot(_animationStyle);

        // The stack's window coordinates become the image's left and top margins, and the image's
        // size matches the stack, so the snapshot sits over the stack.
        final int[] location = new int[]{0,0};
        _stack.getLocationInWindow(location);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(_stack.getWidth(), _stack.getHeight());
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = location[0];
        params.topMargin = location[1];
        getImageView().setLayoutParams(params);
        getImageView().setImageBitmap(this.snapshot);
        getImageView().setVisibility(View.VISIBLE);
        getContainer().setVisibility(View.VISIBLE);
        getImageView().invalidate();
        getImageView().requestLayout();
    }

    @Override
    public void dispose() {
        getImageView().clearAnimation();
        // The bitmap is detached from the view before it is recycled below, so the view is not
        // left holding a recycled bitmap.
        getImageView().setImageBitmap(null);
        getContainer().setVisibility(View.GONE);
        // With the children removed, the next getImageView call creates a new image view.
        getContainer().removeAllViews();
        getImageView().setVisibility(View.GONE);
        if (this.snapshot!=null) {
            this.snapshot.recycle();
        }
        this.snapshot = null;
        this.stack = null;
        this.root = null;
    }

    public final ViewGroup getRoot() {
        // The root is looked up once and cached until dispose clears it.
        if (this.root==null) {
            this.root = (ViewGroup)this.stack.getRootView();
        }
        return this.root;
    }

    public final Context getContext() {
        return this.stack.getContext();
    }

    public final FrameLayout getContainer() {
        View container = this.getRoot().findViewById(R.id.stack_overlay_container);
        // Created only when the root has no view with this id yet; it fills the root so the image
        // margins line up with window coordinates.
        if (container==null) {
            container = new GenericLayout(this.stack.getContext());
            container.setId(R.id.stack_overlay_container);
            this.getRoot().addView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return (FrameLayout)container;
    }

    public final ImageView getImageView() {
        View imageView =
                this.getContainer().findViewById(R.id.stack_overlay_imgview);
        if (imageView==null) {
            imageView = new SmartImageView(this.stack.getContext());
            imageView.setId(R.id.stack_overlay_imgview);
            AnimationFactory fact = (AnimationFactory)this.stack
                    .getContext().getSystemService("loop_app_resources");
            // All four sides get the same transformed_card_padding value.
            int padding = fact.getDimen(R.dimen.transformed_card_padding);
            imageView.setPadding(padding, padding, padding, padding);

            // layer type that enables antialiasing
            imageView.setLayerType(this.stack.getContext().getResources().getInteger(R.integer.antialias_layer_type), null);

            this.getContainer().addView(
                    imageView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return (ImageView)imageView;
    }
}
