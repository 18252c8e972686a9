/*
 * Handles the image-view styleable attributes in two passes. parseAttributes binds strings to the
 * view's imageDrawable and imageBitmap properties, and it does so only for ImageView instances.
 * parseHandlers turns the bitmap-change attribute into an ImageBitmapBinding, whose callback comes
 * from a getOn<Name>Handler getter called on the parent by reflection. Each pass returns null when
 * it produces nothing.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.ViewBinding;

import org.springframework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ImageViewBindingsProvider implements ViewBindingProvider<View> {
    @Override
    public final Binding[] createAttributeBindings(Bindable source, View view, Context context, AttributeSet attrs) {
        return parseAttributes(source, view, context, attrs);
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(View view, Object parent, Context context, AttributeSet attrs) {
        return parseHandlers(parent, context, attrs);
    }

    private static Binding[] parseAttributes(Bindable source, View view, Context context, AttributeSet attrs) {
        // A view that is not an ImageView skips attribute parsing and gets null.
        ImageView imageView = view instanceof ImageView ? (ImageView) view : null;

        if (imageView != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ImageViewBindingsProvider, 0, 0);
            final int count = a.getIndexCount();
            List<Binding> bindings = new ArrayList<>();

            try {
                for (int i = 0; i < count; ++i) {
                    int attr = a.getIndex(i);
                    switch (attr) {
                        // The source attribute maps to the imageDrawable property, not to a
                        // property named source.
                        case StyleableIds.ImageViewBindingsProvider_source:
                            bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "imageDrawable", Drawable.class));
                            break;
                        case StyleableIds.ImageViewBindingsProvider_imageBitmap:
                            bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "imageBitmap", Bitmap.class));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recycling runs after the loop whether or not an attribute threw, since the exception
            // is caught above.
            a.recycle();

            return bindings.size() > 0 ? bindings.toArray(new Binding[bindings.size()]) : null;
        }

        return null;
    }

    /**
     * Reads the same styleable as parseAttributes but does not require an ImageView;
     * ImageBitmapBinding casts its view to ImageView only when it reads the bitmap.
     */
    private ViewBinding<View>[] parseHandlers(Object parent, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ImageViewBindingsProvider, 0, 0);
        final int count = a.getIndexCount();
        List<ViewBinding> bindings = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case StyleableIds.ImageViewBindingsProvider_imageBitmapChgange:
                        // For the value "avatarLoaded", getOnAvatarLoadedHandler is invoked on the
                        // parent; the cast checks only for Consumer, not for its Bitmap type
                        // argument.
                        bindings.add(new ImageBitmapBinding((Consumer<Bitmap>) parent.getClass().getMethod("getOn" + StringUtils.capitalize(a.getString(attr)) + "Handler").invoke(parent)));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        a.recycle();

        // The AbstractViewBinding[] is cast to ViewBinding<View>[] to match the provider
        // interface.
        return bindings.size() > 0 ? (ViewBinding<View>[]) bindings.toArray(new AbstractViewBinding[bindings.size()]) : null;
    }
}
