package com.renreria.bambooloop.writing.stroke;

/**
 * Sample that can be acquired from and released back to a pool.
 */
public final class PooledSample{
	/**
	 * Starts available. acquire and release toggle this flag and report whether the call changed
	 * it.
	 */
	private boolean available = true;
	private float x, y, pressure;
	private int pointerId;

	public PooledSample(float x, float y, float pressure, int pointerId) {
		set(x, y, pressure, pointerId);
	}

	public final void set(float x, float y, float pressure, int pointerId) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.pointerId = pointerId;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getPressure() {
		return pressure;
	}

	public final int getPointerId() {
		return pointerId;
	}

	/**
	 * Returns false if already taken, so a scan moves on to the next sample.
	 */
	public final boolean acquire() {
		boolean ret = false;
		if(available) {
			available = false;
			ret = true;
		}

		return ret;
	}

	/**
	 * Releasing a sample that is already available returns false and changes nothing.
	 */
	public final boolean release() {
		boolean ret = false;
		if(!available) {
			available = true;
			ret = true;
		}

		return ret;
	}
}
