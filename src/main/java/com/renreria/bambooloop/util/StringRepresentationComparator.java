package com.renreria.bambooloop.util;

import java.util.Comparator;

/**
 * Comparator used to compare objects by string
 */
public abstract class StringRepresentationComparator<T> implements Comparator<T> {

	/**
	 * the DEBUG flag
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	/**
	 * The log tag.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = StringRepresentationComparator.class.getSimpleName();

	/**
	 * Retrieves the string representation of the specified object
	 * @param object the object to retrieve the string representation from
	 * @return the string representation
	 */
	protected abstract String getStringRepresentation(T object);

	@Override
	public int compare(T object1, T object2) {
		// A null object and a null string both count as null. Nulls equal each other and sort
		// before everything else. getStringRepresentation may be called twice per object, so it
		// should return the same value each time.
		final boolean object1IsNull = object1 == null || getStringRepresentation(object1) == null;
		final boolean object2IsNull = object2 == null || getStringRepresentation(object2) == null;
		return object1IsNull ? (object2IsNull ? 0 : -1) : (object2IsNull ? 1
				: getStringRepresentation(object1).compareTo(getStringRepresentation(object2)));
	}

}
