/*
 * Maps a reply whose "data" key is a JSON array straight onto a list of exhibitors. Snake_case
 * keys such as exhibitor_booth_no are renamed to shorter camelCase fields, and absent keys stay
 * null.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorListResponse {

	@SerializedName("data")
	public List<Exhibitor> exhibitors;

	public final class Exhibitor {

		@SerializedName("exhibitor_id")
		public String exhibitorId;

		@SerializedName("exhibitor_name")
		public String exhibitorName;

		@SerializedName("exhibitor_logo")
		public String logoUrl;

		@SerializedName("exhibitor_booth_no")
		public String boothNumber;

		@SerializedName("exhibitor_website")
		public String website;

		@SerializedName("exhibitor_city")
		public String city;

		@SerializedName("exhibitor_country")
		public String country;

		@SerializedName("connect_status")
		public String connectStatus;

		public Exhibitor() {
		}
	}
}
