/*
 * Binds the foreground attribute of a masking layout to the view's "foreground" property as a
 * Drawable. It produces no view bindings, since createViewBindings returns null.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

public final class MaskingLayoutBinder implements ViewBindingProvider
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, final Object view, final Context ctx, final AttributeSet attrs)
    {
        // The view is cast to View without a type check, so an object that is not a View throws
        // ClassCastException.
        return createMaskingAttributes(dataContext, (View) view, ctx, attrs);
    }

    @Override
    public final ViewBinding[] createViewBindings(final Object view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }

    private static Binding[] createMaskingAttributes(final Bindable dataContext, final View view, final Context ctx, final AttributeSet attrs)
    {
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.MaskingLayoutBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        // One try wraps the whole loop, so the first failing attribute ends it, and only bindings
        // added before that failure are returned.
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.MaskingLayoutBindingsProvider_foreground:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "foreground", Drawable.class));
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Placed after the try, so the array is recycled whether or not a binding failed.
        a.recycle();

        // No bindings gives null, not an empty array.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }
}
