/*
 * Layout-inflater hook that creates each view itself and then hands it to the BindingManager,
 * found through the context's system services. Bare tag names are resolved against a fixed list of
 * packages, and qualified names are loaded as given. A null return lets the LayoutInflater fall
 * back to its own creation.
 */
package com.renreria.bambooloop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.renreria.bambooloop.binding.BindingManager;

public class InflaterFactory implements LayoutInflater.Factory2 {
    private static final String TAG = InflaterFactory.class.getSimpleName();
    /**
     * Packages are searched in this order and the first one that loads the class wins. A bare name
     * in com.renreria.bambooloop.views is only reached when none of the platform packages has a
     * class by that name.
     */
    private static final String[] viewPackages = new String[] { "android.widget.", "android.webkit.", "android.view.", "com.renreria.bambooloop.views." };

    private LayoutInflater inflater;
    public InflaterFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View onCreateView(String name, android.content.Context context, AttributeSet attributeSet) {
        return onCreateView(null, name, context, attributeSet);
    }

    @Override
    public View onCreateView(View rootView, String name, Context context, AttributeSet attributeSet) {
        View view = null;
        try {
            // Views are created through an inflater bound to the context they are inflated for. A
            // different context therefore gets its own LAYOUT_INFLATER_SERVICE inflater instead of
            // the one passed to the constructor.
            LayoutInflater inflater = this.inflater.getContext() != context ? ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) : this.inflater;
            if (name.indexOf(".") == -1) {
                for (String viewPackage : viewPackages) {
                    try {
                        view = inflater.createView(name, viewPackage, attributeSet);
                    } catch (ClassNotFoundException cnfe) {
                        continue;
                    }
                    if (view != null)
                        break;
                }
            } else {
                try {
                    view = inflater.createView(name, null, attributeSet);
                } catch (ClassNotFoundException cnfe) {
                    // do nothing
                }
            }

            // Popup menu rows are given a minimum width from R.dimen.popup_menu_min_width.
            if(name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
                view.setMinimumWidth((int)context.getResources().getDimension(R.dimen.popup_menu_min_width));
            }

            BindingManager bindingManager = (BindingManager) context.getSystemService("loop_app_binding_man");
            bindingManager.bindViews(view, rootView, context, attributeSet);
        } catch (InflateException e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }
}
