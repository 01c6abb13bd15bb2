/*
 * Public mutable fields, all strings defaulting to null. The class is Serializable so an instance
 * can go in an Intent or Bundle, and every field added must be serializable too.
 */
package com.syravel.events;

import java.io.Serializable;

/**
 * A person or an entry shown in a list and on its card (VBCard): a visitor, a speaker, an
 * exhibitor, a chat partner or a session.
 */
public class AgendaDelegate implements Serializable {

	/**
	 * SpeakerListAdapter sends this as both ReceiverID and speaker_id in a follow request.
	 */
	public String id;
	public String name;
	public String designation;
	public String company;
	public String companyId;
	public String description;
	/**
	 * SpeakerListAdapter appends "?type=large" to this for its first photo load.
	 */
	public String profilePicture;
	public String email;
	public String phone;
	public String city;
	public String country;
	public String location;
	public String locationCode;
	public String facebookId;
	public String linkedinId;
	public String metafield;
	public String notes;
	/* ConnectStatus value, or "0"/"1" for a follow or a bookmark */
	public String connectStatus;
	public String connectionId;
	public String eventId;
	public String eventName;
	/* a session's own fields */
	public String dayFilter;
	public String postDate;
	public String reminderStatus;
	public String subject;

	public AgendaDelegate() {
	}
}
