/*
 * Holds a floor plan's title and image URL as two public strings.
 */
package com.syravel.events;

/**
 * A floor plan's title and image location. Either one may be null.
 */
public final class FloorPlan {
	
	public String title;
	public String url;
}
