/*
 * Callback that receives the adapter view, the item view, the position and the id of one item
 * event.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.views.CustomAdapterView;

public interface ItemEventHandler
{
    void onItemEvent(final CustomAdapterView<?> parent, final View view, final int position, final long id);
}
