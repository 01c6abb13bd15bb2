/*
 * Maps a reply whose "data" array lists users, each with profile text, social account ids, a
 * nested location and connection fields. Every scalar value is a String, and absent keys stay
 * null.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {

	@SerializedName("data")
	public List<User> users;

	public final class User {

		@SerializedName("userId")
		public String userId;

		@SerializedName("name")
		public String name;

		@SerializedName("title")
		public String title;

		@SerializedName("company")
		public String company;

		@SerializedName("profilePicture")
		public String profilePicture;

		@SerializedName("email")
		public String email;

		@SerializedName("facebookId")
		public String facebookId;

		@SerializedName("linkedinId")
		public String linkedinId;

		@SerializedName("location")
		public UserLocation location;

		/**
		 * connectStatus and connectionId are separate keys, read independently, so neither is
		 * filled from the other.
		 */
		@SerializedName("connectStatus")
		public String connectStatus;

		@SerializedName("connectionId")
		public String connectionId;

		public final class UserLocation {

			@SerializedName("countryName")
			public String country;

			@SerializedName("cityName")
			public String city;

			public UserLocation() {
			}
		}

		public User() {
		}
	}
}
