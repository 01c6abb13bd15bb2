/*
 * All fields are strings, unseenMessage included, so a count must be parsed before use;
 * Serializable, so an instance can be put in an Intent or Bundle.
 */
package com.syravel.events;

import java.io.Serializable;

/**
 * A connection of the user (a friend or a pending request), as listed and handed to the chat.
 */
public class ConnectionItem implements Serializable {

	public String id;
	public String connectionId;
	public String name;
	public String title;
	public String profilePicture;
	public String lastMessage;
	public String date;
	public String unseenMessage;

	public ConnectionItem() {
	}
}
