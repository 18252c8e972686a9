/*
 * Subscribes a PropertyChangeListener to one named property of a Bindable view on bind and removes
 * it on unbind. The listener and property name are set once at construction, and nothing in the
 * class changes them. Both bind and unbind require a View that implements Bindable. Any other View
 * makes them throw RuntimeException, and an object that is not a View throws ClassCastException
 * from the cast.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Bindable;

import java.beans.PropertyChangeListener;

public final class PropertyChangeBinding extends BaseViewBinding
{
    private PropertyChangeListener listener;
    private String propertyName;

    @Override
    public final void unbind(final Object o)
    {
        final View view = (View) o;
        Bindable b = view instanceof Bindable ? (Bindable) view : null;
        if (b != null)
        {
            b.removePropertyChangeListener(propertyName, listener);
        }
        else
        {
            throw new RuntimeException();
        }
    }

    @Override
    public final void bind(final Object o)
    {
        final View view = (View) o;
        Bindable b = view instanceof Bindable ? (Bindable) view : null;
        if (b != null)
        {
            b.addPropertyChangeListener(propertyName, listener);
        }
        else
        {
            throw new RuntimeException();
        }
    }

    public PropertyChangeBinding(final PropertyChangeListener listener, final String propertyName)
    {
        this.listener = listener;
        this.propertyName = propertyName;
    }
}
