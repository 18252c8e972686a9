package com.renreria.bambooloop.views.adapter;

import android.graphics.drawable.Drawable;

/**
 * One row of a choose-a-friend list: the item it stands for, the text shown and the drawables on
 * its left and right. The left drawable is replaced once a picture has loaded.
 */
public class ListItemModel<T> {
    private final T item;
    private Drawable leftDrawable;
    private final CharSequence text;
    private final Drawable rightDrawable;

    public ListItemModel(T item, Drawable leftDrawable, CharSequence text, Drawable rightDrawable) {
        this.item = item;
        this.leftDrawable = leftDrawable;
        this.text = text;
        this.rightDrawable = rightDrawable;
    }

    public T getItem() {
        return item;
    }

    public CharSequence getText() {
        return text;
    }

    public Drawable getLeftDrawable() {
        return leftDrawable;
    }

    public void setLeftDrawable(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }
}
