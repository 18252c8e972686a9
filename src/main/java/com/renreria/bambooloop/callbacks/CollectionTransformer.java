package com.renreria.bambooloop.callbacks;

import java.util.Collection;

/**
 * Transform the items of a {@code Collection} and return a Collection containing the
 * transformed items.
 *
 * <p>Users of this class should be aware that implementations are allowed to return
 * a Collection containing the same object as {@code source} after transformation, or
 * they might also choose to return a new Collection.
 */
public interface CollectionTransformer<T> {
    /**
     * Because the result may be source itself, callers should not assume source is left unchanged
     * after this call.
     */
    Collection<T> transform(Collection<T> source);
}
