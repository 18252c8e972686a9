/*
 * Holds one reusable sample of position, speed and state together with an availability flag.
 * acquire and release each flip the flag only from the opposite value and report whether they did.
 * A second acquire or release without the other in between therefore returns false.
 */
package com.renreria.bambooloop.writing.stroke;

/**
 * Sample that can be acquired from and released back to a pool.
 */
public final class PooledSample{
	private boolean available = true;
	private float x, y, speed;
	private int state;

	public PooledSample(float x, float y, float speed, int state) {
		set(x, y, speed, state);
	}

	public final void set(float x, float y, float speed, int state) {
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.state = state;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getSpeed() {
		return speed;
	}

	public final int getState() {
		return state;
	}

	public final boolean acquire() {
		boolean ret = false;
		if(available) {
			available = false;
			ret = true;
		}

		return ret;
	}

	public final boolean release() {
		boolean ret = false;
		if(!available) {
			available = true;
			ret = true;
		}

		return ret;
	}
}
