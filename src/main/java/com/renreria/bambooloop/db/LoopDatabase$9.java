package com.renreria.bambooloop.db;

import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

final class LoopDatabase$9
    implements Mapper
{

    LoopDatabase$9(LoopDatabase loopdatabase)
    {
    }

    @Override
    public final Object map(Object obj)
    {
        // obj must be a ContactConversation; any other Conversation subtype fails the cast with
        // ClassCastException.
        return ((ContactConversation)(Conversation)obj).getContact();
    }
}
