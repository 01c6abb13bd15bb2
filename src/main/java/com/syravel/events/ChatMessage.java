/*
 * Gson fills these fields from one message object by the @SerializedName keys, using the no-arg
 * constructor.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON "message" key maps to text, and "sent_on" maps to sentOn.
 */
public class ChatMessage {

	@SerializedName("id")
	public String id;

	@SerializedName("message")
	public String text;

	@SerializedName("sent_on")
	public String sentOn;

	@SerializedName("sender_id")
	public String senderId;

	public ChatMessage() {
	}
}
