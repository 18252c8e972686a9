package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

/**Common stuff for every binding that works with a callback to know how to treat the view*/
abstract class BaseViewBinding extends AbstractViewBinding
{
	/**
	 * Assigned only in the constructor. It is protected so subclasses can invoke it.
	 */
	protected Consumer<View> handler;
	public BaseViewBinding(){
	}
	public BaseViewBinding(Consumer<View> handler){
		this.handler = handler;
	}
}
