package com.renreria.bambooloop.db;

import com.j256.ormlite.field.DataType;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$3
    implements Mapper
{

    LoopDatabase$3(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // Only INTEGER and UNKNOWN map to the SQL type "INTEGER"; any other DataType throws. A
        // null obj throws NullPointerException.
        switch ((DataType)obj)
        {
        case INTEGER:
        case UNKNOWN:
            return "INTEGER";
        }
        throw new RuntimeException("only integer sql type can me mapped");
    }
}
