package com.renreria.bambooloop.data.gson.adapter;

import com.b.b.j;
import com.b.b.n;
import com.b.b.o;
import com.renreria.bambooloop.data.gson.DateTime;

/**
 * Writes a DateTime as its bare getTime() value, with no object wrapper.
 */
public class DateTimeAdapter extends SimpleTypeAdapter<DateTime> {


	public DateTimeAdapter() {
	}

	@Override
	protected j serialize(DateTime obj) {
		return new o(obj.getTime());
	}

	@Override
	protected DateTime deserialize(j jsonElement) throws n {
		// Must read back exactly what serialize wrote.
		return new DateTime(jsonElement.d());
	}

}
