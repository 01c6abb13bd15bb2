/*
 * Shows the organiser of the current event, read from the host activity's intent, with a list of
 * organiser contacts fetched through Volley, and lets the user contact the organiser from a
 * floating action button. onCreateView inflates the view once, wires its listeners and calls
 * loadOrganiserDetails, which fills the header views and hands the contacts URL to fetchContacts.
 * The contacts reply fills the shared contacts list and its adapter. Its error path can show a
 * connection-problem view whose click reruns loadOrganiserDetails. The button opens a
 * single-choice dialog whose OK handler branches on selectedOption: a stall booking posts an
 * attend request at once, while sponsorship and other open a message box whose send button posts
 * an enquiry. Each post shows a non-cancelable progress dialog that either listener dismisses, and
 * turns the reply's status and invalidData entries into snackbars, an alert or the profile editor.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.pelnodex.OrganiserAdapter;
import com.squareup.picasso.Picasso;
import com.syravel.events.Organiser;
import com.syravel.events.OrganiserContact;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.network.JsonPostRequest;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its inflated view, loaded contacts and dialog choice in fields, so they last as long as
 * this fragment instance does and are reused when onCreateView runs again.
 */
public final class OrganiserFragment extends Fragment {

    /**
     * response holds the last decoded contacts body. errorType and errorReason are overwritten by
     * each invalidData entry of a send reply, so after the loop they hold the last entry.
     */
    String response, errorType, errorReason;
    /**
     * Set by every loadOrganiserDetails call from the activity intent, and null when the intent
     * has no such extra. Both enquiry send buttons check it before use; the stall booking reads
     * only user.
     */
    Organiser organiserModel;
    LinearLayout detailLayout;
    /**
     * rootView is inflated once and handed back on later onCreateView calls. connectionProblemView
     * is the retry surface shown when contacts can't be fetched while offline.
     */
    View rootView, connectionProblemView;
    /**
     * Created once with the view and only appended to by fetchContacts. Its size chooses between
     * the default message and the list, and on an offline error between the connection-problem
     * view and a snackbar.
     */
    private List<OrganiserContact> contacts;
    /**
     * Query part appended to the auth base URL by both enquiry posts. It is built once per
     * inflation.
     */
    String requestQuery;
    private FloatingActionButton contactFab;
    /**
     * Index into the options array of the chosen row: 0 is stall booking, 1 is sponsorship, 2 is
     * other, and -1 means nothing is chosen yet.
     */
    private int selectedOption;
    private TextView orgName, orgAddress, orgLocation, defaultMessage;
    private ImageView logo;
    private ListView contactList;
    private OrganiserAdapter contactAdapter;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;

    /**
     * Login details read at inflation. Its id and encodeUser sign every post, and its eventId
     * selects both the contacts list and the stall booking.
     */
    UserInfo user;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call for the same fragment detaches the already built view from the container
        // and returns it. The listeners and loaded rows are kept, and no new fetch starts.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(AppResources.Layout.organiser, container, false);

        // The list must exist before loadOrganiserDetails queues the fetch, because that fetch's
        // listeners fill it and read its size.
        contacts = new ArrayList<>();
        ((TextView) rootView.findViewById(AppResources.Id.title)).setText("Organiser");

        user = AppController.getInstance().getLoginDetail();

        progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.progress_bar);
        detailLayout = (LinearLayout) rootView.findViewById(AppResources.Id.ll_org_detail);
        orgName = (TextView) rootView.findViewById(AppResources.Id.tv_org_name);
        orgAddress = (TextView) rootView.findViewById(AppResources.Id.tv_org_add);
        orgLocation = (TextView) rootView.findViewById(AppResources.Id.tv_org_loc);
        defaultMessage = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
        connectionProblemView = rootView.findViewById(AppResources.Id.con_problem_view);
        contactList = (ListView) rootView.findViewById(AppResources.Id.organiser_contact_list);
        logo = (ImageView) rootView.findViewById(AppResources.Id.logo);
        contactFab = (FloatingActionButton) rootView.findViewById(AppResources.Id.contact_option);
        // Snackbars anchor to the host activity's coordinator layout, not to a view of this
        // fragment, so the activity layout must contain that id.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.Id.coordinatorLayout);


        // Built before any send can happen, since the enquiry send handlers read it when the user
        // taps send.
        requestQuery = AppController.getInstance().buildEventUrl("abc");
        // Called after every view lookup and after user is set, because it writes to the detail
        // and default-message views and reads user.eventId.
        loadOrganiserDetails();

        // Only while online does a tap hide this view, show the details again and rerun the whole
        // load; offline the view just stays visible.
        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (connectionProblemView.getVisibility() == View.VISIBLE) {
                        connectionProblemView.setVisibility(View.GONE);
                    }
                    if (detailLayout.getVisibility() == View.GONE) {
                        detailLayout.setVisibility(View.VISIBLE);
                    }

                    loadOrganiserDetails();

                } else {
                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // The row index picked from these labels is what the OK handler compares: 0 books a stall,
        // 1 sends a sponsorship enquiry and 2 sends a free enquiry.
        final CharSequence[] options = {"Stall Booking Request", "Sponsorship", "Other"};
        contactFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is chosen yet, so OK alone sends nothing.
                selectedOption = -1;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), AppResources.Style.AppCompatAlertDialogStyle);
                dialog.setTitle("Contact Organiser").
                        setIcon(AppResources.Drawable.message_alert)
                        .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int checkID) {
                                // Picking a row only records its index, and picking another row
                                // replaces it. The chooser stays open until OK or Cancel.
                                selectedOption = checkID;
                            }
                        })
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Network is checked once, when OK is tapped. The send buttons of
                                // the message dialogs don't check it again.
                                if (NetworkUtils.isNetworkAvailable(getContext())) {
                                    // Other opens a message dialog and posts the typed text
                                    // unchanged as an enquiry to the organiser.
                                    if (selectedOption == 2) {
                                        // Inflated without a parent because setView attaches it to
                                        // the dialog. The send button inside it is a plain view,
                                        // so the dialog closes only when the code dismisses it.
                                        final View messageView = LayoutInflater.from(getContext()).inflate(AppResources.Layout.message_box, null);
                                        final EditText messageInput = (EditText) messageView.findViewById(AppResources.Id.message_box);
                                        Button sendButton = (Button) messageView.findViewById(AppResources.Id.send);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AppResources.Style.AppCompatAlertDialogStyle);
                                        builder.setTitle("Send Message");
                                        builder.setView(messageView);
                                        // Kept final so the send listener can close it after
                                        // queuing the request. On an empty message or a missing
                                        // organiser it stays open.
                                        final AlertDialog dailog = builder.create();
                                        dailog.show();

                                        sendButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String message = messageInput.getText().toString();
                                                if (organiserModel == null) {
                                                    // Without the event's organiser there is nobody to send to.
                                                    Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                                                } else if (StringUtils.isNotEmpty(message)) {
                                                    // Enquiry endpoint: the fixed auth base with
                                                    // requestQuery appended.
                                                    String requestUrl = "https://api.eventportal.example/index.php/v2/auth/" + requestQuery;
                                                    // Blocks the screen until one of the two listeners
                                                    // dismisses it. setCancelable(false) stops back
                                                    // presses and outside taps from hiding it early.
                                                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                                                    dialog.setMessage("Please Wait.....");
                                                    dialog.show();
                                                    dialog.setCancelable(false);
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    // Identifies the sender; for example, id 42 and
                                                    // encodeUser x9 give encode_42_x9. Every post in
                                                    // this fragment uses the same form.
                                                    params.put("user", "encode_" + user.id + "_" + user.encodeUser);
                                                    params.put("key", getString(AppResources.Strings.api_key));
                                                    params.put("meinfo", "YOUR_MEINFO_KEY");
                                                    // organiserModel was read from the activity intent by
                                                    // loadOrganiserDetails.
                                                    params.put("entity_id", organiserModel.id);
                                                    params.put("action", "enquiry");
                                                    // The free enquiry sends the text as typed. The
                                                    // sponsorship branch differs only by a suffix on
                                                    // this value.
                                                    params.put("message", message + "");
                                                    // Together with entity_id, this addresses the
                                                    // enquiry to the organiser as a company.
                                                    params.put("entity_type", "company");
                                                    params.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));
                                                    // Posts params and hands the JSON reply to the
                                                    // listener on the main thread. The anonymous
                                                    // subclass below overrides getHeaders.
                                                    JsonPostRequest req = new JsonPostRequest(requestUrl, params, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            // Dismissed before the status is read, so the
                                                            // progress dialog closes whatever the reply holds.
                                                            dialog.dismiss();
                                                            if (response != null) {
                                                                // optString gives an empty string when status is
                                                                // absent, so such a reply, or any status other than
                                                                // 1 or 0, shows nothing.
                                                                String status = response.optString("status");
                                                                if (status.equals("1")) {
                                                                    Snackbar.make(coordinatorLayout, "Successfully sent", Snackbar.LENGTH_LONG).show();
                                                                    Toast.makeText(getContext(), "Successfully sent", Toast.LENGTH_SHORT).show();

                                                                } else if (status.equals("0")) {
                                                                    try {
                                                                        // A status 0 reply without an error object or an
                                                                        // invalidData array throws here. The catch only
                                                                        // prints, so the user sees no message.
                                                                        JSONObject errorMessage = response.getJSONObject("error");
                                                                        JSONArray invalidData = errorMessage.getJSONArray("invalidData");
                                                                        // Every entry is acted on in order, so a reply
                                                                        // listing two problems can show two messages.
                                                                        for (int j = 0; j < invalidData.length(); j++) {
                                                                            JSONObject invalidEntry = invalidData.getJSONObject(j);
                                                                            errorType = invalidEntry.getString("what");
                                                                            errorReason = invalidEntry.getString("why");
                                                                            // city or country means the sender's profile lacks
                                                                            // those fields. The profile editor is added into the
                                                                            // host's add_more_fragment container on top of this
                                                                            // screen.
                                                                            if (errorType.equals("city") || errorType.equals("country")) {
                                                                                if (progressBar.getVisibility() == View.VISIBLE) {
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                }
                                                                                getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new EditProfileFragment()).commit();
                                                                                Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                                                            } else if (errorType.equals("exceed-limit")) {

                                                                                // This builder named dialog hides the ProgressDialog
                                                                                // of the same name for the rest of the block. The
                                                                                // alert shows the error kind as its title and the
                                                                                // server's reason as its text.
                                                                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle);
                                                                                dialog.setTitle(errorType).
                                                                                        setMessage(errorReason).show();
                                                                            } else {
                                                                                // Any other kind of invalid data gets a generic
                                                                                // failure snackbar, one per entry.
                                                                                Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_SHORT).show();
                                                                            }

                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            // A network or server error only closes the progress
                                                            // dialog. No message is shown, and the message
                                                            // dialog has already closed.
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                    ) {
                                                        // Replaces the request's headers with a single
                                                        // User-Agent built by AppController.
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            params.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

                                                            return params;
                                                        }
                                                    };
                                                    // Queued asynchronously; the listeners above run
                                                    // later, after this click handler has returned.
                                                    AppController.getInstance().addToRequestQueue(req);

                                                    // Closed as soon as the request is queued, so after
                                                    // a failure the text must be typed again in a new
                                                    // dialog.
                                                    dailog.dismiss();
                                                } else {
                                                    // An empty message keeps the dialog open and marks
                                                    // the field, so the user can type and tap send
                                                    // again.
                                                    messageInput.setError("Please enter message");
                                                    Snackbar.make(coordinatorLayout, "Please enter message", Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        });


                                    } else if (selectedOption == 1) {
                                        // Sponsorship uses the same message dialog, checks and
                                        // enquiry post as Other; only the message value differs.
                                        final View messageView = LayoutInflater.from(getContext()).inflate(AppResources.Layout.message_box, null);
                                        final EditText messageInput = (EditText) messageView.findViewById(AppResources.Id.message_box);
                                        Button sendButton = (Button) messageView.findViewById(AppResources.Id.send);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AppResources.Style.AppCompatAlertDialogStyle);
                                        builder.setTitle("Send Message");
                                        builder.setView(messageView);
                                        final AlertDialog dailog = builder.create();
                                        dailog.show();

                                        sendButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String message = messageInput.getText().toString();
                                                if (organiserModel == null) {
                                                    // Without the event's organiser there is nobody to send to.
                                                    Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                                                } else if (StringUtils.isNotEmpty(message)) {
                                                    String requestUrl = "https://api.eventportal.example/index.php/v2/auth/" + requestQuery;
                                                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                                                    dialog.setMessage("Please Wait.....");
                                                    dialog.show();
                                                    dialog.setCancelable(false);
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("user", "encode_" + user.id + "_" + user.encodeUser);
                                                    params.put("key", getString(AppResources.Strings.api_key));
                                                    params.put("meinfo", "YOUR_MEINFO_KEY");
                                                    params.put("entity_id", organiserModel.id);
                                                    params.put("action", "enquiry");
                                                    params.put("message", message + "/*Sponsorship request*/");
                                                    params.put("entity_type", "company");
                                                    params.put("source", getString(AppResources.Strings.api_user) + getString(AppResources.Strings.app_id));
                                                    JsonPostRequest req = new JsonPostRequest(requestUrl, params, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            dialog.dismiss();
                                                            if (response != null) {
                                                                String status = response.optString("status");
                                                                if (status.equals("1")) {
                                                                    Snackbar.make(coordinatorLayout, "Successfully sent", Snackbar.LENGTH_LONG).show();
                                                                    Toast.makeText(getContext(), "Successfully sent", Toast.LENGTH_SHORT).show();

                                                                } else if (status.equals("0")) {
                                                                    try {
                                                                        JSONObject errorMessage = response.getJSONObject("error");
                                                                        JSONArray invalidData = errorMessage.getJSONArray("invalidData");
                                                                        for (int j = 0; j < invalidData.length(); j++) {
                                                                            JSONObject invalidEntry = invalidData.getJSONObject(j);
                                                                            errorType = invalidEntry.getString("what");
                                                                            errorReason = invalidEntry.getString("why");
                                                                            if (errorType.equals("city") || errorType.equals("country")) {
                                                                                if (progressBar.getVisibility() == View.VISIBLE) {
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                }
                                                                                getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new EditProfileFragment()).commit();
                                                                                Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                                                            } else if (errorType.equals("exceed-limit")) {

                                                                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle);
                                                                                dialog.setTitle(errorType).
                                                                                        setMessage(errorReason).show();
                                                                            } else {
                                                                                Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_SHORT).show();
                                                                            }

                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                    ) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            params.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

                                                            return params;
                                                        }
                                                    };
                                                    AppController.getInstance().addToRequestQueue(req);

                                                    dailog.dismiss();
                                                } else {
                                                    messageInput.setError("Please enter message");
                                                    Snackbar.make(coordinatorLayout, "Please enter message", Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                    } else if (selectedOption == 0) {

                                        // Stall booking needs no message and no organiser. It
                                        // posts an attend request for the user's current event
                                        // straight away.
                                        final String eventId = user.eventId;
                                        // The attend details also go in the query. For example, id
                                        // 42, event 7 and encodeUser x9 give
                                        // ?Screen=Event_Detail&user_id=42&event_id=7&action=attend&c_token=x9.
                                        String stallQuery = "?Screen=Event_Detail&user_id=" + user.id + "&event_id=" + eventId + "&action=attend&c_token=" + user.encodeUser;
                                        String requestUrl = "https://api.eventportal.example/index.php/v2/auth/" + stallQuery;
                                        final ProgressDialog dialog = new ProgressDialog(getActivity());
                                        dialog.setMessage("Please Wait.....");
                                        dialog.show();
                                        dialog.setCancelable(false);
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("user", "encode_" + user.id + "_" + user.encodeUser);
                                        params.put("key", getString(AppResources.Strings.api_key));
                                        params.put("meinfo", "YOUR_MEINFO_KEY");
                                        // Addressed by event_id rather than entity_id, so this
                                        // branch works even when organiserModel is null.
                                        params.put("event_id", eventId);
                                        params.put("action", "attend");
                                        // source names the stall flow instead of the app source
                                        // string that the enquiries send.
                                        params.put("source", "stall");
                                        JsonPostRequest req = new JsonPostRequest(requestUrl, params, new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                dialog.dismiss();
                                                if (response != null) {
                                                    String status = response.optString("status");
                                                    if (status.equals("1")) {
                                                        Snackbar.make(coordinatorLayout, "Successfully send", Snackbar.LENGTH_LONG).show();
                                                        Toast.makeText(getContext(), "Successfully sent", Toast.LENGTH_SHORT).show();

                                                    } else if (status.equals("0")) {
                                                        try {
                                                            JSONObject errorMessage = response.getJSONObject("error");
                                                            JSONArray invalidData = errorMessage.getJSONArray("invalidData");
                                                            for (int j = 0; j < invalidData.length(); j++) {
                                                                JSONObject invalidEntry = invalidData.getJSONObject(j);
                                                                errorType = invalidEntry.getString("what");
                                                                errorReason = invalidEntry.getString("why");
                                                                if (errorType.equals("city") || errorType.equals("country")) {
                                                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                    getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.add_more_fragment, new EditProfileFragment()).commit();
                                                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                                                } else if (errorType.equals("exceed-limit")) {

                                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AppResources.Style.AppCompatAlertDialogStyle);
                                                                    dialog.setTitle(errorType).
                                                                            setMessage(errorReason).show();
                                                                } else {
                                                                    Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                                                                }

                                                            }
                                                        } catch (JSONException e) {
                                                            // Unlike the enquiry replies, a malformed error body
                                                            // here also shows a failure snackbar.
                                                            e.printStackTrace();
                                                            Snackbar.make(coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                                                        }

                                                    }
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                dialog.dismiss();
                                            }
                                        }
                                        ) {
                                            @Override
                                            public Map<String, String> getHeaders() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

                                                return params;
                                            }
                                        };
                                        // With no message dialog in this branch, the chooser has
                                        // already closed after OK, and only the progress dialog
                                        // remains until a reply arrives.
                                        AppController.getInstance().addToRequestQueue(req);

                                    }
                                } else {
                                    // Offline, nothing is sent and no dialog is opened.
                                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the chooser, which AlertDialog does itself after any
                    // button. selectedOption keeps the picked value until the next open resets it.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });


        return rootView;
    }

    /**
     * Reads the organiser from the activity intent and fills the header views, or shows the
     * default message. It then always queues the contacts fetch, which depends only on
     * user.eventId and not on the organiser.
     */
    final void loadOrganiserDetails() {
        // Read afresh on each call, so a retry picks up the same intent extra. An absent extra
        // gives null.
        organiserModel = (Organiser) getActivity().getIntent().getSerializableExtra("organiserModel");
        if (organiserModel == null) {
            if (detailLayout.getVisibility() == View.VISIBLE) {
                detailLayout.setVisibility(View.GONE);
            }
            if (defaultMessage.getVisibility() == View.GONE) {
                defaultMessage.setVisibility(View.VISIBLE);
            }
            defaultMessage.setText("");
        } else {

            // name and address are set as given; a null value shows as empty text in a TextView.
            orgName.setText(organiserModel.name);
            orgAddress.setText(organiserModel.address);
            String state = organiserModel.city;
            String country = organiserModel.country;
            // Both present gives "state, country", for example "Ontario, Canada". The checks are
            // not chained. With country null it overrides with state, and with both null the
            // text ends up null.
            if (state != null && country != null) {
                orgLocation.setText(organiserModel.city + ", " + organiserModel.country);
            } else if (state == null) {
                orgLocation.setText(country);

            }
            if (country == null) {
                orgLocation.setText(state);

            }
            // Picasso loads the logo URL asynchronously into the view. An empty or null logo hides
            // the view instead.
            if (StringUtils.isNotEmpty(organiserModel.logo)) {
                Picasso.with(getContext()).load(organiserModel.logo).into(logo);
            } else {
                logo.setVisibility(View.GONE);
            }
        }

        // The URL is also the cache key, so the same string must be used for the removal below and
        // for the request.
        String authparms = AppController.getInstance().buildAuthParams("abc");
        String url = "https://api.eventportal.example/index.php/listing/organizer_contacts?event=" + user.eventId + authparms;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // drop the cached contacts so they are fetched fresh while online
            try {
                // The removal runs only when an entry exists. Any exception from the cache is
                // printed, and the fetch still goes ahead.
                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchContacts(url);
        } else {
            // Offline, the request is queued with any cached entry for url left in place. Both
            // branches share fetchContacts and its error handling.
            fetchContacts(url);

        }

    }


    @Override
    public final void onResume() {
        // Reports the screen view with the package name and ,Organiser joined into one name; for
        // example, a package name pkg gives pkg,Organiser.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + ",Organiser");
        super.onResume();
    }

    /**
     * Queues a CachingRequest for url and turns the raw body into rows of contacts. Results appear
     * through the list, the default message or the error views, not through a return value.
     */
    private void fetchContacts(String url) {
        // Built once and captured by the getHeaders override below.
        final String headerInfo = AppController.getInstance().buildUserAgent("abc");
        CachingRequest contactsRequest = new CachingRequest(url, 0L, new Response.Listener<NetworkResponse>() {
            @Override
            public final void onResponse(NetworkResponse networkResponse) {
                if (networkResponse != null) {
                    try {
                        // Decodes the bytes with the charset named in the response headers, using
                        // Volley's default when none is given. If decoding fails, response keeps
                        // its previous value.
                        response = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject contactsobject = new JSONObject(response);
                        // A body without a contacts array throws and lands in the catch, which
                        // shows the default message.
                        JSONArray rowsofcontacts = contactsobject.getJSONArray("contacts");
                        for (int i = 0; i < rowsofcontacts.length(); i++) {
                            JSONObject contact = rowsofcontacts.optJSONObject(i);
                            OrganiserContact model = new OrganiserContact();
                            // getString throws on a missing key, which ends the loop. Rows added
                            // before that stay in contacts, but no adapter is set.
                            model.name = contact.getString("name");
                            model.email = contact.getString("email");
                            model.phone = contact.getString("phone");
                            // Rows are appended and the list isn't cleared first, so it holds
                            // every row added since the view was built.
                            contacts.add(model);
                        }
                        // With zero rows, the progress bar is hidden and the default message is
                        // shown, while the list keeps the visibility set in the layout.
                        if (contacts.size() == 0) {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (defaultMessage.getVisibility() == View.GONE) {
                                defaultMessage.setVisibility(View.VISIBLE);
                            }
                            defaultMessage.setText("");
                        } else {
                            // Each success sets a fresh adapter over the whole list, and only then
                            // is the list view made visible.
                            contactAdapter = new OrganiserAdapter(getContext(), AppResources.Layout.organiser_contact_row, contacts);
                            contactList.setAdapter(contactAdapter);
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (contactList.getVisibility() == View.GONE) {
                                contactList.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (
                            JSONException e
                            )

                    {
                        // Malformed JSON ends the same way as an empty list.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (defaultMessage.getVisibility() == View.GONE) {
                            defaultMessage.setVisibility(View.VISIBLE);
                        }
                        defaultMessage.setText("");
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Turned into text first, and used only by the two snackbar branches.
                final String message = BaseActivity.getErrorMessage(error);
                // Offline, with no contacts loaded yet, the connection problem view replaces the
                // details, and its click listener offers a retry. If contacts are already listed,
                // they stay and an indefinite snackbar shows the error text. Online, the progress
                // bar goes and a snackbar shows the error text.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (contacts.size() == 0) {
                        if (detailLayout.getVisibility() == View.VISIBLE) {
                            detailLayout.setVisibility(View.GONE);
                        }
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (connectionProblemView.getVisibility() == View.GONE) {
                            connectionProblemView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).show();
                    }
                } else {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent",headerInfo);
                return params;
            }
        };
        // Added to the app-wide queue; the listeners above run once it completes.
        AppController.getInstance().addToRequestQueue(contactsRequest);
    }
}
