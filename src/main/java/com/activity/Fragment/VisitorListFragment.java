/*
 * Shows an event's visitors as a paged list, with search, pull-to-refresh, loading more rows on
 * scroll, and opening a chat with a connected visitor. onCreateView inflates the view once, wires
 * the listeners and calls loadVisitors for page 1. Browse pages go through requestVisitorList and
 * searches through requestSearch; both parse the body into a UserListResponse and hand it to
 * showVisitors, which appends rows to the adapter and sets hasMore. The fields page, hasMore,
 * searchQuery, atEnd and lastResponse are shared: the scroll handler moves page forward and picks
 * search or browse by searchQuery, and the error listeners move page back.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.res.AppResources.Color;
import com.app.res.AppResources.Id;
import com.app.res.AppResources.Layout;
import com.app.res.AppResources.Strings;
import com.baseActivity.BaseActivity;
import com.pelnodex.VisitorListAdapter;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ConnectionItem;
import com.syravel.events.EventInfo;
import com.syravel.events.UserInfo;
import com.syravel.events.UserListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.enums.ConnectStatus;
import com.utils.AppConstants;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class VisitorListFragment extends Fragment implements OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * The last parsed page passed to showVisitors.
     */
    UserListResponse visitorResponse;
    private RelativeLayout mainView;
    /**
     * Built once per view from AppController. userAgent is sent as the only request header, and
     * extraParams is appended to search URLs but not to the browse URL.
     */
    private String eventQuery;
    private String userAgent;
    private String extraParams;
    /**
     * The URL of the latest request. loadVisitors also uses it as the key when it removes a cached
     * response.
     */
    private String searchUrl;
    private View rootView;
    private Gson gson;
    /**
     * Set when the view is built and again after each non-empty page is shown.
     */
    long loadStartTime, loadEndTime;
    private Button clearButton;

    private VisitorListAdapter visitorAdapter;
    private ListView listView;

    /**
     * Read from the host intent's "status" extra, which defaults to 0.
     */
    private int eventStatus;
    private LinearLayout loadingBar;
    private TextView messageText, noDataText;

    /**
     * Taken from MainActivity. Its id goes into the browse URL and its name into each row.
     */
    private EventInfo eventInfo;
    private View problemView;

    /**
     * The query with spaces turned into '+'. When it is non-empty, scroll paging requests more
     * search results instead of the browse list. onRefresh sets it to "".
     */
    private String searchQuery;
    /**
     * A page number counted from 1. A scroll to the end adds one, a failed later page takes one
     * away, and a new search or a refresh resets it to 1.
     */
    private int page;
    /**
     * True only after a non-empty page of at least 30 users. The scroll handler clears it before
     * it asks for the next page, so a second stop at the end cannot request the same page again.
     */
    private boolean hasMore;
    private SwipeRefreshLayout swipeRefresh;
    private View footerLoading, footerNoData;
    private boolean isLoading;
    /**
     * The row tapped last. warnIsSelf reads it.
     */
    private AgendaDelegate selectedVisitor;
    private EditText searchField;
    private int scrollState;
    /**
     * Set by onScroll and read when scrolling stops, to decide whether the bottom of the list has
     * been reached.
     */
    private boolean atEnd;
    /**
     * The login detail. Its eventId and id go into the search URLs, and onItemClick reads it again
     * on each tap.
     */
    private UserInfo currentUser;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Set by the first browse response that arrives, whether or not it parses. Until then, an
     * offline error replaces the list with the problem view; after that, errors only show a
     * snackbar.
     */
    NetworkResponse lastResponse = null;
    private boolean isRetrying;

    /**
     * Starts on page 1 with nothing more to load and nothing loading.
     */
    public VisitorListFragment() {
        hasMore = false;
        page = 1;
        isLoading = false;
        isRetrying = false;
    }

    /**
     * When the view already exists, it is detached from the container and returned as it is. The
     * listeners and the rows already loaded are kept, and no new request is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Turns off Volley's debug logging for the whole process.
        VolleyLog.DEBUG = false;
        if (rootView != null) {
            container.removeView(this.rootView);
            return this.rootView;
        }
        loadStartTime = System.currentTimeMillis();
        rootView = inflater.inflate(Layout.visitors,
                container, false);
        // Snackbars are anchored to the activity's coordinator layout, not to this fragment's
        // view.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(
                Id.coordinatorLayout);

        toolbar = (Toolbar) this.rootView.findViewById(Id.toolbar);
        gson = new Gson();
        searchField = (EditText) rootView.findViewById(Id.search_visitor);
        clearButton = (Button) rootView.findViewById(Id.clearable_button_clear);

        mainView = (RelativeLayout) rootView.findViewById(Id.main_view);

        messageText = (TextView) rootView.findViewById(Id.defualt_message);
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(Id.refresh_layout);
        swipeRefresh.setColorSchemeResources(Color.colorPrimary,
                Color.grey_dark);
        eventQuery = AppController.getInstance().buildEventUrl("abc");
        extraParams = AppController.getInstance().buildAuthParams("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        swipeRefresh.setOnRefreshListener(this);
        problemView = rootView.findViewById(Id.con_problem_view);
        messageText = (TextView) this.rootView
                .findViewById(Id.defualt_message);
        // The fragment assumes it is hosted by MainActivity, which it also uses to hide the
        // keyboard after a search.
        eventInfo = ((MainActivity) this.getActivity()).eventModel;
        eventStatus = getActivity().getIntent()
                .getIntExtra("status", 0);

        listView = (ListView) this.rootView
                .findViewById(Id.speaker_and_visitor_list);
        loadingBar = (LinearLayout) rootView
                .findViewById(Id.loading_bar_inspeaker);
        // Both footers are inflated without a parent so that they can be added to and removed from
        // the list.
        footerLoading = View.inflate(getActivity(), Layout.view_footerloading,
                null);
        footerNoData = View.inflate(getActivity(), Layout.view_footernodata,
                null);

        noDataText = (TextView) footerNoData
                .findViewById(Id.no_data_footer_txt);
        // The loading footer is added before setAdapter, the order that older ListView versions
        // require for footers.
        listView.addFooterView(footerLoading);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        gson = new Gson();
        // Each call to showVisitors appends to this adapter. Only a new search and a refresh clear
        // it.
        visitorAdapter = new VisitorListAdapter(getActivity(), Layout.visitors_row);
        listView.setAdapter(visitorAdapter);
        currentUser = AppController.getInstance().getLoginDetail();
        page = 1;
        problemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retry();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VisitorListFragment.this.onItemClick(adapterView, view, position, id);
            }
        });


        // The loading bar stays visible until the first page arrives or fails.
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // The search runs only for the done, search and next IME actions. It returns false, so the
        // event is not consumed and the default IME handling still happens.
        searchField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId,
                                                  KeyEvent event) {
                        // When offline, only a toast is shown and the current list is left
                        // untouched.
                        if (NetworkUtils.isNetworkAvailable(VisitorListFragment.this.getContext())) {
                            if ((actionId == EditorInfo.IME_ACTION_DONE)
                                    || (actionId == EditorInfo.IME_ACTION_SEARCH)
                                    || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                                if (loadingBar.getVisibility() == View.GONE) {
                                    loadingBar.setVisibility(View.VISIBLE);
                                }
                                if (mainView.getVisibility() == View.VISIBLE) {
                                    mainView.setVisibility(View.GONE);
                                }
                                if (listView.getVisibility() == View.VISIBLE) {
                                    listView.setVisibility(View.GONE);
                                }
                                // A new search always starts again from the first page.
                                page = 1;
                                searchQuery = searchField.getText().toString();
                                // A trailing space is dropped, and each space between words
                                // becomes '+'. For example "john smith" and "john smith " both
                                // give "john+smith".
                                if (searchQuery.endsWith(" ")) {
                                    searchQuery = searchQuery.trim().replace(" ", "+");
                                } else {
                                    searchQuery = searchQuery
                                            .replace(" ", "+");
                                }
                                // The search URL takes the event id from currentUser rather than
                                // eventInfo, has no max parameter, and ends with extraParams.
                                searchUrl = AppConstants.BASE_URL + "index.php/v1/event/visitors/"
                                        + VisitorListFragment.this.getString(Strings.api_key) + "?id="
                                        + currentUser.eventId + "&user="
                                        + currentUser.id + "&profile=public"
                                        + "&page=" + page + "&q=" + searchQuery
                                        + extraParams;
                                // Clearing first makes the results replace the list instead of
                                // being appended to it.
                                visitorAdapter.clear();

                                requestSearch(searchUrl);

                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        } else {
                            Toast.makeText(VisitorListFragment.this.getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
                        }



                        return false;
                    }
                });
        // Builds the same page-1 search from the field's current text as the editor action does,
        // and sends it.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(VisitorListFragment.this.getContext())) {
                    if (loadingBar.getVisibility() == View.GONE) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    if (mainView.getVisibility() == View.VISIBLE) {
                        mainView.setVisibility(View.GONE);
                    }
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }
                    page = 1;
                    searchQuery = searchField.getText().toString();
                    // The same space handling as the editor action. For example, " a b" gives
                    // "+a+b", because only the trailing-space branch trims.
                    if (searchQuery.endsWith(" ")) {
                        searchQuery = searchQuery.trim().replace(" ", "+");
                    } else {
                        searchQuery = searchQuery.replace(" ", "+");
                    }
                    searchUrl = AppConstants.BASE_URL + "index.php/v1/event/visitors/"
                            + VisitorListFragment.this.getString(Strings.api_key) + "?id="
                            + currentUser.eventId + "&user="
                            + currentUser.id + "&profile=public" + "&page="
                            + page + "&q=" + searchQuery + extraParams;
                    visitorAdapter.clear();

                    requestSearch(searchUrl);
                    ((MainActivity) getActivity()).hideKeyboard();
                } else {
                    Toast.makeText(VisitorListFragment.this.getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // The first browse load, page 1, with the loading bar shown while it runs.
        loadVisitors();
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Loads the list of visitors. When online, the cached response for the
     * url is removed first so that the request is fresh
     */
    private void loadVisitors() {
        // The browse URL asks for 30 published users per page. That matches the size check in
        // showVisitors that decides whether another page exists. It carries no query and no
        // extraParams.
        searchUrl = AppConstants.BASE_URL + "index.php/v1/event/visitors/"
                + VisitorListFragment.this.getString(Strings.api_key) + "?id=" + eventInfo.id
                + "&profile=public" + "&published=1&user=" + currentUser.id
                + "&page=" + page + "&max=30";




        // When online, any cached response for this URL is removed so that the request goes to the
        // server. When offline, the entry is kept for the same request.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {

                // Any exception from the cache lookup is printed, and the request is still sent.
                if (AppController.getInstance().getRequestQueue().getCache().get(searchUrl) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(searchUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            requestVisitorList(searchUrl);
        } else {
            requestVisitorList(searchUrl);
        }
    }

    /**
     * Loads the next page only when the adapter holds at least MIN_LIST_SIZE rows, nothing is
     * loading, and the list has just become idle. For example, at the bottom with hasMore true on
     * page 1, it shows the loading footer, moves to page 2, clears hasMore and requests page 2.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;
        if (visitorAdapter.getCount() >= AppConstants.MIN_LIST_SIZE) {
            if (!isLoading && scrollState == SCROLL_STATE_IDLE) {
                // The else branch also runs when the list stops away from the bottom. It removes
                // the loading footer and, if no footer is left, adds the no-data footer.
                if (this.atEnd && this.hasMore) {
                    if (loadingBar.getVisibility() == View.GONE) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    this.listView.addFooterView(footerLoading);
                    this.page++;
                    this.hasMore = false;
                    // A non-empty query pages through search results. Otherwise loadVisitors
                    // rebuilds the browse URL with the new page number.
                    if (StringUtils.isNotEmpty(searchQuery)) {
                        searchUrl = AppConstants.BASE_URL + "index.php/v1/event/visitors/"
                                + VisitorListFragment.this.getString(Strings.api_key) + "?id=" + currentUser.eventId + "&user="
                                + currentUser.id + "&profile=public" + "&page=" + page
                                + "&q=" + searchQuery + extraParams;
                        requestSearch(searchUrl);
                    } else {
                        loadVisitors();
                    }
                } else {
                    this.listView.removeFooterView(footerLoading);
                    // Checking for zero footers stops the no-data footer from being added twice.
                    // Once it is added, it keeps the count above zero.
                    if (this.listView.getFooterViewsCount() == 0) {
                        noDataText.setText("No More Result");

                        this.listView.addFooterView(footerNoData);
                    }
                }

            }
        }
    }

    /**
     * Counts footers in totalItemCount. For example, first 25, visible 6, total 31 gives last 31,
     * so atEnd is true.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount;
        this.atEnd = (last == totalItemCount);
    }


    /**
     * A non-empty page sets hasMore from its size: 30 users means another page may follow, and 12
     * means this was the last. The users are mapped to AgendaDelegate rows and appended, and then
     * the list is shown. An empty page only stops the loading indicators and, if the adapter is
     * empty, shows "No Attendee Found".
     */
    public void showVisitors(final UserListResponse response) {
        this.visitorResponse = response;
        List<UserListResponse.User> users = this.visitorResponse.users;
        if (users.size() != 0) {
            if (users.size() < 30) {
                this.hasMore = false;
            } else {
                this.hasMore = true;
            }

            for (UserListResponse.User user : users) {
                // Each user becomes a new row holder built from the user's fields and the current
                // event.
                AgendaDelegate handler = new AgendaDelegate();

                handler.name = user.name;
                handler.designation = user.title;
                handler.id = user.userId;
                handler.city = user.location.city;
                handler.eventId = currentUser.eventId;
                // If the event name cannot be read, the exception is ignored and eventName is left
                // unset.
                try {
                    handler.eventName = this.eventInfo.name;
                } catch (Exception e) {
                }
                handler.country = user.location.country;
                String company = user.company;

                // The status is matched by substring, PENDING first and then FRIEND, so a value
                // containing both counts as pending. Any other value becomes CONNECT, and so does
                // a status that makes contains throw, such as null. connectionId is copied only
                // for friends.
                try {
                    if (user.connectStatus.contains(ConnectStatus.PENDING.value)) {
                        handler.connectStatus = ConnectStatus.PENDING.value;
                    } else if (user.connectStatus.contains(ConnectStatus.FRIEND.value)) {
                        handler.connectStatus = ConnectStatus.FRIEND.value;
                        try {
                            handler.connectionId = user.connectionId;
                        } catch (Exception e) {
                        }
                    } else {
                        handler.connectStatus = ConnectStatus.CONNECT.value;
                    }

                } catch (Exception e) {
                    handler.connectStatus = ConnectStatus.CONNECT.value;
                }


                // A blank company becomes "", otherwise the company is trimmed.
                if (company.trim().equals("")) {
                    handler.company = "";
                } else {
                    handler.company = company.trim();
                }
                handler.profilePicture = user.profilePicture;
                handler.email = user.email;
                handler.facebookId = user.facebookId;
                handler.linkedinId = user.linkedinId;
                visitorAdapter.add(handler);
            }
            // Stops the pull-to-refresh spinner when this page came from a refresh.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            loadEndTime = System.currentTimeMillis();

            // The loading footer is removed once the page is in, and the scroll handler adds it
            // again for the next page.
            this.listView
                    .removeFooterView(this.footerLoading);
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            if (messageText.getVisibility() == View.VISIBLE) {
                messageText.setVisibility(View.GONE);
            }
            if (mainView.getVisibility() == View.GONE) {
                mainView.setVisibility(View.VISIBLE);
            }
            if (listView.getVisibility() == View.GONE) {
                listView.setVisibility(View.VISIBLE);
            }

            // The adapter is notified once, after the whole page has been added.
            visitorAdapter.notifyDataSetChanged();
            if (visitorAdapter.getCount() == 0) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("No Attendee Found");
            }

        } else {
            // An empty page ends the loading: the refresh spinner, the loading footer and the
            // loading bar stop.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            this.listView.removeFooterView(this.footerLoading);
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            /**
             * Message of the error, no visitors
             */
            if (visitorAdapter.getCount() == 0) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (mainView.getVisibility() == View.GONE) {
                    mainView.setVisibility(View.VISIBLE);
                }
                if (messageText.getVisibility() == View.GONE) {
                    messageText.setVisibility(View.VISIBLE);
                }
                messageText.setText("No Attendee Found");
            }
        }
    }

    /**
     * When online, hides the problem view, shows the loading bar and reloads the current page
     * number. When offline, shows an indefinite snackbar whose Retry action calls this method
     * again, so retrying repeats until the network is back.
     */
    public void retry() {
        if(NetworkUtils.isNetworkAvailable(getContext())){
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }

            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            loadVisitors();
        }else{
            Snackbar bar = Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            bar.show();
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

    /**
     * Branches on the result code, not the request code. When the result says a request was sent,
     * the whole list is reloaded from page 1 through onRefresh, so the connection statuses are
     * fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 5552:
                int position = data.getExtras().getInt("position");
                boolean hasSent = data.getExtras().getBoolean(
                        "request_sent");
                // reload the list when a request was sent
                if (hasSent) {
                    onRefresh();
                }
                break;
        }
    }


    /**
     * Reports a screen view named from the package name and "Visitors" each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "Visitors");
        super.onResume();
    }

    /**
     * Found in onCreateView and not used again in this class.
     */
    Toolbar toolbar;

    /**
     * Reads the login detail again on each tap. A pending visitor only gets the self check. A
     * friend who is not the user opens ChatActivity with the connectionId as the "id" extra.
     * Everyone else gets the self check. A tap on a footer, whose item is null, ends silently in
     * the catch, as does any other exception.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        currentUser = AppController.getInstance().getLoginDetail();
        try {
            this.selectedVisitor = (AgendaDelegate) parent.getItemAtPosition(position);
            if (this.selectedVisitor.connectStatus.equals(
                    ConnectStatus.PENDING.value)) {
                warnIsSelf();
            } else {
                if (currentUser != null
                        && !currentUser.id.equals(this.selectedVisitor.id)
                        && this.selectedVisitor.connectStatus.equals(
                        ConnectStatus.FRIEND.value)) {

                    ConnectionItem connectionEvent = new ConnectionItem();
                    connectionEvent.title = this.selectedVisitor.designation;

                    connectionEvent.connectionId = this.selectedVisitor.connectionId;
                    connectionEvent.profilePicture = this.selectedVisitor.profilePicture;
                    connectionEvent.name = this.selectedVisitor.name;

                    Intent i = new Intent(getActivity(), ChatActivity.class);
                    i.putExtra("id", selectedVisitor.connectionId);
                    startActivity(i);
                } else {
                    warnIsSelf();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a hint if the selected visitor is the logged in user
     */
    private void warnIsSelf() {
        // A toast appears only when the tapped row is the logged-in user. For other visitors
        // nothing happens.
        if (currentUser != null
                && this.selectedVisitor.id
                .equals(currentUser.id)) {
            Toast.makeText(getActivity(), "This is you." +
                    "Connect to people from the visitor list.", Toast.LENGTH_SHORT).show();
        }
    }


    /* request Http volley */
    private void requestVisitorList(String url) {

        // CachingRequest gets 5 * 60 * 1000, that is 300000, along with the listeners. The
        // response body is decoded with the charset from the headers, parsed by Gson and shown.
        CachingRequest request = new CachingRequest(url, 5 * 60 * 1000,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse networkResponse) {
                        if (networkResponse != null) {
                            // Recorded before decoding, so even a body that cannot be decoded or
                            // parsed counts as a loaded response for the error logic.
                            lastResponse = networkResponse;
                            String json = null;
                            try {
                                json = new String(
                                        networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // When decoding fails, or the JSON does not match UserListResponse,
                            // "No Attendee Found" is shown and isLoading is left unchanged.
                            if (json != null) {
                                try {
                                    UserListResponse visitors = gson.fromJson(json,
                                            UserListResponse.class);
                                    showVisitors(visitors);
                                    isLoading = false;
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    if (loadingBar.getVisibility() == View.VISIBLE) {
                                        loadingBar
                                                .setVisibility(View.GONE);
                                    }
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText("No Attendee Found");
                                }
                            } else {
                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText("No Attendee Found");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                // A failed later page is given back, so that the next stop at the end asks for
                // it again.
                if (page > 1) {
                    page--;
                    hasMore = true;
                    listView.removeFooterView(footerLoading);
                }
                String errorMessage = BaseActivity.getErrorMessage(error);
                // The full problem view replaces the list only when nothing has ever loaded and
                // the message is exactly "No Internet connection.". Every other error becomes a
                // short snackbar over the existing content, which a refresh may have hidden.
                if (lastResponse == null && errorMessage.equals("No Internet connection.")) {
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }
                    if (problemView.getVisibility() == View.GONE) {
                        problemView.setVisibility(View.VISIBLE);

                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    Snackbar.make(coordinatorLayout, errorMessage,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            // The request sends only the User-Agent header built from AppController.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", VisitorListFragment.this.userAgent);
                return params;
            }
        };
        // The tag groups browse requests in the app's request queue. Searches use their own tag.
        AppController.getInstance().addToRequestQueue(request, "visitor_list");
    }

    /**
     * When online, the swipe spinner replaces the loading bar. The list is reset to page 1 with no
     * query, so the reload is a browse, and it stays hidden until showVisitors shows it again.
     * When offline, a Retry snackbar appears and the spinner is stopped.
     */
    @Override
    public void onRefresh() {
        if(NetworkUtils.isNetworkAvailable(getContext())){
            loadingBar.setVisibility(View.GONE);
            page = 1;
            visitorAdapter.clear();
            visitorAdapter.notifyDataSetChanged();
            searchQuery = "";
            searchField.setText(searchQuery);
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            loadVisitors();
        }else{
            Snackbar bar = Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            bar.show();
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /* request Http volley */
    private void requestSearch(String url) {
        // A plain GET returning a JSON object. The object is turned back into a string and parsed
        // by Gson into the same response type as the browse list. lastResponse is not set here.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (response != null) {
                        try {
                            UserListResponse visitors = gson.fromJson(
                                    String.valueOf(response),
                                    UserListResponse.class);
                            // Results are appended, so page 1 relies on the caller having cleared
                            // the adapter.
                            showVisitors(visitors);
                            isLoading = false;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar
                                        .setVisibility(View.GONE);
                            }
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText("No Attendee Found");
                        }
                    } else {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText("No Attendee Found");
                    }
                } else {
                    NetworkUtils.isNetworkAvailable(getContext());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // A failed later page of the search is given back as in the browse request.
                if (page > 1) {
                    page--;
                    hasMore = true;
                    listView.removeFooterView(footerLoading);
                }
                String errorMessage = BaseActivity.getErrorMessage(error);
                // Unlike the browse request, which compares the error message, this checks the
                // network state at the moment of the error. The problem view appears only when no
                // browse response has ever arrived and the device is offline.
                if (lastResponse == null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }
                    if (problemView.getVisibility() == View.GONE) {
                        problemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Snackbar.make(coordinatorLayout, errorMessage,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            // Same single User-Agent header as the browse request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);
                return params;
            }
        };
        // Tagged separately from browse requests in the shared queue.
        AppController.getInstance().addToRequestQueue(request, "visitor_search");
    }

}
