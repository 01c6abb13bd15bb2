/*
 * Holds a tab's strings, none of which is set by a constructor here; Serializable so it can be
 * passed in an Intent or Bundle. Because toString shows no field, an ArrayAdapter of EventTab
 * displays the class-and-hash string rather than a label.
 */
package com.syravel.events;

import java.io.Serializable;

public final class EventTab implements Serializable {

	public String tag;
	public String label;
	public String value;
	public String detail;
	public String extra;
	public String note;
	/* a tab of the event's home: [title, value, initial, {detail: {type, value, published}}] */
	public String title;
	public String initial;
	public String type;
	public String detailValue;
	public String published;

	@Override
	public final String toString() {
		// Returns Object's default class-and-hash string, not the field values.
		return super.toString();
	}
}
