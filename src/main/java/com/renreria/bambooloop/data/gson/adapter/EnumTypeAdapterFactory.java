package com.renreria.bambooloop.data.gson.adapter;

import com.b.b.c.a_2;
import com.b.b.e;
import com.b.b.t;
import com.b.b.u;

public class EnumTypeAdapterFactory implements u {

    public EnumTypeAdapterFactory() {
    }

    /**
     * Returns null for every non-enum type, which leaves those types to other handling.
     */
    @Override
    public <T> t<T> create(e gson, a_2<T> type) {
        t<T> result = null;
        Class<? super T> rawType = type.a();
        if(rawType != null && rawType.isEnum()) {
            // Unchecked cast; rawType is a Class<? super T> narrowed to T's adapter.
            result = (t<T>) EnumTypeAdapter.forEnum(rawType);
        }
        return result;
    }

}
