/*
 * Contract for turning layout attributes into property bindings against a Bindable source and
 * event bindings against a parent; the implementations here return null when they have none.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.util.AttributeSet;

import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.ViewBinding;

public interface ViewBindingProvider<T> {
    Binding[] createAttributeBindings(Bindable source, T view, Context context, AttributeSet attrs);
    ViewBinding<T>[] createViewBindings(T view, Object parent, Context context, AttributeSet attrs);
}
