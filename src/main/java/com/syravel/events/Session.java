package com.syravel.events;

import java.io.Serializable;

/**
 * Serializable, so any field added must also be serializable.
 */
public final class Session implements Serializable {

	public String title;
	public String speaker;
	public String startTime;
	public String endTime;
	public String room;
	public String category;
}
