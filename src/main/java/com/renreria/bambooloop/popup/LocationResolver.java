/*
 * Keeps a recent device location by requesting single updates from one provider at a time and
 * keeping the newest fix received. A fix counts as fresh for 15 minutes (900000 ms). A new request
 * is made only when no fix is fresh and either no request is waiting or the waiting one is more
 * than 3 minutes old (180000 ms); in the second case another provider is tried. The preferred
 * provider is network when a network is connected, then passive, then the first enabled one.
 * geocodeLocation separately turns coordinates into an address through the platform Geocoder.
 */
package com.renreria.bambooloop.popup;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.renreria.bambooloop.data.gson.LocationCoordinates;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationResolver implements LocationListener {
		/**
		 * Time the outstanding request was made; 0 means no request is waiting, and
		 * onLocationChanged resets it to 0.
		 */
		private long lastRequestTime = 0;
		/**
		 * Provider of the outstanding request; it is excluded when a timed-out request is retried.
		 */
		private String provider;
		private Context context;
		private Location lastLocation;
		
		/**
		 * Seeds lastLocation with the last known fix of the preferred provider, then requests an
		 * update unless that fix is already fresh.
		 */
		public LocationResolver(Context ctx) {
			context = ctx;
			String initialProvider = pickProvider(null);
			if (initialProvider != null)
				lastLocation = getLocationManager(context).getLastKnownLocation(initialProvider);
			requestLocationUpdate();
		}
		
		public final void requestLocationUpdate() {
			boolean fresh = getFreshLocation() != null;
			boolean requestPending = hasPendingRequest();
			// Example: if a request was made 200000 ms ago and no fix is fresh, 200000 > 180000,
			// so the request is cancelled and another provider tried; at 100000 ms the method
			// returns.
			boolean expired = requestPending && System.currentTimeMillis() - lastRequestTime > 180000L;
			if (fresh || requestPending && ! expired)
				return;
					
			String nextProvider = null;
			if (hasPendingRequest())	{
				getLocationManager(context).removeUpdates(this);
				// Prefers a provider other than the timed-out one, and falls back to any provider
				// when that one was the only choice.
				nextProvider = pickProvider(provider);
				provider = null;
				if (nextProvider == null) {
					nextProvider = pickProvider(null);
				}
			} else {
				nextProvider = pickProvider(null);
			}
			// No provider is enabled; if a timed-out request was just cancelled, lastRequestTime
			// stays set, so the next call tries again.
			if (nextProvider == null)
				return; 
			
			provider = nextProvider;
			lastRequestTime = System.currentTimeMillis();
			// Delivers one fix to onLocationChanged on the main looper.
			getLocationManager(context).requestSingleUpdate(nextProvider, this, Looper.getMainLooper());
			
		}

		private boolean hasPendingRequest() {
			return lastRequestTime != 0;
		}
		
		/**
		 * Works on the enabled providers, leaves out the one named not, and drops network unless
		 * the active network is available and connected. Picks network, then passive, then the
		 * first remaining provider; returns null when none remain.
		 */
		private String pickProvider(String not) {
			LocationManager lm = getLocationManager(context);
			List<String> providers = lm.getProviders(true);
			if (not != null)
				providers.remove(not);
			
			ConnectivityManager mc=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo active=mc.getActiveNetworkInfo();
		    boolean canUseNetwork= ((active!=null) && 
                    (active.isAvailable()) && 
                    (active.isConnected()));

		    if (! canUseNetwork)
		    	providers.remove("network");
		    
			if (providers.contains("network"))
				return "network";
			
			if (providers.contains("passive"))
				return "passive";
			
			return providers.size() > 0 ? providers.get(0) : null; 
				
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			lastRequestTime = 0;
			// Only a newer fix replaces the stored one, but any delivered fix still ends the
			// waiting request.
			if (lastLocation == null || location.getTime() > lastLocation.getTime()) {
				lastLocation = location;
			}
			
		}

		private Location getFreshLocation() {
			// Freshness is measured against the fix's own timestamp: less than 900000 ms old
			// counts as fresh.
			boolean fresh = lastLocation != null && new Date().getTime() - lastLocation.getTime() < 900000L;
			return fresh ? lastLocation : null;
		}
		
		
		/**
		 * Returns null rather than a stale position when no fix is fresh.
		 */
		public final LocationCoordinates getCoordinates() {
			LocationCoordinates result = null;
			Location fresh = getFreshLocation();
			if (fresh != null)
				result = new LocationCoordinates(fresh.getLatitude(), fresh.getLongitude());
			
			return result;
		}
		
		private static LocationManager getLocationManager(Context ctx) {
			return (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		}
		
		@SuppressWarnings("unused")
		private static final String TAG = LocationResolver.class.getSimpleName();
		
		/**
		 * Asks for at most one address; returns null when no geocoder is present, the lookup
		 * throws IOException, or nothing matches.
		 */
		public static final com.renreria.bambooloop.data.Location geocodeLocation(LocationCoordinates coords, Context ctx) {
			android.location.Address addr = null;
			if (Geocoder.isPresent()) {
				Geocoder gc = new Geocoder(ctx, Locale.getDefault());

				
				List<android.location.Address> results = null;
				try {
					results = gc.getFromLocation(coords.getLatitude(), coords.getLongitude(), 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (results != null)
					addr = results.size() > 0 ? results.get(0) : null;
			}

			return addr != null ? new com.renreria.bambooloop.data.Location(addr) : null;
		}
	}
