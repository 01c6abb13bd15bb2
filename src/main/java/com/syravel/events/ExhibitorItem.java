/*
 * All fields are strings and null until set, booth and phone included. Unlike AgendaDelegate it is
 * not Serializable, so it cannot be put in an Intent as it stands.
 */
package com.syravel.events;

/**
 * An exhibitor as the exhibitor lists show it, with its contact request state.
 */
public class ExhibitorItem {

	public String id;
	public String name;
	public String description;
	public String company;
	public String email;
	public String phone;
	public String logo;
	public String booth;
	public String website;
	public String city;
	public String country;
	public String notes;
	/* "1" once the contact request (bookmark) is sent */
	public String connectStatus;

	public ExhibitorItem() {
	}
}
