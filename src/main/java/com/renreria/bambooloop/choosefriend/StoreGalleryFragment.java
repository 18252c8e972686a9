/*
 * Lists the paid style packs from the host's style pack manager in a scrolling list. Tapping a row
 * logs an analytics event and dispatches a store detail message carrying that pack's id. A
 * purchase listener registered with the toolbar controller refreshes the list when purchases
 * change. The vertical scrollbar is off at creation, on click and on pause, and on only while
 * resumed.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.billing.PurchaseListener;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.viewmodels.StoreViewModel;
import com.renreria.bambooloop.views.adapter.StoreItemAdapter;

import java.util.ArrayList;

public class StoreGalleryFragment extends LoopFragment {

    /**
     * Null until onCreateView runs; the purchase listener checks for this before refreshing.
     */
    StoreItemAdapter adapter = null;


    //
    //	methods
    //
    @Override
    protected final int getLayoutResId() {
        return R.layout.store_gallery_layout;
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView01 = super.onCreateView(inflater, container,
                savedInstanceState);

        final ListView galleryList = (ListView) rootView01.findViewById(R.id.store_gallery_list_view);
        galleryList.setVerticalScrollBarEnabled(false);
        // The same list backs the adapter and the click handler, so a row position picks the pack
        // shown in that row.
        final ArrayList<StylePack> paid = getLoopHost().getStylePackManager().getPaid();
        adapter = new StoreItemAdapter(getLoopHost().asContext(),paid);
        galleryList.setAdapter(adapter);
        galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // opens the style pack detail view
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                Analytics.logEvent("StylePackDetailViewOpened");
                galleryList.setVerticalScrollBarEnabled(false);
                // The message carries the store_detail_from_gallery id and the clicked pack's id;
                // e.g. tapping row 2 sends the id of paid.get(2).
                getLoopHost().getDispatcher().dispatchMessage(StoreViewModel.generateMessage(R.id.store_detail_from_gallery, paid.get(position).getId()));
            }
        });
        // Add this listener so we can refresh the list after the purchase.
        getLoopHost().getToolbarController().addListener(storeListener);
        return rootView01;
    }


    /**
     * Redraws the rows from the adapter's current data on each purchase update; nothing happens if
     * the view has not been created yet.
     */
    private PurchaseListener storeListener = new PurchaseListener() {

        @Override
        public void onPurchaseUpdate() {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Disables the scrollbar while paused.
     */
    @Override
    public void onPause() {
        ((ListView) getView().findViewById(R.id.store_gallery_list_view)).setVerticalScrollBarEnabled(false);
        super.onPause();
    }

    /**
     * Enables the scrollbar again on resume.
     */
    @Override
    public void onResume() {
        // Assumes the view exists, which holds between onCreateView and onDestroyView.
        ListView listView = (ListView) getView().findViewById(R.id.store_gallery_list_view);
        listView.setVerticalScrollBarEnabled(true);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed here and in onDestroyView; it is added again each time
        // onCreateView runs.
        getLoopHost().getToolbarController().removeListener(storeListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoopHost().getToolbarController().removeListener(storeListener);
    }

}
