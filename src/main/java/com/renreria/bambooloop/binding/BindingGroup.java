/*
 * Collects the bindings made for one view model so they can be detached together or moved onto a
 * recreated view. Binding objects listen to the view model, and ViewBinding objects listen to the
 * view stored as their source. The attached flag tells rebind whether old listeners are still
 * registered.
 */
package com.renreria.bambooloop.binding;

import android.view.View;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.ArrayList;

final class BindingGroup implements Disposable {
    /**
     * Starts true while bindings listen. detach() stops them and sets it false, and rebind() sets
     * it true again.
     */
    private boolean attached = true;
    private ArrayList<Binding> bindings = new ArrayList<Binding>();
    private ArrayList<ViewBinding<View>> viewBindings = new ArrayList<ViewBinding<View>>();

    public final void addBindings(Binding[] bindings) {
        for(Binding binding : bindings) {
            this.bindings.add(binding);
        }
    }

    public final void addViewBindings(ViewBinding<View>[] bindings) {
        for(ViewBinding<View> binding : bindings) {
            this.viewBindings.add(binding);
        }
    }

    public final void detach(Bindable viewModel) {
        for(ViewBinding<View> binding : viewBindings) {
            View watched = binding.getSource();
            binding.unwatch(watched);
        }

        for(Binding binding : bindings) {
            binding.unwatch(viewModel);
        }

        attached = false;
    }

    /**
     * Matches by view id. A view binding whose source has the same id as newSource, or a model
     * binding whose value is a View with that id, is moved to newSource. Every model binding's
     * value must be a View, because each one is cast.
     */
    public final void rebind(View newSource, Bindable model) {
        if(newSource == null) {
            throw new RuntimeException("No view to rebind");
        }

        int id = newSource.getId();
        if(id == View.NO_ID) {
            throw new RuntimeException("A view needs id in order to rebind");
        }

        for(ViewBinding<View> binding : viewBindings) {
            View watched = binding.getSource();
            if(watched.getId() == id){
                // When detached, detach() has already removed this listener.
                if(attached) {
                    binding.unwatch(watched);
                }

                if(watched.getId() == View.NO_ID) {
                    throw new RuntimeException("A view needs id in order to rebind");
                }

                binding.setSource(newSource);

                binding.watch(newSource);
            }
        }

        for(Binding binding : bindings) {
            View view = (View) binding.getValue();
            if(view.getId() == id) {
                binding.setValue(newSource);
                // Pushes the current model value so the new view starts in sync.
                binding.pushValue(model);

                // Re-registers only when detach() removed the listener, so the same listener is
                // not added twice.
                if(!attached) {
                    binding.watch(model);
                }
            }
        }

        attached = true;
    }

    @Override
    public final void dispose() {
        // After dispose the lists are null, so no other method may be called.
        bindings.clear();
        bindings = null;

        viewBindings.clear();
        viewBindings = null;
    }
}
