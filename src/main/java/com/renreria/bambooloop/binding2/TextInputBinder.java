/*
 * Turns a textEdited attribute on a Bindable view into a PropertyChangeBinding that listens to the
 * view's "text" property once bound. The listener comes from the data context through a public
 * no-argument getter named getOn<Name>Handler. No attribute bindings are produced, since
 * createAttributeBindings returns null.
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

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class TextInputBinder implements ViewBindingProvider
{
    @Override
    public final Binding[] createAttributeBindings(final Bindable dataContext, final Object view, final Context ctx, final AttributeSet attrs)
    {
        return null;
    }

    @Override
    public final ViewBinding[] createViewBindings(final Object view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        return createTextInputListeners((View) view, dataContext, ctx, attrs);
    }

    private ViewBinding<View>[] createTextInputListeners(final View view, final Object dataContext, final Context ctx, final AttributeSet attrs)
    {
        // PropertyChangeBinding's bind and unbind throw for views that are not Bindable, so such
        // views get null here before any binding is made.
        final Bindable bindable = view instanceof Bindable ? (Bindable) view : null;
        if (bindable == null)
            return null;

        final TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.TextInputBindingsProvider, 0, 0);
        final int attrCnt = a.getIndexCount();
        final List<ViewBinding<View>> bindingList = new ArrayList<ViewBinding<View>>();
        try
        {
            for (int i = 0; i < attrCnt; i++)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case StyleableIds.TextInputBindingsProvider_textEdited:
                    {
                        final String handlerName = a.getString(attr);
                        // For the handler name "edited", this calls getOnEditedHandler(). A
                        // missing getter throws NoSuchMethodException, which the catch below
                        // prints, and no binding is added.
                        final Method handlerMethod = dataContext.getClass().getMethod("getOn" + org.springframework.util.StringUtils.capitalize(handlerName) + "Handler");
                        final PropertyChangeListener listener = (PropertyChangeListener) handlerMethod.invoke(dataContext);
                        // The property name is always "text". The binding subscribes only when
                        // bind is later called with the view.
                        bindingList.add(new PropertyChangeBinding(listener, "text"));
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

        // The BaseViewBinding[] array can hold these entries because PropertyChangeBinding extends
        // BaseViewBinding.
        return bindingList.size() > 0 ? bindingList.toArray(new BaseViewBinding[bindingList.size()]) : null;
    }
}
