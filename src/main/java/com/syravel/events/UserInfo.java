/*
 * Public fields for the signed-in person and the chosen event, mostly strings. userType,
 * loginState and selectedPosition are ints that stay 0 until set.
 */
package com.syravel.events;

/**
 * The signed-in person, kept as JSON by AppController.saveLoginDetail.
 */
public class UserInfo {

	/* user id and the login token that every request sends as "encode_<id>_<encodeUser>" */
	public String id;
	public String encodeUser;
	public String name;
	public String email;
	public String phone;
	public String about;
	public String company;
	public String designation;
	public String profilePicture;
	public String city;
	public String country;
	public String cityName;
	public String countryName;
	public String placeId;
	public String region;
	public String regionCode;
	public String postalCode;
	public String status;
	public String accessLevel;
	public int userType;
	public String clientId;
	public String clientSecret;
	/* the chosen event */
	public String eventId;
	public String editionId;
	public String eventPrivacy;
	public int loginState;
	public int selectedPosition;

	public UserInfo() {
	}

	/**
	 * Both setters only assign; no range is checked.
	 */
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
