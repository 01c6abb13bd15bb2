/*
 * Holds one row of a chat view: its text, time, picture and day, and whether it is outgoing.
 */
package com.syravel.events;

public final class ChatRow {

	/**
	 * False by default. The string fields default to null.
	 */
	public boolean outgoing;
	public String text;
	public String time;
	public String profilePicture;
	public String day;
}
