/*
 * Holds one session's strings plus the AgendaDelegate entries attached to it. It is Serializable,
 * so the delegates list and its items must be serializable as well.
 */
package com.syravel.events;

import java.io.Serializable;
import java.util.List;

/**
 * One session of the agenda, built by AgendaDayFragment from the event's schedule.
 */
public class AgendaItem implements Serializable {

	public String id;
	public String title;
	public String description;
	/**
	 * The only boolean field; false unless set.
	 */
	public boolean showMore;
	/* the day's tab that the session is listed under */
	public String tab;
	public String hall;
	public String venue;
	/* "1" when the user set a reminder */
	public String follow;
	public String alertTime;
	/* "yyyy-MM-dd" */
	public String date;
	public String dayLabel;
	public String time;
	/* "hh:mm a" */
	public String startTime;
	public String endTime;
	public String type;
	public String color;
	public String postDate;
	public String subject;
	public List<AgendaDelegate> delegates;

	public AgendaItem() {
	}
}
