/*
 * Shows a paged list of speakers for the logged-in user's event, loading one page at a time from
 * the server and appending each page's rows to a list adapter. onCreateView builds the views once
 * and starts the first load. Two things start later loads: scrolling that stops at the end of the
 * list, where onScroll records the end and onScrollStateChanged acts on it, and pull-to-refresh,
 * which resets the page to 1 and empties the adapter first. fetchSpeakers builds the URL from page
 * and the login details and hands it to requestSpeakers, whose Volley callbacks turn the JSON into
 * AgendaDelegate rows or step the page back on failure. The fields page, canLoadMore and atListEnd
 * carry the paging state between the scroll listener, the request callbacks and onRefresh.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.main.R;
import com.pelnodex.SpeakerListAdapter;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.UserInfo;
import com.syravel.events.SpeakersResponse;
import com.google.gson.Gson;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeakerListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    ListView listView;
    private CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefresh;
    SpeakerListAdapter adapter;
    TextView defaultMessage;
    /**
     * 1-based page number sent to the server. It goes up by one for each scroll load, back down
     * when that load fails, and is reset to 1 on refresh.
     */
    int page = 1;

    private Gson gson;
    private String sessionParam, userAgent, url;
    String responseJson;
    private String apiToken;
    private View problemView;
    /**
     * Read by onScrollStateChanged, where it must be false for a scroll load to start; onResponse
     * sets it false once a successful reply past the status check is handled.
     */
    private boolean isLoading = false;

    private TextView footerText;
    private LinearLayout buttonLayout;
    /**
     * Footer row with a progress view. It is added when the list is built and again when a scroll
     * load starts with no footer present, and it is removed when a page arrives, a later page
     * fails or the device is offline.
     */
    View loadingFooter;
    /**
     * Starts false, so no scroll load can begin before the first page arrives. It becomes true
     * after each page's rows are added, false when a scroll load starts, and true again when a
     * later page fails, so at most one scroll load is started at a time.
     */
    boolean canLoadMore;
    private View noDataFooter;
    LinearLayout loadingBar;
    private View rootView;
    SpeakersResponse speakerResponse;
    List<SpeakersResponse.SpeakersData.Speaker> speakers;
    /**
     * Set by onScroll from the visible range. A response whose stats name a next page sets it
     * true, and every failed request sets it false.
     */
    boolean atListEnd;
    private int scrollState;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reuse the view created on an earlier call
        if (rootView != null) {
            // Returning the kept view keeps the loaded rows, the page number and the footers
            // across view re-creation; it is first taken out of container so it is not a child
            // there twice.
            container.removeView(rootView);
            return rootView;
        } else {

            rootView = inflater.inflate(R.layout.speakers, container, false);
            gson = new Gson();
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(
                    R.id.coordinatorLayout);
            defaultMessage = (TextView) rootView
                    .findViewById(R.id.defualt_message);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            apiToken = AppController.getInstance().buildEventUrl(
                    "abc");
            // sessionParam is appended straight after the page number in every speakers URL, so
            // any query parameters it carries need their own leading separator; userAgent becomes
            // the User-Agent header of each request.
            sessionParam = AppController.getInstance().buildAuthParams(
                    "abc");
            userAgent = AppController.getInstance().buildUserAgent(
                    "abc");

            swipeRefresh.setOnRefreshListener(this);
            problemView = rootView.findViewById(R.id.con_problem_view);
            // Tapping the error view hides it and retries the current page.
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }
                    retryLoad();
                }
            });
            buttonLayout = (LinearLayout) rootView
                    .findViewById(R.id.button_);

            listView = (ListView) rootView
                    .findViewById(R.id.speaker_and_visitor_list);
            loadingBar = (LinearLayout) rootView
                    .findViewById(R.id.loading_bar_inspeaker);
            loadingFooter = View.inflate(getActivity(),
                    R.layout.view_footerloading, null);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            noDataFooter = View.inflate(getActivity(),
                    R.layout.view_footernodata, null);
            footerText = (TextView) noDataFooter
                    .findViewById(R.id.no_data_footer_txt);
            // The loading footer is added before setAdapter, so while the adapter is empty
            // listView.getCount() is 1. retryLoad and the error handler use that count to tell an
            // empty list from a loaded one.
            listView.addFooterView(loadingFooter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            adapter = new SpeakerListAdapter(getActivity(),
                    R.layout.speakers_row, false);
            listView.setAdapter(adapter);
            // The first request always asks for page 1.
            page = 1;
            fetchSpeakers();
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }
                    retryLoad();
                }
            });
        }

        return rootView;
    }

    /**
     * Builds the speakers URL for the current page and sends it. The login details are
     * dereferenced directly, so a logged-in user is required. Example: with page 2 the query
     * carries &max= followed by PAGE_SIZE and &page=2, then sessionParam, &published=1 and &user=
     * with the user id. With a network, a cached response for this exact URL is evicted first so
     * the request goes to the server; offline, the cache entry is left in place and the same
     * request is sent.
     */
    private void fetchSpeakers() {
        UserInfo userDetail = AppController
                .getInstance().getLoginDetail();
        url = AppConstants.BASE_URL + "index.php/v1/event/speakers/" + getString(R.string.api_key) + "?id="
                + userDetail.eventId + "&max=" + AppConstants.PAGE_SIZE
                + "&page=" + page + sessionParam + "&published=1&user=" + userDetail.id;

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // drop any cached response so that fresh data is loaded
                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestSpeakers(url);
        } else {
            requestSpeakers(url);
        }
    }

    /**
     * Records whether the last item of the list is visible
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // Example: with first visible row 10, 5 rows visible and 15 rows in total, 10 + 5 == 15
        // and the end is reached; with 14 in view out of 15 it is not. Footer rows count in the
        // total.
        atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);

    }

    /**
     * Starts the next page load when scrolling comes to rest at the end of the list. Nothing
     * happens unless the adapter holds at least one full page, no load is flagged and the state is
     * idle. At the end with canLoadMore true, the no-data footer is dropped and the loading footer
     * is put back if no footer is present. Online, page rises by one and canLoadMore goes false
     * before the fetch, so further stops cannot start a second load until this one ends. Offline,
     * the footer goes, a toast is shown and page stays as it was.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Example: with a PAGE_SIZE of 20, a first page of 12 rows never triggers a further load,
        // while 20 or more rows can.
        if ((adapter.getCount() >= AppConstants.PAGE_SIZE)
                && (!isLoading)
                && (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            if ((atListEnd) && (canLoadMore)) {

                listView.removeFooterView(noDataFooter);

                if 
                        (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(loadingFooter);
                }
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    // Page is raised before fetchSpeakers because the URL is built from it; the
                    // error handler lowers it again if this page fails.
                    page += 1;
                    canLoadMore = false;
                    fetchSpeakers();
                } else {
                    listView.removeFooterView(loadingFooter);
                    Toast.makeText(getActivity(),
                            "Please check your network setting!! ",
                            Toast.LENGTH_SHORT).show();

                }
            } else {
                // Not at the end, or a load is not allowed: the loading footer is taken off so no
                // spinner shows at the bottom.
                listView.removeFooterView(loadingFooter);
                if (listView.getFooterViewsCount() == 0) {
                    footerText.setText("No More Result");
                    listView.removeFooterView(noDataFooter);
                }
            }
        }
    }

    /**
     * Swaps the central loading bar for the error view, whose tap calls retryLoad.
     */
    public void showError() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
        if (problemView.getVisibility() == View.GONE) {
            problemView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On tap of problem view
     */
    public void retryLoad() {
        // Online, hides the error view, shows the loading bar and fetches the current page again
        // without clearing the rows already shown. Offline, the error view appears only when the
        // list holds one row, the loading footer over an empty adapter; otherwise a running
        // refresh spinner is stopped.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            fetchSpeakers();
        } else {
            if (listView.getCount() == 1) {
                showError();
            } else if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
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
    public void onResume() {

        // Reports a screen view named with the suffix ",Speakers" each time the fragment resumes.
        AppController
                .getInstance()
                .sendScreenView(
                        AppController
                                .getInstance().fetchPackageName(
                                        "abc")
                                + ",Speakers");

        super.onResume();
    }


    /**
     * Fired when a speaker from the list is selected
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        // The row is cast to AgendaDelegate, the type requestSpeakers adds to the adapter. The
        // detail screen receives it together with its list position and the tag "speaker_list". It
        // is started through the activity with request code 5557, so the result reaches the
        // activity's onActivityResult.
        AgendaDelegate bdle = (AgendaDelegate) adapterView.getItemAtPosition(position);
        Intent i = new Intent(getContext(), com.activity.VBCard.class);
        i.putExtra("listData", bdle);
        i.putExtra("activity", "speaker_list");

        i.putExtra("position", position);
        getActivity().startActivityForResult(i, 5557);

    }

    /**
     * Queues a Volley request for url carrying the User-Agent header. On success the body is
     * decoded with the response charset, and a status code of "0" ends handling early. Otherwise
     * the body is parsed into a SpeakersResponse with Gson and one AgendaDelegate per speaker is
     * appended on the UI thread; paging is then enabled again and "No Speakers Found" is shown if
     * the adapter is still empty. On error the page number is stepped back for later pages and the
     * loading views are cleared.
     */
    private void requestSpeakers(final String url) {
        CachingRequest request = new CachingRequest(url,
                0L, new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
                        try {
                            // An unknown charset throws UnsupportedEncodingException, caught at
                            // the end; then no row is added and isLoading keeps its value.
                            responseJson = new String(
                                    response.data, HttpHeaderParser
                                    .parseCharset(response.headers));
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        responseJson);
                                String code = jsonObject.getJSONObject(
                                        "status").getString("code");
                                // Status code "0" ends handling here. No rows are added, isLoading
                                // is not reset and canLoadMore keeps its value, but the refresh
                                // spinner and the loading views stop and the list shows again. A
                                // JSONException in this check falls through to the Gson parse.
                                if (code.equals("0")) {
                                    swipeRefresh.setRefreshing(false);
                                    listView.removeFooterView(loadingFooter);
                                    loadingBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SpeakersResponse speaker = gson.fromJson(
                                    responseJson, SpeakersResponse.class);
                            speakerResponse = speaker;
                            speakers = speakerResponse.data
                                    .speakers;
                            // When the stats name a next page, atListEnd is set true; onScroll
                            // overwrites it on its next call.
                            if (speakerResponse.data
                                    .stats.nextPage != null) {
                                atListEnd = true;
                            }

                            if (speakers != null) {
                                // Rows are added only while the fragment still has an activity;
                                // speakers is read from the field when the block runs.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AgendaDelegate bdle = null;
                                            for (SpeakersResponse.SpeakersData.Speaker info : speakers) {
                                                // Each speaker gets a new AgendaDelegate. Optional
                                                // text fields are copied only when non-null, so the
                                                // delegate's defaults stay otherwise, and each try
                                                // block keeps one missing nested object from
                                                // skipping the rest of the row.
                                                bdle = new AgendaDelegate();
                                                bdle.name = info
                                                        .name;
                                                try {
                                                    bdle.company = info
                                                            .company;
                                                } catch (Exception e) {

                                                }
                                                try {
                                                    String temp = info
                                                            .location
                                                            .name;
                                                    if (temp != null) {
                                                        bdle.location = temp;
                                                    }
                                                } catch (Exception e) {

                                                }
                                                try {
                                                    String temp = info.about;
                                                    if (temp != null) {
                                                        bdle.description = temp;
                                                    }
                                                } catch (Exception e) {

                                                }
                                                try {
                                                    String temp = info.linkedinProfile;
                                                    // An empty LinkedIn profile is treated like a
                                                    // missing one.
                                                    if (temp!=null && !temp.isEmpty()) {
                                                        bdle.linkedinId = temp;
                                                    }
                                                } catch (Exception e) {

                                                }

                                                try {
                                                    String temp = info
                                                            .profilePicture;
                                                    if (temp != null) {
                                                        bdle.profilePicture = temp;
                                                    }
                                                } catch (Exception e) {

                                                }

                                                // A speaker without a location keeps no code.
                                                try {
                                                    bdle.locationCode = info
                                                            .location
                                                            .code;
                                                } catch (Exception e) {

                                                }
                                                bdle.id = info.id;

                                                bdle.email = info
                                                        .email;
                                                bdle.metafield = info
                                                        .metafield;
                                                bdle.designation = info
                                                        .title;
                                                // The follow state from the server becomes the row's
                                                // connect status.
                                                bdle.connectStatus = info.isFollowing;
                                                adapter.add(bdle);

                                            }

                                            if (swipeRefresh.isRefreshing()) {
                                                swipeRefresh
                                                        .setRefreshing(false);
                                            }
                                            // Paging is enabled again only here and in the error
                                            // handler for later pages, so a status "0" reply
                                            // leaves canLoadMore as it was.
                                            canLoadMore = true;
                                            listView.removeFooterView(loadingFooter);
                                            loadingBar.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            // notifyDataSetChanged redraws the list with the rows
                                            // appended in the loop above.
                                            adapter.notifyDataSetChanged();
                                            // The empty message appears when the adapter still has
                                            // no rows after this page, for example when the first
                                            // page returns an empty speakers list.
                                            if (adapter.getCount() == 0) {
                                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                                    loadingBar
                                                            .setVisibility(View.GONE);
                                                }
                                                defaultMessage
                                                        .setVisibility(View.VISIBLE);
                                                defaultMessage
                                                        .setText("No Speakers Found");
                                            }

                                        }
                                    });
                            }
                            // Reached whether or not rows were added, including when speakers is
                            // null or the fragment has no activity.
                            isLoading = false;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once the fragment has left its activity there is no screen left to
                        // update.
                        if (getActivity() == null) {
                            return;
                        }
                        // Clearing the end flag means a stop already at the end does not start a
                        // load until onScroll sees the end again.
                        atListEnd = false;
                        // A failed later page is given back: the next stop at the end asks for it
                        // again, and its loading footer goes. A failed refresh stops its spinner
                        // and shows the list it hid.
                        if (page > 1) {
                            // Example: a scroll load for page 3 fails, page falls back to 2, and
                            // the next stop at the end raises it to 3 and asks for the same page
                            // again.
                            page -= 1;
                            canLoadMore = true;
                            listView.removeFooterView(loadingFooter);
                        }
                        swipeRefresh.setRefreshing(false);
                        listView.setVisibility(View.VISIBLE);
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }


                        // The error view is shown only when offline and only the footer row is
                        // present.
                        if ((!NetworkUtils.isNetworkAvailable(getContext()))
                                && (listView.getCount() == 1)) {
                            showError();
                        }

                    }
                }) {
            // Sends userAgent, built once in onCreateView, as the only header.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                AppController.getInstance().getAppVersion("abc");
                params.put("User-Agent",
                        userAgent);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Online, starts over at page 1: the adapter is emptied and the list hidden until a response
     * or the error handler shows it again, and the new first page then fills the adapter from
     * scratch. Offline, the rows stay and only the spinner is stopped.
     */
    @Override
    public void onRefresh() {

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 1;

            adapter.clear();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);

            }

            fetchSpeakers();

        } else if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * A result code of 5557 whose extras carry request_sent as true reloads the list from page 1
     * through onRefresh, which only stops the spinner when offline. In that case data and its
     * extras must be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5557) {

            data.getExtras().getInt("position");
            if (data.getExtras().getBoolean("request_sent")) {
                onRefresh();
            }
        }
    }

}
