/*
 * status is the string "true", not a boolean, so it must be compared as text.
 */
package com.syravel.events;

/**
 * A push notification as the inbox keeps it; type and targetId come from the push's
 * "activity" and "id".
 */
public class Notification {

	public String id;
	public String title;
	public String message;
	public String type;
	public String targetId;
	/* "true" once shown in the inbox */
	public String status;

	public Notification() {
	}
}
