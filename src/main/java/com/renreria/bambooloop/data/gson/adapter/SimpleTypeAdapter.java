/*
 * Lets adapters work on JSON trees instead of streams. read parses the next value into a
 * JsonElement and hands it to deserialize, and write streams out the element from serialize. Both
 * stream methods are final, so subclasses only supply the two tree conversions.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class SimpleTypeAdapter <T> extends TypeAdapter<T> {

    public SimpleTypeAdapter() {
    }

    @Override
    public final T read(JsonReader reader) throws IOException {
        JsonElement jsonElement = Streams.parse(reader);
        // When isJsonNull() holds, null is returned without calling deserialize.
        return jsonElement.isJsonNull() ? null : deserialize(jsonElement);
    }

    @Override
    public final void write(JsonWriter writer, T entity) throws IOException {
        // A null entity is written as JSON null, so serialize never receives null.
        if(entity == null) {
            writer.nullValue();
        } else {
            JsonElement element = serialize(entity);
            Streams.write(element, writer);
        }
    }


    protected abstract JsonElement serialize(T obj);

    protected abstract T deserialize(JsonElement jsonElement) throws JsonParseException;
}
