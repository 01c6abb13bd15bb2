/*
 * Mirrors ConnectionsResponse for friends: the list sits at data.connections.friends.details. Each
 * friend adds its own id, an unseen-message value and an app-contact marker to the fields a
 * pending connection has.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsResponse {

	@SerializedName("data")
	public FriendsData data;

	public final class FriendsData {

		@SerializedName("status")
		public String status;

		@SerializedName("connections")
		public Connections connections;

		public final class Connections {

			@SerializedName("friends")
			public FriendList friends;

			public final class FriendList {

				@SerializedName("detail")
				public List<Friend> details;

				public final class Friend {

					@SerializedName("id")
					public String id;

					@SerializedName("connect_id")
					public String connectId;

					@SerializedName("name")
					public String name;

					@SerializedName("title")
					public String title;

					@SerializedName("profile_picture")
					public String profilePicture;

					/**
					 * The only int here: a missing "isAppContact" key yields 0, the same as an
					 * explicit 0, while every other friend field falls back to null.
					 */
					@SerializedName("isAppContact")
					public int isAppContact;

					@SerializedName("unseen_message")
					public String unseenMessage;

					@SerializedName("last_message")
					public String lastMessage;

					@SerializedName("last_message_date")
					public String lastMessageDate;

					public Friend() {
					}
				}

				public FriendList() {
				}
			}

			public Connections() {
			}
		}

		public FriendsData() {
		}
	}
}
