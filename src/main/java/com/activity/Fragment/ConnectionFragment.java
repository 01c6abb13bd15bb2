/*
 * Shows the signed-in user's connections as a paged list that can be refreshed by swiping.
 * onCreateView wires the views, binds the adapter to the shared connections list and sends the
 * first request through loadConnections. Scrolling to the end while hasMore is true raises page
 * and loads the next 30 rows, and a swipe refresh clears the list and starts again at page 1. Each
 * request is a ConnectionRequest whose answer reaches ResponseHandler, which appends rows, or
 * ErrorHandler, which retries or steps page back. Both handlers work directly on this fragment's
 * package-visible fields, so onCreateView must set those fields before any request goes out.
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
import com.app.res.AppResources;
import com.pelnodex.ConnectionRequestAdapter;
import com.syravel.events.ConnectionItem;
import com.syravel.events.FriendsResponse;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.network.NetworkUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ConnectionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
 /**
  * Page number sent with the next request. It starts at 1, the scroll listener raises it,
  * ErrorHandler lowers it again when that later page failed, and a refresh sets it back to 1.
  */
 int page = 1;
    /**
     * Stays true only while the last page came back full (30 rows) and no next page is being
     * loaded. While false, scrolling loads nothing more.
     */
    boolean hasMore = false;
    /**
     * Kept as a field so the scroll listener can read item positions from it.
     */
    private LinearLayoutManager layoutManager;
    private View rootView;
    LinearLayout loadingBar;
    ConnectionRequestAdapter adapter;
    /**
     * The one list instance shared with the adapter: ResponseHandler appends to it and onRefresh
     * clears it, so it must be changed in place and never replaced.
     */
    ArrayList<ConnectionItem> connections;
    private View footerView;
    private UserInfo userInfo;
    /**
     * Set by ResponseHandler to the row being built for each friend.
     */
    ConnectionItem currentItem;
    RecyclerView recyclerView;
    /**
     * Shown by ShowProblemViewTask. Tapping it hides it and requests the current page again.
     */
    View problemView;
    RelativeLayout emptyStateView;
    /**
     * Read by ConnectionRequest.getHeaders as the User-Agent header value.
     */
    String userAgent;
    private String eventQuery, authParams;
    /**
     * onStop passes this tag to cancelPendingRequests.
     */
    private final String requestTag = "connection_req";
    private Context context;
    /**
     * Written and read only inside the scroll listener.
     */
    private int firstVisible, visibleCount, totalItems;
    String responseBody = "";
    /**
     * Left null until ResponseHandler stores a response. ErrorHandler shows the problem view only
     * while it is still null.
     */
    com.android.volley.NetworkResponse networkResponse = null;
    com.google.gson.Gson gson;
    FriendsResponse response;
    private SharedPreferences preferences;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(AppResources.Layout.swipe_tab, null);
        eventQuery = AppController.getInstance().buildEventUrl("abc");
        // Appended to the end of every request URL in loadConnections.
        authParams = AppController.getInstance().buildAuthParams("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        context = getContext();
        footerView = View.inflate(getContext(), AppResources.Layout.view_footerloading, null);
        recyclerView = (RecyclerView) rootView.findViewById(AppResources.Id.list_by_recycler);
        problemView = rootView.findViewById(AppResources.Id.con_problem_view);
        emptyStateView = (RelativeLayout) rootView.findViewById(AppResources.Id.default_connection_msg);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.refresh_layout);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setColorSchemeResources(AppResources.Color.colorPrimary, AppResources.Color.grey_dark);
        // A swipe on the refresh layout calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A recreated view always starts again from the first page.
        page = 1;
        gson = new com.google.gson.Gson();
        response = new FriendsResponse();
        loadingBar = (LinearLayout) rootView.findViewById(AppResources.Id.loading_bar);
        userInfo = AppController.getInstance().getLoginDetail();
        connections = new ArrayList<ConnectionItem>();
        // The adapter reads the same list that the handlers fill, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new ConnectionRequestAdapter(getActivity(), "my_connection", connections);
        recyclerView.setAdapter(adapter);
        // The request is asynchronous. Rows appear only when ResponseHandler receives the answer.
        loadConnections();


        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemView.getVisibility() == View.VISIBLE) {
                    problemView.setVisibility(View.GONE);
                }

                // Uses the current page, so a failed page is requested again unchanged.
                loadConnections();
            }
        });
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the current time plus 6000 ms. commit writes it synchronously before the view is
        // returned.
        long lastSeenTime = System.currentTimeMillis() + 6000L;
        editor.putLong("connection_last_seen", lastSeenTime);
        editor.commit();

        emptyStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses add, not replace, so VisitorListFragment is placed over main_view and this
                // fragment stays underneath.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(AppResources.Id.main_view, new VisitorListFragment()).commit();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalItems = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    // load the next page once the end of the list is reached
                    if (hasMore && totalItems == firstVisible + visibleCount) {
                        // With 30 rows, first visible 22 and 8 visible, 22 + 8 = 30, so page 2 is
                        // requested. hasMore stays false until that page is answered, so scrolling
                        // on meanwhile asks for nothing more.
                        hasMore = false;
                        page++;
                        // ResponseHandler or ErrorHandler hides this bar again.
                        if (loadingBar.getVisibility() == View.GONE) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                        loadConnections();
                    }

                }

            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        return rootView;
    }

    /**
     * The URL carries the user id, the API key, a fixed page size of 30 and the current page, so
     * callers must set page before they call this. The 30-row check in ResponseHandler depends on
     * max_result=30.
     */
    void loadConnections() {
        String url = "https://api.events.example/index.php/v2/get?type=user&id=" + userInfo.id + "&key="
                + getString(AppResources.Strings.api_key) + "&connect=friends&max_result=30&page=" + page + authParams;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // when online, drop the cached copy so the request is answered fresh
            com.android.volley.Cache.Entry entry = null;
            // A failed cache lookup is logged and treated as if no entry existed.
            try {
                entry = AppController.getInstance().getRequestQueue().getCache().get(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When offline this block is skipped, so any cached copy stays and can still answer
            // the request.
            if (entry != null) {
                AppController.getInstance().getRequestQueue().getCache().remove(url);
            }

        }
        // The request gets the fragment for its headers, and each handler gets it to update the
        // views and the paging state.
        CachingRequest request = new ConnectionRequest(this, url, new ResponseHandler(this), new ErrorHandler(this));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onStop() {
        // Pending requests tagged with requestTag are dropped when the fragment stops.
        AppController.getInstance().cancelPendingRequests(requestTag);
        super.onStop();
    }

    /**
     * Turns a server timestamp into a short label: "hh:mm" when it falls on today's date,
     * otherwise the day and the full month name, for example "07 March" in an English locale. If
     * parsing fails, newDate keeps the current time, so the result is the current "hh:mm".
     */
    static String formatDate(String dateString) {
        SimpleDateFormat spf = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
        Date newDate = new Date();
        try {
            newDate = spf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        spf = new SimpleDateFormat("yyyy-MM-dd");
        String oldDate = spf.format(newDate);
        Date curdate = new Date();
        String currentDate = spf.format(curdate);
        // Both strings are "yyyy-MM-dd", so equal strings mean the same calendar day.
        if (currentDate == oldDate || currentDate.equals(oldDate)) {
            spf = new SimpleDateFormat("hh:mm");
            return spf.format(newDate);

        } else {
            spf = new SimpleDateFormat("MM");
            String monthNumber = spf.format(newDate);
            // "MM" yields 01 to 12. For example, "03" parses to 3, and index 3 - 1 = 2 selects the
            // third entry of the month array.
            int dateMonth = Integer.parseInt(monthNumber);
            String date = "";
            DateFormatSymbols dfs = new DateFormatSymbols();
            // Month names come from the default locale.
            String months[] = dfs.getMonths();
            String oldMonth = months[dateMonth - 1];
            spf = new SimpleDateFormat("dd");
            String oldDay = spf.format(newDate);
            date = oldDay + " " + oldMonth;
            return date;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.setUserVisibleHint(true);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reports the screen name built from the package name plus ",My Connection".
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + ",My Connection");
    }

    @Override
    public void onRefresh() {
        // When offline, nothing is reset and only the spinner is stopped, so the current rows stay
        // visible.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (loadingBar.getVisibility() == View.VISIBLE)
                loadingBar.setVisibility(View.GONE);
            page = 1;
            // The list is cleared before page 1 is requested so the new rows do not follow the old
            // ones. The list stays hidden until a handler shows it again.
            connections.clear();
            if (recyclerView.getVisibility() == View.VISIBLE)
                recyclerView.setVisibility(View.GONE);
            loadConnections();
        } else {
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }

    }
}
