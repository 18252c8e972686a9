/*
 * Writes a Uri as its string form from toString and reads it back with Uri.parse, so each Uri is
 * stored as one JSON string.
 */
package com.renreria.bambooloop.data.gson.adapter;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;


public class UriTypeAdapter extends SimpleTypeAdapter<Uri> {

    public UriTypeAdapter() {
    }

    @Override
    protected JsonElement serialize(Uri obj) {
        return new JsonPrimitive(obj.toString());
    }

    @Override
    protected Uri deserialize(JsonElement jsonElement) throws JsonParseException {
        return Uri.parse(jsonElement.getAsString());
    }
}
