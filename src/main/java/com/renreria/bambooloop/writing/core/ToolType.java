/*
 * Lists three drawing tools whose int value WritingEngine.applyBrush sends to the native brush;
 * category is not stored.
 */
package com.renreria.bambooloop.writing.core;

public enum ToolType
{
	TOOL_PEN(0, 0),
	TOOL_MARKER(1, 1),
	TOOL_ERASER(2, 2);

	private int mValue;

	ToolType(int value, int category)
	{
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	public static ToolType TOOLS[] = new ToolType[] {
			TOOL_PEN,
			TOOL_MARKER,
			TOOL_ERASER
	};
}
