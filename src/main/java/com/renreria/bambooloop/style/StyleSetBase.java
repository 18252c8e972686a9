package com.renreria.bambooloop.style;

import android.content.Context;
import android.util.AttributeSet;

/**
 * a special atribute set. The style set will hold an object which defines style of a view. All styles
 * are retrieved from the resources. This class basically is just a data container for settings used on the needed
 * view. Use {@link #setAttributes} to set the actual style. One instance belongs to one style resource.
 */
public abstract class StyleSetBase {
	/**
	 * Empty method; does nothing.
	 */
	public void StyleSet() {
	  // do nothing
	}

	/**
	 * the method which will be called by the StyleSetCache to set the attributes.
	 * @param context
	 *            the context
	 * @param attributes
	 *            the style
	 */
	public abstract void setAttributes(final Context context, final AttributeSet attributes);
}
