package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$1 implements Mapper
{

    @Override
    public final Object map(Object obj)
    {
        // obj must be a Conversation with a non-null target. It is mapped to that target's
        // database id.
        return ((Conversation)obj).getTarget().getDBId();
    }

}
