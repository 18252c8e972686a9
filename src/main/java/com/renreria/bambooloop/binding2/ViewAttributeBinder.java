/*
 * Turns attributes of the ViewBindingsProvider styleable into bindings for a view.
 * createAttributeBindings treats each attribute value as the name of a bindable property and ties
 * it either to a view property or to a callback that sets a colour filter. createViewBindings
 * treats each value as a handler name, fetches the handler from the layout object by reflection
 * and wraps it in an event binding. Both methods walk only the attributes present, skip any
 * attribute whose setup throws, recycle the TypedArray and return null instead of an empty array.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.ReflectionUtils;
import com.renreria.bambooloop.binding.TargetedCallback;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;

import java.util.ArrayList;

public class ViewAttributeBinder implements ViewBindingProvider<View>
{
	@SuppressWarnings("unchecked")
	@Override
	public Binding[] createAttributeBindings(
			final Bindable bindable,
			final View view,
			Context context, AttributeSet attributeSet)
	{
		TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableIds.ViewBindingsProvider, 0, 0);
		Integer indexCount = ta.getIndexCount();
		ArrayList<Binding> bindings = new ArrayList<Binding>();
		// getIndexCount and getIndex visit only attributes that hold a value, so the switch
		// receives each present attribute's styleable index.
		for (int i = 0; i < indexCount; i++)
		{
			try
			{
				final int index = ta.getIndex(i);
				switch (index)
				{case StyleableIds.ViewBindingsProvider_visibility:
					{
						String bindableProp = ta.getString(index);
						// propertyBinding links the named property of bindable to the view
						// property given by name and type: visibility uses int, alpha uses float,
						// and enabled, activated and selected use boolean.
						bindings.add(Binding.propertyBinding(bindable,
							bindableProp, view, "visibility", int.class));
					} break;
				case StyleableIds.ViewBindingsProvider_paintColor:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.targetBinding(bindableProp, view, new TargetedCallback(){
							@Override public final void call(Object arg) {
								// The bound value must be an Integer colour; 0 clears the filter
								// by passing null.
								int dimColor = (Integer)arg;
								ColorMatrixColorFilter colorFilter = null;
								if (dimColor != 0){
									// The matrix replaces each pixel's red, green and blue with
									// the colour's channels while keeping the pixel's own alpha.
									// For example, 0xFF3366CC paints every visible pixel with red
									// 0x33, green 0x66 and blue 0xCC. The colour's own alpha is
									// not used.
									float[] matrix = new float[] {
										0, 0, 0, 0, Color.red(dimColor),
										0, 0, 0, 0, Color.green(dimColor),
										0, 0, 0, 0, Color.blue(dimColor),
										0,          0,          0, 1, 0 };

									ColorMatrix colorMatrix = new ColorMatrix(matrix);
									colorFilter = new ColorMatrixColorFilter(colorMatrix);
								}

								// An ImageView is filtered on its image; any other view is
								// filtered only on its background, and a view with no background
								// is left unchanged.
								if (getTarget() instanceof android.widget.ImageView){
									((android.widget.ImageView)getTarget()).setColorFilter(colorFilter);
								}
								else {
									if (((View)getTarget()).getBackground() != null){
									    ((View)getTarget()).getBackground().setColorFilter(colorFilter);
									}
								}
							}
						}));
					} break;
				case StyleableIds.ViewBindingsProvider_colorFilter:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.targetBinding(bindableProp, view, new TargetedCallback(){
							@Override public final void call(Object arg) {
								// The bound value is used directly as a ColorFilter, so it must be
								// one or null; it reaches only the background, even for an
								// ImageView.
								ColorFilter colorFilter = (ColorFilter)arg;
								if (((View)getTarget()).getBackground() != null){
								    ((View)getTarget()).getBackground().setColorFilter(colorFilter);
								}
							}
						}));
					} break;
				case StyleableIds.ViewBindingsProvider_alpha:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.propertyBinding(bindable,
							bindableProp, view, "alpha", float.class));
					} break;
				case StyleableIds.ViewBindingsProvider_enabled:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.propertyBinding(bindable,
							bindableProp, view, "enabled", boolean.class));
					} break;
				case StyleableIds.ViewBindingsProvider_activated:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.propertyBinding(bindable,
							bindableProp, view, "activated", boolean.class));
					} break;
				case StyleableIds.ViewBindingsProvider_selected:
					{
						String bindableProp = ta.getString(index);
						bindings.add(Binding.propertyBinding(bindable,
							bindableProp, view, "selected", boolean.class));
					} break;
				}
			}
			catch (Exception e)
			{
				// An exception skips only the failing attribute. Later attributes are still
				// processed, and bindings already gathered are still returned.
				e.printStackTrace();
				continue;
			}
		}
		ta.recycle();

		// Callers get null, not an empty array, when no attribute produced a binding.
		if (bindings.size() > 0)
		{
			return bindings.toArray(new Binding[bindings.size()]);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ViewBinding<View>[] createViewBindings(View view, Object layout, Context context, AttributeSet attributeSet)
	{
		TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableIds.ViewBindingsProvider, 0, 0);
		Integer indexCount = ta.getIndexCount();
		ArrayList<ViewBinding> bindings = new ArrayList<ViewBinding>();
		for (int i = 0; i < indexCount; i++)
		{
			try
			{
				final int index = ta.getIndex(i);
				switch (index)
				{case StyleableIds.ViewBindingsProvider_click:
					{
						// The handler comes from a no-arg getter on the layout named "getOn" +
						// capitalize(value) + "Handler".
						bindings.add(new ClickBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_show:
					{
						// show passes the change on only when the trailing visibility state is
						// VISIBLE; hide, below, does so only when the leading state is VISIBLE.
						bindings.add(new TrailingStateBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_hide:
					{
						bindings.add(new LeadingStateBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_layout:
					{
						bindings.add(new LayoutChangeBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_touch:
					{
						// touch, keyPress and longClick fetch the handler the same way as
						// createHandler but cast it to their own listener type, so the getter must
						// return that type.
						bindings.add(new TouchBinding(
								(TouchListener)ReflectionUtils
									.findNoArgMethod(layout,"getOn" + org.springframework.util.StringUtils.capitalize(ta.getString(index)) + "Handler")
									.invoke(layout)));
					} break;
				case StyleableIds.ViewBindingsProvider_keyPress:
					{
						bindings.add(new KeyBinding(
								(android.view.View.OnKeyListener)ReflectionUtils
									.findNoArgMethod(layout,"getOn" + org.springframework.util.StringUtils.capitalize(ta.getString(index)) + "Handler")
									.invoke(layout)));
					} break;
				case StyleableIds.ViewBindingsProvider_longClick:
					{
						bindings.add(new LongClickBinding(
								(LongClickListener)ReflectionUtils
									.findNoArgMethod(layout,"getOn" + org.springframework.util.StringUtils.capitalize(ta.getString(index)) + "Handler")
									.invoke(layout)));
					} break;
				case StyleableIds.ViewBindingsProvider_bind:
					{
						bindings.add(new CallOnBindBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_unbind:
					{
						bindings.add(new CallOnUnbindBinding(createHandler(layout, ta.getString(index))));
					} break;
				case StyleableIds.ViewBindingsProvider_drawn:
					{
						// drawn adds no binding: the listener returned by the getter found through
						// findDeclaredMethod is set directly on the view, which must implement
						// DrawnListenerOwner.
						if (view instanceof DrawnListenerOwner){
							((DrawnListenerOwner) view).setOnDrawnListener(
									(DrawnListener)ReflectionUtils
									.findDeclaredMethod(layout,"getOn" + org.springframework.util.StringUtils.capitalize(ta.getString(index)) + "Handler")
									.invoke(layout)
								);
						}
						else {
							// This exception is caught below; the remaining attributes are still
							// processed.
							throw new RuntimeException("drawn event can only be binded to a view that implements DrawDispatcher");
						}
					} break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
		}
		ta.recycle();
		if (bindings.size() > 0)
		{
			return bindings.toArray(new ViewBinding[bindings.size()]);
		}
		return null;
	}

	/**
	 * Example: the handle "submit" calls layout.getOnSubmitHandler() and casts the result to
	 * Consumer; any failure in the lookup, the call or the cast is thrown to the caller, which
	 * skips that attribute.
	 */
	@SuppressWarnings("unchecked")
	protected Consumer<View> createHandler(Object layout, String handle) throws Exception
	{
		return (Consumer<View>)ReflectionUtils
			.findNoArgMethod(layout,"getOn" + org.springframework.util.StringUtils.capitalize(handle) + "Handler")
			.invoke(layout);
	}
}
