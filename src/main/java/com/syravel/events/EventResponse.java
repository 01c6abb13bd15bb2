/*
 * Describes one event reply for Gson: a numeric status code beside a data block. That block splits
 * the event into basic facts, venue, organizer, schedule and timing lists, stats, floor plan files
 * and past editions. Every value except the status code is a String or a nested object or list, so
 * callers parse numbers and dates themselves. Keys missing from the JSON leave their fields null
 * and the code 0, so each branch needs a null check before use.
 */
package com.syravel.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventResponse {

	@SerializedName("status")
	public ResponseStatus status;

	@SerializedName("data")
	public EventData data;

	public final class ResponseStatus {

		@SerializedName("code")
		public int code;

		public ResponseStatus() {
		}
	}

	public final class EventData {

		@SerializedName("basic")
		public Event basic;

		@SerializedName("location")
		public Venue location;

		@SerializedName("organizer")
		public Organizer organizer;

		@SerializedName("schedule")
		public List<ScheduleItem> schedule;

		@SerializedName("timing")
		public List<Timing> timing;

		@SerializedName("stats")
		public EventStats stats;

		@SerializedName("floorPlan")
		public List<FloorPlanItem> floorPlan;

		@SerializedName("pastEditions")
		public List<PastEdition> pastEditions;

		public final class PastEdition {

			@SerializedName("startDate")
			public String startDate;

			@SerializedName("endDate")
			public String endDate;

			/**
			 * Totals are kept as text, so a value such as "1200" must be parsed before any
			 * arithmetic, and a non-numeric value only fails when it is parsed.
			 */
			@SerializedName("visitorsTotal")
			public String visitorsTotal;

			@SerializedName("exhibitorsTotal")
			public String exhibitorsTotal;

			public PastEdition() {
			}
		}

		public final class FloorPlanItem {

			@SerializedName("title")
			public String title;

			@SerializedName("url")
			public String url;

			public FloorPlanItem() {
			}
		}

		public final class EventStats {

			@SerializedName("exhibitor")
			public ExhibitorStats exhibitor;

			@SerializedName("visitor")
			public VisitorStats visitor;

			@SerializedName("speaker")
			public SpeakerStats speaker;

			@SerializedName("area")
			public AreaStats area;

			@SerializedName("userCheckInStatus")
			public String userCheckInStatus;

			@SerializedName("userAction")
			public String userAction;

			/**
			 * These flat string counts are mapped separately from the nested exhibitor, visitor
			 * and speaker totals above, and neither is derived from the other.
			 */
			@SerializedName("followers")
			public String followers;

			@SerializedName("visitors")
			public String visitors;

			@SerializedName("speakers")
			public String speakers;

			@SerializedName("reviews")
			public String reviews;

			public final class ExhibitorStats {

				/**
				 * Each nested stats object holds one text value, under "total_count" here and
				 * "total_area" for area, so reading a count such as stats.exhibitor.totalCount
				 * takes two null checks.
				 */
				@SerializedName("total_count")
				public String totalCount;

				public ExhibitorStats() {
				}
			}

			public final class VisitorStats {

				@SerializedName("total_count")
				public String totalCount;

				public VisitorStats() {
				}
			}

			public final class SpeakerStats {

				@SerializedName("total_count")
				public String totalCount;

				public SpeakerStats() {
				}
			}

			public final class AreaStats {

				@SerializedName("total_area")
				public String totalArea;

				public AreaStats() {
				}
			}

			public EventStats() {
			}
		}

		public final class Timing {

			@SerializedName("type")
			public String type;

			@SerializedName("end_time")
			public String endTime;

			@SerializedName("days")
			public String days;

			/**
			 * The key starts with a capital S while "end_time" does not; Gson matches keys
			 * exactly, so both spellings must stay as they are.
			 */
			@SerializedName("Start_time")
			public String startTime;

			public Timing() {
			}
		}

		public final class ScheduleItem {

			@SerializedName("hall")
			public String hall;

			@SerializedName("type")
			public String type;

			@SerializedName("description")
			public String description;

			@SerializedName("days")
			public String days;

			@SerializedName("color")
			public String color;

			@SerializedName("tab")
			public String tab;

			@SerializedName("end_time")
			public String endTime;

			@SerializedName("title")
			public String title;

			@SerializedName("id")
			public String id;

			/**
			 * follow is an object, not a flag: it holds alert time, status and venue strings for
			 * this schedule item, and is null when the key is missing.
			 */
			@SerializedName("follow")
			public FollowStatus follow;

			@SerializedName("Start_time")
			public String startTime;

			/**
			 * The JSON key "delegate" is singular but holds an array, mapped onto this list; each
			 * delegate nests its company and location as objects with one field each.
			 */
			@SerializedName("delegate")
			public List<Delegate> delegates;

			public final class FollowStatus {
				

				@SerializedName("alertTime")
				public String alertTime;

				@SerializedName("status")
				public String status;

				@SerializedName("venue")
				public String venue;

				public FollowStatus() {
				}
			}

			public final class Delegate {

				@SerializedName("location")
				public DelegateLocation location;

				@SerializedName("name")
				public String name;

				@SerializedName("image")
				public String image;

				@SerializedName("title")
				public String title;

				@SerializedName("id")
				public String id;

				@SerializedName("company")
				public DelegateCompany company;

				public final class DelegateCompany {

					@SerializedName("name")
					public String name;

					public DelegateCompany() {
					}
				}

				public final class DelegateLocation {

					@SerializedName("country")
					public String country;

					public DelegateLocation() {
					}
				}

				public Delegate() {
				}
			}

			public ScheduleItem() {
			}
		}

		public final class Organizer {

			@SerializedName("name")
			public String name;

			@SerializedName("id")
			public String id;

			@SerializedName("address")
			public String address;

			/**
			 * countryName and cityName map to shorter Java names here and in Venue; the annotation
			 * strings, not the field names, decide the mapping.
			 */
			@SerializedName("countryName")
			public String country;

			@SerializedName("cityName")
			public String city;

			@SerializedName("logo")
			public String logo;

			public Organizer() {
			}
		}

		public final class Venue {

			@SerializedName("venueName")
			public String venueName;

			@SerializedName("venueAddress")
			public String venueAddress;

			@SerializedName("countryName")
			public String country;

			@SerializedName("cityName")
			public String city;

			/**
			 * Held as one string exactly as sent; any parsing into numbers happens outside this
			 * class.
			 */
			@SerializedName("geoCoordinate")
			public String geoCoordinate;

			public Venue() {
			}
		}

		public final class Event {

			@SerializedName("startDate")
			public String startDate;

			@SerializedName("description")
			public String description;

			@SerializedName("id")
			public String id;

			@SerializedName("name")
			public String name;

			@SerializedName("endDate")
			public String endDate;

			@SerializedName("eventEdition")
			public String eventEdition;

			@SerializedName("url")
			public String url;

			@SerializedName("shortName")
			public String shortName;

			@SerializedName("wrapper")
			public String wrapper;

			public Event() {
			}
		}

		public EventData() {
		}
	}

	public EventResponse() {
	}
}
