/*
 * Maps a JSON reply through Gson onto nested public fields. The pending connections are reached as
 * data.connections.pending.sender.details, a list whose entries each hold an id, name, title,
 * picture and last-message text. Any level whose key is absent stays null, so readers check each
 * step.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConnectionsResponse {

	@SerializedName("data")
	public ConnectionsData data;

	public final class ConnectionsData {

		@SerializedName("status")
		public String status;

		@SerializedName("connections")
		public Connections connections;

		public final class Connections {

			@SerializedName("pending")
			public PendingConnections pending;

			public final class PendingConnections {

				@SerializedName("sender")
				public PendingSender sender;

				public final class PendingSender {

					@SerializedName("detail")
					public List<PendingConnection> details;

					public final class PendingConnection {

						@SerializedName("connect_id")
						public String connectId;

						@SerializedName("name")
						public String name;

						@SerializedName("title")
						public String title;

						@SerializedName("profile_picture")
						public String profilePicture;

						@SerializedName("last_message")
						public String lastMessage;

						@SerializedName("last_message_date")
						public String lastMessageDate;

						public PendingConnection() {
						}
					}

					public PendingSender() {
					}
				}

				public PendingConnections() {
				}
			}

			public Connections() {
			}
		}

		public ConnectionsData() {
		}
	}
}
