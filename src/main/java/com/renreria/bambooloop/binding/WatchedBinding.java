/*
 * Property binding that remembers which Bindable it is watching, so it can be moved from one view
 * model to another. watchSource records the source before registering, and unwatchSource refuses
 * any source other than the recorded one.
 */
package com.renreria.bambooloop.binding;

public class WatchedBinding<T> extends PropertyBinding<T> implements ViewBinding<Bindable> {


    @Override
    public final void unwatch(Bindable src) {
        unwatchSource(src);
    }

    @Override
    public final void watch(Bindable src) {
        watchSource(src);
    }

    @Override
    public final void setSource(Bindable src) {
        source = src;
    }

    @Override
    public final Bindable getSource() {
        return source;
    }

    private Bindable source;

    public WatchedBinding(String propertyName, Target<T> target) {
        super(propertyName, target);
    }


    public final void rebind(Bindable newSource, Object value) {
        // Does nothing when newSource equals the current source and value equals the current
        // target object. Any other combination detaches first.
        if ((newSource == null) || !newSource.equals(source)
            || value == null || !value.equals(getValue())) {

            if (source != null) {
                unwatchSource(source);
            }

            //unbind binding from target
            super.setValue(null);
            source = null;

            // A null newSource or value leaves the binding detached, with no source and no target.
            if (newSource != null && value != null) {
                //bind binding with the new target
                super.setValue(value);
                source = newSource;

                watchSource(source);
                // Pushes at once so the new target shows the current value.
                pushValue(source);
            }
        }

    }

    @Override
    public final void watchSource(Bindable src) {
        this.source = src;
        super.watchSource(src);
    }

    @Override
    public final void unwatchSource(Bindable src) {
        if (source.equals(src)) {
            super.unwatchSource(src);
        } else {
            throw new RuntimeException("watching someone else");
        }
    }

    public final Bindable getWatched() {
        return source;
    }
}
