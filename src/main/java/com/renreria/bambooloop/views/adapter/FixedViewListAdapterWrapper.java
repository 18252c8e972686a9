/*
 * Presents fixed heading views, an optional wrapped ListAdapter and fixed trailing views as one
 * flat list, in that order. isEnabled, getItem and getView subtract the heading count, then the
 * adapter count, to find which part a position falls in. getItemId and getItemViewType delegate
 * only for adapter rows and return fixed values otherwise. A cached flag holds whether every fixed
 * view is selectable; the constructor and both remove methods recompute it through
 * updateSelectedState, so code that edits the lists directly must call it too.
 */
package com.renreria.bambooloop.views.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class FixedViewListAdapterWrapper implements WrapperListAdapter {
    private static final boolean DEBUG = false;

    private static final String TAG = FixedViewListAdapterWrapper.class.getSimpleName();


    /**
     * Starts as an empty list so counts and lookups still work when the constructor gets null. A
     * non-null list passed in is kept as is, so later changes by the caller show up here.
     */
    private ArrayList<FixedViewInfo> headingViewInfos = new ArrayList<FixedViewInfo>();
    private ArrayList<FixedViewInfo> trailingViewInfos = new ArrayList<FixedViewInfo>();
    private android.widget.ListAdapter adapter;
    /**
     * Cached result for both fixed lists, read by areAllItemsEnabled; it goes stale if a list
     * changes without a call to updateSelectedState.
     */
    private boolean areAllFixedViewsSelectable;


    public FixedViewListAdapterWrapper(ArrayList<FixedViewInfo> headingViewInfos, ArrayList<FixedViewInfo> trailingViewInfos, android.widget.ListAdapter adapter) {
        this.adapter = adapter;

        if (headingViewInfos != null) {
            this.headingViewInfos = headingViewInfos;
        }
        if (trailingViewInfos != null) {
            this.trailingViewInfos = trailingViewInfos;
        }


        // Must run after both lists are assigned, since it reads them.
        updateSelectedState();
    }

    public void updateSelectedState() {
        areAllFixedViewsSelectable = areAllFixedViewsSelectable(headingViewInfos) && areAllFixedViewsSelectable(trailingViewInfos);
    }

    /**
     * An empty list gives true, so with no fixed views only the adapter decides
     * areAllItemsEnabled.
     */
    private boolean areAllFixedViewsSelectable(ArrayList<FixedViewInfo> infos) {
        for (FixedViewInfo info : infos) {
            if (!info.isSelectable) {
                return false;
            }
        }

        return true;
    }

    public int getHeadingItemsCount() {
        return headingViewInfos.size();
    }

    public int getTrailingItemsCount() {
        return trailingViewInfos.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A null adapter counts as having all items enabled.
        return (adapter == null || adapter.areAllItemsEnabled()) && areAllFixedViewsSelectable;
    }

    @Override
    public boolean isEnabled(int position) {
        int headingViewsCount = getHeadingItemsCount();

        if (position < headingViewsCount) {
            FixedViewInfo item = headingViewInfos.get(position);
            return item.isSelectable;
        }

        // The position is adjusted in case of the header views.
        int adjPosition = position - headingViewsCount;
        // Stays 0 with no adapter, so positions go straight from headings to trailing views.
        // Example: 2 headings, 5 adapter rows and 1 trailing view give 8 positions. Position 7
        // gives adjPosition 5, which is not below 5, so it maps to trailing index 0. Position 8 or
        // more makes ArrayList.get throw IndexOutOfBoundsException.
        int adapterCount = 0;

        if (adapter != null) {
            adapterCount = adapter.getCount();
            if (adjPosition < adapterCount) {
                return adapter.isEnabled(adjPosition);
            }
        }

        // The position lies in the trailing area; return whether that view is selectable.
        FixedViewInfo item = trailingViewInfos.get(adjPosition - adapterCount);
        return item.isSelectable;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only the wrapped adapter's changes reach observers; adding or removing fixed views
        // notifies no one.
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        // Example: 2 headings, 1 trailing view and 5 adapter rows give 8.
        int result = getHeadingItemsCount() + getTrailingItemsCount();
        if (adapter != null) {
            result += adapter.getCount();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        int headingViewsCount = getHeadingItemsCount();

        if (position < headingViewsCount) {
            return headingViewInfos.get(position).item;
        }

        // The position is adjusted in case of the header views.
        int adjPosition = position - headingViewsCount;
        int adapterCount = 0;

        if (adapter != null) {
            adapterCount = adapter.getCount();
            if (adjPosition < adapterCount) {
                return adapter.getItem(adjPosition);
            }
        }

        return trailingViewInfos.get(adjPosition - adapterCount).item;
    }

    @Override
    public long getItemId(int position) {
        if (adapter != null) {
            // The position needs to be adjusted.
            position -= getHeadingItemsCount();
            // A heading position becomes negative after the subtraction and a trailing one reaches
            // the adapter count or more, so both fall through to -1.
            if (position >= 0 && position < adapter.getCount()) {
                return adapter.getItemId(position);
            }
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headingViewsCount = getHeadingItemsCount();

        if (position < headingViewsCount) {
            // Fixed views are returned as stored and convertView is ignored, so the same View
            // object is reused for that position every time.
            return headingViewInfos.get(position).view;
        }

        // The position is adjusted in case of the header views.
        int adjPosition = position - headingViewsCount;
        int adapterCount = 0;

        if (adapter != null) {
            adapterCount = adapter.getCount();
            if (adjPosition < adapterCount) {
                return adapter.getView(adjPosition, convertView, parent);
            }
        }

        // Check whether the view is in the trailing area. If so, return the view.
        return trailingViewInfos.get(adjPosition - adapterCount).view;
    }

    @Override
    public int getItemViewType(int position) {
        if (adapter != null) {
            // The position needs to be adjusted.
            position -= getHeadingItemsCount();
            if (position >= 0 && position < adapter.getCount()) {
                return adapter.getItemViewType(position);
            }
        }
        // A header or footer type, so ListView does not recycle fixed
        // views into adapter rows.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed views use the separate header-or-footer type constant, so they add nothing to this
        // count.
        return adapter != null ? adapter.getViewTypeCount() : 1;
    }

    @Override
    public boolean isEmpty() {
        // Fixed views are ignored here: with no adapter, or an empty one, this is true even if
        // headings or trailing views exist.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public android.widget.ListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * Matches by reference, removes only the first match and refreshes the selectable flag, but
     * notifies no observer.
     */
    public boolean removeHeadingView(View v) {
        for (int i = 0; i < headingViewInfos.size(); i++) {
            if (headingViewInfos.get(i).view == v) {
                headingViewInfos.remove(i);
                updateSelectedState();
                return true;
            }
        }

        return false;
    }

    public boolean removeTrailingView(View v) {
        for (int i = 0; i < trailingViewInfos.size(); i++) {
            if (trailingViewInfos.get(i).view == v) {
                trailingViewInfos.remove(i);
                updateSelectedState();
                return true;
            }
        }

        return false;
    }

    /**
     * This class holds general information about a view that is either for the header or for the footer
     */
    public static class FixedViewInfo {
        /**
         * These fields are package-private, so the wrapper reads them directly rather than through
         * the getters.
         */
        View view;
        Object item;
        boolean isSelectable;

        /**
         * With one argument, the info has no item and is selectable.
         */
        public FixedViewInfo(View view) {
            this(view, null, true);
        }

        public FixedViewInfo(View view, Object item, boolean isSelectable) {
            this.view = view;
            this.item = item;
            this.isSelectable = isSelectable;
        }

        public View getView() {
            return view;
        }

        public Object getItem() {
            return item;
        }

        public boolean isSelectable() {
            return isSelectable;
        }
    }
}
