package com.renreria.bambooloop.callbacks;

/**
 * Generic filter interface.
 */
public interface Filter<T> {
	/**
	 * Returns true when the item passes and false when it is filtered out.
	 */
	boolean canPass(T in);
}
