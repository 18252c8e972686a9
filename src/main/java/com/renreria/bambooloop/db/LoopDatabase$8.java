package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$8
    implements Mapper
{

    LoopDatabase$8(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // obj must be a String, quoted by LoopDatabase.quote.
        return LoopDatabase.quote((String)obj);
    }
}
