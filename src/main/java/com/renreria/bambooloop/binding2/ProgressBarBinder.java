/*
 * Binds the progress and max attributes of a view to its "progress" and "max" properties, both
 * typed as int. It produces no view bindings, since createViewBindings returns null.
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

public final class ProgressBarBinder extends ViewAttributeBinder
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, View view, final Context ctx, final AttributeSet attrs)
    {
        // The two-argument form of obtainStyledAttributes applies no default style attribute or
        // resource, the same as passing 0, 0.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.ProgressBarBindingsProvider);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        try
        {
            // One try covers both attributes. If the first attribute in index order throws, the
            // second is never bound. For example, a failing progress binding read before max
            // leaves max unbound.
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.ProgressBarBindingsProvider_progress:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "progress", int.class));
                        break;
                    }
                    case StyleableIds.ProgressBarBindingsProvider_max:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "max", int.class));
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

        // Null is returned when neither attribute is present, or when the first one processed
        // failed.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }
}
