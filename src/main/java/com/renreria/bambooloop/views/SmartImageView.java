/*
 * An ImageView that keeps bitmap reference counts, widens itself for rotated drawing and reports
 * each draw. setImageBitmap acquires the new bitmap and releases the old one through the
 * BitmapRefCounter context service. A static rotation, found in the constructor or set through
 * setRotation, sets alwaysSmoothEdges, which onMeasure turns into smooth-edges mode once layout
 * params exist. startAnimation and prepareForAnimation switch the mode per animation, and
 * clearAnimation switches it off. Enabling the mode grows the layout params and padding by
 * paddingFix and picks a layer type; disabling undoes the growth and drops the layer.
 * AnimationSetEx listeners are wrapped so that their end callback fires once per run.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.animation.AnimationSetEx;
import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Improved functionality of {@link ImageView}.<br/>
 * <br/>
 * - displayed {@link Bitmap}s are acquired and released through {@link BitmapRefCounter}<br/>
 * - "smooth-edges" mode for rotated or rotation-animated views: the view grows by a 1px border
 * (layout params and padding) and clears its canvas to transparent before drawing<br/>
 * - notifies a {@link DrawnListener} after each draw
 *
 */
public class SmartImageView extends ImageView implements DrawnListenerOwner {

    private static final String TAG = SmartImageView.class.getSimpleName();


    /**
     * Once any rotation is non-zero, the view stays in permanent smooth-edges mode; nothing here
     * resets alwaysSmoothEdges when the rotation returns to 0.
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        if (this.isRotated()) {
            this.alwaysSmoothEdges = true;
        }
    }

    /**
     * Recurses through nested AnimationSets and returns true if any leaf is a RotateAnimation;
     * null gives false. For example, a set holding a scale and an inner set with one rotate yields
     * true.
     */
    private static boolean containsRotation(Animation animation) {
        boolean result = false;
        if (animation != null) {
            if (animation instanceof RotateAnimation) {
                result = true;
            }
            if (animation instanceof AnimationSet) {
                result = false;
                for (Animation a : ((AnimationSet) animation).getAnimations()) {
                    result = result | containsRotation(a);
                }
            }
        }

        return result;
    }

    /**
     * Any of the three rotation axes counts, so a pure X or Y flip also switches the view to
     * smooth edges.
     */
    private boolean isRotated() {
        return (this.getRotation() != 0 || this.getRotationX() != 0 || this.getRotationY() != 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (alwaysSmoothEdges || smoothEdgesMode) {
            canvas.drawColor(Color.TRANSPARENT);
        }
        super.onDraw(canvas);
    }

    @Override
    public void startAnimation(Animation animation) {
        // The mode follows this animation: one without rotation turns smooth edges off again,
        // unless alwaysSmoothEdges holds them on.
        this.setSmoothEdgesMode(containsRotation(animation));
        // Wrapping lets onAnimationEnd below deliver the end to the listener, while
        // WorkingAnimationListener keeps that to one delivery per run.
        if (animation instanceof AnimationSetEx && ((AnimationSetEx) animation).getAnimationListener() != null) {
            animation.setAnimationListener(WorkingAnimationListener.wrap(((AnimationSetEx) animation).getAnimationListener()));
        }
        super.startAnimation(animation);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Ends any smooth-edges mode started by an animation; a view with alwaysSmoothEdges keeps
        // the mode, because setSmoothEdgesMode ignores calls in that case.
        this.setSmoothEdgesMode(false);

    }


    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Handled here as well as in setRotation, because in the constructor the layout params may
        // not exist yet. enableSmoothEdges needs MarginLayoutParams.
        if (this.alwaysSmoothEdges) {
            // Runs on every measure pass; this check keeps the size and padding growth from being
            // applied more than once.
            if (!this.smoothEdgesMode) {
                this.enableSmoothEdges();
                this.smoothEdgesMode = true;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // retrieve attributes defined in XML
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.SmartImageView, 0, 0);
        int aCount = a.length();
        for (int i = 0; i < aCount; i++) {
            int attr = a.getIndex(i);

            switch (attr) {

                case StyleableIds.SmartImageView_padding:
                    AnimationFactory afactory = (AnimationFactory) context.getSystemService("loop_app_resources");
                    int resId = a.getResourceId(attr, -1);
                    int cpadding = 0;
                    if (resId != -1) {
                        cpadding = afactory.getDimen(resId);
                    }
                    this.setPadding(cpadding, cpadding, cpadding, cpadding);
                    break;
            }

        }
        a.recycle();

        // Needed even if the super constructor applied an XML rotation: field initializers such as
        // alwaysSmoothEdges = false run after super() returns and would discard a flag set during
        // it.
        if (this.isRotated()) {
            this.alwaysSmoothEdges = true;
        }

        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setAntiAlias(true);
        transparentPaint.setDither(true);
        transparentPaint.setStyle(Paint.Style.STROKE);
        transparentPaint.setStrokeWidth(1.0f);

    }

    /**
     * This constructor skips the attribute and rotation checks; a later setRotation still turns on
     * permanent smooth edges.
     */
    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        // The new bitmap is acquired before the old one is released. Re-setting the same bitmap
        // therefore never drops its count to zero in between, and its count stays as it was.
        Bitmap image = this.getImageBitmap();
        // The bitmap returned by acquire, not the argument, is the one that gets displayed.
        if (bmp != null) {
            bmp = getBitmapManager().acquire(bmp);
        }
        if (image != null) {
            getBitmapManager().release(image);
        }
        // A null argument clears the drawable after the old bitmap has been released.
        if (bmp == null) {
            setImageDrawable(null);
        } else {
            super.setImageBitmap(bmp);
        }
    }

    /**
     * The Context must provide a service under this name, and the cast assumes its type.
     */
    private BitmapRefCounter getBitmapManager() {
        return (BitmapRefCounter) this.getContext().getSystemService("loop_bitmap_man");
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, so such images are never
     * released through the counter.
     */
    public Bitmap getImageBitmap() {
        return getDrawable() != null && getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    /**
     * smoothEdgesMode tells whether the size and padding growth is currently applied;
     * alwaysSmoothEdges pins it on for rotated views.
     */
    private boolean smoothEdgesMode = false;
    private boolean alwaysSmoothEdges = false;

    /**
     * Acts only on a real change and only while alwaysSmoothEdges is false, so enable and disable
     * alternate and the 1px growth is never stacked or undone twice.
     */
    public void setSmoothEdgesMode(boolean mode) {
        if (this.smoothEdgesMode != mode && !this.alwaysSmoothEdges) {
            if (this.smoothEdgesMode != mode) {
                this.smoothEdgesMode = mode;
            }

            if (this.smoothEdgesMode) {
                this.enableSmoothEdges();
            } else {
                this.disableSmoothEdges();
            }
        }
    }

    public boolean getSmoothEdgesMode() {
        return this.smoothEdgesMode;
    }

    /**
     * Lets a caller set the mode before the animation starts, by the same rule that startAnimation
     * uses.
     */
    public void prepareForAnimation(Animation animation) {
        this.setSmoothEdgesMode(containsRotation(animation));
    }


    private void enableSmoothEdges() {
        if (this.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // A hardware layer is kept if already set, or chosen on API levels above
            // ICE_CREAM_SANDWICH_MR1; otherwise the view uses no layer.
            if (this.getLayerType() == View.LAYER_TYPE_HARDWARE || Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                this.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            this.inflateLayoutParams(params, paddingFix);

            super.setLayoutParams(params);

            // Padding grows by paddingFix on each side, matching the growth of fixed sizes in
            // inflateLayoutParams, so the content area keeps its size; for example, padding 4
            // becomes 5.
            this.setPadding(this.getPaddingLeft() + paddingFix, this.getPaddingTop() + paddingFix, this.getPaddingRight() + paddingFix, this.getPaddingBottom() + paddingFix);
        }

    }

    /**
     * Mirrors enableSmoothEdges using -paddingFix, so a disable after an enable restores the
     * original params and padding; the layer type always drops to none.
     */
    private void disableSmoothEdges() {
        if (this.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            this.inflateLayoutParams(params, -paddingFix);
            this.setLayoutParams(params);
            this.setPadding(this.getPaddingLeft() - paddingFix, this.getPaddingTop() - paddingFix, this.getPaddingRight() - paddingFix, this.getPaddingBottom() - paddingFix);
            this.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }


    /**
     * Margins shrink by rateFix on every side, so the grown view extends outward around the same
     * content position: leftMargin 10 becomes 9 for rateFix 1 and returns to 10 for -1.
     * WRAP_CONTENT and FILL_PARENT sizes are left to the layout, and a size changes only when both
     * dimensions are fixed.
     */
    private void inflateLayoutParams(ViewGroup.MarginLayoutParams params, int rateFix) {
        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.height != ViewGroup.LayoutParams.FILL_PARENT) {
            if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.width != ViewGroup.LayoutParams.FILL_PARENT) {
                // fixed sizes grow by rateFix on each side
                params.height = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(params.height) + rateFix * 2, View.MeasureSpec.getMode(params.height));
                params.width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(params.width) + rateFix * 2, View.MeasureSpec.getMode(params.width));
            }
        }

        params.bottomMargin -= rateFix;
        params.topMargin -= rateFix;
        params.leftMargin -= rateFix;
        params.rightMargin -= rateFix;
    }

    /**
     * Notifies the on-drawn listener after the view has been drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Fires on every draw pass, so an animated view notifies the listener once per frame.
        if (this.onDrawnListener != null) {
            this.onDrawnListener.onDrawn(this);
        }


    }

    public boolean hasOnDrawnListener() {
        return this.onDrawnListener != null;
    }

    /**
     * Compares with equals on the argument, so a null argument throws NullPointerException, while
     * a null listener field gives false.
     */
    public boolean isThisOnDrawnListener(DrawnListener listener) {
        return listener.equals(onDrawnListener);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnDrawnListener(DrawnListener listener) {
        this.onDrawnListener = listener;
    }

    @Override
    protected void onAnimationEnd() {

        // View.onAnimationEnd and the animation's own end callback both reach the wrapped
        // listener; callEnd lets whichever comes first deliver the end and drops the other.
        if (this.getAnimation() != null && this.getAnimation() instanceof AnimationSetEx) {
            AnimationSetEx animation = (AnimationSetEx) this.getAnimation();
            if (animation.getAnimationListener() instanceof WorkingAnimationListener) {
                ((WorkingAnimationListener) animation.getAnimationListener()).callEnd(animation);
            }
        }

        super.onAnimationEnd();
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(animation);
    }

    private static final boolean DEBUG = false;
    private Paint transparentPaint = new Paint();

    // extra pixels added around the image in smooth-edges mode
    private static final int paddingFix = 1;

    private DrawnListener onDrawnListener;


}
