/*
 * FeedAdapter loads userImage and image only when non-empty, and shows label as a button only when
 * activity is non-empty.
 */
package com.syravel.events;

/**
 * One post of the event's feed, with the screen that its action opens.
 */
public class FeedItem {

	public String title;
	public String content;
	public String date;
	public String userImage;
	public String image;
	/* the action: the screen it names, its label and the id it carries */
	public String activity;
	public String label;
	public String id;

	public FeedItem() {
	}
}
