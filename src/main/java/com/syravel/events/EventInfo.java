/*
 * Holds an event's place and dates as strings, latitude and longitude included, so coordinates
 * must be parsed before use. It is Serializable so it can travel in an Intent.
 */
package com.syravel.events;

import java.io.Serializable;

/**
 * The chosen event's place and dates, as the event's home hands it to its screens.
 */
public class EventInfo implements Serializable {

	public String id;
	public String name;
	public String shortName;
	public String dates;
	public String venue;
	public String address;
	public String city;
	public String country;
	public String latitude;
	public String longitude;

	public EventInfo() {
	}
}
