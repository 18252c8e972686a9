/*
 * Keeps an in-memory registry of styles and style packs keyed by id, filled by registerStyles from
 * the R.xml.styles resource through StylePackDataParser. It answers lookup, ordering and purchase
 * questions over that registry. Pack purchase state is set later by updatePurchasedPacks and read
 * by isStyleBought. registerStyles also creates the bitmap cache that loadBitmap reads, and
 * dispose empties and drops that cache.
 */
package com.renreria.bambooloop.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.storage.cache.BitmapLruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Manages all the {@link Style} and {@link StylePack} resources
 */
public class StylePackManager implements Disposable {

    /**
     * Both maps are keyed by id and keep the first entry added for an id; later entries with the
     * same id are ignored.
     */
    private HashMap<String, Style> styles = new HashMap<>();
    private HashMap<String, StylePack> stylePacks = new HashMap<>();
    private BitmapLruCache cachedResourcesProvider;
    /**
     * Built on the first call to getPaidPacksIds and then reused, so it holds the paid packs
     * registered at that moment.
     */
    private List<String> paidPacksIds;

    public boolean hasStyle(String styleId) {
        return styles.containsKey(styleId);
    }

    public boolean hasStylePack(String id) {
        return stylePacks.containsKey(id);
    }

    public Style getStyle(String styleId) {
        if (!hasStyle(styleId)) {
            return null;
        }
        return styles.get(styleId);
    }

    /**
     * Returns the map's live values view rather than a new collection, so styles added later show
     * up in it.
     */
    public Collection<Style> getStyles() {
        return styles.values();
    }

    public Collection<String> getStyleIds() {
        return styles.keySet();
    }

    /**
     * Returns false and keeps the existing entry when the id is already present.
     */
    public boolean addStyle(Style style) {
        if (!hasStyle(style.getId())) {
            styles.put(style.getId(), style);
            return true;
        }
        return false;
    }

    /**
     * A resource id of Style.NO_RESOURCE means there is no image, and null is returned. Otherwise
     * registerStyles must have run first, because it creates the cache.
     */
    public Bitmap loadBitmap(Resources resources, int resourceId, int size) {
        if (resourceId == Style.NO_RESOURCE) {
            return null;
        }
        // resources and size are not used; the bitmap is taken from the resource cache
        return cachedResourcesProvider.get(resourceId);
    }

    /**
     * Styles are merged before the pack id is checked. A pack whose id is already registered still
     * adds its new styles, while the earlier pack object stays in the map.
     */
    public void addStylePack(StylePack stylePack) {
        for (Style style : stylePack.getStyles()) {
            if (!hasStyle(style.getId())) {
                addStyle(style);
            }
        }
        if (!hasStylePack(stylePack.getId())) {
            stylePacks.put(stylePack.getId(), stylePack);
        }
    }

    public void registerStyles(Context context) {
        // A second call creates a fresh cache but does not clear the maps, so re-parsed packs and
        // styles with known ids are skipped.
        cachedResourcesProvider = new BitmapLruCache(context, 8);
        List<StylePack> stylePacks = com.renreria.bambooloop.data.StylePackDataParser.parseData(context, R.xml.styles);
        for (StylePack stylePack : stylePacks) {
            addStylePack(stylePack);
        }
    }

    public StylePack getStylePack(String stylePackId) {
        return stylePacks.get(stylePackId);
    }

    public StylePack getStylePack(Style style) {
        if (style.getStylePackId() == null) {
            return null;
        }
        return getStylePack(style.getStylePackId());
    }

    public ArrayList<StylePack> getPaid() {
        ArrayList<StylePack> paidStylePacks = new ArrayList<>();
        for (StylePack stylePack : stylePacks.values()) {
            if (stylePack.isPaid()) {
                paidStylePacks.add(stylePack);
            }
        }
        // Sorted by StylePack's natural ordering; the result is a new list that the caller may
        // change.
        Collections.sort(paidStylePacks);
        return paidStylePacks;
    }

    public ArrayList<StylePack> getAvailableInStore() {
        ArrayList<StylePack> stylePacks = new ArrayList<>();
        for (StylePack stylePack : this.stylePacks.values()) {
            if (stylePack.isAvailableInStore()) {
                stylePacks.add(stylePack);
            }
        }
        Collections.sort(stylePacks);
        return stylePacks;
    }

    public List<String> getPaidPacksIds() {
        // The list filters on isPaid, not isPurchased, so later purchase updates do not change its
        // content.
        if (paidPacksIds == null) {
            paidPacksIds = new ArrayList<>();
            for (StylePack stylePack : stylePacks.values()) {
                if (stylePack.isPaid()) {
                    paidPacksIds.add(stylePack.getId());
                }
            }
        }
        return paidPacksIds;
    }

    public Comparator<Style> getStylesComparator() {
        return new Comparator<Style>() {
            @Override
            public int compare(Style s1, Style s2) {
                // Styles compare first by the order of their packs, then by order number. Within
                // the same pack, order numbers 3 and 5 give -2, so the first style sorts ahead.
                int comparator = getStylePack(s1.getStylePackId()).compareTo(getStylePack(s2.getStylePackId()));
                return comparator != 0 ? comparator : s1.getOrderNumber() - s2.getOrderNumber();
            }
        };
    }

    /**
     * A sample image of Style.NO_RESOURCE means the style has none, and the default photo is used
     * instead.
     */
    public int getSampleImage(Style style) {
        if (style.getSampleImage() == Style.NO_RESOURCE) {
            return getSampleImage();
        }
        return style.getSampleImage();
    }

    public int getSampleImage() {
        return R.drawable.stl_default_photo;
    }

    public boolean isStyleBought(Style style) {
        StylePack stylePack = getStylePack(style);
        // A style counts as bought when its pack is free, or when it is paid and marked purchased
        // by updatePurchasedPacks.
        return !stylePack.isPaid() || stylePack.isPurchased();
    }

    public void updatePurchasedPacks(List<StoreData> packsData) {
        // A null list changes nothing, and entries whose pack id is not registered are skipped.
        if (packsData != null) {
            for (StoreData packData : packsData) {
                StylePack pack = getStylePack(packData.getStylePackId());
                if (pack != null) {
                    pack.setPurchased(packData.isPurchased());
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (cachedResourcesProvider != null) {
            // Once the cache is null, loadBitmap needs registerStyles to run again before it can
            // return images.
            cachedResourcesProvider.evictAll();
            cachedResourcesProvider = null;
        }
    }
}
