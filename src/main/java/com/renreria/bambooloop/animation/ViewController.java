package com.renreria.bambooloop.animation;

import android.view.View;

/**
 * <p>This interface represents a contract for application-defined controllers,
 * to manage animation and other features of visual representation
 * of application's view.</p>
 *
 */
public interface ViewController {

    /**
     * Detaches given anchor from the controller.
     *
     * @param anchor such a view that triggers view changes on the attached targets
     */
    void detach(View anchor);

    /**
     * Sets the anchor attached or detached.
     *
     * @param anchor   to be changed its' attachment state
     * @param attached will be set for given anchor
     */
    void setAttached(View anchor, boolean attached);

    /**
     * Start the controller.
     */
    void start();

    /**
     * Stop the controller.
     */
    void stop();

    /**
     * Reset controller if it is necessary.
     */
    void reset();

}
