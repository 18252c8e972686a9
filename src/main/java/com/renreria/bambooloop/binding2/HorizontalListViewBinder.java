/*
 * Reads the binding attributes declared on a HorizontalListView in layout XML and turns them into
 * two kinds of wiring. createAttributeBindings maps the adapter, selectedPosition and
 * transitionListener attributes to property bindings between the data context and the view.
 * createViewBindings resolves named handlers on the data context by reflection, through public
 * getters named getOn<Name>Handler. Item click, item selected and nothing selected handlers become
 * ViewBindings that attach listeners when bound. Scroll, after-draw and selected-view-change
 * handlers are set on the list view at once. A view that is not a HorizontalListView gets null
 * from both methods.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.animation.TransitionListener;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.views.CustomAdapterView;
import com.renreria.bambooloop.views.HorizontalListView;
import com.renreria.bambooloop.views.adapter.ListAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class HorizontalListViewBinder extends ViewAttributeBinder
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, final View view, final Context ctx, final AttributeSet attrs)
    {
        // A view of any other type, or a null view, fails the instanceof test and gets null
        // instead of bindings.
        final HorizontalListView listView = view instanceof HorizontalListView ? (HorizontalListView) view : null;
        if (listView == null)
            return null;

        // The zero default style attribute and zero default style resource mean only values on the
        // element itself and its style are read. getIndexCount counts only attributes actually
        // present, so the loop visits just those.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.HorizontalListViewBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<Binding> bindingList = new ArrayList<Binding>();
        for (int i = 0; i < attrCnt; i++)
        {
            int attr = a.getIndex(i);
            // Each attribute has its own try, so a failing binding expression or property is
            // printed and skipped while the remaining attributes still bind.
            try
            {
                switch (attr)
                {
                    case StyleableIds.HorizontalListViewBindingsProvider_adapter:
                    {
                        // The attribute's string is the binding expression on the data context,
                        // and its value feeds the view's "adapter" property typed as ListAdapter.
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "adapter", ListAdapter.class));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_selectedPosition:
                    {
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "selectedPosition", int.class));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_transitionListener:
                    {
                        // The data value goes to the view property "externalTransitionListener",
                        // not to a property named after the attribute.
                        bindingList.add(Binding.propertyBinding(dataContext, a.getString(attr), view, "externalTransitionListener", TransitionListener.class));
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Recycled once, after the loop, so every index and string read happens before the
        // TypedArray is released.
        a.recycle();

        // An empty list is reported as null rather than a zero-length array. For example, a list
        // view with only itemClick set returns null here, because that attribute matches no case
        // in this method.
        return bindingList.size() > 0 ? bindingList.toArray(new Binding[bindingList.size()]) : null;
    }

    /**
     * Exceptions from the getter lookup or from the getter itself propagate to the caller, and
     * createViewBindings prints them and moves on to the next attribute.
     */
    @Override
    protected final Consumer<View> createHandler(final Object dataContext, final String name) throws Exception
    {
        // The handler getter is looked up as "getOn" + capitalize(name) + "Handler". getMethod only finds
        // public getters that take no arguments.
        final String methodName = "getOn" + org.springframework.util.StringUtils.capitalize(name) + "Handler";
        return (Consumer<View>) dataContext.getClass().getMethod(methodName).invoke(dataContext);
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        final HorizontalListView listView = view instanceof HorizontalListView ? (HorizontalListView) view : null;
        if (listView == null)
            return null;

        final List<ViewBinding<View>> bindingList = new ArrayList<ViewBinding<View>>();

        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.HorizontalListViewBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        // Shared by the itemSelected and nothingSelected cases so both callbacks sit on one
        // ItemSelectedBinding registered through setOnItemSelectedListener. Whichever of the two
        // attributes comes first creates it and adds it to the list.
        ItemSelectedBinding selectedBinding = null;
        for (int i = 0; i < attrCnt; i++)
        {
            int attr = a.getIndex(i);
            try
            {
                switch (attr)
                {
                    case StyleableIds.HorizontalListViewBindingsProvider_itemClick:
                    {
                        // A new ItemClickBinding is created per itemClick attribute. The handler
                        // is fetched now, while the listener is attached only when the binding's
                        // bind is called.
                        bindingList.add(new ItemClickBinding(findHandler(dataContext, a.getString(attr))));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_itemSelected:
                    {
                        if (selectedBinding == null)
                        {
                            selectedBinding = new ItemSelectedBinding();
                            bindingList.add(selectedBinding);
                        }
                        // If the handler lookup throws, selectedBinding is already in the list
                        // with no handler, and onItemSelected then skips the null handler.
                        selectedBinding.setHandler(findHandler(dataContext, a.getString(attr)));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_nothingSelected:
                    {
                        if (selectedBinding == null)
                        {
                            selectedBinding = new ItemSelectedBinding();
                            bindingList.add(selectedBinding);
                        }

                        final String handlerName = a.getString(attr);
                        // Same getOn<Name>Handler lookup as findHandler, but the getter's value is
                        // cast to a Consumer of the adapter view instead of an ItemEventHandler.
                        final Method handlerMethod = dataContext.getClass().getMethod("getOn" + org.springframework.util.StringUtils.capitalize(handlerName) + "Handler");
                        selectedBinding.setNothingSelectedCallback((Consumer<CustomAdapterView<?>>)handlerMethod.invoke(dataContext));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_scrollIntension:
                    {
                        final String handlerName = a.getString(attr);
                        final Method handlerMethod = dataContext.getClass().getMethod("getOn" + org.springframework.util.StringUtils.capitalize(handlerName) + "Handler");
                        // The scroll handler, like the after-draw and selected-view-change
                        // handlers below, is set on the view here and no ViewBinding is added for
                        // it. It is therefore live from creation, and nothing in the returned
                        // array detaches it.
                        listView.setScrollListener((BiConsumer)handlerMethod.invoke(dataContext));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_afterDraw:
                    {
                        final String handlerName = a.getString(attr);
                        listView.setAfterDrawListener(createHandler(dataContext, handlerName));
                        break;
                    }
                    case StyleableIds.HorizontalListViewBindingsProvider_selectedViewChange:
                    {
                        final String handlerName = a.getString(attr);
                        listView.setOnSelectedViewChangeListener(createHandler(dataContext, handlerName));
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        a.recycle();

        // The array type is BaseViewBinding[], so every entry must be a BaseViewBinding.
        // ItemClickBinding and ItemSelectedBinding both are, through ViewListenerBinding.
        return bindingList.size() > 0 ? bindingList.toArray(new BaseViewBinding[bindingList.size()]) : null;
    }

    /**
     * Calls the public no-argument getter getOn<Name>Handler on the data context's class and casts
     * its value to ItemEventHandler. For the name "tap" it calls getOnTapHandler(). A missing
     * getter, a getter that throws, or a value of another type raises an exception to the caller.
     */
    private static ItemEventHandler findHandler(final Object dataContext, final String name) throws Exception
    {
        final Method handlerMethod = dataContext.getClass().getMethod("getOn" + org.springframework.util.StringUtils.capitalize(name) + "Handler");
        return (ItemEventHandler)handlerMethod.invoke(dataContext);
    }
}
