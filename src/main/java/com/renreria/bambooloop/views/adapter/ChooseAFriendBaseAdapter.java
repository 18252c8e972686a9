/*
 * Base list adapter that shows ListItemModel entries as ChooseAFriendListItemView rows. Until
 * setItemModels supplies a list, the count is zero and getItem returns null; setting a list
 * triggers a refresh. Subclasses may change getItemCount and getItemViewType, and getView then
 * recycles a row only when the position is a plain item view. Helpers sort models by their
 * lower-cased text and turn picture bitmaps into circular drawables.
 */
package com.renreria.bambooloop.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renreria.bambooloop.util.CircleBitmapDrawable;
import com.renreria.bambooloop.util.StringRepresentationComparator;
import com.renreria.bambooloop.views.ChooseAFriendListItemView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ChooseAFriendBaseAdapter<T> extends BaseAdapter {
    private static final String TAG = ChooseAFriendListItemView.class.getSimpleName();
    
    public static final int VIEW_TYPE_ITEM_VIEW = 0;
    public static final int VIEW_TYPE_SEPARATOR = 1;
    public static final int VIEW_TYPE_BUTTON = 2;
    public static final int VIEW_TYPE_PRELOADER = 3;
    
    public static final int POSITION_MY_STACK = 0;
    public static final int POSITION_NEW_CONTACT = 1;
    public static final int POSITION_SEPARATOR = 2;

    private Context context;
    private List<ListItemModel<T>> itemModels;
    
    public ChooseAFriendBaseAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * The list is stored by reference, so later changes to it show up after the next
     * notifyDataSetChanged.
     */
    public void setItemModels(List<ListItemModel<T>> itemModels) {
        this.itemModels = itemModels;
        notifyDataSetChanged();
    }
    
    /**
     * Sorts in place and returns the same list. The key is the text lower-cased in the default
     * locale, or null when the model or its text is null.
     */
    public static <T> List<ListItemModel<T>> sort(List<ListItemModel<T>> itemModels) {
        Collections.sort(itemModels, new StringRepresentationComparator() {
            @Override
            protected final String getStringRepresentation(Object o) {
                // The comparator hands over plain Objects, so this cast routes them to the typed
                // overload below.
                return getStringRepresentation((ListItemModel<T>)o);
            }
            
            protected final String getStringRepresentation(ListItemModel<T> a) {
                if(a != null && a.getText() != null) {
                    return a.getText().toString().toLowerCase(Locale.getDefault());
                }
                return null;
            }
        });
        return itemModels;
    }
    
    protected View createOrConvert(int position, View convertView) {
        // A fresh row is built when there is nothing to recycle, when the position is not an item
        // view, or when the recycled view is some other view class. Otherwise the existing row is
        // refilled with set.
        if(convertView == null || getItemViewType(position) != VIEW_TYPE_ITEM_VIEW ||
                !(convertView instanceof ChooseAFriendListItemView)) {
            ListItemModel<T> listItemModel = getItem(position);
            convertView = new ChooseAFriendListItemView(context, listItemModel);
        }
        else {
            // Change strings etc.
            ListItemModel<T> listItemModel = getItem(position);
            ((ChooseAFriendListItemView)convertView).set(listItemModel);
        }
        
        return convertView;
    }
    
    public Drawable preparePicture(Drawable defaultPicture, BitmapDrawable picture, boolean ovalShapedPicture) {
        // The pictures are compared by identity: only the exact default instance is left
        // unrounded. Any other picture is wrapped as a circle when an oval shape is asked for.
        if (picture != defaultPicture && ovalShapedPicture) {
            return makeOval(picture.getBitmap());
        } 
        
        return picture;
    }

    public static Drawable makeOval(Bitmap bitmap) {
        return new CircleBitmapDrawable(bitmap);
    }
    
    public final boolean itemsAreSet() {
        return itemModels != null;
    }

    @Override
    public ListItemModel<T> getItem(int position) {
        // With a list set, an out-of-range position still throws from the list.
        return itemModels != null ? itemModels.get(position) : null;
    }

    @Override public int getCount() { return getItemCount(); }

    protected int getItemCount() { return itemsAreSet() ? itemModels.size() : 0; }

    @Override public long getItemId(int position) { return 0; }

    @Override public int getItemViewType(int position) { return VIEW_TYPE_ITEM_VIEW; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createOrConvert(position, convertView);
    }

}
