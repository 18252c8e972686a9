package com.renreria.bambooloop.writing.stroke;

/**
 * Generic event for a single-touch processing. This should be kept as a historical archive of
 * a touch event, therefore it's a simple POJO.
 */
public final class TouchPoint {
	/**
	 * Fields are package-private because StrokeHandler fills them directly.
	 */
	int pointerId;
	float x, y;
	float size;
	/* Touch state of the sample */
	int type;
	long time;

	public TouchPoint() { };

	public TouchPoint(float x, float y, int pointerId) {
		this.x = x;
		this.y = y;
		this.pointerId = pointerId;
	}

	/**
	 * Snapshot of a sample. Pressure and speed are not carried over.
	 */
	public TouchPoint(TouchSample event) {
		x = event.getX();
		y = event.getY();
		size = event.getSize();
		pointerId = event.getPointerId();
		type = event.getState();
		time = event.getTime();
	}

	@Override
	public final String toString() {
		return "{pid: " + pointerId + ", type: " + type + ", x: " + x + ", y: " + y + ", size: "
				+ size + "}";
	}
}
