package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$6
    implements Mapper
{

    LoopDatabase$6(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // Casts obj to String, so a non-String throws. The result comes from LoopDatabase.quote.
        return LoopDatabase.quote((String)obj);
    }
}
