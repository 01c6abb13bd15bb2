/*
 * Shows one day's agenda rows from a list that belongs to MainActivity, and fetches the event
 * schedule again into that list. onCreateView builds the views, the retry handler and the request
 * URL once. onActivityCreated binds whatever the list already holds. loadAgenda is reached from
 * onRefresh, the retry view or a 5553 result; it clears the list, queues a CachingRequest through
 * AppController and turns each schedule entry into an AgendaItem. Because every sibling tab is
 * backed by the same list, each change is followed by notifyDays, which refreshes the adapters of
 * all child fragments under the same parent. The views switch between spinner, list, empty message
 * and connection-problem view depending on the result.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.pelnodex.AgendaAdapter;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.AgendaItem;
import com.syravel.events.EmptyModel;
import com.syravel.events.EventResponse;
import com.google.gson.Gson;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConstants;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows the agenda list held by the hosting MainActivity and reloads it from the event detail
 * endpoint on pull-to-refresh, on a tap of the connection-problem view, or when a child screen
 * reports a sent request. The host must be MainActivity, or the cast in onCreateView fails.
 */
public final class AgendaDayFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Kept between onCreateView calls, so the inflated layout, its listeners and eventUrl are
     * built only once for this fragment instance.
     */
    private View rootView;

    String scheduleText;
    ListView agendaList;
    private ProgressBar progressBar;
    /**
     * Read from the "days" argument on first inflation and passed unchanged to every AgendaAdapter
     * built here. It stays null when the fragment has no arguments.
     */
    private String days;
    /**
     * The empty list set here is replaced in onCreateView by MainActivity's list, so it serves
     * only until the view is first created.
     */
    private List<AgendaItem> events = new ArrayList<>();
    /**
     * Assigned only after a load with at least one schedule entry. onActivityCreated binds its own
     * adapter and leaves this field untouched.
     */
    AgendaAdapter agendaAdapter;
    TextView emptyMessageView;
    View connectionProblemView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the "request_sent" flag from the most recent 5553 result, which decides whether that
     * result starts a reload.
     */
    private boolean requestSent;
    /**
     * Also serves as the key that onRefresh looks up and removes in the request queue's cache.
     */
    private String eventUrl;
    /**
     * Holds the decoded body of the latest response, or null until one arrives.
     */
    String responseBody = null;
    EmptyModel agendaModel = new EmptyModel();
    String pendingId = null;
    String pendingName = null;
    boolean isLoading = false;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is inflated once and reused on later calls. On those calls it is taken out of
        // the passed container before being returned, so container must not be null then.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            // Only the first inflation reads the arguments. Later calls keep the first value of
            // days.
            Bundle b = getArguments();
            if (b != null) {
                days = b.getString("days");
            }

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(AppResources.Layout.agenda_all_days, container, false);
            progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.progress_bar);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.refresh_layout);
            refreshLayout.setColorSchemeResources(AppResources.Color.colorPrimary,
                    AppResources.Color.grey_dark);
            refreshLayout.setOnRefreshListener(this);
            // The spinner starts visible and the list hidden. onActivityCreated then decides which
            // of the list or the empty message replaces the spinner.
            progressBar.setVisibility(View.VISIBLE);

            agendaList = (ListView) rootView.findViewById(AppResources.Id.lv_agenda);
            agendaList.setVisibility(View.GONE);
            // This is the activity's own list object, so the clear and the appends in loadAgenda
            // change MainActivity.items too, and every adapter built here is backed by that same
            // list.
            events = ((MainActivity) getActivity()).items;
            emptyMessageView = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
            connectionProblemView = rootView.findViewById(AppResources.Id.con_problem_view);
            // The event id and the user id come from the login detail stored in AppController and
            // are put into the query exactly as stored.
            String eventId = AppController.getInstance().getLoginDetail().eventId;
            String authParams = AppController.getInstance().buildAuthParams("abc");
            String loggedInUserId = AppController.getInstance().getLoginDetail().id;
            // The API key comes from a string resource and becomes a path segment between
            // "detail/" and the query.
            String apiKey = getString(AppResources.Strings.api_key);
            String includes = "&include=schedule,timing,pastEditions,floorPlan&user=" + loggedInUserId + authParams;
            // The URL is AppConstants.BASE_URL + "index.php/v1/event/detail/" + apiKey + "?id=" +
            // eventId + "&include=schedule,timing,pastEditions,floorPlan&user=" + loggedInUserId,
            // with the auth string appended with no separator, so any separator has to come from
            // that string. onRefresh passes this exact string to the queue, so it is built once
            // here and reused.
            this.eventUrl = AppConstants.BASE_URL + "index.php/v1/event/detail/" + apiKey + "?id=" + eventId
                    + includes;

            // The view is hidden first in every case, and the offline branch shows it again.
            // Online, the empty message is hidden and the list shown before loadAgenda runs.
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectionProblemView.getVisibility() == View.VISIBLE) {
                        connectionProblemView.setVisibility(View.GONE);
                    }
                    // Network availability is checked on every tap. A tap while still offline only
                    // shows the view again and sends no request.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (connectionProblemView.getVisibility() == View.VISIBLE) {
                            connectionProblemView.setVisibility(View.GONE);
                        }
                        if (emptyMessageView.getVisibility() == View.VISIBLE) {
                            emptyMessageView.setVisibility(View.GONE);
                        }
                        if (agendaList.getVisibility() == View.GONE) {
                            agendaList.setVisibility(View.VISIBLE);
                        }
                        // No spinner is shown on this path. Until the response arrives, the
                        // visible list is whatever loadAgenda left, which is empty after its
                        // clear.
                        loadAgenda();
                    } else {
                        if (connectionProblemView.getVisibility() == View.GONE) {
                            connectionProblemView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }

        // The same view object is returned on every call.
        return rootView;
    }

    @Override
    public final void onRefresh() {
        // Offline, only the spinner is stopped and nothing is reloaded. Online, the queue is
        // queried with the request URL; when that returns something, it is called again with the
        // same URL before the reload. Any exception there is printed and the reload still runs.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                if (AppController.getInstance().getRequestQueue().getCache().get(this.eventUrl)
                        != null) {
                    // After this removal, a later lookup under the same URL key finds nothing in
                    // the queue's cache.
                    AppController.getInstance().getRequestQueue().getCache().remove(this.eventUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadAgenda();
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public final void onResume() {
        // The screen name sent is the value returned by fetchPackageName("abc") followed by
        // ",Agenda". It is sent before super.onResume runs.
        AppController.getInstance()
                .sendScreenView(
                        AppController.getInstance().fetchPackageName("abc") + "," + "Agenda");
        super.onResume();
    }



    /**
     * Binds the list as it stands when the activity is created, with no network request. An empty
     * list shows the empty message instead. The spinner shown first is hidden in both branches
     * before this returns. The adapter made here is not kept in agendaAdapter.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        progressBar.setVisibility(View.VISIBLE);
        agendaList.setVisibility(View.GONE);

        // An adapter is set even when the list is empty, which lets notifyDays find an
        // AgendaAdapter on this list before any load has finished.
        AgendaAdapter adapter = new AgendaAdapter(getActivity(), AppResources.Layout.agenda_row, events, days);
        agendaList.setAdapter(adapter);
        if (events.size() <= 0) {
            agendaList.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            agendaList.setVisibility(View.VISIBLE);
            if (emptyMessageView.getVisibility() == View.VISIBLE) {
                emptyMessageView.setVisibility(View.GONE);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Empties the shared list before the request goes out, and tells every day tab, so none of
     * them shows or opens a row that is gone.
     */
    final void loadAgenda() {
        // When the list is already empty, the clear and the notification are both skipped, so no
        // tab is told anything at this point.
        if (events.size() > 0) {
            events.clear();
            notifyDays();
        }
        // The second argument is passed as 0L exactly as given. The request is built with this
        // fragment's eventUrl and two anonymous listeners, one for success and one for failure.
        CachingRequest agendaRequest = new CachingRequest(eventUrl,
                0L,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is untyped, so the response arrives as Object and is cast.
                        // The raw bytes and headers are read from it.
                        NetworkResponse networkResponse = (NetworkResponse) response;
                        try {
                            // Decoded with the charset named in the response headers.
                            responseBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                            // An empty body skips all parsing and changes no view or list.
                            if (StringUtils.isNotEmpty(responseBody)) {
                                Gson gson = new Gson();
                                // A response whose data or schedule is missing throws when read
                                // below and ends up in the catch at the end.
                                EventResponse eventResponse = gson.fromJson(responseBody, EventResponse.class);
                                try {
                                    List<EventResponse.EventData.ScheduleItem> schedules = eventResponse.data.schedule;
                                    // An empty schedule shows the empty message in place of the
                                    // list.
                                    if (schedules.size() == 0) {
                                        refreshLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        emptyMessageView.setVisibility(View.VISIBLE);
                                        agendaList.setVisibility(View.GONE);
                                    } else {
                                        // One AgendaItem per schedule entry, in response order.
                                        // Each field is read in its own try, so a failure reading
                                        // one field does not stop the others. The shared list is
                                        // emptied first: every day tab reloads it at once.
                                        events.clear();
                                        // j walks the schedule in response order, and the rows are
                                        // appended in that same order.
                                        for (int j = 0; j < schedules.size(); j++) {
                                            AgendaItem agendaItem = new AgendaItem();
                                            try {
                                                String title = null;
                                                // An empty or missing title leaves agendaItem.title
                                                // unassigned. Hall, id, follow and similar fields
                                                // fall back to "" instead.
                                                if (StringUtils.isNotEmpty(schedules.get(j).title)) {
                                                    title = schedules.get(j).title;
                                                    agendaItem.title = title;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String description;
                                                // When the read throws, the catch sets neither
                                                // description nor showMore.
                                                description = schedules.get(j).description;
                                                if (StringUtils.isNotEmpty(description)) {
                                                    agendaItem.description = description;
                                                    // showMore is set only for descriptions longer than
                                                    // 75 characters: a length of 75 gives false, 76
                                                    // gives true.
                                                    if (schedules.get(j).description.length() > 75) {
                                                        agendaItem.showMore = true;
                                                    } else {
                                                        agendaItem.showMore = false;
                                                    }
                                                } else {
                                                    agendaItem.description = "";
                                                    agendaItem.showMore = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                String scheduleType;
                                                scheduleType = schedules.get(j).tab;
                                                if (StringUtils.isNotEmpty(scheduleType)) {
                                                    // scheduleText ends up holding the tab of the last
                                                    // entry that had one. An entry with an empty tab
                                                    // leaves its own tab field unset.
                                                    scheduleText = scheduleType;
                                                    agendaItem.tab = scheduleText;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // A missing hall is stored as "", so the adapter
                                                // never receives a null hall from this path.
                                                String hall = schedules.get(j).hall;
                                                if (StringUtils.isNotEmpty(hall)) {
                                                    agendaItem.hall = hall;
                                                } else {
                                                    agendaItem.hall = "";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Unlike most fields here, id is also set to ""
                                                // inside the catch, so every item carries a non-null
                                                // id.
                                                String id = schedules.get(j).id;
                                                if (StringUtils.isNotEmpty(id)) {
                                                    agendaItem.id = id;
                                                } else {
                                                    agendaItem.id = "";
                                                }
                                            } catch (Exception e) {
                                                agendaItem.id = "";
                                            }

                                            try {
                                                // An entry with no follow object throws here and
                                                // gets an empty follow status. The venue block below
                                                // handles it the same way.
                                                String follow = schedules.get(j).follow.status;
                                                if (StringUtils.isNotEmpty(follow)) {
                                                    agendaItem.follow = follow;
                                                } else {
                                                    agendaItem.follow = "";
                                                }
                                            } catch (Exception e) {
                                                agendaItem.follow = "";
                                                e.printStackTrace();
                                            }

                                            // follow venue
                                            try {
                                                // Venue is read from the same follow object as the
                                                // status, so an entry without a follow object ends
                                                // with both follow and venue as "".
                                                String venue = schedules.get(j).follow.venue;
                                                if (StringUtils.isNotEmpty(venue)) {
                                                    agendaItem.venue = venue;
                                                } else {
                                                    agendaItem.venue = "";
                                                }
                                            } catch (Exception e) {
                                                agendaItem.venue = "";
                                                e.printStackTrace();
                                            }

                                            String date = null;
                                            try {
                                                // date stays null when the read fails, and the date
                                                // block below is then skipped.
                                                date = schedules.get(j).days;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // dayLabel is the full weekday name, a comma, the
                                            // two-digit day and the full month name, parsed from a
                                            // "yyyy-MM-dd" input. The names follow the device's
                                            // default locale. date keeps the raw string as
                                            // received.
                                            if (StringUtils.isNotEmpty(date)) {
                                                SimpleDateFormat weekdayFormat =
                                                        new SimpleDateFormat("EEEE");
                                                SimpleDateFormat simpleDateFormat =
                                                        new SimpleDateFormat("yyyy-MM-dd");
                                                SimpleDateFormat dayMonthFormat =
                                                        new SimpleDateFormat("dd MMMM");
                                                agendaItem.date = schedules.get(j).days;

                                                Date convertedDate = null;
                                                try {
                                                    convertedDate = simpleDateFormat.parse(date);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                String dayOfWeek = weekdayFormat.format(convertedDate);
                                                String dayOfMonth = dayMonthFormat.format(convertedDate);
                                                agendaItem.dayLabel = (dayOfWeek + ", " + dayOfMonth);
                                            }

                                            // start time and end time
                                            try {
                                                // time is "<start> to <end>" only when both values
                                                // are present. Otherwise time is empty and startTime
                                                // and endTime stay unset.
                                                if (StringUtils.isNotEmpty(schedules.get(j).startTime)
                                                        && StringUtils.isNotEmpty(schedules.get(j).endTime)) {
                                                    // For example, a startTime of "10:00" and an endTime
                                                    // of "11:30" give "10:00 to 11:30".
                                                    agendaItem.time = (schedules.get(j).startTime + " to "
                                                            + schedules.get(j).endTime);
                                                    agendaItem.startTime = schedules.get(j).startTime;
                                                    agendaItem.endTime = schedules.get(j).endTime;
                                                } else {
                                                    agendaItem.time = ("");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // A null or empty type is stored as "". The same
                                                // fallback applies to color below.
                                                if (StringUtils.isNotEmpty(schedules.get(j).type)) {
                                                    agendaItem.type = schedules.get(j).type;
                                                } else {
                                                    agendaItem.type = "";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                if (StringUtils.isNotEmpty(schedules.get(j).color)) {
                                                    agendaItem.color = schedules.get(j).color;
                                                } else {
                                                    agendaItem.color = "";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Delegate fields read as null or empty are stored as
                                            // empty strings.
                                            ArrayList<AgendaDelegate> delegates = new ArrayList<>();
                                            // deligate stays null when the entry has no delegates
                                            // field or the read throws, and the loop below is then
                                            // skipped.
                                            List<EventResponse.EventData.ScheduleItem.Delegate> deligate = null;
                                            try {
                                                deligate = schedules.get(j).delegates;
                                                new StringBuilder("deligate size here").append(deligate.size());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // An entry with no delegates still gets an empty,
                                            // non-null delegates list, because the list is created
                                            // before this check.
                                            if (deligate != null && deligate.size() > 0) {
                                                for (int k = 0; k < deligate.size(); k++) {
                                                    AgendaDelegate agendaDelegateObject = new AgendaDelegate();
                                                    String delegateName = "";
                                                    try {
                                                        // delegateName starts as "" but can be overwritten
                                                        // with null here. The emptiness check further down
                                                        // turns that null back into "".
                                                        delegateName = deligate.get(k).name;
                                                    } catch (Exception e) {
                                                        delegateName = "";
                                                        e.printStackTrace();
                                                    }

                                                    String delegateImage = null;
                                                    try {
                                                        delegateImage = deligate.get(k).image;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    String delegateDesignation = null;
                                                    try {
                                                        delegateDesignation = deligate.get(k).title;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    String delegateCompanyName = null;
                                                    try {
                                                        // A delegate with no company object throws here,
                                                        // which leaves delegateCompanyName null. It is then
                                                        // stored as "".
                                                        delegateCompanyName = deligate.get(k).company.name;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    String delegateId = null;
                                                    try {
                                                        delegateId = deligate.get(k).id;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        // Each field is checked with isNotEmpty, so every
                                                        // AgendaDelegate string ends up either holding the
                                                        // read value or "".
                                                        if (StringUtils.isNotEmpty(delegateId)) {
                                                            agendaDelegateObject.id = delegateId;
                                                        } else {
                                                            agendaDelegateObject.id = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        if (StringUtils.isNotEmpty(delegateName)) {
                                                            agendaDelegateObject.name = delegateName;
                                                        } else {
                                                            agendaDelegateObject.name = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    try {
                                                        if (StringUtils.isNotEmpty(delegateImage)) {
                                                            agendaDelegateObject.profilePicture = delegateImage;
                                                        } else {
                                                            agendaDelegateObject.profilePicture = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        if (StringUtils.isNotEmpty(delegateDesignation)) {
                                                            agendaDelegateObject.designation = delegateDesignation;
                                                        } else {
                                                            agendaDelegateObject.designation = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        if (StringUtils.isNotEmpty(delegateCompanyName)) {
                                                            agendaDelegateObject.company = delegateCompanyName;
                                                        } else {
                                                            agendaDelegateObject.company = "";
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Delegates keep the order in which they appear in
                                                    // the response.
                                                    delegates.add(agendaDelegateObject);
                                                }
                                            }

                                            agendaItem.delegates = delegates;
                                            // An item is added only after all of its fields have
                                            // been tried, so a failure on one field still adds the
                                            // item with that field unset or "".
                                            events.add(agendaItem);
                                        }
                                        // Reached only when at least one schedule entry was read.
                                        // Every successful load replaces the old adapter with a
                                        // new one over the shared list, and the other day tabs
                                        // are told of the new list.
                                        notifyDays();
                                        if (refreshLayout.isRefreshing()) {
                                            refreshLayout.setRefreshing(false);
                                        }
                                        agendaAdapter = new AgendaAdapter(getActivity(), AppResources.Layout.agenda_row, events, days);
                                        emptyMessageView.setVisibility(View.GONE);
                                        connectionProblemView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        // Setting a new adapter makes the ListView rebuild its
                                        // rows from the shared list. Showing the list afterwards
                                        // replaces the spinner.
                                        agendaList.setAdapter(agendaAdapter);
                                        agendaList.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    // stops reading the response; items read so far stay in the
                                    // list, which the day tabs show, and the spinners stop
                                    notifyDays();
                                    refreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // BaseActivity.getErrorMessage turns the Volley error into the text shown
                        // on the retry view.
                        String message = BaseActivity.getErrorMessage(error);
                        // The spinner stops, and the list that loadAgenda emptied gives way to the
                        // connection-problem view, which tells the error and retries on a tap.
                        refreshLayout.setRefreshing(false);
                        // If the shared list already holds items, such as those added by another
                        // tab's load, the list stays as it is and only the pull-to-refresh spinner
                        // stops.
                        if (events.isEmpty()) {
                            agendaList.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            ((TextView) connectionProblemView).setText(message + " Tap to retry");
                            connectionProblemView.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This override returns the same headers as the parent request, so it adds no
                // headers of its own.
                return super.getHeaders();
            }
        };

        // The request runs asynchronously. Apart from the earlier clear, the list changes only
        // when one of the listeners above runs.
        AppController.getInstance().addToRequestQueue(agendaRequest);

    }


    /**
     * The list of every day tab is backed by the shared list: each is told when it changes. Once
     * the screen is left, no tab is shown and none is told.
     */
    private void notifyDays() {
        if (isAdded()) {
            // Every fragment in the parent's child manager, this one included, is treated as an
            // AgendaDayFragment whose list already has an AgendaAdapter.
            for (Fragment day : getParentFragment().getChildFragmentManager().getFragments()) {
                ((AgendaAdapter) ((AgendaDayFragment) day).agendaList.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 5553 is handled. For it, data and its extras must be present, or the
        // reads below throw. A reload happens only when request_sent comes back true.
        switch (resultCode) {
            case 5553:
                int position = data.getExtras().getInt("position");
                // getBoolean gives false when the extra is absent, so a 5553 result without
                // "request_sent" triggers no reload.
                requestSent = data.getExtras().getBoolean("request_sent");
                if (requestSent) {
                    if (!refreshLayout.isRefreshing()) {
                        // Setting refreshing from code does not call the listener's onRefresh, so
                        // the reload is started by hand. The isRefreshing check stops a refresh
                        // already in progress from being started a second time.
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
                break;
        }

    }
}
