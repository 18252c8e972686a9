/*
 * Holds the writing tool state: the selected tool, the last selected pen or marker, per-tool
 * colors, and the zoom, undo, new-stroke and image-type flags. Setters notify observers through
 * LoopModelObservable. Tools are addressed by their index in the array given at construction, and
 * colors are stored in a SparseArray under those same indexes.
 */
package com.renreria.bambooloop.data;

import android.util.SparseArray;

import com.renreria.bambooloop.writing.core.PenColor;
import com.renreria.bambooloop.writing.core.ToolType;

/**
 * Observable model of the selected writing tools and their colors.
 */
public class WritingToolsModel extends LoopModelObservable {

    private static final boolean DEBUG = false;

    private static final String TAG = WritingToolsModel.class.getSimpleName();

    private ToolType[] tools;

    private boolean undoCalled;
    private boolean isZoomed;
    private int selectedToolIndex;
    /**
     * Index of the last pen or marker selected. The selected-tool color methods read and write at
     * this index, not at selectedToolIndex.
     */
    private int selectedDrawingToolIndex;
    private SparseArray<PenColor> toolColors;
    private boolean newStroke;
    private boolean imageTypeSelected;

    public WritingToolsModel(ToolType[] tools) {
        toolColors = new SparseArray<>();
        this.tools = tools;
        selectedDrawingToolIndex = 0;
        selectedToolIndex = 0;
        undoCalled = false;
        isZoomed = false;
    }

    public void setZoomed(boolean isZoomed) {
        this.isZoomed = isZoomed;
        notifyObservers();
    }

    public boolean isZoomed() {
        return isZoomed;
    }

    public int getSelectedToolIndex() {
        return selectedToolIndex;
    }

    public void setSelectedToolIndex(int selectedToolIndex) {
        this.selectedToolIndex = selectedToolIndex;
        notifyObservers();
    }

    public boolean hasNewStroke() {
        return newStroke;
    }

    public void setHasNewStroke(boolean newStroke) {
        this.newStroke = newStroke;
        notifyObservers();
    }

    public ToolType getSelectedTool() {
        return tools[selectedToolIndex];
    }

    public void setSelectedTool(ToolType tool) {
        int index = indexOfTool(tool);
        // Only pen and marker update the drawing tool, so picking any other tool keeps the
        // previous drawing tool and its color.
        if (tool == ToolType.TOOL_MARKER || tool == ToolType.TOOL_PEN) {
            selectedDrawingToolIndex = index;
        }
        setSelectedToolIndex(index);
    }

    public ToolType getSelectedDrawingTool() {
        return tools[selectedDrawingToolIndex];
    }

    private int indexOfTool(ToolType tool) {
        // Returns the first matching index, or -1 when the tool is not in the array.
        int index = -1;
        for (int i = 0; i < tools.length; i++) {
            if (tools[i].equals(tool)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public PenColor getToolColor(ToolType tool) {
        return toolColors.get(indexOfTool(tool));
    }

    public PenColor getSelectedToolColor() {
        return toolColors.get(selectedDrawingToolIndex);
    }

    public void setSelectedToolColor(PenColor penColor) {
        toolColors.put(selectedDrawingToolIndex, penColor);
        notifyObservers();
    }

    public void setToolColor(ToolType tool, PenColor penColor) {
        toolColors.put(indexOfTool(tool), penColor);
        notifyObservers();
    }

    public PenColor getToolColor(int index) {
        // Unlike the ToolType overload, this reads the fixed PenColor.COLORS palette by position.
        // It returns null for any index below 0 or at or past the palette length.
        return index >= 0 && index < PenColor.COLORS.length ? PenColor.COLORS[index] : null;
    }

    public boolean isUndoCalled() {
        return undoCalled;
    }

    public void setUndoCalled(boolean undoCalled) {
        // Observers are notified only when the value actually changes, whereas the other setters
        // notify on every call.
        if (this.undoCalled != undoCalled) {
            this.undoCalled = undoCalled;
            notifyObservers();
        }
    }

    public boolean isImageTypeSelected() {
        return imageTypeSelected;
    }

    public void setImageTypeSelected(boolean imageTypeSelected) {
        this.imageTypeSelected = imageTypeSelected;
        notifyObservers();
    }

}
