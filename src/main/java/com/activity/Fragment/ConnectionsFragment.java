/*
 * Shows the signed-in user's connections in a pull-to-refresh list that loads 30 entries per page.
 * loadConnections builds the URL from the current page and queues a ConnectionsRequest. Its
 * ConnectionsResponseListener parses the reply and appends the entries, and its
 * ConnectionsErrorListener either retries the page or rolls the page number back. Those helper
 * classes read and write this fragment's package-private fields directly: page, hasMore, the
 * connections list, lastNetworkResponse and the views. onCreateView must run first, because it
 * creates the views, Gson, user session and adapter that loadConnections and the listeners use,
 * and it also issues the first request for page 1.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.activity.AppController;
import com.android.volley.NetworkResponse;
import com.app.res.AppResources;
import com.pelnodex.ConnectionRequestAdapter;
import com.syravel.events.ConnectionItem;
import com.syravel.events.FriendsResponse;
import com.syravel.events.UserInfo;
import com.google.gson.Gson;
import com.network.NetworkUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ConnectionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Passed to the adapter's constructor. The response listener appends to it and onRefresh
     * clears it, and the response listener calls notifyDataSetChanged() only after a page has been
     * appended.
     */
    ArrayList<ConnectionItem> connections;
    /**
     * A scratch slot for the item the response listener is building; each friend gets a new
     * ConnectionItem here.
     */
    ConnectionItem currentItem;
    ConnectionRequestAdapter adapter;
    RelativeLayout emptyStateView;
    LinearLayout loadingBar;
    View problemView;
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Despite its name, the scroll listener stores the layout manager's total item count here.
     */
    private int lastVisibleItem;
    private UserInfo userSession;
    private Context context;
    private View rootView;
    private String eventQuery;
    String userAgent;
    RecyclerView recyclerView;
    private View footerView;
    private SharedPreferences preferences;
    SwipeRefreshLayout swipeRefresh;
    private String extraParams;
    /**
     * This is the 1-based page number put into the URL. Scrolling raises it, onRefresh resets it
     * to 1, and the error listener lowers it again when that later page failed.
     */
    int page = 1;
    Gson gson;
    /**
     * Replaced by each parsed reply; it starts as an empty FriendsResponse.
     */
    FriendsResponse response;
    private LinearLayoutManager layoutManager;
    /**
     * The response listener sets this to true only when a page returned the full 30 entries; it is
     * false while the next page loads. While it is false, scrolling requests nothing further.
     */
    boolean hasMore = false;
    private final String requestTag = "connection_req";
    String responseBody = "";
    /**
     * Null until the first reply arrives. The error listener shows the problem view only while
     * this is null and the device is offline, so a list that has loaded once stays on screen after
     * later offline errors.
     */
    NetworkResponse lastNetworkResponse = null;

    public ConnectionsFragment() {
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(AppResources.Layout.swipe_tab, null);
        this.eventQuery = AppController.getInstance().buildEventUrl("abc");
        this.extraParams = AppController.getInstance().buildAuthParams("abc");
        this.userAgent = AppController.getInstance().buildUserAgent("abc");
        this.preferences = this.getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        this.context = this.getContext();
        this.footerView = View.inflate(this.getContext(), AppResources.Layout.view_footerloading, null);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(AppResources.Id.list_by_recycler);
        this.problemView = this.rootView.findViewById(AppResources.Id.con_problem_view);
        this.emptyStateView = (RelativeLayout) this.rootView.findViewById(AppResources.Id.default_connection_msg);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(AppResources.Id.refresh_layout);
        this.swipeRefresh.setVisibility(View.VISIBLE);
        this.swipeRefresh.setColorSchemeResources(AppResources.Color.colorPrimary, AppResources.Color.grey_dark);
        this.swipeRefresh.setOnRefreshListener(this);
        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.page = 1;
        this.gson = new Gson();
        this.response = new FriendsResponse();
        this.loadingBar = (LinearLayout) this.rootView.findViewById(AppResources.Id.loading_bar);
        this.userSession = AppController.getInstance().getLoginDetail();
        this.connections = new ArrayList<>();
        this.adapter = new ConnectionRequestAdapter(this.getActivity(), "my_connection", this.connections);
        this.recyclerView.setAdapter(this.adapter);
        // The first request for page 1 is issued once the adapter is attached to the list.
        this.loadConnections();
        this.problemView.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View view) {
                // Clicking the problem view hides it and requests the current page again.
                if (ConnectionsFragment.this.problemView.getVisibility() == View.VISIBLE) {
                    ConnectionsFragment.this.problemView.setVisibility(View.GONE);
                }

                ConnectionsFragment.this.loadConnections();
            }
        }));
        // Stores the current time plus 6000 ms under connection_last_seen; commit() writes
        // synchronously on this thread.
        long currentTime = System.currentTimeMillis();
        long lastSeen = currentTime + 6000L;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("connection_last_seen", lastSeen);
        editor.commit();
        this.emptyStateView.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View view) {
                // add() places the visitor list in main_view without removing the fragment already
                // there.
                ConnectionsFragment.this.getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.Id.main_view, new VisitorListFragment()).commit();
            }
        }));
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            public final void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            public final void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Only downward scrolls are checked for paging.
                if (dy > 0) {
                    // Example: with 30 items, the first visible item at 24 and 6 children on
                    // screen, 30 == 24 + 6 holds, so page goes from 1 to 2 and the second page is
                    // requested.
                    ConnectionsFragment.this.firstVisibleItem = ConnectionsFragment.this.layoutManager.findFirstVisibleItemPosition();
                    ConnectionsFragment.this.lastVisibleItem = ConnectionsFragment.this.layoutManager.getItemCount();
                    ConnectionsFragment.this.visibleItemCount = ConnectionsFragment.this.layoutManager.getChildCount();
                    // Request the next page once the end of the list is reached.
                    if (ConnectionsFragment.this.hasMore && ConnectionsFragment.this.lastVisibleItem == ConnectionsFragment.this.firstVisibleItem + ConnectionsFragment.this.visibleItemCount) {
                        // The page number is raised before the call, so the URL carries the next
                        // page. Paging fires only when the equality above holds exactly, and
                        // hasMore stays false until that page is answered.
                        ConnectionsFragment.this.hasMore = false;
                        ConnectionsFragment.this.page = ConnectionsFragment.this.page + 1;
                        // The loading bar stays visible while the next page loads; the response
                        // listener or the error listener hides it.
                        if (ConnectionsFragment.this.loadingBar.getVisibility() == View.GONE) {
                            ConnectionsFragment.this.loadingBar.setVisibility(View.VISIBLE);
                        }

                        ConnectionsFragment.this.loadConnections();
                    }
                }
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
        return this.rootView;
    }

    /**
     * Sends one request for the page held in this.page. It never clears the list, so callers
     * decide whether rows are appended (scrolling, retry) or replaced (onRefresh clears the list
     * first).
     */
    final void loadConnections() {
        // The page number is part of the URL, so each page has its own cache key. max_result=30
        // matches the full-page size that the response listener checks.
        String url = "https://api.eventsapp.example/index.php/v2/get?type=user&id=" + this.userSession.id + "&key=" + this.getString(AppResources.Strings.api_key) + "&connect=friends&max_result=30&appId=" + this.getString(AppResources.Strings.app_id) + "&page=" + this.page + this.extraParams;
        // Offline, any stored cache entry for this URL is left in place.
        if (NetworkUtils.isNetworkAvailable(this.getContext())) {
            // When connected, the URL is looked up through getCache().get(url), and remove(url) is
            // called only if an entry came back. A failed lookup counts as no entry.
            com.android.volley.Cache.Entry cacheEntry;
            try {
                cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
            } catch (Exception exception) {
                cacheEntry = null;
                exception.printStackTrace();
            }

            if (cacheEntry != null) {
                AppController.getInstance().getRequestQueue().getCache().remove(url);
            }
        }

        // New listener objects are made for each request; each holds this fragment and writes its
        // fields when the reply arrives.
        ConnectionsRequest request = new ConnectionsRequest(this, url, new ConnectionsResponseListener(this), new ConnectionsErrorListener(this));
        AppController.getInstance().addToRequestQueue(request);
    }

    public final void onStop() {
        // Cancels the requests queued under the tag connection_req through AppController before
        // the fragment stops.
        AppController.getInstance().cancelPendingRequests("connection_req");
        super.onStop();
    }

    /**
     * Returns the time as hh:mm when the value falls on today's date, and otherwise the two-digit
     * day, a space and the month's full name in the default locale. If parsing fails, date stays
     * at now, so the result is the current time as hh:mm. hh is the 12-hour field, so no AM/PM
     * marker appears.
     */
    static String formatDate(String value) {
        SimpleDateFormat parser = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
        Date date = new Date();

        try {
            date = parser.parse(value);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }

        String day = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
        Date now = new Date();
        String today = (new SimpleDateFormat("yyyy-MM-dd")).format(now);
        if (today != day && !today.equals(day)) {
            // MM gives 1 to 12, so subtracting 1 indexes the months array; an MM of 03 picks index
            // 2.
            int month = Integer.parseInt((new SimpleDateFormat("MM")).format(date));
            DateFormatSymbols symbols = new DateFormatSymbols();
            String monthName = symbols.getMonths()[month - 1];
            return (new SimpleDateFormat("dd")).format(date) + " " + monthName;
        } else {
            return (new SimpleDateFormat("hh:mm")).format(date);
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.setUserVisibleHint(true);
    }

    public final void onResume() {
        super.onResume();
        // Each time the fragment resumes, it reports a screen view whose name joins the value from
        // fetchPackageName and the label My Connection with a comma.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "My Connection");
    }

    /**
     * Pull-to-refresh starts again at page 1. The list is cleared and hidden until the response
     * listener shows it again and stops the spinner. Offline, nothing is requested and the spinner
     * stops at once.
     */
    public final void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(this.getContext())) {
            if (this.loadingBar.getVisibility() == View.VISIBLE) {
                this.loadingBar.setVisibility(View.GONE);
            }

            this.page = 1;
            this.connections.clear();
            if (this.recyclerView.getVisibility() == View.VISIBLE) {
                this.recyclerView.setVisibility(View.GONE);
            }

            this.loadConnections();
        } else if (this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(false);
        }

    }

}
