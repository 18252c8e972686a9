/*
 * Presents a source list as a position-indexed view in which get(i) applies the mapper to the
 * source's i-th element on every call. Only get, size and isEmpty use the source; the other
 * methods neither read nor change it. It therefore suits readers that walk by index and size, as
 * SortTable.insertSortSql does.
 */
package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

final class MappedList implements List {

    /**
     * Raw types, so the mapper must accept whatever the source holds.
     */
    private Mapper mapper;
    private List source;

    /**
     * The sort table argument is not stored.
     */
    MappedList(SortTable table, Mapper mapper, List source) {
        this.mapper = mapper;
        this.source = source;
    }


    @Override
    public final void add(int location, Object object) {

    }

    @Override
    public final boolean add(Object object) {
        return false;
    }

    @Override
    public final boolean addAll(int location, Collection collection) {
        return false;
    }

    @Override
    public final boolean addAll(Collection collection) {
        return false;
    }

    @Override
    public final void clear() {

    }

    @Override
    public final boolean contains(Object object) {
        return false;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return false;
    }

    @Override
    public final Object get(int location) {
        // With ConversationKeyMapper, get(2) returns the Contact target of the third conversation;
        // nothing is cached between calls.
        return mapper.map(source.get(location));
    }

    @Override
    public final int indexOf(Object object) {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        // isEmpty and size follow the source directly, so the view always has the source's length.
        return source.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return null;
    }

    @Override
    public final int lastIndexOf(Object object) {
        return 0;
    }

    @Override
    public final ListIterator listIterator() {
        return null;
    }

    @Override
    public final ListIterator listIterator(int location) {
        return null;
    }

    @Override
    public final Object remove(int location) {
        return null;
    }

    @Override
    public final boolean remove(Object object) {
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return false;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        return false;
    }

    @Override
    public final Object set(int location, Object object) {
        return null;
    }

    @Override
    public final int size() {
        return source.size();
    }

    @Override
    public final List subList(int start, int end) {
        return null;
    }


    @Override
    public final Object[] toArray() {
        return null;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return null;
    }
}
