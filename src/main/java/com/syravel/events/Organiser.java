/*
 * Holds an organiser's name, logo, address and location as six public strings.
 */
package com.syravel.events;

import java.io.Serializable;

/**
 * Serializable, so any field added must also be serializable.
 */
public final class Organiser implements Serializable {

	public String name;
	public String logo;
	public String address;
	public String city;
	public String id;
	public String country;
}
