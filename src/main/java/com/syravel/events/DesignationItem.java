/*
 * Pairs a name with a code; toString returns only the name, which is what an ArrayAdapter shows
 * for an item.
 */
package com.syravel.events;

/**
 * One designation suggestion of designation.json: {"text", "code"}.
 */
public final class DesignationItem {

	public String name;
	public String code;

	public DesignationItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

	@Override
	public String toString() {
		return name;
	}
}
