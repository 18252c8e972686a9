/*
 * A row of color icons that picks the active drawing color and tints a separate menu button with
 * it. ToolColor keeps, for each color, its int value, its pen and marker drawables, its channels
 * scaled to 0..1, and a filter that paints any image in that color. initialize adds one icon per
 * color to the layout and stores the menu button and listener. A touch down on an icon then makes
 * that color active, tints the button and tells the listener.
 */
package com.renreria.bambooloop.views.creationmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.app.LoopUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renreria.bambooloop.R;

public class ColorsMenuView extends LinearLayout {


    public enum ToolColor {

        /**
         * Each color is given as 0xRRGGBB without alpha; the id matches the constant's position in
         * TOOL_COLORS.
         */
        TOOL_COLOR_BLUE(0, 0x1cb7f6, R.drawable.img_color_01, R.drawable.img_color_marker_01),
        TOOL_COLOR_GREEN(1, 0x89ae00, R.drawable.img_color_02, R.drawable.img_color_marker_02),
        TOOL_COLOR_YELLOW(2, 0xe2b800, R.drawable.img_color_03, R.drawable.img_color_marker_03),
        TOOL_COLOR_RED(3, 0xbf0058, R.drawable.img_color_04, R.drawable.img_color_marker_04),
        TOOL_COLOR_BLACK(4, 0x000000, R.drawable.img_color_05, R.drawable.img_color_marker_05),
        TOOL_COLOR_WHITE(5, 0xffffff, R.drawable.img_color_06, R.drawable.img_color_marker_06),
        ;

        private int id;
        private int color;
        int penResourceId;
        int markerResourceId;

        private float r;
        private float g;
        private float b;

        private ColorMatrixColorFilter filter;
        /**
         * Same order as the constants; initialize walks this array, so it sets the order of the
         * icons.
         */
        public static ToolColor TOOL_COLORS[] = {TOOL_COLOR_BLUE, TOOL_COLOR_GREEN, TOOL_COLOR_YELLOW, TOOL_COLOR_RED, TOOL_COLOR_BLACK, TOOL_COLOR_WHITE};

        ToolColor(int id, int color, int penResourceId, int markerResourceId) {
            this.id = id;
            this.color = color;
            this.penResourceId = penResourceId;
            this.markerResourceId = markerResourceId;

            // Channels are first taken in 0..255 because the color matrix offsets below use that
            // scale.
            r = Color.red(this.color);
            g = Color.green(this.color);
            b = Color.blue(this.color);


            // Every input color coefficient is zero and the channel values are added as offsets,
            // so each pixel becomes this color and keeps its own alpha.
            float[] colorMatrix =
                    {0,0,0,0, /*r*/ this.r,
                            0,/*g*/ 0,0,0, this.g,
                            0,0,0,/*b*/ 0, this.b,
                            0,0,0,/*a*/ 1, 0};

            this.filter = new ColorMatrixColorFilter(colorMatrix);

            // After the filter is built the channels are scaled to 0..1; for blue, 0x1cb7f6 gives
            // r = 28 / 255 ≈ 0.11, g ≈ 0.72, b ≈ 0.96.
            this.r /= 255f;
            this.g /= 255f;
            this.b /= 255f;
        }

        final public float getR() {
            return r;
        }

        final public float getG() {
            return g;
        }

        final public float getB() {
            return b;
        }

        final public ColorMatrixColorFilter getColorFilter() { return filter; }

        public final int getId() {
            return id;
        }

        /**
         * These setters change the enum constant itself, which is shared by every user of
         * ToolColor.
         */
        public final void setId(int id) {
            this.id = id;
        }

        public final int getColor() {
            return color;
        }

        public final void setColor(int color) {
            this.color = color;
        }

        public final int getPenResourceId() {
            return penResourceId;
        }

        public final void setPenResourceId(int penResourceId) {
            this.penResourceId = penResourceId;
        }

        public final int getMarkerResourceId() {
            return markerResourceId;
        }

        public final void setMarkerResourceId(int markerResourceId) {
            this.markerResourceId = markerResourceId;
        }
    }

    public static abstract class ActiveToolColorChangeListener {

        public abstract void onChanged(ToolColor activeColor);

    }

    /**
     * Only COLORS_MENU_PEN picks the pen drawables; any other value, including COLORS_MENU_MARKER,
     * picks the marker drawables.
     */
    public static final int COLORS_MENU_PEN = 0;
    public static final int COLORS_MENU_MARKER = 2;

    private int menuType;
    ImageView menuButton;
    ActiveToolColorChangeListener colorChangeListener;

    /**
     * Starts as blue, and initialize tints the menu button with it before any touch.
     */
    ToolColor activeColor = ToolColor.TOOL_COLOR_BLUE;
    public ToolColor getActiveColor() {
        return activeColor;
    }

    public ColorsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Each call appends six more icons, so it should run once per view; menu_button must not be
     * null because it is tinted at the end.
     */
    public void initialize(int colorsMenuMarker, ImageView menu_button, ActiveToolColorChangeListener listener) {

        for(ToolColor toolColor : ToolColor.TOOL_COLORS) {

            ImageView colorIcon = new ImageView(getContext());
            // The tag holds the ToolColor so the shared touch listener can tell which icon was
            // pressed.
            colorIcon.setTag(toolColor);
            if(colorsMenuMarker == COLORS_MENU_PEN) {
                colorIcon.setBackgroundDrawable(getResources().getDrawable(toolColor.penResourceId));
            } else {
                colorIcon.setBackgroundDrawable(getResources().getDrawable(toolColor.markerResourceId));
            }
            // Each icon is 40dp square with 4dp on every side, so each takes 48dp along the row.
            LayoutParams layoutParams = new LayoutParams(LoopUtils.dpToPx(getContext(), 40), LoopUtils.dpToPx(getContext(), 40));
            int margins = LoopUtils.dpToPx(getContext(), 4);
            layoutParams.setMargins(margins, margins, margins, margins);
            colorIcon.setLayoutParams(layoutParams);

            colorIcon.setOnTouchListener(onTouchListener);


            this.addView(colorIcon);
        }


        System.out.println("menuButton:" + menu_button);
        this.menuButton = menu_button;
        menuType = colorsMenuMarker;
        colorChangeListener = listener;
        menuButton.setColorFilter(activeColor.getColorFilter());
        menuButton.setAlpha(1.f);
    }


    /**
     * Color Touch Listener
     */
    private View.OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            System.out.println(v.toString() + " / " + event.toString());
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // The icon's tag gives the new color; the listener is called on every touch down,
                // even when the same color is pressed again.
                activeColor = (ToolColor)v.getTag();
                menuButton.setColorFilter(activeColor.getColorFilter());
                menuButton.setAlpha(1.f);
                if(colorChangeListener != null) colorChangeListener.onChanged(activeColor);
            }
            // Every event is consumed, so the icons handle their own touches.
            return true;
        }
    };
}
