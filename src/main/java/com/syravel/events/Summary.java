package com.syravel.events;

/**
 * Plain holder. Every field is null until assigned.
 */
public final class Summary {

	public String name;
	public String code;
	public String value;
}
