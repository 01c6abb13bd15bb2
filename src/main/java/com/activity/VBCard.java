/*
 * Shows one entry picked from a list as a card and lets the user act on it. onCreate reads the
 * entry, the calling list's name and, for agendas, the agenda from the Intent. It fills the header
 * and rows for that list, then wires the toolbar, social and action buttons. Connect, follow,
 * bookmark and reminder taps post a parameter map through AppController's request queue; the reply
 * handler reads the connectType and agendaModel fields set before the post, then updates the
 * button and requestSent. The up arrow reports position and request_sent back to the caller, and
 * formatPostDate computes reminder times.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.transform.BlurTransformation;
import app.transform.CropCircleTransformation;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseActivity.BaseActivity;
import com.pelnodex.SpeakerListAdapter;
import com.enums.ConnectStatus;
import com.event.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.AgendaItem;
import com.syravel.events.ConnectionItem;
import com.syravel.events.UserInfo;
import com.network.JsonPostRequest;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visiting Card class to show profile details of user
 */
public class VBCard extends BaseActivity {
    /**
     * Header images: profilePhoto gets the circle-cropped picture and blurryImage the blurred
     * backdrop. secondRowIcon marks the row whose text view is phone; each list branch below
     * reuses that row for company, description or phone number.
     */
    private ImageView profilePhoto, blurryImage, shareIcon,
            fbLoginButton, linkedinButton, secondRowIcon;
    /**
     * Row containers set to GONE when their data is empty. profileLayout also takes the agenda
     * colour, and it is resized to wrap its content when the photo frame is removed.
     */
    private LinearLayout speakerLayout, socialLinkLayout,
            locationLayout, phoneLayout, mailLayout, profileLayout;
    /**
     * Filled only on agenda cards, inside speakerLayout, with the agenda's delegates.
     */
    private ListView speakerList;
    /**
     * Holds the round photo; removed on agenda cards and whenever the shown entry has no picture.
     */
    private FrameLayout profileViewFrame;
    /**
     * Logged-in user from AppController. Its id and encodeUser make up the user parameter of every
     * action post, and on visitor cards its id is compared with the shown entry's id to remove the
     * action button on one's own card.
     */
    UserInfo currentUser;
    /**
     * One button for every list kind; its text and tap action depend on activityName: connect or
     * message, follow, bookmark, or set a reminder.
     */
    Button sendButton;
    private Toolbar toolbar;
    /**
     * Entry shown on the card, read from the listData extra. On agenda cards it supplies the id,
     * email and social links; on the other cards nearly every row. Its connectStatus is changed in
     * place after a successful post.
     */
    AgendaDelegate userData;
    /**
     * Index of the entry in the caller's list, from the position extra; -1 when the extra is
     * absent. It is sent back only when a post has succeeded.
     */
    private int position;
    /**
     * Name of the calling list: agenda_list, visitor_list, speaker_list, chat_list or
     * exhibitor_list. It picks the row branch, the button action and the result code; a name
     * outside these leaves the list-specific rows as the layout defines them.
     */
    private String activityName;
    private TextView profileName, designation, location, phone, email;
    TextView shortBio;
    /**
     * Both are set from the last entry of error.invalidData in a status 0 reply. errorWhat decides
     * which alert appears; errorWhy keeps the reason text that came with it.
     */
    String errorWhat;
    String errorWhy;
    /**
     * Query string built on each action tap from a fixed Screen and action part followed by
     * AppController.buildAuthParams; it is appended to the auth endpoint address.
     */
    String authPath;
    /**
     * Kind of action being posted: visitorConnect, speakerConnect, exhibitorConnect or
     * agendaReminder. It is set just before each post and read again when the reply arrives, so
     * the reply is handled by the kind stored at that time; each card only ever sets one kind.
     */
    String connectType;
    /**
     * Starts false and becomes true after any post answered with status 1; nothing sets it back.
     * The up arrow uses it to choose the result it returns.
     */
    boolean requestSent = false;
    /**
     * Agenda from the agendaModel extra, set only on agenda cards. The reminder flow updates its
     * alertTime before posting and its follow after a successful reply.
     */
    AgendaItem agendaModel;
    /**
     * Last value produced by formatPostDate. Because it is a field, a later call that fails to
     * parse returns the earlier result unchanged.
     */
    String postDate;
    /**
     * Start time in 24-hour HH:mm:ss form, written by formatPostDate as one step of its
     * conversion.
     */
    String formattedTime;
    /**
     * Title shown in the reminder dialog; switched to the modify text once the agenda counts as
     * followed.
     */
    String reminderTitle = "Set Reminder Alert?";
    /**
     * About text of the viewed visitor from the auth reply; null until a status 1 reply sets it,
     * and the empty string when the reply has no about key.
     */
    String aboutText;

    /**
     * Builds the whole card in one pass: bind views, read extras, fill rows for the calling list,
     * then attach the click handlers. Only a visitor's about text is fetched from the network
     * here, and it fills shortBio when the reply arrives. The ResourceType suppression covers
     * reading a colour resource through getString further down.
     */
    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // vb_card has to hold every view looked up below, since each list kind uses a different
        // subset of them and none of the lookups is checked for null.
        setContentView(R.layout.vb_card);
        profileName = (TextView) findViewById(R.id.user_profile_name);
        profilePhoto = (ImageView) findViewById(R.id.user_profile_photo);
        sendButton = (Button) findViewById(R.id.send_message);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        designation = (TextView) findViewById(R.id.designation);
        blurryImage = (ImageView) findViewById(R.id.blurry_image);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        mailLayout = (LinearLayout) findViewById(R.id.mail_layout);
        socialLinkLayout = (LinearLayout) findViewById(R.id.social_link_layout);
        shareIcon = (ImageView) findViewById(R.id.share);
        fbLoginButton = (ImageView) findViewById(R.id.fb_login_button);
        linkedinButton = (ImageView) findViewById(R.id.linkedin_login_btn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        secondRowIcon = (ImageView) findViewById(R.id.second_row_icon);
        profileViewFrame = (FrameLayout) findViewById(R.id.flProfileView);
        profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
        // Logged-in user kept by AppController; needed for the own-card check on visitors and for
        // the user parameter of every action post.
        currentUser = AppController.getInstance().getLoginDetail();
        if (getIntent() != null) {
            // listData must carry an AgendaDelegate for every list kind, agendas included; all the
            // branches below read its fields without a null check.
            userData = (AgendaDelegate) getIntent().getSerializableExtra("listData");
            // The activity extra is required: it is compared with equals throughout onCreate and
            // in the click listeners, and it decides every list-specific step.
            activityName = getIntent().getStringExtra("activity");
            //------------------ code for speaker list ------------------------------------------//
            if (activityName.equals("agenda_list")) {
                // Agenda cards also carry the AgendaItem whose follow flag, colour, delegates,
                // description, time, subject and venue are shown.
                agendaModel = (AgendaItem) getIntent().getSerializableExtra("agendaModel");
                // A follow value of "1" means a reminder already exists and shows MODIFY REMINDER;
                // empty, missing or any other value shows Set Reminder.
                String reminderStatus = agendaModel.follow;
                if (StringUtils.isNotEmpty(reminderStatus)) {
                    if (reminderStatus.equals("1")) {
                        sendButton.setText("MODIFY REMINDER");
                    } else sendButton.setText("Set Reminder");
                } else sendButton.setText("Set Reminder");
                speakerLayout = (LinearLayout) findViewById(R.id.speaker);
                speakerList = (ListView) findViewById(R.id.speaker_list);
                try {
                    // parseColor throws for colour text it cannot read, and the catch takes any
                    // exception, so a bad or missing agenda colour leaves the layout's own
                    // background in place.
                    profileLayout.setBackgroundColor(Color.parseColor(agendaModel.color));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // delegates must be non-null here; an empty list leaves speakerLayout as the
                // layout sets it and the adapter is never created.
                List<AgendaDelegate> speakerModelArray = agendaModel.delegates;
                if (speakerModelArray.size() > 0) {
                    speakerLayout.setVisibility(View.VISIBLE);
                    // The adapter is set on the list before rows are added, so each add followed
                    // by a notify refreshes the rows already on screen.
                    SpeakerListAdapter adapter = new SpeakerListAdapter(getBaseContext(), R.layout.speakers_row, true);
                    speakerList.setAdapter(adapter);

                    // Adds the delegates in list order and notifies after each add; three
                    // delegates give three rows and three notifications.
                    for (int i = 0; i < speakerModelArray.size(); i++) {
                        adapter.add(speakerModelArray.get(i));
                        adapter.notifyDataSetChanged();

                    }
                }
                // keeps the parent from scrolling while the speaker list is touched
                speakerList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only DOWN and UP change the parent's intercepting; MOVE and every other
                        // action leave it as it was set on DOWN until the finger lifts.
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // From the first touch on, the parent may not take the gesture
                                // over, so a vertical drag scrolls the list instead of the card.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Lifting the finger hands touch handling back to the parent for
                                // later gestures outside the list.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // The event is still passed to the list itself so it scrolls and handles
                        // taps; returning true tells the framework the touch was consumed here.
                        v.onTouchEvent(event);
                        return true;
                    }
                });
            }
            try {
                // getIntExtra yields -1 when no position was passed, the same value the up arrow
                // sends when nothing changed.
                position = getIntent().getIntExtra("position", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The toolbar becomes the action bar so the home-as-up arrow shows; its taps go to the
            // navigation listener set next.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow reports back to the caller. Only after a successful post does it return
            // the real position with a code naming the calling list; otherwise it returns position
            // -1 and request_sent false.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: following a speaker from the speaker list returns position and true
                    // under 5557; a reminder set from an agenda returns them under 5553.
                    if (requestSent) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("position", position);
                        returnIntent.putExtra("request_sent", true);
                        if (activityName.equals("agenda_list")) {
                            setResult(5553, returnIntent);
                        } else if (activityName.equals("exhibitor_list")) {
                            setResult(5554, returnIntent);
                        } else if (activityName.equals("speaker_list")) {
                            setResult(5557, returnIntent);
                        } else if (activityName.equals("visitor_list")) {
                            setResult(5552, returnIntent);
                        }
                        // For a list name matched by none of the branches above, no result is set
                        // before the activity finishes.
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("position", -1);
                        returnIntent.putExtra("request_sent", false);
                        // In the unchanged case the caller gets 5552 whatever list it is, with
                        // position -1 marking that nothing was sent.
                        setResult(5552, returnIntent);
                        finish();
                    }
                }
            });
            currentUser = AppController.getInstance().getLoginDetail();

            getWindow().getDecorView().findViewById(android.R.id.content);
            // location and shortBio are looked up here and filled only by the list branches
            // further down.
            location = (TextView) findViewById(R.id.location);
            shortBio = (TextView) findViewById(R.id.user_profile_short_bio);
            // Agenda cards and entries without a picture skip the photo and use the compact header
            // of the else branch.
            if (!activityName.equals("agenda_list") && StringUtils.isNotEmpty(userData.profilePicture)) {
                // The photo first tries the picture URL with ?type=large appended, cropped to a
                // circle; if that load fails, onError loads the plain URL the same way.
                Picasso.with(getBaseContext())
                        .load(userData.profilePicture + "?type=large").transform(new CropCircleTransformation()).into(profilePhoto, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getBaseContext()).load(userData.profilePicture).transform(new CropCircleTransformation()).into(profilePhoto);
                    }
                });
                // The backdrop uses the plain URL blurred; if that fails, the bundled user_profile
                // drawable is blurred and shown in its place.
                Picasso.with(getBaseContext())
                        .load(userData.profilePicture).transform(new BlurTransformation(getBaseContext())).into(blurryImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getBaseContext()).load(R.drawable.user_profile).transform(new BlurTransformation(getBaseContext())).into(blurryImage);
                    }
                });
            } else {
                // Without a photo, the photo frame is removed and both the backdrop and
                // profileLayout are set to full width and wrap-content height, so the header
                // shrinks to the height of its text.
                profileViewFrame.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = blurryImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT; //WIDTH
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; //HEIGHT
                blurryImage.setLayoutParams(params);
                ViewGroup.LayoutParams paramsLayout = profileLayout.getLayoutParams();
                paramsLayout.width = ViewGroup.LayoutParams.MATCH_PARENT; //WIDTH
                paramsLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT; //HEIGHT
                profileLayout.setLayoutParams(paramsLayout);
                if (activityName.equals("exhibitor_list")) {
                    // Exhibitors without a picture get a fixed background: getString on a colour
                    // resource returns its hex text, which parseColor reads back; this is the call
                    // the ResourceType suppression on onCreate covers.
                    profileLayout.setBackgroundColor(Color.parseColor(getString(R.color.background_image)));
                }

            }

            // An empty name keeps whatever text the layout gives profileName.
            if (StringUtils.isNotEmpty(userData.name)) {
                profileName.setText(userData.name);
            }

            // One case per calling list decides which rows show and what each holds. Every case
            // reads userData, the agenda case also agendaModel, and a name outside these cases
            // leaves the rows untouched.
            switch (activityName) {
                case "visitor_list":
                    // The about text is fetched only for visitors and only when online; offline,
                    // shortBio keeps what the layout gives it.
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        // source joins the api_user and app_id strings; together with key and
                        // meinfo it goes into every post in this class.
                        String source = getString(R.string.api_user) + getString(R.string.app_id);
                        Map<String, String> authParams = new HashMap<String, String>();
                        // Here the user parameter names the viewed visitor, as "encode_" plus its
                        // id; the action posts further down send the logged-in user's id and
                        // encodeUser instead.
                        authParams.put("user", "encode_" + userData.id);
                        authParams.put("key", getString(R.string.api_key));
                        authParams.put("meinfo", "YOUR_MEINFO_KEY");
                        authParams.put("source", source);
                        JsonPostRequest jsonObjectRequestAuth = new JsonPostRequest("https://api.events.example/index.php/v2/auth/", authParams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONObject userJsonObject = response;
                                // Only status "1" reads userData.about; on any other status
                                // aboutText keeps its earlier value, which on first load is null
                                // and hides the bio.
                                String status = userJsonObject.optString("status");
                                if (status.equals("1")) {
                                    JSONObject userDataJsonObject = userJsonObject.optJSONObject("userData");
                                    aboutText = userDataJsonObject.optString("about");
                                }
                                // A found about text is shown inside double quotes, so about Hello
                                // appears as "Hello", and shortBio is made visible if it was gone.
                                if (StringUtils.isNotEmpty(aboutText)) {
                                    shortBio.setText("\"" + aboutText + "\"");
                                    if (shortBio.getVisibility() == View.GONE) {
                                        shortBio.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (shortBio.getVisibility() == View.VISIBLE) {
                                        shortBio.setVisibility(View.GONE);
                                    }
                                }
                            }


                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }
                        ) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Every request in this class sends this single User-Agent header,
                                // built by AppController from the same argument.
                                Map<String, String> headersSys = new HashMap<>();
                                headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                return headersSys;
                            }
                        };
                        AppController.getInstance().addToRequestQueue(jsonObjectRequestAuth);
                    }
                    // For visitors the second row shows the company with the company icon; with no
                    // company the row is removed.
                    if (StringUtils.isNotEmpty(userData.company)) {
                        secondRowIcon.setImageResource(R.drawable.user_company);
                        phone.setText(userData.company);
                        phoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        phoneLayout.setVisibility(View.GONE);
                    }
                    // Designation shows under the name only when set; otherwise the view is
                    // hidden.
                    if (StringUtils.isNotEmpty(userData.designation)) {
                        if (designation.getVisibility() == View.GONE) {
                            designation.setVisibility(View.VISIBLE);
                        }
                        designation.setText(userData.designation);

                    } else {

                        if (designation.getVisibility() == View.VISIBLE) {
                            designation.setVisibility(View.GONE);

                        }
                    }

                    // Both city and country are needed; the text joins them with a comma, so Paris
                    // and France give "Paris, France". With either missing the whole location row
                    // is removed.
                    if (StringUtils.isNotEmpty(userData.city) && StringUtils.isNotEmpty(userData.country)) {
                        location.setText(userData.city + ", " + userData.country);
                    } else {
                        if (locationLayout.getVisibility() == View.VISIBLE) {
                            locationLayout.setVisibility(View.GONE);
                        }
                    }

                    // An empty email removes the whole mail row, icon included.
                    if (StringUtils.isNotEmpty(userData.email)) {
                        email.setText(userData.email);
                    } else {
                        if (mailLayout.getVisibility() == View.VISIBLE) {
                            mailLayout.setVisibility(View.GONE);
                        }
                    }
                    // The social row stays if either link exists and then shows only the matching
                    // buttons; with neither, the row is removed. Example: a linkedinId but no
                    // facebookId hides fbLoginButton and keeps linkedinButton.
                    if (StringUtils.isNotEmpty(userData.facebookId) || StringUtils.isNotEmpty(userData.linkedinId)) {
                        if (StringUtils.isNotEmpty(userData.facebookId)) {
                            if (fbLoginButton.getVisibility() == View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fbLoginButton.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(userData.linkedinId)) {
                            if (linkedinButton.getVisibility() == View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (linkedinButton.getVisibility() == View.VISIBLE) {
                                linkedinButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (socialLinkLayout.getVisibility() == View.VISIBLE) {
                            socialLinkLayout.setVisibility(View.GONE);
                        }
                    }
                    // On one's own card the button is removed. Otherwise pending, friend and any
                    // other non-empty status give Pending, Message and Connect; an empty status
                    // keeps the layout's button text.
                    if (currentUser.id.equals(userData.id)) {
                        sendButton.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isNotEmpty(userData.connectStatus)) {
                            if (userData.connectStatus.equals("pending")) {
                                sendButton.setText("Pending");
                            } else if (userData.connectStatus.equals("friend")) {
                                sendButton.setText("Message");
                            } else {
                                if (currentUser.id.equals(userData.id)) {
                                    sendButton.setVisibility(View.GONE);
                                } else {
                                    sendButton.setText("Connect");
                                }
                            }
                        }
                    }

                    break;

                case "agenda_list":
                    // For agendas the second row shows the description with the description icon
                    // and is removed when there is none.
                    if (StringUtils.isNotEmpty(agendaModel.description)) {
                        secondRowIcon.setImageResource(R.drawable.description);
                        phone.setText(agendaModel.description);
                        phoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        phoneLayout.setVisibility(View.GONE);
                    }
                    // The agenda time takes the place of the designation under the title and is
                    // hidden when empty.
                    if (StringUtils.isNotEmpty(agendaModel.time)) {
                        if (designation.getVisibility() == View.GONE) {
                            designation.setVisibility(View.VISIBLE);
                        }
                        designation.setText(agendaModel.time);

                    } else {

                        if (designation.getVisibility() == View.VISIBLE) {
                            designation.setVisibility(View.GONE);

                        }
                    }

                    // The subject is quoted into shortBio; agenda cards make no request for extra
                    // text.
                    if (StringUtils.isNotEmpty(agendaModel.subject)) {
                        shortBio.setText("\"" + agendaModel.subject + "\"");
                    } else {
                        if (shortBio.getVisibility() == View.VISIBLE) {
                            shortBio.setVisibility(View.GONE);
                        }
                    }

                    // The venue fills the location row as it is, with no joining of city and
                    // country.
                    if (StringUtils.isNotEmpty(agendaModel.venue)) {
                        location.setText(agendaModel.venue);
                    } else {
                        if (locationLayout.getVisibility() == View.VISIBLE) {
                            locationLayout.setVisibility(View.GONE);
                        }
                    }

                    // Email and social links on an agenda card come from userData, the listData
                    // extra, not from agendaModel.
                    if (StringUtils.isNotEmpty(userData.email)) {
                        email.setText(userData.email);
                    } else {
                        if (mailLayout.getVisibility() == View.VISIBLE) {
                            mailLayout.setVisibility(View.GONE);
                        }
                    }
                    // The buttons are turned on or off to match the data each time, so the outcome
                    // does not depend on their visibility in the layout, only on the two ids.
                    if (StringUtils.isNotEmpty(userData.facebookId) || StringUtils.isNotEmpty(userData.linkedinId)) {
                        if (StringUtils.isNotEmpty(userData.facebookId)) {
                            if (fbLoginButton.getVisibility() == View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fbLoginButton.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(userData.linkedinId)) {
                            if (linkedinButton.getVisibility() == View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (linkedinButton.getVisibility() == View.VISIBLE) {
                                linkedinButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (socialLinkLayout.getVisibility() == View.VISIBLE) {
                            socialLinkLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case "speaker_list":

                    // Speakers show their designation under the name, hidden when empty.
                    if (StringUtils.isNotEmpty(userData.designation)) {
                        if (designation.getVisibility() == View.GONE) {
                            designation.setVisibility(View.VISIBLE);
                        }
                        designation.setText(userData.designation);
                    } else {

                        if (designation.getVisibility() == View.VISIBLE) {
                            designation.setVisibility(View.GONE);
                        }
                    }

                    // The company fills the second row, which keeps the layout's icon because
                    // secondRowIcon is not changed for speakers; with no company the row is
                    // removed.
                    if (StringUtils.isNotEmpty(userData.company)) {
                        phone.setText(userData.company);
                    } else {
                        {
                            phoneLayout.setVisibility(View.GONE);
                        }
                    }

                    // A speaker's description is shown in shortBio inside double quotes, hidden
                    // when empty.
                    if (StringUtils.isNotEmpty(userData.description)) {
                        shortBio.setText("\"" + userData.description + "\"");
                    } else {
                        if (shortBio.getVisibility() == View.VISIBLE) {
                            shortBio.setVisibility(View.GONE);
                        }
                    }

                    // Speakers use a single location field rather than city and country.
                    if (StringUtils.isNotEmpty(userData.location)) {
                        location.setText(userData.location);
                    } else {
                        if (locationLayout.getVisibility() == View.VISIBLE) {
                            locationLayout.setVisibility(View.GONE);
                        }
                    }
                    // The mail row follows the same rule as on other cards: shown with the email,
                    // removed without it.
                    if (StringUtils.isNotEmpty(userData.email)) {
                        email.setText(userData.email);
                    } else {
                        if (mailLayout.getVisibility() == View.VISIBLE) {
                            mailLayout.setVisibility(View.GONE);
                        }
                    }





                   /*-----------------code for show social media link-----------------------------*/
                    if (StringUtils.isNotEmpty(userData.facebookId) || StringUtils.isNotEmpty(userData.linkedinId)) {
                        // A speaker with only a facebookId keeps the row and fbLoginButton, while
                        // linkedinButton is hidden.
                        if (StringUtils.isNotEmpty(userData.facebookId)) {
                            if (fbLoginButton.getVisibility() == View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fbLoginButton.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(userData.linkedinId)) {
                            if (linkedinButton.getVisibility() == View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (linkedinButton.getVisibility() == View.VISIBLE) {
                                linkedinButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (socialLinkLayout.getVisibility() == View.VISIBLE) {
                            socialLinkLayout.setVisibility(View.GONE);
                        }
                    }
                    /*-----------------social link code -----------------------------------------------*/

                    if (StringUtils.isNotEmpty(userData.connectStatus)) {
                        // Speaker status uses "0" and "1": 0 shows Follow, 1 shows Following; an
                        // empty status or any other value keeps the layout's button text.
                        if (userData.connectStatus.equals("0")) {
                            sendButton.setText("Follow");
                        } else if (userData.connectStatus.equals("1")) {
                            sendButton.setText("Following");
                        }
                    }

                    break;

                case "chat_list":
                    // Chat entries always get the phone icon; the row holds the phone number and
                    // is removed when none is set.
                    secondRowIcon.setImageResource(R.drawable.phone_icon);
                    if (StringUtils.isNotEmpty(userData.phone)) {
                        phone.setText(userData.phone);
                    } else {
                        if (phoneLayout.getVisibility() == View.VISIBLE) {
                            phoneLayout.setVisibility(View.GONE);
                        }
                    }
                    // Designation shows under the name for chat entries, hidden when empty.
                    if (StringUtils.isNotEmpty(userData.designation)) {
                        if (designation.getVisibility() == View.GONE) {
                            designation.setVisibility(View.VISIBLE);
                        }
                        designation.setText(userData.designation);

                    } else {

                        if (designation.getVisibility() == View.VISIBLE) {
                            designation.setVisibility(View.GONE);

                        }
                    }

                    // The chat entry's description is quoted into shortBio, hidden when empty.
                    if (StringUtils.isNotEmpty(userData.description)) {
                        shortBio.setText("\"" + userData.description + "\"");
                    } else {
                        if (shortBio.getVisibility() == View.VISIBLE) {
                            shortBio.setVisibility(View.GONE);
                        }
                    }
                    // Only city is checked; country is appended as it stands, so the row reads
                    // "city, country" whenever a city exists.
                    if (StringUtils.isNotEmpty(userData.city)) {
                        location.setText(userData.city + ", " + userData.country);
                    } else {
                        if (locationLayout.getVisibility() == View.VISIBLE) {
                            locationLayout.setVisibility(View.GONE);
                        }
                    }
                    // An empty email removes the mail row for chat entries as well.
                    if (StringUtils.isNotEmpty(userData.email)) {
                        email.setText(userData.email);
                    } else {
                        if (mailLayout.getVisibility() == View.VISIBLE) {
                            mailLayout.setVisibility(View.GONE);
                        }
                    }
                    // With neither a facebookId nor a linkedinId, the whole social row is removed
                    // for chat entries.
                    if (StringUtils.isNotEmpty(userData.facebookId) || StringUtils.isNotEmpty(userData.linkedinId)) {
                        if (StringUtils.isNotEmpty(userData.facebookId)) {
                            if (fbLoginButton.getVisibility() == View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fbLoginButton.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(userData.linkedinId)) {
                            if (linkedinButton.getVisibility() == View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (linkedinButton.getVisibility() == View.VISIBLE) {
                                linkedinButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (socialLinkLayout.getVisibility() == View.VISIBLE) {
                            socialLinkLayout.setVisibility(View.GONE);
                        }
                    }
                    // Same mapping as visitors except friend reads Send Message; this branch has
                    // no own-card check, so the button stays visible.
                    if (StringUtils.isNotEmpty(userData.connectStatus)) {
                        if (userData.connectStatus.equals("pending")) {
                            sendButton.setText("Pending");
                        } else if (userData.connectStatus.equals("friend")) {
                            sendButton.setText("Send Message");
                        } else {
                            sendButton.setText("Connect");
                        }
                    }
                    break;

                case "exhibitor_list":
                    // Exhibitors show their company in the second row with the company icon, and
                    // the row is removed when no company is set.
                    secondRowIcon.setImageResource(R.drawable.user_company);
                    if (StringUtils.isNotEmpty(userData.company)) {
                        phone.setText(userData.company);
                    } else {
                        {
                            if (phoneLayout.getVisibility() == View.VISIBLE) {
                                phoneLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (StringUtils.isNotEmpty(userData.designation)) {
                        if (designation.getVisibility() == View.GONE) {
                            designation.setVisibility(View.VISIBLE);
                        }
                        // The designation field is shown as a booth label, so B12 becomes "Booth#
                        // B12".
                        designation.setText("Booth# " + userData.designation);

                    } else {

                        if (designation.getVisibility() == View.VISIBLE) {
                            designation.setVisibility(View.GONE);

                        }
                    }

                    // The exhibitor's description is quoted into shortBio, hidden when empty.
                    if (StringUtils.isNotEmpty(userData.description)) {
                        shortBio.setText("\"" + userData.description + "\"");
                    } else {
                        if (shortBio.getVisibility() == View.VISIBLE) {
                            shortBio.setVisibility(View.GONE);
                        }
                    }


                    // As for chat entries, only city is tested before "city, country" is shown.
                    if (StringUtils.isNotEmpty(userData.city)) {
                        location.setText(userData.city + ", " + userData.country);
                    } else {
                        if (locationLayout.getVisibility() == View.VISIBLE) {
                            locationLayout.setVisibility(View.GONE);
                        }
                    }

                    // An empty email removes the mail row on exhibitor cards.
                    if (StringUtils.isNotEmpty(userData.email)) {
                        email.setText(userData.email);
                    } else {
                        if (mailLayout.getVisibility() == View.VISIBLE) {
                            mailLayout.setVisibility(View.GONE);
                        }
                    }

                    // The same social rule applies to exhibitors: either id keeps the row, neither
                    // removes it.
                    if (StringUtils.isNotEmpty(userData.facebookId) || StringUtils.isNotEmpty(userData.linkedinId)) {
                        if (StringUtils.isNotEmpty(userData.facebookId)) {
                            if (fbLoginButton.getVisibility() == View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fbLoginButton.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(userData.linkedinId)) {
                            if (linkedinButton.getVisibility() == View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (linkedinButton.getVisibility() == View.VISIBLE) {
                                linkedinButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (socialLinkLayout.getVisibility() == View.VISIBLE) {
                            socialLinkLayout.setVisibility(View.GONE);
                        }
                    }
                    // "1" shows Bookmarked; "0", an empty status or any other value shows Add
                    // Bookmark, so every path through this block sets a label.
                    if (StringUtils.isNotEmpty(userData.connectStatus)) {
                        if (userData.connectStatus.equals("0")) {
                            sendButton.setText("Add Bookmark");
                        } else if (userData.connectStatus.equals("1")) {
                            sendButton.setText("Bookmarked");
                        } else {
                            sendButton.setText("Add Bookmark");
                        }
                    } else {
                        sendButton.setText("Add Bookmark");
                    }
                    break;
            }
            // The fb button opens facebookId as given in the in-app WebViewOpen screen, with no
            // address building; an empty id makes the tap do nothing.
            fbLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(userData.facebookId)) {
                        Intent web = new Intent(getApplicationContext(), WebViewOpen.class);
                        web.putExtra("url", userData.facebookId);
                        startActivity(web);
                    }
                }
            });

            // A linkedinId that already contains the site's address is opened as is; a bare id is
            // appended to the site's /in/ profile path, so id jdoe opens that member page.
            linkedinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(userData.linkedinId)) {
                        if (userData.linkedinId.contains("https://www.linkedin.com")) {
                            Intent web = new Intent(getApplicationContext(), WebViewOpen.class);
                            web.putExtra("url", userData.linkedinId);
                            startActivity(web);
                        } else {

                            Intent web = new Intent(getApplicationContext(), WebViewOpen.class);
                            web.putExtra("url", "https://www.linkedin.com/in/" + userData.linkedinId);
                            startActivity(web);
                        }
                    }
                }
            });

            // One listener serves every list kind and branches on activityName: visitors and chat
            // entries connect or message, speakers follow, exhibitors bookmark, agendas open a
            // reminder dialog. Each branch checks the network first and only shows a toast when
            // offline.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activityName.equals("visitor_list") || activityName.equals("chat_list")) {
                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                            // connectStatus is read with equals, so this branch needs it non-null;
                            // it is compared with the ConnectStatus values to choose chat, a
                            // pending toast or a new request.
                            if (userData.connectStatus.equals(ConnectStatus.FRIEND.value)) {
                                // For friends, a chat is opened directly with the shown user's
                                // name, connection, designation and photo. No request is sent.
                                ConnectionItem connectionModel = new ConnectionItem();
                                connectionModel.title = userData.designation;
                                connectionModel.connectionId = userData.connectionId;
                                connectionModel.profilePicture = userData.profilePicture;
                                connectionModel.name = userData.name;
                                Intent chat_activity = new Intent(getBaseContext(), ChatActivity.class);
                                // The chat screen receives the ConnectionItem under the
                                // Connection_Pending_model key.
                                chat_activity.putExtra("Connection_Pending_model", connectionModel);
                                startActivity(chat_activity);
                            } else if (userData.connectStatus.equals(ConnectStatus.PENDING.value)) {
                                // A pending request is not sent again; the toast is the only
                                // effect of the tap.
                                Toast.makeText(getBaseContext(), "Request Pending", Toast.LENGTH_SHORT).show();
                            } else {
                                // connectType is fixed before the parameters are built because
                                // both the parameter block and the reply handler branch on it.
                                connectType = "visitorConnect";
                                // buildAuthParams adds further query parameters after the fixed
                                // Screen and action part; the whole string follows the auth
                                // endpoint address.
                                authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                AppController.getInstance().getAppVersion("abc");
                                String introMessage = "Hi " + userData.name+
                                        ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                // The progress dialog is shown before the post; the status 1
                                // branch, the status 0 branch and the error listener each dismiss
                                // it.
                                final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                dialog.setMessage("Please wait");
                                dialog.show();
                                String source = getString(R.string.api_user) + getString(R.string.app_id);
                                final Map<String, String> params = new HashMap<String, String>();
                                // user joins "encode_", the logged-in id and its encodeUser with
                                // underscores, so id 42 and encodeUser ab give encode_42_ab.
                                params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                params.put("key", getString(R.string.api_key));
                                params.put("meinfo", "YOUR_MEINFO_KEY");
                                params.put("source", source);

                                // Only the branch equal to connectType adds fields, so a visitor
                                // connect sends action connect, receiver, attendFlag 1, event_id,
                                // connectStatus 0 and the intro message.
                                if (connectType.equals("visitorConnect")) {
                                    params.put("action", "connect");
                                    params.put("receiver", userData.id);
                                    params.put("attendFlag", "1");
                                    params.put("event_id", userData.eventId);
                                    params.put("connectStatus", "0");
                                    params.put("message", introMessage);
                                } else if (connectType.equals("speakerConnect")) {
                                    params.put("action", "speaker");
                                    params.put("speaker_id", userData.id);
                                } else if (connectType.equals("exhibitorConnect")) {
                                    params.put("action", "exhibitorconnect");
                                    params.put("exhibitor", userData.id);
                                    params.put("status", "1");
                                } else if (connectType.equals("agendaReminder")) {
                                    params.put("action", "agenda_follow");
                                    params.put("entity", "agenda_" + userData.id);
                                    if (StringUtils.isEmpty(userData.id)) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    params.put("alert_time", agendaModel.alertTime);
                                }
                                // JsonPostRequest is given the url, the params map and the two
                                // listeners below; the reply handler and the error listener close
                                // over dialog and read the fields of this activity.
                                JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                JSONObject jsonObject = response;
                                                // The status text is compared, and optString turns a
                                                // numeric 1 in the JSON into "1" as well, so both
                                                // forms count as success.
                                                if (jsonObject != null) {
                                                    String status = jsonObject.optString("status");
                                                    if (status.equals("1")) {
                                                        // requestSent is set before the kind-specific update
                                                        // so the up arrow reports the change from now on.
                                                        requestSent = true;
                                                        dialog.dismiss();
                                                        if (connectType.equals("visitorConnect")) {
                                                            // The local status becomes pending and the button
                                                            // reads Pending, the same state a card drawn with a
                                                            // pending status would show.
                                                            userData.connectStatus = "pending";
                                                            sendButton.setText("Pending");
                                                            Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("speakerConnect")) {
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Following");
                                                            Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("exhibitorConnect")) {
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Bookmarked");
                                                            Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("agendaReminder")) {
                                                            agendaModel.follow = "1";
                                                            sendButton.setText("MODIFY REMINDER");
                                                            Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                        }

                                                    } else if (status.equals("0")) {
                                                        dialog.dismiss();
                                                        JSONObject jsonErrorObject;
                                                        try {
                                                            // getJSONObject and getJSONArray throw JSONException
                                                            // when error or invalidData is missing, as does
                                                            // getString when an entry lacks what or why; the
                                                            // catch then prints the trace and no alert is shown.
                                                            jsonErrorObject = jsonObject.getJSONObject("error");
                                                            JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                            errorWhat = "";
                                                            // Each entry overwrites errorWhat and errorWhy, so
                                                            // only the last entry of invalidData decides which
                                                            // dialog appears. With an empty array, no dialog
                                                            // appears.
                                                            for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                JSONObject object = jsonDataArray.getJSONObject(j);

                                                                errorWhat = object.getString("what");
                                                                errorWhy = object.getString("why");

                                                            }
                                                            // city or country as the failing field asks the user
                                                            // to complete the profile; exceed-limit shows a
                                                            // title and message only; any other field shows
                                                            // nothing beyond the closed progress dialog.
                                                            if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Please complete your profile!!")
                                                                        .setMessage("To make connection's you need to complete your profile")
                                                                        .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                            }
                                                                        })
                                                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // This dialog is the DialogInterface parameter,
                                                                                // which hides the progress dialog of the same name,
                                                                                // so Cancel closes the alert itself.
                                                                                dialog.dismiss();

                                                                            }
                                                                        })
                                                                        .show();

                                                            } else if (errorWhat.equals("exceed-limit")) {
                                                                // The limit alert has no buttons and is closed by
                                                                // the usual outside tap or back key.
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Limit exceed!!")
                                                                        .setMessage("You have exhausted your daily limit")
                                                                        .show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a network or server error the progress dialog closes
                                        // and nothing else changes, so the button keeps its label
                                        // and another tap posts again.
                                        dialog.dismiss();
                                    }
                                }

                                ) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headersSys = new HashMap<>();
                                        headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                        return headersSys;
                                    }

                                };
                                // The request is queued through AppController; the listener code
                                // above runs only when the reply or error comes back.
                                AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                        }

                    } else if (activityName.equals("speaker_list")) {
                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                            // A speaker already followed ("1") is not posted again; connectStatus
                            // must be non-null for this check.
                            if (userData.connectStatus.equals("1")) {
                                Toast.makeText(getBaseContext(), "Already following", Toast.LENGTH_SHORT).show();
                            } else {
                                // From here a follow request is built; speakerConnect makes the
                                // parameter block below send action speaker with speaker_id.
                                connectType = "speakerConnect";
                                authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                AppController.getInstance().getAppVersion("abc");
                                String introMessage = "Hi " + userData.name+
                                        ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                dialog.setMessage("Please wait");
                                dialog.show();
                                String source = getString(R.string.api_user) + getString(R.string.app_id);
                                final Map<String, String> params = new HashMap<String, String>();
                                // As in the visitor branch, the logged-in user is identified by id
                                // and encodeUser joined after "encode_".
                                params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                params.put("key", getString(R.string.api_key));
                                params.put("meinfo", "YOUR_MEINFO_KEY");
                                params.put("source", source);

                                if (connectType.equals("visitorConnect")) {
                                    params.put("action", "connect");
                                    params.put("receiver", userData.id);
                                    params.put("attendFlag", "1");
                                    params.put("event_id", userData.eventId);
                                    params.put("connectStatus", "0");
                                    params.put("message", introMessage);
                                } else if (connectType.equals("speakerConnect")) {
                                    params.put("action", "speaker");
                                    params.put("speaker_id", userData.id);
                                } else if (connectType.equals("exhibitorConnect")) {
                                    params.put("action", "exhibitorconnect");
                                    params.put("exhibitor", userData.id);
                                    params.put("status", "1");
                                } else if (connectType.equals("agendaReminder")) {
                                    params.put("action", "agenda_follow");
                                    params.put("entity", "agenda_" + userData.id);
                                    if (StringUtils.isEmpty(userData.id)) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    params.put("alert_time", agendaModel.alertTime);
                                }
                                JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                JSONObject jsonObject = response;
                                                if (jsonObject != null) {
                                                    String status = jsonObject.optString("status");
                                                    if (status.equals("1")) {
                                                        // Success marks the card as changed for the up
                                                        // arrow, which will then return code 5557 with the
                                                        // position.
                                                        requestSent = true;
                                                        dialog.dismiss();
                                                        if (connectType.equals("visitorConnect")) {
                                                            userData.connectStatus = "pending";
                                                            sendButton.setText("Pending");
                                                            Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("speakerConnect")) {
                                                            // The speaker becomes followed: status "1" and
                                                            // button Following, so the next tap only shows
                                                            // Already following.
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Following");
                                                            Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("exhibitorConnect")) {
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Bookmarked");
                                                            Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("agendaReminder")) {
                                                            agendaModel.follow = "1";
                                                            sendButton.setText("MODIFY REMINDER");
                                                            Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                        }

                                                    } else if (status.equals("0")) {
                                                        dialog.dismiss();
                                                        JSONObject jsonErrorObject;
                                                        try {
                                                            // A status 0 reply is read the same way as for
                                                            // visitors: the last invalidData entry decides
                                                            // between the profile alert and the limit alert.
                                                            jsonErrorObject = jsonObject.getJSONObject("error");
                                                            JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                            errorWhat = "";
                                                            for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                JSONObject object = jsonDataArray.getJSONObject(j);

                                                                errorWhat = object.getString("what");
                                                                errorWhy = object.getString("why");

                                                            }
                                                            if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Please complete your profile!!")
                                                                        .setMessage("To make connection's you need to complete your profile")
                                                                        .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                            }
                                                                        })
                                                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();

                                                                            }
                                                                        })
                                                                        .show();

                                                            } else if (errorWhat.equals("exceed-limit")) {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Limit exceed!!")
                                                                        .setMessage("You have exhausted your daily limit")
                                                                        .show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed follow post closes the progress dialog and
                                        // leaves the status at its old value, so the next tap
                                        // tries again.
                                        dialog.dismiss();
                                    }
                                }

                                ) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headersSys = new HashMap<>();
                                        headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                        return headersSys;
                                    }

                                };
                                // The follow request is queued only after the progress dialog is
                                // showing.
                                AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);

                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                        }

                    } else if (activityName.equals("exhibitor_list")) {
                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                            // An exhibitor already bookmarked ("1") is not posted again; the toast
                            // is the only effect.
                            if (userData.connectStatus.equals("1")) {
                                Toast.makeText(getBaseContext(), "Already connected", Toast.LENGTH_SHORT).show();
                            } else {
                                // From here a bookmark request is built; exhibitorConnect makes
                                // the parameter block send action exhibitorconnect, exhibitor and
                                // status 1.
                                connectType = "exhibitorConnect";
                                authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                AppController.getInstance().getAppVersion("abc");
                                String introMessage = "Hi " + userData.name+
                                        ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                dialog.setMessage("Please wait");
                                dialog.show();
                                String source = getString(R.string.api_user) + getString(R.string.app_id);
                                final Map<String, String> params = new HashMap<String, String>();
                                // The logged-in user is identified the same way for bookmarks as
                                // for connects and follows.
                                params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                params.put("key", getString(R.string.api_key));
                                params.put("meinfo", "YOUR_MEINFO_KEY");
                                params.put("source", source);

                                if (connectType.equals("visitorConnect")) {
                                    params.put("action", "connect");
                                    params.put("receiver", userData.id);
                                    params.put("attendFlag", "1");
                                    params.put("event_id", userData.eventId);
                                    params.put("connectStatus", "0");
                                    params.put("message", introMessage);
                                } else if (connectType.equals("speakerConnect")) {
                                    params.put("action", "speaker");
                                    params.put("speaker_id", userData.id);
                                } else if (connectType.equals("exhibitorConnect")) {
                                    // The exhibitor branch adds action exhibitorconnect, the
                                    // exhibitor id and status 1.
                                    params.put("action", "exhibitorconnect");
                                    params.put("exhibitor", userData.id);
                                    params.put("status", "1");
                                } else if (connectType.equals("agendaReminder")) {
                                    params.put("action", "agenda_follow");
                                    params.put("entity", "agenda_" + userData.id);
                                    if (StringUtils.isEmpty(userData.id)) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    params.put("alert_time", agendaModel.alertTime);
                                }
                                JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                JSONObject jsonObject = response;
                                                if (jsonObject != null) {
                                                    String status = jsonObject.optString("status");
                                                    if (status.equals("1")) {
                                                        // Success marks the card as changed for the up
                                                        // arrow, which will then return code 5554 with the
                                                        // position.
                                                        requestSent = true;
                                                        dialog.dismiss();
                                                        if (connectType.equals("visitorConnect")) {
                                                            userData.connectStatus = "pending";
                                                            sendButton.setText("Pending");
                                                            Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("speakerConnect")) {
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Following");
                                                            Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("exhibitorConnect")) {
                                                            // The exhibitor becomes bookmarked: status "1" and
                                                            // button Bookmarked, so the next tap only shows
                                                            // Already connected.
                                                            userData.connectStatus = "1";
                                                            sendButton.setText("Bookmarked");
                                                            Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                        } else if (connectType.equals("agendaReminder")) {
                                                            agendaModel.follow = "1";
                                                            sendButton.setText("MODIFY REMINDER");
                                                            Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                        }

                                                    } else if (status.equals("0")) {
                                                        dialog.dismiss();
                                                        JSONObject jsonErrorObject;
                                                        try {
                                                            // A status 0 reply for a bookmark goes through the
                                                            // same invalidData reading and the same two alerts.
                                                            jsonErrorObject = jsonObject.getJSONObject("error");
                                                            JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                            errorWhat = "";
                                                            for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                JSONObject object = jsonDataArray.getJSONObject(j);

                                                                errorWhat = object.getString("what");
                                                                errorWhy = object.getString("why");

                                                            }
                                                            if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Please complete your profile!!")
                                                                        .setMessage("To make connection's you need to complete your profile")
                                                                        .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                            }
                                                                        })
                                                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();

                                                                            }
                                                                        })
                                                                        .show();

                                                            } else if (errorWhat.equals("exceed-limit")) {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                builder.setTitle("Limit exceed!!")
                                                                        .setMessage("You have exhausted your daily limit")
                                                                        .show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed bookmark post closes the progress dialog and
                                        // leaves the button as it was.
                                        dialog.dismiss();
                                    }
                                }

                                ) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headersSys = new HashMap<>();
                                        headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                        return headersSys;
                                    }

                                };
                                // The bookmark request is queued after the progress dialog is
                                // showing.
                                AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);

                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                        }

                    } else if (activityName.equals("agenda_list")) {
                        // Online is checked before the dialog opens, so the reminder choices only
                        // appear with a connection.
                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                            // An empty or missing follow is taken as no reminder, as in onCreate.
                            // Once a title is set to the modify text, it stays for the life of
                            // the activity.
                            if ("1".equals(agendaModel.follow)) {
                                reminderTitle = "Modify Reminder Alert?";
                            }

                            // The reminder dialog uses the set_reminder_dialog view; create is
                            // called before the option listeners are attached so each of them can
                            // dismiss the same AlertDialog.
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.set_reminder_dialog, null);
                            alertDialogBuilder.setView(dialogView);
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            ImageView tenMinutes = (ImageView) dialogView.findViewById(R.id.ten_minutes);
                            ImageView thirtyMinutes = (ImageView) dialogView.findViewById(R.id.thirty_minutes);
                            ImageView sixtyMinutes = (ImageView) dialogView.findViewById(R.id.sixty_minutes);
                            ImageView noAlert = (ImageView) dialogView.findViewById(R.id.no_alert);
                            TextView reminderSubject = (TextView) dialogView.findViewById(R.id.text_subject);
                            // The subject line shows reminderTitle, set or modify depending on the
                            // follow check above.
                            reminderSubject.setText(reminderTitle);
                            // No alert only closes the dialog; no request is sent and follow is
                            // left unchanged.
                            noAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                            tenMinutes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Ten minutes in milliseconds: 1000 × 60 × 10 = 600000, taken
                                    // off the event start.
                                    long milliseconds = 1000 * 60 * 10;
                                    // date and startTime must match formatPostDate's
                                    // patterns. Otherwise alert_time is whatever postDate last
                                    // held, or null.
                                    String reminderTimeTenMinutes = formatPostDate(agendaModel.date, agendaModel.startTime, milliseconds);
                                    // The computed time is stored on the agenda so the parameter
                                    // block can send it as alert_time.
                                    agendaModel.alertTime = reminderTimeTenMinutes;
                                    // agendaReminder makes the parameter block send action
                                    // agenda_follow, the entity and alert_time.
                                    connectType = "agendaReminder";
                                    authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                    final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                    AppController.getInstance().getAppVersion("abc");
                                    String introMessage = "Hi " + userData.name+
                                            ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                    final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                    dialog.setMessage("Please wait");
                                    dialog.show();
                                    String source = getString(R.string.api_user) + getString(R.string.app_id);
                                    final Map<String, String> params = new HashMap<String, String>();
                                    // The logged-in user is identified by id and encodeUser as for
                                    // the other actions.
                                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                    params.put("key", getString(R.string.api_key));
                                    params.put("meinfo", "YOUR_MEINFO_KEY");
                                    params.put("source", source);

                                    if (connectType.equals("visitorConnect")) {
                                        params.put("action", "connect");
                                        params.put("receiver", userData.id);
                                        params.put("attendFlag", "1");
                                        params.put("event_id", userData.eventId);
                                        params.put("connectStatus", "0");
                                        params.put("message", introMessage);
                                    } else if (connectType.equals("speakerConnect")) {
                                        params.put("action", "speaker");
                                        params.put("speaker_id", userData.id);
                                    } else if (connectType.equals("exhibitorConnect")) {
                                        params.put("action", "exhibitorconnect");
                                        params.put("exhibitor", userData.id);
                                        params.put("status", "1");
                                    } else if (connectType.equals("agendaReminder")) {
                                        params.put("action", "agenda_follow");
                                        // The entity is the agenda id with an "agenda_" prefix.
                                        // userData.id holds that id on agenda cards.
                                        params.put("entity", "agenda_" + userData.id);
                                        // An empty id closes both dialogs and sends nothing; the
                                        // entity put just before is dropped with the map.
                                        if (StringUtils.isEmpty(userData.id)) {
                                            dialog.dismiss();
                                            alertDialog.dismiss();
                                            return;
                                        }
                                        params.put("alert_time", agendaModel.alertTime);
                                    }
                                    JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    JSONObject jsonObject = response;
                                                    if (jsonObject != null) {
                                                        String status = jsonObject.optString("status");
                                                        if (status.equals("1")) {
                                                            // Success marks the card as changed for the up
                                                            // arrow, which will then return code 5553 with the
                                                            // position.
                                                            requestSent = true;
                                                            dialog.dismiss();
                                                            if (connectType.equals("visitorConnect")) {
                                                                userData.connectStatus = "pending";
                                                                sendButton.setText("Pending");
                                                                Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("speakerConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Following");
                                                                Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("exhibitorConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Bookmarked");
                                                                Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("agendaReminder")) {
                                                                // After success, follow is "1", so the next
                                                                // tap shows the modify title and the button reads
                                                                // MODIFY REMINDER.
                                                                agendaModel.follow = "1";
                                                                sendButton.setText("MODIFY REMINDER");
                                                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else if (status.equals("0")) {
                                                            // A status 0 reply closes the progress dialog and
                                                            // shows the same alerts as the connect flows.
                                                            dialog.dismiss();
                                                            JSONObject jsonErrorObject;
                                                            try {
                                                                jsonErrorObject = jsonObject.getJSONObject("error");
                                                                JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                                errorWhat = "";
                                                                for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                    JSONObject object = jsonDataArray.getJSONObject(j);

                                                                    errorWhat = object.getString("what");
                                                                    errorWhy = object.getString("why");

                                                                }
                                                                if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Please complete your profile!!")
                                                                            .setMessage("To make connection's you need to complete your profile")
                                                                            .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {

                                                                                }
                                                                            })
                                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();

                                                                                }
                                                                            })
                                                                            .show();

                                                                } else if (errorWhat.equals("exceed-limit")) {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Limit exceed!!")
                                                                            .setMessage("You have exhausted your daily limit")
                                                                            .show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A failed reminder post closes the progress dialog;
                                            // follow and the button text stay as they were.
                                            dialog.dismiss();
                                        }
                                    }

                                    ) {
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            Map<String, String> headersSys = new HashMap<>();
                                            headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                            return headersSys;
                                        }

                                    };
                                    // The request is queued first and the reminder dialog closed
                                    // right after; the progress dialog stays until the reply.
                                    AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);
                                    alertDialog.dismiss();
                                }
                            });
                            thirtyMinutes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Thirty minutes: 1000 × 60 × 30 = 1800000 ms, so a 02:45 PM
                                    // start gives an alert time of 14:15:00 on the same date.
                                    long milliseconds = 1000 * 60 * 30;
                                    // The agenda's date and startTime are converted the same way
                                    // as for the ten-minute choice; only the lead differs.
                                    String reminderTimeThirtyMinutes = formatPostDate(agendaModel.date, agendaModel.startTime, milliseconds);
                                    agendaModel.alertTime = reminderTimeThirtyMinutes;
                                    // connectType is set again on each choice, so a reminder reply
                                    // is always handled by the agendaReminder branch.
                                    connectType = "agendaReminder";
                                    authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                    final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                    AppController.getInstance().getAppVersion("abc");
                                    String introMessage = "Hi " + userData.name+
                                            ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                    final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                    dialog.setMessage("Please wait");
                                    dialog.show();
                                    String source = getString(R.string.api_user) + getString(R.string.app_id);
                                    final Map<String, String> params = new HashMap<String, String>();
                                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                    params.put("key", getString(R.string.api_key));
                                    params.put("meinfo", "YOUR_MEINFO_KEY");
                                    params.put("source", source);

                                    if (connectType.equals("visitorConnect")) {
                                        params.put("action", "connect");
                                        params.put("receiver", userData.id);
                                        params.put("attendFlag", "1");
                                        params.put("event_id", userData.eventId);
                                        params.put("connectStatus", "0");
                                        params.put("message", introMessage);
                                    } else if (connectType.equals("speakerConnect")) {
                                        params.put("action", "speaker");
                                        params.put("speaker_id", userData.id);
                                    } else if (connectType.equals("exhibitorConnect")) {
                                        params.put("action", "exhibitorconnect");
                                        params.put("exhibitor", userData.id);
                                        params.put("status", "1");
                                    } else if (connectType.equals("agendaReminder")) {
                                        params.put("action", "agenda_follow");
                                        params.put("entity", "agenda_" + userData.id);
                                        // Without an agenda id, both dialogs close and no
                                        // thirty-minute reminder is posted.
                                        if (StringUtils.isEmpty(userData.id)) {
                                            dialog.dismiss();
                                            alertDialog.dismiss();
                                            return;
                                        }
                                        params.put("alert_time", agendaModel.alertTime);
                                    }
                                    JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    JSONObject jsonObject = response;
                                                    if (jsonObject != null) {
                                                        String status = jsonObject.optString("status");
                                                        if (status.equals("1")) {
                                                            // Success from the thirty-minute choice updates the
                                                            // same state as the other two: requestSent, follow
                                                            // and the button text.
                                                            requestSent = true;
                                                            dialog.dismiss();
                                                            if (connectType.equals("visitorConnect")) {
                                                                userData.connectStatus = "pending";
                                                                sendButton.setText("Pending");
                                                                Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("speakerConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Following");
                                                                Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("exhibitorConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Bookmarked");
                                                                Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("agendaReminder")) {
                                                                agendaModel.follow = "1";
                                                                sendButton.setText("MODIFY REMINDER");
                                                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else if (status.equals("0")) {
                                                            dialog.dismiss();
                                                            JSONObject jsonErrorObject;
                                                            try {
                                                                // Reply errors for this choice go through the same
                                                                // invalidData reading and alerts.
                                                                jsonErrorObject = jsonObject.getJSONObject("error");
                                                                JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                                errorWhat = "";
                                                                for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                    JSONObject object = jsonDataArray.getJSONObject(j);

                                                                    errorWhat = object.getString("what");
                                                                    errorWhy = object.getString("why");

                                                                }
                                                                if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Please complete your profile!!")
                                                                            .setMessage("To make connection's you need to complete your profile")
                                                                            .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {

                                                                                }
                                                                            })
                                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();

                                                                                }
                                                                            })
                                                                            .show();

                                                                } else if (errorWhat.equals("exceed-limit")) {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Limit exceed!!")
                                                                            .setMessage("You have exhausted your daily limit")
                                                                            .show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A failed post for this choice only closes the
                                            // progress dialog.
                                            dialog.dismiss();
                                        }
                                    }

                                    ) {
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            Map<String, String> headersSys = new HashMap<>();
                                            headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                            return headersSys;
                                        }

                                    };
                                    // Queued, then the reminder dialog closes; the reply arrives
                                    // later through the listeners above.
                                    AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);
                                    alertDialog.dismiss();
                                }
                            });

                            sixtyMinutes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sixty minutes: 1000 × 60 × 60 = 3600000 ms, so a 12:30 AM
                                    // start gives 23:30:00 on the previous date, since the
                                    // subtraction works on the full timestamp.
                                    long milliseconds = 1000 * 60 * 60;
                                    // The one-hour lead goes through formatPostDate like the other
                                    // two choices.
                                    String reminderTimeSixtyMinutes = formatPostDate(agendaModel.date, agendaModel.startTime, milliseconds);
                                    agendaModel.alertTime = reminderTimeSixtyMinutes;
                                    connectType = "agendaReminder";
                                    authPath = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
                                    final String url = "https://api.events.example/index.php/v2/auth/" + authPath;
                                    AppController.getInstance().getAppVersion("abc");
                                    String introMessage = "Hi " + userData.name+
                                            ", As both of us are attending " + userData.eventName + ", I would like to meet you during this event.";

                                    final ProgressDialog dialog = new ProgressDialog(VBCard.this);
                                    dialog.setMessage("Please wait");
                                    dialog.show();
                                    String source = getString(R.string.api_user) + getString(R.string.app_id);
                                    final Map<String, String> params = new HashMap<String, String>();
                                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                                    params.put("key", getString(R.string.api_key));
                                    params.put("meinfo", "YOUR_MEINFO_KEY");
                                    params.put("source", source);

                                    if (connectType.equals("visitorConnect")) {
                                        params.put("action", "connect");
                                        params.put("receiver", userData.id);
                                        params.put("attendFlag", "1");
                                        params.put("event_id", userData.eventId);
                                        params.put("connectStatus", "0");
                                        params.put("message", introMessage);
                                    } else if (connectType.equals("speakerConnect")) {
                                        params.put("action", "speaker");
                                        params.put("speaker_id", userData.id);
                                    } else if (connectType.equals("exhibitorConnect")) {
                                        params.put("action", "exhibitorconnect");
                                        params.put("exhibitor", userData.id);
                                        params.put("status", "1");
                                    } else if (connectType.equals("agendaReminder")) {
                                        params.put("action", "agenda_follow");
                                        params.put("entity", "agenda_" + userData.id);
                                        // Without an agenda id, both dialogs close and no one-hour
                                        // reminder is posted.
                                        if (StringUtils.isEmpty(userData.id)) {
                                            dialog.dismiss();
                                            alertDialog.dismiss();
                                            return;
                                        }
                                        params.put("alert_time", agendaModel.alertTime);
                                    }
                                    JsonPostRequest jsonObjectRequestPost = new JsonPostRequest(url, params,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    JSONObject jsonObject = response;
                                                    if (jsonObject != null) {
                                                        String status = jsonObject.optString("status");
                                                        if (status.equals("1")) {
                                                            // Success from the sixty-minute choice updates
                                                            // requestSent, follow and the button text as the
                                                            // other choices do.
                                                            requestSent = true;
                                                            dialog.dismiss();
                                                            if (connectType.equals("visitorConnect")) {
                                                                userData.connectStatus = "pending";
                                                                sendButton.setText("Pending");
                                                                Toast.makeText(getApplicationContext(), "Your request has been sent successfully to " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("speakerConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Following");
                                                                Toast.makeText(getBaseContext(), "Now you are following " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("exhibitorConnect")) {
                                                                userData.connectStatus = "1";
                                                                sendButton.setText("Bookmarked");
                                                                Toast.makeText(getBaseContext(), "You are successfully connected with " + userData.name, Toast.LENGTH_SHORT).show();
                                                            } else if (connectType.equals("agendaReminder")) {
                                                                agendaModel.follow = "1";
                                                                sendButton.setText("MODIFY REMINDER");
                                                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else if (status.equals("0")) {
                                                            dialog.dismiss();
                                                            JSONObject jsonErrorObject;
                                                            try {
                                                                // Reply errors for this choice are read the same way
                                                                // as for the other reminder choices.
                                                                jsonErrorObject = jsonObject.getJSONObject("error");
                                                                JSONArray jsonDataArray = jsonErrorObject.getJSONArray("invalidData");
                                                                errorWhat = "";
                                                                for (int j = 0; j < jsonDataArray.length(); j++) {
                                                                    JSONObject object = jsonDataArray.getJSONObject(j);

                                                                    errorWhat = object.getString("what");
                                                                    errorWhy = object.getString("why");

                                                                }
                                                                if (errorWhat.equals("city") || errorWhat.equals("country")) {

                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Please complete your profile!!")
                                                                            .setMessage("To make connection's you need to complete your profile")
                                                                            .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {

                                                                                }
                                                                            })
                                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();

                                                                                }
                                                                            })
                                                                            .show();

                                                                } else if (errorWhat.equals("exceed-limit")) {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
                                                                    builder.setTitle("Limit exceed!!")
                                                                            .setMessage("You have exhausted your daily limit")
                                                                            .show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A failed post for this choice only closes the
                                            // progress dialog.
                                            dialog.dismiss();
                                        }
                                    }

                                    ) {
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            Map<String, String> headersSys = new HashMap<>();
                                            headersSys.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                                            return headersSys;
                                        }

                                    };
                                    // Queued, then the reminder dialog closes while the progress
                                    // dialog waits for the reply.
                                    AppController.getInstance().addToRequestQueue(jsonObjectRequestPost);
                                    alertDialog.dismiss();
                                }
                            });

                            // Shown only after all four option listeners are attached.
                            alertDialog.show();

                        } else {
                            // Offline, the reminder dialog is not opened and a long toast asks for
                            // a connection.
                            Toast.makeText(getBaseContext(), "Please enable your Internet to set reminder", Toast.LENGTH_LONG).show();

                        }


                    }
                }
            });
        }

    }


    // Converts the 12-hour event time to 24-hour form and returns the event start minus the given lead time
    final String formatPostDate(String eventDateString, String eventTimeString, long milliseconds) {
        // The date and the converted time are joined with a T into this pattern, so
        // eventDateString must be yyyy-MM-dd and the time is first turned into HH:mm:ss.
        SimpleDateFormat dateformat24Hr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // hh:mm a with Locale.ENGLISH reads times such as 02:45 PM, so the AM or PM marker
            // must be in English.
            Date oldTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(eventTimeString);
            // The 12-hour time becomes 24-hour text: 02:45 PM gives 14:45:00 and 12:05 AM gives
            // 00:05:00.
            formattedTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(oldTime);
            // Parsing uses the default time zone, so the result is the event start as local
            // wall-clock time on that date.
            Date newTime = dateformat24Hr.parse(eventDateString + "T" + formattedTime);
            long time = newTime.getTime();
            // Subtracting the lead in milliseconds crosses midnight or a month end where needed,
            // since it acts on the full instant.
            long subTime = time - milliseconds;
            postDate = String.valueOf(subTime);
            // The millisecond value passes through a string and a Timestamp back to a Date without
            // changing it.
            Timestamp stamp = new Timestamp(Long.parseLong(postDate));
            Date date = new Date(stamp.getTime());
            // The output puts a space, not a T, between date and time and uses the default time
            // zone, matching the parse, so the result is the start minus the lead in local time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            postDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            // On a ParseException only the trace is printed; the method then returns postDate as
            // left by an earlier call, or null if none succeeded.
            e.printStackTrace();
        }
        // Callers store this text in agendaModel.alertTime and send it as alert_time.
        return postDate;
    }

}
