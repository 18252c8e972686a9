/*
 * Supplies adapters for Contact and Message, giving each the Gson that asked for it and one
 * MappersProvider shared by every adapter this factory creates. The provider is built on first use
 * with the contact mapper. The message mapper needs the host's conversation lookup, so it is added
 * on a later call once the host is present and not busy. Because adapters hold the same provider
 * object, a mapper added later is also visible to adapters created earlier.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.UserInfo;
import com.renreria.bambooloop.data.gson.mapper.LoopContactMapper;
import com.renreria.bambooloop.data.gson.mapper.LoopMessageMapper;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;

import java.lang.ref.WeakReference;

public class LoopMessagingAdapterFactory implements TypeAdapterFactory {

    private MappersProvider mappersProvider;
    private boolean messageMapperRegistered;
    /**
     * A weak reference does not keep the host reachable; get() returns null once the host has been
     * collected.
     */
    private WeakReference<LoopHost> loopContextReference;

    public LoopMessagingAdapterFactory(LoopHost loopHost) {
        loopContextReference = new WeakReference<LoopHost>(loopHost);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        LoopMapperAdapter adapter = null;
        Class<? super T> rawType = type.getRawType();
        if(rawType != null) {
            if(rawType.equals(Contact.class)) {
                adapter = new ContactAdapter(getMappersProvider());
            } else if(rawType.equals(Message.class)) {
                adapter = new MessageAdapter(getMappersProvider());
            }
            if(adapter != null) {
                adapter.setGson(gson);
            }

        }
        // Null for any other type, letting Gson try its remaining factories.
        return adapter;
    }

    /**
     * Built once and cached. If the host is gone or busy, the Message/LoopCard mapper is not
     * registered yet, and later calls retry until it is.
     */
    private MappersProvider getMappersProvider() {
        if(mappersProvider == null) {
            mappersProvider = new MappersProvider();
            mappersProvider.put(new LoopContactMapper(), UserInfo.class, Contact.class);
        }
        if(!messageMapperRegistered) {
            LoopHost loopHost = loopContextReference.get();
            if (loopHost != null && !loopHost.isBusy()) {
                mappersProvider.put(new LoopMessageMapper(loopHost.getConversationLookup()), Message.class, LoopCard.class);
                messageMapperRegistered = true;
            }

        }
        return mappersProvider;
    }
}
