/*
 * Routes selection events from a HorizontalListView to two optional callbacks held by one listener
 * object: an ItemEventHandler for a selected item, and a Consumer for when nothing is selected.
 * Both are filled after construction through setters, so either may stay null, and an event whose
 * callback is null is dropped. bind registers this object as the view's item-selected listener,
 * and unbind clears it.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.views.CustomAdapterView;
import com.renreria.bambooloop.views.HorizontalListView;

final class ItemSelectedBinding extends ViewListenerBinding implements CustomAdapterView.OnItemSelectedListener
{
    private Consumer<CustomAdapterView<?>> nothingSelectedCallback;

    public ItemSelectedBinding()
    {
        // Starts with no item handler; setHandler may fill it later.
        super(null);
    }

    public final void setHandler(final ItemEventHandler handler)
    {
        this.handler = handler;
    }

    public final void setNothingSelectedCallback(final Consumer<CustomAdapterView<?>> callback)
    {
        this.nothingSelectedCallback = callback;
    }

    @Override
    public final void attach(final HorizontalListView listView)
    {
        listView.setOnItemSelectedListener(this);
    }

    @Override
    public final void onItemSelected(final CustomAdapterView<?> parent, final View view, final int position, final long id)
    {
        if (handler != null)
        {
            handler.onItemEvent(parent, view, position, id);
        }
    }

    @Override
    public final void onNothingSelected(final CustomAdapterView<?> parent)
    {
        if (nothingSelectedCallback != null)
        {
            nothingSelectedCallback.call(parent);
        }
    }

    @Override
    protected final void unbind(final HorizontalListView listView)
    {
        listView.setOnItemSelectedListener(null);
    }
}
