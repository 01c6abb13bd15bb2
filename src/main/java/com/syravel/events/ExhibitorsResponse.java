/*
 * Maps a "data" array of exhibitors with camelCase keys. Each exhibitor also carries a
 * description, a company name, and nested location and contact objects.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorsResponse {

	@SerializedName("data")
	public List<Exhibitor> exhibitors;

	public final class Exhibitor {

		@SerializedName("id")
		public String id;

		@SerializedName("name")
		public String name;

		@SerializedName("logo")
		public String logo;

		@SerializedName("boothNo")
		public String boothNo;

		@SerializedName("website")
		public String website;

		/**
		 * location and contact are nested JSON objects; when either key is missing the field is
		 * null, so read location.city only after checking location.
		 */
		@SerializedName("location")
		public ExhibitorLocation location;

		@SerializedName("connectStatus")
		public String connectStatus;

		@SerializedName("description")
		public String description;

		@SerializedName("company")
		public String company;

		@SerializedName("contact")
		public ExhibitorContact contact;

		public final class ExhibitorContact {

			@SerializedName("email")
			public String email;

			@SerializedName("phone")
			public String phone;

			public ExhibitorContact() {
			}
		}

		public final class ExhibitorLocation {

			@SerializedName("countryName")
			public String country;

			@SerializedName("cityName")
			public String city;

			public ExhibitorLocation() {
			}
		}

		public Exhibitor() {
		}
	}
}
