/*
 * Converts a Contact to and from JSON by way of UserInfo. On write, the provider's
 * Contact-to-UserInfo mapper builds a UserInfo, which gson then serializes. On read, gson parses a
 * UserInfo and the UserInfo-to-Contact mapper turns it into a Contact.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.UserInfo;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;

public class ContactAdapter extends LoopMapperAdapter<Contact> {

	public ContactAdapter(MappersProvider mappersProvider) {
		super(mappersProvider);
	}

	@Override
	protected JsonElement serialize(Contact obj) {
		// The UserInfo built from the Contact is passed on with UserInfo.class as its declared type.
		UserInfo userInfo = mappersProvider.get(Contact.class, UserInfo.class).map(obj);
		return gson.toJsonTree(userInfo, UserInfo.class);
	}

	@Override
	protected Contact deserialize(JsonElement jsonElement) throws JsonParseException {
		// gson must have been set through setGson before this runs, or this line has nothing to
		// parse with.
		UserInfo contactInfo = gson.fromJson(jsonElement, UserInfo.class);
		return mappersProvider.get(UserInfo.class, Contact.class).map(contactInfo);
	}


}
