/*
 * Plain holder for one sponsor row; SponsorAdapter shows these three fields.
 */
package com.syravel.events;

public final class Sponsor {

	public String title;
	public String description;
	public String logoUrl;
}
