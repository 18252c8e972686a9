/*
 * Background task that fills in one message's location. When no coordinates are set, it asks the
 * location helper service for them. Once coordinates exist, it reverse-geocodes them into a
 * location. Incoming messages then have that location stored through the data store. It returns
 * null and has no completion step, so its results show only on the message object.
 */
package com.renreria.bambooloop.creation;

import android.os.AsyncTask;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LocationCoordinates;
import com.renreria.bambooloop.popup.LocationResolver;

final class LocationUpdateTask extends AsyncTask {
	
	private CreationModeHandler owner;

	LocationUpdateTask(CreationModeHandler handler) {
		super();
		this.owner = handler;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Message m = (Message) params[0];
		if (!m.areLocationCoordinatesSet()) {
			LocationResolver locationHelper = (LocationResolver) owner.getLoopContext().asContext()
					.getSystemService("com.renreria.bambooloop.location_helper");
			LocationCoordinates coordinates = locationHelper.getCoordinates();

			if (coordinates != null) {
				m.setLocationCoordinates(coordinates.getLatitude(), coordinates.getLongitude());
			}
		}

		if (m.areLocationCoordinatesSet()) {
			m.setLocation(LocationResolver.geocodeLocation(new LocationCoordinates(m.getLocationLatitude().doubleValue(),
							m.getLocationLongitude().doubleValue()), owner.getLoopContext().asContext()));
		}

		// Outgoing messages have their location stored later, when their state is saved or the
		// message is sent.
		if (m.isIncoming() && m.getLocation() != null) {
			m.setLocation(owner.getDataStore().saveLocation(m.getLocation()));
		}

		return null;
	}
}
