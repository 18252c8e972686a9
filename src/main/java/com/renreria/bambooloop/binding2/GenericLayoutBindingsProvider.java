/*
 * Lets any view declare a touchInterceptor attribute whose string is bound, as a
 * View.OnTouchListener, to the view's touchInterceptor property. Only attribute bindings are
 * produced: createViewBindings returns null, and parseAttributes returns null when the attribute
 * is absent.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

public final class GenericLayoutBindingsProvider implements ViewBindingProvider<View> {
    @Override
    public final Binding[] createAttributeBindings(Bindable source, View view, Context context, AttributeSet attrs) {
        return parseAttributes(source, view, context, attrs);
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(View view, Object parent, Context context, AttributeSet attrs) {
        return null;
    }

    /**
     * No view-type check is made here; the property name alone decides what the binding targets.
     */
    private static Binding[] parseAttributes(Bindable source, View view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.GenericLayout, 0, 0);
        final int count = a.getIndexCount();
        List<Binding> bindings = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case StyleableIds.GenericLayout_touchInterceptor:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "touchInterceptor", View.OnTouchListener.class));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recycling returns the TypedArray to the framework pool, so it must not be read
        // afterwards.
        a.recycle();

        return bindings.size() > 0 ? bindings.toArray(new Binding[bindings.size()]) : null;
    }
}
