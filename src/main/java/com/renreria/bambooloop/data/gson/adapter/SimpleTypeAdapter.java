package com.renreria.bambooloop.data.gson.adapter;

import com.b.b.b.f$a;
import com.b.b.d.a_2;
import com.b.b.d.d;
import com.b.b.j;
import com.b.b.n;
import com.b.b.t;

import java.io.IOException;

/**
 * Subclasses work only at element level. read and write are final and handle null themselves.
 */
public abstract class SimpleTypeAdapter <T> extends t<T> {

    public SimpleTypeAdapter() {
    }

    @Override
    public final T read(a_2 reader) throws IOException {
        j jsonElement = f$a.a(reader);
        // When j() holds, null is returned without calling deserialize.
        return jsonElement.j() ? null : deserialize(jsonElement);
    }

    @Override
    public final void write(d writer, T entity) throws IOException {
        // A null entity never reaches serialize.
        if(entity == null) {
            writer.f();
        } else {
            j element = serialize(entity);
            com.b.b.b.f$a.a(element, writer);
        }
    }


    protected abstract j serialize(T obj);

    protected abstract T deserialize(j jsonElement) throws n;
}
