/*
 * Base for adapters that convert through a MappersProvider and a Gson instance; setGson must be
 * called before serialize or deserialize uses gson.
 */
package com.renreria.bambooloop.data.gson.adapter;

import com.google.gson.Gson;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;

public abstract class LoopMapperAdapter <T> extends SimpleTypeAdapter<T> {

	MappersProvider mappersProvider;
	Gson gson;

	public LoopMapperAdapter(MappersProvider mappersProvider) {
		this.mappersProvider = mappersProvider;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}
}
