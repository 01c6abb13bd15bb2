/*
 * Shows the list of events fetched from the server, with pull-to-refresh and a retry view when
 * offline. onCreateView binds the views and starts the first load. loadEvents queues an
 * EventsRequest whose EventsResponseListener and EventsErrorListener write straight into this
 * fragment's package-private fields. The events list is shared with the adapter, so the items the
 * response listener appends and the clear in onRefresh both reach the RecyclerView.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.android.volley.Response;
import com.app.res.AppResources;
import com.pelnodex.EventListAdapter;
import com.syravel.events.EventItem;
import com.syravel.events.UserInfo;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Events list fragment class is to maintain fragment class of adpater
 * with recycle view
 *
 */

public final class EventListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backs the adapter; EventsResponseListener appends to it and onRefresh empties it.
     */
    List<EventItem> events = new ArrayList<>();
    EventListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Read by EventsRequest.getHeaders when the request is sent.
     */
    String userAgent;
    TextView defaultMessage;
    View noConnectionView;
    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    /**
     * Updated and saved by EventsResponseListener when the server returns exactly one event.
     */
    UserInfo loginDetail;

    private String appKey;
    private String appSecret;
    private TextView headline;
    private String eventAdded;

    private String apiUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(AppResources.Layout.sponsors, container, false);
        recyclerView = rootView.findViewById(AppResources.Id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        /*Initializing the all the views in event list fragments*/
        toolbar =  rootView.findViewById(AppResources.Id.toolbar);
        headline =  rootView.findViewById(AppResources.Id.headline);
        defaultMessage =  rootView.findViewById(AppResources.Id.defualt_message);
        noConnectionView =  rootView.findViewById(AppResources.Id.con_problem_view);
        // Each value comes from AppController with the same "abc" argument; userAgent and
        // loginDetail are read later by EventsRequest and EventsResponseListener.
        appKey = AppController.getInstance().buildEventUrl("abc");
        appSecret = AppController.getInstance().buildAuthParams("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        loginDetail = AppController.getInstance().getLoginDetail();
        // The coordinator layout belongs to the host activity, so snackbars from
        // EventsErrorListener are anchored there.
        coordinatorLayout = getActivity().findViewById(AppResources.Id.coordinatorLayout);
        final Bundle arguments = getArguments();
        // Without arguments eventAdded defaults to "false"; with arguments it takes the stored
        // string, which is null if none was put.
        if(arguments != null) {
            try {
                eventAdded = arguments.getString("eventAdded");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }else{
            eventAdded = "false";
        }
        refreshLayout =  rootView.findViewById(AppResources.Id.refresh_layout);
        refreshLayout.setColorSchemeResources(AppResources.Color.colorPrimary, AppResources.Color.grey_dark);
        refreshLayout.setOnRefreshListener(this);
        progressBar =  rootView.findViewById(AppResources.Id.progress_bar);
        // The adapter is created over the events list before any load, and is attached to the
        // RecyclerView only once a response brings events.
        adapter = new EventListAdapter(getContext(), events);
        // With a connection the progress bar is shown and loading starts; without one the list is
        // hidden and the retry view shown, and no request is queued.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadEvents();
        } else {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (noConnectionView.getVisibility() == View.GONE) {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
        /** Try again if there is something wrong with network */
        noConnectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A tap retries only when a connection is present, restoring the list and progress
                // bar before loading; otherwise the retry view stays.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (noConnectionView.getVisibility() == View.VISIBLE) {
                        noConnectionView.setVisibility(View.GONE);
                    }
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    loadEvents();
                } else {
                    if (noConnectionView.getVisibility() == View.GONE) {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Load events is to get the events from api
     */
    void loadEvents() {
        // The query carries the app id and api key from string resources; the GET request has no
        // body.
        apiUrl = "https://api.events.example/index.php/v2/app_events?appid=" + getString(AppResources.Strings.app_id)
                + "&appkey=" + getString(AppResources.Strings.api_key);
        // A fresh tab list is made for each call, so the response listener counts and saves only
        // the tabs of this reply.
        final List tabRows = new ArrayList();
        final Response.Listener responseListener = new EventsResponseListener(this, tabRows);
        /*Called when there is any error in server or network*/
        final Response.ErrorListener errorListener = new EventsErrorListener(this);
        final EventsRequest eventsRequest = new EventsRequest(this, apiUrl, responseListener, errorListener);
        // Queued on the app-wide request queue; results come back through the two listeners.
        AppController.getInstance().addToRequestQueue(eventsRequest);
    }

    @Override
    public void onResume() {
        // The screen name is the fetched package name followed by ",Events List".
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc")+",Events List");
        super.onResume();
    }

    /**
     * Pull-to-refresh clears the events first so the new reply is not appended to old items, then
     * hides the list until EventsResponseListener shows it again and stops the spinner.
     */
    @Override
    public void onRefresh() {
        /*Clear the current data and load from starting*/
        events.clear();
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
        loadEvents();
    }

}
