/*
 * Source that adds and removes property change listeners for one named property at a time.
 */
package com.renreria.bambooloop.binding;

import java.beans.PropertyChangeListener;

public interface Bindable {
    void removePropertyChangeListener(String key, PropertyChangeListener listener);

    void addPropertyChangeListener(String key, PropertyChangeListener listener);
}
