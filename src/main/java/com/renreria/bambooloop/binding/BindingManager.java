/*
 * Wires views to view models as they are inflated. bindViews resolves which view model a view
 * uses, asks each registered provider whose view class matches the view to create bindings, and
 * files them in a BindingGroup for that view model. View-model names pass from parent to child
 * through a view tag, so a parent must be bound before its children, and providers must be
 * registered before bindViews runs. rebindViewModel moves a group onto a recreated view, and
 * detachAll stops and discards every group.
 */
package com.renreria.bambooloop.binding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding2.ViewBindingProvider;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class BindingManager {
    /**
     * Keyed by view-model name. One group collects bindings from every view using that name.
     */
    private HashMap<String, BindingGroup> groupsByViewModel = new HashMap<String, BindingGroup>();
    /**
     * Keyed by view class. A view matches every key it is an instance of, so a registration for a
     * superclass also covers its subclasses.
     */
    private HashMap<Class<? extends View>, ViewBindingProvider<View>> bindingsByType = new HashMap<Class<? extends View>, ViewBindingProvider<View>>();


    public final void bindViews(View src, View parent, Context context, AttributeSet attributes) {
        // Starts with the parent's view-model name, so a view with no viewModel attribute inherits
        // it.
        String viewModelName = parent != null ? (String) parent.getTag(R.id.tag_key_viewModel) : null;
        TypedArray typedAttrs = context.obtainStyledAttributes(attributes, StyleableIds.BindingManager, 0, 0);
        int indexCount = typedAttrs.getIndexCount();

        ViewModelsFactory vmFactory = (ViewModelsFactory) context.getSystemService("loop_vmdls_factory");

        for (int i = 0; i < indexCount; i++) {
            int attr = typedAttrs.getIndex(i);
            switch (attr) {
                case StyleableIds.BindingManager_viewModel:
                    // either a view model name or a property of the parent's view model holding that name
                    String viewModelParam = typedAttrs.getString(attr);

                    // Example: the parent uses "main" and the attribute is "child". If the factory
                    // has no view model named "child", main's getChild() is called and its result
                    // becomes the name.
                    if(viewModelName != null && vmFactory.getViewModel(viewModelParam) == null) {
                        Bindable parentViewModel = vmFactory.getViewModel(viewModelName);
                        try {
                            Callable<String> name = ReflectionUtils.propertyGetter(parentViewModel, viewModelParam);
                            viewModelParam = name.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Recycled here because the throw skips the recycle after the loop.
                            typedAttrs.recycle();
                            throw new RuntimeException("Could not bind viewmodel from string param!!!!");
                        }
                    }

                    src.setTag(R.id.tag_key_viewModel, viewModelParam);
                    viewModelName = viewModelParam;

                    break;
            }
        }

        typedAttrs.recycle();

        // Neither the view nor its parent names a view model, so there is nothing to bind.
        if (viewModelName == null) {
            return;
        }

        boolean isViewGroup = src instanceof ViewGroup;
        if (isViewGroup) {
            // Tags the group so its children read this name from their parent.
            src.setTag(R.id.tag_key_viewModel, viewModelName);
        }

        LoopViewModel viewModel = vmFactory.getViewModel(viewModelName);
        Set<Map.Entry<Class<? extends View>, ViewBindingProvider<View>>> entries = bindingsByType.entrySet();
        BindingGroup bindingGroup;
        // Groups are created lazily and reused by all views bound to the same name.
        if (groupsByViewModel.containsKey(viewModelName)) {
            bindingGroup = groupsByViewModel.get(viewModelName);
        } else {
            bindingGroup = new BindingGroup();
            groupsByViewModel.put(viewModelName, bindingGroup);
        }

        for (Map.Entry<Class<? extends View>, ViewBindingProvider<View>> entry : entries) {
            // More than one provider can match, and each one contributes its own bindings.
            if (entry.getKey().isInstance(src)) {
                ViewBindingProvider<View> provider = entry.getValue();

                Binding[] bindings = provider.createAttributeBindings(viewModel, src, context, attributes);
                ViewBinding[] viewBindings = provider.createViewBindings(src, viewModel, context, attributes);

                if (bindings != null) {
                    for (Binding binding : bindings) {
                        // The view gets the current value first and then starts listening;
                        // watch registers the listener.
                        binding.pushValue(viewModel);
                        binding.watch(viewModel);
                    }

                    bindingGroup.addBindings(bindings);
                }

                if (viewBindings != null) {
                    for (ViewBinding binding : viewBindings) {
                        // Starts watching the view and stores it as the source, which BindingGroup
                        // later reads to unwatch or move it.
                        binding.watch(src);
                        binding.setSource(src);
                    }

                    bindingGroup.addViewBindings(viewBindings);
                }

            }
        }
    }

    public final <T extends View> void registerBinding(Class<T> viewClazz, ViewBindingProvider<View> binding) {
        bindingsByType.put(viewClazz, binding);
    }

    public final void rebindViewModel(String viewModelName, View view, Context context) {
        // The name must already have a group created by bindViews.
        BindingGroup bindingGroup = groupsByViewModel.get(viewModelName);

        ViewModelsFactory vmFactory = (ViewModelsFactory) context.getSystemService("loop_vmdls_factory");
        LoopViewModel viewModel = vmFactory.getViewModel(viewModelName);

        bindingGroup.rebind(view, viewModel);
    }

    public final void detachAll(Context context) {
        Set<Map.Entry<String, BindingGroup>> entries = groupsByViewModel.entrySet();

        ViewModelsFactory vmFactory = (ViewModelsFactory) context.getSystemService("loop_vmdls_factory");
        for (Map.Entry<String, BindingGroup> entry : entries) {
            // Detach failures are ignored so every group is still disposed.
            try {
                Bindable vm = vmFactory.getViewModel(entry.getKey());
                // detach calls unwatch on each binding, and for PropertyBinding that removes the
                // listener added in bindViews.
                entry.getValue().detach(vm);
            } catch (Exception e) {
            }

            entry.getValue().dispose();
        }

        // Clearing the entry set empties the map itself, while registered providers stay.
        entries.clear();
    }
}
