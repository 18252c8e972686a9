/*
 * Turns the camera-preview styleable attributes on an inflated view into property bindings. Each
 * attribute that has a value becomes a binding from its string to the view's cameraController or
 * cameraId property. Only attribute bindings are produced; createViewBindings yields null.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.creation.CameraController;

import java.util.ArrayList;
import java.util.List;

public final class CameraPreviewBindingsProvider extends ViewAttributeBinder {
    @Override
    public final Binding[] createAttributeBindings(Bindable source, View view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CameraPreviewBindingsProvider);
        // getIndexCount counts only the attributes actually set on the element, so unset ones
        // never reach the switch.
        int count = a.getIndexCount();
        List<Binding> bindings = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case StyleableIds.CameraPreviewBindingsProvider_cameraController:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "cameraController", CameraController.class));
                        break;
                    case StyleableIds.CameraPreviewBindingsProvider_cameraId:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "cameraId", int.class));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        a.recycle();

        // Null rather than an empty array means that the view declared none of these attributes.
        return bindings.size() > 0 ? bindings.toArray(new Binding[bindings.size()]) : null;
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(View view, Object parent, Context context, AttributeSet attrs) {
        return null;
    }
}
