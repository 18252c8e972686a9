package com.renreria.bambooloop.data;

/** Subscribe for model data changes. <BR> */
public interface LoopModelObserver {

	/** Invoked whenever model data changes. */
	void onModelChanged(LoopModelObservable observable);
}
