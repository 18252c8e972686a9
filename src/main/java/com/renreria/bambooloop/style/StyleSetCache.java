package com.renreria.bambooloop.style;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * A cache for specialized styles. The caches can be retrieved for a specified style. If the
 * needed {@link StyleSetBase} hasn't been created yet, this class will. Use the {@link #getStyleSet(AttributeSet, Class)}
 * method for that.
 */
public final class StyleSetCache {

	/**
	 * The one and only instance of StyleSetCache
	 */
	private static StyleSetCache instance;

	/**
	 * The private constructor to ensure singleton behavior
	 * @param context
	 *            helps to find the style for resource id
	 */
	private StyleSetCache(Context context) {
		this.context = context;
	}

	/**
	 * If the StyleSetCache instance hasn't been created yet, this will, otherwise it return the instance
	 * @param context
	 *            helps to find the style for resource id
	 * @return StyleSetCache
	 */
	public static StyleSetCache getInstance(Context context) {
		// Only the context from the first call is kept; contexts passed on later calls are
		// ignored.
		if (instance == null)
			instance = new StyleSetCache(context);

		return instance;
	}

	/**
	 * HashMap containing all available {@link StyleSetBase}s
	 */
	private HashMap<Integer, StyleSetBase> styleSets;

	/**
	 * The context used to retrieve {@link StyleSetBase}s
	 */
	private Context context;

	/**
	 * Typesafe getter for the style set belonging to a view.
	 * @param attrs
	 *            the xml properties
	 * @param c
	 *            the type of the style set. Must exist
	 * @return the style set
	 */
	public final <T extends StyleSetBase> T getStyleSet(AttributeSet attrs, Class<T> c) {
		final int style = attrs.getStyleAttribute();
		// A view without a style attribute gets null, and nothing is created or cached for it.
		if (style == 0)
			return null;

		// The cache is keyed by the style resource id alone, so the first class requested for an
		// id decides which set is stored for it.
		if (styleSets == null || !styleSets.containsKey(style)) {
			/* The needed style set hasn't been instantiated yet. Do this now */
			createStyleSet(attrs, c);
		}
		// Unchecked cast: T has to match the class the cached set was created with.
		return (T) styleSets.get(style);

	}

	/**
	 * This method creates instances of {@link StyleSetBase}s.
	 * @param attrs
	 *            AttributeSet
	 * @param creator
	 *            the creator class for the respective StyleSetBase
	 * @return if the creation was successful
	 */
	private boolean createStyleSet(AttributeSet attrs, Class<? extends StyleSetBase> creator) {
		try {
			// newInstance needs an accessible no-argument constructor. Otherwise the stack trace
			// is printed, false is returned and nothing is cached.
			StyleSetBase ss = creator.newInstance();
			ss.setAttributes(context, attrs);

			// The map is only created on the first successful creation.
			if (styleSets == null)
				styleSets = new HashMap<Integer, StyleSetBase>();

			styleSets.put(attrs.getStyleAttribute(), ss);
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
}
