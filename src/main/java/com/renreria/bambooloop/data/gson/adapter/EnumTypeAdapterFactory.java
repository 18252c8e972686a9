/*
 * Hands Gson an ordinal-based EnumTypeAdapter for every enum type it is asked about, and returns
 * null for all other types so Gson goes on to its next factory.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class EnumTypeAdapterFactory implements TypeAdapterFactory {

    public EnumTypeAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<T> result = null;
        Class<? super T> rawType = type.getRawType();
        if(rawType != null && rawType.isEnum()) {
            result = (TypeAdapter<T>) EnumTypeAdapter.forEnum(rawType);
        }
        return result;
    }

}
