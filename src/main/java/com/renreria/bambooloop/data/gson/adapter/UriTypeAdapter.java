package com.renreria.bambooloop.data.gson.adapter;

import android.net.Uri;

import com.b.b.j;
import com.b.b.n;
import com.b.b.o;

/**
 * Stored as the Uri's string form and rebuilt with Uri.parse.
 */
public class UriTypeAdapter extends SimpleTypeAdapter<Uri> {

    public UriTypeAdapter() {
    }

    @Override
    protected j serialize(Uri obj) {
        return new o(obj.toString());
    }

    @Override
    protected Uri deserialize(j jsonElement) throws n {
        return Uri.parse(jsonElement.b());
    }
}
