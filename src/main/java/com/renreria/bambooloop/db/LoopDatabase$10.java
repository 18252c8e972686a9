package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$10
    implements Mapper
{

    LoopDatabase$10(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // The target is cast to Contact, so a conversation with any other kind of target throws
        // ClassCastException.
        return (Contact)((Conversation)obj).getTarget();
    }
}
