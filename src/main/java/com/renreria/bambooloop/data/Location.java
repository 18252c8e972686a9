package com.renreria.bambooloop.data;

import android.location.Address;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Simple class that holds its geographic location. It is used as stack property. */
@DatabaseTable(tableName = "locations")
public class Location {

	/**
	 * Assigned by ormlite on insert.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	/** Country of for the stack. */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	String country;

	/** Most of the time it would be city, but add variance to it. */
	@DatabaseField(canBeNull = true, uniqueCombo = true)
	String locality;
	
	/** Default constructor for Ormlite. */
	public Location() { }
	
	/** Constructor from an Address in a geolocation address result.
	 * @param address The address to initialize from.
	 */
	public Location(Address address) { this(address.getCountryName(), address.getLocality()); }
	
	/** Used to create new stack locations.
	 * @param country Country to read.
	 * @param city City to read.
	 */
	public Location(String country, String city) {
		// Country must be non-null to save. Country and locality together form a unique
		// combination, so inserting a pair that already exists fails.
		this.country = country;
		this.locality = city;
	}
	
	/** @return The country name. */
	public String getCountry() { return country; }
	
	/** @return The city name. */
	public String getLocality() { return locality; }
	
	/** @return The string representation of this location. */
	public String toString() { return locality == null ? country : locality + ", " + country; }
}
