/*
 * Holds a contact's name, email and phone as public strings.
 */
package com.syravel.events;

/**
 * Plain holder. Every field is null until assigned.
 */
public final class OrganiserContact {

	public String name;
	public String email;
	public String phone;
}
