/*
 * Holds a single on/off switch; a new instance starts disabled.
 */
package com.syravel.events;

public final class Flag {

	public boolean enabled;
}
