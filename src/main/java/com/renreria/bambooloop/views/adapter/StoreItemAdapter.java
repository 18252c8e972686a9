/*
 * Builds one store list row per StylePack. Each row shows the pack's thumbnail, label, text and
 * price, or a purchased label in place of the price. Rows are recycled through convertView, and
 * their child views are cached as tags, so inflation and view lookup happen only for new rows.
 */
package com.renreria.bambooloop.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.StylePack;

import java.util.List;

public class StoreItemAdapter extends ArrayAdapter<StylePack> {

    private final Context context;
    private List<StylePack> data;

    public StoreItemAdapter(Context context, List<StylePack> objects) {
        super(context, 0, objects);
        this.context = context;
        // getView reads rows from this field, which holds the same list passed to the superclass.
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflate a new view using a LayoutInflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.store_gallery_list_item, parent, false);

            // Each child view is stored as a tag keyed by its own id, so a recycled row gets its
            // children back without findViewById.
            rowView.setTag(R.id.store_gallery_item_thumb, rowView.findViewById(R.id.store_gallery_item_thumb));
            rowView.setTag(R.id.store_gallery_item_title, rowView.findViewById(R.id.store_gallery_item_title));
            rowView.setTag(R.id.store_gallery_item_text, rowView.findViewById(R.id.store_gallery_item_text));
            rowView.setTag(R.id.store_gallery_item_price, rowView.findViewById(R.id.store_gallery_item_price));
        }

        ((ImageView)rowView.getTag(R.id.store_gallery_item_thumb)).setImageResource(data.get(position).getImageThumb());
        ((TextView)rowView.getTag(R.id.store_gallery_item_title)).setText(data.get(position).getLabel());
        ((TextView)rowView.getTag(R.id.store_gallery_item_text)).setText(data.get(position).getList());

        TextView priceText = ((TextView)rowView.getTag(R.id.store_gallery_item_price));
        // Both branches set the text colour as well as the text, because a recycled row keeps
        // whatever colour its previous pack left. Purchased packs get green and the purchased
        // label; others get the red colour and their price.
        if(data.get(position).isPurchased()) {
            priceText.setTextColor(context.getResources().getColor(R.color.green));
            priceText.setText(context.getString(R.string.store_purchased_label));
        } else {
            priceText.setTextColor(context.getResources().getColor(R.color.renreria_red));
            priceText.setText(data.get(position).getPrice());
        }

        return rowView;
    }
}
