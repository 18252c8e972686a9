/*
 * Connects a StyleScroller to its data context in two ways. createAttributeBindings binds
 * stylesCursor to the view's "styles" property as a Cursor, and thumbProvider to "thumbProvider"
 * as a StyleThumbProvider. createViewBindings looks up the interactionChange handler through a
 * getOn<Name>Handler getter and sets it on the scroller straight away as its interaction listener.
 * Both methods read the same StyleScrollerBindingsProvider styleable.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.ReflectionUtils;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.views.creationmode.StyleScroller;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StyleScrollerBinder implements ViewBindingProvider
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, final Object view, final Context ctx, final AttributeSet attrs)
    {
        // Unchecked cast to View. The attribute path does not itself require the view to be a
        // StyleScroller.
        return createStyleScrollerAttributes(dataContext, (View) view, ctx, attrs);
    }

    @Override
    public final ViewBinding[] createViewBindings(final Object view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return createStyleScrollerListeners((View) view, dataContext, ctx, attrs);
    }

    private static Binding[] createStyleScrollerAttributes(final Bindable dataContext, final View view, final Context ctx, final AttributeSet attrs)
    {
        // Two-argument form, so no default style is applied. The listener method passes explicit
        // zeros, which has the same effect.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.StyleScrollerBindingsProvider);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        // A failure on one attribute ends the loop, so if stylesCursor throws, a thumbProvider
        // attribute after it in index order is not bound.
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.StyleScrollerBindingsProvider_stylesCursor:
                    {
                        // The data value goes to the property "styles", not to one named
                        // "stylesCursor".
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "styles", Cursor.class));
                        break;
                    }
                    case StyleableIds.StyleScrollerBindingsProvider_thumbProvider:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "thumbProvider", StyleScroller.StyleThumbProvider.class));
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

        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }

    /**
     * Returns null for any view that is not a StyleScroller, before any attribute is read.
     */
    private ViewBinding<View>[] createStyleScrollerListeners(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        final StyleScroller scroller = view instanceof StyleScroller ? (StyleScroller) view : null;
        if (scroller == null)
            return null;

        final List<ViewBinding<View>> bindingList = new ArrayList<ViewBinding<View>>();

        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.StyleScrollerBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.StyleScrollerBindingsProvider_interactionChange:
                    {
                        final String handlerName = a.getString(attr);
                        // The getter is found through ReflectionUtils.findNoArgMethod rather than
                        // getClass().getMethod. For the handler name "drag", the getter searched
                        // for is getOnDragHandler.
                        final Method handlerMethod = ReflectionUtils.findNoArgMethod(dataContext, "getOn" + org.springframework.util.StringUtils.capitalize(handlerName) + "Handler");
                        // The handler is installed on the scroller now, through a cast to the raw
                        // BiConsumer type, and no ViewBinding is created for it.
                        scroller.setInteractionListener((BiConsumer)handlerMethod.invoke(dataContext));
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

        return bindingList.size() > 0 ? bindingList.toArray(new BaseViewBinding[bindingList.size()]) : null;
    }
}
