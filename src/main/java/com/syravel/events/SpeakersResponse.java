/*
 * Maps one page of speakers: data.speakers lists the people and data.stats.nextPage carries the
 * paging value as a string. Each speaker has text profile fields, social profile links and a
 * nested location object.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpeakersResponse {

	@SerializedName("data")
	public SpeakersData data;

	public final class SpeakersData {

		@SerializedName("stats")
		public SpeakerStats stats;

		@SerializedName("speakers")
		public List<Speaker> speakers;

		public final class Speaker {

			@SerializedName("id")
			public String id;

			@SerializedName("name")
			public String name;

			@SerializedName("title")
			public String title;

			@SerializedName("company")
			public String company;

			@SerializedName("email")
			public String email;

			@SerializedName("metafield")
			public String metafield;

			@SerializedName("location")
			public SpeakerLocation location;

			@SerializedName("profilePicture")
			public String profilePicture;

			@SerializedName("about")
			public String about;

			@SerializedName("website")
			public String website;

			@SerializedName("linkedinProfile")
			public String linkedinProfile;

			@SerializedName("facebookProfile")
			public String facebookProfile;

			/**
			 * A string, not a boolean, so checks must compare against the exact text in the JSON.
			 */
			@SerializedName("isFollowing")
			public String isFollowing;

			public final class SpeakerLocation {

				@SerializedName("countryName")
				public String country;

				@SerializedName("cityName")
				public String city;

				/**
				 * Besides country and city names, the location keeps its own name and code
				 * strings, all stored as given.
				 */
				@SerializedName("name")
				public String name;

				@SerializedName("code")
				public String code;

				public SpeakerLocation() {
				}
			}

			public Speaker() {
			}
		}

		public final class SpeakerStats {

			@SerializedName("nextPage")
			public String nextPage;

			public SpeakerStats() {
			}
		}

		public SpeakersData() {
		}
	}

	public SpeakersResponse() {
	}
}
