/*
 * Describes one visual style as resource ids for its images, plus blend modes and a 3x3 stroke
 * color matrix, all filled in by setters after construction. Image and title fields hold
 * NO_RESOURCE until set, and both blend modes start at WGL_BLENDMODE_NORMAL. StylePack.addStyle
 * stamps stylePackId when a style joins a pack.
 */
package com.renreria.bambooloop.data;

public class Style {
    /**
     * Value for a title or image that has no resource; the parser also passes it as the default
     * when reading attributes.
     */
    public final static int NO_RESOURCE = -1;

    /**
     * Nine values of a 3x3 matrix; every Style starts out pointing at this single shared array.
     */
    public final static float[] IDENTITY_MATRIX = {
          1.0f , 0.0f , 0.0f,
          0.0f , 1.0f , 0.0f,
          0.0f , 0.0f , 1.0f
    };

    /** Blend modes available as menu values in WGL */
    public final static int
            WGL_BLENDMODE_NONE = -1,
            WGL_BLENDMODE_NORMAL = 0,
            WGL_BLENDMODE_NORMAL_REVERSE = 1,
            WGL_BLENDMODE_ERASE = 2,
            WGL_BLENDMODE_MULTIPLY = 3;

    /**
     * Numbers naming the four kinds of image asset a style can hold: lookup, vignette, overlay and
     * background.
     */
    public final static int
            ASSET_LOOKUP_IMAGE = 0,
            ASSET_VIGNETTE_IMAGE = 1,
            ASSET_OVERLAY_IMAGE = 2,
            ASSET_BACKGROUND_IMAGE = 3;

    private String id = null;
    /**
     * The title and image fields hold Android resource ids, not strings or bitmaps.
     */
    private int title = NO_RESOURCE;
    private String stylePackId;

    private int orderNumber = 0;
    private int sampleImage = NO_RESOURCE;
    private int sampleStoreImage = NO_RESOURCE;

    private int lookupImage = NO_RESOURCE;
    private int backgroundImage = NO_RESOURCE;
    private int overlayImage = NO_RESOURCE;
    private int overlayBlendmode = WGL_BLENDMODE_NORMAL;
    private int vignetteImage = NO_RESOURCE;
    private int vignetteBlendmode = WGL_BLENDMODE_NORMAL;

    /**
     * Refers to IDENTITY_MATRIX by default, and the setter stores the given array without copying,
     * so changing a returned array in place changes every style that shares it.
     */
    private float[] strokeColorTranformMatrix = IDENTITY_MATRIX;

    public Style() { }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getSampleImage() {
        return sampleImage;
    }

    public void setSampleImage(int resId) {
        this.sampleImage = resId;
    }

    public int getSampleStoreImage() {
        return sampleStoreImage;
    }

    public void setSampleStoreImage(int resId) {
        this.sampleStoreImage = resId;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int resId) {
        title = resId;
    }

    public float[] getStrokeColorTranformMatrix() {
        return strokeColorTranformMatrix;
    }

    public void setStrokeColorTranformMatrix(float[] strokeColorTranformMatrix) {
        this.strokeColorTranformMatrix = strokeColorTranformMatrix;
    }

    public int getLookupImage() {
        return lookupImage;
    }

    public void setLookupImage(int lookupImage) {
        this.lookupImage = lookupImage;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(int backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getOverlayImage() {
        return overlayImage;
    }

    public void setOverlayImage(int overlayImage) {
        this.overlayImage = overlayImage;
    }

    public int getOverlayBlendmode() {
        return overlayBlendmode;
    }

    public void setOverlayBlendmode(int overlayBlendmode) {
        this.overlayBlendmode = overlayBlendmode;
    }

    public int getVignetteImage() {
        return vignetteImage;
    }

    public void setVignetteImage(int vignetteImage) {
        this.vignetteImage = vignetteImage;
    }

    public int getVignetteBlendmode() {
        return vignetteBlendmode;
    }

    public void setVignetteBlendmode(int vignetteBlendmode) {
        this.vignetteBlendmode = vignetteBlendmode;
    }


    public void setStylePackId(String stylePackId) {
        this.stylePackId = stylePackId;
    }

    public String getStylePackId() {
        return stylePackId;
    }

    @Override
    public String toString() {
        // Returns null until setId is called.
        return id;
    }
}
