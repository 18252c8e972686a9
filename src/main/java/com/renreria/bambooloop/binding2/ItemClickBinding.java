/*
 * Forwards item clicks from a HorizontalListView to one ItemEventHandler given at construction.
 * bind registers this object as the view's click listener, each click passes parent, view,
 * position and id straight to the handler, and unbind clears the listener.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.views.CustomAdapterView;
import com.renreria.bambooloop.views.HorizontalListView;

final class ItemClickBinding extends ViewListenerBinding implements CustomAdapterView.OnItemClickListener
{
    public ItemClickBinding(final ItemEventHandler handler)
    {
        super(handler);
    }

    @Override
    protected final void attach(final HorizontalListView listView)
    {
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(final CustomAdapterView<?> parent, final View v, final int position, final long id)
    {
        handler.onItemEvent(parent, v, position, id);
    }

    @Override
    protected final void unbind(final HorizontalListView listView)
    {
        listView.setOnItemClickListener(null);
    }
}
