/*
 * Shows a form for editing the logged-in user's profile, fills it from the login details held by
 * AppController, checks it and sends it to the server. On submit, submitForm checks connectivity
 * and validateForm, then saveProfile copies the form into userProfile. If a photo was picked,
 * saveProfile uploads it first and calls updateProfile only after the upload reports status 1.
 * updateProfile posts the details, stores the returned ids, then posts an attend request for
 * userProfile.eventId and finishes the activity when attending succeeds. Photo picks come back
 * through onActivityResult, which writes a JPEG into photoFile and sets imageSelected, the flag
 * saveProfile reads.
 */
package com.activity.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.picker.ImageChooser;
import com.picker.ImageResultHelper;
import com.syravel.events.DesignationItem;
import com.syravel.events.Place;
import com.syravel.events.UserInfo;
import com.network.JsonPostRequest;
import com.network.MultipartRequest;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;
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

/**
 * The Volley callbacks run after the method that queued them has returned, so values they need,
 * such as userProfile, the tokens, progressDialog and the form widgets, are kept in fields rather
 * than locals.
 */
public final class EditProfileFragment extends Fragment {

    /**
     * 1 once a photo picked in this form is ready in photoFile; back to 0 once it is uploaded.
     */
    private int imageSelected = 0;
    private Toolbar toolbar;
    private EditText nameInput;
    private EditText emailInput;
    private EditText companyInput;
    private AutoCompleteTextView designationInput;
    private EditText mobileInput;
    private AutoCompleteTextView locationInput;
    private EditText locationEditText;
    private EditText aboutInput;
    /**
     * Copied from userProfile.userType in populateFields and written back by saveProfile, so the
     * stored user type passes through the form unchanged.
     */
    private Integer userType;
    private SharedPreferences prefs;
    private Button submitButton;
    private Button logoutButton;
    ProgressDialog progressDialog;
    /**
     * Appended as-is to the end of the Update_Details URL in updateProfile.
     */
    private String authToken;
    /**
     * Appended as-is to the designation JSON URL and to the photo upload URL.
     */
    private String sessionToken;
    private LocationManager locationManager;

    /**
     * userAgent becomes the User-Agent header of the designation and update requests.
     */
    String userAgent, appVersion;
    /**
     * Set only by the gallery branch of onActivityResult, from the bytes in imageStream; a camera
     * pick leaves it as it was.
     */
    private byte[] photoBytes = null;
    private boolean profileLoaded = false;
    private TabLayout tabLayout;
    private boolean hasPendingRequest = false;
    private String savedCity = null;
    private String savedCountry = null;
    private final String screenName = "Profile Page Screen";

    private ImageView profileImage;
    /**
     * Written by saveBitmap in onActivityResult; saveProfile uploads this file while imageSelected
     * is 1.
     */
    private File photoFile;
    /**
     * Receives a full-quality JPEG of the image that ImageResultHelper placed in profileImage
     * after a camera or gallery pick.
     */
    private ByteArrayOutputStream imageStream;
    String cachedUser = null;
    /**
     * cityName takes the description of a picked location suggestion or the stored city.
     * saveProfile declares locals with the same names, so these two fields are not what gets sent.
     */
    protected String countryName = null;
    protected String cityName = null;
    CoordinatorLayout rootLayout;
    /**
     * Shared by the designation response callback, which empties and refills it, and by the
     * DesignationAdapter that is built each time the field gains focus.
     */
    ArrayList<DesignationItem> designations;
    private Pattern emailPattern;
    private Matcher emailMatcher;
    UserInfo userProfile;
    /**
     * regionCode and placeCode start from the stored profile in populateFields. A picked location
     * suggestion replaces placeCode, and saveProfile copies both into userProfile.
     */
    protected String regionCode;
    protected String placeCode;
    private static final String REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";


    @SuppressLint("NewApi")
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager attaches the
        // returned view.
        final View view = inflater.inflate(AppResources.Layout.edit_profile, container, false);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, rather than letting the
        // keyboard cover the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here. The drawer is locked closed so it cannot be swiped open over the form.
        MainActivity main = (MainActivity) getActivity();
        main.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar = (Toolbar) getActivity().findViewById(AppResources.Id.toolbar);
        tabLayout = (TabLayout) getActivity().findViewById(AppResources.Id.tabBottom);

        // The activity's toolbar and bottom tab bar are hidden while this screen is shown.
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }

        if (tabLayout.getVisibility() == View.VISIBLE) {
            tabLayout.setVisibility(View.GONE);
        }
        // Can be null, and the null checks in onCreateView and populateFields then leave the form
        // empty.
        userProfile = AppController.getInstance().getLoginDetail();

        profileLoaded = false;

        // One dialog is shared by updateProfile and its callbacks, and those callbacks close it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please Wait...");

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        prefs = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        // The three values come from AppController builders. sessionToken and authToken are later
        // concatenated into request URLs, and userAgent is sent as a header.
        sessionToken = AppController.getInstance().buildEventUrl("abc");
        authToken = AppController.getInstance().buildAuthParams("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");

        submitButton = (Button) view.findViewById(AppResources.Id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Looked up a second time, now in this fragment's own layout, which replaces the reference
        // to the activity toolbar hidden above.
        toolbar = (Toolbar) view.findViewById(AppResources.Id.toolbar);
        profileImage = (ImageView) view.findViewById(AppResources.Id.profileEditImage);

        rootLayout = (CoordinatorLayout) view.findViewById(AppResources.Id.coordinatorLayout);
        designations = new ArrayList<>();

        // Shown every time the view is created, including when the form is already filled.
        Snackbar
                .make(rootLayout, "Please complete your profile", Snackbar.LENGTH_LONG)
                .show();

        designationInput = (AutoCompleteTextView) view.findViewById(AppResources.Id.actv_designation);
        locationInput = (AutoCompleteTextView) view.findViewById(AppResources.Id.actv_loaction);
        appVersion = AppController.getInstance().getAppVersion("abc");

        // On gaining focus, it attaches a fresh AutoCompleteAdapter if a network is available.
        // Otherwise it shows a Snackbar whose TURN ON action tries to switch mobile data on.
        locationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        locationInput.setAdapter(new AutoCompleteAdapter(getContext()));

                    } else {
                        Snackbar
                                .make(
                                        rootLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON",
                                        new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                try {
                                                    // Reads the connectivity manager's private mService
                                                    // field, then calls that object's hidden
                                                    // setMobileDataEnabled(true) through reflection. Any
                                                    // exception along the way, such as a field or method
                                                    // that does not exist on the device, is only
                                                    // printed.
                                                    final ConnectivityManager conman = (ConnectivityManager) getContext().getSystemService(
                                                            Context.CONNECTIVITY_SERVICE);
                                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                                    final Field iConnectivityManagerField = conmanClass
                                                            .getDeclaredField("mService");
                                                    iConnectivityManagerField.setAccessible(true);
                                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                                    final Class iConnectivityManagerClass = Class
                                                            .forName(iConnectivityManager.getClass().getName());
                                                    final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                                                            .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                                    setMobileDataEnabledMethod.setAccessible(true);

                                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).setActionTextColor(Color.RED)
                                .show();
                    }
                }
            }
        });
        // Focus listeners fire only when focus changes, so this handler covers a tap on a field
        // that already has focus. It acts on ACTION_UP, when the finger is lifted.
        locationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        locationInput.setAdapter(new AutoCompleteAdapter(getContext()));

                    } else {
                        Snackbar
                                .make(
                                        rootLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON",
                                        new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                try {
                                                    final ConnectivityManager conman = (ConnectivityManager) getContext().getSystemService(
                                                            Context.CONNECTIVITY_SERVICE);
                                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                                    final Field iConnectivityManagerField = conmanClass
                                                            .getDeclaredField("mService");
                                                    iConnectivityManagerField.setAccessible(true);
                                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                                    final Class iConnectivityManagerClass = Class
                                                            .forName(iConnectivityManager.getClass().getName());
                                                    final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                                                            .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                                    setMobileDataEnabledMethod.setAccessible(true);

                                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).setActionTextColor(Color.RED)
                                .show();
                    }
                }
                // Returning false leaves the touch unconsumed, so the field still does its own
                // handling, such as placing the cursor and opening the keyboard.
                return false;
            }

        });

        // Every time the field gains focus, the designation list is fetched again. sessionToken is
        // appended straight after ".json" in the URL.
        designationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    String req_url = "https://static.eventsapp.example/json/designation.json" + sessionToken;
                    JsonArrayRequest designationsRequest = new JsonArrayRequest(req_url,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public final void onResponse(JSONArray response) {
                                    // Removing the list from itself empties it, so fetching again
                                    // on a later focus replaces the entries rather than
                                    // duplicating them.
                                    designations.removeAll(designations);
                                    for (int i = 0; i < response.length(); i++) {
                                        // An entry without "text" or "code" is printed and
                                        // skipped, and the remaining entries are still added.
                                        try {
                                            JSONObject jsonObject = (JSONObject) response.get(i);
                                            String designation = jsonObject.getString("text");
                                            String designationId = jsonObject.getString("code");
                                            designations.add(new DesignationItem(designation, designationId));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                // Errors are ignored. The list keeps its earlier content, because
                                // it is cleared only when a response arrives.
                                @Override
                                public final void onErrorResponse(VolleyError error) {

                                }
                            }) {
                        @Override
                        public final Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            AppController.getInstance().getAppVersion("abc");
                            headers.put("User-Agent", userAgent);

                            return headers;
                        }
                    };
                    AppController.getInstance().addToRequestQueue(designationsRequest);
                    // The adapter is created straight away, before the response, on the
                    // designations list that the callback fills later.
                    designationInput.setAdapter(new DesignationAdapter(getContext(), designations));
                }

            }
        });


        // Picking a suggestion fills the field with its description and stores its place id. Text
        // typed without a pick leaves placeCode at its previous value.
        locationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place selected = (Place) parent.getItemAtPosition(position);
                // This description is what validateForm later checks for a comma, and what
                // saveProfile splits into city and country.
                cityName = selected.description;
                locationInput.setText(cityName);
                placeCode = selected.placeId;
            }

        });
        nameInput = (EditText) view.findViewById(AppResources.Id.user_name);
        emailInput = (EditText) view.findViewById(AppResources.Id.user_email);
        companyInput = (EditText) view.findViewById(AppResources.Id.user_company);
        // Uses the same id as locationInput, so both fields refer to the one view.
        locationEditText = (EditText) view.findViewById(AppResources.Id.actv_loaction);
        logoutButton = (Button) view.findViewById(AppResources.Id.hjd);
        // Clears the stored login, sends a login_value of false to OneSignal, and records the
        // logout flag before the restart. commit writes synchronously, so the flag is on disk
        // before MainActivity is launched.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppController.getInstance().clearLoginDetail();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("login_value", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(jsonObject);
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit().
                        putBoolean("islogout", true).commit();
                Intent i = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP starts MainActivity with the activities above an existing MainActivity
                // cleared. finishAffinity then finishes this activity and every activity below it
                // in the task that has the same affinity.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finishAffinity();
            }
        });
        mobileInput = (EditText) view.findViewById(AppResources.Id.user_mobile_number);

        aboutInput = (EditText) view.findViewById(AppResources.Id.user_about_edit);
        // The lines after populateFields set the location from city and country. populateFields
        // runs again at the end of onCreateView, though, and its own location rules decide the
        // final text.
        if (userProfile != null) {
            userProfile = AppController.getInstance().getLoginDetail();
            populateFields();
            savedCity = userProfile.city;
            savedCountry = userProfile.country;
            nameInput.setText(userProfile.name);
            // City "Pune" with country "India" gives "Pune, India". An empty city with "India"
            // gives "India", and both null give "".
            if (savedCity != null && !savedCity.isEmpty()) {
                if (savedCountry != null) {
                    locationInput.setText(savedCity + ", " + savedCountry);
                } else {
                    locationInput.setText(savedCity);
                }
            } else {
                if (savedCountry != null) {
                    locationInput.setText(savedCountry);
                } else {
                    locationInput.setText("");
                }
            }
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Before Android 6.0 there are no runtime permissions, so the chooser opens
                // directly. From 6.0 on, request code 1 is checked first and requested if it is
                // not granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ImageChooser.showChooser(getActivity());
                } else {
                    boolean haspermission = PermissionUtils.hasPermission(getActivity(), 1);
                    if (haspermission) {
                        // We have permission, do the thing!
                        ImageChooser.showChooser(getActivity());
                    } else {
                        // We do not have permission, go get that permission!
                        PermissionUtils.requestPermission(1, getActivity());
                    }
                }
            }
        });

        // Runs even when userProfile is null; populateFields then does nothing.
        populateFields();
        return view;
    }

    /**
     * Offline, it only shows the TURN ON Snackbar. Online, saveProfile runs only when validateForm
     * returns true, and validateForm has already focused the field that failed.
     */
    public final void submitForm() {
        if (isNetworkAvailable()) {
            //first validate the form then move ahead
            //if this becomes true that means validation is successfull
            if (validateForm()) {
                saveProfile();
            }
        } else {
            Snackbar
                    .make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("TURN ON",
                            new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    try {

                                        final ConnectivityManager conman = (ConnectivityManager) getContext().getSystemService(
                                                Context.CONNECTIVITY_SERVICE);
                                        final Class conmanClass = Class.forName(conman.getClass().getName());
                                        final Field iConnectivityManagerField = conmanClass
                                                .getDeclaredField("mService");
                                        iConnectivityManagerField.setAccessible(true);
                                        final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                        final Class iConnectivityManagerClass = Class
                                                .forName(iConnectivityManager.getClass().getName());
                                        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                                                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                        setMobileDataEnabledMethod.setAccessible(true);

                                        setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setActionTextColor(Color.RED)
                    .show();
        }


    }

    /**
     * Clears the login and restarts MainActivity. Unlike the logout button handler, it sends no
     * OneSignal tag, writes no islogout flag, and finishes only this activity.
     */
    private void logout(View view) {
        AppController.getInstance().clearLoginDetail();

        Intent i = new Intent(getActivity(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * The checks run in a fixed order: location, name, email, company, designation, mobile. The
     * first one that fails focuses its field, sets its error text and clears the errors of some
     * earlier fields, and true comes back only when all of them pass.
     */
    private boolean validateForm() {
        boolean result = false;

        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String company = companyInput.getText().toString();
        String designation = designationInput.getText().toString();

        // Uses the untrimmed text, which needs at least 5 characters and a comma. "Pune" fails
        // with no comma, "Pune,IN" passes with 7 characters, and "A,B" fails with only 3.
        if (this.locationInput.getText().toString().length() < 5 || !this.locationInput.getText().toString().contains(",")) {
            result = false;
            this.nameInput.setError(null);
            this.designationInput.setError(null);
            this.companyInput.setError(null);
            this.locationInput.requestFocus();
            this.locationInput.setError("Please Enter Your City,Country");
        } else {

            String about = this.aboutInput.getText().toString();

            name = name.trim();
            email = email.trim();
            company = company.trim();
            designation = designation.trim();
            about = about.trim();

            // The trimmed name must not be empty, so a name of only spaces fails.
            if (this.nameInput.getText().toString().length() == 0 || name.equals("")) {
                result = false;
                this.nameInput.requestFocus();
                this.designationInput.setError(null);
                this.companyInput.setError(null);
                this.nameInput.setError("Please enter your Name");
            } else {
                if (email.length() < 0) {
                    result = false;
                } else {
                    // Compiled on every call with CASE_INSENSITIVE set. The email is trimmed
                    // first, so surrounding spaces do not cause a failure.
                    emailPattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
                    emailMatcher = emailPattern.matcher(email);
                    result = emailMatcher.matches();
                }

                // A failed email only moves focus to the email field; it sets no error text and
                // clears no other field's error.
                if (!result) {
                    this.emailInput.requestFocus();
                    result = false;
                } else if (company.length() == 0 || company.equals("")) {
                    result = false;
                    this.companyInput.requestFocus();
                    this.nameInput.setError(null);
                    this.designationInput.setError(null);
                    this.companyInput.setError("Please enter your Company");
                } else if (designation.length() == 0 || designation.equals("")) {
                    result = false;
                    this.designationInput.requestFocus();
                    this.nameInput.setError(null);
                    this.companyInput.setError(null);
                    this.designationInput.setError("Please enter your Designation");
                } else if (!this.mobileInput.getText().toString().matches("[0-9]+") || (this.mobileInput.getText().toString().length() <= 5 ||
                        this.mobileInput.getText().toString().length() >= 17)) {
                    result = false;
                    this.mobileInput.requestFocus();
                    this.nameInput.setError(null);
                    this.designationInput.setError(null);
                    this.companyInput.setError(null);
                    this.mobileInput.setError("Please enter valid mobile number");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    String updateQuery;
    String attendQuery;

    /**
     * Copies the trimmed form values into userProfile, which updateProfile then sends. If a photo
     * is pending, it is uploaded first and the update starts only from the upload's success
     * callback.
     */
    private void saveProfile() {

        String email = emailInput.getText().toString();
        email = email.trim();

        final String name = nameInput.getText().toString();
        final String company = companyInput.getText().toString();
        final String designation = designationInput.getText().toString();
        final String location = locationInput.getText().toString();
        // Splits at every comma: loc[0] is the city and loc[1] the country, and any text after a
        // second comma is dropped. "Pune, India" gives "Pune" and "India" once trimmed. A limit of
        // -1 keeps a trailing empty part, so "Pune," gives "Pune" and "".
        String[] loc = location.split(",", -1);
        // validateForm has already required a comma, so loc has at least two entries here. These
        // locals hide the fields countryName and cityName, which therefore stay unchanged.
        String countryName = loc[1];
        final String cityName = loc[0];
        String phoneNumber = mobileInput.getText().toString();
        String about = aboutInput.getText().toString();
        about = about.trim();

        String nam = name.trim();
        String ema = email.trim();
        String comp = company.trim();
        String desig = designation.trim();
        String countr = countryName.trim();
        String cit = cityName.trim();
        String mobile = phoneNumber.trim();
        // The region always goes as an empty string. placeCode and regionCode are whatever
        // populateFields or a suggestion pick left in them.
        String rgn = "".trim();

        userProfile.name = nam;
        userProfile.about = about;
        userProfile.company = comp;
        userProfile.designation = desig;
        userProfile.country = countr;
        userProfile.city = cit;
        userProfile.region = rgn;
        userProfile.placeId = placeCode;
        userProfile.regionCode = regionCode;
        userProfile.phone = mobile;
        userProfile.userType = userType;
        about.isEmpty();

        // A pending photo is sent as a multipart request, and the dialog created here closes in
        // both the error and the response callback.
        if (imageSelected == 1) {
            final ProgressDialog loading = new ProgressDialog(getContext());
            loading.setTitle("Please wait");
            loading.show();


            String url = "https://api.eventsapp.example/index.php/v2/auth/" + sessionToken + "&action=photo_upload";
            MultipartEntity entity = new MultipartEntity();
            try {
                // Sends the image file, an upload key, and the user as "encode_" + id + "_" +
                // encodeUser. If adding a part throws, the request is still sent with the parts
                // already added.
                entity.addPart("image", new FileBody(photoFile));
                entity.addPart("key", new StringBody("YOUR_UPLOAD_KEY"));
                entity.addPart("user", new StringBody("encode_" + userProfile.id + "_" + userProfile.encodeUser));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Volley.newRequestQueue(getContext());
            MultipartRequest multipartRequest;
            // This MultipartRequest takes the error listener before the success listener.
            multipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog closes; the details are not sent, and
                    // imageSelected stays 1, so the next submit uploads again.
                    loading.cancel();
                }

            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loading.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // imageSelected is reset before updateProfile, so a retry after a failed
                        // update skips the upload. A reply that is not JSON or has no status is
                        // only printed, and no update follows.
                        if (status.equals("1")) {
                            imageSelected = 0;
                            updateProfile();
                        } else {
                            Snackbar
                                    .make(rootLayout, "Failed to upload Image", Snackbar.LENGTH_SHORT)

                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, entity);

            AppController.getInstance().addToRequestQueue(multipartRequest);
        } else {
            updateProfile();
        }
    }

    /**
     * Posts the edited details. When the server accepts them, it saves the returned ids locally,
     * marks the user as logged in, and then posts an attend request for the stored event. The
     * progress dialog cannot be cancelled, and it closes only in the attend callbacks, on a
     * refused update or in the update error handler.
     */
    final void updateProfile() {
        // User id and authToken go in the query string. For id 42 the query starts
        // "?Screen=Edit_Profile&User_id=42&action=Update_Details" and ends with authToken.
        updateQuery = "?Screen=Edit_Profile&User_id=" + userProfile.id + "&action=Update_Details" + authToken;
        String url = "https://api.eventsapp.example/index.php/v2/auth/" + updateQuery;

        // The dialog is made non-cancelable, so the user cannot dismiss it while the requests are
        // running.
        progressDialog.show();
        progressDialog.setCancelable(false);

        Map<String, String> updateParam = new HashMap<String, String>();
        // key and source come from string resources; source is api_user followed directly by
        // app_id.
        updateParam.put("key", getString(AppResources.Strings.api_key));
        updateParam.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));
        updateParam.put("meinfo", "YOUR_MEINFO_TOKEN");

        // With id "42" and encodeUser "x9", this gives "encode_42_x9".
        updateParam.put("user", "encode_" + userProfile.id + "_" + userProfile.encodeUser);
        updateParam.put("phone", userProfile.phone);
        updateParam.put("name", userProfile.name);
        // A location typed, not picked from the suggestions, has no place id; the request
        // refuses a null value, so it goes as "" beside the typed city and country.
        updateParam.put("place_id", userProfile.placeId == null ? "" : userProfile.placeId);
        updateParam.put("city", userProfile.city);
        updateParam.put("country", userProfile.country);
        updateParam.put("company", userProfile.company);
        updateParam.put("designation", userProfile.designation);
        updateParam.put("about", userProfile.about);


        if (photoBytes != null) {
            if (imageSelected == 1) {
                new DataOutputStream(imageStream).toString();
            }
        }

        // The update reply must carry userData with an id, plus encodeuser. Only then does the
        // success path save anything and go on to the attend request.
        JsonPostRequest updateRequest = new JsonPostRequest(url, updateParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject response) {
                        try {
                            // Reads userData, encodeuser and userData.id; a reply without one of
                            // them (a refusal) saves nothing and sends no attend. A missing
                            // profilepicture keeps the stored one.
                            JSONObject obj = response.getJSONObject("userData");
                            userProfile.encodeUser = response.getString("encodeuser");
                            String userId = obj.getString("id");
                            userProfile.id = userId;
                            userProfile.profilePicture = obj.optString("profilepicture", userProfile.profilePicture);
                            if (!(userProfile.userType == 0 || userProfile.userType == 1 || userProfile.userType == 3)) {
                                userProfile.profilePicture = obj.optString("profilepicture", userProfile.profilePicture);
                            }

                        } catch (JSONException ex) {
                            progressDialog.dismiss();
                            Snackbar.make(rootLayout, "Could not update details", Snackbar.LENGTH_LONG).show();
                            return;
                        }

                        // Saved only after the reply has been read. commit writes the
                        // USER_LOGGED_IN flag synchronously, before the attend request is queued.
                        AppController.getInstance().saveLoginDetail(userProfile);
                        SharedPreferences.Editor loggedIn = prefs.edit();
                        loggedIn.putBoolean("USER_LOGGED_IN", true);
                        loggedIn.commit();
                        // The attend query uses the id and encodeUser that came back in the update
                        // reply, not the values sent in the update.
                        attendQuery = "?Screen=Event_Detail&user_id=" + userProfile.id + "&event_id=" + userProfile.eventId + "&action=attend&c_token=" + userProfile.encodeUser;
                        String url = "https://api.eventsapp.example/index.php/v2/auth/" + attendQuery;

                        Map<String, String> attendParams = new HashMap<String, String>();

                        attendParams.put("user", "encode_" + userProfile.id + "_" + userProfile.encodeUser);
                        attendParams.put("key", getString(AppResources.Strings.api_key));
                        attendParams.put("meinfo", "YOUR_MEINFO_TOKEN");
                        attendParams.put("event_id", userProfile.eventId);
                        attendParams.put("action", "attend");
                        attendParams.put("attendFlag", "1");
                        attendParams.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));

                        JsonPostRequest attendRequest = new JsonPostRequest(url, attendParams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Closed first on every attend response, whatever its status.
                                progressDialog.dismiss();
                                if (response != null) {
                                    String status = response.optString("status");
                                    // On status "1", eventPrivacy becomes "0" and the profile is
                                    // saved again. This activity is then finished, and
                                    // MainActivity is started with request code 1121.
                                    if (status.equals("1")) {
                                        Snackbar
                                                .make(rootLayout, "You are Attending this event", Snackbar.LENGTH_SHORT)

                                                .show();
                                        userProfile.eventPrivacy = "0";
                                        AppController.getInstance().saveLoginDetail(userProfile);

                                        Intent i = new Intent(getContext(), MainActivity.class);
                                        getActivity().finish();
                                        startActivityForResult(i, 1121);
                                    } else if (status.equals("0")) {
                                        // On status "0", each invalidData entry is read. An entry
                                        // without "what" or "why" stops the loop with a printed
                                        // exception, and any other status shows nothing.
                                        try {
                                            JSONObject dataError = response.getJSONObject("error");

                                            JSONArray error = dataError.getJSONArray("invalidData");
                                            for (int j = 0; j < error.length(); j++) {
                                                JSONObject e = error.getJSONObject(j);
                                                String what = e.getString("what");
                                                String why = e.getString("why");
                                                // These fields keep the last entry read, and the
                                                // exceed-limit dialog uses them as its title and
                                                // message.
                                                invalidField = what;
                                                invalidReason = why;

                                                // A city or country complaint shows the
                                                // complete-profile toast once for each such entry.
                                                if (what.equals("city") || what.equals("country")) {
                                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                                } else if (what.equals("exceed-limit")) {
                                                    final AlertDialog.Builder exceedalert = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle);
                                                    exceedalert.setTitle(invalidField)
                                                            .setMessage(invalidReason)
                                                            .show();


                                                }
                                            }
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                            }

                        }) {
                            @Override
                            public final Map<String, String> getHeaders() throws AuthFailureError {

                                Map<String, String> tparams = new HashMap<String, String>();
                                // The header value is built fresh here rather than taken from the
                                // userAgent field.
                                tparams.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

                                return tparams;
                            }
                        };
                        AppController.getInstance().addToRequestQueue(attendRequest);

                    }
                }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Closes the dialog and offers RETRY. Retry runs again only when a network is
                // available and the form still passes validation.
                progressDialog.dismiss();
                Snackbar
                        .make(rootLayout, "Could not update details", Snackbar.LENGTH_LONG)
                        .setAction("RETRY",
                                new View.OnClickListener() {
                                    // A retry re-runs validation and the whole saveProfile flow;
                                    // a photo picked here was uploaded before the details were
                                    // sent, so it is not uploaded again.
                                    @Override
                                    public final void onClick(View v) {
                                        try {
                                            if (isNetworkAvailable()) {
                                                if (validateForm()) {
                                                    saveProfile();
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).setActionTextColor(Color.RED)
                        .show();

            }
        }) {
            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The same userAgent that the designation request sends.
                params.put("User-Agent", userAgent);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(updateRequest);
    }

    /**
     * True only when there is an active network and it reports being connected; with no active
     * network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    String invalidField;
    String invalidReason;

    @Override
    public final void onStart() {
        super.onStart();

    }

    @Override
    public final void onStop() {
        super.onStop();

    }

    /**
     * 1016 is treated as a camera result whose thumbnail comes from the "data" extra, and 1017 as
     * a gallery pick read through MediaStore. Any exception in either branch is only printed; a
     * camera result has set imageSelected to 1 by then, a gallery pick sets it only once read.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageSelected is set before the thumbnail is read, so it stays 1 even if a later step
        // throws.
        if (requestCode == ImageChooser.CAMERA && resultCode == Activity.RESULT_OK) {
            imageSelected = 1;
            try {
                // The name has one-second precision, so two picks in the same second share a name,
                // and saveBitmap replaces the earlier file.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                // Uses the small bitmap in the "data" extra, not a full-size capture.
                Bitmap imageBitmap = (Bitmap) data.getExtras().getParcelable("data");
                photoFile = saveBitmap(imageBitmap, "IMG_" + timeStamp);

                final Bitmap photo = ImageResultHelper.handleCameraResult(data, profileImage, getContext());
                imageStream = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail; the JPEG bytes stay in imageStream.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resolves the picked Uri to a file path through MediaStore's DATA column, then decodes
        // that file.
        if (requestCode == ImageChooser.GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
                // The path comes from the DATA column of the first row. When the query returns
                // null or no row, the exception is caught below, and photoFile and imageSelected
                // keep their previous values.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                File file = new File(picturePath);
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // Decodes at one eighth of each side, so a 4000x3000 image comes in at about
                // 500x375.
                o2.inSampleSize = 8;
                Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath(), o2);
                // Scales to exactly 200x200 and ignores the aspect ratio, so 500x375 is stretched
                // to a square.
                Bitmap bm2 = Bitmap.createScaledBitmap(bit, 200, 200, true);
                photoFile = saveBitmap(bm2, "IMG_" + timeStamp);
                // Set only after the file is written, so a gallery result that fails earlier
                // leaves the previous photo choice in place.
                imageSelected = 1;


                final Bitmap photo = ImageResultHelper.handleGalleryResult(data, profileImage, getContext());
                imageStream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
                // The bytes of the displayed image go into photoBytes, which updateProfile checks.
                photoBytes = imageStream.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a full-quality JPEG to an "eventsapp" directory in external storage, under the given
     * name with no extension. It replaces any existing file of that name.
     */
    private static File saveBitmap(Bitmap bitmap, String filename) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/eventsapp");

        if (!directory.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, the write
            // below throws and the exception is printed.
            directory.mkdirs();
        }

        File saveFile = new File(directory, filename);
        if (saveFile.exists()) {
            saveFile.delete();
        }

        // A failed write is only printed, and the File is still returned even though it may be
        // empty or absent.
        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFile;
    }

    /**
     * Reloads userProfile from AppController and copies it into the form. It does nothing when
     * userProfile is null.
     */
    private void populateFields() {
        if (userProfile != null) {
            userProfile = AppController.getInstance().getLoginDetail();
            nameInput.setText(userProfile.name);
            String saCity = userProfile.city;
            String saCountry = userProfile.country;
            if (saCity != null && !saCity.isEmpty()) {
                if (saCountry != null) {
                    locationInput.setText(saCity + ", " + saCountry);
                } else {
                    locationInput.setText(saCity);
                }
            } else {
                if (saCountry != null) {
                    locationInput.setText(saCountry);
                } else {
                    locationInput.setText("");
                }
            }

            // With no stored email the field stays empty and is made focusable, so the user can
            // type one.
            if (userProfile.email != null) {
                emailInput.setText(userProfile.email);
            } else {
                emailInput.setFocusable(true);
            }
            userType = userProfile.userType;
            // The literal text "null" counts as no value, just like a Java null, for about,
            // company, designation and phone.
            if (userProfile.about != null && !userProfile.about.equals("null")) {
                aboutInput.setText(userProfile.about);
            }
            if (userProfile.company != null && !userProfile.company.equals("null")) {
                companyInput.setText(userProfile.company);
            }
            if (userProfile.designation != null && !userProfile.designation.equals("null")) {
                designationInput.setText(userProfile.designation);
            }
            if (userProfile.phone != null && !userProfile.phone.equals("null")) {
                // Keeps only the text after the first hyphen: "91-98765" shows "98765", and a
                // phone with no hyphen shows in full.
                if (userProfile.phone.contains("-")) {
                    int index = userProfile.phone.indexOf("-");
                    String ph = userProfile.phone;
                    mobileInput.setText(ph.substring(index + 1));

                } else {
                    mobileInput.setText(userProfile.phone);
                }
            } else {
                mobileInput.setText("");
            }
            // This pass overrides the location text set above. A place id that is not "null",
            // together with a regionCode, gives "city,country" with no space. A place id without a
            // regionCode gives the city alone, and no place id with a regionCode gives the country
            // alone. Otherwise the earlier text stays.
            placeCode = userProfile.placeId;
            cityName = userProfile.city;
            regionCode = userProfile.regionCode;
            countryName = userProfile.country;
            if (placeCode != null && !placeCode.equals("null")) {
                if (regionCode != null) {
                    locationInput.setText(cityName + "," + countryName);
                } else {
                    locationInput.setText(cityName);
                }
            } else {
                if (regionCode != null) {
                    locationInput.setText(countryName);
                }
            }

            // Loads the stored picture URL, crops it to a circle and resizes it to 100x100 in
            // profileImage. Both callbacks are empty, so a failed load changes nothing.
            Picasso.with(getContext())
                    .load(userProfile.profilePicture)
                    .transform(new CircleTransform())
                    .resize(100, 100)
                    .into(profileImage, new Callback() {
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
    public final void onResume() {
        // Reports a screen view named by the package name followed by ",Complete Profile" each
        // time the fragment resumes.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "Complete Profile");
        super.onResume();
    }
}
