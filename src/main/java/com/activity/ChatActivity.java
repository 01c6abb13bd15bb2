/*
 * Shows a chat with one other user and lets the current user answer a pending connection request
 * from the same screen. onCreate builds the views and fills the header, either from a connection
 * model passed in the intent or from a header-only request, and then calls loadMessages.
 * loadMessages loads the first page, the other user's profile and the connection status, and that
 * status decides whether the accept/reject/report panel or the message form is shown. Older pages
 * load when scrolling stops at the top of the list, sending appends a row at once, and a broadcast
 * receiver active between onResume and onPause appends incoming messages. The fields page,
 * canLoadMore, reachedEnd and atTop are shared by these paths and coordinate paging.
 */
package com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.enums.ConnectStatus;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ConnectionItem;
import com.syravel.events.ChatMessage;
import com.syravel.events.ChatRow;
import com.syravel.events.UserInfo;
import com.network.JsonPostRequest;
import com.network.NetworkUtils;
import com.pelnodex.ChatAdapter;
import com.utils.CircleTransform;
import com.utils.StringUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Static, so it is shared by every instance in the process. It is set true by the instance
     * that completes setup and cleared in onDestroy. onCreate uses it to close a second launch
     * whose intent carries FLAG_ACTIVITY_REORDER_TO_FRONT while a first instance is still alive.
     */
    private static boolean instanceExists = false;
    /**
     * Identifies the conversation in every request and filters incoming broadcasts. It comes from
     * the pending connection model when one is passed, and otherwise from the "id" intent extra.
     */
    private String connectionId;
    /**
     * Profile of the other user, filled from the "user" object of each page response. The toolbar
     * click copies these into cardData and refuses to open the card while the required ones are
     * still null.
     */
    String userName, userTitle, userId, company, city, country, profilePicture,phone,about,linkedinId,facebookId,email;
    UserInfo currentUser;
    /**
     * Created once in onCreate and reused by every toolbar click. loadMessages sets its
     * connectStatus, and the click copies the profile fields into it just before the card screen
     * starts.
     */
    AgendaDelegate cardData;
    ImageView senderImage;
    RelativeLayout pendingLayout;
    LinearLayout formLayout;
    CoordinatorLayout coordinatorLayout;

    /**
     * responseStatus holds the answer code of the connection button pressed last ("1", "-1" or
     * "-2"). It is read again when that request's response arrives. userAgent is sent as the
     * User-Agent header of every request made here.
     */
    String responseStatus=null, responseAppVersion,userAgent;
    private Context context;
    Context activityContext = this;

    private String eventParams;
    /**
     * Tail appended to every request URL built in this screen, both GET and POST.
     */
    private String urlSuffix;
    ConnectionItem pendingConnection = null;
    /**
     * Backing list handed to the adapter. The page loaders insert fetched rows at index 0, so
     * older history ends up above what is already shown.
     */
    ArrayList<ChatRow> messages = new ArrayList<>();
    private Button acceptButton, cancelButton;
    private TextView reportView;
    TextView senderName, senderTitle;
    ListView messageList;
    private boolean loading = false;
    /**
     * atTop is refreshed on every scroll callback. reachedEnd turns true when a page comes back
     * empty or unparsable, and it blocks further paging. canLoadMore is false while an older page
     * is in flight, so the idle callback cannot queue a second request before the first returns.
     */
    boolean atTop, reachedEnd, canLoadMore;
    ChatAdapter adapter;
    private EditText messageInput;
    private Button sendButton;
    /**
     * Text of the last send, captured before the input box is cleared so the request and the local
     * row both carry it.
     */
    private String pendingMessage;
    String messageQuery, messageAppVersion;
    /**
     * Inflated from the loading layout and attached as a list header, it serves as the spinner
     * above the rows while pages load. It is detached when a page arrives or paging stops, and
     * attached again before the next older page is requested.
     */
    ViewGroup footerView;
    View problemView;
    /**
     * Number of the oldest page requested so far. It starts at 1, grows by one for each
     * scroll-triggered load, and steps back when such a load fails, so the retry asks for the same
     * page again.
     */
    int page = 1;
    private Toolbar toolbar;
    private View footerLoading;
    /**
     * Used only by onItemClick: the smooth scroll lasts 500 ms and stops with the tapped row
     * scrollOffset (0) pixels below the list top.
     */
    int scrollDuration = 500;
    int scrollOffset = 0;
    /**
     * Last state passed to onScrollStateChanged. It is compared with SCROLL_STATE_IDLE to decide
     * whether a load may start.
     */
    private int scrollState;

    /**
     * Builds the screen in a fixed order: views are looked up, the header is resolved, the spinner
     * header is attached before setAdapter, the first page is requested, and the listeners are
     * wired last. Responses are delivered later through the request queue, so the listeners are in
     * place before any answer can be shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A new screen is closed only when an instance is alive and the intent has the reorder
        // flag. A launch without that flag always builds a fresh screen, even if another instance
        // exists.
        if (instanceExists &&
                ((getIntent() != null) &&
                        (getIntent().getFlags()) != 0 &&
                        (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)) {
            // Closes before setContentView or any request, so nothing of this duplicate is ever
            // shown or loaded.
            finish();
        } else {
            instanceExists = true;
            // With adjustResize the window shrinks when the keyboard opens, which keeps the input
            // row and send button above it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Stored for the receiver calls in onResume and onPause, which both use this same
            // context so the unregister matches the register. A non-null value also marks this
            // instance as the one that set instanceExists.
            this.context = getBaseContext();

            setContentView(AppResources.Layout.chat);

            // currentUser supplies id, encodeUser and eventId to every request. Its id is also
            // compared with each message's senderId to mark outgoing rows. The code reads it
            // without a null check.
            currentUser = AppController.getInstance().getLoginDetail();
            sendButton = findViewById(AppResources.Id.buttonSend);
            toolbar = findViewById(AppResources.Id.toolbar);
            pendingLayout = findViewById(AppResources.Id.pending_layout);
            formLayout = findViewById(AppResources.Id.form);
            coordinatorLayout = findViewById(AppResources.Id.coordinatorLayout);
            acceptButton = findViewById(AppResources.Id.accept);
            cancelButton = findViewById(AppResources.Id.cancel);
            reportView = findViewById(AppResources.Id.report);
            senderImage = findViewById(AppResources.Id.sender_img);

            // urlSuffix and userAgent are built here once and reused by every request this screen
            // makes.
            eventParams = AppController.getInstance().buildEventUrl("abc");
            urlSuffix = AppController.getInstance().buildAuthParams("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            messageList = findViewById(AppResources.Id.listView1);
            senderName = findViewById(AppResources.Id.sender_name);
            senderTitle = findViewById(AppResources.Id.sender_title);
            cardData = new AgendaDelegate();

            messageInput = findViewById(AppResources.Id.chatText);
            footerLoading = View.inflate(activityContext, AppResources.Layout.view_footerloading, null);
            LayoutInflater inflater = getLayoutInflater();
            problemView = findViewById(AppResources.Id.con_problem_view);


            // Inflated with messageList as parent only for its layout parameters, with
            // attachToRoot false. This lets addHeaderView attach and detach it freely later.
            footerView = (ViewGroup) inflater.inflate(
                    AppResources.Layout.view_footerloading, messageList, false);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A model passed by the caller fills the header at once, so no header request is
            // needed. Its connectionId is then used for every later request.
            pendingConnection = (ConnectionItem) intent.getSerializableExtra("Connection_Pending_model");
            adapter = new ChatAdapter(getApplicationContext(), messages);

            if (pendingConnection != null) {
                senderName.setText(pendingConnection.name);
                senderTitle.setText(pendingConnection.title);
                senderTitle.setSelected(true);
                connectionId = pendingConnection.connectionId;
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // The stored picture URL gets the suffix "?type=large", and the loaded image goes
                // through CircleTransform before it is set on senderImage.
                Picasso
                        .with(activityContext)
                        .load(pendingConnection.profilePicture + "?type=large")
                        .transform(new CircleTransform())
                        .into(senderImage);
            } else {
                // Without a model the id comes from the "id" extra. If that extra is missing too,
                // connectionId is null and is concatenated into every URL as the text "null".
                connectionId = getIntent().getStringExtra("id");
                // Header-only request for page 1 with max_result 10. Only the "user" object of its
                // answer is read here; the messages themselves come from loadMessages.
                String url = "https://api.events.example/index.php/v2/conversation?type=message&connect_id="
                        + connectionId +
                        "&key="  + getString(AppResources.Strings.api_key) +"&page=1&ctoken="
                        + currentUser.encodeUser +
                        "&sender=" + currentUser.id +
                        "=&action=&max_result=10" + urlSuffix;

                JsonObjectRequest conversationReq = new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // An empty JSON object is ignored. A missing "data", "user" or
                                // field throws JSONException, which is printed and leaves the
                                // header blank until loadMessages fills the fields.
                                if (response.length() != 0) {
                                    try {
                                        JSONObject data = response.getJSONObject("data");
                                        JSONObject userObj = data.getJSONObject("user");

                                        userTitle = userObj.getString("title");
                                        userName = userObj.getString("name");
                                        profilePicture = userObj.getString("profile_picture");
                                        senderName.setText(userName);
                                        senderTitle.setText(userTitle);
                                        senderTitle.setSelected(true);
                                        Picasso
                                                .with(activityContext)
                                                .load(profilePicture + "?type=large")
                                                .transform(new CircleTransform())
                                                .into(senderImage);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }, new Response.ErrorListener() {

                    // Failures of this header request are ignored. Any problem view comes from
                    // loadMessages' own error handling.
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(conversationReq, "json_array_req");
            }
            // The spinner header is attached before setAdapter, which older platform versions
            // require. It also serves as the loading indicator for the first page.
            messageList.addHeaderView(footerView);
            messageList.setAdapter(adapter);
            // The activity itself is the scroll listener: onScroll tracks atTop, and
            // onScrollStateChanged starts loads of older pages.
            messageList.setOnScrollListener(this);
            // First page load. Its response sets canLoadMore to true, which must happen before any
            // scroll-triggered load can start.
            loadMessages();
            acceptButton.setOnClickListener(new View.OnClickListener() {

                // Sends the accept answer. The cancel and report handlers repeat this code and
                // differ only in the status code, so a change to one must be copied to the other
                // two.
                public void onClick(View v) {
                    String str = "accept";
                    // str is the fixed value "accept", so this switch always sets responseStatus
                    // to "1".
                    switch (str) {
                        case "accept":
                            responseStatus = "1";
                            break;
                        case "reject":
                            responseStatus = "-1";
                            break;
                        case "report":
                            responseStatus = "-2";
                            break;
                    }

                    // The query carries the sender id, the connection id and the action code. It
                    // goes into the shared responseQuery field, which every button overwrites.
                    responseQuery = "?Screen=Chat_screen&SenderId=" + currentUser.id +
                            "&Connection_ID=" + connectionId +
                            "&action=" + responseStatus + urlSuffix;

                    final String url = "https://api.events.example/index.php/v2/auth/"+responseQuery;

                    responseAppVersion = AppController.getInstance().getAppVersion("abc");

                    // The dialog cannot be cancelled by the user. It stays on screen until one of
                    // the callback branches below dismisses it.
                    final ProgressDialog dialog = new ProgressDialog(activityContext);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.show();

                    Map<String, String> params = new HashMap<>();


                    // The user field joins "encode_", the user id and encodeUser with underscores.
                    // For id "42" and encodeUser "x" it reads "encode_42_x".
                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                    params.put("key",  getString(AppResources.Strings.api_key));
                    params.put("meinfo", "YOUR_MEINFO_KEY");
                    params.put("action", "connect_response");
                    // source is the api_user and app_id string resources concatenated with no
                    // separator.
                    params.put("source",  getString(AppResources.Strings.api_user)  + getString(AppResources.Strings.app_id));
                    params.put("status", responseStatus);
                    params.put("event_id", currentUser.eventId);
                    params.put("connection_id", connectionId);


                    // JsonPostRequest receives the URL, the form params and both callbacks. The
                    // anonymous subclass below supplies the headers.
                    JsonPostRequest connectReq = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {


                                String status = response.optString("status");


                                // responseStatus is read when the answer arrives, not when the
                                // click happened, so it reflects the button pressed last. Only a
                                // server status of "1" counts as success.
                                if (status.equals("1") && responseStatus.equals("1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You are now connected with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    // Accepting swaps the request panel for the message form
                                    // without reloading the conversation.
                                    pendingLayout.setVisibility(View.GONE);
                                    formLayout.setVisibility(View.VISIBLE);

                                } else if (status.equals("1") && responseStatus.equals("-1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You rejected connection with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    // Reject and report both end with result code 1042 and an
                                    // empty intent before closing, so a caller cannot tell them
                                    // apart from the result alone.
                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();

                                } else if (status.equals("1") && responseStatus.equals("-2")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You reported " + userName + " as a spam user",
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Connection problem",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }


                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Connection problem",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            // BaseActivity.getErrorMessage provides the text for the snackbar,
                            // which is anchored on the coordinator layout.
                            String error_msg = BaseActivity.getErrorMessage(error);
                            Snackbar.make(coordinatorLayout, error_msg, Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }

                    };
                    AppController.getInstance().addToRequestQueue(connectReq, "request");

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                // Sends the reject answer with status "-1". On success the screen sets result 1042
                // and closes.
                public void onClick(View v) {
                    String str = "reject";

                    // str is the fixed value "reject", so responseStatus is always "-1" here.
                    switch (str) {
                        case "accept":
                            responseStatus = "1";
                            break;
                        case "reject":
                            responseStatus = "-1";
                            break;
                        case "report":
                            responseStatus = "-2";
                            break;
                    }

                    responseQuery = "?Screen=Chat_screen&SenderId=" + currentUser.id +
                            "&Connection_ID=" + connectionId +
                            "&action=" + responseStatus + urlSuffix;

                    final String url = "https://api.events.example/index.php/v2/auth/"+responseQuery;

                    responseAppVersion = AppController.getInstance().getAppVersion("abc");

                    // This is the same non-cancellable wait dialog as in the accept handler, and
                    // it is dismissed in every branch that receives a status.
                    final ProgressDialog dialog = new ProgressDialog(activityContext);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.show();

                    Map<String, String> params = new HashMap<>();


                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                    params.put("key", getString(AppResources.Strings.api_key));
                    params.put("meinfo", "YOUR_MEINFO_KEY");
                    params.put("action", "connect_response");
                    params.put("source",  getString(AppResources.Strings.api_user)  + getString(AppResources.Strings.app_id));
                    params.put("status", responseStatus);
                    params.put("event_id", currentUser.eventId);
                    params.put("connection_id",connectionId);


                    JsonPostRequest connectReq = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {


                                String status = response.optString("status");


                                // From this handler the second branch matches, unless another
                                // button changed responseStatus before the answer arrived.
                                if (status.equals("1") && responseStatus.equals("1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You are now connected with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    pendingLayout.setVisibility(View.GONE);
                                    formLayout.setVisibility(View.VISIBLE);

                                } else if (status.equals("1") && responseStatus.equals("-1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You rejected connection with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();

                                } else if (status.equals("1") && responseStatus.equals("-2")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You reported " + userName + " as a spam user",
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Connection problem",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }


                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Connection problem",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            String error_msg = BaseActivity.getErrorMessage(error);
                            Snackbar.make(coordinatorLayout, error_msg, Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }

                    };
                    AppController.getInstance().addToRequestQueue(connectReq,"request");

                }
            });
            reportView.setOnClickListener(new View.OnClickListener() {

                // Sends the report answer with status "-2". On success the screen closes with
                // result 1042, the same way as a rejection.
                public void onClick(View v) {
                    String str = "report";
                    // str is the fixed value "report", so responseStatus is always "-2" here.
                    switch (str) {
                        case "accept":
                            responseStatus = "1";
                            break;
                        case "reject":
                            responseStatus = "-1";
                            break;
                        case "report":
                            responseStatus = "-2";
                            break;
                    }

                    // This query differs from the accept and reject queries only in action=-2.
                    responseQuery = "?Screen=Chat_screen&SenderId=" + currentUser.id +
                            "&Connection_ID=" + connectionId +
                            "&action=" + responseStatus + urlSuffix;

                    final String url = "https://api.events.example/index.php/v2/auth/"+responseQuery;

                    responseAppVersion = AppController.getInstance().getAppVersion("abc");

                    final ProgressDialog dialog = new ProgressDialog(activityContext);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.show();

                    Map<String, String> params = new HashMap<>();


                    params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                    params.put("key", getString(AppResources.Strings.api_key));
                    params.put("meinfo", "YOUR_MEINFO_KEY");
                    params.put("action", "connect_response");
                    params.put("source", getString(AppResources.Strings.api_user)  + getString(AppResources.Strings.app_id));
                    params.put("status", responseStatus);
                    params.put("event_id", currentUser.eventId);
                    params.put("connection_id",connectionId);


                    JsonPostRequest connectReq = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {


                                String status = response.optString("status");


                                // The toasts include userName. If no page has loaded yet it is
                                // null and prints as "null".
                                if (status.equals("1") && responseStatus.equals("1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You are now connected with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    pendingLayout.setVisibility(View.GONE);
                                    formLayout.setVisibility(View.VISIBLE);

                                } else if (status.equals("1") && responseStatus.equals("-1")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You rejected connection with " + userName,
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();

                                } else if (status.equals("1") && responseStatus.equals("-2")) {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "You reported " + userName + " as a spam user",
                                            Toast.LENGTH_SHORT)
                                            .show();


                                    Intent intent = new Intent();
                                    setResult(1042, intent);
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Connection problem",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }


                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Connection problem",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            String error_msg = BaseActivity.getErrorMessage(error);
                            Snackbar.make(coordinatorLayout, error_msg, Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }

                    };
                    AppController.getInstance().addToRequestQueue(connectReq,"request");

                }
            });

            // Sends one message. The row appears locally first, and the request confirms or
            // reports the result afterwards.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed, so a message made only of spaces stops here and no
                    // request is sent.
                    String enteredText = messageInput.getText().toString().trim();
                    if (enteredText != null && enteredText.length() != 0) {

                        // The input is cleared before the request is queued, so a failed send does
                        // not put the text back.
                        messageInput.setText("");

                        pendingMessage = enteredText;

                        // The query uses action=chat and the form uses action "conversation". The
                        // text goes out as "message".
                        messageQuery = "?Screen=Chat&SenderId=" + currentUser.id
                                + "&ConnectionID=" + connectionId
                                + "&action=chat" + urlSuffix;

                        String url = "https://api.events.example/index.php/v2/auth/"+messageQuery;

                        messageAppVersion = AppController.getInstance().getAppVersion("abc");

                        Map<String, String> params = new HashMap<>();

                        params.put("user", "encode_" + currentUser.id + "_" + currentUser.encodeUser);
                        params.put("key",  getString(AppResources.Strings.api_key));
                        params.put("meinfo", "YOUR_MEINFO_KEY");
                        params.put("source",  getString(AppResources.Strings.api_user)  + getString(AppResources.Strings.app_id));
                        params.put("action", "conversation");
                        params.put("event_id", currentUser.eventId);
                        params.put("connection_id",connectionId);
                        params.put("message", pendingMessage);
                        // The local row is added only when a network is available, but the request
                        // is queued either way. Without a network the error listener shows the
                        // snackbar.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            // Show the sent message right away
                            ChatRow feed = new ChatRow();
                            // The row gets the device clock as HH:mm and the day label "Today",
                            // matching what formatDay returns for a message sent on the current
                            // date.
                            String sentTime = new SimpleDateFormat("HH:mm").format(new Date());
                            feed.outgoing = true;
                            feed.text = pendingMessage;
                            feed.time = sentTime;
                            feed.day = "Today";
                            // The row is appended to the end of adapter.messages, the newest
                            // position. The list is then set to getCount minus one so the new row
                            // comes into view.
                            adapter.messages.add(feed);
                            adapter.notifyDataSetChanged();
                            messageList.setSelection(adapter.getCount() - 1);
                        }
                        JsonPostRequest authReq = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {

                                    // Only a status other than "1" is reported. On success nothing
                                    // changes, because the row is already shown.
                                    String status = response.optString("status");

                                    if (!status.equals("1")) {

                                        Snackbar.make(coordinatorLayout, "Failed to send message,Please try again.", Snackbar.LENGTH_LONG)
                                                .show();

                                    }

                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                String error_msg = BaseActivity.getErrorMessage(error);
                                Snackbar.make(coordinatorLayout, error_msg, Snackbar.LENGTH_LONG)
                                        .show();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("User-Agent", userAgent);
                                return headers;
                            }

                        };
                        AppController.getInstance().addToRequestQueue(authReq);

                    }
                }
            });
            // Opens the other user's card once a page load has filled the profile fields.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The six checked fields are set together by a successful page load, so until
                    // the first load finishes a click only shows "Please wait". country, about,
                    // phone, email and the social ids are copied even when null.
                    if (userName != null && userId != null && userTitle != null && city != null && company != null && profilePicture != null) {
                        cardData.name = userName;
                        cardData.id = userId;
                        cardData.designation = userTitle;
                        cardData.city = city;
                        cardData.country = country;
                        cardData.company = company;
                        cardData.profilePicture = profilePicture;
                        cardData.description = about;
                        cardData.linkedinId = linkedinId;
                        cardData.phone = phone;
                        cardData.facebookId = facebookId;
                        cardData.email = email;
                        cardData.connectionId = connectionId;

                        // The card screen receives cardData under "listData" and "chat_list" under
                        // "activity". The connectStatus on cardData was set by loadMessages.
                        Intent intent = new Intent(ChatActivity.this, VBCard.class);
                        intent.putExtra("listData", cardData);
                        intent.putExtra("activity", "chat_list");
                        startActivity(intent);
                    } else {
                        Toast.makeText(ChatActivity.this,
                                "Please wait",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Tapping the problem view retries the load: the view is hidden, the spinner header
            // and the list are shown, and the current page is requested again.
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }
                    if (footerView.getVisibility() == View.GONE) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    messageList.setVisibility(View.VISIBLE);
                    // loadMessages uses the current value of page, which the timeout paths may
                    // already have stepped back.
                    loadMessages();

                }
            });
        }
    }

    /**
     * Receives broadcasts with the action "new_message" while registered in onResume. Matching
     * messages are appended as incoming rows: outgoing is not set, and each row takes the other
     * user's picture.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String message, time, conId;


                // Reads three extras: "message", "time" in the format formatDay parses, and
                // "conection_id" spelled as it stands. All three must be non-empty or the
                // broadcast is dropped.
                message = intent.getStringExtra("message");
                time = intent.getStringExtra("time");
                conId = intent.getStringExtra("conection_id");

                if (StringUtils.isNotEmpty(message)
                        && StringUtils.isNotEmpty(time)
                        && StringUtils.isNotEmpty(conId)) {

                    // Broadcasts for other conversations are dropped, so only messages for this
                    // connectionId reach the list.
                    if (conId.equals(connectionId) || conId == connectionId) {

                        // If time does not parse, both helpers fall back to the current moment,
                        // which gives "Today" and the current clock time.
                        String msdDay = formatDay(time);
                        String msgTime = formatTime(time);

                        ChatRow feed = new ChatRow();
                        feed.profilePicture = profilePicture;
                        feed.day = msdDay;
                        feed.text = message;
                        feed.time = msgTime;

                        // The list gets a copy holding text, day, time and picture
                        ChatRow item = new ChatRow();
                        item.text = feed.text;
                        item.day = feed.day;
                        item.time = feed.time;
                        item.profilePicture = feed.profilePicture;
                        adapter.messages.add(item);
                        adapter.notifyDataSetChanged();

                        // The list jumps to the last adapter position so the new message is
                        // visible.
                        messageList.setSelection(adapter.getCount() - 1);
                    }

                }

            } catch (Exception e) {
                // Any runtime error while handling one broadcast is printed and dropped, and the
                // receiver stays registered for the next one.
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts loading the next older page when scrolling comes to rest at the top. In every other
     * state it only detaches the spinner header.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE) {
            // All three gates must pass: the end has not been reached, the list is at its top, and
            // no older-page load is in flight.
            if (!reachedEnd && atTop == true && canLoadMore == true) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // client has scrolled to top, request more data
                    page = page + 1;
                    // An earlier load may have removed the header, so it is attached again to show
                    // the spinner above the rows.
                    if (messageList.getHeaderViewsCount() == 0) {
                        messageList.addHeaderView(footerView);
                    }
                    // Cleared before the request. It is restored only on success, or on a failure
                    // while rows are present. An empty or unparsable page leaves it false with
                    // reachedEnd true, and that stops paging for good.
                    canLoadMore = false;
                    // Older pages use max_result 20 and add the keyuser string resource. Unlike
                    // the header request, this one sends neither ctoken nor sender.
                    String urlLoadMore = "https://api.events.example/index.php/v2/conversation?type=message&connect_id="
                            + connectionId
                            + "&key="
                            + getString(AppResources.Strings.api_key)
                            + "&keyuser="
                            + getString(AppResources.Strings.api_user)
                            + "&action=&max_result=20&page=" + page + urlSuffix;

                    JsonObjectRequest loadMoreReq = new JsonObjectRequest(
                            Request.Method.GET,
                            urlLoadMore,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Parsing matches loadMessages, but country, the contact
                                    // fields and connect_status are not read, so the panels are
                                    // left as they are.
                                    if (response.length() != 0) {
                                        reachedEnd = false;
                                        if (problemView.getVisibility() == View.VISIBLE) {
                                            problemView.setVisibility(View.GONE);
                                        }
                                        if (messageList.getHeaderViewsCount() != 0) {
                                            messageList.removeHeaderView(footerView);
                                        }
                                        try {

                                            JSONObject dataObj = response
                                                    .getJSONObject("data");

                                            JSONObject userObj = dataObj
                                                    .getJSONObject("user");
                                            userId = userObj.getString("id");
                                            userTitle = userObj.getString("title");
                                            userName = userObj.getString("name");
                                            company = userObj.getString("company");
                                            city = userObj.getString("city");
                                            profilePicture = userObj
                                                    .getString("profile_picture");


                                            JSONObject conversation = dataObj
                                                    .getJSONObject("conversation");
                                            JSONArray conversationDetailsArray = conversation
                                                    .getJSONArray("detail");


                                            Gson gson = new Gson();
                                            ArrayList<ChatMessage> data = new ArrayList<ChatMessage>(
                                                    Arrays.asList(gson
                                                                      .fromJson(conversationDetailsArray
                                                                                        .toString(),
                                                                              ChatMessage[].class)));
                                            // Each message is inserted at index 0 in the order
                                            // received. For a detail array A, B, C the list gains
                                            // C, B, A in front of the rows it already had.
                                            for (ChatMessage message : data) {
                                                ChatRow feed = new ChatRow();
                                                String senderId = message.senderId;
                                                String msdDay = formatDay(message.sentOn);
                                                String msgTime = formatTime(message.sentOn);

                                                // A row is outgoing when its senderId equals the
                                                // logged-in user's id. Every row, outgoing ones
                                                // included, gets the other user's picture.
                                                if (senderId.equals(currentUser.id)) {
                                                    feed.outgoing = true;
                                                    feed.text = message.text;
                                                    feed.day = msdDay;
                                                    feed.time = msgTime;
                                                } else {
                                                    feed.outgoing = false;
                                                    feed.text = message.text;
                                                    feed.day = msdDay;
                                                    feed.time = msgTime;
                                                }
                                                feed.profilePicture = profilePicture;
                                                messages.add(0, feed);
                                            }
                                            // Before the adapter is notified, the code records the
                                            // first visible position and the pixel offset of the
                                            // visible child at the index equal to the header
                                            // count, or 0 if there is none. The selection call
                                            // below reapplies both.
                                            int currentFirstVisPosition = messageList.getFirstVisiblePosition();
                                            View view = messageList.getChildAt(messageList.getHeaderViewsCount());
                                            int top = (view == null ? 0 : view.getTop());
                                            adapter.notifyDataSetChanged();
                                            // Paging is switched back on before the position is
                                            // restored, so the next idle stop at the top asks for
                                            // page plus one.
                                            canLoadMore = true;
                                            messageList.setSelectionFromTop(currentFirstVisPosition, top);
                                        } catch (JSONException e) {
                                            // A malformed page marks the end and removes the
                                            // spinner. canLoadMore stays false.
                                            reachedEnd = true;
                                            if (messageList.getHeaderViewsCount() != 0) {
                                                messageList.removeHeaderView(footerView);
                                            }
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // An empty JSON object means no older messages remain, so
                                        // paging stops.
                                        reachedEnd = true;
                                        if (messageList.getHeaderViewsCount() != 0) {
                                            messageList.removeHeaderView(footerView);
                                        }
                                    }

                                }

                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // With rows present, a failure only steps page back and switches
                            // paging on again. With no rows shown, a network error brings up the
                            // problem view, and a timeout or any other error retries through
                            // loadMessages.
                            if (messages.size() == 0) {
                                if (error instanceof NetworkError) {

                                    showProblemView();

                                } else if (error instanceof TimeoutError) {
                                    // On a timeout at the top, page steps back before the retry.
                                    // For example, with page 3 the retry asks for page 2. Each
                                    // further timeout with an empty list queues another attempt
                                    // the same way.
                                    if (atTop) {
                                        page--;

                                    }
                                    loadMessages();
                                } else {
                                    loadMessages();
                                }

                            } else {
                                // the page that failed is asked for again at the next scroll to the top
                                page--;
                                canLoadMore = true;
                            }


                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders()
                                throws AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }

                    };

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(loadMoreReq,
                                                                 "json_array_req");
                } else {
                    // Without a network no request is made and the spinner is removed. page and
                    // canLoadMore keep their values, so the next idle stop at the top tries again.
                    messageList.removeHeaderView(footerView);
                }
            } else {
                if (messageList.getHeaderViewsCount() != 0) {
                    messageList.removeHeaderView(footerView);
                }

            }
        }
    }

    /**
     * Called on every scroll step. atTop is true exactly when position 0 is the first visible
     * item; while the header is attached, that position is the spinner, which is then made
     * visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            footerView.setVisibility(View.VISIBLE);
            atTop = true;
        } else {
            atTop = false;
        }
    }

    /**
     * Smooth-scrolls the tapped row to scrollOffset pixels below the list top over scrollDuration
     * milliseconds.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        messageList.smoothScrollToPositionFromTop(position, scrollOffset,
                                                  scrollDuration);
    }

    /**
     * Requests the current page with max_result 20. It is the only loader that reads
     * connect_status and the full profile. It is called from onCreate, from the problem view and
     * from the timeout and error retries.
     */
    public void loadMessages() {
        String url = "https://api.events.example/index.php/v2/conversation?type=message&connect_id="
                + connectionId +
                "&key=" + getString(AppResources.Strings.api_key) + "&page=1=&action=&max_result=20&page="
                + page + urlSuffix;
        JsonObjectRequest conversationReq = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty JSON object marks the end, the same rule the older-page loader
                        // uses.
                        if (response.length() != 0) {
                            reachedEnd = false;
                            if (problemView.getVisibility() == View.VISIBLE) {
                                problemView.setVisibility(View.GONE);
                            }
                            if (messageList.getHeaderViewsCount() != 0) {
                                messageList.removeHeaderView(footerView);
                            }
                            try {

                                JSONObject dataObj = response
                                        .getJSONObject("data");
                                JSONObject userObj = dataObj
                                        .getJSONObject("user");
                                userId = userObj.getString("id");
                                userTitle = userObj.getString("title");
                                userName = userObj.getString("name");
                                company = userObj.getString("company");
                                city = userObj.getString("city");
                                country = userObj.getString("country");
                                profilePicture = userObj.getString("profile_picture");
                                phone = userObj.getString("phone");
                                about= userObj.getString("about");
                                facebookId= userObj.getString("facebookId");
                                linkedinId= userObj.getString("linkedinId");
                                email= userObj.getString("email");
                                String connectStatus = dataObj.getString("connect_status");
                                // Status "1" means the users are connected: cardData is marked
                                // FRIEND and the message form is shown. Any other value marks it
                                // PENDING and shows the accept/reject/report panel.
                                if (connectStatus.equals("1")) {
                                    cardData.connectStatus = ConnectStatus.FRIEND.value;
                                    formLayout.setVisibility(View.VISIBLE);
                                } else {
                                    cardData.connectStatus = ConnectStatus.PENDING.value;
                                    pendingLayout.setVisibility(View.VISIBLE);

                                }

                                JSONObject conversation = dataObj
                                        .getJSONObject("conversation");
                                JSONArray conversationDetailsArray = conversation
                                        .getJSONArray("detail");


                                Gson gson = new Gson();
                                ArrayList<ChatMessage> data = new ArrayList<ChatMessage>(
                                        Arrays.asList(gson.fromJson(
                                                conversationDetailsArray
                                                        .toString(),
                                                ChatMessage[].class)));
                                // The sender test and the prepending are the same as in the
                                // older-page loader, so the first page lands above any row that
                                // was added locally before it arrived.
                                for (ChatMessage message : data) {
                                    ChatRow feed = new ChatRow();
                                    String senderId = message.senderId;
                                    String msdDay = formatDay(message.sentOn);
                                    String msgTime = formatTime(message.sentOn);

                                    if (senderId.equals(currentUser.id)) {
                                        feed.outgoing = true;
                                        feed.text = message.text;
                                        feed.day = msdDay;
                                        feed.time = msgTime;
                                    } else {
                                        feed.outgoing = false;
                                        feed.text = message.text;
                                        feed.day = msdDay;
                                        feed.time = msgTime;
                                    }
                                    feed.profilePicture = profilePicture;
                                    messages.add(0, feed);
                                }


                                // The UI steps run in one posted runnable. Paging is switched on,
                                // the list stacks from the bottom so a short conversation sits at
                                // the bottom, the selection moves to the last adapter position,
                                // the spinner is hidden, and then the adapter is notified.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        canLoadMore = true;
                                        messageList.setStackFromBottom(true);
                                        messageList.setSelection(adapter.getCount() - 1);
                                        if (footerView.getVisibility() == View.VISIBLE) {
                                            footerView.setVisibility(View.GONE);
                                        }
                                        adapter.notifyDataSetChanged();


                                    }
                                });


                            } catch (JSONException e) {
                                // A malformed answer marks the end and removes the spinner.
                                // canLoadMore keeps its value, which after the first call is still
                                // false.
                                reachedEnd = true;
                                if (messageList.getHeaderViewsCount() != 0) {
                                    messageList.removeHeaderView(footerView);
                                }
                                e.printStackTrace();
                            }

                        } else {
                            reachedEnd = true;
                            if (messageList.getHeaderViewsCount() != 0) {
                                messageList.removeHeaderView(footerView);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Once any row exists, errors here are ignored. With an empty list, a network
                // error or an unclassified error shows the problem view, and a timeout retries.
                if (messages.size() == 0) {
                    if (error instanceof NetworkError) {
                        showProblemView();
                    } else if (error instanceof TimeoutError) {
                        // page steps back only when the list reports being at its top. For
                        // example, at the top with page 3 the retry asks for page 2.
                        if (atTop) {
                            page--;
                        }
                        loadMessages();
                    } else {
                        showProblemView();
                    }

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(conversationReq,
                                                     "json_array_req");
    }

    /**
     * Hides the spinner in every case, and swaps the list for the problem view only while no rows
     * are loaded. The work is posted to the UI thread, so any callback can call this method.
     */
    public void showProblemView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }
                if (messages != null && messages.size() == 0) {
                    if (problemView.getVisibility() == View.GONE) {
                        messageList.setVisibility(View.GONE);
                        problemView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Query of the last connection answer, built by whichever button was pressed last.
     */
    String responseQuery;

    /**
     * Turns a server time in the pattern "yyy-MM-dd HH:mm:ss" into a day label. The label is
     * "Today" when the message's calendar date equals today's in the device time zone. Otherwise
     * it is the day of month, the full month name of the default locale, and the year. Input that
     * fails to parse leaves reqDate at the current time, so it is labelled "Today".
     */
    static String formatDay(String sentOn) {
        String myDate = null;

        SimpleDateFormat dft = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        java.util.Date reqDate = new Date();
        try {
            reqDate = dft.parse(sentOn);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dftdate = new SimpleDateFormat("yyyy-MM-dd");
        String messageTileDate = dftdate.format(reqDate);

        Date todayDate = new Date();
        String formattedDate = dftdate.format(todayDate);

        // Both dates are rendered as yyyy-MM-dd text, so equal strings mean the same calendar day.
        if (formattedDate.equals(messageTileDate) || formattedDate == messageTileDate) {

            myDate = "Today";
        } else {

            SimpleDateFormat month_date = new SimpleDateFormat("MM");
            // The month number from 1 to 12 indexes getMonths() after subtracting one. Month 03
            // gives index 2, the third month name.
            int monthNumber = Integer.parseInt(month_date
                                                   .format(reqDate));
            String month_name = new DateFormatSymbols().getMonths()[monthNumber - 1];

            SimpleDateFormat dftyr = new SimpleDateFormat("yyy");
            String yrstr = dftyr.format(reqDate);

            SimpleDateFormat tdfDate = new SimpleDateFormat("dd");
            String dayOfTheMonth = tdfDate.format(reqDate);

            myDate = dayOfTheMonth + " " + month_name + " " + yrstr;
        }

        return myDate;

    }

    /**
     * Returns the hours and minutes of a server time in 24-hour form. It has the same fallback as
     * formatDay: an unparsable time shows the current clock.
     */
    static String formatTime(String sentOn) {

        SimpleDateFormat dft = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        java.util.Date reqDate = new Date();
        try {
            reqDate = dft.parse(sentOn);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dftTime = new SimpleDateFormat("HH:mm");
        String timDate = dftTime.format(reqDate);

        return timDate;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, closes the screen. Every other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Registers the receiver only while the screen is in the foreground. Broadcasts sent while it
     * is paused are not added, and nothing reloads them on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // from Android 14 a receiver of the app's own broadcasts must say that it is not exported
            context.registerReceiver(messageReceiver, new IntentFilter("new_message"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(messageReceiver, new IntentFilter("new_message"));
        }
        // Reports a screen view named by the package name and "Chat Screen", joined with a comma.
        AppController.getInstance().sendScreenView(getPackageName() + ",Chat Screen");
    }

    /**
     * Unregisters with the same context and receiver used in onResume. The two calls must stay
     * balanced, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        context.unregisterReceiver(messageReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // only the screen that opened the chat (and so set context) clears the flag
        if (context != null) {
            instanceExists = false;
        }
    }


}
