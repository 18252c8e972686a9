/*
 * Tints a fixed pen or marker icon with each color in a list, producing one image view per palette
 * entry. The constructor picks the icon once for the tool, and getView applies a color-matrix
 * filter built from that position's color. The filter replaces the icon's RGB with the color and
 * keeps its alpha, so only the icon's shape shows through.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.adapter.ListAdapter;
import com.renreria.bambooloop.writing.core.ToolType;

/**
 * Tool colors adapter
 */
public class ToolColorAdapter extends ListAdapter<Integer> {
    private static final boolean DEBUG = false;
    private static final String TAG = ToolColorAdapter.class.getSimpleName();

    /**
     * Drawable used for every cell; stays -1 when the tool is neither pen nor marker.
     */
    private int iconResourceId;

    public ToolColorAdapter(Context context, ToolType tool, Integer[] colors) {
        super(context, colors);
        this.iconResourceId = getImageResIdForTool(tool);
    }

    /**
     * A recycled view already carries the icon, so only its filter changes; this relies on every
     * convertView being an ImageView built here.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ImageView imageView = null;

        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(getContext());
            imageView.setImageResource(iconResourceId);
        }
        imageView.setColorFilter(createFilter(getItem(index)));

        return imageView;
    }

    /**
     * Any tool other than TOOL_PEN or TOOL_MARKER falls through the switch and returns -1.
     */
    private int getImageResIdForTool(ToolType tool) {
        int iconResourceId = -1;
        switch (tool) {
            case TOOL_PEN:
                iconResourceId = R.drawable.img_color_06;
                break;
            case TOOL_MARKER:
                iconResourceId = R.drawable.img_color_marker_06;
                break;
        }

        return iconResourceId;
    }

    /**
     * Zero multipliers on every source channel make each output channel equal its constant offset,
     * while the alpha row copies source alpha. For example, 0xFF3366CC gives offsets 51, 102 and
     * 204, so every pixel becomes (51, 102, 204) with its original alpha.
     */
    private static ColorFilter createFilter(int color) {
        float[] matrix = new float[] {
                0, 0, 0, 0, Color.red(color),   // R
                0, 0, 0, 0, Color.green(color), // G
                0, 0, 0, 0, Color.blue(color),  // B
                0, 0, 0, 1, 0,                  // A
        };
        return new ColorMatrixColorFilter(matrix);
    }
}
