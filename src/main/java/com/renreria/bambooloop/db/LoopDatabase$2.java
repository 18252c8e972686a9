package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$2
    implements Mapper
{

    LoopDatabase$2(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // obj must be a String; it is mapped to the result of LoopDatabase.quote.
        return LoopDatabase.quote((String)obj);
    }
}
