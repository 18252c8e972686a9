package com.renreria.bambooloop.data.gson.adapter;

import com.b.b.e;
import com.b.b.j;
import com.b.b.m;
import com.b.b.n;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Writes and reads abstract types with a "$type" property naming the concrete subclass.
 */
public class PolymorphicTypeAdapter <T> extends SimpleTypeAdapter<T> {

    private static final String TYPE_PROP_NAME = "$type";
    private e gson;
    private HashMap<String, Class<?>> subclassesByType;

    public PolymorphicTypeAdapter(e gson, HashMap<String, Class<?>> subclassesByType) {
        this.gson = gson;
        this.subclassesByType = subclassesByType;
    }

    @Override
    protected j serialize(T obj) {
        // Matching is on the exact runtime class. A subclass of a registered class that is not
        // itself listed throws "unknown subclass".
        m objJson = gson.a(obj, obj.getClass()).k();
        String typeKey = null;
        for(Map.Entry<String, Class<?>> entry : subclassesByType.entrySet()) {
            if(entry.getValue().equals(obj.getClass())) {
                typeKey = entry.getKey();
                break;
            }
        }

        if(typeKey != null) {
            Set<Map.Entry<String, j>> properties = objJson.n();
            // "$type" is added before copying the other properties. For a LoopCard the output is
            // {"$type": <Card key>, ...card fields}.
            m json = new m();
            json.a(TYPE_PROP_NAME, typeKey);
            for(Map.Entry<String, j> property : properties) {
                json.a(property.getKey(), property.getValue());
            }

           objJson = json;
        } else {
            throw new RuntimeException("unknown subclass");
        }

        return objJson;

    }

    @Override
    protected T deserialize(j jsonElement) throws n {
        T obj = null;
        String type = null;
        if(jsonElement.k().a(TYPE_PROP_NAME)) {
            type = jsonElement.k().b(TYPE_PROP_NAME).b();
        }

        if(type != null) {
            Class<?> subclass = subclassesByType.get(type);
            obj = (T) gson.a(jsonElement, subclass);
        }

        return obj;
    }

}
