/*
 * Stores a RectF as a four-number JSON array in the order left, top, right, bottom. toString
 * produces that text, and initFromString reads it back and wraps any JSONException in a
 * RuntimeException.
 */
package com.renreria.bambooloop.data;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

@Deprecated
public class SerialyzableRect extends RectF {

	public void initFromString(String json) {
		try {
			JSONArray inputJSON = new JSONArray(json);

			// Values come back as doubles and are narrowed to float.
			left =  (float)inputJSON.getDouble(0);
			top = (float)inputJSON.getDouble(1);
			right =  (float)inputJSON.getDouble(2);
			bottom =  (float)inputJSON.getDouble(3);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public String toString() {
		JSONStringer json = new JSONStringer();
		try {
			json.array();
			json.value(left);
			json.value(top);
			json.value(right);
			json.value(bottom);
			json.endArray();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return json.toString();
	}
}
