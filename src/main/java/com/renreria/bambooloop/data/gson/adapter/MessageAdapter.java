package com.renreria.bambooloop.data.gson.adapter;

import com.b.b.j;
import com.b.b.n;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;

public class MessageAdapter extends LoopMapperAdapter<Message> {

	public MessageAdapter(MappersProvider mappersProvider) {
		super(mappersProvider);
	}

	@Override
	protected j serialize(Message obj) {
		LoopCard card = mappersProvider.get(Message.class, LoopCard.class).map(obj);
		return gson.a(card, LoopMessage.class);
	}

	@Override
	protected Message deserialize(j jsonElement) throws n {
		// The runtime subclass of the result decides which mapper handles it.
		LoopMessage loopMessage = gson.a(jsonElement, LoopMessage.class);

		if(loopMessage instanceof LoopCard) {
			return mappersProvider.get(LoopCard.class, Message.class).map((LoopCard) loopMessage);
		} else {
			return mappersProvider.get(LoopMessage.class, Message.class).map((LoopCard) loopMessage);
		}
	}
}
