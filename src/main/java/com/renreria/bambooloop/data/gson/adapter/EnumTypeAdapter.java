/*
 * Stores any enum constant as its ordinal number. On read, it finds the constant of the given enum
 * class with that ordinal, so stored JSON depends on the declaration order of the constants.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

/**
 * Enum type adapter
 *
 */
public class EnumTypeAdapter<T> extends SimpleTypeAdapter<T>{

	public static <ET> EnumTypeAdapter <ET> forEnum(Class<ET> enumType) {
		return new EnumTypeAdapter<ET>(enumType);
	}

	private final Class<T> enumType;

	public EnumTypeAdapter(Class<T> enumType) {
		this.enumType = enumType;
	}

	@Override
	protected JsonElement serialize(T obj) {
		return new JsonPrimitive(((Enum<?>) obj).ordinal());
	}

	@Override
	protected T deserialize(JsonElement jsonElement) throws JsonParseException {
		T result = null;
		Object[] values = enumType.getEnumConstants();

		// If no constant has this ordinal, result stays null: for an enum {A, B, C}, 1 reads back
		// as B and 5 as null.
		int jsonOrdinal = jsonElement.getAsInt();
		for (int i = 0; i < values.length; i++) {
			if(((Enum<?>)values[i]).ordinal() == jsonOrdinal) {
				result = enumType.getEnumConstants()[i];
				break;
			}
		}
		return result;
	}

}
