package com.renreria.bambooloop.data.gson.mapper;

/**
 * This interface provides a common way to execute POJO mapping.
 * <p>Any implementer of this interface should provide a two template parameters: the source class and
 * the destination class. This interface's sole purpose is to advertise mapping operations on
 * POJOs.
 */
public interface Mapper<FROM, TO> {
    /**
     * The implementations here dereference source without a null check, so callers pass a non-null
     * value.
     */
    TO map(FROM source);
}
