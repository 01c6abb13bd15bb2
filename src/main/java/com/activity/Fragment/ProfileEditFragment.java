/*
 * Shows and edits the signed-in user's profile. The first time the view is built, the form is
 * filled from the stored login detail. A refresh request is then posted, and a status "1" reply
 * rebuilds the profile, saves it and fills the form again. Submit runs isNetworkConnected, then
 * validateForm, then submitProfileUpdate, which splits the "City, Country" text, writes the form
 * into the shared profile object, posts it and saves the reply's user data through AppController.
 * A camera or gallery pick writes a JPEG to external storage, and uploadProfileImage posts it as
 * multipart before updating the stored picture and the host MainActivity's header images.
 */
package com.activity.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.app.res.AppResources;
import com.pelnodex.AutoCompleteAdapter;
import com.pelnodex.DesignationAdapter;
import com.syravel.events.DesignationItem;
import com.syravel.events.Place;
import com.syravel.events.UserInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.network.JsonPostRequest;
import com.network.MultipartRequest;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;
import com.picker.ImageChooser;
import com.picker.ImageResultHelper;
import com.utils.BackgroundTransform;
import com.utils.CircleTransform;
import com.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileEditFragment extends Fragment {
	/**
	 * Set to 1 by onActivityResult after a camera or gallery pick and reset to 0 on each
	 * onCreateView; because it is static, every instance of this fragment shares one value.
	 */
	private static int imageSelected = 0;
	/**
	 * Copied from profile.userType in populateFields and written back into profile.userType just
	 * before an update is posted.
	 */
	private Integer userRole;
	/**
	 * Working copy of the login detail that populateFields reassigns from AppController;
	 * submitProfileUpdate and the upload reply change its fields before saving it back.
	 */
	UserInfo profile;
	CoordinatorLayout coordinatorLayout;
	/**
	 * JPEG written by saveBitmapToFile for the latest pick; uploadProfileImage sends this file as
	 * the image part.
	 */
	private File imageFile;
	/**
	 * Computed once in onCreateView and appended right after the base URL of the designation and
	 * photo upload requests.
	 */
	private String authToken;
	/**
	 * Appended to the end of the refresh and update query strings.
	 */
	private String refreshParams;
	String appVersion;
	ArrayList<DesignationItem> designations;
	private Button submitButton;
	private ImageView profileImage;
	private AutoCompleteTextView designationField, cityField;
	private EditText nameField, emailField, companyField, mobileField, aboutField, locationField;
	/**
	 * Holds the picked image compressed as JPEG at quality 100; each pick replaces it with a new
	 * stream.
	 */
	private ByteArrayOutputStream imageBuffer;
	/**
	 * placeId is what the update posts as place_id; it comes either from an autocomplete pick or
	 * from the stored profile in populateFields.
	 */
	protected String countryName, stateName = null, placeId, selectedCity = null;

	/**
	 * Byte copy of imageBuffer, set in the gallery branch of onActivityResult.
	 */
	private byte[] imageBytes = null;
	String queryString, userAgent;
	private View rootView;
	private String pendingText = "";
	private LocationManager locationManager;
	private Toolbar toolbar;
	private Button logoutButton;
	private boolean loadingDone = false;
	private Pattern emailPattern;
	private Matcher emailMatcher;
	private boolean profileLoaded = false;
	SharedPreferences prefs;
	/**
	 * Stored cityName and city, used only to seed the city field when the view is first built.
	 */
	private String savedCity = null, savedCountry = null;
	private final String screenTitle = "Profile Page Screen";

	/**
	 * City string from the latest refresh reply, kept in a field rather than a callback local.
	 */
	String fetchedCity = null;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// check if the content of the view has already been inflated
		// into the app.
		if (rootView != null) {
			// A cached view skips all setup below, including the refresh request: the image state
			// is cleared, the view is removed from container and returned as it is.
			ProfileEditFragment.imageSelected = 0;
			imageBytes = null;
			container.removeView(rootView);
			return rootView;
		}

		// Inflate the real view if it hasn't been inflated yet

		rootView = inflater.inflate(AppResources.Layout.edit_profile, container, false);

		// Indicate that the profile pic has not been selected

		ProfileEditFragment.imageSelected = 0;
		imageBytes = null;
		// Pan mode shifts the window so the focused field stays visible instead of resizing the
		// layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		profile = AppController.getInstance().getLoginDetail();

		loadingDone = false;

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		submitButton = (Button) rootView.findViewById(AppResources.Id.btn_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitForm();
			}

		});
		// The submit and upload replies write USER_LOGGED_IN into this same preferences file.
		prefs = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);

		// These AppController values are built once here, each from the same "abc" argument, and
		// reused by every request this fragment sends.
		authToken = AppController.getInstance().buildEventUrl("abc");
		refreshParams = AppController.getInstance().buildAuthParams("abc");
		userAgent = AppController.getInstance().buildUserAgent("abc");
		toolbar = (Toolbar) rootView.findViewById(AppResources.Id.toolbar);
		profileImage = (ImageView) rootView.findViewById(AppResources.Id.profileEditImage);
		coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.Id.coordinatorLayout);
		// The designation reply fills this list, and the same list is handed to the
		// DesignationAdapter, so both refer to the same items.
		designations = new ArrayList<DesignationItem>();
		designationField = (AutoCompleteTextView) rootView.findViewById(AppResources.Id.actv_designation);
		cityField = (AutoCompleteTextView) rootView.findViewById(AppResources.Id.actv_loaction);
		appVersion = AppController.getInstance().getAppVersion("abc");
		cityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus gain with a connection installs a fresh AutoCompleteAdapter; without
				// a connection no adapter is set and only the Snackbar is shown.
				if (hasFocus) {
					if ((NetworkUtils.isNetworkAvailable(getContext()))) {
						cityField.setAdapter(new AutoCompleteAdapter(getContext()));
					} else {
						Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!",

								Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Calls the hidden setMobileDataEnabled(false) through reflection
										try {
											Field dataMtd = Class.forName(
													((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getClass()
															.getName())
													.getDeclaredField("mService");
											dataMtd.setAccessible(true);

											Object service = dataMtd.get((ConnectivityManager) getContext()
													.getSystemService(Context.CONNECTIVITY_SERVICE));

											Method mMtd = Class.forName(service.getClass().getName()).getDeclaredMethod("setMobileDataEnabled",
													boolean.class);
											mMtd.setAccessible(true);
											mMtd.invoke(service, false);

										} catch (Exception ex) {

											ex.printStackTrace();
										}
									}
								});

						snackbar.setActionTextColor(Color.RED);
						snackbar.show();
					}

				}
			}
		});

		cityField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ex) {

				// Mirrors the focus listener, so a tap on the field, even one that already has
				// focus, also installs a fresh adapter when online.
				if (ex.getAction() == MotionEvent.ACTION_UP) {
					if ((NetworkUtils.isNetworkAvailable(getContext())))

					{
						cityField.setAdapter(new AutoCompleteAdapter(getContext()));
					} else {
						Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!",

								Snackbar.LENGTH_LONG ).setAction("Retry", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Calls the hidden setMobileDataEnabled(false) through reflection
										try {
											Field dataMtd = Class.forName(
													((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getClass()
															.getName())
													.getDeclaredField("mService");
											dataMtd.setAccessible(true);

											Object service = dataMtd.get((ConnectivityManager) getContext()
													.getSystemService(Context.CONNECTIVITY_SERVICE));

											Method mMtd = Class.forName(service.getClass().getName()).getDeclaredMethod("setMobileDataEnabled",
													boolean.class);
											mMtd.setAccessible(true);
											mMtd.invoke(service, false);

										} catch (Exception ex) {

											ex.printStackTrace();
										}
									}
								});

						snackbar.setActionTextColor(Color.RED);
						snackbar.show();
					}

				}
				// Returning false leaves the touch unconsumed, so the text field still handles it
				// as usual, placing the cursor and taking focus.
				return false;
			}
		});

		designationField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Each focus gain sends a new request; the adapter is set at once with the shared
				// list, whose contents change only when the reply arrives.
				if (hasFocus) {
					String designationUrl = "https://im.eventscdn.example/json/designation.json" + authToken;
					JsonArrayRequest designationRequest = new JsonArrayRequest(
							designationUrl, new Response.Listener<JSONArray>() {

						@Override
						public void onResponse(JSONArray results) {

							// Clearing first keeps repeated focus events from stacking duplicate
							// entries; an element lacking "text" or "code" is skipped and the loop
							// goes on with the rest.
							designations.removeAll(designations);
							for (int i = 0; i < results.length(); i++) {
								try {
									JSONObject tempObject = (JSONObject) results.get(i);
									String text = tempObject.getString("text");
									String code = tempObject.getString("code");
									designations.add(new DesignationItem(text, code));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							// Creating a HashMap to store header params
							Map<String, String> headerMap = new HashMap<String, String>();
							// This map is the complete header set for the request, so only
							// User-Agent is sent as a custom header.
							headerMap.put("User-Agent", userAgent);

							return headerMap;
						}
					};
					AppController.getInstance().addToRequestQueue(designationRequest);
					designationField.setAdapter(new DesignationAdapter(getContext(), designations));

				}
			}
		});

		cityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pick stores the description as the city name and its placeId as placeId,
				// which is what the update posts as place_id.
				Place city = (Place) parent.getItemAtPosition(position);
				selectedCity = city.description;
				cityField.setText(selectedCity);
				placeId = city.placeId;

			}
		});

		nameField = (EditText) rootView.findViewById(AppResources.Id.user_name);
		emailField = (EditText) rootView.findViewById(AppResources.Id.user_email);
		companyField = (EditText) rootView.findViewById(AppResources.Id.user_company);
		locationField = (EditText) rootView.findViewById(AppResources.Id.actv_loaction);
		logoutButton = (Button) rootView.findViewById(AppResources.Id.hjd);
		// A profile whose status is "1" gets no logout button on this screen.
		if ("1".equals(profile.status)) {
			logoutButton.setVisibility(View.GONE);
		}
		logoutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// call login activity
				AppController.getInstance().clearLoginDetail();

				// After the login detail is cleared, the push tag login_value is set to false so
				// the device's OneSignal tags no longer mark it as logged in.
				JSONObject logouttag = new JSONObject();
				try {
					logouttag.put("login_value", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				OneSignal.sendTags(logouttag);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				// commit writes islogout synchronously into the default preferences before the
				// activities are closed.
				editor.putBoolean("islogout", true);
				editor.commit();
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP together with finishAffinity below closes this task's
				// activities, so Back cannot return to the profile form.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				getActivity().finishAffinity();
			}
		});

		mobileField = (EditText) rootView.findViewById(AppResources.Id.user_mobile_number);
		aboutField = (EditText) rootView.findViewById(AppResources.Id.user_about_edit);

		// populateFields runs first, so the city text set just below replaces whatever city text
		// it chose. For example, cityName "Pune" and city "India" show as "Pune, India".
		if (profile != null) {
			profile = AppController.getInstance().getLoginDetail();

			populateFields();

			savedCity = profile.cityName;
			savedCountry = profile.city;

			nameField.setText(profile.name);

			if (savedCity != null && savedCity != "") {
				if (savedCountry != null) {
					cityField.setText(savedCity + ", " + savedCountry);
				} else
					cityField.setText(savedCity);
			} else if (savedCountry != null) {
				cityField.setText(savedCountry);
			} else
				cityField.setText("");

		}
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Below API 23 no runtime permission is asked, so the chooser opens at once.
				// Otherwise request code 1 is requested, and onRequestPermissionsResult opens the
				// chooser when it is granted.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					ImageChooser.showChooser(getContext());
				} else {
					if (PermissionUtils.hasPermission(getActivity(), 1)) {
						// Permission was previously granted
						ImageChooser.showChooser(getActivity());
					} else {
						PermissionUtils.requestPermission(1, getActivity());
					}
				}
			}

		});

		// Refresh userData from the server

		String ID = profile.id;
		// For a user id of 42 the query starts
		// "?Screen=Edit_Profile&User_id=42&action=Refresh_Details" and ends with refreshParams.
		queryString = "?Screen=Edit_Profile" + "&User_id=" + profile.id + "&action=Refresh_Details" + refreshParams;
		String fetchDetailUrl = "https://api.eventsapp.example/index.php/v2/auth/" + queryString;
		prefs = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
		// The dialog cannot be cancelled by the user; the success and error callbacks both dismiss
		// it.
		final ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setMessage("Please Wait...");

		dialog.show();
		dialog.setCancelable(false);
		// prepare the Request
		Map<String, String> postParams = new HashMap<String, String>();
		// The user value joins id and encodeUser as "encode_<id>_<encodeUser>"; the update and
		// upload requests build it the same way.
		postParams.put("user", "encode_" + ID + "_" + profile.encodeUser);
		postParams.put("key", getString(AppResources.Strings.api_key));
		postParams.put("meinfo", "YOUR_MEINFO_KEY");
		postParams.put("action", "signup");
		postParams.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));

		JsonPostRequest refreshRequest = new JsonPostRequest(fetchDetailUrl, postParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						dialog.dismiss();
						String encode = null;
						if (jsonObject != null) {
							// optString returns "" for a missing status, so such a reply only
							// dismisses the dialog and changes nothing.
							String value = jsonObject.optString("status");

							try {
								// encodeuser is read from the top level of the reply, not from
								// userData, and stays null when absent.
								encode = jsonObject.getString("encodeuser");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (value.equals("1")) {
								JSONObject userData = null;
								try {
									userData = jsonObject.getJSONObject("userData");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								String uId = null, uName = null, uCountry = null, uCompany = null,
										uAbout = null;
								String uImageUrl = null, uDesignation = null, namePlaceId = null, countryName = null,
										uPhone = null, uDefaultCity = null, uDefaultCountry = null;
								String uEmail = null;

								// Each key is read in its own try block, so a missing key leaves
								// only that value null while the others are still read.
								try {
									uId = userData.getString("id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uName = userData.getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									fetchedCity = userData.getString("city");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {

									uCountry = userData.getString("country");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uCompany = userData.getString("userCompany");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uAbout = userData.getString("about");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uImageUrl = userData.getString("profilepicture");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uDesignation = userData.getString("designation");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									namePlaceId = userData.getString("cityName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									countryName = userData.getString("countryName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uPhone = userData.getString("phone");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uDefaultCity = userData.getString("city");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									uDefaultCountry = userData.getString("country");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									uEmail = userData.getString("email");
								} catch (JSONException e) {
								}

								// The server keys map crosswise onto UserInfo: cityName goes to
								// cityName, countryName to city, city to placeId and country to
								// country. populateFields builds the city text from this layout.
								UserInfo updatedProfile = new UserInfo();
								updatedProfile.id = uId;

								updatedProfile.email = uEmail;
								updatedProfile.name = uName;
								updatedProfile.cityName = namePlaceId;
								updatedProfile.city = countryName;
								updatedProfile.placeId = uDefaultCity;
								updatedProfile.country = uDefaultCountry;
								updatedProfile.company = uCompany;
								updatedProfile.designation = uDesignation;

								// The refresh response carries no access level, status or chosen
								// event, so they are copied from the current profile; otherwise
								// saveLoginDetail would store them as null.
								updatedProfile.accessLevel = profile.accessLevel;
								updatedProfile.status = profile.status;
								updatedProfile.eventId = profile.eventId;
								updatedProfile.editionId = profile.editionId;
								updatedProfile.eventPrivacy = profile.eventPrivacy;

								updatedProfile.phone = uPhone;
								if (uImageUrl.contains("graph.facebook.com")) {
									uImageUrl = uImageUrl.replace("http", "https");
								}
								updatedProfile.profilePicture = uImageUrl;
								updatedProfile.encodeUser = encode;
								updatedProfile.about = uAbout;
								// The save must come before populateFields, which reloads profile
								// from AppController and so shows the refreshed values.
								AppController.getInstance().saveLoginDetail(updatedProfile);

								// The tags mark the device as logged in as uId, with the app
								// version and package name; a failed put leaves only that one tag
								// out.
								JSONObject loginTag = new JSONObject();
								try {
									loginTag.put("user_id", uId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									loginTag.put("login_value", true);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									loginTag.put("version_num", appVersion);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									loginTag.put("package_name", AppController.getInstance().fetchPackageName("abc"));
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								OneSignal.sendTags(loginTag);
								populateFields();

								Toast.makeText(getActivity(), "Profile Refreshed", Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the form keeps the values populateFields loaded from storage.
						dialog.dismiss();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Creating a HashMap to store header params
				Map<String, String> headerMap = new HashMap<String, String>();

				headerMap.put("User-Agent", userAgent);

				return headerMap;
			}
		};

		AppController.getInstance().addToRequestQueue(refreshRequest);

		return rootView;
	}

	public void submitForm() {
		// Validation runs only when a connection exists; without one, a Snackbar is shown and
		// nothing is sent.
		if (isNetworkConnected()) {
			if (validateForm()) {
				submitProfileUpdate();
			}
		} else {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!",
					Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Calls the hidden setMobileDataEnabled(false) through reflection
							try {
								Field dataMtd = Class.forName(
										((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getClass().getName())
										.getDeclaredField("mService");
								dataMtd.setAccessible(true);

								Object service = dataMtd
										.get((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE));

								Method mMtd = Class.forName(service.getClass().getName()).getDeclaredMethod("setMobileDataEnabled",
										boolean.class);
								mMtd.setAccessible(true);
								mMtd.invoke(service, false);

							} catch (Exception ex) {

								ex.printStackTrace();
							}
						}
					});

			snackbar.setActionTextColor(Color.RED);
			snackbar.show();
		}
	}

	private void logout(View view) {
		// call login activity
		AppController.getInstance().clearLoginDetail();

		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		getActivity().finish();
	}

	/**
	 * Check the inputs for validity 1. Location MUST have ',' in it indicating a
	 * successfully completed autocomplete action. 2. Name can NOT be blank 3.
	 * Email MUST pass validation 4. Company, designation and about can NOT be
	 * blank 5. mobile MUST be 6 to 16 numerals
	 * 
	 * @return boolean indicated success of failure of validation.
	 */
	final boolean validateForm() {
		// Checks run in a fixed order and stop at the first failure, so each call sets at most one
		// message; valid becomes true only in the final branch.
		boolean valid = false;

		// Collect the fields from the form
		String name = nameField.getText().toString();
		String email = emailField.getText().toString();
		String company = companyField.getText().toString();
		String designation = designationField.getText().toString();
		String mobile;
		String locationTemp = cityField.getText().toString();
		// The location gate comes first. "Pune, India" (11 characters, with a comma) passes, while
		// "Pune" fails and only the city error is shown. This comma is what lets
		// submitProfileUpdate read index 1 of its split.
		if (locationTemp.length() >= 5 && locationTemp.contains(",")) {
			String about = aboutField.getText().toString();

			// Sanitize the fields

			name = name.trim();
			email = email.trim();
			company = company.trim();
			designation = designation.trim();
			about = about.trim();

			// Check for the presence of a 'name'
			if (nameField.getText().toString().length() == 0 || name.equals("")) {
				nameField.requestFocus();
				designationField.setError(null);
				companyField.setError(null);

				nameField.setError("Please enter your Name");
			}
			// Validate the email ID
			else if (!(email.length() < 0 ? false : emailValidator(email))) {
				emailField.requestFocus();
			}

			// Check for company
			else if (company.length() == 0 || company.equals("")) {
				companyField.requestFocus();
				nameField.setError(null);
				designationField.setError(null);
				companyField.setError("Please enter your Company");
			}

			// Check for Designation
			else if (designation.length() == 0 || designation.equals("")) {
				designationField.requestFocus();
				nameField.setError(null);
				companyField.setError(null);

				designationField.setError("Please enter your Designation");
			}

			// Check for about yourself
			else if (aboutField.getText().length() == 0 || aboutField.equals("")) {
				nameField.setError(null);
				companyField.setError(null);
				designationField.setError(null);
				aboutField.setError("Please enter about yourself");
			}

			// Check for mobile
			else {
				mobile = mobileField.getText().toString();

				// Digits only and more than five of them: "12345" fails, "123456" passes, and
				// "+911234567" fails on the plus sign. Together with the next branch, the accepted
				// length is 6 to 16 digits.
				if (!mobile.matches("[0-9]+") || mobile.length() <= 5) {
					mobileField.requestFocus();

					nameField.setError(null);

					designationField.setError(null);
					companyField.setError(null);
					mobileField.setError("Please enter valid mobile number");
				} else if (mobile.length() >= 17) {
					mobileField.requestFocus();
					nameField.setError(null);
					designationField.setError(null);
					companyField.setError(null);
					mobileField.setError("Please enter valid mobile number");
				} else {

					valid = true;

				}
			}
		} else {
			// Clearing the other fields' errors leaves only the city message on screen.
			nameField.setError(null);
			designationField.setError(null);
			companyField.setError(null);

			cityField.requestFocus();
			cityField.setError("Please Enter Your City,Country");
		}

		return valid;

	}

	final void submitProfileUpdate() {
		// Expects validateForm to have passed, since the split below reads index 1 without
		// checking the array length.
		String name, email, mobile, company, designation, countryName, stateName = null, about, postalCode;

		String emptyText = "";
		email = emailField.getText().toString().trim();

		name = nameField.getText().toString();
		company = companyField.getText().toString();
		designation = designationField.getText().toString();
		String locationTemp = cityField.getText().toString();

		// Limit -1 keeps empty trailing parts. "Pune, India" gives ["Pune", " India"], so after
		// trimming stateName is "Pune" and countryName is "India". For "A, B, C", only "A" and "B"
		// are used.
		String[] locationList = locationTemp.split(",", -1);

		countryName = locationList[1];
		stateName = locationList[0];

		mobile = mobileField.getText().toString();

		about = aboutField.getText().toString().trim();
		
		// Sanitize the fields

		
		name = name.trim();
		email = email.trim();
		company = company.trim();
		designation = designation.trim();
        countryName = countryName.trim();
        stateName = stateName.trim();
		mobile = mobile.trim();
		postalCode = emptyText.trim();


		// Update the stored profile with the form values
		
		profile.name = name;
		// The shared profile object is changed before the request is sent, so these values stay on
		// it in memory whatever the reply; they reach storage only when the success callback saves
		// it.
		profile.about = about;
		profile.company = company;
		profile.designation = designation;
		// The local profile keeps the text after the comma in city and the text before it in
		// cityName. The server gets the text before the comma as city and the text after it as
		// country, with place_id.
		profile.city = countryName;
		profile.cityName = stateName;
		
		profile.postalCode = postalCode;
		// placeId is whatever the last autocomplete pick or populateFields left; typing a city by
		// hand does not change it.
		profile.placeId = placeId;
		profile.phone = mobile;
		profile.userType = userRole;
		about.isEmpty();
		// Same URL shape as the refresh request, with action Update_Details.
		queryString = "?Screen=Edit_Profile" + "&User_id=" + profile.id + "&action=Update_Details" + refreshParams;
		String updateDetailsUrl = "https://api.eventsapp.example/index.php/v2/auth/" + queryString;

		final ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setMessage("Please Wait...");

		dialog.show();
		dialog.setCancelable(false);
		// The user value matches the refresh request, while city and country come from the split
		// above rather than from profile.
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("key", getString(AppResources.Strings.api_key));
		postParams.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));
		postParams.put("meinfo", "YOUR_MEINFO_KEY");
		postParams.put("user", "encode_" + profile.id + "_" + profile.encodeUser);
		postParams.put("phone", profile.phone);
		postParams.put("name", profile.name);
		postParams.put("place_id", profile.placeId);
		postParams.put("city", stateName);
		postParams.put("country", countryName);
		postParams.put("company", profile.company);
		postParams.put("designation", profile.designation);
		postParams.put("about", profile.about);

		
		if (imageBytes != null && ProfileEditFragment.imageSelected == 1) {
			DataOutputStream dos = new DataOutputStream(imageBuffer);
			dos.toString();
		}

		JsonPostRequest updateRequest = new JsonPostRequest(updateDetailsUrl, postParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						JSONObject jsonObject = null;
						try {
							// The reply must carry userData with an id and a top-level encodeuser;
							// profilepicture is optional, and the old picture is kept when it is
							// absent.
							jsonObject = response.getJSONObject("userData");
							profile.encodeUser = response.getString("encodeuser");
							profile.id = jsonObject.getString("id");
							profile.profilePicture = jsonObject.optString("profilepicture", profile.profilePicture);
							if (profile.userType != 0 && profile.userType != 1 && profile.userType != 3) {
								profile.profilePicture = jsonObject.optString("profilepicture", profile.profilePicture);
							}


						} catch (JSONException e) {
							// A reply without "userData" or "encodeuser" (a refusal) saves nothing.
							dialog.dismiss();
							Snackbar.make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG).show();
							return;
						}

						// Saving, setting USER_LOGGED_IN and updating the host MainActivity's
						// header name and title happen only after parsing succeeds; the cast
						// expects this fragment to sit in a MainActivity.
						AppController.getInstance().saveLoginDetail(profile);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("USER_LOGGED_IN", true);
						editor.commit();

						((MainActivity) getActivity()).profileName.setText(profile.name);
						((MainActivity) getActivity()).profileTitle.setText(profile.designation);
						dialog.dismiss();
						Toast.makeText(getContext().getApplicationContext(),
								"Saved Successfully!", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();

						Snackbar snackbar = Snackbar.make(coordinatorLayout, "Could not update details",
								Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											// Retry runs the connection and form checks again
											// before resending, so any edits made in the meantime
											// are included.
											if (isNetworkConnected() && validateForm()) {
												submitProfileUpdate();
											}
										} catch (Exception exec) {
											exec.printStackTrace();
										}
									}
								});

						snackbar.setActionTextColor(Color.RED);
						snackbar.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Creating a HashMap to store header params
				Map<String, String> headerMap = new HashMap<String, String>();

				headerMap.put("User-Agent", userAgent);

				return headerMap;
			}
		};

		AppController.getInstance().addToRequestQueue(updateRequest);

	}

	/**
	 * Uses only the active network: if there is none, or it is not yet connected, the result is
	 * false.
	 */
	final boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent photoResultIntent) {

		// Camera branch: the bitmap from the "data" extra is saved to the file that gets uploaded,
		// and the bitmap returned by ImageResultHelper is compressed into imageBuffer.
		if (requestCode == ImageChooser.CAMERA && resultCode == Activity.RESULT_OK) {
			ProfileEditFragment.imageSelected = 1;
			// An exception at any step before uploadProfileImage is printed, and no upload starts.
			try {
				Bundle extras = photoResultIntent.getExtras();
				Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");

				// Files are named "IMG_" plus a yyyyMMdd_HHmmss stamp, so a second pick within the
				// same second replaces the earlier file.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

				String imageFileName = "IMG_" + timeStamp;

				imageFile = saveBitmapToFile(imageBitmap, imageFileName);
				Bitmap temp = ImageResultHelper.handleCameraResult(photoResultIntent, profileImage, getContext());
				imageBuffer = new ByteArrayOutputStream();
				temp.compress(Bitmap.CompressFormat.JPEG, 100, imageBuffer);
				uploadProfileImage();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		if (requestCode == ImageChooser.GALLERY && resultCode == Activity.RESULT_OK) {
			ProfileEditFragment.imageSelected = 1;
			try {

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				Uri selectedImage = photoResultIntent.getData();
				// The file path is read from the MediaStore DATA column on the first row of the
				// query for the returned Uri.
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				// This local File shadows the field, which is why the resized copy is assigned to
				// this.imageFile below.
				File imageFile = new File(picturePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 8 decodes at one eighth of each dimension, so 4000x3000 becomes
				// 500x375. The result is then scaled to exactly 200x200 without keeping the aspect
				// ratio.
				options.inSampleSize = 8;

				Bitmap thumbnail = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
				Bitmap mResizedBitmap = Bitmap.createScaledBitmap(thumbnail, 200, 200, true);
				this.imageFile = saveBitmapToFile(mResizedBitmap, "IMG_" + timeStamp);
				Bitmap temp = ImageResultHelper.handleGalleryResult(photoResultIntent, profileImage, getContext());
				imageBuffer = new ByteArrayOutputStream();
				temp.compress(Bitmap.CompressFormat.JPEG, 100, imageBuffer);
				imageBytes = imageBuffer.toByteArray();
				uploadProfileImage();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Writes a quality-100 JPEG into an eApp folder under external storage, creating the folder if
	 * needed and deleting any file with the same name first. The name is used as given, with no
	 * extension added. If writing fails, the exception is printed and the File is still returned.
	 */
	private static File saveBitmapToFile(Bitmap bitmapImage, String name) {

		File folder = new File(Environment.getExternalStorageDirectory() + "/eApp");
		if (!folder.exists()) {

			folder.mkdirs();
		}

		File saveLocation = new File(folder, name);

		if (saveLocation.exists()) {
			saveLocation.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(saveLocation);

			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return saveLocation;
	}

	private boolean emailValidator(String email) {

		boolean matches=false;

		// The pattern is compiled again on each call and kept, along with its matcher, in the
		// fields.
		emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$",Pattern.CASE_INSENSITIVE);
		emailMatcher = emailPattern.matcher(email);

		matches=emailMatcher.matches();


		return matches;
	}

	/**
	 * Reassigns profile from AppController before filling, so the form shows what was last saved;
	 * nothing is filled when profile is null.
	 */
	final void populateFields() {
		if (profile != null) {
			profile = AppController.getInstance().getLoginDetail();
			nameField.setText(profile.name);
			String cityNameValue = profile.cityName;
			String cityValue = profile.city;

			// First city text is "cityName, city", e.g. "Pune, India"; the placeId block below may
			// overwrite it.
			if (cityNameValue != null && cityNameValue != "") {
				if (cityValue != null) {
					cityField.setText(cityNameValue + ", " + cityValue);
				} else
					cityField.setText(cityNameValue);
			} else if (cityValue != null) {
				cityField.setText(cityValue);
			} else
				cityField.setText("");

			if (profile.email != null) {
				emailField.setText(profile.email);
			} else {
				emailField.setFocusable(true);
			}

			userRole = profile.userType;
			// The literal string "null" counts as absent, the same as a real null, and leaves the
			// field untouched.
			if (profile.about != null && !profile.about.equals("null")) {
				aboutField.setText(profile.about);
			}

			if (profile.company != null && !profile.company.equals("null")) {
				companyField.setText(profile.company);
			}

			if (profile.designation != null && !profile.designation.equals("null")) {
				designationField.setText(profile.designation);
			}
			if (profile.phone != null && !profile.phone.equals("null")) {

				// Only the text after the first hyphen is shown, so "91-9876543210" displays
				// "9876543210".
				if (profile.phone.contains("-")) {
					int pos = profile.phone.indexOf("-");
					mobileField.setText(profile.phone.substring(pos + 1));
				} else
					mobileField.setText(profile.phone);

			} else {
				mobileField.setText("");
			}

			
			// Keeping the stored place here means an unchanged city still posts the same place_id
			// on submit.
			placeId = profile.placeId;
			selectedCity = profile.cityName;

			countryName = profile.country;

			stateName = profile.city;

			// With a stored placeId and a country, the field becomes "cityName,city" with no
			// space, e.g. "Pune,India". With no placeId but a country, only city is shown. With no
			// country, the earlier text stays as it was.
			if (placeId != null && !placeId.equals("null")) {

				if (countryName != null) {
					cityField.setText(selectedCity + "," + stateName);
				} else {

					cityField.setText(selectedCity);
				}
			} else {

				if (countryName != null) {
					cityField.setText(stateName);
				}
			}

			// The picture loads asynchronously, resized to 100x100 and passed through
			// CircleTransform; both callbacks are empty, so a failed load changes nothing.
			Picasso imageloader = Picasso.with(getContext());
			imageloader.load(profile.profilePicture).transform(new CircleTransform())
					.resize(100, 100).into(profileImage, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}

					});

		}
	}

	@Override
	public void onResume() {
		// Reports a screen view on every resume, labelled with the package name followed by ",Edit
		// Profile".
		AppController.getInstance().sendScreenView(
				AppController.getInstance().fetchPackageName("abc") + ",Edit Profile");
		super.onResume();
	}

	

	/**
	 * Posts imageFile with key and user parts to the photo_upload action. The dialog cannot be
	 * dismissed by the user and is cancelled in both callbacks.
	 */
	private void uploadProfileImage() {

		final ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setTitle("Please wait");
		dialog.setMessage("Uploading Image...");

		dialog.show();
		dialog.setCancelable(false);

		String uploadImageUrl = "https://api.eventsapp.example/index.php/v2/auth/" + authToken + "&action=photo_upload";
		
		MultipartEntity reqEntity = new MultipartEntity();

		// If adding a part throws, the parts after it are not added, but the request below is
		// still built and queued.
		try {
			reqEntity.addPart("image", new FileBody(imageFile));
		
			reqEntity.addPart("key", new StringBody("YOUR_UPLOAD_KEY"));

			reqEntity.addPart("user", new StringBody("encode_" + profile.id + "_" + profile.encodeUser));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Volley.newRequestQueue(getContext());
		MultipartRequest multipRequest = new MultipartRequest(uploadImageUrl, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.cancel();
			}
		}, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.cancel();

				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);

					// get the status from the response JSON
					String status = jsonObject.getString("status");
					// Only status "1" stores the new picture and reloads the host MainActivity's
					// avatar and background; any other status shows a Snackbar, and a reply that
					// is not JSON is only printed.
					if (status.equals("1")) {

						try {
							String image;

							jsonObject = jsonObject.getJSONObject("userData");
							image = jsonObject.getString("profilepicture");
							// The picture URL is saved on profile and persisted before the images
							// are loaded, so the next populateFields shows the new picture.
							profile.profilePicture = image;
							AppController.getInstance().saveLoginDetail(profile);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("USER_LOGGED_IN", true);
							editor.commit();
							Picasso imageloader = Picasso.with(getContext());
							imageloader.load(image).resize(100, 100)
									.transform(new CircleTransform()).into(((MainActivity) getActivity()).profileImage);

							imageloader.load(image).transform(new BackgroundTransform(getContext()))
									.into(((MainActivity) getActivity()).backgroundImage);
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					else {

						Snackbar.make(coordinatorLayout, "Failed to upload Image", Snackbar.LENGTH_SHORT)
								.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}, reqEntity);

		AppController.getInstance().addToRequestQueue(multipRequest);

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 1 matches the request made from the image click. A grant opens the chooser right
		// away, while a denial or an empty result array does nothing.
		switch (requestCode) {
		case 1: {

			// If request is cancelled, the result arrays are empty.

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImageChooser.showChooser(getActivity());

			}

			return;
		}

		}
	}

}
