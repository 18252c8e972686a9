/*
 * Reads the ConversationStack styleable attributes of a layout element in two passes. The
 * attribute pass binds a string to the stack's overlayAnimationsEnabled property, and it yields
 * nothing for views that are not a ConversationStack. The view pass resolves each event
 * attribute's string to a handler by calling a getOn<Name>Handler getter on the parent through
 * reflection. It wraps that handler in a card-flip, stack-change or animation listener binding.
 * Both passes return null when they collect nothing.
 */
package com.renreria.bambooloop.binding2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.ViewBinding;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.views.ConversationStack;

import org.springframework.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationStackBindingsProvider extends ViewAttributeBinder {
    @Override
    public final Binding[] createAttributeBindings(Bindable source, View view, Context context, AttributeSet attrs) {
        // The instanceof check makes any other view type fall through to the null return without
        // reading any attributes.
        ConversationStack stack = view instanceof ConversationStack ? (ConversationStack) view : null;

        if (stack != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ConversationStackBindingsProvider, 0, 0);
            final int count = a.getIndexCount();
            List<Binding> bindings = new ArrayList<>();

            try {
                for (int i = 0; i < count; ++i) {
                    int attr = a.getIndex(i);
                    switch (attr) {
                        case StyleableIds.ConversationStackBindingsProvider_overlayAnimationsEnabled:
                            bindings.add(Binding.propertyBinding(source, a.getString(attr), view, "overlayAnimationsEnabled", Boolean.class));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            a.recycle();

            return bindings.size() > 0 ? bindings.toArray(new Binding[bindings.size()]) : null;
        }

        return null;
    }

    // Looks up the handler through the parent's getOn<Name>Handler() getter
    private static BiConsumer<View, Integer> getHandler(Object parent, String name) throws Exception {
        // For the value "flip", the getter looked up is getOnFlipHandler, a public no-argument
        // method; getMethod throws if the parent has none.
        Method m = parent.getClass().getMethod("getOn" + StringUtils.capitalize(name) + "Handler");

        // The cast checks only that the result is a BiConsumer; its type arguments are not
        // verified.
        return (BiConsumer<View, Integer>) m.invoke(parent);
    }

    @Override
    public final ViewBinding<View>[] createViewBindings(View view, Object parent, Context context, AttributeSet attrs) {
        // Unlike the attribute pass, this pass does not check that the view is a
        // ConversationStack; the created bindings cast their source to one when they are bound.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ConversationStackBindingsProvider, 0, 0);
        final int count = a.getIndexCount();
        List<ViewBinding> bindings = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case StyleableIds.ConversationStackBindingsProvider_cardFlip:
                        // Performs the same getter lookup as getHandler, written inline with a
                        // cast to Callable instead.
                        bindings.add(new CardFlipBinding((Callable<Void>) parent.getClass().getMethod("getOn" + StringUtils.capitalize(a.getString(attr)) + "Handler").invoke(parent)));
                        break;
                    case StyleableIds.ConversationStackBindingsProvider_stackChange:
                        bindings.add(new StackChangeBinding((Consumer<Cursor<Message>>) parent.getClass().getMethod("getOn" + StringUtils.capitalize(a.getString(attr)) + "Handler").invoke(parent)));
                        break;
                    case StyleableIds.ConversationStackBindingsProvider_animationStart:
                        // Start and end share the handler type and differ only in the flag passed
                        // to AnimationListenerBinding.
                        bindings.add(new AnimationListenerBinding(getHandler(parent, a.getString(attr)), true));
                        break;
                    case StyleableIds.ConversationStackBindingsProvider_animationEnd:
                        bindings.add(new AnimationListenerBinding(getHandler(parent, a.getString(attr)), false));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        a.recycle();

        // The list holds only AbstractViewBinding instances, so the typed array can be cast to
        // ViewBinding<View>[] for the caller.
        return bindings.size() > 0 ? (ViewBinding<View>[]) bindings.toArray(new AbstractViewBinding[bindings.size()]) : null;
    }
}
