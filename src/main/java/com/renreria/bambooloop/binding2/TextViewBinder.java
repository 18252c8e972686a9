/*
 * Binds the text and textColor attributes of a text view: text goes to the "text" property as a
 * CharSequence, and textColor goes to "textColor" as an int. No view bindings are produced.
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

public final class TextViewBinder extends ViewAttributeBinder
{
    @Override
    public final ViewBinding<View>[] createViewBindings(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }

    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, View view, final Context ctx, final AttributeSet attrs)
    {
        // The zeros mean no default style attribute or resource. getIndexCount counts only the
        // attributes present, for example 2 when both text and textColor are set.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.TextViewBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        // One try wraps the loop, so if the text binding throws, a textColor attribute later in
        // index order is skipped.
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.TextViewBindingsProvider_text:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "text", CharSequence.class));
                        break;
                    }
                    case StyleableIds.TextViewBindingsProvider_textColor:
                    {
                        // "textColor" is bound as the primitive int, so TextView.setTextColor(int) is found on any subclass.
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "textColor", int.class));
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

        // Null when neither attribute is present or the first one processed failed.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }
}
