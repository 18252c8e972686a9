/*
 * Draws its children and then masks the result with an oval or rectangle, placed using its own
 * width, height, margins and gravity. The constructor builds a DST_IN mask paint and then reads
 * the XML attributes into shapeType, clipToShape, the foreground drawable and the shape geometry.
 * At draw time dispatchDraw asks getShapeRect for the bounds, builds a path, draws the children
 * and foreground into an offscreen layer and paints the mask over it. When shapeType is null, as
 * it is for a missing or unknown attribute value, only the children are drawn.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class MaskingLayout extends GenericLayout {

    private static final String TAG = MaskingLayout.class.getSimpleName();

    /**
     * Reused rect for the shape bounds
     */
    private RectF shapeRect = new RectF();
    /**
     * Reused rect for the canvas bounds
     */
    private RectF canvasBounds = new RectF();

    private ShapeType shapeType;
    /**
     * Holds the shape's size, margins and gravity. These params are only read by getShapeRect and
     * are never attached to a child view.
     */
    private FrameLayout.LayoutParams shapeLayoutParams;
    private Paint maskPaint;
    private boolean clipToShape;
    private Drawable maskForegroundDrawable;


    public MaskingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run first, because parseAttributes writes into the shapeLayoutParams that init
        // creates.
        init();
        parseAttributes(context, attrs);
    }

    public MaskingLayout(Context context) {
        this(context, null);
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public boolean isClipToShape() {
        return clipToShape;
    }

    public void setClipToShape(boolean clipToShape) {
        this.clipToShape = clipToShape;
    }

    public Drawable getMaskForegroundDrawable() {
        return maskForegroundDrawable;
    }

    public void setMaskForegroundDrawable(Drawable drawable) {
        this.maskForegroundDrawable = drawable;
    }

    @Override
    public void setForeground(final Drawable maskForeground) {
        super.setForeground(maskForeground);
    }

    @Override
    public Drawable getForeground() {
        return super.getForeground();
    }

    private void init() {
        maskPaint = new Paint();
        // DST_IN keeps what is already drawn only where this opaque white paint covers, so
        // painting a path with it cuts the layer down to that path.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        shapeLayoutParams = generateDefaultLayoutParams();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        AnimationFactory resources = (AnimationFactory)context.getSystemService("loop_app_resources");
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.MaskingLayout, 0, 0);
        TypedValue typedValue = new TypedValue();
        final int n = a.getIndexCount();
        // If an attribute fails, it keeps its default and parsing goes on with the next one.
        for (int i = 0; i < n; i++) {
            try {
                int attr = a.getIndex(i);
                switch (attr) {
                    case StyleableIds.MaskingLayout_shapeType:
                        // A missing value becomes -1, which matches no ShapeType, so masking stays
                        // off.
                        final int shapeAttr = a.getInt(attr, -1);
                        this.shapeType = ShapeType.getShapeType(shapeAttr);
                        break;
                    case StyleableIds.MaskingLayout_clipToShape:
                        this.clipToShape = a.getBoolean(attr, this.clipToShape);
                        break;
                    case StyleableIds.MaskingLayout_android_gravity:
                        // The fallback TOP or LEFT applies only when the gravity attribute is
                        // present but yields no int.
                        shapeLayoutParams.gravity = a.getInt(attr, Gravity.TOP | Gravity.LEFT);
                        break;
                    case StyleableIds.MaskingLayout_maskForeground:
                        this.setMaskForegroundDrawable(a.getDrawable(attr));
                        break;
                    case StyleableIds.MaskingLayout_shapeMarginTop:
                        shapeLayoutParams.topMargin = resolveTypedValue(a, attr, typedValue, resources);
                        break;
                    case StyleableIds.MaskingLayout_shapeMarginLeft:
                        shapeLayoutParams.leftMargin = resolveTypedValue(a, attr, typedValue, resources);
                        break;
                    case StyleableIds.MaskingLayout_shapeMarginRight:
                        shapeLayoutParams.rightMargin = resolveTypedValue(a, attr, typedValue, resources);
                        break;
                    case StyleableIds.MaskingLayout_shapeMarginBottom:
                        shapeLayoutParams.bottomMargin = resolveTypedValue(a, attr, typedValue, resources);
                        break;

                    case StyleableIds.MaskingLayout_shapeWidth:
                        shapeLayoutParams.width = resolveTypedValue(a, attr, typedValue, resources);
                        break;

                    case StyleableIds.MaskingLayout_shapeHeight:
                        shapeLayoutParams.height = resolveTypedValue(a, attr, typedValue, resources);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();

    }

    /**
     * Geometry is read from the params on each draw, so a new size shows up the next time
     * dispatchDraw runs. The value just stored is returned.
     */
    public int setShapeWidth(int width) {
        shapeLayoutParams.width = width;
        return shapeLayoutParams.width;
    }

    public int setShapeHeight(int height) {
        shapeLayoutParams.height = height;
        return shapeLayoutParams.height;
    }

    private int resolveTypedValue(TypedArray a, int attr, TypedValue typedValue, AnimationFactory resources) {
        a.getValue(attr, typedValue);
        int val = 0;
        // A dimension literal is converted with the display density and truncated, for example
        // 16dp at density 2.0 gives 32. Otherwise a resource id is passed to the app resource
        // service. A value that fits neither case gives 0.
        if (typedValue.type == TypedValue.TYPE_DIMENSION) {
            val = (int) typedValue.getDimension(getResources().getDisplayMetrics());
        } else if (typedValue.resourceId != -1) {
            val = resources.getDimen(typedValue.resourceId);
        }
        return val;
    }

    /**
     * Computes the shape bounds from the shape layout params and their gravity.
     */
    private RectF getShapeRect() {
        // The starting position is the top-left corner at the shape's own size, with no margins.
        float left = 0f, top = 0f, right = shapeLayoutParams.width, bottom = shapeLayoutParams.height;
        // Gravity.LEFT and RIGHT both contain the CENTER_HORIZONTAL bit, so this branch also runs
        // for them. The checks below then override it, because they run later. For example, a
        // 400px-wide view with a 100px shape and only CENTER_HORIZONTAL gives left 150 and right
        // 250.
        if ((shapeLayoutParams.gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            left = (getWidth() - shapeLayoutParams.width) / 2;
            right = left + shapeLayoutParams.width;
        }
        if ((shapeLayoutParams.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            top = (getHeight() - shapeLayoutParams.height) / 2;
            bottom = top + shapeLayoutParams.height;
        }

        if ((shapeLayoutParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
            left = shapeLayoutParams.leftMargin;
            right = left + shapeLayoutParams.width;
        } else if ((shapeLayoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // Right alignment measures from the view's right edge. A 400px view with rightMargin
            // 20 and width 100 gives right 380 and left 280.
            right = (getWidth() - shapeLayoutParams.rightMargin);
            left = right - shapeLayoutParams.width;
        }

        // TOP and BOTTOM likewise contain the CENTER_VERTICAL bit and replace any centring done
        // above. Margins apply only on the edge the shape is pulled toward.
        if ((shapeLayoutParams.gravity & Gravity.TOP) == Gravity.TOP) {
            top = shapeLayoutParams.topMargin;
            bottom = top + shapeLayoutParams.height;
        } else if ((shapeLayoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            bottom = (getHeight() - shapeLayoutParams.bottomMargin);
            top = bottom - shapeLayoutParams.height;
        }
        this.shapeRect.set(left, top, right, bottom);
        return shapeRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The same path is reused after the children are drawn. In non-clip mode it is extended
        // there, so it must be built before super.dispatchDraw.
        Path path = new Path();
        if (shapeType != null) {
            switch (shapeType){
                case OVAL:
                    path.addOval(getShapeRect(), Path.Direction.CW);
                    break;
                case RECT:
                    path.addRect(getShapeRect(), Path.Direction.CW);
                    break;
            }

            if (clipToShape) {
                try {
                    // If clipping fails, the error is only logged and drawing continues without
                    // the clip.
                    canvas.clipPath(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The layer is opened after clipping, so the children and the foreground are drawn
                // offscreen inside the shape. The DST_IN pass later smooths the clipped edge with
                // the paint's antialiasing.
                canvas.saveLayer(null, new Paint(), Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            }
        }

        super.dispatchDraw(canvas);
        if (this.shapeType != null) {
            if (!clipToShape) {
                // Without clipping, the layer is opened only after the children are drawn, so it
                // holds just the foreground drawable and the mask.
                canvas.saveLayer(null, new Paint(), Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            }
            if (maskForegroundDrawable != null) {
                // The foreground is stretched over the current clip bounds on every draw.
                maskForegroundDrawable.setBounds(canvas.getClipBounds());
                maskForegroundDrawable.draw(canvas);
            }
            switch (shapeType){
                case OVAL:
                case RECT:
                    if(!clipToShape) {
                        // With even-odd filling, adding the full canvas rectangle turns the path
                        // into the canvas minus the shape, so the mask covers everything outside
                        // the oval or rectangle.
                        path.setFillType(Path.FillType.EVEN_ODD);
                        canvasBounds.set(canvas.getClipBounds());
                        path.addRect(canvasBounds, Path.Direction.CCW);
                    }
                    canvas.drawPath(path, maskPaint);
                    break;
            }
        }
    }

    public enum ShapeType {
            OVAL (0),
            RECT (1);
            private int id;
            public final int getId() {
                return id;
            }
            ShapeType(int id) {
                this.id = id;
            }
            /**
             * A linear scan over the constants. An id that matches none of them returns null,
             * which dispatchDraw treats as no shape.
             */
            public static ShapeType getShapeType(int id){
                for (ShapeType value : values()) {
                    if(value.id == id){
                        return value;
                    }
                }
                return null;
            }
        }
}
