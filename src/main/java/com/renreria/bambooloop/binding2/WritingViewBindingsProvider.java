/*
 * Maps the write-mode styleable attributes on a view onto property bindings. Each attribute that
 * is set binds its string to a like-named property on the view, typed as a tool type, a pen color,
 * one of four gesture listener kinds or a stroke observer. No view bindings are produced, and the
 * attribute pass returns null when none of the attributes is set.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.gesture.GestureListener;
import com.renreria.bambooloop.writing.core.PenColor;
import com.renreria.bambooloop.writing.core.ToolType;

import java.util.ArrayList;
import java.util.List;

public final class WritingViewBindingsProvider extends ViewAttributeBinder {
    @Override
    public final Binding[] createAttributeBindings(Bindable source, View view, Context context, AttributeSet attrs) {
        // Any view is accepted; the attributes alone decide which property names are bound.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.WriteModeProvider);
        int count = a.getIndexCount();
        List<Binding> bindings = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                // Each case passes the attribute's string value, the view property name and the
                // expected type to Binding.propertyBinding; for example, an activeColor value
                // becomes a PenColor binding on the property activeColor.
                switch (attr) {
                    case StyleableIds.WriteModeProvider_activeTool:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "activeTool", ToolType.class));
                        break;
                    case StyleableIds.WriteModeProvider_activeColor:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "activeColor", PenColor.class));
                        break;
                    // The four gesture listeners are separate properties, so a view can have any
                    // mix of basic, stylus, scale and pan listeners bound.
                    case StyleableIds.WriteModeProvider_basicGestureListener:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "basicGestureListener", GestureListener.BasicGestureListener.class));
                        break;
                    case StyleableIds.WriteModeProvider_stylusGestureListener:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "stylusGestureListener", GestureListener.StylusGestureListener.class));
                        break;
                    case StyleableIds.WriteModeProvider_scaleGestureListener:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "scaleGestureListener", GestureListener.ScaleGestureListener.class));
                        break;
                    case StyleableIds.WriteModeProvider_panGestureListener:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "panGestureListener", GestureListener.PanGestureListener.class));
                        break;
                    case StyleableIds.WriteModeProvider_strokeObserver:
                        bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "strokeObserver", LoopModelObserver.class));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recycled after the loop, so the TypedArray must not be read after this point.
        a.recycle();

        return bindings.size() > 0 ? bindings.toArray(new Binding[bindings.size()]) : null;
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(View view, Object parent, Context context, AttributeSet attrs) {
        return null;
    }
}
