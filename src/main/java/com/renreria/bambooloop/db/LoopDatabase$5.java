package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$5
    implements Mapper
{

    LoopDatabase$5(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // obj must be a String; it is mapped to its LoopDatabase.quote form.
        return LoopDatabase.quote((String)obj);
    }
}
