package com.syravel.events;

/**
 * Plain text holder. All fields are null until assigned.
 */
public final class Info {

	public String heading;
	public String body;
	public String footer;
}
