package com.renreria.bambooloop.views.adapter;

import android.net.Uri;

/**
 * Told when a message thumbnail completes. careFor reports whether a given uri concerns this
 * listener.
 */
public interface MessageThumbUpdateCallback {
    /**
     * @param messageUri the uri of the Message thumb that was created
     */
    void onThumbComplete(Uri messageUri);


    /**
     * @param messageUri the uri of the Message thumb that was created
     * @return true if the object requires the completed thumb
     */
    boolean careFor(Uri messageUri);
}
