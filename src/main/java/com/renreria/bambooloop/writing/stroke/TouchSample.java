package com.renreria.bambooloop.writing.stroke;

import android.view.MotionEvent;

/**
 * Data class carrying an event which can be used as a touch sample.
 *
 * This will contain all the important information. Speed will be calculated by SpeedCalculator.
 */
public final class TouchSample {
	/** Coordinates */
	private float x, y;
	/** Touch size */
	private float size;
	/** Pressure - not important now */
	private float pressure;
	/** Velocity */
	private float speed;
	/** Touch state - like touch begin/release and so on */
	private int state;
	/** Event time */
	private long time;
	/** Touched using stylus? */
	private boolean stylus;
	/** Pointer id. */
	private int pointerId;

	// ################
	// Getters and setters

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getSize() {
		return size;
	}

	public final long getTime() {
		return time;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getPointerId() {
		return pointerId;
	}

	public final boolean isStylus() {
		return stylus;
	}

	// ################
	// Event data conversion and handling

	/**
	 * Copies a TouchSample.
	 * @param instance Holds the reference to the TouchSample which data are to be clones. If this
	 *                 variable contains null, it is created and is returned filled with values from
	 *                 the "source" argument.
	 * @param source The source data to be copied into the "instance" argument.
	 * @return The "instance" argument with values filled from "source" argument, or null if
	 *         "source" is null.
	 */
	public static TouchSample copy(TouchSample instance, TouchSample source) {
		// A null source gives null even when an instance was passed, and that instance is left
		// unchanged.
		TouchSample sample = instance;
		if (source == null) {
			sample = null;
		} else {
			if (sample == null) {
				sample = new TouchSample();
			}
			sample.copyFrom(source);
		}
		return sample;
	}

	/**
	 * Updates a TouchSample from an event.
	 * @param instance Holds the reference to the TouchSample which data are to be updated. If this
	 *                 variable contains null, it is created and returned.
	 * @param event The source event from which the updates are to be taken.
	 * @return The "instance" argument updated with the values from "event" argument.
	 */
	public static TouchSample updateFromEvent(TouchSample instance, MotionEvent event) {
		// Sets only position, size, pressure, stylus and time. State, speed and pointerId keep the
		// instance's earlier values.
		TouchSample sample = instance;
		if (sample == null) {
			sample = new TouchSample();
		}

		// The argument-free getters read pointer index 0, which may not be the pointer being
		// tracked.
		float x = event.getX();
		float y = event.getY();
		float size = event.getSize();
		float pressure = event.getPressure();
		// Stylus detection also looks only at pointer index 0.
		boolean stylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
		long timestamp = event.getEventTime();

		sample.x = x;
		sample.y = y;
		sample.size = size;
		sample.pressure = pressure;
		sample.stylus = stylus;
		sample.time = timestamp;
		return sample;
	}

	/**
	 * Copies given TS
	 * @param source
	 */
	public final void copyFrom(TouchSample source) {
		// Copies all nine fields, so the copy is a full snapshot of the source.
		this.x = source.x;
		this.y = source.y;
		this.size = source.size;
		this.pressure = source.pressure;
		this.state = source.state;
		this.speed = source.speed;
		this.stylus = source.stylus;
		this.pointerId = source.pointerId;
		this.time = source.time;
	}

	/**
	 * Updates a TouchSample from given MotionEvent using a pointerId.
	 * @param event the source event of the update.
	 * @param pointerId the source event pointer id.
	 */
	public final void updateFromPointerId(MotionEvent event, int pointerId) {
		// The id must be present in the event, since findPointerIndex returns -1 otherwise.
		int pointerIndex = event.findPointerIndex(pointerId);
		this.x = event.getX(pointerIndex);
		this.y = event.getY(pointerIndex);
		this.pointerId = pointerId;
	}

	/**
	 * Updates a TouchSample from given MotionEvent using a pointer index.
	 * @param event the source event of the update.
	 * @param pointerIndex The index of the pointer in the "event" to be considered as source for the update.
	 */
	public final void updateFromIndex(MotionEvent event, int pointerIndex) {
		// The id is read from the same index, so the id and the coordinates always belong to one
		// pointer.
		this.x = event.getX(pointerIndex);
		this.y = event.getY(pointerIndex);
		this.pointerId = event.getPointerId(pointerIndex);
	}

	/**
	 * Sets the position to values in the arguments.
	 * @param x New x coordinate.
	 * @param y New y coordinates.
	 */
	public final void setPosition(float x, float y) {
		// Changes only the position; time, state and speed stay as they were.
		this.x = x;
		this.y = y;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final float getSpeed() {
		return speed;
	}

	/**
	 * Lets a stationary active sample take a newer time, so the next speed is measured from it.
	 */
	public final void setTime(long time) {
		this.time = time;
	}
}
