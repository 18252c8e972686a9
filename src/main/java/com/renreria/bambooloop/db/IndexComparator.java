/*
 * Orders objects by the position of each one's mapped key in a given key list, so a sort follows
 * that list's order; dispose drops both references.
 */
package com.renreria.bambooloop.db;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

import java.util.Comparator;
import java.util.List;

final class IndexComparator<T, ID> implements Disposable, Comparator<T> {

    private List<ID> keys;
    private Mapper<T,ID> keyMapper;

    public IndexComparator(List<ID> keys, Mapper<T, ID> mapper) {
        this.keys = keys;
        this.keyMapper = mapper;
    }

    @Override
    public final int compare(T lhs, T rhs) {
        ID k1 = keyMapper.map(lhs);
        int i1 = keys.indexOf(k1);

        ID k2 = keyMapper.map(rhs);
        int i2 = keys.indexOf(k2);

        // A key missing from the list has index -1, so its object sorts ahead of every listed one.
        return i1 - i2;
    }

    @Override
    public final void dispose() {
        keys = null;
        keyMapper = null;
    }
}
