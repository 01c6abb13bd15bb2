/*
 * Holds one event's fields as strings. privacy holds a string code rather than a number, and dates
 * and monthYear are already formatted for display.
 */
package com.syravel.events;

/**
 * One event of the organiser's list, built by EventsResponseListener from app_events.
 */
public class EventItem {

	public String id;
	public String name;
	/* "0" open, "1" restricted to registered emails, "2" by invitation code */
	public String privacy;
	public String city;
	public String country;
	public String editionId;
	public String logo;
	/* the days, e.g. "10-12", and their month (with the years when they differ) */
	public String dates;
	public String monthYear;

	public EventItem() {
	}
}
