/*
 * Chooses adapters by the requested raw type. DateTime and Uri get their own adapters, and an
 * abstract class or interface gets a PolymorphicTypeAdapter when it matches an entry in a lazily
 * built table of base types. Each table entry maps type-name strings to concrete subclasses. Every
 * other type yields null, so Gson falls through to its other factories.
 */
package com.renreria.bambooloop.data.gson.adapter;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.data.gson.Credentials;
import com.renreria.bambooloop.data.gson.DateTime;
import com.renreria.bambooloop.data.gson.EmailCredentials;
import com.renreria.bambooloop.data.gson.FacebookCredentials;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoopTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Keyed by base type; each value maps the string expected in a JSON "$type" property to the
     * subclass to build. Filled once by getPolymorphicTypes.
     */
    private HashMap<Class<?>, HashMap<String, Class<?>>> polymorphicTypes;

    public LoopTypeAdapterFactory() {

    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter adapter = null;
        Class<? super T> rawType = type.getRawType();
        if(rawType != null) {
            if(rawType.equals(DateTime.class)) {
                adapter = new DateTimeAdapter();
            } else if(rawType.equals(Uri.class)) {
                adapter = new UriTypeAdapter();
            } else if(Modifier.isAbstract(rawType.getModifiers())) {
                adapter = getPolymorphicAdapter(rawType, gson);
            }
        }
        return adapter;
    }

    /**
     * Returns an adapter for the first table key that is rawType itself or one of its subtypes.
     * For LoopMessage, Credentials.asSubclass(LoopMessage) throws and is skipped, while
     * LoopMessage matches and the feedback/card map is used. HashMap iteration order is
     * unspecified, so if rawType is a supertype of both keys, which map it gets depends on that
     * order.
     */
    private <T> TypeAdapter<T> getPolymorphicAdapter(Class<T> rawType, Gson gson) {
        TypeAdapter<T> block = null;

        Set<Map.Entry<Class<?>, HashMap<String, Class<?>>>> entries = getPolymorphicTypes().entrySet();
        for(Map.Entry<Class<?>, HashMap<String, Class<?>>> entry : entries) {
            try {
                // asSubclass throws ClassCastException when the key is neither rawType nor a
                // subtype of it.
                Class<? extends T> subClass = entry.getKey().asSubclass(rawType);
                if(subClass != null) {
                    block = new PolymorphicTypeAdapter<T>(gson, entry.getValue());
                    break;
                }
            } catch(ClassCastException e) {
                // not a subtype of the requested type, try the next one
            }
        }

        return block;
    }

    private HashMap<Class<?>, HashMap<String, Class<?>>> getPolymorphicTypes() {
        if(polymorphicTypes == null) {
            polymorphicTypes = new HashMap<Class<?>, HashMap<String, Class<?>>>();
            {
                HashMap<String, Class<?>> subclassesMap = new HashMap<String, Class<?>>();
                subclassesMap.put("Renreria.BambooLoopServices.AccountsWebRole.Models.EmailCredentials, Renreria.BambooLoopServices.AccountsWebRole", EmailCredentials.class);
                subclassesMap.put("Renreria.BambooLoopServices.AccountsWebRole.Models.FacebookCredentials, Renreria.BambooLoopServices.AccountsWebRole", FacebookCredentials.class);
                polymorphicTypes.put(Credentials.class, subclassesMap);
            }
            {
                HashMap<String, Class<?>> subclassesMap = new HashMap<String, Class<?>>();
                subclassesMap.put("Renreria.BambooLoopServices.MessagingWebRole.Models.Feedback, Renreria.BambooLoopServices.MessagingWebRole", LoopFeedback.class);
                subclassesMap.put("Renreria.BambooLoopServices.MessagingWebRole.Models.Card, Renreria.BambooLoopServices.MessagingWebRole", LoopCard.class);
                polymorphicTypes.put(LoopMessage.class, subclassesMap);
            }
        }
        return polymorphicTypes;
    }
}
