/*
 * Shows the event's sponsors in a RecyclerView with pull-to-refresh, a progress bar and a text
 * view for empty or error states. onCreateView builds the views once and starts loadSponsors,
 * which shows the progress bar, evicts any cached response when online and hands the URL to
 * requestSponsors. The success callback turns each entry of the JSON data array into a Sponsor. It
 * then either shows "coming soon" or attaches SponsorAdapter and reveals the list. The error
 * callback puts the error text in the message view or a snackbar, and retryLoad and onRefresh
 * offer a snackbar with a Retry action when offline.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.main.R;
import com.baseActivity.BaseActivity;
import com.syravel.events.Sponsor;
import com.syravel.events.SponsorAdapter;
import com.network.CachingRequest;
import com.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unpaged sponsor list. Each load fetches the full list and appends it to sponsors, which
 * onRefresh and an online retryLoad clear first.
 */
public final class SponsorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    String responseJson;
    JSONObject responseObject;
    private RecyclerView recyclerView;
    private SponsorAdapter sponsorAdapter;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private String url;
    private View problemView;
    private TextView defaultMessage;
    private SwipeRefreshLayout swipeRefresh;
    private String apiToken;
    private String sessionParam;
    private String userAgent;
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Given to SponsorAdapter when it is built and filled in place by each response, so the
     * adapter and the response handler work on the same list.
     */
    private List<Sponsor> sponsors = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reuse the view created on an earlier call
        if (rootView != null) {
            // Returning the kept view keeps the loaded sponsors across view re-creation; it is
            // first taken out of container so it is not a child there twice.
            container.removeView(rootView);
            return rootView;
        } else {

            rootView = inflater.inflate(R.layout.sponsors, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            // The hosting activity is cast to MainActivity to read its toolbar title, so the
            // fragment must be shown inside a MainActivity.
            toolbar.setTitle(((MainActivity) getActivity()).toolbarTitle);
            defaultMessage = (TextView) rootView
                    .findViewById(R.id.defualt_message);
            problemView = rootView.findViewById(R.id.con_problem_view);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            apiToken = AppController.getInstance().buildEventUrl(
                    "abc");
            // sessionParam is appended as is to the sponsors URL, and userAgent becomes the
            // User-Agent header of each request.
            sessionParam = AppController.getInstance().buildAuthParams(
                    "abc");
            userAgent = AppController.getInstance().buildUserAgent(
                    "abc");
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(
                    R.id.coordinatorLayout);
            swipeRefresh.setOnRefreshListener(this);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            // The adapter is created here but attached to recyclerView only once a response yields
            // at least one sponsor.
            sponsorAdapter = new SponsorAdapter(getContext(), sponsors);
            loadSponsors();
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error view runs the same retry as the snackbar action.
                    retryLoad();
                }
            });
        }

        return rootView;
    }

    /**
     * The URL carries the API key and user from string resources followed by sessionParam. The
     * progress bar is shown before every request, and the response or error handler hides it.
     * Online, a cached response for this URL is evicted first so the list comes from the server;
     * offline, the request is sent with the cache untouched.
     */
    private void loadSponsors() {
        url = "https://api.listings.example/index.php/v2/listing?type=sponsor&key=" + getString(R.string.api_key)
                + "&keyuser=" + getString(R.string.api_user) + sessionParam;
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // drop any cached response so that fresh data is loaded
                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestSponsors(url);
        } else {
            requestSponsors(url);
        }
    }

    private void requestSponsors(final String url) {
        CachingRequest request = new CachingRequest(url,
                0L, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // A null response leaves the progress bar and the refresh spinner running.
                        if (response != null) {
                            try {
                                // If decoding fails, responseJson keeps the value of an earlier
                                // response, or null before the first one.
                                responseJson = new String(
                                        response.data, HttpHeaderParser
                                        .parseCharset(response.headers));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                responseObject = new JSONObject(responseJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // a body that is no JSON object reads as one without data, never
                                // as the earlier response
                                responseObject = new JSONObject();
                            }
                            // A JSONException anywhere below stops the loop: sponsors parsed
                            // before the failing entry stay in the list, but this response does
                            // not attach the adapter.
                            try {
                                JSONArray data = responseObject.getJSONArray("data");
                                for (int index = 0; index < data.length(); index++) {
                                    JSONObject item = data.optJSONObject(index);
                                    Sponsor sponsor = new Sponsor();
                                    // The keys map across: the company name becomes the title, the
                                    // server's title becomes the description, and the logo becomes
                                    // the logo URL.
                                    sponsor.title = item.getString("company");
                                    sponsor.description = item.getString("title");
                                    sponsor.logoUrl = item.getString("logo");
                                    sponsors.add(sponsor);
                                }
                                // The size counts every sponsor added since the list was last
                                // cleared, so "coming soon" appears only when nothing has been
                                // added since then.
                                if (sponsors.size() == 0) {
                                    swipeRefresh.setRefreshing(false);
                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (defaultMessage.getVisibility() == View.GONE) {
                                        defaultMessage.setVisibility(View.VISIBLE);
                                    }
                                    defaultMessage.setText("coming soon");
                                } else {
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                    // setAdapter runs on each non-empty response, so the recycler
                                    // view lays out the whole list again from the shared sponsors
                                    // list.
                                    recyclerView.setAdapter(sponsorAdapter);
                                    defaultMessage.setVisibility(View.GONE);
                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (recyclerView.getVisibility() == View.GONE) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // no data, or a sponsor without one of its keys: the loading ends
                                progressBar.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The Volley error is turned into the text shown in the message view or
                        // the snackbar.
                        String message = BaseActivity.getErrorMessage(error);
                        swipeRefresh.setRefreshing(false);
                        // An empty list, as a refresh or a retry leaves it, gives the default
                        // message with the error text. Offline, a loaded list is kept with a
                        // snackbar carrying the error text; online, it is kept as it is.
                        if (!NetworkUtils.isNetworkAvailable(getContext()) || sponsors.size() == 0) {
                            if (sponsors.size() == 0) {
                                if (recyclerView.getVisibility() == View.VISIBLE) {
                                    recyclerView.setVisibility(View.GONE);
                                }
                                if (defaultMessage.getVisibility() == View.GONE) {
                                    defaultMessage.setVisibility(View.VISIBLE);
                                }
                                defaultMessage.setText(message);
                            } else {
                                Snackbar.make(coordinatorLayout, message,
                                        Snackbar.LENGTH_INDEFINITE).show();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Sends userAgent, built once in onCreateView, as the only header.
                AppController.getInstance().getAppVersion("abc");
                params.put("User-Agent",
                        userAgent);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * On tap of problem view or of the snackbar's retry action
     */
    public void retryLoad() {
        // Online, the error view is hidden and the recycler view made visible before the reload.
        // Offline, an indefinite snackbar offers Retry, which calls this method again, and any
        // refresh spinner is stopped.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // the whole list comes again, so it replaces the one shown
            sponsors.clear();
            loadSponsors();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.",
                    Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            }).show();
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {

        // Online, the old sponsors are cleared and the recycler view hidden. A non-empty response
        // shows it again, while an empty one shows "coming soon" instead, and the response or
        // error handler stops the spinner. Offline, the rows stay and the same Retry snackbar as
        // in retryLoad appears.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            sponsors.clear();
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            loadSponsors();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.",
                    Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            }).show();
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        // Reports a screen view named with the suffix ",Sponsors" each time the fragment resumes.
        AppController
                .getInstance()
                .sendScreenView(
                        AppController
                                .getInstance().fetchPackageName(
                                        "abc")
                                + ",Sponsors");
        super.onResume();
    }
}
