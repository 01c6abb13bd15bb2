package com.syravel.events;

public final class Settings2 {

	/**
	 * False by default. The string fields default to null.
	 */
	public boolean enabled;
	public String label;
	public String value;
	public String extra;
	public String note;
}
