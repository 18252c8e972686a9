package com.renreria.bambooloop.views.creationmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.cursor.Cursor;

/**
 * Browser of style previews: the cursor's current style in the middle, its neighbours smaller on
 * both sides. A horizontal drag moves the cursor by one style per slot width; a tap is a click.
 * The interaction listener hears (this, true) when a drag starts and (this, false) when it ends.
 */
public class StyleScroller extends View {

    /**
     * Supplies the preview of a style; index is the style's offset from the current one. The
     * listener is told when a preview near the current style is ready.
     */
    public interface StyleThumbProvider {
        Bitmap getStyleThumb(Style style, int index, float scale);

        void setOnThumbUpdatedListener(Consumer<Style> listener);
    }

    private static final float SIDE_SCALE = 0.8f;
    private static final int SHADOW_SIZE = 64;

    private Cursor<Style> styles;
    private StyleThumbProvider thumbProvider;
    private BiConsumer<View, Boolean> interactionListener;
    private Bitmap shadowRight;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final int touchSlop;
    private float downX;
    private float dragOffset;
    private boolean dragging;

    private final Consumer<Style> onThumbUpdated = new Consumer<Style>() {
        @Override
        public void call(Style style) {
            // previews are made on a worker thread
            postInvalidate();
        }
    };

    public StyleScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStyles(Cursor styles) {
        this.styles = styles;
        invalidate();
    }

    public void setThumbProvider(StyleThumbProvider thumbProvider) {
        if (this.thumbProvider != null) {
            this.thumbProvider.setOnThumbUpdatedListener(null);
        }
        this.thumbProvider = thumbProvider;
        if (thumbProvider != null) {
            thumbProvider.setOnThumbUpdatedListener(onThumbUpdated);
        }
        invalidate();
    }

    public void setInteractionListener(BiConsumer interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * The preview of the current style, or null when there is none.
     */
    public Bitmap getCurrentPreview() {
        if (styles == null || styles.isEmpty() || thumbProvider == null) {
            return null;
        }
        return thumbProvider.getStyleThumb(styles.getCurrent(), 0, 1f);
    }

    /**
     * The shadow a card casts on the card right of it: dark at its left edge, fading out to the
     * right.
     */
    public Bitmap getShadowRight() {
        if (shadowRight == null) {
            shadowRight = Bitmap.createBitmap(SHADOW_SIZE, SHADOW_SIZE, Bitmap.Config.ARGB_8888);
            Paint shadowPaint = new Paint();
            shadowPaint.setShader(new LinearGradient(0, 0, SHADOW_SIZE, 0, 0x80000000, 0x00000000, Shader.TileMode.CLAMP));
            new Canvas(shadowRight).drawRect(0, 0, SHADOW_SIZE, SHADOW_SIZE, shadowPaint);
        }
        return shadowRight;
    }

    private int getSlotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (styles == null || styles.isEmpty() || thumbProvider == null) {
            return;
        }
        final int slotWidth = getSlotWidth();
        final int slotHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (slotWidth <= 0 || slotHeight <= 0) {
            return;
        }
        final float centerX = getPaddingLeft() + slotWidth + dragOffset;
        final float centerY = getPaddingTop() + slotHeight / 2f;
        for (int offset = -2; offset <= 2; offset++) {
            Style style = styles.getItem(offset);
            if (style == null) {
                continue;
            }
            float scale = offset == 0 ? 1f : SIDE_SCALE;
            Bitmap thumb = thumbProvider.getStyleThumb(style, offset, scale);
            if (thumb == null) {
                continue;
            }
            // fit the thumb into the slot, keeping its aspect
            float fit = Math.min((float) slotWidth / thumb.getWidth(), (float) slotHeight / thumb.getHeight()) * scale;
            float w = thumb.getWidth() * fit;
            float h = thumb.getHeight() * fit;
            float x = centerX + offset * slotWidth;
            frame.set(x - w / 2, centerY - h / 2, x + w / 2, centerY + h / 2);
            canvas.drawBitmap(thumb, null, frame, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || styles == null || styles.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragOffset = 0;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    notifyInteraction(true);
                }
                if (dragging) {
                    dragOffset = dx;
                    // a drag over a whole slot moves the cursor and keeps the rest of the offset
                    int slotWidth = getSlotWidth();
                    if (slotWidth > 0 && Math.abs(dragOffset) >= slotWidth && move(dragOffset < 0)) {
                        downX += dragOffset < 0 ? -slotWidth : slotWidth;
                        dragOffset = event.getX() - downX;
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (Math.abs(dragOffset) > getSlotWidth() / 2f) {
                        move(dragOffset < 0);
                    }
                    endDrag();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the cursor to the next style (toNext) or the previous one; false at either end.
     */
    private boolean move(boolean toNext) {
        if (toNext ? styles.getNextCount() > 0 : styles.getPreviousCount() > 0) {
            if (toNext) {
                styles.moveToNext();
            } else {
                styles.moveToPrevious();
            }
            return true;
        }
        return false;
    }

    private void endDrag() {
        dragging = false;
        dragOffset = 0;
        invalidate();
        notifyInteraction(false);
    }

    private void notifyInteraction(boolean scrolling) {
        if (interactionListener != null) {
            interactionListener.call(this, scrolling);
        }
    }
}
