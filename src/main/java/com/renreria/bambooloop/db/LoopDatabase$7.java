package com.renreria.bambooloop.db;

import com.j256.ormlite.field.DataType;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$7
    implements Mapper
{

    LoopDatabase$7(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // INTEGER and UNKNOWN both give "INTEGER"; any other DataType throws, and a null obj fails
        // in the switch.
        switch ((DataType)obj)
        {
        case INTEGER:
        case UNKNOWN:
            return "INTEGER";
        }
        throw new RuntimeException("only integer sql type can me mapped");
    }
}
