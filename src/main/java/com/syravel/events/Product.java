/*
 * Holds a product's id, name and exhibitor count, with the count kept as a string.
 */
package com.syravel.events;

/**
 * Plain text holder. All fields are null until assigned.
 */
public final class Product {

	public String id;
	public String name;
	public String exhibitorCount;
}
