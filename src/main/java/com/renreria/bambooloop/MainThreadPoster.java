/*
 * Consumer that runs submitted Runnables on the main thread, creating the application's shared
 * handler lazily on first use; call casts its argument, so any other type throws
 * ClassCastException.
 */
package com.renreria.bambooloop;

import android.os.Handler;

import com.renreria.bambooloop.binding.Consumer;

class MainThreadPoster implements Consumer {
	final LoopApplication outer;
	
	MainThreadPoster(LoopApplication outer)
	{
		this.outer = outer;
	}
			
	@Override
	public void call(Object content)
	{
		postToMainThread((Runnable) content);
	}
			
	public void postToMainThread(Runnable task)
	{
		if (this.outer.mainHandler == null)
		{
			// The handler is stored on the application, so every poster shares one handler bound
			// to the main looper.
			this.outer.mainHandler = new Handler(this.outer.getMainLooper());
		}
		this.outer.mainHandler.post(task);
	}
}
