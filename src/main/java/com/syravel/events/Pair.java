package com.syravel.events;

/**
 * Two untyped strings. Either one may be null.
 */
public final class Pair {
	
	public String first;
	public String second;
}
