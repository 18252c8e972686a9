/*
 * Writes a DateTime as the single JSON number returned by getTime, and reads it back by passing
 * that number as a long to the DateTime constructor.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.renreria.bambooloop.data.gson.DateTime;

public class DateTimeAdapter extends SimpleTypeAdapter<DateTime> {


	public DateTimeAdapter() {
	}

	@Override
	protected JsonElement serialize(DateTime obj) {
		return new JsonPrimitive(obj.getTime());
	}

	@Override
	protected DateTime deserialize(JsonElement jsonElement) throws JsonParseException {
		return new DateTime(jsonElement.getAsLong());
	}

}
