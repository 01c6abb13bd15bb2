/*
 * Shows the user's bookmarked exhibitors page by page, fetching each page with a CachingRequest
 * and turning each entry into an ExhibitorItem row. onCreateView builds the view once, keeps the
 * auth parameters and user info, and requests page 1. Refresh, the problem view's retry and an
 * idle scroll at the end all go through loadExhibitors, which builds the URL from page and drops
 * any cached copy when online. The listeners in requestExhibitors set hasMore, loadFailed and
 * response; onScrollStateChanged and the error listener read these to decide whether to page
 * further or show the problem view. openCard is shared with AllExhibitorsFragment.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.res.AppResources;
import com.pelnodex.ExhibitorAdapter;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ExhibitorItem;
import com.syravel.events.ExhibitorsResponse;
import com.syravel.events.UserInfo;
import com.google.gson.Gson;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConstants;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's bookmarked exhibitors (bookmarkedOnly=true). It supports
 * pull-to-refresh and loads the next page when scrolled to the end, and a tap opens VBCard.
 */
public final class BookmarkedExhibitorsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    RelativeLayout              loadingBar;
    /**
     * Created once in onCreateView and handed to the adapter; refreshes clear it in place rather
     * than replacing it.
     */
    List<ExhibitorItem>        exhibitors;
    View                        footerLoading;
    ListView                    listView;
    TextView                    defaultMessage;
    private TextView            noDataFooterText;
    private boolean             lastItemVisible;
    /**
     * Only onScrollStateChanged stores and reads this.
     */
    private int                 scrollState;
    private RelativeLayout      searchBox;
    ExhibitorAdapter            adapter;
    private UserInfo            userInfo;
    String                      responseJson;
    /**
     * The UI runnable reads the parsed page from this field rather than from a local.
     */
    ExhibitorsResponse exhibitorsResponse;
    private View                rootView;
    /**
     * Stays null until the first response arrives and is not cleared by onRefresh. Once set, the
     * error listener leaves loaded rows in place instead of showing the problem view.
     */
    NetworkResponse             response     = null;
    private String              token, eventId;
    /**
     * Starts at 1, as onRefresh resets it, and each scroll load adds 1.
     */
    int                         page = 1;
    private String              extraParams;
    private String              userAgent;
    /**
     * Set by an error, a parse failure or an empty page after earlier rows; cleared by any
     * non-empty page. While true, scrolling does not page.
     */
    boolean                     loadFailed   = false;
    /**
     * False until a first response holding a list sets it, so no scroll paging happens before page
     * 1 arrives.
     */
    boolean                     hasMore;
    SwipeRefreshLayout          refreshLayout;
    RelativeLayout              mainView;
    View                        problemView;
    private String              requestUrl;
    private boolean             loaded       = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and reused. Only the first call builds the list and starts the
        // initial load.
        if (rootView != null) {
            // Detaches the kept view from the container so that the same instance can be returned
            // and attached again, since a View can have only one parent.
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(AppResources.Layout.exhibitors, container, false);
            listView = (ListView) rootView.findViewById(AppResources.Id.speaker_and_visitor_list);
            exhibitors = new ArrayList<>();
            mainView = (RelativeLayout) rootView.findViewById(AppResources.Id.main_view);
            problemView = rootView.findViewById(AppResources.Id.con_problem_view);
            defaultMessage = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.refresh_layout);
            refreshLayout.setColorSchemeResources(AppResources.Color.colorPrimary, AppResources.Color.grey_dark);
            // Both footers are inflated without a parent.
            footerLoading = View.inflate(getActivity(), AppResources.Layout.view_footerloading, null);
            View noDataFooterView = View.inflate(getActivity(), AppResources.Layout.view_footernodata, null);
            noDataFooterText = (TextView) noDataFooterView
                    .findViewById(AppResources.Id.no_data_footer_txt);
            // These values are built once here and reused by every later request.
            token = AppController.getInstance().buildEventUrl("abc");
            extraParams = AppController.getInstance().buildAuthParams("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            userInfo = AppController.getInstance().getLoginDetail();
            // The event id and user are read once, so every page of this fragment queries the same
            // event and user.
            eventId = userInfo.eventId;
            searchBox = (RelativeLayout) rootView.findViewById(AppResources.Id.search_box);
            searchBox.setVisibility(View.GONE);
            loadingBar = (RelativeLayout) rootView.findViewById(AppResources.Id.loading_bar_inspeaker);
            adapter = new ExhibitorAdapter(getContext(), AppResources.Layout.exhibitors_row, exhibitors);
            listView.setAdapter(adapter);
            // The loading footer is added only here; later steps only remove it.
            listView.addFooterView(footerLoading);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            // The first page is requested while the loading bar is in the layout's initial state;
            // onRefresh and the retry handler set the bar explicitly.
            loadExhibitors();
            refreshLayout.setOnRefreshListener(this);

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // When offline, a tap on the problem view does nothing, and the view stays
                    // visible.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // A retry reattaches the same adapter and reloads the current page,
                        // keeping rows already in the list.
                        listView.setAdapter(adapter);
                        if (problemView.getVisibility() == View.VISIBLE) {
                            problemView.setVisibility(View.GONE);
                        }
                        if (loadingBar.getVisibility() == View.GONE) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                        loadExhibitors();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen name matches the bookmarked-only query sent by loadExhibitors.
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + "," + "My Bookmarks");
    }

    @Override
    public final void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // A refresh restarts at page 1 and empties the list first, because each response
            // appends to it. The loading bar is hidden because the swipe spinner already shows
            // progress.
            page = 1;
            exhibitors.clear();
            adapter.notifyDataSetChanged();
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            loadExhibitors();
        } else {
            // When offline, only the swipe spinner is stopped; the list, page and loadFailed are
            // left unchanged.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void loadExhibitors() {
        // For example, eventId 7, userId 3, page 2 gives
        // "...exhibitors/<api_key>?id=7&user=3&page=2&max=<PAGE_SIZE>&bookmarkedOnly=true"
        // followed by extraParams. extraParams is appended as is, so it must bring its own leading
        // '&'.
        requestUrl =
                AppConstants.BASE_URL + "index.php/v1/event/" + "exhibitors/"
                        + getString(AppResources.Strings.api_key) + "?id=" + eventId + "&user="
                        + userInfo.id + "&page=" + page + "&max=" + AppConstants.PAGE_SIZE + "&bookmarkedOnly=" + true
                        + extraParams;
        // When online, the cached entry for this exact URL is dropped so the response comes from
        // the network. When offline, the same request is still issued so the request queue's cache
        // can answer it.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (AppController.getInstance().getRequestQueue().getCache().get(requestUrl)
                    != null) {
                AppController.getInstance().getRequestQueue().getCache().remove(requestUrl);
            }
            // Both branches send the same request; they differ only in the cache eviction above.
            requestExhibitors(requestUrl);
        } else {
            requestExhibitors(requestUrl);
        }
    }

    /**
     * Parses the response into ExhibitorsResponse on the callback thread, then appends rows and
     * updates visibility on the UI thread.
     */
    private void requestExhibitors(final String url) {

        // CachingRequest delivers the raw NetworkResponse to this listener, which casts it and
        // decodes the body itself.
        CachingRequest exhibitorsRequest = new CachingRequest(url, 60000L,
                new Response.Listener() {
                    @Override
                    public void onResponse(final Object obj) {
                        final NetworkResponse response =
                                (NetworkResponse) obj;
                        if (response != null) {
                            try {
                            // Remembers that at least one response arrived. The error listener
                            // uses this to decide whether to replace the list with the problem
                            // view.
                            BookmarkedExhibitorsFragment.this.response = response;
                            try {
                                // The body is decoded with the charset named in the response
                                // headers. If that charset is unsupported, the exception is only
                                // logged below and no UI update runs.
                                responseJson = new String(
                                        response.data,
                                        HttpHeaderParser
                                                .parseCharset(response.headers));
                                Gson gson = new Gson();
                                exhibitorsResponse = gson.fromJson(responseJson,
                                        ExhibitorsResponse.class);
                                // When the response or its list is null, hasMore keeps its
                                // previous value.
                                if (exhibitorsResponse != null && exhibitorsResponse.exhibitors != null) {

                                    // Paging continues only when a page held a full page of
                                    // AppConstants.PAGE_SIZE items.
                                    if (exhibitorsResponse.exhibitors.size() < AppConstants.PAGE_SIZE) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                }
                                // When the fragment is detached, getActivity() is null and this
                                // response is dropped.
                                if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                        // If the parsed response or its list is null, the size()
                                        // call throws, and the NullPointerException handler below
                                        // ends the loading state.
                                        List<ExhibitorsResponse.Exhibitor> exhibitor =
                                                exhibitorsResponse.exhibitors;
                                        if (exhibitor.size() != 0) {
                                            ExhibitorItem contactRequest;
                                            for (ExhibitorsResponse.Exhibitor item : exhibitor) {
                                                // Any non-empty page clears loadFailed, which
                                                // re-enables scroll paging.
                                                loadFailed = false;
                                                contactRequest = new ExhibitorItem();
                                                contactRequest.id = item.id;
                                                contactRequest.description = item.description;
                                                contactRequest.name = item.name;
                                                contactRequest.connectStatus = item.connectStatus;
                                                // An item without contact data has no email or phone.
                                                contactRequest.email = item.contact == null ? null : item.contact.email;
                                                contactRequest.company = item.company;
                                                contactRequest.phone = item.contact == null ? null : item.contact.phone;
                                                // Logo and booth are stored as "" rather than null,
                                                // so readers downstream always get a string.
                                                if (StringUtils.isNotEmpty(item.logo)) {
                                                    contactRequest.logo = item.logo;
                                                } else {
                                                    contactRequest.logo = "";
                                                }
                                                try {
                                                    if (item.boothNo != null) {
                                                        contactRequest.booth =
                                                                item.boothNo;
                                                    } else {
                                                        contactRequest.booth = "";
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Rows are appended after the ones already loaded,
                                                // in response order, so page 2's rows follow page
                                                // 1's.
                                                exhibitors.add(contactRequest);
                                            }
                                            if (refreshLayout.isRefreshing()) {
                                                refreshLayout.setRefreshing(false);
                                            }
                                            try {
                                                // The footer is removed after the first non-empty
                                                // page. Removing it when already gone is caught and
                                                // only logged.
                                                listView.removeFooterView(footerLoading);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                            if (mainView.getVisibility() == View.GONE) {
                                                mainView.setVisibility(View.VISIBLE);
                                            }
                                            if (defaultMessage.getVisibility() == View.VISIBLE) {
                                                defaultMessage.setVisibility(View.GONE);
                                            }
                                            if (listView.getVisibility() == View.GONE) {
                                                listView.setVisibility(View.VISIBLE);
                                            }
                                            if (problemView.getVisibility() == View.VISIBLE) {
                                                problemView.setVisibility(View.GONE);
                                            }
                                            // Called once after the whole page is appended rather
                                            // than per item.
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page: the spinner is stopped whether or not
                                            // rows were loaded before.
                                            refreshLayout.setRefreshing(false);
                                            // With no rows at all the list gives way to the message;
                                            // an empty later page keeps the rows already loaded.
                                            if (exhibitors.size() == 0) {
                                                if (listView.getVisibility() == View.VISIBLE) {
                                                    listView.setVisibility(View.GONE);
                                                }
                                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                                    loadingBar.setVisibility(View.GONE);
                                                }
                                                if (defaultMessage.getVisibility() == View.GONE) {
                                                    defaultMessage.setVisibility(View.VISIBLE);
                                                }

                                                defaultMessage.setText("No exhibitors found");

                                            } else {
                                                // An empty page after earlier rows also removes the
                                                // loading footer if it is still attached.
                                                if (listView.getFooterViewsCount() != 0) {
                                                    try {
                                                        listView.removeFooterView(footerLoading);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                                    loadingBar.setVisibility(View.GONE);
                                                }
                                                // This stops scroll paging. hasMore is already false
                                                // here when PAGE_SIZE is positive, since 0 is below
                                                // it.
                                                loadFailed = true;
                                            }
                                        }
                                        } catch (NullPointerException e) {
                                            // a response without a list: the rows read stay and
                                            // the loading ends
                                            refreshLayout.setRefreshing(false);
                                            loadingBar.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                });

                                    }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } catch (com.google.gson.JsonSyntaxException parseException) {
                            parseException.printStackTrace();
                            loadFailed = true;
                        }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This blocks further scroll loads, and the page counter is not rolled
                        // back.
                        loadFailed = true;
                        refreshLayout.setRefreshing(false);
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        // The problem view replaces the list only if no response ever arrived and
                        // the device is offline. Otherwise rows already loaded stay visible.
                        if (response == null && !NetworkUtils.isNetworkAvailable(getContext())) {
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (mainView.getVisibility() == View.VISIBLE) {
                                mainView.setVisibility(View.GONE);
                            }
                            if (listView.getVisibility() == View.VISIBLE) {
                                listView.setVisibility(View.GONE);
                            }
                            if (problemView.getVisibility() == View.GONE) {
                                problemView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }) {
/**
 * Passing some request headers
 */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Only the User-Agent header is set here.
                Map<String, String> headerParams = new HashMap<>();
                // userAgent was built once in onCreateView and is sent with every page request.
                headerParams.put("User-Agent", userAgent);
                return headerParams;
            }
        };
        // The request is queued through AppController; the listeners above run when it completes.
        AppController.getInstance().addToRequestQueue(exhibitorsRequest);
    }


    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.scrollState = scrollState;

        if (this.scrollState == SCROLL_STATE_IDLE) {

            // A load needs the list idle at its last row, no failed load, and a full previous
            // page.
            if (!loadFailed && lastItemVisible && hasMore) {

                // The loading bar is shown before the network check; the offline branch hides it
                // again.
                if (loadingBar.getVisibility() == View.GONE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                // If PAGE_SIZE were 20, a 20-item page 1 leaves hasMore true, and an idle scroll
                // at the end requests page 2 from here.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    // The page number is raised before the request is sent.
                    page = page + 1;
                    loadExhibitors();
                } else {
                    // When offline, nothing is requested and page stays unchanged, so the next
                    // idle scroll at the end tries the same page.
                    try {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        // When offline, the footer is removed as well, so later pages show only
                        // the loading bar.
                        listView.removeFooterView(footerLoading);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // When paging is not possible, for example after a short last page set hasMore to
                // false, an idle scroll removes the loading footer if one is attached.
                if (listView.getFooterViewsCount() != 0) {
                    try {
                        listView.removeFooterView(footerLoading);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // totalItemCount includes footer rows, so this is true when the last row, footer included,
        // is on screen. For example, first=10, visible=5, total=15 gives true.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            lastItemVisible = true;
        } else {
            lastItemVisible = false;
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // A footer added with addFooterView(View) yields null here, so taps on it are ignored.
        ExhibitorItem exhibitor = (ExhibitorItem) parent.getItemAtPosition(position);
        if (exhibitor != null) {
            openCard(this, exhibitor, position);
        }
    }

    /** Opens the exhibitor's card (VBCard), for this list and for All Exhibitors. */
    static void openCard(Fragment fragment, ExhibitorItem exhibitor, int position) {
        // The row is copied into an AgendaDelegate for VBCard: the logo goes into profilePicture
        // and the booth into designation.
        AgendaDelegate contactData = new AgendaDelegate();
        contactData.name = exhibitor.name;
        contactData.company = exhibitor.company;
        contactData.email = exhibitor.email;
        contactData.phone = exhibitor.phone;
        contactData.description = exhibitor.description;
        contactData.profilePicture = exhibitor.logo;
        contactData.notes = exhibitor.notes;
        contactData.designation = exhibitor.booth;
        contactData.id = exhibitor.id;
        contactData.designation = exhibitor.booth;
        contactData.connectStatus = exhibitor.connectStatus;
        Intent vbCard = new Intent(fragment.getContext(), VBCard.class);
        vbCard.putExtra("listData", contactData);
        // The position is returned with the result so that onActivityResult can find the row
        // again; it equals the index into exhibitors because neither list has header rows.
        vbCard.putExtra("position", position);
        // The "activity" extra carries "exhibitor_list" to VBCard along with the card data.
        vbCard.putExtra("activity", "exhibitor_list");
        // Started from the host activity with request code 5552, so the result goes to the
        // activity's onActivityResult, not this fragment's.
        fragment.getActivity().startActivityForResult(vbCard, 5552);
    }
}
