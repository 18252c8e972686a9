/*
 * Binds the blinkingPaused attribute of a swap-texts view to its "blinkingPaused" property as a
 * primitive boolean, read from the SwapTextsView styleable. createViewBindings returns null, so no
 * listener bindings are added.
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

public final class SwapTextsViewBinder extends ViewAttributeBinder
{
    @Override
    public final ViewBinding<View>[] createViewBindings(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }

    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, View view, final Context ctx, final AttributeSet attrs)
    {
        // The explicit zero default style attribute and resource mean only the element's own
        // attributes and its style value are read.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.SwapTextsView, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        // A failing binding is printed and, since the try covers the loop, ends it. With only one
        // attribute handled here, that simply means null is returned.
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.SwapTextsView_blinkingPaused:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "blinkingPaused", boolean.class));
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

        // Null when blinkingPaused is absent or its binding failed.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }
}
