/*
 * Reads and writes subclasses of one base type using a "$type" property, whose string value is
 * looked up in the subclass map. Writing serializes the object as its concrete class and puts that
 * class's key first. Reading uses the key to pick the subclass and hands the whole element to gson
 * for it.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PolymorphicTypeAdapter <T> extends SimpleTypeAdapter<T> {

    private static final String TYPE_PROP_NAME = "$type";
    private Gson gson;
    private HashMap<String, Class<?>> subclassesByType;

    public PolymorphicTypeAdapter(Gson gson, HashMap<String, Class<?>> subclassesByType) {
        this.gson = gson;
        this.subclassesByType = subclassesByType;
    }

    @Override
    protected JsonElement serialize(T obj) {
        // Using the runtime class asks Gson for the concrete subclass's adapter rather than the
        // one for the base type.
        JsonObject objJson = gson.toJsonTree(obj, obj.getClass()).getAsJsonObject();
        String typeKey = null;
        for(Map.Entry<String, Class<?>> entry : subclassesByType.entrySet()) {
            if(entry.getValue().equals(obj.getClass())) {
                typeKey = entry.getKey();
                break;
            }
        }

        if(typeKey != null) {
            Set<Map.Entry<String, JsonElement>> properties = objJson.entrySet();
            // A fresh object is built so "$type" comes before the copied properties; an object
            // whose exact class is not a map value throws instead.
            JsonObject json = new JsonObject();
            json.addProperty(TYPE_PROP_NAME, typeKey);
            for(Map.Entry<String, JsonElement> property : properties) {
                json.add(property.getKey(), property.getValue());
            }

           objJson = json;
        } else {
            throw new RuntimeException("unknown subclass");
        }

        return objJson;

    }

    @Override
    protected T deserialize(JsonElement jsonElement) throws JsonParseException {
        T obj = null;
        String type = null;
        if(jsonElement.getAsJsonObject().has(TYPE_PROP_NAME)) {
            type = jsonElement.getAsJsonObject().get(TYPE_PROP_NAME).getAsString();
        }

        // An object with no "$type" property yields null, and an element that is not a JSON object
        // makes getAsJsonObject throw.
        if(type != null) {
            Class<?> subclass = subclassesByType.get(type);
            if(subclass == null) {
                throw new JsonParseException("unknown type: " + type);
            }
            obj = (T) gson.fromJson(jsonElement, subclass);
        }

        return obj;
    }

}
