/*
 * The constructor inflates the menu resource through a throwaway PopupMenu, keeps the items that
 * pass the presence check, and shows them as rows of a ListView set as the content of a
 * PopupDialog anchored to the given view. Show, dismiss, the anchor and the dismiss and touch
 * listeners are forwarded to that dialog. The item-select listener is read at click time, so it
 * can be set or replaced after construction.
 */
package com.renreria.bambooloop.popup2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renreria.bambooloop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of the items of a menu resource, shown at its anchor. A tap on an enabled item reports
 * the item id to the ItemSelectListener; the popup closes itself unless the listener handled it.
 * A MenuConfig decides which items are present and enabled, and the theme.
 */
public final class ListPopupMenu implements PopupController {

    /**
     * Owns the popup window; every PopupController call is delegated to it.
     */
    private final PopupDialog popup;
    private ItemSelectListener itemSelectListener;

    public ListPopupMenu(Context context, int menuRes, MenuConfig config, View anchor) {
        // config must not be null here, since its theme is read before the delegated constructor
        // runs.
        this(context, menuRes, config, anchor, config.getMenuTheme());
    }

    /**
     * styleRes is the popup theme, such as R.style.ListPopup_Wrap, or 0 for the default one.
     */
    public ListPopupMenu(Context context, int menuRes, View anchor, int styleRes) {
        // Without a config, presence follows each item's visibility and enabled state as declared
        // in the menu resource.
        this(context, menuRes, null, anchor, styleRes);
    }

    private ListPopupMenu(Context context, int menuRes, MenuConfig config, View anchor, int styleRes) {
        // A styleRes of 0 falls back to R.style.ListPopup.
        popup = new PopupDialog(context, styleRes != 0 ? styleRes : R.style.ListPopup);
        popup.setAnchorView(anchor);

        // Used only to inflate the menu resource into MenuItems; this PopupMenu is never shown.
        PopupMenu source = new PopupMenu(context, anchor);
        source.inflate(menuRes);
        Menu menu = source.getMenu();
        final List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // With a config, the resource's visibility is ignored and the config alone decides
            // presence.
            boolean present = config != null ? config.shouldBePresent(item.getItemId()) : item.isVisible();
            if (present) {
                if (config != null) {
                    // The enabled state is written onto the MenuItem itself, which the adapter
                    // reads later for both row appearance and clickability.
                    item.setEnabled(config.isEnabled(item.getItemId()));
                }
                items.add(item);
            }
        }

        // Built with the popup's context so the rows take the popup theme.
        ListView list = new ListView(popup.getContext());
        list.setAdapter(new ArrayAdapter<MenuItem>(popup.getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The simple_list_item_1 layout's root is a TextView, which makes this cast hold.
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setEnabled(item.isEnabled());
                return row;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Must be false, or ListView skips the per-row isEnabled check and disabled items
                // become clickable.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabled rows are not clickable, so onItemClick only ever sees enabled items.
                return getItem(position).isEnabled();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemSelectListener listener = itemSelectListener;
                // position indexes the filtered list, so the id comes from items, not the menu: if
                // the second of three menu items is absent, position 1 is the third menu item.
                boolean handled = listener != null && listener.onItemSelected(items.get(position).getItemId());
                if (!handled) {
                    // A handled selection leaves the popup open; the listener then has to dismiss
                    // it itself.
                    popup.dismiss();
                }
            }
        });
        popup.setContentView(list);
    }

    @Override
    public void show() {
        popup.show();
    }

    @Override
    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void setOnItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    @Override
    public void setOnTouchDismissListener(DismissTouchListener listener) {
        // The dialog gives this listener first look at every touch and calls its onDismiss when
        // the popup stops.
        popup.setDismissListener(listener);
    }

    @Override
    public View getAnchorView() {
        return popup.getAnchorView();
    }

    /**
     * Whether touches outside the popup also reach the views behind it. They dismiss the popup
     * either way, unless its DismissTouchListener consumes them.
     */
    public void setOutsideTouchable(boolean touchable) {
        // FLAG_NOT_TOUCH_MODAL lets outside touches pass to the windows behind;
        // FLAG_WATCH_OUTSIDE_TOUCH still delivers them to this window as outside events.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (touchable) {
            popup.getWindow().addFlags(flags);
        } else {
            popup.getWindow().clearFlags(flags);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        popup.setOnShowListener(listener);
    }
}
