package com.syravel.events;

/**
 * Plain holder. All fields are null until set.
 */
public final class KeyValue {

	public String label;
	public String value;
	public String note;
}
