/*
 * Shows a paged list of feed entries loaded as JSON over HTTP, with pull-to-refresh, more pages
 * loaded on scroll, and retry when a load fails. onCreateView builds the views once and starts the
 * first load. Scrolling to the last row raises page and calls loadFeeds, which builds the URL for
 * that page and calls fetchFeeds. fetchFeeds queues a request: on success it appends parsed items
 * to feeds and refreshes the adapter, and on error it steps page back and shows a snackbar or a
 * connection-problem view. The callbacks share page, pending, feeds and response, and onRefresh
 * resets page and feeds before it loads.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.pelnodex.FeedAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.main.R;
import com.baseActivity.BaseActivity;
import com.syravel.events.FeedItem;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed fragment
 */
public final class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Last successful response. A non-null value tells the error handler that the server has been
     * reached before, so it shows a snackbar and keeps the list on screen.
     */
    NetworkResponse response;
    private String feedUrl;
    private View rootView;
    private LinearLayoutManager layoutManager;
    /**
     * Recomputed on each downward scroll and read only by the end-of-list check in onScrolled.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Page number, starting at 1. It goes up before a scroll load, down on a failed load above
     * page 1, and back to 1 on an online refresh.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View connectionProblemView;
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    private List<FeedItem> feeds;
    private String eventQuery;
    private String authParams;
    private String userAgent;
    private View loadingFooter;
    private View noDataFooter;

    private boolean canLoadMore = false;
    /**
     * Gates scroll-triggered loads. It is cleared when a load starts and when next_page comes back
     * empty, and it is set again by a new drag or a non-empty next_page.
     */
    private boolean pending = true;
    private CoordinatorLayout coordinatorLayout;
    private TextView defaultMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, nothing is rebuilt and no load starts, so the list,
        // adapter and page carry over. The existing view is removed from the given container and
        // returned.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.feeds, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            connectionProblemView = rootView.findViewById(R.id.con_problem_view);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            // These three values come from AppController once per view creation: authParams is
            // appended to every feed URL and userAgent goes into the request header.
            eventQuery = AppController.getInstance().buildEventUrl("abc");
            authParams = AppController.getInstance().buildAuthParams("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

            loadingFooter = View.inflate(getActivity(), R.layout.view_footerloading, null);
            noDataFooter = View.inflate(getActivity(), R.layout.view_footernodata, null);
            feeds = new ArrayList<>();
            // The adapter is given the feeds list itself, so new rows appear by adding to feeds
            // and then calling notifyDataSetChanged.
            feedAdapter = new FeedAdapter(getContext(), feeds, FeedFragment.this);
            recyclerView.setAdapter(feedAdapter);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);

            // The scroll listener reads positions from this manager, so it has to be the one set
            // on the recycler.
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);


            refreshLayout.setOnRefreshListener(this);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Each new drag re-arms loading, even after
                    // a response with an empty next_page.
                    if(newState==RecyclerView.SCROLL_STATE_DRAGGING) {
                        pending = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // check for scroll down
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        // Example: first visible 20, 10 children, 30 items gives 20 + 10 == 30, so
                        // the next page loads. A list shorter than the screen is not checked here,
                        // because the check runs only when dy > 0.
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (pending && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (progressBar.getVisibility() == View.GONE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // pending is cleared before the request, so further scroll events
                            // during the request cannot start a second load of the same page.
                            page = page + 1;
                            pending = false;
                            loadFeeds();
                        }
                    }
                }
            });
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
            // The first load asks for page 1 while pending is still at its initial true.
            loadFeeds();
        }
        return rootView;
    }

    private void loadFeeds() {
        // loadFeeds reads page when it is called, so callers set page before calling it.
        UserInfo userInfo = AppController.getInstance().getLoginDetail();
        // 30 items per page. userToken and authParams are joined with no separator. This string is
        // also the cache key evicted below.
        feedUrl = "https://api.events.example/index.php/v2/listing?type=feed"
                + "&key=" + getString(R.string.api_key) + "&keyuser=" + getString(R.string.api_user) + "&max_result=30"
                + "&page=" + page+"&user_token="+userInfo.encodeUser+authParams;
        // Online, any cached copy for this exact URL is removed before fetching. Offline, the
        // entry is left in place. An exception while reaching the cache is printed and the fetch
        // still runs.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                if (AppController.getInstance().getRequestQueue().getCache().get(feedUrl) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(feedUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchFeeds(feedUrl);
        } else {
            fetchFeeds(feedUrl);
        }
    }

    private void fetchFeeds(String jsonUrl) {
        final CachingRequest feedsRequest = new CachingRequest(jsonUrl,
                60000L,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse responseObject) {
                        if (responseObject != null) {
                            try {
                                String jsonStringData;
                                response = responseObject;
                                // The bytes are decoded with the charset from the response
                                // headers, using Volley's header parser.
                                jsonStringData = new String(responseObject.data,
                                        HttpHeaderParser.parseCharset(responseObject.headers));
                                JSONObject feedsObj = new JSONObject(jsonStringData);
                                // optJSONArray returns null when "data" is absent, so the loop's
                                // length call throws and control goes to the catch below.
                                JSONArray feedsData = feedsObj.optJSONArray("data");
                                // getString throws when next_page is missing, which also lands in
                                // the catch below; pending then stays false from the scroll that
                                // started the load.
                                if (StringUtils.isEmpty(feedsObj.getString("next_page"))) {
                                    pending = false;
                                } else {
                                    pending = true;
                                }


                                // Each entry gets its own FeedItem. Fields are grouped into
                                // separate try blocks, so a missing field leaves only its group
                                // unset, while the rest of the item is still added.
                                for (int i = 0; i < feedsData.length(); i++) {
                                    JSONObject eachFeedJsonObject = feedsData.optJSONObject(i);
                                    FeedItem feedItem = new FeedItem();
                                    try {
                                        // A missing title leaves content and date unset as well,
                                        // because the first failing getString ends the block.
                                        feedItem.title = eachFeedJsonObject.getString("title");
                                        feedItem.content = eachFeedJsonObject.getString("content");
                                        feedItem.date = eachFeedJsonObject.getString("date");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        feedItem.userImage = eachFeedJsonObject.getString("user_image");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        feedItem.image = eachFeedJsonObject.getString("image");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        JSONObject actions = eachFeedJsonObject.getJSONObject("action");
                                        feedItem.activity = actions.getString("activity");
                                        feedItem.label = actions.getString("label");
                                        feedItem.id = actions.getString("id");
                                    } catch (JSONException e) {
                                        // Only activity gets a fallback. label and id may be
                                        // partly set, depending on which key was missing.
                                        feedItem.activity = "";
                                        e.printStackTrace();
                                    }
                                    // The default message is hidden once any entry is parsed. An
                                    // empty data array leaves it as it was.
                                    if (defaultMessage.getVisibility() == View.VISIBLE) {
                                        defaultMessage.setVisibility(View.GONE);
                                    }
                                    // Items are appended, so later pages follow earlier ones. A
                                    // refresh has to clear feeds first.
                                    feeds.add(feedItem);
                                }

                                refreshLayout.setRefreshing(false);
                                if (recyclerView.getVisibility() == View.GONE) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }

                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                feedAdapter.notifyDataSetChanged();

                            } catch (final Exception e) {
                                refreshLayout.setRefreshing(false);
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                    if (feeds.size() == 0) {
                                        if (defaultMessage.getVisibility() == View.GONE) {
                                            defaultMessage.setVisibility(View.VISIBLE);
                                        }
                                        defaultMessage.setText("No feeds");

                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage;
                // The text shown to the user comes from BaseActivity.getErrorMessage for this
                // error.
                errorMessage = BaseActivity.getErrorMessage(error);
                refreshLayout.setRefreshing(false);
                // A later page that fails is asked for again by the next load, not skipped.
                if (page > 1) {
                    page = page - 1;
                }

                // Online, or after an earlier success, the error message is shown in an indefinite
                // snackbar and the list stays. Offline with no success yet, the list is swapped
                // for the connection-problem view and the user is offered Retry.
                if (NetworkUtils.isNetworkAvailable(getContext()) || response != null) {
                    Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
                } else {
                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        recyclerView.setVisibility(View.GONE);
                    }

                    Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoad();
                        }
                    }).show();

                }
                // The progress bar is hidden in both branches.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // User-Agent is the only header sent; the auth values travel in the URL.
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(feedsRequest);
    }

    /**
     * Reloads the current page without changing it. Because the error handler already stepped page
     * back, this requests the failed page again. Offline, it shows a snackbar whose Retry calls
     * this method again, so the user can keep retrying.
     */
    public void retryLoad() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            loadFeeds();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            }).show();
        }

    }

    @Override
    public void onRefresh() {
        // Online, the list restarts at page 1. Offline, the list and its page stay, and the
        // snackbar's Retry pulls again.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The progress bar is hidden here because the swipe layout shows its own spinner
            // during a refresh.
            page = 1;
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // feeds is cleared so that page 1 does not append after the old entries. The recycler
            // stays hidden until the success handler shows it again.
            feeds.clear();
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            loadFeeds();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            }).show();

            // No request was started, so the swipe spinner is stopped here; otherwise nothing
            // would ever stop it.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }


    @Override
    public void onResume() {
        // A screen view is reported on each resume, before super. The name is the fetchPackageName
        // result followed by ",Feed's".
        AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc")+",Feed's");
        super.onResume();
    }
}
