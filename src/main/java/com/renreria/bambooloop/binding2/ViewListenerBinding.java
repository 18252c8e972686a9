/*
 * Base for bindings that hook a listener onto a HorizontalListView. bind and unbind cast the
 * object to HorizontalListView and pass it to the subclass's attach and unbind, and the shared
 * handler field holds the item callback the subclasses forward to.
 */
package com.renreria.bambooloop.binding2;

import com.renreria.bambooloop.views.HorizontalListView;

abstract class ViewListenerBinding extends BaseViewBinding
{
    protected ItemEventHandler handler;

    @Override
    public final void bind(final Object view)
    {
        attach((HorizontalListView) view);
    }

    public ViewListenerBinding(final ItemEventHandler handler)
    {
        this.handler = handler;
    }

    protected abstract void attach(final HorizontalListView listView);

    @Override
    public final void unbind(final Object view)
    {
        unbind((HorizontalListView) view);
    }

    protected abstract void unbind(final HorizontalListView listView);
}
