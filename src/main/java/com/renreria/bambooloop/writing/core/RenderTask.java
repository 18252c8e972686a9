/*
 * A GL-thread job with a log tag and an optional result read after it runs.
 */
package com.renreria.bambooloop.writing.core;

public interface RenderTask extends Runnable {
	public Object getTag();
	public Object getResult();
}
