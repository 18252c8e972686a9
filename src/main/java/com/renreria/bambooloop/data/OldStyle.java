/*
 * Holds one mutable thumbnail Bitmap, set at construction and replaceable later through
 * setThumbnail.
 */
package com.renreria.bambooloop.data;

import android.graphics.Bitmap;

public class OldStyle {
    private Bitmap thumb = null;

    public OldStyle(Bitmap thumb) {
        this.thumb = thumb;
    }

    public Bitmap getThumbnail(){
        return thumb;
    }
    
    public void setThumbnail(Bitmap image){
        thumb = image;
    }

}
