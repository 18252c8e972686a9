/*
 * Preallocates 1000 zeroed samples. obtain scans from the start, returns the first sample it can
 * acquire, and returns null when all of them are taken.
 */
package com.renreria.bambooloop.writing.stroke;

/**
 * Fixed-size pool of preallocated samples.
 */
public final class SamplePool{
	private PooledSample[] pool;

	public SamplePool() {
		pool = new PooledSample[1000];
		for(int i = 0; i < pool.length; i++) {
			pool[i] = new PooledSample(0, 0,0,0);
		}
	}

	public final PooledSample obtain() {
		PooledSample ret = null;
		for(int i = 0; i < pool.length; i++) {
			if(pool[i].acquire()) {
				ret = pool[i];
				break;
			}
		}

		return ret;
	}
}
