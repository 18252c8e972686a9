/*
 * Binds the selectedColor attribute of a view to its "selectedColor" property as a primitive int,
 * reading the expression from the PrettyImageViewBindingsProvider styleable. It contributes no
 * view bindings, since createViewBindings returns null.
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

public final class PrettyImageViewBinder implements ViewBindingProvider
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, final Object view, final Context ctx, final AttributeSet attrs)
    {
        // Unchecked cast: any object that is not a View throws ClassCastException before any
        // attribute is read.
        return createPrettyImageAttributes(dataContext, (View) view, ctx, attrs);
    }

    @Override
    public final ViewBinding[] createViewBindings(final Object view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }

    private static Binding[] createPrettyImageAttributes(final Bindable dataContext, final View view, final Context ctx, final AttributeSet attrs)
    {
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.PrettyImageViewBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        // A single try around the loop means an exception from one binding stops later attributes
        // from being processed, while bindings already added are kept.
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.PrettyImageViewBindingsProvider_selectedColor:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "selectedColor", int.class));
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        a.recycle();

        // Returns null when the attribute is absent or its binding failed.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }
}
