/*
 * Writes a Message to JSON as a LoopCard and reads any LoopMessage back into a Message. It picks
 * the card mapper for a LoopCard and the general LoopMessage mapper otherwise, including when gson
 * returns null.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;

public class MessageAdapter extends LoopMapperAdapter<Message> {

	public MessageAdapter(MappersProvider mappersProvider) {
		super(mappersProvider);
	}

	@Override
	protected JsonElement serialize(Message obj) {
		LoopCard card = mappersProvider.get(Message.class, LoopCard.class).map(obj);
		// Serialized with the declared type LoopMessage rather than LoopCard, so the adapter Gson
		// has for LoopMessage writes the card.
		return gson.toJsonTree(card, LoopMessage.class);
	}

	@Override
	protected Message deserialize(JsonElement jsonElement) throws JsonParseException {
		LoopMessage loopMessage = gson.fromJson(jsonElement, LoopMessage.class);

		if(loopMessage instanceof LoopCard) {
			return mappersProvider.get(LoopCard.class, Message.class).map((LoopCard) loopMessage);
		} else {
			return mappersProvider.get(LoopMessage.class, Message.class).map(loopMessage);
		}
	}
}
